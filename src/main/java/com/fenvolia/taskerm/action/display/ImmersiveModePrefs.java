/*
 * Stores and reads the last immersive mode string in the secure preferences from PreferenceUtils.
 * getLastMode returns null when nothing was saved, because null is passed as the default.
 */
package com.fenvolia.taskerm.action.display;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvolia.taskerm.preference.PreferenceUtils;

public final class ImmersiveModePrefs {
    public static final String getLastMode(Context context) {
        return readLastMode(context);
    }

    public static final void saveLastMode(Context context, String lastMode) {
        writeLastMode(context, lastMode);
    }

    private static final String readLastMode(Context context) {
        SharedPreferences preferencesSettings = PreferenceUtils.getSecurePreferences(context);
        // Reading and writing must use the same key, "last-immersvice", spelled exactly as here,
        // or saved values are never found.
        return PreferenceUtils.getString(context, "last-immersvice", null, preferencesSettings);
    }

    private static final void writeLastMode(Context context, String lastMode) {
        SharedPreferences preferencesSettings = PreferenceUtils.getSecurePreferences(context);
        PreferenceUtils.setString(context, "last-immersvice", lastMode, preferencesSettings);
    }
}
