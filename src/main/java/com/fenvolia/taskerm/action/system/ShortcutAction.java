/*
 * Action definition for shortcuts. Its FlaggedMessage declares the name and argument slots, and
 * createInput supplies the default ShortcutArgs. createHelper builds the ShortcutLaunchAction
 * runner, and getHelper builds the ShortcutActionEdit screen helper.
 */
package com.fenvolia.taskerm.action.system;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class ShortcutAction extends ActionBase {
    @Override
    public Integer getVersionCode() {
        return 5214;
    }

    @Override
    public ShortcutArgs createInput() {
        return new ShortcutArgs(null, null, 3, null);
    }

    @Override
    public ShortcutLaunchAction createHelper(ExecuteService executeService, Action action, Bundle bundle) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(executeService, "service");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bundle, "taskVars");
        // A fresh runner is built on each call, holding the service, the action, the task
        // variables and this definition.
        return new ShortcutLaunchAction(executeService, action, bundle, this);
    }

    // Generic entry point; the edit screen is always an ActionEdit here.
    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // Any HasArgsEdit that is not an ActionEdit makes this cast throw ClassCastException.
        return createActionHelper((ActionEdit) edit);
    }

    public ShortcutActionEdit createActionHelper(ActionEdit actionEdit) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(actionEdit, "actionEdit");
        return new ShortcutActionEdit(actionEdit, this);
    }

    public ShortcutAction() {
        // R.string.an_shortcut is passed twice, as the action name and again after the
        // output-variables slot; the other numbers are passed through unchanged.
        super(new FlaggedMessage(370, R.string.an_shortcut, 15, 4, "shortcut", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.an_shortcut, "", 0, 1));
    }
}
