/*
 * Action definition for testing a sensor. Its FlaggedMessage declares the name and argument slots,
 * and createInput supplies the default AnySensorArgs. createHelper builds the SensorAction2
 * runner, and getHelper builds an InputPromptActionEdit as the screen helper.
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

public final class TestSensorAction extends ActionBase {
    @Override
    public Integer getVersionCode() {
        return 5219;
    }

    @Override
    public AnySensorArgs createInput() {
        return new AnySensorArgs(null, null, null, 7, null);
    }

    @Override
    public SensorAction2 createHelper(ExecuteService executeService, Action action, Bundle bundle) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(executeService, "service");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bundle, "taskVars");
        // A fresh runner is built on each call, holding the service, the action, the task
        // variables and this definition.
        return new SensorAction2(executeService, action, bundle, this);
    }

    // Generic entry point; the edit screen is always an ActionEdit here.
    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // Any HasArgsEdit that is not an ActionEdit makes this cast throw ClassCastException.
        return createActionHelper((ActionEdit) edit);
    }

    public InputPromptActionEdit createActionHelper(ActionEdit actionEdit) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(actionEdit, "actionEdit");
        return new InputPromptActionEdit(actionEdit, this);
    }

    public TestSensorAction() {
        // Beyond the output-variables and type slots, the message adds a slot labelled
        // R.string.pl_timeout_seconds with spec string 1:360:30; the other numbers pass through
        // unchanged.
        super(new FlaggedMessage(373, R.string.an_test_sensor, 104, 4, "test_sensor", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.pl_type, "", 0, 1, 0, R.string.pl_timeout_seconds, "1:360:30", 0, 0));
    }
}
