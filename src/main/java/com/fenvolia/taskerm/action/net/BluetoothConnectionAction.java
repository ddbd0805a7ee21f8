/*
 * Defines a Bluetooth connection action on ActionBase. The constructor registers a FlaggedMessage
 * descriptor with labelled arguments for output variables, action, device and timeout. The base
 * class obtains a BluetoothDeviceAction runner through createHelper, a NetworkTypeEdit editor
 * through getHelper and a fresh BluetoothConnectParams through createInput. The runner and the
 * editor are both handed this definition, and the runner also gets the task-variable Bundle.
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

public final class BluetoothConnectionAction extends ActionBase {
    /**
     * Only getVersionCode reads this, returning it boxed.
     */
    private final int titleResId;

    public BluetoothConnectionAction() {
        super(new FlaggedMessage(340, R.string.an_bluetooth_connection, 80, 4, "bluetooth_connection", 5, R.string.pl_output_variables, "", 1, 0, 0, R.string.pl_action, "", 0, 1, 1, R.string.pl_device, "t:1", 0, 1, 0, R.string.pl_timeout_seconds, "5:120:60", 0, 0));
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
        // Narrows the host to Action so the typed overload below decides; a host that is not an
        // Action throws ClassCastException.
        return getIconResId(res, version, (Action) elementHost);
    }

    @Override
    public Object createInput() {
        return newInput();
    }

    /**
     * Every field takes its default.
     */
    public BluetoothConnectParams newInput() {
        return new BluetoothConnectParams();
    }

    public BluetoothDeviceAction createExecute(ExecuteService executeService, Action action, Bundle bundle) {
        return new BluetoothDeviceAction(executeService, action, bundle, this);
    }

    public NetworkTypeEdit createEdit(ActionEdit actionEdit) {
        return new NetworkTypeEdit(actionEdit, this);
    }

    @Override
    public Integer getVersionCode() {
        return Integer.valueOf(this.titleResId);
    }

    public Integer getIconResId(Resources res, int version, Action action) {
        // Version 1 yields the bluetooth_connection_action array and any other version, for
        // example 2, yields null; res and action are never consulted.
        return version != 1 ? null : Integer.valueOf(R.array.bluetooth_connection_action);
    }
}
