/*
 * Holds a Do Not Disturb policy as four int values and applies it. set first checks that a
 * notification manager exists and that policy access is granted. It then builds a
 * NotificationManager.Policy with the constructor the running Android version offers, installs it,
 * and switches the interruption filter to priority-only. If either check fails, it returns false
 * without changing anything.
 */
package com.fenvolia.taskerm.function;

import com.fenvolia.taskerm.util.SdkLevel;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.notification.NotificationsKt;
import com.fenvolia.taskerm.util.AndroidVersions;
import net.ixletro.android.taskerm.R;

public final class InputSetNotificationPolicy {
    /**
     * All four values are handed to the Policy constructor unchanged, so they must already use the
     * platform's encoding; nothing here validates them.
     */
    @FunctionInput(index = 0, explanationResId = R.string.allow_categories)
    private final int categories;
    @FunctionInput(index = 1, explanationResId = R.string.allow_call_senders)
    private final int callSenders;
    @FunctionInput(index = 2, explanationResId = R.string.allow_sms_senders)
    private final int messageSenders;
    @FunctionInput(index = 3, explanationResId = R.string.suppressed_effects)
    private final int suppressedVisualEffects;

    public InputSetNotificationPolicy(int categories, int callSenders, int messageSenders, int suppressedVisualEffects) {
        this.categories = categories;
        this.callSenders = callSenders;
        this.messageSenders = messageSenders;
        this.suppressedVisualEffects = suppressedVisualEffects;
    }

    public final int getCategories() {
        return this.categories;
    }

    public final int getCallSenders() {
        return this.callSenders;
    }

    public final int getMessageSenders() {
        return this.messageSenders;
    }

    public final int getSuppressedVisualEffects() {
        return this.suppressedVisualEffects;
    }

    /**
     * Returns true once the policy and filter are applied. For example, with access granted on API
     * 23, the policy is built from categories, callSenders and messageSenders only, and
     * suppressedVisualEffects is dropped.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public final boolean set(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        NotificationManager notificationManager = NotificationsKt.getNotificationManager(context);
        if (notificationManager == null) {
            return false;
        }
        // Changing the policy needs notification policy access granted by the user. Without it,
        // the platform would throw a SecurityException on the calls below, so the method returns
        // false first.
        if (!notificationManager.isNotificationPolicyAccessGranted()) {
            return false;
        }
        NotificationManager.Policy policy;
        // older versions have no policy constructor that takes suppressed visual effects
        if (SdkLevel.isBeforeNougat()) {
            policy = new NotificationManager.Policy(this.categories, this.callSenders, this.messageSenders);
        } else {
            policy = new NotificationManager.Policy(this.categories, this.callSenders, this.messageSenders, this.suppressedVisualEffects);
        }
        // The policy is installed before the filter changes, so priority mode uses the new rules
        // from the moment it starts; the policy only governs what gets through in priority mode.
        notificationManager.setNotificationPolicy(policy);
        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);

        return true;

    }
}
