/*
 * Service button that runs GenericActionSendEmailToSupport with both strings. Mask 12 leaves the
 * title null and the icon defaulted, so createAction throws for it.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

import com.fenvolia.taskerm.genericaction.GenericActionSendEmailToSupport;
import com.fenvolia.taskerm.genericaction.GenericActionService;

public class SendEmailToSupportNotificationAction extends ServiceNotificationAction {
    public SendEmailToSupportNotificationAction(Context context, String str, String str2) {
        super(context, (GenericActionService) new GenericActionSendEmailToSupport(str, str2), null, null, 12, null);
    }
}
