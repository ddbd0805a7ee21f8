/*
 * Configures a Bluetooth connect editor. Argument 2 gets a device-picker button, and argument 3 is
 * hidden only when the action is Unbond. After each argument change, setVisibleArgs is called for
 * argument 3.
 */
package com.fenvolia.taskerm.action.net;

import net.ixletro.android.taskerm.ActionEdit;

public final class NetworkTypeEdit extends com.fenvolia.taskerm.helper.edit.ActionEditBase<BluetoothConnectParams> {
    @Override
    public boolean isArgHidden(int arg) {
        // Argument 3 is hidden for Unbond; every argument shows for the other actions.
        if (this.getInput().getActionNonNull() == BluetoothAction.Unbond) {
            return arg == 3;
        }
        return false;
    }

    @Override
    public boolean containsActionId(int arg) {
        // With a single value this is the same as arg == 2, the index subscribeAction passes to
        // the picker.
        return com.fenvolia.taskerm.util.TaskerExtensions.containsAny(arg, 2);
    }

    @Override
    public void onArgChanged(int arg, int value) {
        super.onArgChanged(arg, value);
        // Runs after the parent handles the change, for argument 3, the only argument isArgHidden
        // can hide.
        this.setVisibleArgs(3);
    }

    @Override
    public void subscribeAction(com.fenvolia.taskerm.helper.edit.IndexedHasArgs<net.ixletro.android.taskerm.Action> args, com.fenvolia.taskerm.helper.ArgsEditHelper<?, ?, ?, ?, ?> helperActivityActionEdit, BluetoothConnectParams input) {
        this.pickBluetoothDevice(args, 2);
    }

    public NetworkTypeEdit(ActionEdit actionEdit, com.fenvolia.taskerm.action.ActionBase<BluetoothConnectParams, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
