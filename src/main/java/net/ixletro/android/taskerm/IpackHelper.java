/*
 * Finds icon packs and talks to them. queryPacks sends an ordered QUERY_PACKS broadcast. Its
 * result extras, a bundle keyed by package name whose values are bundles carrying a LABEL extra,
 * are filtered and cached in the static packInfo. The label lookups read that cache, and
 * findPackageByLabel falls back to asking which activities handle ICON_SELECT. The remaining
 * helpers do three things: send notify and cancel broadcasts straight to a pack's IpackReceiver
 * component, build drawable URIs, and resolve drawable ids from a pack's resources.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class IpackHelper {
    /**
     * True from the moment a query broadcast is sent until its receiver has finished. While it is
     * set, further queryPacks calls are dropped, including forced ones.
     */
    private static boolean queryInProgress = false;
    /**
     * Null until the first query result arrives. After that it holds only packs that are installed
     * and whose bundle has a LABEL extra.
     */
    private static Bundle packInfo = null;

    /**
     * Label matching is exact and case-sensitive. In the cache, the first key in iteration order
     * wins when two packs share a label. Null comes back when neither the cache nor the
     * ICON_SELECT activities match.
     */
    public static String findPackageByLabel(PackageManager pm, String label) {
        if (packInfo != null)
            for (String packageName : packInfo.keySet()) {
                Bundle b = packInfo.getBundle(packageName);
                String l = b.getString("net.ixletro.android.ipack.extras.LABEL");
                if (l.equals(label))
                    return packageName;
            }

        final String ACTION_ICON_SELECT = "net.ixletro.android.ipack.actions.ICON_SELECT";

        // didn't get from packInfo, try query
        Intent in = new Intent(ACTION_ICON_SELECT);

        List<ResolveInfo> icInfos = pm.queryIntentActivities(in, 0);
        // The do/while(false) lets the empty-result check break straight to the null return.
        do {
            if (AppUtil.isEmpty(icInfos))
                break;

            for (ResolveInfo info : icInfos) {
                String l = getActivityLabel(info, pm);
                if (l != null && l.equals(label))
                    return info.activityInfo.packageName;
            }
        } while (false);

        return null;
    }

    /**
     * Gives null, with a log entry, when the ResolveInfo, its activityInfo or the loaded label is
     * null.
     */
    private static String getActivityLabel(ResolveInfo info, PackageManager pm) {
        do {
            if (info == null) {
                Logger.error("Ipack", "aitl: ignoring null ai");
                break;
            }

            ActivityInfo ai = info.activityInfo;
            if (ai == null) {
                Logger.error("Ipack", "aitl: ignoring null ai");
                break;
            }

            CharSequence cs = ai.loadLabel(pm);
            if (cs != null) {
                return cs.toString();
            } else
                Logger.debug("Ipack", "aitl: null cs for " + ai.packageName);
        } while (false);

        return null;
    }

    /**
     * Dereferences packInfo without a check, so it must only be called after a query result has
     * been cached; a package not in the cache gives null.
     */
    public static String getLabelForPackage(String pkg) {
        String label = null;
        for (String s : packInfo.keySet()) {
            if (pkg.equals(s)) {
                Bundle b = packInfo.getBundle(pkg);
                label = b.getString("net.ixletro.android.ipack.extras.LABEL");
            }
        }
        return label;
    }

    /**
     * Gives an empty array before any query result has arrived; otherwise gives every cached
     * label, sorted in natural String order.
     */
    public static String[] getAllLabels() {
        String[] plabels = new String[0];

        if (packInfo != null) {
            plabels = new String[packInfo.size()];
            int i = 0;
            for (String s : packInfo.keySet()) {
                Bundle b = packInfo.getBundle(s);
                plabels[i++] = b.getString("net.ixletro.android.ipack.extras.LABEL");
            }
            Arrays.sort(plabels);
        }

        return plabels;
    }

    /**
     * Works asynchronously: callers keep seeing the old or null cache until onReceive runs.
     * Without force, a cache that is already filled is reused and nothing is sent.
     */
    public static void queryPacks(final Context context, boolean force) {
        if (packInfo == null || force) {
            if (!queryInProgress) {
                queryInProgress = true;

                final PackageManager pm = context.getPackageManager();
                final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // getResultExtras(true) gives the bundle built up by the ordered
                        // broadcast's receivers, creating an empty one if none was set.
                        packInfo = getResultExtras(true);

                        // Bad packs are collected and removed after the loop, so the key set being
                        // iterated is not modified inside it.
                        List<String> invalids = new ArrayList<>();
                        for (String pack : packInfo.keySet()) {
                            try {
                                if (!PackageUtil.isInstalled(pm, pack)) {
                                    Logger.warn("Ipack", "package not on device: " + pack);
                                    invalids.add(pack);
                                } else {
                                    Bundle extras = packInfo.getBundle(pack);
                                    if (extras == null) {
                                        Logger.warn("Ipack", "null data: " + pack);
                                        invalids.add(pack);
                                    } else if (!extras.containsKey("net.ixletro.android.ipack.extras.LABEL")) {
                                        Logger.warn("Ipack", "no label " + pack);
                                        invalids.add(pack);
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception while checking one pack drops only that pack; the
                                // rest of the result is kept.
                                Logger.logException("Ipack", "queryPacks: " + pack, e);
                                invalids.add(pack);
                            }
                        }
                        for (String invalid : invalids)
                            packInfo.remove(invalid);
                        // Cleared only after packInfo has been filtered, so a new query cannot
                        // start mid-filtering.
                        queryInProgress = false;
                    }
                };

                final String ACTION_QUERY_PACKS = "net.ixletro.android.ipack.actions.QUERY_PACKS";
                // FLAG_INCLUDE_STOPPED_PACKAGES lets packs that have never been launched still
                // receive the query.
                Intent queryIntent = new Intent(ACTION_QUERY_PACKS).addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                // The broadcast sent here carries the stopped-packages flag set on the line
                // above.
                context.sendOrderedBroadcast(queryIntent, null, broadcastReceiver, null, Activity.RESULT_OK, null, null);
            }
        }
    }

    public static Uri drawableUri(String pack, String iconName) {
        return Uri.parse("android.resource://" + pack + "/drawable/" + iconName);
    }

    /**
     * Gives -1 when the package cannot be found. Resources.getIdentifier gives 0 when the drawable
     * name does not exist, so callers can see either value on failure.
     */
    public static int getDrawableId(PackageManager pm, String packageName, String name) {
        int resId = -1;
        try {
            Resources r = pm.getResourcesForApplication(packageName);
            resId = r.getIdentifier(name, "drawable", packageName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Ipack", "ipack not found " + packageName);
        } catch (Resources.NotFoundException ex) {
            Logger.error("Ipack", "missing drawable: name " + name);
        }
        return resId;
    }

    /**
     * Targets the pack's IpackReceiver explicitly; the id should match the one passed to an
     * earlier sendNotification.
     */
    public static void sendCancelNotification(Context context, String iconPackage, int notificationId) {
        final String INTENT_NOTIFY_CANCEL = "net.ixletro.android.ipack.actions.NOTIFY_CANCEL";
        context.sendBroadcast(new Intent(INTENT_NOTIFY_CANCEL)
                .setComponent(new ComponentName(iconPackage, iconPackage + ".IpackReceiver"))
                .putExtra("net.ixletro.android.ipack.extras.NOTIFICATION_ID", notificationId));
    }

    /**
     * The pack's IpackReceiver gets the notification, its title and text, and the PendingIntent,
     * all under the given id.
     */
    public static void sendNotification(Context context, String iconPackage, int notificationId, Notification notification, String title, String text, PendingIntent pi) {
        final String INTENT_NOTIFY = "net.ixletro.android.ipack.actions.NOTIFY";
        context.sendBroadcast(new Intent(INTENT_NOTIFY)
                .setComponent(new ComponentName(iconPackage, iconPackage + ".IpackReceiver"))
                .putExtra("net.ixletro.android.ipack.extras.NOTIFICATION_ID", notificationId)
                .putExtra("net.ixletro.android.ipack.extras.NOTIFICATION", notification)
                .putExtra("net.ixletro.android.ipack.extras.NOTIFICATION_TITLE", title)
                .putExtra("net.ixletro.android.ipack.extras.NOTIFICATION_TEXT", text)
                .putExtra("net.ixletro.android.ipack.extras.NOTIFICATION_PI", pi)
        );
    }

    /**
     * A market search intent that callers can use to offer installing icon packs.
     */
    public static Intent getMarketIntent() {
        return new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=ipack"));
    }

    /**
     * Unlike getAllLabels, this ignores the cache and asks the PackageManager each time. Null
     * labels become "?" so the sort never sees null; with no matching activities the result is an
     * empty array.
     */
    public static String[] getIconSelectLabels(PackageManager pm) {
        final String[] noPacks = new String[0];
        final Intent intent = new Intent("net.ixletro.android.ipack.actions.ICON_SELECT");

        String[] labels = noPacks;
        List<ResolveInfo> icInfos = pm.queryIntentActivities(intent, 0);

        if (!AppUtil.isEmpty(icInfos)) {
            labels = new String[icInfos.size()];
            int i = 0;
            for (ResolveInfo icInfo : icInfos) {
                labels[i] = getActivityLabel(icInfo, pm);
                if (labels[i] == null)
                    labels[i] = "?";
                i++;
            }
        }
        Arrays.sort(labels);
        return labels;
    }

}
