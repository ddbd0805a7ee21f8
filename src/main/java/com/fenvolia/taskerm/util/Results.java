/*
 * Factory methods for GenericResult, pairing the success flag with either a payload or one of the
 * ErrorInfo kinds.
 */
package com.fenvolia.taskerm.util;

import kotlin.jvm.internal.Intrinsics;

public final class Results {
    public static final <TError extends ErrorInfo> GenericResult<?, TError> error(TError error) {
        // Failure with no payload; if the error is null, toString shows "Unknown error".
        return new GenericResult<>(false, null, error);
    }


    public static final GenericResult<String, ThrowableErrorInfo> failure(Exception t) {
        Intrinsics.checkNotNullParameter(t, "t");
        return new GenericResult<>(false, null, new ThrowableErrorInfo((Throwable)t));
    }

    public static final <TPayload> GenericResult<TPayload, StringErrorInfo> success(TPayload payload) {
        // Mask 4 drops the error argument, leaving a success that carries only the payload.
        return new GenericResult<>(true, payload, null, 4, null);
    }

    // Uses a null message when bit 1 of the mask is set.
    public static GenericResult errorMessage$default(String message, int mask, Object marker) {
        return errorMessage((mask & 1) != 0 ? null : message);
    }

    public static final GenericResult<?, StringErrorInfo> errorMessage(String message) {
        // A null message gives a failure with no error info, so getErrorMessage falls back to its
        // default text.
        GenericResult<String, StringErrorInfo> genericResult = new GenericResult<>(false, null, message != null ? new StringErrorInfo(message) : null);
        return genericResult;
    }

}
