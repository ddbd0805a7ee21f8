/*
 * Activity button, titled with the download string, that opens the Play Store link
 * TaskerExtensions.applyPlayStoreLink sets on a new intent for packageId.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.taskerm.util.TaskerExtensions;

import net.ixletro.android.taskerm.R;

public class DownloadNotificationAction extends ActivityNotificationAction {
    public DownloadNotificationAction(Context context, String packageId, boolean background) {
        // Mask 56 keeps the title, defaults the icon and nulls the extras and the handler.
        super(context,
                TaskerExtensions.applyPlayStoreLink(new Intent(), context, packageId, background),
                TaskerExtensions.getFormattedString(R.string.bl_download, context, new Object[0]),
                null,
                null,
                null,
                56,
                null);
    }
}
