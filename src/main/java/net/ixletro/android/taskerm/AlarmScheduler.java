/*
 * Cancels the app's broadcast alarms by rebuilding each PendingIntent and asking for it with
 * FLAG_NO_CREATE, which gives null instead of creating a new one when no match exists, so a call
 * when nothing is scheduled changes nothing.
 */
package net.ixletro.android.taskerm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Cancels the alarms that the app sets, when it shuts down: the time contexts' alarm and the wake
 * locks' clear alarm. The pending intents are looked up as they were made, so alarms set before
 * the process last started are cancelled too.
 */
public final class AlarmScheduler {
    private AlarmScheduler() {
    }

    public static void cancelAll(Context cx) {
        AlarmManager am = (AlarmManager) cx.getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        Intent[] alarms = {
                new Intent(TimeContext.ALARM_ACTION).setPackage(cx.getPackageName()),
                new Intent(cx, ReceiverStaticAlwaysOn.class).setAction("net.ixletro.android.tasker.AWAKEY")
        };
        for (Intent alarm : alarms) {
            // A match is found only if the intent's action, package or component and the request
            // code 0 equal those the alarm was set with. A match is removed from AlarmManager and
            // then cancelled itself, so later lookups with the same intent find nothing.
            PendingIntent pi = PendingIntent.getBroadcast(cx, 0, alarm, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (pi != null) {
                am.cancel(pi);
                pi.cancel();
            }
        }
    }
}
