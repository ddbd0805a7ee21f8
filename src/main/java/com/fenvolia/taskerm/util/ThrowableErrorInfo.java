/*
 * ErrorInfo whose text is taken once from a throwable: its message, or its toString() when the
 * message is null.
 */
package com.fenvolia.taskerm.util;

public final class ThrowableErrorInfo implements ErrorInfo {
    private final String errorMessage;

    public ThrowableErrorInfo(Throwable error) {
        super();
        String message = error.getMessage();
        // For example, new IllegalStateException() has a null message and gives
        // java.lang.IllegalStateException; an empty message is kept as it is.
        errorMessage = message != null ? message : error.toString();
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

}
