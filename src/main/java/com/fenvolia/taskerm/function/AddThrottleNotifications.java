/*
 * Records a notification throttle for one app. It reads the stored throttle collection from the
 * context, puts the app's package name with the given number of seconds, and writes the whole
 * collection back. As a no-output function it returns Unit. Its input comes from the fields of
 * InputAddThrottleNotifications marked with FunctionInput.
 */
package com.fenvolia.taskerm.function;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.R;

public final class AddThrottleNotifications extends IFunctionNoOutput<InputAddThrottleNotifications> {
    @Override
    public Unit doIt(Context context, InputAddThrottleNotifications input) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");
        int seconds = input.getSeconds();
        ThrottledNotifications notifications = ThrottledNotificationsKt.getThrottledNotifications(context);
        notifications.put(input.getApp().getPackageName(), seconds);
        ThrottledNotificationsKt.setThrottledNotifications(context, notifications);
        return Unit.INSTANCE;
    }

    @Override
    protected Class<InputAddThrottleNotifications> getInputClass() {
        return InputAddThrottleNotifications.class;
    }

    @Override
    protected int getNameResId() {
        return R.string.throttle_notification_app;
    }
}
