/*
 * Stores an immutable key and value string that are read from and written to a PackedObject under
 * "k" and "v", under a type name each subclass supplies.
 */
package net.ixletro.android.taskerm;

import android.content.Context;

/**
 * A named string value that packs under its own type name with keys "k" (key) and "v" (value).
 */
public abstract class KeyValuePackable implements Packable {
    private final String key;
    private final String value;

    public KeyValuePackable(Context c, String key, String value) {
        this.key = key;
        this.value = value;
    }

    public KeyValuePackable(Context c, PackedObject po) {
        this.key = po.getString("k");
        this.value = po.getString("v");
    }

    public abstract String getTypeName();

    public String getKey() { return key; }
    public String getValue() { return value; }

    @Override
    public PackedObject pack(int flags) {
        // Null parts are left out of the packed object, and the version written is always 1.
        PackedObject po = new PackedObject(getTypeName(), 1);
        if (key != null) po.putString("k", key);
        if (value != null) po.putString("v", value);
        return po;
    }
}
