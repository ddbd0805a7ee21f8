package com.fenvolia.taskerm.function;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.AppBasic;

/**
 * The app to uninstall, and whether to use root for it.
 */
public final class InputUninstallApp {
    private final AppBasic app;
    private final boolean useRoot;

    public InputUninstallApp(AppBasic app, boolean useRoot) {
        Intrinsics.checkParameterIsNotNull(app, "app");
        this.app = app;
        this.useRoot = useRoot;
    }

    public final AppBasic getApp() {
        return this.app;
    }

    public final boolean getUseRoot() {
        return this.useRoot;
    }
}
