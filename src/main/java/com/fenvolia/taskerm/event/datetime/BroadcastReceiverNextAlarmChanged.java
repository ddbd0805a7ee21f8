/*
 * Receives system broadcasts and, unless AlarmUtil is set to ignore alarm changes, publishes each
 * one as an AlarmChangedInfo on the shared subject from AlarmEventsKt.getSubject2().
 */
package com.fenvolia.taskerm.event.datetime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.taskerm.action.system.AlarmUtil;

import net.ixletro.android.taskerm.Logger;

public final class BroadcastReceiverNextAlarmChanged extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AlarmUtil.isIgnoringAlarmChanges()) {
            Logger.log("AlarmChanged", "Ignoring alarm changes in receiver");
            // Clearing the flag means only one broadcast is skipped each time it is set; the next
            // one is published.
            AlarmUtil.setIgnoringAlarmChanges(false);
            return;
        }
        Logger.log("AlarmChanged", "System reported alarm changed");
        io.reactivex.subjects.PublishSubject subject2 = AlarmEventsKt.getSubject2();
        // AlarmChangedInfo rejects a null context, so a broadcast without one is dropped instead
        // of throwing.
        if (context != null) {
            subject2.onNext(new AlarmChangedInfo(context, intent));
        }
    }
}
