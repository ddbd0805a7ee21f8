/*
 * Immutable event that pairs a setting value with the profile id it concerns and a refresh-only
 * flag. SecureSettingObservable emits it with profile -1 and refresh-only false; SettingObserver
 * emits it with its own profile id and the caller's flag.
 */
package com.fenvolia.taskerm.securesettings;

public final class SecureSettingChange {

    private final SettingValue setting;

    private final int profileId;

    private final boolean refreshOnly;

    public SecureSettingChange(SettingValue secureSettingWithValue, int profileId, boolean refreshOnly) {
        this.setting = secureSettingWithValue;
        this.profileId = profileId;
        this.refreshOnly = refreshOnly;
    }

    public final SettingValue getSetting() {
        return this.setting;
    }

    public final int getProfileId() {
        return this.profileId;
    }

    public final boolean isRefreshOnly() {
        return this.refreshOnly;
    }
}
