/*
 * Wraps the single Result of the credential action in a new AttemptResults, so both auth dialogs
 * hand their callers the same type.
 */
package com.fenvolia.taskerm.util;

import io.reactivex.functions.Function;

final class CredentialsResultMapper<T, R> implements Function<T, R> {
    public static final CredentialsResultMapper INSTANCE = new CredentialsResultMapper();

    @Override
    public Object apply(Object o) {
        AttemptResults apply = toResult((Result) o);
        return (R) apply;
    }

    public final AttemptResults toResult(Result it) {
        return new AttemptResults(it);
    }

    CredentialsResultMapper() {
    }
}
