/*
 * Forwards every phone state broadcast to MonitorService, unless the monitor should not be
 * running.
 */
package net.ixletro.android.taskerm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the phone's state changes (ringing, off hook, idle) for the call events and states,
 * and hands them to the monitor.
 */
public class ReceiverStaticPhoneState extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // When the monitor should not run, the broadcast is dropped, not queued.
        if (MonitorService.shouldRun(context)) MonitorService.handleIntent(context, intent, -1);
    }
}
