/*
 * Gathers every Bluetooth device the system reports as connected by asking the BluetoothManager
 * once per profile ID in BluetoothProfiles.profileIds and merging the answers into one set.
 * Profiles that the manager rejects are logged and skipped, so one unsupported profile does not
 * stop the scan.
 */
package net.ixletro.android.taskerm;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BluetoothDevices {

    @SuppressWarnings("WrongConstant")
    public static Set<BluetoothDevice> getConnectedBluetoothDevices(Context context) {
        // A set, so a device connected over several profiles appears only once.
        Set<BluetoothDevice> devices = new HashSet<>();

        BluetoothManager bluetoothManager = (BluetoothManager)BluetoothCompat.getSystemServiceSafely(context, Context.BLUETOOTH_SERVICE, "V18", "getConnectedDevices");
        for (int profileId : BluetoothProfiles.profileIds) {
            try {
                List<BluetoothDevice> attDevices = bluetoothManager.getConnectedDevices(profileId);
                if (!AppUtil.isEmpty((Collection) attDevices)) {
                    Logger.logInfo("V18", "have connected profile ID " + profileId);
                    for (BluetoothDevice device : attDevices) {
                        devices.add(device);
                    }
                }
            } catch (IllegalArgumentException e) {
                Logger.logInfo("V18", "unsupported profile: " + profileId);
            }
        }
        return devices;
    }

}
