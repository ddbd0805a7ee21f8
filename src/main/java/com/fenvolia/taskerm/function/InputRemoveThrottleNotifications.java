package com.fenvolia.taskerm.function;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.AppBasic;

/**
 * The app whose throttling is removed; it must not be null.
 */
public final class InputRemoveThrottleNotifications {
    private final AppBasic app;

    public InputRemoveThrottleNotifications(AppBasic app) {
        Intrinsics.checkParameterIsNotNull(app, "app");
        this.app = app;
    }

    public final AppBasic getApp() {
        return app;
    }
}
