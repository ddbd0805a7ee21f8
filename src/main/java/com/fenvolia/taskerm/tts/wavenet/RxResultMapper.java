/*
 * Turns RxJava Completable and Single streams into Singles that emit a GenericResult instead of an
 * error. A Completable first becomes a Single of true. Each Single is then mapped through
 * SuccessWrapper for values and ErrorResultMapper for errors, so failures arrive as a normal
 * emission that carries an ErrorWaveNet.
 */
package com.fenvolia.taskerm.tts.wavenet;

import com.fenvolia.taskerm.retrofit.RetrofitException;
import com.fenvolia.taskerm.util.GenericResult;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

public final class RxResultMapper {
    public static final Single<GenericResult<Boolean, ErrorWaveNet>> toResult(Completable completable) {
        return wrapCompletable(completable);
    }

    public static final <TResult> Single<GenericResult<TResult, ErrorWaveNet>> toResult(Single<TResult> single) {
        return wrapSingle(single);
    }

    /**
     * A shared, stateless map function. Its raw types let one object serve every TResult.
     */
    static final class SuccessWrapper<T, R> implements Function<T, R> {
        public static final SuccessWrapper INSTANCE = new SuccessWrapper();

        SuccessWrapper() {
        }

        public final GenericResult wrapSuccess(Object value) {
            return new GenericResult<>(true, value, null, 4, null);
        }

        @Override
        public Object apply(Object obj) {
            return wrapSuccess(obj);
        }
    }

    private static final Single<GenericResult<Boolean, ErrorWaveNet>> wrapCompletable(Completable completable) {
        // A completion becomes the value true, so a finished Completable yields a positive result
        // holding true.
        Single<Boolean> single = completable.toSingleDefault((Boolean) true);
        Intrinsics.checkExpressionValueIsNotNull(single, "toSingleDefault(true)");
        return wrapSingle(single);
    }

    // Successes become a positive result, failures a negative result carrying the error
    private static final <TResult> Single<GenericResult<TResult, ErrorWaveNet>> wrapSingle(Single<TResult> single) {
        // map runs only on success. onErrorResumeNext replaces an upstream error, including one
        // thrown inside map, with the Single that ErrorResultMapper returns, so the failure
        // becomes an ordinary emission.
        Single<GenericResult<TResult, ErrorWaveNet>> result = single.map((Function) SuccessWrapper.INSTANCE).onErrorResumeNext((Function) ErrorResultMapper.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(result, "map {\n        SimpleResu\u2026 null)))\n        })\n    }");
        return result;
    }

    /**
     * A shared, stateless function for onErrorResumeNext. It does not rethrow; it returns a Single
     * that holds a negative result.
     */
    static final class ErrorResultMapper<T, R> implements Function {
        public static final ErrorResultMapper INSTANCE = new ErrorResultMapper();

        ErrorResultMapper() {
        }

        public final Single toErrorResult(Throwable throwable) {
            Intrinsics.checkParameterIsNotNull(throwable, "it");
            // A RetrofitException supplies its code and custom message, and status is left null.
            // Any other throwable yields an Error whose code, message and status are all null, so
            // that exception's details are dropped.
            return Single.just(throwable instanceof RetrofitException ? new GenericResult(false, null, new ErrorWaveNet(new ErrorWaveNet.Error(Integer.valueOf(((RetrofitException) throwable).getCode()), ((RetrofitException) throwable).getCustomMessage(), null))) : new GenericResult(false, null, new ErrorWaveNet(new ErrorWaveNet.Error(null, null, null))));
        }

        @Override
        public Object apply(Object obj) {
            return toErrorResult((Throwable) obj);
        }
    }
}
