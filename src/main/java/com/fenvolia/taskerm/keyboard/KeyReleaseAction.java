/*
 * Action holding one integer code fixed at construction; perform passes that code to
 * InputSender.performContextMenuAction2 and returns its result.
 */
package com.fenvolia.taskerm.keyboard;

import kotlin.jvm.internal.Intrinsics;

public final class KeyReleaseAction extends KeyAction {
    private final int keyCode;

    public KeyReleaseAction(int keyCode) {
        super(null);
        this.keyCode = keyCode;
    }

    @Override
    public boolean perform(InputSender inputSender) {
        Intrinsics.checkNotNullParameter(inputSender, "inputSender");
        return inputSender.performContextMenuAction2(this.keyCode);
    }
}
