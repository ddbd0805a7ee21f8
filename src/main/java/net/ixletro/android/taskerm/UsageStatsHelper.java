/*
 * Checks for and requests access to app usage statistics. hasUsageAccess probes by querying daily
 * stats from the epoch to now and treats a non-empty result as granted; getUsageAccessChecker
 * wraps that answer in a Result.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

import java.util.List;

public class UsageStatsHelper  {

    private static UsageStatsManager getUsageStatsManager(Context context) {
        return ContextUtils.getUsageStatsManager(context);
    }

    public static void refreshUsageAccess(Activity activity) {
        AppUtil.requestPermissions(activity, ManifestPermissions.getUsageStatsPermissions(activity));
    }

    public static Result getUsageAccessChecker(Context context) {
        return hasUsageAccess(context) ?
                new SuccessResult() :
                new MessageError("no permission to access app usage stats");
    }

    public static boolean hasUsageAccess(Context context) {
        // Starts false, so a null manager or any exception from the query also reports no access.
        boolean result = false;

        try {
            UsageStatsManager usageStatsManager = getUsageStatsManager(context);
            if (usageStatsManager == null)
                result = false;
            else {
                // A start time of 0 spans all recorded history; an empty list is taken as no
                // access, so a device with no recorded usage also reports false.
                List<UsageStats> ml = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                        0,
                        System.currentTimeMillis());
                result = !ml.isEmpty();
            }
        } catch (Exception e) {
            Logger.logException("US", "haveSettingsPermission", e);
        }
        return result;
    }

    public static String formatDuration(Context context, long duration) {
        return ContextUtils.formatDuration(context, duration);
    }

}
