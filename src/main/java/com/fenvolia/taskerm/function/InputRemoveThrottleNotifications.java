/*
 * Input naming the app whose notification throttle is to be removed. The app sits at call index 0
 * and must not be null.
 */
package com.fenvolia.taskerm.function;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.AppBasic;
import net.ixletro.android.taskerm.R;

public final class InputRemoveThrottleNotifications {
    @FunctionInput(index = 0, explanationResId = R.string.pl_app)
    private final AppBasic app;

    public InputRemoveThrottleNotifications(AppBasic app) {
        Intrinsics.checkParameterIsNotNull(app, "app");
        this.app = app;
    }

    public final AppBasic getApp() {
        return app;
    }
}
