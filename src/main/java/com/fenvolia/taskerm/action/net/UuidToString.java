/*
 * Maps a ParcelUuid to its standard UUID string; BluetoothDeviceAction uses INSTANCE as the
 * joinToString transform when listing a device's UUIDs in an error message.
 */
package com.fenvolia.taskerm.action.net;

import android.os.ParcelUuid;

final class UuidToString extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final UuidToString INSTANCE = new UuidToString();

    UuidToString() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        return uuidToString((ParcelUuid) obj);
    }

    public final String uuidToString(ParcelUuid parcelUuid) {
        String uuid = parcelUuid.getUuid().toString();
        return uuid;
    }
}
