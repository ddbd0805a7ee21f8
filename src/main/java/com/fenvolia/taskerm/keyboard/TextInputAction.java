/*
 * Action that passes its text to InputSender.setComposingText2, with null as the second argument,
 * and returns that call's result.
 */
package com.fenvolia.taskerm.keyboard;

import kotlin.jvm.internal.Intrinsics;

public final class TextInputAction extends TextAction {
    @Override
    public boolean performWithText(InputSender inputSender, String text) {
        Intrinsics.checkNotNullParameter(inputSender, "receiver$0");
        Intrinsics.checkNotNullParameter(text, "text");
        return inputSender.setComposingText2(text, null);
    }
}
