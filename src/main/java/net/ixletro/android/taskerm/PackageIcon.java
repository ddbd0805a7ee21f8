/*
 * Turns the first entry of a package list, with the first class name if there is one, into a
 * drawable. It tries the activity icon first, then the application icon, then the fallback given
 * at construction. Only index 0 of each list is ever read.
 */
package net.ixletro.android.taskerm;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * The icon of the first app of a list of apps: its activity's icon when a class is given, else
 * the app's own; the fallback when none loads.
 */
public class PackageIcon {
    private final List<String> packages;
    private final List<String> classes;
    private final Drawable fallback;

    public PackageIcon(List<String> packages, List<String> classes, Drawable fallback) {
        this.packages = packages;
        this.classes = classes;
        this.fallback = fallback;
    }

    public Drawable loadIcon(PackageManager pm) {
        if (packages == null || packages.isEmpty())
            return fallback;
        String pkg = packages.get(0);
        String cls = (classes == null || classes.isEmpty()) ? null : classes.get(0);
        try {
            // An empty class string counts as no class, so the lookup falls through to the
            // application icon.
            if (cls != null && cls.length() > 0)
                return pm.getActivityIcon(new ComponentName(pkg, cls));
            return pm.getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logWarning("PackageIcon", "no icon for " + pkg + "/" + cls);
            return fallback;
        }
    }
}
