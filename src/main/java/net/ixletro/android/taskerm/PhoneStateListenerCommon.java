/*
 * Instances come only from getInstance, which fixes at construction whether the listener is the
 * cell-info kind; isNewInstance reports that choice back to callers. Each message goes to
 * whichever handler was set last. A callback that arrives before setHandler, or after the handler
 * is set to null, is dropped.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.os.Handler;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import java.util.List;

/**
 * The phone state listener that the cell editor (StateEdit) uses while it grabs cells. It hands
 * each change to the handler set: signal strength as what 0 (the strength in arg1), cell location
 * as what 1, cell info as what 3. A new instance reads cell info; that needs the user's New Cell
 * API setting and a device that has the call.
 */
@SuppressWarnings("deprecation")
public class PhoneStateListenerCommon extends PhoneStateListener {
    private final boolean newApi;
    private Handler handler = null;

    private PhoneStateListenerCommon(boolean newApi) {
        this.newApi = newApi;
    }

    public static PhoneStateListenerCommon getInstance(Context context) {
        return new PhoneStateListenerCommon(wantAndHaveNewAPI(context));
    }

    public static boolean isNewInstance(PhoneStateListenerCommon listener) {
        return listener.newApi;
    }

    public static boolean wantAndHaveNewAPI(Context context) {
        // The preference is read first, so the API probe runs only when the user has turned the
        // setting on.
        return AppUtil.getPrefs(context).getBoolean("newCellApi", false) && Mirror.TelephonyApi.hasGetAllCellInfo();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void send(int what, int arg1) {
        // Copied to a local so that a setHandler(null) between the check and the send can't leave
        // a null to dereference.
        Handler h = handler;
        if (h != null) h.obtainMessage(what, arg1, 0).sendToTarget();
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        send(0, signalStrength.getGsmSignalStrength());
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        send(1, 0);
    }

    @Override
    public void onCellInfoChanged(List<CellInfo> cellInfo) {
        send(3, 0);
    }
}
