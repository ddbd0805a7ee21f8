/*
 * Reads and writes single app settings, as booleans, one string and one int, through
 * PreferenceUtils. The bd and sad flags live in the store from getPreferencesState, while
 * googleDriveBackups, gak, mqt and tpEn live in the store from getSecurePreferences, so a key must
 * be read from the same store it was written to. Each getter passes its own default for a key that
 * has never been written.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvolia.taskerm.preference.PreferenceUtils;
import com.fenvolia.taskerm.rx.RxUtils;

public final class TaskerPrefsKt {
    public static final boolean isBdEnabled(Context receiver$0) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver$0, "receiver$0");
        // Defaults to false when "bd" has not been stored.
        boolean z = false;
        SharedPreferences preferencesState = PreferenceUtils.getPreferencesState(receiver$0);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) preferencesState, "preferencesState");
        return PreferenceUtils.getBoolean(receiver$0, "bd", z, preferencesState);
    }

    public static final void setBdEnabled(Context receiver$0, boolean enabled) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver$0, "receiver$0");
        Boolean bool = enabled;
        SharedPreferences preferencesState = PreferenceUtils.getPreferencesState(receiver$0);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) preferencesState, "preferencesState");
        PreferenceUtils.setBoolean(receiver$0, "bd", bool, preferencesState);
    }

    public static final boolean isSadEnabled(Context receiver$0) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver$0, "receiver$0");
        // Defaults to false when "sad" has not been stored.
        boolean z = false;
        SharedPreferences preferencesState = PreferenceUtils.getPreferencesState(receiver$0);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) preferencesState, "preferencesState");
        return PreferenceUtils.getBoolean(receiver$0, "sad", z, preferencesState);
    }

    public static final void setSadEnabled(Context receiver$0, boolean enabled) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver$0, "receiver$0");
        // Only disabling is deferred: the false value is stored on a background thread after
        // SystemUtilsKt.sleep(100L), and this method returns at once. A call to isSadEnabled right
        // after disabling can therefore still return true, and the delayed false is written after
        // any other write made to "sad" during the pause.
        if (!enabled) {
            // Disabling is written in the background after a short delay
            RxUtils.runInBackground((kotlin.jvm.functions.Function0) () -> {
                SystemUtilsKt.sleep(100L);
                Boolean bool = enabled;
                SharedPreferences preferencesState = PreferenceUtils.getPreferencesState(receiver$0);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) preferencesState, "preferencesState");
                PreferenceUtils.setBoolean(receiver$0, "sad", bool, preferencesState);
                return kotlin.Unit.INSTANCE;
            });
            return;
        }
        // Enabling is stored right away on the calling thread.
        Boolean bool = enabled;
        SharedPreferences preferencesState = PreferenceUtils.getPreferencesState(receiver$0);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) preferencesState, "preferencesState");
        PreferenceUtils.setBoolean(receiver$0, "sad", bool, preferencesState);
    }

    public static final void setGoogleDriveBackups(Context receiver$0, boolean enabled) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver$0, "receiver$0");
        Boolean bool = enabled;
        // Stored in the secure store, unlike bd and sad.
        SharedPreferences preferencesSettings = PreferenceUtils.getSecurePreferences(receiver$0);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) preferencesSettings, "preferencesSettings");
        PreferenceUtils.setBoolean(receiver$0, "googleDriveBackups", bool, preferencesSettings);
    }

    public static final String getAccessKey(Context receiver$0) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver$0, "receiver$0");
        SharedPreferences preferencesSettings = PreferenceUtils.getSecurePreferences(receiver$0);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) preferencesSettings, "preferencesSettings");
        // Returns null when no access key has been stored.
        return PreferenceUtils.getString(receiver$0, "gak", null, preferencesSettings);
    }

    public static final void setAccessKey(Context receiver$0, String accessKey) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver$0, "receiver$0");
        SharedPreferences preferencesSettings = PreferenceUtils.getSecurePreferences(receiver$0);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) preferencesSettings, "preferencesSettings");
        // Unlike the context, accessKey is not checked for null before it is passed on.
        PreferenceUtils.setString(receiver$0, "gak", accessKey, preferencesSettings);
    }

    public static final int getMaxQueueTime(Context receiver$0) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver$0, "receiver$0");
        // Defaults to 10 when "mqt" has not been stored; no range check is applied to a stored
        // value.
        int i = 10;
        SharedPreferences preferencesSettings = PreferenceUtils.getSecurePreferences(receiver$0);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) preferencesSettings, "preferencesSettings");
        return PreferenceUtils.getInt(receiver$0, "mqt", i, preferencesSettings);
    }

    public static final boolean isTpEnabled(Context receiver$0) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver$0, "receiver$0");
        // Unlike the other flags here, defaults to true when "tpEn" is absent.
        boolean z = true;
        SharedPreferences preferencesSettings = PreferenceUtils.getSecurePreferences(receiver$0);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) preferencesSettings, "preferencesSettings");
        return PreferenceUtils.getBoolean(receiver$0, "tpEn", z, preferencesSettings);
    }
}
