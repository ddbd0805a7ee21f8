/*
 * Runs the any-sensor action. It gets the SensorManager and the sensor named by the input, then
 * builds a Single through SensorSubscriber that waits for one reading. RxUtils runs that Single in
 * the background while the calling thread blocks until a reading arrives or the timeout passes. A
 * missing manager or sensor returns an error result without waiting.
 */
package com.fenvolia.taskerm.action.system;

import io.reactivex.Single;

import android.annotation.SuppressLint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.event.sensor.OutputAnySensor;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.TaskerExtensions;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class SensorAction2 extends ActionRunner<AnySensorArgs> {

    @Override
    @SuppressLint({"CheckResult"})
    public Result execute(AnySensorArgs input) {
        Intrinsics.checkParameterIsNotNull(input, "input");
        final SensorManager sensorManager = ContextUtils.getSensorManager(getService());
        // Checked first, so the sensor lookup never runs without a manager.
        if (sensorManager == null) {
            return Results.errorMessage("Couldn't get sensor manager");
        }
        Sensor sensor = TaskerExtensions.findSensor(getService(), input.getTypeString());
        if (sensor == null) {
            return Results.errorMessage("Sensor " + input.getTypeString() + " not found");
        }
        final Sensor sensorLocal = sensor;
        // Passed to SensorSubscriber, where it chooses between requestTriggerSensor and
        // registerListener.
        final boolean oneShot = TaskerExtensions.isOneShot(sensorLocal);
        Single<OutputAnySensor> responseSingle = RxUtils.runSingleInBackground(new SensorSubscriber(oneShot, sensorManager, sensorLocal));
        Integer timeout = input.getTimeout();
        // The timeout is in seconds with a default of 30: 5 gives 5000 ms and null gives 30000 ms.
        // A timeout disposes the upstream Single, which runs SensorSubscriber's doFinally cleanup.
        // Any error, including the timeout, is thrown by blockingGet rather than returned as a
        // Result.
        return Results.success(responseSingle.timeout((timeout != null ? timeout.intValue() : 30) * 1000L, TimeUnit.MILLISECONDS).blockingGet());
    }

    public SensorAction2(ExecuteService service, Action action, Bundle taskVars, ActionBase<AnySensorArgs, ? extends Object, ? extends Object> actionBase) {
        super(service, action, taskVars, actionBase);
        Intrinsics.checkParameterIsNotNull(service, "service");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(taskVars, "taskVars");
        Intrinsics.checkParameterIsNotNull(actionBase, "actionBase");
    }
}
