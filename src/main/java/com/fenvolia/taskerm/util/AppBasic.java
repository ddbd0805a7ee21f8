/*
 * Snapshots an app's package data when it is constructed. Package info, application info, display
 * name and an icon URI string are looked up once through ContextUtils and IconProvider.URIS and
 * kept in final fields. Getters marked with the output-variable annotation expose package, name
 * and icon under the "app" prefix. isInstalled depends on the package-info lookup having returned
 * null for a missing package.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;
import com.fenvolia.taskerm.navigationbar.IconProvider;

@TaskerOutputObject(varPrefix = "app")
public class AppBasic {
    private final String packageName;
    private final PackageInfo packageInfo;
    private final ApplicationInfo appInfo;
    private final String name;
    private final String icon;
    private final Context context;

    /**
     * Every lookup runs eagerly here, so a later install or uninstall is not reflected in this
     * object.
     */
    public AppBasic(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
        this.packageInfo = ContextUtils.getPackageInfo(this.context, this.packageName, 4609);
        this.appInfo = ContextUtils.getApplicationInfo(this.context, this.packageName, 8704);
        this.name = ContextUtils.getAppName(this.context, this.packageName);
        IconProvider.IconUris companion = IconProvider.URIS;
        this.icon = companion.appUri(this.packageName);
    }

    public final Context getContext() {
        return this.context;
    }

    @TaskerOutputVariable(labelResId = 2131167068, name = "package", htmlLabelResId = 2131167973)
    public final String getPackageName() {
        return this.packageName;
    }

    protected final PackageInfo getPackageInfo() {
        return this.packageInfo;
    }

    protected final ApplicationInfo getAppInfo() {
        return this.appInfo;
    }

    @TaskerOutputVariable(labelResId = 2131167041, name = "name", htmlLabelResId = 2131167972)
    public final String getName() {
        return this.name;
    }

    @TaskerOutputVariable(labelResId = 2131166957, name = "icon", htmlLabelResId = 2131167965)
    public final String getIcon() {
        return this.icon;
    }

    /**
     * True when the constructor's package-info lookup returned a non-null value.
     */
    public final boolean isInstalled() {
        return this.packageInfo != null;
    }
}
