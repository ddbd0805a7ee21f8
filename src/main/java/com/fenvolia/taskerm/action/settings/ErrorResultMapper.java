/*
 * Recovers from an error in an RxJava chain: any Throwable is replaced by a Single that emits a
 * new SuccessResult. It is the error half of the success-only mapping in IntentActionRunner and is
 * shared through INSTANCE.
 */
package com.fenvolia.taskerm.action.settings;

import com.fenvolia.taskerm.util.SuccessResult;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

final class ErrorResultMapper<T, R> implements Function {
    public static final ErrorResultMapper INSTANCE = new ErrorResultMapper();

    public final Single<SuccessResult> recoverWithSuccess(Throwable throwable) {
        // A null throwable fails this check before any Single is built.
        Intrinsics.checkParameterIsNotNull(throwable, "it");
        return Single.just(new SuccessResult());
    }

    @Override
    public Object apply(Object obj) {
        return recoverWithSuccess((Throwable) obj);
    }

    ErrorResultMapper() {
    }
}
