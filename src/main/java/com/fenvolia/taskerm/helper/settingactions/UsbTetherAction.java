/*
 * Starts or stops USB tethering through TetherHelper's fallback methods using the "tetherUsb"
 * name. It passes one logging singleton for enabling and another for disabling, and returns
 * TetherHelper's Result unchanged.
 */
package com.fenvolia.taskerm.helper.settingactions;

import android.annotation.SuppressLint;

import com.fenvolia.taskerm.tether.TetherHelper;
import com.fenvolia.taskerm.util.Result;

import net.ixletro.android.taskerm.ExecuteService;

@SuppressLint("PrivateApi")
public final class UsbTetherAction {
    private final ExecuteService service;

    public UsbTetherAction(ExecuteService service) {
        this.service = service;
    }

    public Result toggleUsbTether(boolean enable) {
        if(enable) return TetherHelper.startTetherFallback(service, "tetherUsb", TetherEnableErrorLogger.INSTANCE);
        else return TetherHelper.stopTetherFallback(service, "tetherUsb", TetherDisableErrorLogger.INSTANCE);
    }
}
