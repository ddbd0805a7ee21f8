/*
 * Static helpers over PackageManager that answer questions about installed packages and
 * components, plus names taken from this app's own classes and running context. Three private
 * lookups wrap getPackageInfo, getApplicationInfo and getActivityInfo. Each turns an unknown name
 * or a runtime failure into null, and logs the runtime failures. Most public checks are built on
 * these lookups, so an absent package or component reads as false, -1 or null instead of throwing.
 * Nothing is cached, so every call queries the package manager again. The component setters act
 * only on this app's own components.
 */
package net.ixletro.android.taskerm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Package manager look-ups: installed packages, their labels, icons and versions, the state of
 * components, and the names of this app's own package.
 */
public class PackageUtil {

    private static final String TAG = "PackageUtil";

    /**
     * getLogTag cuts longer tags to this many characters.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * The order here fixes the index of each choice as callers of getChoiceLabels see it.
     */
    private static final int[] listAppsTypeLabelIds = {
            R.string.word_application,
            R.string.word_all
    };

    /** The Java package of the app's code, which class names are built from. */
    public static String getPackageName() {
        // Read from this class's own Class object, so it names the package the code was compiled
        // in, whatever application id the app is installed under.
        return PackageUtil.class.getPackage().getName();
    }

    /** The package that the app's resources are compiled under. */
    public static String getResourcePackageName() {
        return R.class.getPackage().getName();
    }

    public static String getBasePackage() {
        return getPackageName();
    }

