/*
 * Runs the next-alarm action by querying the next alarm synchronously, shifting it by the optional
 * minute offset from the arguments, and returning it as the success payload. Any exception from
 * the query or the offset is caught and returned as an error result instead of propagating to the
 * caller.
 */
package com.fenvolia.taskerm.action.system;

import android.annotation.SuppressLint;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.ThrowableErrorInfo;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class NextAlarmAction extends ActionRunner<NextAlarmArgs> {
    public NextAlarmAction(ExecuteService executeService, Action action, Bundle bundle, ActionBase<NextAlarmArgs, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
    }

    @Override
    @SuppressLint({"CheckResult"})
    public Result execute(NextAlarmArgs input) {
        GenericResult genericResult;
        try {
            // blockingGet holds the calling thread until the query emits, and rethrows a query
            // error so that the catch below turns it into a result.
            Object b = AlarmUtil.queryNextAlarm(getService()).blockingGet();
            OutputQueryNextAlarm outputQueryNextAlarm = (OutputQueryNextAlarm) b;
            Integer minutesDifference = input.getMinutesDifference();
            // A null offset is passed as 0, while an offset of 30 is passed as 30.
            OutputQueryNextAlarm offsetAlarm = AlarmUtil.offsetAlarm(outputQueryNextAlarm, minutesDifference != null ? minutesDifference.intValue() : 0);
            genericResult = new GenericResult<>(true, offsetAlarm, null);
        } catch (Exception e) {
            genericResult = Results.error(new ThrowableErrorInfo(e));
        }
        return (Result) genericResult;
    }
}
