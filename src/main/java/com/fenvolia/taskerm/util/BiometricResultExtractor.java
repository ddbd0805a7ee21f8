/*
 * Unwraps the PayloadSuccess produced by the biometric action back to its AttemptResults. Any
 * other Result type fails the cast with ClassCastException.
 */
package com.fenvolia.taskerm.util;

import io.reactivex.functions.Function;

final class BiometricResultExtractor<T, R> implements Function<T, R> {
    public static final BiometricResultExtractor INSTANCE = new BiometricResultExtractor();

    @Override
    public Object apply(Object o) {
        Object extractPayload = extractPayload((Result) o);
        return (R) extractPayload;
    }

    public final AttemptResults extractPayload(Result it) {
        return ((PayloadSuccess<AttemptResults>) it).getPayload();
    }

    BiometricResultExtractor() {
    }
}
