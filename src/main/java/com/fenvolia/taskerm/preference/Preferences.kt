package com.fenvolia.taskerm.preference

import android.content.Context
import android.content.SharedPreferences

val Context.preferencesState: SharedPreferences get() = PreferenceUtils.getPreferencesState(this)

val Context.statePreferences: SharedPreferences get() = PreferenceUtils.getStatePreferences(this)

val Context.preferencesSettings: SharedPreferences get() = PreferenceUtils.getSecurePreferences(this)

fun Context.getBooleanPref(key: String, defaultValue: Boolean, preferences: SharedPreferences) =
    PreferenceUtils.getBoolean(this, key, defaultValue, preferences)

fun Context.getStringPref(key: String, defaultValue: String?, preferences: SharedPreferences) =
    PreferenceUtils.getString(this, key, defaultValue, preferences)

/**
 * Stores the value by its type; a null value removes the key, and other types are stored as JSON.
 */
fun <T> Context.setPref(key: String, value: T?, preferences: SharedPreferences) = when (value) {
    null, is String -> PreferenceUtils.setString(this, key, value as String?, preferences)
    is Boolean -> PreferenceUtils.setBoolean(this, key, value, preferences)
    is Int -> PreferenceUtils.setInt(this, key, value, preferences)
    is Long -> PreferenceUtils.setLong(this, key, value, preferences)
    else -> PreferenceUtils.setJson(this, key, value, preferences)
}
