/*
 * An RxJava Consumer that takes a DialogMessage and simply discards it.
 */
package com.fenvolia.taskerm.dialog

import io.reactivex.functions.Consumer

object NoOpResultConsumer : Consumer<DialogMessage> {
    override fun accept(result: DialogMessage) { }
}