    /**
     * The package the running app is installed under, which differs from the code's package in
     * an app that App Factory made. Falls back to the code's package when no app is running.
     */
    public static String getOwnPackageName() {
        // Reaches the current Application by reflection through ActivityThread.currentApplication,
        // which needs no Context argument. Any reflection failure is logged and falls through to
        // the code's package.
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            // A null result fails instanceof and also ends in the fallback.
            if (app instanceof Context)
                return ((Context) app).getPackageName();
        } catch (Exception e) {
            Logger.logWarning(TAG, "getOwnPackageName: " + e);
        }
        return getPackageName();
    }

    /** The app's label without white space, cut to the length that Android allows a log tag. */
    public static String getLogTag(Context context) {
        // Example: the label "My App" becomes "MyApp", and a 30-character label keeps only its
        // first 23 characters.
        String tag = getAppLabel(context).replaceAll("\\s", "");
        return (tag.length() > MAX_LOG_TAG_LENGTH) ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
    }

    /** Opens the user guide's index in the app's help viewer. */
    public static Intent getHelpIntent() {
        // The package part comes from the running app, while the class name is built from the
        // code's package, so the intent still resolves when the two differ. NEW_TASK lets it start
        // from a context that is not an Activity.
        return new Intent()
                .setClassName(getOwnPackageName(), getPackageName() + ".HTMLView")
                .putExtra("url", "index.html")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static int getNotificationIconResource(Context context) {
        // The icon resource id from the manifest's application entry; 0 when none is set.
        return context.getApplicationInfo().icon;
    }

    public static int getTargetSdk(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /** Labels of the kinds of app that List Apps can list: launchable apps, or all packages. */
    public static String[] getChoiceLabels(Resources res) {
        return ResourceStrings.getStrings(res, listAppsTypeLabelIds);
    }

    /**
     * Shared by the version, install and activity-list checks. A null name returns null at once,
     * an unknown package returns null without logging, and any other runtime failure from the
     * package manager is logged and also returns null.
     */
    private static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags) {
        if (packageName == null)
            return null;
        try {
            return pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (RuntimeException e) {
            Logger.logWarning(TAG, "getPackageInfo: " + packageName + ": " + e);
            return null;
        }
    }

    /**
     * Same contract as getPackageInfo, but for ApplicationInfo with no flags; the enabled, label
     * and flag checks all read its result.
     */
    private static ApplicationInfo getApplicationInfo(PackageManager pm, String packageName) {
        if (packageName == null)
            return null;
        try {
            return pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (RuntimeException e) {
            Logger.logWarning(TAG, "getApplicationInfo: " + packageName + ": " + e);
            return null;
        }
    }

    /**
     * Unlike the two lookups above, this one has no null guard of its own. Any runtime exception
     * from the lookup is logged and yields null, the same as an unknown component.
     */
    private static ActivityInfo getActivityInfo(PackageManager pm, ComponentName cn) {
        try {
            return pm.getActivityInfo(cn, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        } catch (RuntimeException e) {
            Logger.logWarning(TAG, "getActivityInfo: " + cn + ": " + e);
            return null;
        }
    }

    /**
     * Counts a package even when it is disabled, unlike isInstalled.
     */
    public static boolean isPackageInstalled(PackageManager pm, String packageName) {
        return getPackageInfo(pm, packageName, 0) != null;
    }

    /** Installed and not disabled. */
    public static boolean isInstalled(PackageManager pm, String packageName) {
        ApplicationInfo info = getApplicationInfo(pm, packageName);
        return (info != null) && info.enabled;
    }

    public static boolean anyInstalled(PackageManager pm, String[] packageNames) {
        return indexOfInstalled(pm, packageNames) != -1;
    }

    /** The index of the first installed package of the list, or -1. */
    public static int indexOfInstalled(PackageManager pm, String[] packageNames) {
        // Scans in array order and stops at the first match, so earlier names win. For example,
        // {a, b, c} with only b and c installed and enabled gives 1. The array itself must not be
        // null; a null entry reads as not installed.
        for (int i = 0; i < packageNames.length; i++)
            if (isInstalled(pm, packageNames[i]))
                return i;
        return -1;
    }

    /** The package's version code, or -1 when it isn't installed. */
    public static int getPackageVersion(PackageManager pm, String packageName) {
        PackageInfo info = getPackageInfo(pm, packageName, 0);
        // -1 doubles as the not-installed mark, so hasMinVersion is false for any minVersion of 0
        // or more when the package is missing.
        return (info == null) ? -1 : info.versionCode;
    }

    public static String getPackageVersionLabel(PackageManager pm, String packageName) {
        PackageInfo info = getPackageInfo(pm, packageName, 0);
        return (info == null) ? null : info.versionName;
    }

    public static boolean hasMinVersion(PackageManager pm, String packageName, int minVersion) {
        // With a negative minVersion this is true even for a missing package: a minVersion of -1
        // compares -1 >= -1.
        return getPackageVersion(pm, packageName) >= minVersion;
    }

    public static boolean hasPackage(PackageManager pm, String packageName, int minVersion) {
        // Same test as hasMinVersion under another name.
        return hasMinVersion(pm, packageName, minVersion);
    }

    /** The label of an installed package, or null. */
    public static String getAppLabel(PackageManager pm, String packageName) {
        ApplicationInfo info = getApplicationInfo(pm, packageName);
        if (info == null)
            return null;
        CharSequence label = pm.getApplicationLabel(info);
        // Null only when the package is unknown or the package manager returns no label.
        return (label == null) ? null : label.toString();
    }

    public static String getAppLabel(Context context, String packageName) {
        return getAppLabel(context.getPackageManager(), packageName);
    }

    /** This app's own label. */
    public static String getAppLabel(Context context) {
        // Reads the app's own ApplicationInfo from the context instead of looking up a name, so
        // there is no package that could be missing.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** The app label of a package, as the package name test reports it. */
    public static String getPackageName(PackageManager pm, String packageName) {
        return getAppLabel(pm, packageName);
    }

    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            // An unknown package gives null rather than a fallback drawable.
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getActivityLabel(PackageManager pm, ComponentName cn) {
        ActivityInfo info = getActivityInfo(pm, cn);
        // Null when the activity can't be found.
        return (info == null) ? null : info.loadLabel(pm).toString();
    }

    public static boolean activityExists(PackageManager pm, ComponentName cn) {
        return getActivityInfo(pm, cn) != null;
    }

    public static boolean hasIcon(PackageManager pm, ComponentName cn) {
        ActivityInfo info = getActivityInfo(pm, cn);
        // getIconResource also falls back to the application's icon, so 0 means neither the
        // activity nor its app sets one.
        return (info != null) && (info.getIconResource() != 0);
    }

    public static boolean isActivityExported(PackageManager pm, ComponentName cn) {
        ActivityInfo info = getActivityInfo(pm, cn);
        return (info != null) && info.exported;
    }

    public static boolean isReceiverExported(PackageManager pm, ComponentName cn) {
        try {
            // Only NameNotFoundException is caught here; an unknown receiver reads as not
            // exported.
            return pm.getReceiverInfo(cn, 0).exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppEnabled(PackageManager pm, String packageName) {
        // Same rule as isInstalled: a missing package counts as disabled.
        return isInstalled(pm, packageName);
    }

    /** A component's own setting wins; by default the manifest's enabled attribute counts. */
    public static boolean isActivityEnabled(PackageManager pm, ComponentName cn) {
        ActivityInfo info = getActivityInfo(pm, cn);
        if (info == null)
            return false;
        // An explicit DISABLED setting, DISABLED_USER and DISABLED_UNTIL_USED all land in default
        // and read as disabled. For example, an activity that the manifest enables but the user
        // has disabled returns false.
        switch (pm.getComponentEnabledSetting(cn)) {
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                return true;
            case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                return info.enabled;
            default:
                return false;
        }
    }

    public static boolean isDebuggable(PackageManager pm, String packageName) {
        ApplicationInfo info = getApplicationInfo(pm, packageName);
        // Tests the debuggable bit of the package's flags; a missing package gives false.
        return (info != null) && ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public static boolean isInstalledInternally(PackageManager pm, String packageName) {
        ApplicationInfo info = getApplicationInfo(pm, packageName);
        // True only when the external-storage flag is clear; a missing package gives false, not
        // internal.
        return (info != null) && ((info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0);
    }

    /** The manifest asks for internal storage only, which is also what an unset location means. */
    public static boolean isInternalOnly(PackageManager pm, String packageName) {
        PackageInfo info = getPackageInfo(pm, packageName, 0);
        return (info != null) && ((info.installLocation == PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY)
                || (info.installLocation == PackageInfo.INSTALL_LOCATION_UNSPECIFIED));
    }

    /** Whether any installed package defines the permission. */
    public static boolean hasPermission(PackageManager pm, String permission) {
        try {
            // An unknown permission name throws NameNotFoundException, which maps to false.
            return pm.getPermissionInfo(permission, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasReceiver(PackageManager pm, Intent intent) {
        // A matching receiver in any package counts; a null list is treated as none.
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, 0);
        return (receivers != null) && !receivers.isEmpty();
    }

    /** Packages that can be the default SMS app: they receive SMS_DELIVER. */
    public static Set<String> getSmsPackages(PackageManager pm) {
        Set<String> packages = new LinkedHashSet<>();
        // The LinkedHashSet keeps the order of the query result and drops a package that declares
        // several such receivers.
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent("android.provider.Telephony.SMS_DELIVER"), 0);
        if (receivers != null)
            for (ResolveInfo info : receivers)
                if (info.activityInfo != null)
                    packages.add(info.activityInfo.packageName);
        return packages;
    }

    /** Sets one of this app's own components to a PackageManager enabled state. */
    public static void setComponentState(Context context, String className, int state) {
        // DONT_KILL_APP keeps this process running while its own component state changes. The
        // ComponentName is built against the context's package.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, className), state, PackageManager.DONT_KILL_APP);
    }

    public static void setComponentEnabled(Context context, String className, boolean enabled) {
        // false maps to an explicit DISABLED state, not back to the manifest default.
        setComponentState(context, className, enabled ?
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    /**
     * Launchable activities that the launcher categories miss: those for TV launchers and those
     * that only offer an info screen.
     */
    public static List<ResolveInfo> getSpecialActivities(PackageManager pm) {
        List<ResolveInfo> result = new ArrayList<>();
        // Each category is queried on its own, so one that throws is logged and skipped while the
        // other's results are kept. An activity that matches both categories appears twice.
        for (String category : new String[] { Intent.CATEGORY_LEANBACK_LAUNCHER, Intent.CATEGORY_INFO }) {
            try {
                List<ResolveInfo> found = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(category), 0);
                if (found != null)
                    result.addAll(found);
            } catch (RuntimeException e) {
                Logger.logWarning(TAG, "getSpecialActivities: " + category + ": " + e);
            }
        }
        return result;
    }

    /** The package's exported activities, each as a ResolveInfo; empty when it has none. */
    public static List<ResolveInfo> getActivitiesForPackage(PackageManager pm, String packageName) {
        List<ResolveInfo> result = new ArrayList<>();
        // GET_ACTIVITIES is what fills info.activities; without it that array is null and the
        // result is empty.
        PackageInfo info = getPackageInfo(pm, packageName, PackageManager.GET_ACTIVITIES);
        if ((info != null) && (info.activities != null)) {
            for (ActivityInfo activity : info.activities) {
                // Both exported and enabled must be set. Only activityInfo is filled in each
                // ResolveInfo, so callers get no filter or match data from it.
                if (activity.exported && activity.enabled) {
                    ResolveInfo ri = new ResolveInfo();
                    ri.activityInfo = activity;
                    result.add(ri);
                }
            }
        }
        return result;
    }
}
