/*
 * Carries the app-selection arguments of an action as slash-separated package strings and answers
 * questions about them. The annotated fields map to InputOutputArg indexes. appPackage and
 * appPackageOriginal share index 1, and the full-info flag is bound through its getter at index 4.
 * Each query re-splits the stored string on "/", so the list getters and has-checks always reflect
 * the current field values. isSingleAppEntry decides whether a list names one concrete app by
 * scanning for entries that AppParams marks as multi-app.
 */
package com.fenvolia.taskerm.action.audio;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.inputoutput.InputOutputSink;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class AppFilter {
    @InputOutputArg(getIndex = 0)
    private InputOutputSink outputClass;
    @InputOutputArg(getIndex = 1)
    private String appPackage;
    /**
     * Uses the same index as appPackage and differs from it only by getType = true.
     */
    @InputOutputArg(getIndex = 1, getType = true)
    private String appPackageOriginal;
    @InputOutputArg(getIndex = 2)
    private String appPackageIgnore;
    @InputOutputArg(getIndex = 3)
    private Boolean ignoreAppsThatCantBeLaunched;
    /**
     * Has no field annotation; its InputOutputArg binding at index 4 sits on getGetFullInfo
     * instead.
     */
    private Boolean fullInfo;

    public AppFilter(InputOutputSink outputClass, String appPackage, String appPackageOriginal, String appPackageIgnore, Boolean ignoreAppsThatCantBeLaunched, Boolean fullInfo) {
        this.outputClass = outputClass;
        this.appPackage = appPackage;
        this.appPackageOriginal = appPackageOriginal;
        this.appPackageIgnore = appPackageIgnore;
        this.ignoreAppsThatCantBeLaunched = ignoreAppsThatCantBeLaunched;
        this.fullInfo = fullInfo;
    }

    public final InputOutputSink getOutputClass() {
        return outputClass;
    }

    public final void setOutputClass(InputOutputSink outputClass) {
        this.outputClass = outputClass;
    }

    public final String getAppPackage() {
        return appPackage;
    }

    public final void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public final String getAppPackageOriginal() {
        return appPackageOriginal;
    }

    public final void setAppPackageOriginal(String appPackageOriginal) {
        this.appPackageOriginal = appPackageOriginal;
    }

    public final String getAppPackageIgnore() {
        return appPackageIgnore;
    }

    public final void setAppPackageIgnore(String appPackageIgnore) {
        this.appPackageIgnore = appPackageIgnore;
    }

    public final Boolean getIgnoreAppsThatCantBeLaunched() {
        return ignoreAppsThatCantBeLaunched;
    }

    public final void setIgnoreAppsThatCantBeLaunched(Boolean ignoreAppsThatCantBeLaunched) {
        this.ignoreAppsThatCantBeLaunched = ignoreAppsThatCantBeLaunched;
    }

    @InputOutputArg(getIndex = 4)
    public final Boolean getGetFullInfo() {
        return fullInfo;
    }

    public final void setGetFullInfo(Boolean fullInfo) {
        this.fullInfo = fullInfo;
    }

    /**
     * A null string gives an empty list. Otherwise the split keeps empty pieces, so "a//b" yields
     * ["a", "", "b"].
     */
    private final List<String> splitPackages(String packages) {
        List<String> result;
        if (packages != null) {
            List<String> split = StringsKt.split(packages, new String[]{"/"}, false, 0);
            if (split != null) {
                result = split;
                return result;
            }
        }

        result = CollectionsKt.emptyList();
        return result;
    }

    /**
     * Returns true only when no entry can stand for several apps and the list has at most one
     * entry, so an empty list also counts as a single app. For example, ["com.a"] gives true,
     * ["com.a", "com.b"] gives false by size, and a list containing an entry with "%" gives false.
     */
    private final boolean isSingleAppEntry(List<String> appPackages) {
        Iterable<String> packages = appPackages;
        // Entries with "%", "most" or multi-app "last" selectors can stand for several apps
        boolean hasMultiAppEntry;
        // Empty collections skip iteration, so hasMultiAppEntry stays false and the size check
        // below decides.
        if (packages instanceof Collection && ((Collection<String>) packages).isEmpty()) {
            hasMultiAppEntry = false;
        } else {
            Iterator<String> iterator = packages.iterator();

            while(true) {
                if (!iterator.hasNext()) {
                    hasMultiAppEntry = false;
                    break;
                }

                String it = iterator.next();
                boolean matches;
                // A "last" entry counts as multi-app only when it is also a range (isRange). A
                // plain single "last" is treated as one app.
                if (!StringsKt.contains(it, "%", false) && !AppParams.isMost(it) && (!AppParams.isLast(it) || !AppParams.isRange(it))) {
                    matches = false;
                } else {
                    matches = true;
                }

                if (matches) {
                    hasMultiAppEntry = true;
                    break;
                }
            }
        }

        if (hasMultiAppEntry) {
            return false;
        } else {
            return appPackages.size() > 1 ? false : true;
        }
    }

    public final List<String> getAppPackages() {
        return this.splitPackages(this.appPackage);
    }

    public final List<String> getAppPackagesOriginal() {
        return this.splitPackages(this.appPackageOriginal);
    }

    /**
     * Unlike getAppPackages, this returns null rather than an empty list when no ignore string is
     * set, so callers must null-check it.
     */
    public final List<String> getAppPackagesIgnore() {
        String packages = this.appPackageIgnore;
        return packages != null ? StringsKt.split(packages, new String[]{"/"}, false, 0) : null;
    }

    public final int getAppPackagesSize() {
        List<String> packages = this.getAppPackages();
        return packages.size();
    }

    /**
     * True only when the split list has no entries, which means a null appPackage counts as empty.
     */
    public final boolean isEmpty() {
        return this.getAppPackagesSize() == 0;
    }

    public final boolean getHasJustOneApp() {
        List<String> packages = this.getAppPackages();
        return this.isSingleAppEntry(packages);
    }

    public final boolean getHasJustOneAppOriginal() {
        List<String> packages = this.getAppPackagesOriginal();
        return this.isSingleAppEntry(packages);
    }

    /**
     * True as soon as any entry satisfies AppParams.isMost; an empty or null package string gives
     * false.
     */
    public final boolean getHasMost() {
        Iterable<String> packages = this.getAppPackages();
        boolean found;
        if (packages instanceof Collection && ((Collection<String>) packages).isEmpty()) {
            found = false;
        } else {
            Iterator<String> iterator = packages.iterator();

            while(true) {
                if (!iterator.hasNext()) {
                    found = false;
                    break;
                }

                String packageName = iterator.next();
                if (AppParams.isMost(packageName)) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * Uses the same scan as getHasMost but with AppParams.isLast. Unlike isSingleAppEntry, it does
     * not also require isRange.
     */
    public final boolean getHasLast() {
        Iterable<String> packages = this.getAppPackages();
        boolean found;
        if (packages instanceof Collection && ((Collection<String>) packages).isEmpty()) {
            found = false;
        } else {
            Iterator<String> iterator = packages.iterator();

            while(true) {
                if (!iterator.hasNext()) {
                    found = false;
                    break;
                }

                String packageName = iterator.next();
                if (AppParams.isLast(packageName)) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * A null flag reads as false, so full App objects are requested only when the flag was
     * explicitly set to true.
     */
    public final boolean getShouldGetFullInfo() {
        Boolean fullInfo = this.fullInfo;
        return fullInfo != null ? fullInfo : false;
    }

    /**
     * Each set bit in mask replaces one argument with its default, in parameter order. Bit 1 gives
     * a fresh InputOutputSink, and bits 2 to 32 give null for the remaining five fields.
     */
    public AppFilter(InputOutputSink outputClass, String appPackage, String appPackageOriginal, String appPackageIgnore, Boolean ignoreAppsThatCantBeLaunched, Boolean fullInfo, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new InputOutputSink() : outputClass, (mask & 2) != 0 ? (String)null : appPackage, (mask & 4) != 0 ? (String)null : appPackageOriginal, (mask & 8) != 0 ? (String)null : appPackageIgnore, (mask & 16) != 0 ? (Boolean)null : ignoreAppsThatCantBeLaunched, (mask & 32) != 0 ? (Boolean)null : fullInfo);
    }

    /**
     * Mask 63 sets all six bits, so every field takes its default: a new InputOutputSink and null
     * for everything else.
     */
    public AppFilter() {
        this((InputOutputSink)null, (String)null, (String)null, (String)null, (Boolean)null, (Boolean)null, 63, (DefaultConstructorMarker)null);
    }
}
