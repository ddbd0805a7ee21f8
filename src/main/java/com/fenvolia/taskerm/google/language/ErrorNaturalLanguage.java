/*
 * Wraps an error body from the natural language service, made of a code, a message and a status,
 * so it can be reported through the shared ErrorInfo contract. toToast passes this object to
 * ErrorInfo.ErrorInfoDefaults.showError, and getErrorMessage builds its text from the nested
 * error.
 */
package com.fenvolia.taskerm.google.language;

import android.content.Context;
import android.support.annotation.Keep;

import com.fenvolia.taskerm.util.ErrorInfo;

@Keep
public final class ErrorNaturalLanguage implements ErrorInfo {
    private final Error error;

    @Keep
    public static final class Error {
        private final Integer code;
        private final String message;
        private final String status;

        public Error(Integer code, String message, String status) {
            this.code = code;
            this.message = message;
            this.status = status;
        }

        public final Integer getCode() {
            return this.code;
        }

        public final String getMessage() {
            return this.message;
        }

        public final String getStatus() {
            return this.status;
        }
    }

    public ErrorNaturalLanguage(Error error) {
        this.error = error;
    }

    public final Error getError() {
        return this.error;
    }

    public void toToast(Context context) {
        ErrorInfo.ErrorInfoDefaults.showError(this, context);
    }

    @Override
    public String getErrorMessage() {
        // The error must be non-null or this throws NullPointerException. Concatenation prints a
        // null part as "null", so message "Bad request" with code 400 gives "Bad request (Code
        // 400)"; the status is left out.
        return this.error.getMessage() + " (Code " + this.error.getCode() + ')';
    }
}
