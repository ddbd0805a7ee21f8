package com.fenvolia.taskerm.keyboard;

import kotlin.jvm.internal.Intrinsics;

public final class ToggleAction extends TextAction {
    @Override
    public boolean performWithText(InputSender inputSender, String text) {
        Intrinsics.b(inputSender, "receiver$0");
        Intrinsics.b(text, "text");
        return inputSender.clearComposition();
    }
}
