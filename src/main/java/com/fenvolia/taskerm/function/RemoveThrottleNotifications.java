/*
 * Removes one app's entry from the stored throttled-notification map and returns no output object.
 * It reads the shared map through ThrottledNotificationsKt, deletes the key for the input app's
 * package name, and writes the same map back, which refreshes the cache and persists it as JSON.
 * Removing a package that has no entry leaves the map unchanged, but it is still written back.
 */
package com.fenvolia.taskerm.function;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.R;

public final class RemoveThrottleNotifications extends IFunctionNoOutput {


  @Override
  protected int getNameResId() {
    return R.string.throttle_notification_app_remove;
  }

  @Override
  protected Class<InputRemoveThrottleNotifications> getInputClass() {
    return InputRemoveThrottleNotifications.class;
  }

  @Override
  public Object doIt(Context context, Object input) {
    doIt(context, (InputRemoveThrottleNotifications) input);
    return Unit.INSTANCE;
  }

  public void doIt(Context context, InputRemoveThrottleNotifications input) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(input, "input");
    ThrottledNotifications throttledNotifications = ThrottledNotificationsKt.getThrottledNotifications(context);
    throttledNotifications.remove(input.getApp().getPackageName());
    ThrottledNotificationsKt.setThrottledNotifications(context, throttledNotifications);
  }
}
