/*
 * GATT callback that, on a successful connection, posts a message to the set handler with what
 * equal to the new state and the remote device in a Bundle under the standard device extra key,
 * then disconnects. With no handler set, nothing is posted and the connection is left open.
 */
package net.ixletro.android.taskerm;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MyBluetoothGattCallback extends BluetoothGattCallback {

    private Handler h = null;

    public void setHandler(Handler h) {
        this.h = h;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        Logger.logInfo("MyBTGC", "ocsc status " + status + " new state " + newState);

        // status 0 and new state 2: connected
        if (newState == BluetoothProfile.STATE_CONNECTED && status == 0) {
            // Disconnecting right after posting makes each successful connection a one-shot
            // notification.
            if (this.h != null) {
                Message m = this.h.obtainMessage();
                m.what = newState;
                Bundle b = new Bundle();
                b.putParcelable("android.bluetooth.device.extra.DEVICE", g.getDevice());
                m.setData(b);
                this.h.sendMessage(m);
                g.disconnect();
            }
        }
    }
}
