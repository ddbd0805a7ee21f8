/*
 * Unchecked exception thrown when a function cannot produce its result.
 */
package com.fenvolia.taskerm.function;

public final class ExceptionFunctions extends RuntimeException {
    public ExceptionFunctions(String message) {
        super(message);
    }
}
