/*
 * Base for actions that need a text argument. The text is set after construction with setText, and
 * perform runs performWithText only when the text is non-null, returning false otherwise.
 * Subclasses therefore always receive a non-null string.
 */
package com.fenvolia.taskerm.keyboard;

import kotlin.jvm.internal.Intrinsics;

public abstract class TextAction extends KeyAction {
    private String text;

    public abstract boolean performWithText(InputSender inputSender, String text);

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public TextAction() {
        super(null);
    }

    @Override
    public boolean perform(InputSender inputSender) {
        Intrinsics.checkNotNullParameter(inputSender, "inputSender");
        String text = this.text;
        if (text != null) {
            return performWithText(inputSender, text);
        }
        return false;
    }
}
