/*
 * Wraps an error body from the WaveNet service so it can be shown through the ErrorInfo contract.
 * The nested Error holds an optional code, message and status. getErrorMessage builds the text to
 * show, and toToast hands this object to ErrorInfo's default display routine.
 */
package com.fenvolia.taskerm.tts.wavenet;

import android.content.Context;
import android.support.annotation.Keep;

import com.fenvolia.taskerm.util.ErrorInfo;

import kotlin.jvm.internal.Intrinsics;

@Keep
public final class ErrorWaveNet implements ErrorInfo {
    private final Error error;

    public ErrorWaveNet(Error error) {
        Intrinsics.checkParameterIsNotNull(error, "error");
        this.error = error;
    }

    public final Error getError() {
        return this.error;
    }

    public void toToast(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        ErrorInfo.ErrorInfoDefaults.showError(this, context);
    }

    @Override // com.fenvolia.taskerm.util.ErrorInfo
    public String getErrorMessage() {
        String message = this.error.getMessage();
        // Builds text such as "Voice not found (Code 404)" from message "Voice not found" and code
        // 404.
        String str = message + " (Code " + this.error.getCode() + ")";
        return str != null ? str : "Unknown WaveNet Error";
    }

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
}
