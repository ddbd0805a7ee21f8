/*
 * Forwards each incoming intent to ExecuteService in this package, running as a foreground
 * IntentService. onCreate posts a placeholder foreground notification before any intent is
 * handled. onHandleIntent then retargets and forwards the intent on the IntentService worker
 * thread. onDestroy removes the notification under the same log tag used to post it.
 */
package com.fenvolia.taskerm.plugin;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import com.fenvolia.taskerm.util.ContextPermissions;

import net.ixletro.android.taskerm.ExecuteService;

@TargetApi(Build.VERSION_CODES.O)
public final class ServicePluginFinished extends IntentService {
    public ServicePluginFinished() {
        super("ServicePluginFinished");
    }

    @Override
    public void onCreate() {
        // Foreground status is entered before super.onCreate, so it is already in place when the
        // worker thread begins handling intents.
        ContextPermissions.startPlaceholderForegroundById(this, getLogTag());
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;

        // Replacing only the component keeps the intent's action and extras intact while
        // redirecting it from this service to ExecuteService.
        intent.setComponent(new ComponentName(getPackageName(), ExecuteService.class.getName()));
        ExecuteService.start(this, intent);
    }

    public final String getLogTag() {
        return "ServicePluginFinished";
    }

    @Override
    public void onDestroy() {
        ContextPermissions.stopForegroundWithTag(this, getLogTag());
        super.onDestroy();
    }
}
