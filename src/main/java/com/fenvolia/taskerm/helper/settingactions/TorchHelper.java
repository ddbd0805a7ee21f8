/*
 * Describes the torch action. It extends ActionBase directly and supplies a TorchInput as its
 * input and a TorchEdit for editing. For each run it builds a TorchAction, which also gets the
 * task variables.
 */
package com.fenvolia.taskerm.helper.settingactions;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class TorchHelper extends ActionBase {
    public TorchHelper() {
        super(new FlaggedMessage(511, R.string.an_torch, 10, 1, "torch", 3, R.string.pl_set, "", 0, 1));
    }

    @Override
    public TorchInput createInput() {
        return new TorchInput();
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // The edit must be an ActionEdit or the cast throws; the TorchEdit returned is bound to
        // this helper.
        return (ActionArgsHelper) createEdit((ActionEdit) edit);
    }

    public TorchEdit createEdit(ActionEdit actionEdit) {
        return new TorchEdit(actionEdit, this);
    }

    @Override
    public TorchAction createHelper(ExecuteService service, Action action, Bundle taskVars) {
        return new TorchAction(service, action, taskVars, this);
    }
}
