/*
 * Activity button that opens a URL through the intent TaskerExtensions.applyViewUrl prepares,
 * optionally through a chooser.
 */
package com.fenvolia.taskerm.notification;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.taskerm.util.TaskerExtensions;

public class UrlNotificationAction extends ActivityNotificationAction {
    // Fills in the default for showChooser when flagged in the mask
    public UrlNotificationAction(Context context, String str, boolean z, int i, kotlin.jvm.internal.DefaultConstructorMarker gVar) {
        this(context, str, (i & 4) != 0 ? false : z);
    }

    public UrlNotificationAction(Context context, String url, boolean showChooser) {
        // Mask 60 leaves the title null and the icon defaulted, so createAction throws, though the
        // PendingIntent is still built.
        super(context, TaskerExtensions.applyViewUrl(new Intent(), context, url, showChooser), null, null, null, null, 60, null);
    }
}
