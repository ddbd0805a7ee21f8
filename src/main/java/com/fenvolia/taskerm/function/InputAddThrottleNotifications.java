/*
 * Input for adding a notification throttle. The FunctionInput marks put the number of seconds at
 * call index 0 and the app at index 1.
 */
package com.fenvolia.taskerm.function;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.AppBasic;
import net.ixletro.android.taskerm.R;

public final class InputAddThrottleNotifications {
    @FunctionInput(index = 0, explanationResId = R.string.pl_seconds)
    private final int seconds;
    @FunctionInput(index = 1, explanationResId = R.string.pl_app)
    private final AppBasic app;

    public InputAddThrottleNotifications(int seconds, AppBasic app) {
        // The app is required; seconds is stored as given, with no range check.
        Intrinsics.checkParameterIsNotNull(app, "app");
        this.seconds = seconds;
        this.app = app;
    }

    public final int getSeconds() {
        return seconds;
    }

    public final AppBasic getApp() {
        return app;
    }
}
