/*
 * Support-email button with fixed first text. An explanation "X" becomes "X", a blank line, then
 * "Thanks in advance!".
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

public final class FunctionalityNotWorkingNotificationAction extends SendEmailToSupportNotificationAction {
    public FunctionalityNotWorkingNotificationAction(Context context, String explanation) {
        super(context, "Functionality Not Working", explanation + "\n\nThanks in advance!");
    }
}
