/*
 * Immutable value for one activity in an app list. loadIcon asks the PackageManager for that
 * activity's icon and passes the Drawable to BitmapUtils to get a Bitmap back.
 */
package net.ixletro.android.taskerm;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

/**
 * One launchable activity of the app list: its package, its activity class and its label.
 */
public class AppEntry {

    public final String packageName;
    public final String className;
    /** The activity's class, the same as className. */
    public final String activityName;
    public final String label;

    public AppEntry(String packageName, String className, String label) {
        this.packageName = packageName;
        this.className = className;
        this.activityName = className;
        this.label = label;
    }

    /** The activity's icon, or null when the package or its icon can't be loaded. */
    public Bitmap loadIcon(Context context) {
        try {
            // Only NameNotFoundException is caught, which the package manager throws when the
            // package or the activity isn't installed. The failure is logged as a warning and the
            // caller gets null.
            return BitmapUtils.drawableToBitmap(context.getPackageManager().getActivityIcon(new ComponentName(packageName, className)));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("AppEntry", "no icon for " + packageName + "/" + className);
            return null;
        }
    }
}
