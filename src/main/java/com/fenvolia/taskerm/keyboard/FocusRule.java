/*
 * Ignores the text and returns the result of the receiver's selectAll call.
 */
package com.fenvolia.taskerm.keyboard;

public final class FocusRule extends TextAction {
    @Override
    public boolean performWithText(InputSender receiver, String text) {
        return receiver.selectAll();
    }
}
