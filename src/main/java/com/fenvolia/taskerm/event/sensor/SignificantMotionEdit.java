/*
 * Editor for the significant-motion event. When a configuration is applied, it checks for a
 * wake-up significant-motion sensor and shows a warning dialog if there is none.
 */
package com.fenvolia.taskerm.event.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.event.Event;
import com.fenvolia.taskerm.event.EventEditor;
import com.fenvolia.taskerm.util.ContextUtils;

import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.EventContext;
import net.ixletro.android.taskerm.EventEdit;
import net.ixletro.android.taskerm.R;

public final class SignificantMotionEdit extends EventEditor<SignificantMotionInput> {
    @Override
    public void applyConfigurable(EventContext configurable) {
        // The base setup runs before the sensor check, so a missing sensor never stops the
        // configuration from being applied.
        super.applyConfigurable(configurable);
        SensorManager sensorManager = ContextUtils.getSensorManager((Context) this.getActivity());
        // 17 is Sensor.TYPE_SIGNIFICANT_MOTION; warn when the device has no wake-up sensor of that type
        Sensor significantMotionSensor = sensorManager != null ? sensorManager.getDefaultSensor(17, true) : null;
        // A null sensor manager also ends up here, so the warning shows when the manager cannot be
        // obtained as well.
        if (significantMotionSensor == null) {
            this.subscribeOn(DialogFactory.showOkResDialog((Activity) this.getActivity(), R.string.warning_dialog_title, R.string.dc_no_significant_motion_sensor), null);
        }

    }

    public SignificantMotionEdit(EventEdit hasArgsEdit, SignificantMotionEvent event) {
        super(hasArgsEdit, (Event) event);
    }
}
