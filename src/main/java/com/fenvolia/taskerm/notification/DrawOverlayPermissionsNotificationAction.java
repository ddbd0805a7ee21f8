/*
 * Activity button for GenericActionActivityRequestDrawOverlayPermissions. Mask 12 leaves no title
 * and a default NotificationWithId icon, so createAction throws for it.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

import com.fenvolia.taskerm.genericaction.GenericActionActivity;
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestDrawOverlayPermissions;

public class DrawOverlayPermissionsNotificationAction extends ActivityNotificationAction {
    public DrawOverlayPermissionsNotificationAction(Context context) {
        super(context, (GenericActionActivity) new GenericActionActivityRequestDrawOverlayPermissions(), null, null, 12, null);
    }
}
