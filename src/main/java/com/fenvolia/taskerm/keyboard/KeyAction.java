/*
 * Base for keyboard actions applied through an InputSender; perform returns a boolean result.
 */
package com.fenvolia.taskerm.keyboard;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class KeyAction {
    protected KeyAction() {
    }

    public KeyAction(DefaultConstructorMarker marker) {
        this();
    }

    public abstract boolean perform(InputSender inputSender);
}
