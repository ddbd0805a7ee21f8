/*
 * Immutable response holding the array of deleted license keys, stored as given and possibly null.
 */
package com.fenvolia.taskerservercommon.license;

public final class ResponseDeletedKeys {
    private final String[] keys;

    public ResponseDeletedKeys(String[] keys) {
        this.keys = keys;
    }

    public final String[] getKeys() {
        return this.keys;
    }
}
