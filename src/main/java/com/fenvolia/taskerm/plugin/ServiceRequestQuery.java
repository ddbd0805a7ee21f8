/*
 * Turns a plugin request-query delivered to this service into a monitor event for MonitorService.
 * The received extras are copied onto a new MonitorService intent tagged with event type 9982, and
 * that intent is started. The service keeps itself in the foreground with a placeholder
 * notification from both onCreate and onStartCommand. It drops that notification in onDestroy
 * using the same log tag.
 */
package com.fenvolia.taskerm.plugin;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.fenvolia.taskerm.util.ContextPermissions;

import net.ixletro.android.taskerm.Logger;
import net.ixletro.android.taskerm.MonitorService;

@TargetApi(Build.VERSION_CODES.O)
public final class ServiceRequestQuery extends IntentService {
    public ServiceRequestQuery() {
        super("ServiceRequestQueryPlugin");
    }

    @Override
    public void onCreate() {
        ContextPermissions.startPlaceholderForegroundById(this, getLogTag());
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every start command, not only on creation, so each start request re-asserts
        // the foreground notification while the service is already alive.
        ContextPermissions.startPlaceholderForegroundById(this, getLogTag());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
            // The activity extra is logged when present; a null intent or null extras logs null
            // instead of throwing.
            Logger.log(getLogTag(),"Received request query via service. Plugin activity: " + (intent != null && intent.getExtras() != null ? intent.getExtras().get("com.twofortyfouram.locale.intent.extra.ACTIVITY") : null));

            Intent intentMonitorEvent = new Intent(this, MonitorService.class);
            // The event type is set before the extras are copied, so a received bundle carrying
            // its own "eventType" key replaces 9982.
            intentMonitorEvent.putExtra("eventType", 9982);
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    intentMonitorEvent.putExtras(bundle);
                }
            }
            // subscribe() is called with no callbacks, so nothing here waits for or inspects the
            // outcome of the start.
            MonitorService.start(this,intentMonitorEvent).subscribe();
    }

    public final String getLogTag() {
        return "ServiceRequestQueryPlugin";
    }

    @Override
    public void onDestroy() {
        ContextPermissions.stopForegroundWithTag(this, getLogTag());
        super.onDestroy();
    }
}
