/*
 * Listens for a Wi-Fi scan-results broadcast and hands the latest scan results to a waiting
 * SingleSubject. The receiver unregisters itself through the WifiToggleAction's context as soon as
 * that broadcast arrives, so it must have been registered on that same context.
 */
package com.fenvolia.taskerm.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public final class AcClosure extends BroadcastReceiver {
    WifiToggleAction toggle;
    WifiManager wifiManager;
    io.reactivex.subjects.SingleSubject callback;

    public AcClosure(WifiManager wifiManager, WifiToggleAction toggle, io.reactivex.subjects.SingleSubject callback) {
        this.wifiManager = wifiManager;
        this.toggle = toggle;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context x, Intent intent) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)x, "c");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)intent, "intent");
        // Delivers the scan results once and stops listening.
        if ("android.net.wifi.SCAN_RESULTS".equals(intent.getAction())) {
            // Unregistering before reading the results keeps a later scan broadcast from calling
            // onSuccess a second time.
            this.toggle.getContext().unregisterReceiver((BroadcastReceiver)this);
            List list = this.wifiManager.getScanResults();
            // A null result becomes an empty list, so subscribers get a list rather than null.
            if (list == null) {
                list = (List)(new ArrayList());
            }

            this.callback.onSuccess(list);
        }

    }

}
