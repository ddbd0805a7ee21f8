/*
 * Input for uninstalling an app. The app, which is required, sits at call index 0, and index 1
 * holds a flag saying whether root should be used.
 */
package com.fenvolia.taskerm.function;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.AppBasic;
import net.ixletro.android.taskerm.R;

public final class InputUninstallApp {
    @FunctionInput(index = 0, explanationResId = R.string.pl_app)
    private final AppBasic app;
    @FunctionInput(index = 1, explanationResId = R.string.pl_use_root)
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
