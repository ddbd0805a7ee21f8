/*
 * Pairs a BluetoothProfile with an integer profile type; both are fixed at construction and
 * exposed read-only.
 */
package com.fenvolia.taskerm.util;

import android.bluetooth.BluetoothProfile;

public final class BluetoothProfileHolder {
    public BluetoothProfileHolder(int profileType, BluetoothProfile bluetoothProfile) {
        this.profileType = profileType;
        this.profile = bluetoothProfile;
    }

    private final int profileType;
    private final BluetoothProfile profile;

    public final int getProfileType() {
        return this.profileType;
    }

    public final BluetoothProfile getProfile() {
        return this.profile;
    }
}
