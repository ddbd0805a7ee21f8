/*
 * Thin wrappers over Settings.System for integer values, read and written through the context's
 * ContentResolver. getSystemInt throws SettingNotFoundException when the key is absent or not an
 * integer. putSystemInt returns the provider's success flag.
 */
package com.fenvolia.taskerm.display;

import android.content.Context;
import android.provider.Settings;

import kotlin.jvm.internal.Intrinsics;

public final class SystemSettingsKt {
    public static final boolean putSystemInt(Context context, String str, int i) {
        return putSystemIntImpl(context, str, i);
    }

    private static final boolean putSystemIntImpl(Context context, String str, int i) {
        return android.provider.Settings.System.putInt(context.getContentResolver(), str, i);
    }

    public static final int getSystemInt(Context context, String str) throws Settings.SettingNotFoundException {
        Intrinsics.checkNotNullParameter(context, "receiver$0");
        Intrinsics.checkNotNullParameter(str, "setting");
        return android.provider.Settings.System.getInt(context.getContentResolver(), str);
    }
}
