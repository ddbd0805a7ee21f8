/*
 * Turns any `Throwable` into a `Single` that emits a `MessageError` wrapping it, so a stream
 * failure becomes a value.
 */
package com.fenvolia.taskerm.util

import io.reactivex.Single
import io.reactivex.functions.Function

object ErrorToResultMapper : Function<Throwable, Single<MessageError>> {
    override fun apply(t: Throwable): Single<MessageError> {
        return Single.just(MessageError(t))
    }
}
