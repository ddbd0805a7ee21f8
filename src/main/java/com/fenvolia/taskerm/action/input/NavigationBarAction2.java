/*
 * Defines the navigation bar action on top of SecureSettingsActionBase. Its FlaggedMessage with
 * the key "navigation_bar" lists the argument entries, NavigationBarEdit edits them and
 * NavigationBarAction runs them. getSecureSetting turns a value into a write to the secure
 * "sysui_nav_bar" setting. NavigationBarHelperKt.applyInput calls it on a new instance to apply a
 * config.
 */
package com.fenvolia.taskerm.action.input;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.securesettings.SettingValue;
import com.fenvolia.taskerm.securesettings.SettingsTable;
import com.fenvolia.taskerm.util.PermissionRequester;

import kotlin.collections.ArraysKt;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.R;

public final class NavigationBarAction2 extends SecureSettingsActionBase<NavigationBarConfig> {
    /**
     * getVersionCode returns this value boxed.
     */
    private final int actionCode = 5165;

    /**
     * Only the value varies; the table and key are fixed, so every config ends up in the same
     * setting.
     */
    @Override
    public SettingValue getSecureSetting(Context context, String value) {
        return new SettingValue(SettingsTable.Secure, "sysui_nav_bar", value, false, 0, 0, 48, null);
    }

    /**
     * The args are not read; the result is built only from the write-secure-settings permissions.
     */
    @Override
    public String[] getPermissions(Context context, NavigationBarConfig mainArgs) {
        return ArraysKt.plus(PermissionRequester.Companion.getWriteSecureSettingsPermissions(), PermissionRequester.Companion.getWriteSecureSettingsPermissions());
    }

    @Override
    public NavigationBarEdit getHelper(ActionEdit actionEdit) {
        return new NavigationBarEdit(actionEdit, this);
    }

    @Override
    public NavigationBarAction createHelper(ExecuteService executeService, Action action, Bundle bundle) {
        return new NavigationBarAction(executeService, action, bundle, this);
    }

    @Override
    public Integer getVersionCode() {
        return Integer.valueOf(this.actionCode);
    }

    @Override
    public NavigationBarConfig createInput() {
        // All fields are null. reapplyLastNavigationBar uses the same empty config as its reset.
        return new NavigationBarConfig();
    }

    public NavigationBarAction2() {
        super(new FlaggedMessage(329, R.string.an_navigation_bar, 55, 4, "navigation_bar", 1, R.string.pl_left, "t:1:?", 0, 1, 1, R.string.pl_center, "t:1:?", 0, 1, 1, R.string.pl_right, "t:1:?", 0, 1));
    }
}
