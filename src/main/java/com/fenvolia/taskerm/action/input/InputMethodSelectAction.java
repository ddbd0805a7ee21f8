/*
 * Defines the action with the key "input_method_select", whose input is a fresh NoOpHolder.
 * Editing goes through ChoiceInputEdit and each run through an InputMethodPickerAction. On Oreo or
 * later it asks for overlay permissions instead of the base class default.
 */
package com.fenvolia.taskerm.action.input;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.R;

public final class InputMethodSelectAction extends ActionBase<NoOpHolder, ChoiceInputEdit, InputMethodPickerAction> {
    public InputMethodSelectAction() {
        super(new FlaggedMessage(804, R.string.an_input_method_select, 55, 0, "input_method_select"));
    }

    @Override
    public ChoiceInputEdit getHelper(ActionEdit actionEdit) {
        return new ChoiceInputEdit(actionEdit, this);
    }

    @Override
    public InputMethodPickerAction createHelper(ExecuteService executeService, Action action, Bundle bundle) {
        return new InputMethodPickerAction(executeService, action, bundle, this);
    }

    /**
     * The Android version is the only thing checked here and mainArgs is never read. Below Oreo
     * the answer is left to ActionBase.
     */
    @Override
    public String[] getPermissions(Context context, NoOpHolder mainArgs) {
        if (AndroidVersions.helper.isOreoOrLater()) {
            return PermissionRequester.Companion.getOverlayPermissions();
        }
        return super.getPermissions(context, (NoOpHolder) mainArgs);
    }

    @Override
    public NoOpHolder createInput() {
        return new NoOpHolder();
    }
}
