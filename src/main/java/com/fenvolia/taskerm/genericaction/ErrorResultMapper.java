/*
 * Used with onErrorResumeNext, it turns any error into a successful Single holding a MessageError
 * built from the throwable. A failed result therefore arrives as a value, not as an error.
 */
package com.fenvolia.taskerm.genericaction;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.MessageError;

final class ErrorResultMapper<T, R> implements Function {
    public static final ErrorResultMapper INSTANCE = new ErrorResultMapper();

    @Override
    public Object apply(Object o) {
        return toErrorResult((Throwable) o);
    }

    public final Single<MessageError> toErrorResult(Throwable throwable) {
        Intrinsics.checkParameterIsNotNull(throwable, "it");
        return Single.just(new MessageError(throwable));
    }
}
