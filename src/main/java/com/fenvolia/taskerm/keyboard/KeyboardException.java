/*
 * Unchecked exception for keyboard failures; its message must not be null, and it is checked after
 * the superclass stores it.
 */
package com.fenvolia.taskerm.keyboard;

import kotlin.jvm.internal.Intrinsics;

public final class KeyboardException extends RuntimeException {
    public KeyboardException(String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
