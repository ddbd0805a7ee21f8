/*
 * Action that hands its text to InputSender.deleteText and returns the sender's boolean result.
 */
package com.fenvolia.taskerm.keyboard;

import kotlin.jvm.internal.Intrinsics;

public final class TextKeyAction extends TextAction {
    @Override
    public boolean performWithText(InputSender inputSender, String text) {
        Intrinsics.checkNotNullParameter(inputSender, "receiver$0");
        Intrinsics.checkNotNullParameter(text, "text");
        return inputSender.deleteText(text);
    }
}
