/*
 * A string preference delegate that reads and writes through PreferenceUtils, using the context
 * from the base class and the key built from the property.
 */
package com.fenvolia.taskerm.preference;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StringPref extends PrefDelegate<String> {
    @Override
    protected String readValue(String key, String defaultValue) {
        // The same trailing arguments are passed for every key; the default is forwarded to
        // PreferenceUtils for the case where nothing is stored.
        return PreferenceUtils.getString(getContext(), key, defaultValue, null, 4, null);
    }

    @Override
    protected void writeValue(String key, String value) {
        PreferenceUtils.setString(getContext(), key, value, null, 4, null);
    }

    public StringPref(Context context, String defaultValue, String suffix, String prefName) {
        super(context, defaultValue, suffix, prefName);
    }

    // Default-arguments constructor: bit 2 of the mask drops defaultValue, bit 4 drops suffix
    public StringPref(Context context, String defaultValue, String suffix, String prefName, int mask,
            DefaultConstructorMarker marker) {
        // Example: mask 6 gives a null default and an empty suffix, while mask 0 keeps both as
        // given. Other bits are ignored, and prefName is always passed through.
        this(context, (mask & 2) != 0 ? null : defaultValue, (mask & 4) != 0 ? "" : suffix, prefName);
    }
}
