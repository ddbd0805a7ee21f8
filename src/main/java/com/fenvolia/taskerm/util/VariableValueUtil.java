package com.fenvolia.taskerm.util;

import android.app.usage.UsageEvents;
import android.content.Context;

import net.ixletro.android.taskerm.PackageUtil;

/**
 * Built-in variable values that are read from the system when asked.
 */
public final class VariableValueUtil {

    private VariableValueUtil() {
    }

    /**
     * %LAPP: the label of the app that was in the foreground before the current one, from the
     * last half hour's usage events (newest first); null when there is none.
     */
    public static String getLastApp(Context context) {
        String current = null;
        for (UsageEvents.Event event : ContextUtils.getRecentUsageEvents(context, 1800000L, null)) {
            if (event.getEventType() != UsageEvents.Event.MOVE_TO_FOREGROUND) continue;
            String packageName = event.getPackageName();
            if (current == null) current = packageName;
            else if (!current.equals(packageName)) return PackageUtil.getAppLabel(context, packageName);
        }
        return null;
    }
}
