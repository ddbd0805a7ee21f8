/*
 * Sets up a JobInfo.Builder so the scheduled job requires an unmetered network and, when
 * requiresCharging is true, also requires the device to be charging.
 */
package com.fenvolia.taskerm.genericaction;

import android.annotation.TargetApi;
import android.app.job.JobInfo;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class ChargingJobConfigurator extends JobInfoConfigurator {
    private final boolean requiresCharging;

    public ChargingJobConfigurator() {
        // Mask bit 1 selects the default, so this constructor yields requiresCharging true even
        // though it passes false.
        this(false, 1, null);
    }

    public ChargingJobConfigurator(boolean requiresCharging) {
        super(null);
        this.requiresCharging = requiresCharging;
    }

    // Default-argument bridge: requiresCharging defaults to true
    public ChargingJobConfigurator(boolean requiresCharging, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? true : requiresCharging);
    }

    @Override
    @TargetApi(26)
    protected void applyConfig(JobInfo.Builder builder) {
        Intrinsics.checkParameterIsNotNull(builder, "builder");
        // 2 = unmetered network
        builder.setRequiredNetworkType(2);
        builder.setRequiresCharging(this.requiresCharging);
    }
}
