/*
 * Implements a status-bar-icons action by writing the Secure setting icon_blacklist. Its arguments
 * start as an empty StatusBarIconsArgs, and editing goes through StatusBarIconsEdit.
 * HideIconsExecute runs the action with the service, the action, this action and the task
 * variables. Permissions are always the write-secure-settings set.
 */
package com.fenvolia.taskerm.action.display;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.securesettings.SettingValue;
import com.fenvolia.taskerm.securesettings.SettingsTable;
import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class StatusBarIconsAction extends SecureSettingsActionBase {
    private final int titleResId;
    private final int descriptionResId;

    public StatusBarIconsAction() {
        super(
                new FlaggedMessage(
                        907,
                        R.string.an_status_bar_icons,
                        40,
                        4,
                        "status_bar_icons",
                        1,
                        R.string.pl_icons_to_hide,
                        "t:1:?",
                        0,
                        1
                )
        );
        titleResId = 5126;
        descriptionResId = 23;
    }

    @Override
    public String[] getPermissions(Context context, Object args) {
        // args must be a StatusBarIconsArgs or null for the cast to pass; the typed method reads
        // neither argument.
        return buildOptions(context, (StatusBarIconsArgs) args);
    }

    public String[] buildOptions(Context context, StatusBarIconsArgs args) {
        return PermissionRequester.Companion.getWriteSecureSettingsPermissions();
    }

    @Override
    public Object createInput() {
        return buildArgs();
    }

    public StatusBarIconsArgs buildArgs() {
        // Mask 1 defaults iconsToHide to null, so a new action starts with no icons listed.
        return new StatusBarIconsArgs(null, 1, null);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // The HasArgsEdit must be an ActionEdit, or the cast throws ClassCastException.
        return buildEdit((ActionEdit) edit);
    }

    public StatusBarIconsEdit buildEdit(ActionEdit actionEdit) {
        return new StatusBarIconsEdit(actionEdit, this);
    }

    @Override
    public ActionRunner createHelper(
            ExecuteService service,
            Action action,
            Bundle taskVars
    ) {
        return buildExecute(service, action, taskVars);
    }

    public HideIconsExecute buildExecute(
            ExecuteService service,
            Action action,
            Bundle taskVars
    ) {
        return new HideIconsExecute(service, action, this, taskVars);
    }

    @Override
    public Integer getVersionCode() {
        return titleResId;
    }

    @Override
    public Integer getDescriptionResId() {
        return descriptionResId;
    }

    @Override
    public SettingValue getSecureSetting(Context context, String value) {
        // The value is written to icon_blacklist unchanged, with no parsing here. The Secure table
        // matches the write-secure-settings permission this action asks for.
        return new SettingValue(SettingsTable.Secure, "icon_blacklist", value, false, 0, 0, 48, null);
    }
}
