/*
 * Checks the external access setting, then forwards the intent to ExecuteService's queue.
 */
package net.ixletro.android.taskerm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the intents with which other apps ask to run a task (registered by StaticReceivers)
 * and hands them to ExecuteService, which reads the task and its variables from the extras.
 */
public class ReceiverStaticRunTasks extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("ReceiverStaticRunTasks", "run task intent: " + intent.getAction());
        // With external access off, the intent is only logged and then dropped.
        if (!Settings.isExternalAccessEnabled(context)) {
            Logger.warn("ReceiverStaticRunTasks", "external access disabled");
            return;
        }
        // A copy of the intent keeps its action and extras but is aimed at ExecuteService, and the
        // received intent stays unchanged.
        ExecuteService.enqueueIntent(context, new Intent(intent).setClass(context, ExecuteService.class));
    }
}
