/*
 * Loads and saves the throttled-notification map, keeping the last loaded or saved instance in a
 * static cache. The first get reads JSON from the functions preferences and deserializes it,
 * falling back to an empty map. Later gets return that same object, so callers mutate it in place
 * and then call setThrottledNotifications to persist it.
 */
package com.fenvolia.taskerm.function;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvolia.taskerm.gson.GsonHolder;
import com.fenvolia.taskerm.preference.PreferenceUtils;

import kotlin.jvm.internal.Intrinsics;

public final class ThrottledNotificationsKt {
    private static final String PREF_THROTTLED_NOTIFICATIONS = "throttled_notifications";
    private static final String TAG = "ThrottledNotifications";
    /**
     * Null until the first get or set; access to it is not synchronized.
     */
    private static ThrottledNotifications throttledNotificationsCache = null;

    public static final ThrottledNotifications getThrottledNotifications(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "receiver$0");
        ThrottledNotifications cached = throttledNotificationsCache;
        if (cached != null) {
            return cached;
        } else {
            SharedPreferences preferencesFunctions = FunctionBaseKt.getPreferencesFunctions(context);
            Intrinsics.checkExpressionValueIsNotNull(preferencesFunctions, "preferencesFunctions");
            String throttledNotificationsJson = preferencesFunctions.getString(PREF_THROTTLED_NOTIFICATIONS, null);
            // A missing preference, or JSON that deserializes to null, yields an empty map rather
            // than an error; malformed JSON makes Gson throw instead.
            ThrottledNotifications result = throttledNotificationsJson != null ? (ThrottledNotifications) GsonHolder.getGsonPretty().fromJson(throttledNotificationsJson, ThrottledNotifications.class) : null;
            if (result == null) {
                result = new ThrottledNotifications();
            }

            cached = result;
            throttledNotificationsCache = result;
            return cached;
        }
    }

    public static final void setThrottledNotifications(Context context, ThrottledNotifications value) {
        Intrinsics.checkParameterIsNotNull(context, "receiver$0");
        Intrinsics.checkParameterIsNotNull(value, "value");
        // The cache is replaced before the write, so the next get returns this instance without
        // re-reading preferences.
        throttledNotificationsCache = value;
        SharedPreferences preferencesFunctions = FunctionBaseKt.getPreferencesFunctions(context);
        Intrinsics.checkExpressionValueIsNotNull(preferencesFunctions, "preferencesFunctions");
        PreferenceUtils.putJson(preferencesFunctions, PREF_THROTTLED_NOTIFICATIONS, value);
    }
}
