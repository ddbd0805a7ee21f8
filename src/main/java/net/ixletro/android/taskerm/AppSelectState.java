/*
 * Represents an app context: a list of chosen apps, each stored as package, activity class and
 * label at the same index in three parallel lists, plus a flag word that chooses whether app
 * windows, services of those packages, or both count. It can be built empty, from an AppArg or
 * from a PackedObject, and toPackedObject writes the indexed layout that the PackedObject
 * constructor reads back, which is also how copy works. matches takes the current window package
 * and returns true only when the inherited marked state flips, and pinning inverts the result. The
 * editor methods at the end are thin aliases over these.
 */
package net.ixletro.android.taskerm;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.inputmethod.InputMethodInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AppSelectState extends ContextItem implements Describable
{
    private static final String TAG = "TaskerContext";

    /**
     * Parallel lists: entry i is packageNames[i], classNames[i] and labels[i]. Every add and
     * remove touches all three, so their sizes stay equal, and loops bounded by labels.size() rely
     * on that.
     */
    private List<String> classNames, labels, packageNames;

    /**
     * Bit set of F_APPS_ON and F_SERVICES_ON; every constructor starts it at F_APPS_ON.
     */
    private int flags;

    /**
     * Throws ClassCastException if c is not a ContextItem; the ordering itself comes from
     * compareApps.
     */
    @Override
    public int compareTo(Object c) {
      return compareApps((ContextItem) c);
    }

    /**
     * Returns an independent instance built by a PackedObject round trip, not this.
     */
    @Override
    public ContextItem resolveSubtype() {
        return copy();
    }



    public AppSelectState()
    {
        super(0);
        this.classNames = new ArrayList<>();
        this.labels = new ArrayList<>();
        this.packageNames = new ArrayList<>();
        flags = F_APPS_ON;
    }

    /**
     * Copies every entry of apps in order; duplicates are kept because addApp does not check for
     * them.
     */
    public AppSelectState(AppArg apps)
    {
        super(0);
        this.classNames = new ArrayList<>();
        this.labels = new ArrayList<>();
        this.packageNames = new ArrayList<>();
        flags = F_APPS_ON;
        for (int i = 0; i < apps.size(); i++)
            addApp(apps.getPackageName(i), apps.getClassName(i), apps.getLabel(i));
    }

    public AppSelectState(PackedObject po)
    {
        super(0);
        this.classNames = new ArrayList<>();
        this.labels = new ArrayList<>();
        this.packageNames = new ArrayList<>();
        flags = F_APPS_ON;

        // Rejects data whose type tag and version differ from getAppName and getDataVersion,
        // before any field is read.
        po.checkType(getAppName(), getDataVersion());

        // Two stored layouts are accepted: one app under plain keys, or several under keys
        // suffixed 0, 1, 2 and so on.
        if (po.contains("label"))
            // single app without index
            addApp(po.getString("pkg"), po.getString("cls"), po.getString("label"));
        else
        {
            int i = 0;
            // Reading stops at the first missing index, so data holding label0, label1 and label3
            // yields only two apps.
            while (po.contains("label" + i))
            {
                addApp(po.getString("pkg" + i), po.getString("cls" + i), po.getString("label" + i));
                i++;
            }
        }

        // Absent flags fall back to F_APPS_ON, matching the constructors.
        flags = po.getInt("flags", F_APPS_ON);

        super.loadFields(po);
    }

    /**
     * True only when the accessibility service is available and the app detection mode setting is
     * 0; hasAccessibilityGrant is always its exact negation.
     */
    public static boolean needsAccessibilityGrant(Context context)
    {
        return MyAccessibilityService.isAvailable() && Settings.getAppDetectionMode(context, AppUtil.getPrefs(context)) == 0;
    }

    public static boolean hasAccessibilityGrant(Context context)
    {
        return !needsAccessibilityGrant(context);
    }

    /**
     * Appends without a duplicate check, so the same pair can appear twice and indexOfApp then
     * finds only the first.
     */
    public void addApp(String pkg, String cls, String label)
    {
        packageNames.add(pkg);
        classNames.add(cls);
        labels.add(label);
    }

    /**
     * Removes only the first entry matching both package and class, at the same index in all three
     * lists; an unknown pair is logged and otherwise ignored.
     */
    public void removeApp(String pkg, String cls)
    {
        int n = indexOfApp(pkg, cls);
        if (n == -1)
            Logger.logWarning(TAG, "attempt to remove unknown app " + pkg + " / " + cls);
        else
        {
            labels.remove(n);
            packageNames.remove(n);
            classNames.remove(n);
        }
    }

    public boolean containsApp(String pkg, String cls)
    {
        return indexOfApp(pkg, cls) != -1;
    }

    /**
     * Linear search requiring both package and class to match; returns -1 when absent.
     */
    public int indexOfApp(String pkg, String cls)
    {
        for (int i = 0; i < labels.size(); i++)
            if (packageNames.get(i).equals(pkg) && classNames.get(i).equals(cls))
                return i;
        return -1;
    }


    /**
     * Builds the user-facing summary: the word_not string first when pinned, then labels joined by
     * commas with the last joined by the lowercased word_or string, cut off with "..." after three
     * labels (two when pinned). Unpinned with A, B, C, D: i=0 gives A, i=1 ", B", i=2 ", C", and
     * i=3 exceeds 2, so "..." ends it, giving "A, B, C...". With A, B, C the result is "A, B or
     * C".
     */
    @Override
    public String getLabel(Context context)
    {
        Resources res = context.getResources();
        StringBuilder sb = new StringBuilder();
        if (isPinned())
        {
            sb.append(ResourceStrings.lookupString(res, R.string.word_not));
            sb.append(" ");
        }
        int nApps = isPinned() ? 1 : 2;
        for (int i = 0; i < labels.size(); i++)
        {
            if (i > nApps)
            {
                sb.append("...");
                break;
            }

            if (i > 0)
                if (i < labels.size() - 1)
                    sb.append(", ");
                else
                    sb.append(" " + ResourceStrings.lookupString(res, R.string.word_or).toLowerCase() + " ");

            sb.append(labels.get(i));
        }

        // When services are wanted the label gains ", " and the services string, preceded by the
        // app string and "/" when apps are wanted too.
        if (wantsServices())
        {
            sb.append(", ");
            if (wantsApps()) sb.append(ResourceStrings.lookupString(res, R.string.pl_app) + "/");
            sb.append(ResourceStrings.lookupString(res, R.string.bl_services));
        }

        return sb.toString();
    }

    public int size()
    {
        return labels.size();
    }

    /**
     * Indexes at or above the size log an error and yield "?" instead of throwing; a negative
     * index still throws from List.get.
     */
    public String getClassName(int nIndex)
    {
        if (nIndex < classNames.size())
            return classNames.get(nIndex);
        else
        {
            Logger.logError(TAG, "trying to retrieve classname for bad index: " + nIndex);
            return "?";
        }
    }

    public String getLabel(int nIndex)
    {
        if (nIndex < labels.size())
            return labels.get(nIndex);
        else
        {
            Logger.logError(TAG, "trying to retrieve label for bad index: " + nIndex);
            return "?";
        }
    }

    public String getPackageName(int nIndex)
    {
        if (nIndex < classNames.size())
            return packageNames.get(nIndex);
        else
        {
            Logger.logError(TAG, "trying to retrieve pkgname for bad index: " + nIndex);
            return "?";
        }
    }

    /**
     * On an empty state these first-entry getters return "?".
     */
    public String getFirstPackageName()
    {
        return getPackageName(0);
    }

    public String getFirstClassName()
    {
        return getClassName(0);
    }

    public String getFirstLabel()
    {
        return getLabel(0);
    }

    /**
     * Always writes the indexed layout, even for a single app; the flags argument only goes to
     * saveFields for the inherited fields.
     */
    @Override
    public PackedObject toPackedObject(int flags)
    {
        PackedObject map = new PackedObject(getAppName(), getDataVersion());
        for (int i = 0; i < labels.size(); i++)
        {
            map.putString("pkg" + i, packageNames.get(i));
            map.putString("cls" + i, classNames.get(i));
            map.putString("label" + i, labels.get(i));
        }
        if (this.flags != 0) map.putInt("flags", this.flags);

        super.saveFields(map, flags);

        return map;
    }

    /**
     * The round trip passes 0 as the save flags.
     */
    public AppSelectState copy()
    {
        return new AppSelectState(toPackedObject(0));
    }

    /**
     * Each side is named by its context name when set, otherwise by its first label, and the names
     * are compared ignoring case. An object of any other exact class, subclasses included, or a
     * null name compares as equal and returns 0.
     */
    public int compareApps(ContextItem o)
    {
        if (o.getClass() == AppSelectState.class)
        {
            AppSelectState asso = (AppSelectState) o;
            final String nameOther = (asso.hasContextName() ? asso.getContextName() : asso.getFirstLabel());
            final String nameThis = (hasContextName() ? getContextName() : getFirstLabel());
            if (nameOther != null && nameThis != null)
                return nameOther.compareToIgnoreCase(nameThis);
            else
            {
                Logger.logWarning(TAG, "compareTo: null name or label");
                return 0;
            }
        }
        else
            return 0;
    }

    /**
     * Walks backwards so that removing entry i leaves the lower indexes, still to be visited,
     * unchanged. An entry is dropped when its package is not installed or, failing that, when its
     * activity class no longer exists.
     */
    public void removeUninstalled(PackageManager pm)
    {
        for (int i = packageNames.size() - 1; i >= 0; i--)
        {
            String pkg = getPackageName(i);
            String cls = getClassName(i);
            if (!PackageUtil.isPackageInstalled(pm, pkg))
            {
                Logger.logInfo(TAG, "remove missing app, unknown package: " + pkg + " / " + cls);
                removeApp(pkg, cls);
            }
            else if (!PackageUtil.activityExists(pm, new ComponentName(pkg, cls)))
            {
                Logger.logInfo(TAG, "remove missing app, unknown activity class: " + pkg + " / " + cls);
                removeApp(pkg, cls);
            }
        }
    }

    /**
     * Each bit is tested independently of the other.
     */
    public boolean wantsServices()
    {
        return (flags & F_SERVICES_ON) > 0;
    }

    public boolean wantsApps()
    {
        return (flags & F_APPS_ON) > 0;
    }

    public void setWantsServices(boolean b)
    {
        if (b) flags |= F_SERVICES_ON;
        else flags &= ~F_SERVICES_ON;
    }

    public void setWantsApps(boolean b)
    {
        if (b) flags |= F_APPS_ON;
        else flags &= ~F_APPS_ON;
    }

    /**
     * Stateful: recomputes the inherited marked field and returns true only on a change, so
     * callers see enter and leave transitions, not the current level. Example: pinned and the
     * window package is not in the list, so the raw result false is inverted to true; if marked
     * was false before, the call returns true.
     */
    public boolean matches(Context context, String windowPackage, Set<ComponentName> extraComponents)
    {
        boolean prevMarked = this.marked;
        this.marked = false;
        Logger.logInfo(TAG, "checkMatch: " + windowPackage + " wantApp: " + wantsApps());
        for (int i = 0; i < labels.size(); i++)
        {
            // Services are consulted only for entries whose package did not match the window, or
            // when apps are not wanted; the class name plays no part in either test.
            if (wantsApps() && packageNames.get(i).equals(windowPackage))
            {
                Logger.logInfo(TAG, "app match of " + windowPackage);
                this.marked = true;
            }
            else if (wantsServices() && extraComponents != null)
            {
                for (ComponentName extraCn : extraComponents)
                {
                    if (extraCn.getPackageName().equals(packageNames.get(i)))
                    {
                        Logger.logInfo(TAG, "service match of " + packageNames.get(i));
                        this.marked = true;
                        break;
                    }
                }
            }

            // The first match is enough, so the remaining entries are skipped.
            if (this.marked) break;
        }

        if (isPinned()) marked = !marked;

        // a window of the current input method doesn't count as leaving the app
        if ((marked != prevMarked) && (AppUtil.getSdkVersion() >= 25) && !marked)
        {
            // Only a change to unmatched on SDK 25 or later reaches here; restoring prevMarked
            // undoes the flip, so the call reports no change.
            InputMethodInfo imi = AppUtil.getCurrentInputMethod(context);
            if (imi != null && imi.getPackageName().equals(windowPackage))
            {
                Logger.logInfo(TAG, "current window package " + windowPackage + " is current input method pkg, ignore");
                marked = prevMarked;
                return false;
            }
        }

        return (marked != prevMarked);
    }

    public static String getContextName2()
    {
        return "Context";
    }

    /**
     * Version and type tag that stored data must carry; changing either makes previously saved
     * data fail checkType.
     */
    public static int getDataVersion()
    {
        return 2;
    }

    public static String getAppContextName()
    {
        return "AppContext";
    }

    public static String getAppName()
    {
        return "App";
    }

    /**
     * Entries are copied in list order into a new AppArg.
     */
    public AppArg toAppList()
    {
        AppArg aal = new AppArg();
        for (int i = 0; i < size(); i++)
            aal.add(getPackageName(i), getClassName(i), getLabel(i));
        return aal;
    }

    /**
     * Uses the first entry only, so an empty state gives a component of "?" and "?".
     */
    public ActionIcon toAppSpec()
    {
        ActionIcon ait = new ActionIcon();
        ait.setComponent(getFirstPackageName(), getFirstClassName());
        return ait;
    }

    /**
     * Adds the localized application word under each needed permission: usage-stats access when no
     * accessibility grant is needed, otherwise accessibility binding, so exactly one of these two
     * applies. DUMP is added when services are wanted. A null map is replaced by a new one, so
     * callers must use the returned map.
     */
    @Override
    public HashMap<String, List<String>> withDefaults(Context context, HashMap<String, List<String>> perms)
    {
        if (perms == null) perms = new HashMap<>();

        final String label = ResourceStrings.getFormattedString(context, R.string.word_application);

        if (hasAccessibilityGrant(context))
            AppUtil.addToListMap(perms, "android.permission.PACKAGE_USAGE_STATS", label);

        if (needsAccessibilityGrant(context))
            AppUtil.addToListMap(perms, "android.permission.BIND_ACCESSIBILITY_SERVICE", label);

        if (wantsServices())
            AppUtil.addToListMap(perms, "android.permission.DUMP", label);

        return perms;
    }

    // the editor's view of the state (AppSelect) ---------------------------------------------

    public PackedObject getState(int flags) { return toPackedObject(flags); }
    /**
     * Prunes entries whose package or activity is gone, via removeUninstalled.
     */
    public void init(PackageManager pm) { removeUninstalled(pm); }
    public void addItem(String pkg, String cls, String label) { addApp(pkg, cls, label); }
    public int getSelectedCount() { return size(); }
    /**
     * These return the live internal lists, not copies, so changes made through them alter this
     * state and must keep all three lists the same length.
     */
    public List<String> getPackages() { return packageNames; }
    public List<String> getClasses() { return classNames; }

    /**
     * Invert in the editor maps to pinning, which negates the result in matches and prefixes the
     * label with the word_not string.
     */
    public boolean isInvertChecked() { return isPinned(); }
    public void setInvert(boolean b) { setPinned(b); }
    public boolean isServicesChecked() { return wantsServices(); }
    public void setServices(boolean b) { setWantsServices(b); }
    public boolean isActivityChecked() { return wantsApps(); }
    public void setActivity(boolean b) { setWantsApps(b); }

    public boolean hasSubtitle() { return hasContextName(); }
    public String getSubtitle() { return getContextName(); }
    public void showIconUI(Context context, android.widget.ImageView iv) { bindIcon(context, iv); }

    public static boolean isAccessibilityRequired(Context context) { return needsAccessibilityGrant(context); }
    /**
     * Same value as hasAccessibilityGrant.
     */
    public static boolean isUsageStatsRequired(Context context) { return hasAccessibilityGrant(context); }

    /**
     * Distinct single bits, so both can be set at once; the default is apps only.
     */
    public static final int F_APPS_ON = 2, F_SERVICES_ON = 1;
}
