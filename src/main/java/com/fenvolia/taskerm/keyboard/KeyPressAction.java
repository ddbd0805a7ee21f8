/*
 * Action holding one integer code fixed at construction; perform passes that code to
 * InputSender.performEditorAction2 and returns its result.
 */
package com.fenvolia.taskerm.keyboard;

import kotlin.jvm.internal.Intrinsics;

public final class KeyPressAction extends KeyAction {
    private final int keyCode;

    public KeyPressAction(int keyCode) {
        super(null);
        this.keyCode = keyCode;
    }

    @Override
    public boolean perform(InputSender inputSender) {
        Intrinsics.checkNotNullParameter(inputSender, "inputSender");
        return inputSender.performEditorAction2(this.keyCode);
    }
}
