/*
 * Unchecked exception built from a message and an optional cause; the one-argument form leaves the
 * cause null.
 */
package com.fenvolia.taskerm.util;

public final class MessageException extends RuntimeException {
    public MessageException(String message, Throwable cause) {
        super(message, cause);
    }
    public MessageException(String message) {
        this(message, null);
    }
}
