/*
 * Resolves the foreground app into a one-package AppCollection and ignores every argument of find.
 */
package com.fenvolia.taskerm.action.audio;

import android.content.Context;

import com.fenvolia.taskerm.util.AppBasic;
import com.fenvolia.taskerm.util.ContextUtils;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.collections.CollectionsKt;

public final class ForegroundAppFinder extends AppFinder {
    @Override
    public AppCollection find(String param, String[] ignore, boolean anyMatch, boolean launchableOnly) {
        // ContextUtils.getLastForegroundPackage is tried first, then AppParams.getCurrentApp. If
        // both give null, the call throws a RuntimeException instead of returning an empty
        // collection.
        String it = ContextUtils.getLastForegroundPackage(this.getContext(), 1800000L);
        if (it == null) {
            AppBasic currentApp = AppParams.getCurrentApp();
            it = currentApp != null ? currentApp.getPackageName() : null;
        }

        if (it != null) {
            ArrayList<String> packages = CollectionsKt.arrayListOf(new String[]{it});
            return new AppCollection((Collection)packages, null, 2, null);
        } else {
            throw new RuntimeException("Could not get foreground app");
        }
    }

    public ForegroundAppFinder(Context service) {
        super(service);
    }
}
