/*
 * Moves the cursor to a position parsed from the action's text. "12" calls setCursorPosition(12)
 * and returns its result, while text that isn't an integer, such as "" or "a", returns false
 * without calling the sender.
 */
package com.fenvolia.taskerm.keyboard;

import kotlin.jvm.internal.Intrinsics;

public final class IntKeyAction extends TextAction {
    @Override
    public boolean performWithText(InputSender inputSender, String text) {
        Integer position;
        Intrinsics.checkNotNullParameter(inputSender, "receiver$0");
        Intrinsics.checkNotNullParameter(text, "text");
        position = kotlin.text.StringsKt.toIntOrNull(text);
        return position != null ? inputSender.setCursorPosition(position.intValue()) : false;
    }
}
