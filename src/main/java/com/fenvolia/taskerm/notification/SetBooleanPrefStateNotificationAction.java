/*
 * Service button that starts GenericActionServiceSetBooleanPrefState with the last three
 * arguments. Mask 8 keeps the first string as the title and defaults the icon.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

import com.fenvolia.taskerm.genericaction.GenericActionService;
import com.fenvolia.taskerm.genericaction.GenericActionServiceSetBooleanPrefState;

public class SetBooleanPrefStateNotificationAction extends ServiceNotificationAction {
    public SetBooleanPrefStateNotificationAction(Context context, String str, String str2, boolean z, String str3) {
        super(context, (GenericActionService) new GenericActionServiceSetBooleanPrefState(str2, z, str3), str, null, 8, null);
    }
}
