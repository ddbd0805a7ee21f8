/*
 * Holds one Throwable, set once at construction and never reassigned.
 */
package com.fenvolia.taskerm.rx;

public final class ExceptionHolder {
    private final Throwable exception;

    public ExceptionHolder(Throwable throwable) {
        exception = throwable;
    }
}
