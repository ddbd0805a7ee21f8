/*
 * Action definition for querying the next alarm. Its FlaggedMessage declares the action's name and
 * argument slots, and createInput supplies the default NextAlarmArgs. createHelper builds the
 * NextAlarmAction that runs it, and getHelper builds the NextAlarmActionEdit screen helper.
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

public final class QueryNextAlarmAction extends ActionBase {
    @Override
    public Integer getVersionCode() {
        return 5211;
    }

    @Override
    public NextAlarmArgs createInput() {
        return new NextAlarmArgs(null, null, 3, null);
    }

    @Override
    public NextAlarmAction createHelper(ExecuteService executeService, Action action, Bundle bundle) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(executeService, "service");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bundle, "taskVars");
        // A fresh runner is built on each call, holding the service, the action, the task
        // variables and this definition.
        return new NextAlarmAction(executeService, action, bundle, this);
    }

    // Generic entry point; the edit screen is always an ActionEdit here.
    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // Any HasArgsEdit that is not an ActionEdit makes this cast throw ClassCastException.
        return createActionHelper((ActionEdit) edit);
    }

    public NextAlarmActionEdit createActionHelper(ActionEdit actionEdit) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(actionEdit, "actionEdit");
        return new NextAlarmActionEdit(actionEdit, this);
    }

    public QueryNextAlarmAction() {
        // The message includes an output-variables slot and a minutes-difference slot with the
        // spec string shown; the other numbers are passed through unchanged.
        super(new FlaggedMessage(364, R.string.an_query_next_alarm, 104, 4, "query_next_alarm", 5, R.string.pl_output_variables, "", 1, 0, 0, R.string.pl_minutes_difference, "-60:60:0", 0, 1));
    }
}
