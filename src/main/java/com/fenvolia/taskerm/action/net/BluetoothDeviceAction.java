/*
 * Carries out one Bluetooth device action for the device named in the parameters and reports the
 * outcome as a result: connect, disconnect, bond or unbond. execute first checks that a device is
 * set and that a default adapter exists. It sends Bond to a find-and-bond path and Unbond to a
 * lookup among the bonded devices. Connect and Disconnect go to a path that opens a profile proxy,
 * checks the current state with ConnectedDeviceCheck and polls until the target state is reached
 * or the timeout passes. Several paths block the calling thread on blockingGet calls.
 */
package com.fenvolia.taskerm.action.net;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.ParcelUuid;

import kotlin.NoWhenBranchMatchedException;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.event.net.OutputBluetoothDeviceKt;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.BluetoothConnector;
import com.fenvolia.taskerm.util.BluetoothDeviceInfo;
import com.fenvolia.taskerm.util.BluetoothProfileHolder;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.StringErrorInfo;
import com.fenvolia.taskerm.util.SystemUtilsKt;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.ThrowableUtils;

import java.util.Iterator;
import java.util.Set;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class BluetoothDeviceAction extends ActionRunner<BluetoothConnectParams> {

    @Override
    public Result execute(BluetoothConnectParams bluetoothConnectParams) {
        int i;
        BluetoothAction actionNonNull = bluetoothConnectParams.getActionNonNull();
        String device = bluetoothConnectParams.getDevice();
        // A null device stops every action before the adapter is touched.
        if (device == null) {
            return Results.errorMessage("No Bluetooth device selected");
        }
        // getDefaultAdapter returns null on hardware without Bluetooth, so that case ends with an
        // error result instead of a crash.
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null) {
            return Results.errorMessage("Can't get bluetooth adapter. Device doesn't have bluetooth?");
        }
        // Bond and Unbond return directly. Connect and Disconnect only set the flag i to 1 or 0,
        // which is turned back into the matching enum value when connectOrDisconnectDevice is
        // called.
        switch (actionNonNull) {
            case Connect:
                i = 1;
                break;
            case Disconnect:
                i = 0;
                break;
            case Bond:
                return findAndBondDevice(bluetoothConnectParams, device);
            case Unbond:
                return unbondDevice(defaultAdapter, bluetoothConnectParams, device);
            default:
                throw new NoWhenBranchMatchedException();
        }
        return connectOrDisconnectDevice(defaultAdapter, bluetoothConnectParams, device, i != 0 ? BluetoothAction.Connect : BluetoothAction.Disconnect);
    }

    /**
     * Removes the bond of the first bonded device that TaskerExtensions.matchesDevice accepts for
     * the given name. A null or empty bonded set, or no match, counts as success with no output,
     * since there is no bond to remove. When a match exists, the success flag is removeBond's
     * return and the device is attached as output. A false return also adds the "Unknown error
     * removing bond" error info.
     */
    private final GenericResult<? extends Object, ? extends StringErrorInfo> unbondDevice(BluetoothAdapter bluetoothAdapter, BluetoothConnectParams bluetoothConnectParams, String str) {
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices != null) {
            if (bondedDevices.isEmpty()) {
                return new GenericResult<>(true, null, null);
            }
            BluetoothDevice candidate;
            // Linear search: candidate is left null when the iterator runs out, so the null check
            // below separates "found" from "not found".
            Iterator<BluetoothDevice> it = bondedDevices.iterator();
            while (true) {
                if (!it.hasNext()) {
                    candidate = null;
                    break;
                }
                candidate = it.next();
                if (TaskerExtensions.matchesDevice(candidate, str)) {
                    break;
                }
            }
            BluetoothDevice bluetoothDevice = candidate;
            if (bluetoothDevice != null) {
                boolean removeBond = TaskerExtensions.removeBond(bluetoothDevice);
                return new GenericResult<>(removeBond, OutputBluetoothDeviceKt.toOutputDevice$default(bluetoothDevice, getService(), false, null, 4, null), !removeBond ? new StringErrorInfo("Unknown error removing bond") : null);
            }
        }
        return new GenericResult<>(true, null, null);
    }

    /**
     * Finds the device with BluetoothConnector.connectToDevice, blocking until it emits or the
     * timeoutMs from the parameters runs out. If the found info has no RSSI, it is read from the
     * device when one is present and stored back before the info becomes the output.
     */
    private final GenericResult<? extends Object, ? extends StringErrorInfo> findAndBondDevice(BluetoothConnectParams bluetoothConnectParams, String str) {
        try {
            BluetoothDeviceInfo found = new BluetoothConnector(getService()).connectToDevice(str, bluetoothConnectParams.getTimeoutMs()).blockingGet();
            if (found.getRssi() == null) {
                BluetoothDevice bluetoothDevice = found.getDevice();
                found.setRssi(bluetoothDevice != null ? TaskerExtensions.readRssiOptional(bluetoothDevice, getService()) : null);
            }
            return new GenericResult<>(true, OutputBluetoothDeviceKt.toOutputDevice(found, getService()), null);
        } catch (Exception e) {
            // Only a timeout becomes the "Could not find" error; any other exception is rethrown
            // to the caller unchanged.
            if (!ThrowableUtils.isTimeout(e)) {
                throw e;
            }
            return Results.errorMessage("Could not find the device to bond with");
        }
    }

    /**
     * Moves a bonded device to the connected or disconnected state through its one Bluetooth
     * profile. The steps run in order: find the bonded match, pick the profile, open its proxy,
     * compare the current state, call connect or disconnect, then poll. A device already in the
     * requested state gives success without output. A null or empty bonded set, no match, an
     * unknown profile, a missing proxy or a timeout each give an error.
     */
    private final GenericResult<? extends Object, ? extends StringErrorInfo> connectOrDisconnectDevice(final BluetoothAdapter bluetoothAdapter, BluetoothConnectParams bluetoothConnectParams, String str, BluetoothAction bluetoothAction) {
        BluetoothProfileHolder bluetoothProfileHolder;
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices != null) {
            if (bondedDevices.isEmpty()) {
                return Results.errorMessage("No bonded devices. You must first bond the device you want to connect.");
            }
            BluetoothDevice candidate;
            Iterator<BluetoothDevice> it = bondedDevices.iterator();
            while (true) {
                if (!it.hasNext()) {
                    candidate = null;
                    break;
                }
                candidate = it.next();
                if (TaskerExtensions.matchesDevice(candidate, str)) {
                    break;
                }
            }
            final BluetoothDevice bluetoothDevice = candidate;
            if (bluetoothDevice == null) {
                return Results.errorMessage("No bonded device matches your selected device");
            }
            // singleOrNull yields null both for no profile and for more than one, so a device
            // reporting two profiles takes the error branch below, just like one reporting none.
            Integer asSingle = kotlin.collections.ArraysKt.singleOrNull(TaskerExtensions.getBluetoothProfiles(bluetoothDevice));
            if (asSingle != null) {
                bluetoothProfileHolder = TaskerExtensions.getProfileProxy(bluetoothAdapter, getService(), asSingle.intValue()).blockingGet();
                if (bluetoothProfileHolder == null) {
                    return Results.errorMessage("Couldn't get profile proxy");
                }
            } else {
                StringBuilder append = new StringBuilder().append("Can't find profile type for device (uuids: ");
                ParcelUuid[] uuids = bluetoothDevice.getUuids();
                // A device with no cached UUIDs gets an empty array, so the message then reads
                // "(uuids: )".
                if (uuids == null) {
                    uuids = new ParcelUuid[0];
                }
                return Results.errorMessage(append.append(kotlin.collections.ArraysKt.joinToString(uuids, ", ", "", "", -1, "...", UuidToString.INSTANCE)).append(")").toString());
            }
            // Built once and asked again on every poll, so each isConnected call reads the proxy's
            // current connected list.
            final ConnectedDeviceCheck connectedDeviceCheck = new ConnectedDeviceCheck(bluetoothProfileHolder, bluetoothDevice);
            if (bluetoothAction == null) {
                return Results.errorMessage("No action selected");
            }
            int i = 0;
            boolean z;
            // Only Connect targets the connected state; Disconnect, Bond and Unbond all map to
            // false, the disconnected state.
            switch (bluetoothAction) {
                case Connect:
                    z = true;
                    break;
                case Disconnect:
                case Bond:
                case Unbond:
                    z = false;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            // Already in the target state: success with null output, with no connect or disconnect
            // call and no polling.
            if (z == connectedDeviceCheck.isConnected()) {
                return new GenericResult<>(true, null, null);
            }
            // The return value of this call becomes the final success flag, but the loop below
            // waits on the observed state, not on this value.
            boolean connectDevice = z ? TaskerExtensions.connectDevice(bluetoothProfileHolder.getProfile(), bluetoothDevice) : TaskerExtensions.disconnectDevice(bluetoothProfileHolder.getProfile(), bluetoothDevice);
            // Poll once per second until the device reaches the requested state
            while (connectedDeviceCheck.isConnected() != z) {
                // i counts sleeps. With a timeout of 3, the checks at i=1, 2 and 3 pass and the
                // fourth sleep makes i=4, which fails, so about four seconds pass before the
                // error.
                SystemUtilsKt.sleepSeconds(1L);
                i++;
                if (i > bluetoothConnectParams.getTimeoutNonNull()) {
                    return Results.errorMessage("Could not perform Bluetooth Connect action. Timed out.");
                }
            }
            // The proxy is closed once polling has seen the target state, before the output is
            // built.
            bluetoothAdapter.closeProfileProxy(bluetoothProfileHolder.getProfileType(), bluetoothProfileHolder.getProfile());
            // The output uses the target state z as the connected flag and an RSSI read through
            // readRssiOptional, which is passed 1000L and z.
            return new GenericResult<>(connectDevice, OutputBluetoothDeviceKt.toOutputDevice(bluetoothDevice, getService(), z, TaskerExtensions.readRssiOptional(bluetoothDevice, getService(), 1000L, z)), null);
        }
        return Results.errorMessage("Bonded devices are null");
    }

    public BluetoothDeviceAction(ExecuteService executeService, Action action, Bundle bundle, ActionBase<BluetoothConnectParams, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
    }
}
