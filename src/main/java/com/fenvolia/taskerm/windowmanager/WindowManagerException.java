package com.fenvolia.taskerm.windowmanager;

import b.f.b.k;

/**
 * Unchecked exception raised when the window manager service cannot be located by reflection.
 */
public final class WindowManagerException extends RuntimeException {
    public WindowManagerException(String message) {
        super(message);
        // The null check on message runs after super, so a null message fails only once the
        // exception object is built.
        k.b(message, "message");
    }
}
