/*
 * Sends the text unchanged to commitText2 and returns its result.
 */
package com.fenvolia.taskerm.keyboard;

public final class TextMatchRule extends TextAction {
    @Override
    public boolean performWithText(InputSender receiver, String text) {
        return receiver.commitText2(text);
    }
}
