package net.ixletro.android.taskerm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

/**
 * While call blocking is on (AppUtil switches the component and this flag together), ends each
 * call that starts ringing.
 */
public class ReceiverStaticCallBlocker extends BroadcastReceiver {
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!enabled) return;
        if (!TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) return;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        try {
            TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (tm != null) tm.endCall();
            Logger.logInfo("CallBlocker", "blocked call");
        } catch (SecurityException e) {
            Logger.logWarning("CallBlocker", "no permission to end calls");
        }
    }
}
