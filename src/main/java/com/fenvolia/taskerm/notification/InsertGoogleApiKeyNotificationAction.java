/*
 * Activity button for GenericActionActivityInsertGoogleApiKey. Mask 12 sets no title and a default
 * icon, so createAction throws for it.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

import com.fenvolia.taskerm.genericaction.GenericActionActivity;
import com.fenvolia.taskerm.genericaction.GenericActionActivityInsertGoogleApiKey;

public class InsertGoogleApiKeyNotificationAction extends ActivityNotificationAction {
    public InsertGoogleApiKeyNotificationAction(Context context) {
        super(context, (GenericActionActivity) new GenericActionActivityInsertGoogleApiKey(), null, null, 12, null);
    }
}
