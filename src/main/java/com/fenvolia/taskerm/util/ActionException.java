/*
 * Checked exception that carries only an integer error code; the readable text is built later by
 * formatMessage from that code, a Context and the action's name.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;

public final class ActionException extends Exception {

    private final int errorCode;

    public ActionException(int errorCode) {
        // The message passed to super is the same for every code, so the specific text is only
        // available through formatMessage.
        super("Error in action");
        this.errorCode = errorCode;
    }

    public final String formatMessage(Context context, String actionName) {
        return TaskerExtensions.getFormattedString(errorCode, context, actionName);
    }
}
