/*
 * Passes the rule's text to the receiver's selectText and returns its boolean result.
 */
package com.fenvolia.taskerm.keyboard;

public final class ContainsTextRule extends TextAction {

    @Override
    public boolean performWithText(InputSender receiver, String text) {
        return receiver.selectText(text);
    }
}
