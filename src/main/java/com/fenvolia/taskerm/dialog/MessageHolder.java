/*
 * Abstract base that carries one message of a DialogMessage subtype for its subclasses, set once
 * at construction.
 */
package com.fenvolia.taskerm.dialog;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class MessageHolder<TDialogMessage extends DialogMessage> {
    private final TDialogMessage message;

    public final TDialogMessage getMessage() {
        return this.message;
    }

    private MessageHolder(TDialogMessage dialogMessage) {
        this.message = dialogMessage;
    }

    public MessageHolder(DialogMessage dialogMessage, DefaultConstructorMarker marker) {
        // The cast is unchecked under erasure, so the subtype is not verified here.
        this((TDialogMessage) dialogMessage);
    }
}
