/*
 * Wraps an error body with code, message and status, and adapts it to the app's ErrorInfo contract
 * so it can be shown as a toast or read as one message string.
 */
package com.fenvolia.taskerm.google.vision;

import android.content.Context;
import android.support.annotation.Keep;

import com.fenvolia.taskerm.util.ErrorInfo;

@Keep
public final class ErrorCloudVision implements ErrorInfo {
    private final Error error;

    public ErrorCloudVision(Error error) {
        this.error = error;
    }

    public final Error getError() {
        return error;
    }

    /**
     * Hands this object and the context to the shared default in ErrorInfo.
     */
    public void toToast(Context context) {
        ErrorInfo.ErrorInfoDefaults.showError(this, context);
    }

    @Override
    public String getErrorMessage() {
        // Builds "message (Code n)"; string concatenation turns a null message or code into the
        // text null, e.g. message Bad image with code 400 gives Bad image (Code 400).
        String message = error.getMessage() + " (Code " + error.getCode() + ")";
        return message != null ? message : "Unknown WaveNet Error";

    }

    /**
     * Error body fields; code is a boxed Integer so it can be absent.
     */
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
            return code;
        }

        public final String getMessage() {
            return message;
        }

        public final String getStatus() {
            return status;
        }
    }
}
