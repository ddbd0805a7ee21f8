/*
 * Action definition for sensor info. Its FlaggedMessage declares the name and argument slots, and
 * createInput supplies the default SensorTypeArgs. createHelper builds the SensorAction runner,
 * and getHelper builds the SensorActionEdit screen helper.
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

public final class SensorInfoAction extends ActionBase {
    @Override
    public Integer getVersionCode() {
        return 5219;
    }

    @Override
    public SensorTypeArgs createInput() {
        return new SensorTypeArgs(null, null, 3, null);
    }

    @Override
    public SensorAction createHelper(ExecuteService executeService, Action action, Bundle bundle) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(executeService, "service");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bundle, "taskVars");
        // A fresh runner is built on each call, holding the service, the action, the task
        // variables and this definition.
        return new SensorAction(executeService, action, bundle, this);
    }

    // Generic entry point; the edit screen is always an ActionEdit here.
    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // Any HasArgsEdit that is not an ActionEdit makes this cast throw ClassCastException.
        return createActionHelper((ActionEdit) edit);
    }

    public SensorActionEdit createActionHelper(ActionEdit actionEdit) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(actionEdit, "actionEdit");
        return new SensorActionEdit(actionEdit, this);
    }

    public SensorInfoAction() {
        // The message includes an output-variables slot and a type slot labelled R.string.pl_type;
        // the other numbers are passed through unchanged.
        super(new FlaggedMessage(372, R.string.an_sensor_info, 104, 4, "sensor_info", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.pl_type, "", 0, 1));
    }
}
