package com.fenvolia.taskerm.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class MarketNotificationAction extends ActivityNotificationAction {
    public MarketNotificationAction(Context context, String packageName) {
        super(context, new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)), null, null, null, null, 60, null);
    }
}
