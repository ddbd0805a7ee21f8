/*
 * Shared base for the helpers here that write one system setting: it builds a SettingActionEdit
 * bound to the helper for editing, and gives each run a fresh ActionInput.
 */
package com.fenvolia.taskerm.helper.settingactions;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.action.settings.SecureSettingsEdit;
import com.fenvolia.taskerm.helper.ActionArgsHelper;

import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;

public abstract class BaseSettingHelper extends SecureSettingsActionBase {
    public BaseSettingHelper(FlaggedMessage spec) {
        super(spec);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // The edit argument must be an ActionEdit, or the cast throws ClassCastException.
        return (ActionArgsHelper) createEdit((ActionEdit) edit);
    }

    public SecureSettingsEdit<ActionInput> createEdit(ActionEdit actionEdit) {
        return new SettingActionEdit(actionEdit,this);
    }

    @Override
    public ActionInput createInput() {
        return new ActionInput();
    }
}
