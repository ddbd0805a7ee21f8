/*
 * Supplies Bluetooth service UUIDs as ParcelUuid values, singly and grouped into arrays by device
 * kind, through a single Companion instance.
 */
package com.fenvolia.taskerm.util;

import android.os.ParcelUuid;

import java.util.UUID;

public final class BluetoothUuids {
    /**
     * The nested class has a private constructor, so this field is the only instance.
     */
    public static final UuidConstants Companion = new UuidConstants();

    public static final class UuidConstants {
        private UuidConstants() {}

        /**
         * Parses on every call, so each getter returns a new ParcelUuid; a malformed string would
         * throw IllegalArgumentException from UUID.fromString.
         */
        private final ParcelUuid parseUuid(String uuid) {
            return new ParcelUuid(UUID.fromString(uuid));
        }

        public final ParcelUuid getHeadsetUuid() {
            return this.parseUuid("00001108-0000-1000-8000-00805f9b34fb");
        }

        public final ParcelUuid getHandsFreeUuid() {
            return this.parseUuid("0000111e-0000-1000-8000-00805f9b34fb");
        }

        public final ParcelUuid getAudioSinkUuid() {
            return this.parseUuid("0000110b-0000-1000-8000-00805f9b34fb");
        }

        public final ParcelUuid getA2dpUuid() {
            return this.parseUuid("0000110d-0000-1000-8000-00805f9b34fb");
        }

        public final ParcelUuid getAudioSourceUuid() {
            return this.parseUuid("0000110a-0000-1000-8000-00805f9b34fb");
        }

        public final ParcelUuid getHidUuid() {
            return this.parseUuid("00001124-0000-1000-8000-00805f9b34fb");
        }

        /**
         * Each array getter builds a new array per call, so callers may modify the result without
         * affecting others.
         */
        public final ParcelUuid[] getHeadsetUuids() {
            return new ParcelUuid[]{getHeadsetUuid(), getHandsFreeUuid()};
        }

        public final ParcelUuid[] getAudioUuids() {
            return new ParcelUuid[]{getAudioSinkUuid(), getA2dpUuid()};
        }

        public final ParcelUuid[] getAudioSourceUuids() {
            return new ParcelUuid[]{getAudioSourceUuid()};
        }

        public final ParcelUuid[] getHidUuids() {
            return new ParcelUuid[]{getHidUuid()};
        }


    }
}
