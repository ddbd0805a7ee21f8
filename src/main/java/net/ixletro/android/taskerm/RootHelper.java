/*
 * Records in a static flag and in the preferences that root was found; the flag only ever goes
 * from false to true.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers that root was found (StartupInit tells it), so that later checks don't need to ask
 * su again.
 */
public class RootHelper {
    private static final String PREF_ROOTED = "rootFound";
    private static volatile boolean rooted = false;

    public static void onRooted(SharedPreferences prefs) {
        rooted = true;
        prefs.edit().putBoolean(PREF_ROOTED, true).apply();
    }

    /** Without a context, only what was found since the process started counts. */
    public static boolean isRooted(Context context) {
        if (rooted) return true;
        // A stored true is copied into the static flag, so later calls skip the preferences.
        if (context != null && AppUtil.getPrefs(context).getBoolean(PREF_ROOTED, false)) rooted = true;
        return rooted;
    }
}
