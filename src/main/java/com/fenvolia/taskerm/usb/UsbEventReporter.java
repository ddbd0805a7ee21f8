/*
 * Filters intents down to the four USB attach and detach actions and hands each matching intent,
 * unchanged, to MonitorService.
 */
package com.fenvolia.taskerm.usb;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import net.ixletro.android.taskerm.MonitorService;

/**
 * Passes USB device and accessory attach and detach broadcasts to the monitor, which matches them
 * against the USB profiles.
 */
public class UsbEventReporter {

    private final Context context;

    public UsbEventReporter(Context context) {
        this.context = context;
    }

    /** True when the intent was a USB event and went to the monitor. */
    public boolean report(Intent intent) {
        String action = intent.getAction();
        // Because equals is called on the constants, a null action gives false instead of
        // throwing, so such an intent falls through to the false return.
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)
                || UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)
                || UsbManager.ACTION_USB_ACCESSORY_ATTACHED.equals(action)
                || UsbManager.ACTION_USB_ACCESSORY_DETACHED.equals(action)) {
            MonitorService.startForIntent(context, intent, -1);
            return true;
        }
        return false;
    }
}
