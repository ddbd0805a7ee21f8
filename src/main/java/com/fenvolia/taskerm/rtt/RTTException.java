/*
 * Unchecked exception carrying a numeric RTT error code, with its message looked up from that code
 * through RTTErrors.
 */
package com.fenvolia.taskerm.rtt;

import android.support.annotation.Keep;

@Keep
public final class RTTException extends RuntimeException {
    private final int code;

    public RTTException(int code) {
        // Example: code 2 gives "RTT Not Available"; code 7 gives "Unknown RTT error".
        super(RTTErrors.getErrorMessage(code));
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }
}
