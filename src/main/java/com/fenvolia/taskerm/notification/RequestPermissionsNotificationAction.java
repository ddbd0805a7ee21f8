/*
 * Activity button that runs GenericActionActivityRequestNormalPermissions for the given requester.
 * The outer mask 12 nulls the title and defaults the icon.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestNormalPermissions;
import com.fenvolia.taskerm.util.PermissionRequester;

public final class RequestPermissionsNotificationAction extends ActivityNotificationAction {
    public RequestPermissionsNotificationAction(Context context, PermissionRequester permissions) {
        super(context, new GenericActionActivityRequestNormalPermissions(permissions, 31), null, null, 12, null);
    }
}
