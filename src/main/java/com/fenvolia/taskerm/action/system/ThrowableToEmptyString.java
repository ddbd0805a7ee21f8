/*
 * Error handler for the shortcut picker's Single. For any Throwable it receives, it resumes with a
 * Single that emits an empty string.
 */
package com.fenvolia.taskerm.action.system;

import io.reactivex.Single;

// Turns a failed shortcut pick into an empty result.
final class ThrowableToEmptyString<T, R> implements io.reactivex.functions.Function {
    public static final ThrowableToEmptyString INSTANCE = new ThrowableToEmptyString<>();

    ThrowableToEmptyString() {
    }

    @Override
    public Object apply(Object o) {
        return toEmptyString((Throwable) o);
    }

    public final Single<String> toEmptyString(Throwable th) {
        // The throwable is ignored, so every kind of failure looks the same to the subscriber.
        return Single.just("");
    }
}
