package com.fenvolia.taskerm.keyboard;

import kotlin.jvm.internal.Intrinsics;

public final class IntKeyAction extends TextAction {
    @Override
    public boolean performWithText(InputSender inputSender, String text) {
        Integer position;
        Intrinsics.b(inputSender, "receiver$0");
        Intrinsics.b(text, "text");
        // Parses the text as an integer; text that does not parse yields false and the cursor
        // stays put.
        position = b.k.n.c(text);
        return position != null ? inputSender.setCursorPosition(position.intValue()) : false;
    }
}
