/*
 * Keeps the licence state in statics loaded from shared preferences, where a stored
 * first-good-check date above 0 means validated. onFirstGoodCheck records the app context and
 * reloads the state, and refresh does nothing until that has happened once.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The licence state as the licence server's answers left it (LicenceCheckerTask): licensed once
 * the server validated the key, which it records as the date of the first good check. No key is
 * made here; only the server's answer sets that date.
 */
public class Licence {
    private static boolean validated = false;
    private static long firstGoodCheck = -1;
    private static Context appContext = null;

    private static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
        refresh();
    }

    /** Reads again what the last check stored. */
    public static synchronized void refresh() {
        if (appContext == null) return;
        SharedPreferences prefs = appContext.getSharedPreferences(PrefKeys.PREFS_NAME, Activity.MODE_PRIVATE);
        firstGoodCheck = prefs.getLong(PrefKeys.LicenceKeys.G_D, -1);
        // Both the -1 default for a missing date and a stored 0 leave the state unvalidated.
        validated = firstGoodCheck > 0;
    }

    public static void onFirstGoodCheck(Context context) {
        init(context);
        Logger.logInfo("Licence", "first good check at " + firstGoodCheck);
    }
}
