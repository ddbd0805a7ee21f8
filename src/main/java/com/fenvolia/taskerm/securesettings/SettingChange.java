/*
 * Pairs the old and new values of one setting and formats the change as readable text.
 */
package com.fenvolia.taskerm.securesettings;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class SettingChange {
    @NotNull
    private final SettingValue newSetting;
    @NotNull
    private final SettingValue oldSetting;

    @NotNull
    public final SettingValue getOldSetting() {
        return this.oldSetting;
    }

    @NotNull
    public final SettingValue getNewSetting() {
        return this.newSetting;
    }

    public SettingChange(@NotNull SettingValue old, @NotNull SettingValue newSetting) {
        Intrinsics.checkParameterIsNotNull(old, "old");
        Intrinsics.checkParameterIsNotNull(newSetting, "new");
        this.oldSetting = old;
        this.newSetting = newSetting;
    }

    @NotNull
    public String toString() {
        // The key comes from the old value only; for key foo changing from 0 to 1 this gives
        // 'foo': from '0' to '1'.
        return "'" + this.oldSetting.getKey() + "': from '" + this.oldSetting.getValue() + "' to '" + this.newSetting.getValue() + "'";
    }
}
