/*
 * Result of a keyboard command: the input text, the selected text, and the text before and after
 * the cursor. Each value is fixed at construction and may be null. The class annotation gives the
 * prefix kb, and each getter's annotation gives a variable name and label resource ids.
 */
package com.fenvolia.taskerm.keyboard;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

import kotlin.jvm.internal.DefaultConstructorMarker;

@TaskerOutputObject(varPrefix = "kb")
public final class OutputKeyboardCommand {
    private final String inputText;
    private final String selectedText;
    private final String textAfterCursor;
    private final String textBeforeCursor;

    @TaskerOutputVariable(htmlLabelResId = 2131166349, labelResId = 2131166348, name = "text_after_cursor")
    public final String getTextAfterCursor() {
        return this.textAfterCursor;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131166351, labelResId = 2131166350, name = "text_before_cursor")
    public final String getTextBeforeCursor() {
        return this.textBeforeCursor;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131166354, labelResId = 2131166353, name = "text_selected")
    public final String getSelectedText() {
        return this.selectedText;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131166352, labelResId = 2131167178, name = "text")
    public final String getInputText() {
        return this.inputText;
    }

    public OutputKeyboardCommand(String inputText, String selectedText, String textBeforeCursor, String textAfterCursor) {
        this.inputText = inputText;
        this.selectedText = selectedText;
        this.textBeforeCursor = textBeforeCursor;
        this.textAfterCursor = textAfterCursor;
    }

    public OutputKeyboardCommand(String inputText, String selectedText, String textBeforeCursor, String textAfterCursor, int mask, DefaultConstructorMarker marker) {
        // Bits 1, 2, 4 and 8 of mask replace inputText, selectedText, textBeforeCursor and
        // textAfterCursor with null, in that order.
        this((mask & 1) != 0 ? (String) null : inputText, (mask & 2) != 0 ? (String) null : selectedText,
                (mask & 4) != 0 ? (String) null : textBeforeCursor, (mask & 8) != 0 ? (String) null : textAfterCursor);
    }

    public OutputKeyboardCommand() {
        // Mask 15 sets all four bits, so every field is null.
        this(null, null, null, null, 15, null);
    }
}
