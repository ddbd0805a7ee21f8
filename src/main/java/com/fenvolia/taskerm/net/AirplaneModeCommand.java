/*
 * Binds an ADB command to the setAirplaneMode method of the connectivity service's
 * IConnectivityManager interface, for subclasses that toggle airplane mode.
 */
package com.fenvolia.taskerm.net;

import android.content.Context;

import com.fenvolia.taskerm.adb.AdbCommand;

public class AirplaneModeCommand extends AdbCommand {
    public AirplaneModeCommand(Context context, String methodName) {
        // The service method is always setAirplaneMode; methodName is only null-checked.
        super(context, "connectivity", "android.net.IConnectivityManager", "setAirplaneMode");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)methodName, "methodName");
    }

}
