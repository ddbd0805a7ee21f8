/*
 * Holds a set of package names plus an optional ActionInput filter, and turns them into app
 * objects on demand. getInstalledApps wraps each package name as a full App or a lighter AppBasic
 * and runs AppParams.prepareApp on each one. It then drops any app whose isInstalled check fails,
 * keeping the input order. ForegroundAppFinder, PackageAppFinder and the usage-event finders build
 * it through the masked constructor with no filter.
 */
package com.fenvolia.taskerm.action.audio;

import android.content.Context;

import com.fenvolia.taskerm.inputoutput.value.ActionInput;
import com.fenvolia.taskerm.util.App;
import com.fenvolia.taskerm.util.AppBasic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AppCollection {
    private final Collection<String> apps;
    private final ActionInput appFilter;

    public AppCollection(Collection<String> apps, ActionInput appFilter) {
        this.apps = apps;
        this.appFilter = appFilter;
    }

    /**
     * Each set bit in mask swaps the matching argument for its default. Bit 2 replaces appFilter
     * with null, so a call with mask 2 yields a collection with no filter.
     */
    public AppCollection(Collection apps, ActionInput appFilter, int mask, DefaultConstructorMarker marker) {
        this(apps, (mask & 2) != 0 ? (ActionInput)null : appFilter);
    }

    public final ActionInput getAppFilter() {
        return this.appFilter;
    }

    /**
     * New app objects are built on every call, so nothing is cached between calls. For apps ["a",
     * "b"] where only "a" reports installed, the result holds just the object for "a"; an empty
     * apps collection gives an empty result.
     */
    public final Collection<AppBasic> getInstalledApps(Context context, boolean withFullInfo) {
        List appList;
        if (withFullInfo) {
            Iterable<String> packages = this.apps;
            Collection<App> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(packages, 10));
            Iterator<String> iterator = packages.iterator();

            while(iterator.hasNext()) {
                String packageName = iterator.next();
                App app = new App(context, packageName);
                AppParams.prepareApp((AppBasic) app);
                destination.add(app);
            }

            appList = (List) destination;
        } else {
            Iterable<String> packages = this.apps;
            Collection<AppBasic> destination = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(packages, 10));
            Iterator<String> iterator = packages.iterator();

            while(iterator.hasNext()) {
                String packageName = iterator.next();
                AppBasic app = new AppBasic(context, packageName);
                AppParams.prepareApp(app);
                destination.add(app);
            }

            appList = (List) destination;
        }

        Collection<AppBasic> installed = new ArrayList<>();
        Iterator iterator = appList.iterator();

        while(iterator.hasNext()) {
            AppBasic app = (AppBasic) iterator.next();
            if (app.isInstalled()) {
                installed.add(app);
            }
        }

        return installed;
    }
}
