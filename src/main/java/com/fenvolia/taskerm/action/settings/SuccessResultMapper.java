/*
 * Discards any Result emitted in an RxJava chain and replaces it with a Single of a new
 * SuccessResult. IntentActionRunner uses it in flatMap so that every delivered result reads as
 * success.
 */
package com.fenvolia.taskerm.action.settings;

import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

final class SuccessResultMapper<T, R> implements Function {
    public static final SuccessResultMapper INSTANCE = new SuccessResultMapper();

    public final Single<Result> toSuccessSingle(Result result) {
        // A null result fails this check; otherwise the value is ignored.
        Intrinsics.checkParameterIsNotNull(result, "it");
        return Single.just((Result) new SuccessResult());
    }

    @Override
    public Object apply(Object obj) {
        return toSuccessSingle((Result) obj);
    }

    SuccessResultMapper() {
    }
}
