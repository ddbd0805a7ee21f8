/*
 * Static Bluetooth lookups: getAdapter picks the adapter by SDK level, the bonded-device helpers
 * list or search the paired set, and isConnected chains findDevice with TaskerExtensions to test
 * one device. majorClasses and majorClassNames are parallel arrays, where index i of one names
 * index i of the other, so both must change together. SecurityExceptions from the adapter are
 * logged and treated as no devices rather than passed on.
 */
package net.ixletro.android.taskerm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;

import com.fenvolia.taskerm.util.TaskerExtensions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The Bluetooth adapter, the paired devices, their classes, and the profiles that connected
 * devices are looked up by.
 */
public class BluetoothProfiles {

    private static final String TAG = "BluetoothProfiles";

    /** Profiles whose connected devices are collected; unsupported ones are skipped by callers. */
    public static final int[] profileIds = {
            BluetoothProfile.HEADSET,
            BluetoothProfile.A2DP,
            3, // HEALTH
            BluetoothProfile.GATT,
            BluetoothProfile.GATT_SERVER,
            19, // HID_DEVICE
            21, // HEARING_AID
    };

    /**
     * Kept in the same order as majorClassNames. getMajorClassName scans this array and returns
     * the name at the matching index.
     */
    private static final int[] majorClasses = {
            BluetoothClass.Device.Major.AUDIO_VIDEO,
            BluetoothClass.Device.Major.COMPUTER,
            BluetoothClass.Device.Major.HEALTH,
            BluetoothClass.Device.Major.IMAGING,
            BluetoothClass.Device.Major.MISC,
            BluetoothClass.Device.Major.NETWORKING,
            BluetoothClass.Device.Major.PERIPHERAL,
            BluetoothClass.Device.Major.PHONE,
            BluetoothClass.Device.Major.TOY,
            BluetoothClass.Device.Major.UNCATEGORIZED,
            BluetoothClass.Device.Major.WEARABLE,
    };

    /**
     * Fixed English strings, not read from resources. Only the fallback for an unknown class comes
     * from the app's strings.
     */
    private static final String[] majorClassNames = {
            "Audio Video",
            "Computer",
            "Health",
            "Imaging",
            "Misc",
            "Networking",
            "Peripheral",
            "Phone",
            "Toy",
            "Uncategorized",
            "Wearable",
    };

    /** Before Android 4.3 there is no BluetoothManager, so the default adapter is the only one. */
    public static boolean useDefaultAdapter() {
        return Build.VERSION.SDK_INT < 18;
    }

    public static BluetoothAdapter getDefaultAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public static BluetoothAdapter getAdapter(Context context) {
        // On newer devices the adapter comes from BluetoothManager. Null is returned when the
        // system has no Bluetooth service, which isAvailable reports as false.
        if (useDefaultAdapter())
            return getDefaultAdapter();
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return (manager == null) ? null : manager.getAdapter();
    }

    public static boolean isAvailable(Context context) {
        return getAdapter(context) != null;
    }

    public static boolean supportsLowEnergy(PackageManager pm) {
        return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    private static Set<BluetoothDevice> getBondedDeviceSet() {
        // Always uses the default adapter, whatever the SDK level, unlike getAdapter.
        BluetoothAdapter adapter = getDefaultAdapter();
        if (adapter == null)
            return null;
        try {
            // getBondedDevices can throw SecurityException when the needed Bluetooth permission
            // isn't granted, so that case yields null instead of a crash.
            return adapter.getBondedDevices();
        } catch (SecurityException e) {
            Logger.logWarning(TAG, "getBondedDevices: " + e.getMessage());
            return null;
        }
    }

    /**
     * The paired devices, each as its name, its address, or "name (address)" when both are asked
     * for; empty when Bluetooth is off or missing.
     */
    public static String[] getBondedDevices(boolean names, boolean addresses) {
        List<String> result = new ArrayList<>();
        Set<BluetoothDevice> devices = getBondedDeviceSet();
        if (devices != null) {
            for (BluetoothDevice device : devices) {
                // Example: a device named Car with address 00:11:22:33:44:55 gives "Car
                // (00:11:22:33:44:55)" when both flags are true and "Car" with names only. When
                // names is false it gives the address, even if addresses is false too.
                if (names && addresses)
                    result.add(device.getName() + " (" + device.getAddress() + ")");
                else
                    result.add(names ? device.getName() : device.getAddress());
            }
        }
        return result.toArray(new String[result.size()]);
    }

    public static String[] getBondedAddresses(boolean names, boolean addresses) {
        return getBondedDevices(names, addresses);
    }

    /** The paired device with that name or address (case ignored), or null. */
    public static BluetoothDevice findDevice(BluetoothAdapter adapter, String nameOrAddress) {
        if ((adapter == null) || (nameOrAddress == null))
            return null;
        try {
            // The first paired device that matchesDevice accepts is returned. If two devices share
            // a name, the result is whichever the adapter lists first.
            for (BluetoothDevice device : adapter.getBondedDevices())
                if (TaskerExtensions.matchesDevice(device, nameOrAddress))
                    return device;
        } catch (SecurityException e) {
            Logger.logWarning(TAG, "findDevice: " + e.getMessage());
        }
        return null;
    }

    public static boolean isConnected(Context context, String nameOrAddress) {
        BluetoothDevice device = findDevice(getAdapter(context), nameOrAddress);
        // False when there is no adapter or no paired device matches; only then is the connection
        // itself tested.
        return (device != null) && TaskerExtensions.isConnected(device);
    }

    public static String[] getMajorClassNames(Resources res) {
        // clone gives each caller its own array, so changes to it can't alter the table that
        // getMajorClassName reads.
        return majorClassNames.clone();
    }

    /** The name of a major device class, "Unknown" for one that Android doesn't define. */
    public static String getMajorClassName(Resources res, int majorClass) {
        for (int i = 0; i < majorClasses.length; i++)
            if (majorClasses[i] == majorClass)
                return majorClassNames[i];
        // A value not in majorClasses falls through to the word from the app's string resources.
        return ResourceStrings.lookupString(res, R.string.word_unknown);
    }

    public static String getClassLabel(Resources res, int majorClass) {
        return getMajorClassName(res, majorClass);
    }
}
