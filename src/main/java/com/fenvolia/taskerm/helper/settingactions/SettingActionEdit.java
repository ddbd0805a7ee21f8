/*
 * Edit type created by BaseSettingHelper.createEdit, typed on ActionInput; it only forwards the
 * ActionEdit and the owning helper to SecureSettingsEdit.
 */
package com.fenvolia.taskerm.helper.settingactions;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.action.settings.SecureSettingsEdit;

import net.ixletro.android.taskerm.ActionEdit;

public final class SettingActionEdit extends SecureSettingsEdit<ActionInput> {
    public SettingActionEdit(ActionEdit actionEdit, SecureSettingsActionBase<ActionInput> actionBase) {
        super(actionEdit, actionBase);
    }
}
