/*
 * Secure-settings action that sets the device assistant. getSecureSetting turns the chosen value
 * into a SettingValue for the voice_interaction_service key of the Secure table. createHelper
 * builds the SetAssistantAction2 runner, getHelper builds the SetAssistantActionEdit picker, and
 * getPermissions asks for the default permission set whatever the input.
 */
package com.fenvolia.taskerm.action.system;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.settings.SecureSettingsEdit;
import com.fenvolia.taskerm.helper.settingactions.ActionInput;
import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.securesettings.SettingValue;
import com.fenvolia.taskerm.securesettings.SettingsTable;
import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.R;

public final class SetAssistantAction extends SecureSettingsActionBase {
    @Override
    public Integer getVersionCode() {
        return 5208;
    }

    @Override
    public SetAssistantAction2 createHelper(ExecuteService executeService, Action action, Bundle bundle) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(executeService, "service");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bundle, "taskVars");
        // The task-variable bundle is checked for null but is not handed to the runner, which gets
        // only the service, the action and this definition.
        return new SetAssistantAction2(executeService, action, this);
    }

    @Override
    public SecureSettingsEdit getHelper(HasArgsEdit edit) {
        // Any HasArgsEdit that is not an ActionEdit makes this cast throw ClassCastException.
        return createActionHelper((ActionEdit) edit);
    }

    @Override
    public ActionInput createInput() {
        // The assistant is picked in the editor and written from argument 0, so the input holds
        // nothing.
        return new ActionInput();
    }

    public SetAssistantActionEdit createActionHelper(ActionEdit actionEdit) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(actionEdit, "actionEdit");
        return new SetAssistantActionEdit(actionEdit, this);
    }

    public SetAssistantAction() {
        // The single argument slot is labelled R.string.pl_assistant; the other numbers are passed
        // through unchanged.
        super(new FlaggedMessage(362, R.string.an_set_assistant, 104, 4, "set_assistant", 1, R.string.pl_assistant, "", 0, 1));
    }

    // Generic entry point; the input is always an ActionInput here.
    @Override
    public String[] getPermissions(Context context, Object input) {
        // An input of any other type makes this cast throw ClassCastException.
        return getRequiredPermissions(context, (ActionInput) input);
    }

    public String[] getRequiredPermissions(Context context, ActionInput actionInput) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        // Only context is checked; the input is never read, so every call gets
        // PermissionRequester's default permission list.
        return PermissionRequester.Companion.getDefaultPermissions();
    }

    @Override
    public SettingValue getSecureSetting(Context context, String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "value");
        // The chosen value string is stored unchanged as the setting's value; false and the
        // trailing numbers go to SettingValue as given.
        return new SettingValue(SettingsTable.Secure, "voice_interaction_service", str, false, 0, 0, 48, null);
    }
}
