/*
 * Wraps an error body from the speech-to-text service, made of an optional code, message and
 * status, so it can be reported through ErrorInfo. toToast hands this object to
 * ErrorInfo.ErrorInfoDefaults.showError, and getErrorMessage builds the text from the nested
 * error.
 */
package com.fenvolia.taskerm.google.speechtotext;

import android.content.Context;
import android.support.annotation.Keep;

import com.fenvolia.taskerm.util.ErrorInfo;

@Keep
public final class ErrorSpeechToText implements ErrorInfo {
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

    public ErrorSpeechToText(Error error) {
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
        // Throws NullPointerException when error is null. A null message or code prints as "null",
        // so message "Audio too long" with code 3 reads "Audio too long (Code 3)"; the status is
        // not included.
        return this.error.getMessage() + " (Code " + this.error.getCode() + ')';
    }
}
