/*
 * Switches the camera torch on or off according to the first boolean argument. It checks support
 * first, then blocks until CameraTorch reports whether the change worked, and maps that to success
 * or a generic error.
 */
package com.fenvolia.taskerm.helper.settingactions;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.util.CameraTorch;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.BooleanValue;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.TorchHelper;

@SuppressLint("PrivateApi")
public final class TorchAction extends ActionRunner<TorchInput> {
    public TorchAction(ExecuteService service, Action action, Bundle taskVars, ActionBase<TorchInput, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }

    /**
     * Reports that the runner cannot undo its change.
     */
    public boolean isUndoable() {
        return false;
    }

    @Override
    public Result execute(TorchInput input) {
        // Checked before CameraTorch is built, so unsupported devices get this specific message.
        if (!TorchHelper.isSupported()) return new MessageError("Torch API not available");
        CameraTorch torchHelper = new CameraTorch(getService());
        BooleanValue enable = getAction().getBoolArg(0);
        // Blocks the calling thread until the torch change completes.
        Boolean success = torchHelper.applyTorchSetting(enable).blockingGet();
        if (success) return new SuccessResult();
        else return new MessageError("Unknown error");
    }
}
