package com.fenvolia.taskerm.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenvolia.taskerm.preference.PreferenceUtils;

import net.ixletro.android.taskerm.Logger;

/**
 * Builds the six settings of the pages in the order they are passed to SettingList.
 */
public final class SettingsUtils {
    public static final SettingList createSettings(Activity activity) {
        return new SettingList(new ShareDataSetting(activity), new BackupUserVarsSetting(activity), new SecondaryAppSetting(activity), new NfcDetectionSetting(activity), new GoogleApiKeySetting(activity), new AdbWifiPortSetting(activity));
    }

    /**
     * Writes to the secure preferences, then has Logger re-read them so the new value takes effect
     * without a restart.
     */
    public static final void setSecondaryAppEnabled(Context context, boolean value) {
        PreferenceUtils.setBoolean(context, "saena", Boolean.valueOf(value), PreferenceUtils.getSecurePreferences(context));
        Logger.applyPreferences(PreferenceUtils.getSecurePreferences(context));
    }

    /**
     * Same pattern as setSecondaryAppEnabled: store in secure preferences first, then refresh
     * Logger from the same store.
     */
    public static final void setLogToFileEnabled(Context context, boolean value) {
        PreferenceUtils.setBoolean(context, "dsd", Boolean.valueOf(value), PreferenceUtils.getSecurePreferences(context));
        Logger.applyPreferences(PreferenceUtils.getSecurePreferences(context));
    }

    /**
     * Reads from the app preferences, not the secure ones; returns 0 when nothing is stored.
     */
    public static final int getSptValue(Context context) {
        return PreferenceUtils.getInt(context, "spt", 0, PreferenceUtils.getPreferencesState(context));
    }

    public static final boolean isBackupUserVarsEnabled(Context context) {
        return PreferenceUtils.getBoolean(context, "bkcuva", false, PreferenceUtils.getSecurePreferences(context));
    }

    /**
     * Unlike setSecondaryAppEnabled and setLogToFileEnabled, this does not refresh Logger after
     * writing.
     */
    public static final void setNfcDisableAll(Context context, boolean value) {
        PreferenceUtils.setBoolean(context, "nfcda", Boolean.valueOf(value), PreferenceUtils.getSecurePreferences(context));
    }

    /**
     * The port is stored as a string, so it is parsed here. A missing value or one that fails to
     * parse gives 5555.
     */
    public static final int getAdbWirelessPort(Context context) {
        SharedPreferences preferencesSettings = PreferenceUtils.getSecurePreferences(context);
        String string = PreferenceUtils.getString(context, "adbwp", null, preferencesSettings);
        if (string != null) {
            Integer port = kotlin.text.StringsKt.toIntOrNull(string);
            if (port != null) {
                return port.intValue();
            }
        }
        // No valid stored port: use the default ADB network port.
        return 5555;
    }
}
