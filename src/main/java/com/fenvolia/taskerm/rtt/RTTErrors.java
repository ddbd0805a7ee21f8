/*
 * Maps numeric RTT error codes to readable messages used as exception text. Code 1 gives "Failed",
 * code 2 gives "RTT Not Available", and any other code, including 0 or a negative one, gives
 * "Unknown RTT error".
 */
package com.fenvolia.taskerm.rtt;

public final class RTTErrors {
    public static final String getErrorMessage(int code) {
        return lookupErrorMessage(code);
    }

    private static final String lookupErrorMessage(int code) {
        String message;
        switch(code) {
            case 1:
                message = "Failed";
                break;
            case 2:
                message = "RTT Not Available";
                break;
            default:
                message = "Unknown RTT error";
        }

        return message;
    }
}
