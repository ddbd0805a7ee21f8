/*
 * Defines the keyboard input action with the key "keyboard". ActionBase gets its FlaggedMessage
 * and argument entries, editing goes through KeyboardInputEdit and each run through a
 * SendKeyboardInputAction. It always needs the write-secure-settings permissions.
 */
package com.fenvolia.taskerm.action.input;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.R;

public final class KeyboardAction extends ActionBase<KeyboardInputArgs, KeyboardInputEdit, SendKeyboardInputAction> {
    /**
     * The args are not read, so empty or null KeyboardInputArgs get the same permission list.
     */
    @Override
    public String[] getPermissions(Context context, KeyboardInputArgs args) {
        return PermissionRequester.Companion.getWriteSecureSettingsPermissions();
    }

    @Override
    public KeyboardInputEdit getHelper(ActionEdit actionEdit) {
        return new KeyboardInputEdit(actionEdit, this);
    }

    @Override
    public SendKeyboardInputAction createHelper(ExecuteService executeService, Action action, Bundle bundle) {
        return new SendKeyboardInputAction(executeService, action, bundle, this);
    }

    /**
     * 5160 is separate from the 328 given to the FlaggedMessage.
     */
    @Override
    public Integer getVersionCode() {
        return Integer.valueOf(5160);
    }

    @Override
    public KeyboardInputArgs createInput() {
        return new KeyboardInputArgs(null, null, null, null, 15, null);
    }

    public KeyboardAction() {
        super(new FlaggedMessage(328, R.string.an_keyboard, 55, 4, "keyboard", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.pl_input, "t:5:?", 0, 1, 0, R.string.pl_time_between_inputs, "50:999:500", 0, 1, 3, R.string.pl_dont_restore_keyboard, "", 0, 0));
    }
}
