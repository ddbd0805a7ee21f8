/*
 * ErrorInfo that returns exactly the string given to its constructor, so showError displays it
 * unchanged.
 */
package com.fenvolia.taskerm.util;

public final class StringErrorInfo implements ErrorInfo {
    private final String errorMessage;

    public StringErrorInfo(String error) {
        super();
        errorMessage = error;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

}
