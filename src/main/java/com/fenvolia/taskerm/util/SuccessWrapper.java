/*
 * Wraps the biometric AttemptResults in a PayloadSuccess so the action can return a Result.
 * BiometricResultExtractor reverses this after run.
 */
package com.fenvolia.taskerm.util;

import io.reactivex.functions.Function;

final class SuccessWrapper<T, R> implements Function<T, R> {
    public static final SuccessWrapper INSTANCE = new SuccessWrapper();

    @Override
    public Object apply(Object o) {
        PayloadSuccess apply = wrap((AttemptResults) o);
        return (R) apply;
    }

    public final PayloadSuccess<AttemptResults> wrap(AttemptResults it) {
        return new PayloadSuccess<>(it);
    }

    SuccessWrapper() {
    }
}
