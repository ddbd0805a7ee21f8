package com.fenvolia.taskerm.retrofit;

public final class ErrorMessages {
    /**
     * For example, ("Timeout", "read failed") gives "Timeout (read failed)", while a null or empty
     * detail gives just "Timeout".
     */
    public static final String withDetail(String defaultMessage, String detail) {
        return appendDetail(defaultMessage, detail);
    }

    private static final String appendDetail(String defaultMessage, String detail) {
        final CharSequence charSequence = detail;
        return charSequence == null || charSequence.length() == 0 ? defaultMessage : defaultMessage + " (" + detail + ")";
    }
}
