/*
 * Runs the sensor action by looking up a sensor from the type string in the arguments. When a
 * sensor is found, it returns a SensorTasker wrapping it as the success payload. When none
 * matches, it returns an error message that names the requested type.
 */
package com.fenvolia.taskerm.action.system;

import android.annotation.SuppressLint;
import android.hardware.Sensor;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.SensorTasker;
import com.fenvolia.taskerm.util.TaskerExtensions;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class SensorAction extends ActionRunner<SensorTypeArgs> {
    public SensorAction(ExecuteService executeService, Action action, Bundle bundle, ActionBase<SensorTypeArgs, ?, ?> actionBase) {
        super(executeService, action, bundle, actionBase);
    }

    @Override
    @SuppressLint({"CheckResult"})
    public Result execute(SensorTypeArgs input) {
        Sensor findSensor = TaskerExtensions.findSensor(getService(), input.getTypeString());
        if (findSensor != null) {
            return (Result) Results.success(new SensorTasker(getService(), findSensor));
        }
        // For example, a type string "light" with no match yields "Sensor light not found".
        return (Result) Results.errorMessage("Sensor " + input.getTypeString() + " not found");
    }
}
