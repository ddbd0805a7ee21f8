/*
 * Holds an ordered list of apps in three parallel lists that always have the same length, because
 * add and removeUninstalled change all three together; index i in each refers to the same app.
 * Entries are added one by one, read from a PackedObject up to the first missing pkg index, or
 * replaced wholesale by setApp. toPackedObject writes them back under the same numbered keys.
 */
package net.ixletro.android.taskerm;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An application argument (arg type 2): one or more apps, each a package, an optional activity
 * class and a label. Packs as type "AppArg" with pkg0/cls0/label0 upwards.
 */
public class AppArg extends ElementParam implements Describable {
    private final List<String> packages = new ArrayList<>();
    private final List<String> classes = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();

    public AppArg() {
    }

    public AppArg(String packageName, String className, String label) {
        add(packageName, className, label);
    }

    public AppArg(PackedObject po) {
        // Reading stops at the first missing pkgN key, so packed keys pkg0, pkg1 and pkg3 give two
        // apps and pkg3 is dropped.
        if (po != null)
            for (int i = 0; po.contains("pkg" + i); i++)
                add(po.getString("pkg" + i), po.getString("cls" + i), po.getString("label" + i));
    }

    public void add(String packageName, String className, String label) {
        // A null package is stored as the empty string, which hasApp treats as no app. The class
        // and the label stay null, which means unset.
        packages.add(packageName == null ? "" : packageName);
        classes.add(className);
        labels.add(label);
    }

    /** Replaces the apps with the given one. */
    public void setApp(String packageName, String className, String label) {
        packages.clear();
        classes.clear();
        labels.clear();
        add(packageName, className, label);
    }

    public int size() { return packages.size(); }
    public int getPackageCount() { return size(); }
    /**
     * Only the first entry is checked, so a list whose first package is empty counts as having no
     * app even if later packages are set.
     */
    public boolean hasApp() { return size() > 0 && packages.get(0).length() > 0; }

    public String getPackage(int i) { return packages.get(i); }
    public String getPackageName(int i) { return packages.get(i); }
    public String getClassName(int i) { return classes.get(i); }
    public String getLabel(int i) { return labels.get(i); }

    public String getPackageName() { return size() == 0 ? null : packages.get(0); }
    public List<String> getPackageNames() { return packages; }
    public String getClassName() { return size() == 0 ? null : classes.get(0); }

    /** The labels joined by ", "; a missing label shows the package name. */
    public String getAppLabel() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            if (sb.length() > 0) sb.append(", ");
            String label = labels.get(i);
            // Example: packages [a.b, c.d] with labels [null, Maps] give "a.b, Maps".
            sb.append(label == null ? packages.get(i) : label);
        }
        return sb.toString();
    }

    /** The icon of the first app (of its activity when one is set), or null. */
    public Drawable loadIcon(PackageManager pm) {
        if (!hasApp()) return null;
        try {
            String cls = getClassName();
            return cls == null ? pm.getApplicationIcon(getPackageName()) : pm.getActivityIcon(new ComponentName(getPackageName(), cls));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Drops the apps that are no longer installed; true if any was dropped. */
    public boolean removeUninstalled(PackageManager pm) {
        boolean removed = false;
        // Walks from the end so that removing index i doesn't shift the indices still to be
        // visited.
        for (int i = size() - 1; i >= 0; i--) {
            if (!PackageUtil.isPackageInstalled(pm, packages.get(i))) {
                packages.remove(i);
                classes.remove(i);
                labels.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    @Override
    public PackedObject toPackedObject(int flags) {
        // Null classes and labels are not written, so their keys are simply absent in the packed
        // form. Every package is written, empty ones included, which keeps the pkgN keys free of
        // gaps for the reading constructor.
        PackedObject po = new PackedObject(getTypeName(), getVersion());
        for (int i = 0; i < size(); i++) {
            po.putString("pkg" + i, packages.get(i));
            if (classes.get(i) != null) po.putString("cls" + i, classes.get(i));
            if (labels.get(i) != null) po.putString("label" + i, labels.get(i));
        }
        return po;
    }

    @Override
    public String toString() { return getAppLabel(); }

    public static String getTypeName() { return "AppArg"; }
    public static int getVersion() { return 1; }
}
