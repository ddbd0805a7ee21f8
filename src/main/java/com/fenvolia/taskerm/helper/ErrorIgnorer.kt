/*
 * An Rx error Consumer that discards every Throwable without logging it.
 */
package com.fenvolia.taskerm.helper

import io.reactivex.functions.Consumer

internal object ErrorIgnorer : Consumer<Throwable> {
    override fun accept(it: Throwable) {

    }
}
