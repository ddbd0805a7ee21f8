/*
 * Reports whether the device can be reached through the AdbWifiManager connection test, and wraps
 * the boolean in OutputADBWifi; the input carries no values.
 */
package com.fenvolia.taskerm.function;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.adb.AdbWifiManager;

import net.ixletro.android.taskerm.R;

public final class CheckADBWifi extends FunctionBase<InputADBWifi, OutputADBWifi> {
    @Override
    protected Class<InputADBWifi> getInputClass() {
        return InputADBWifi.class;
    }

    @Override
    public Class<OutputADBWifi> getOutputClass() {
        return OutputADBWifi.class;
    }

    @Override
    public OutputADBWifi doIt(Context context, InputADBWifi input) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");
        // blockingGet waits on the calling thread until the test completes, so doIt returns only
        // once the answer is known; a new manager is built on every call.
        boolean canAccess = (boolean) new AdbWifiManager(context).testConnection().blockingGet();
        return new OutputADBWifi(canAccess);
    }

    @Override
    protected int getNameResId() {
        return R.string.check_adb_wifi;
    }
}
