/*
 * Holds the two arguments of the notification settings action: appPackage at index 0 and channelId
 * at index 1, the same indices NotificationChannelEdit uses. getIntent turns them into a channel
 * settings intent through NotificationChannelHelper, falling back to the caller's own package.
 * Because it waits for a result and never fails on cancel, IntentActionRunner reports success for
 * every outcome of the settings screen.
 */
package com.fenvolia.taskerm.action.settings;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.taskerm.notification.NotificationChannelHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationSettingsInput implements IntentActionInput {
    @InputOutputArg(getIndex = 0)
    private String appPackage;
    @InputOutputArg(getIndex = 1)
    private String channelId;

    public NotificationSettingsInput(String appPackage, String channelId) {
        this.appPackage = appPackage;
        this.channelId = channelId;
    }

    public static void appPackage$annotations() {
    }

    public final String getAppPackage() {
        return this.appPackage;
    }

    public final void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public static void channelId$annotations() {
    }

    public final String getChannelId() {
        return this.channelId;
    }

    public final void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    @Override // com.fenvolia.taskerm.action.settings.IntentActionInput
    public Intent getIntent(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        String packageName = this.appPackage;
        // Only null triggers the fallback; an empty string is passed through unchanged.
        if (packageName == null) {
            packageName = context.getPackageName();
        }
        // channelId may be null, and it is passed on as is.
        return NotificationChannelHelper.createChannelSettingsIntent(packageName, this.channelId);
    }

    @Override // com.fenvolia.taskerm.action.settings.IntentActionInput
    public boolean getWaitForResult() {
        // Together with getErrorOnCancel returning false, this makes the runner wait and then map
        // any outcome to success.
        return true;
    }

    @Override // com.fenvolia.taskerm.action.settings.IntentActionInput
    public boolean getErrorOnCancel() {
        return false;
    }

    public NotificationSettingsInput() {
        // Mask 3 nulls both fields, the same result as calling the two-argument constructor with
        // nulls.
        this(null, null, 3, null);
    }

    // Each bit set in mask replaces the matching argument with its default value
    public NotificationSettingsInput(String appPackage, String channelId, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : appPackage, (mask & 2) != 0 ? null : channelId);
    }
}
