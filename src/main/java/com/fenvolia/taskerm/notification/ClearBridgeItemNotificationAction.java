/*
 * Service button that starts GenericActionServiceClearBridgeItem for the given string. Mask 12
 * nulls the title and defaults the icon, so createAction throws for it.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;

import com.fenvolia.taskerm.genericaction.GenericActionService;
import com.fenvolia.taskerm.genericaction.GenericActionServiceClearBridgeItem;

public class ClearBridgeItemNotificationAction extends ServiceNotificationAction {
    public ClearBridgeItemNotificationAction(Context context, String str) {
        super(context, (GenericActionService) new GenericActionServiceClearBridgeItem(str), null, null, 12, null);
    }
}
