/*
 * Result carrying an optional payload and an optional ErrorInfo, with the success flag taken as
 * given from the constructor. Result.getErrorMessage and toString read the error side when the
 * result is not a success.
 */
package com.fenvolia.taskerm.util;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class GenericResult<TPayload, TError extends ErrorInfo> extends Result {
    private final TPayload payload;
    private final TError error;

    public final TPayload getPayload() {
        return this.payload;
    }

    public final TError getError() {
        return this.error;
    }

    @Override
    public String toString() {
        // A success prints the payload, or "success" when there is none; a failure prints the
        // error's message and falls back to "Unknown error" when the error or its message is null.
        String text;
        if (isSuccess()) {
            TPayload payload = getPayload();
            text = payload != null ? payload.toString() : "success";
        } else {
            TError error = getError();
            if (error != null) {
                text = error.getErrorMessage();
                if (text != null) {
                    return text;
                }
            }

            text = "Unknown error";
        }

        return text;
    }

    public GenericResult(boolean success, TPayload payload, TError error) {
        super(success, null);
        this.payload = payload;
        this.error = error;
    }

    /**
     * The no-argument form is a success with neither payload nor error.
     */
    public GenericResult() {
        this(true, null, null);
    }

    // Nulls the payload and error selected by the mask bits.
    public GenericResult(boolean success, Object payload, ErrorInfo error, int mask, DefaultConstructorMarker marker) {
        // Results.success passes mask 4, so the error is forced to null while the payload is kept.
        this(success, (TPayload) ((mask & 2) != 0 ? null : payload), (TError) ((mask & 4) != 0 ? null : error));
    }
}
