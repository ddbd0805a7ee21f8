/*
 * Replaces any error with a Single that emits DialogMessage(0), so the stream continues.
 */
package com.fenvolia.taskerm.dialog

import io.reactivex.Single
import io.reactivex.functions.Function

object ErrorFallbackMapper : Function<Throwable, Single<DialogMessage>> {
    override fun apply(it: Throwable): Single<DialogMessage> = Single.just(DialogMessage(0))
}
