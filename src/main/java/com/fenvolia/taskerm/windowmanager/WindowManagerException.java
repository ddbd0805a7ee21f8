/*
 * Unchecked exception with a required non-null message, raised when the window manager service
 * cannot be reached.
 */
package com.fenvolia.taskerm.windowmanager;

import kotlin.jvm.internal.Intrinsics;

public final class WindowManagerException extends RuntimeException {
    public WindowManagerException(String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
