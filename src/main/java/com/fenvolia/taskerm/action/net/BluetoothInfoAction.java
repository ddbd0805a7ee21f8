/*
 * Defines a Bluetooth info action on ActionBase. Its descriptor labels output variables, type,
 * device and timeout. createHelper builds a BluetoothDeviceInfoAction runner with the
 * task-variable Bundle, and getHelper builds a BluetoothDeviceEdit editor; both receive this
 * definition. createInput supplies a fresh BluetoothInfoParams, and icons resolve through the
 * typed getIconResId overload.
 */
package com.fenvolia.taskerm.action.net;

import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class BluetoothInfoAction extends ActionBase {
    /**
     * Returned boxed by getVersionCode and not otherwise used.
     */
    private final int titleResId;

    public BluetoothInfoAction() {
        super(new FlaggedMessage(358, R.string.an_bluetooth_info, 80, 4, "bluetooth_info", 5, R.string.pl_output_variables, "", 1, 0, 0, R.string.pl_type, "", 0, 1, 1, R.string.pl_device, "t:1", 0, 1, 0, R.string.pl_timeout_seconds, "1:60:5", 0, 0));
        this.titleResId = 5190;
    }

    @Override
    public ActionRunner createHelper(ExecuteService service, Action action, Bundle taskVars) {
        return createExecute(service, action, taskVars);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit hasArgsEdit) {
        return createEdit((ActionEdit) hasArgsEdit);
    }

    @Override
    public Integer getIconResId(Resources res, int version, ElementHost elementHost) {
        // Casts the host to Action before delegating; a host of another type throws
        // ClassCastException.
        return getIconResId(res, version, (Action) elementHost);
    }

    @Override
    public Object createInput() {
        return newInput();
    }

    /**
     * Every field of BluetoothInfoParams takes its default.
     */
    public BluetoothInfoParams newInput() {
        return new BluetoothInfoParams();
    }

    public BluetoothDeviceInfoAction createExecute(ExecuteService executeService, Action action, Bundle bundle) {
        return new BluetoothDeviceInfoAction(executeService, action, bundle, this);
    }

    public BluetoothDeviceEdit createEdit(ActionEdit actionEdit) {
        return new BluetoothDeviceEdit(actionEdit, this);
    }

    @Override
    public Integer getVersionCode() {
        return Integer.valueOf(this.titleResId);
    }

    public Integer getIconResId(Resources res, int version, Action action) {
        // Only version 1 maps to the bluetooth_info_type array; other versions give null, so
        // callers must handle a missing icon.
        return version != 1 ? null : Integer.valueOf(R.array.bluetooth_info_type);
    }
}
