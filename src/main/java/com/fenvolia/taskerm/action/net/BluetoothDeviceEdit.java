/*
 * Configures the editor for a Bluetooth info action. The info type decides which arguments are
 * hidden, and whether several devices are returned decides the shape of the output. Argument 2
 * gets an action button that opens a device picker and writes the result back into it. Any
 * argument change refreshes arguments 0, 2 and 3.
 */
package com.fenvolia.taskerm.action.net;

import android.content.Context;

import com.fenvolia.taskerm.event.net.OutputBluetoothDevice;

import kotlin.NoWhenBranchMatchedException;

import net.ixletro.android.taskerm.ActionEdit;

public final class BluetoothDeviceEdit extends com.fenvolia.taskerm.helper.edit.ActionEditBase<BluetoothInfoParams> {
    @Override
    public void addOutputs(Context context, BluetoothInfoParams input, com.fenvolia.taskerm.inputoutput.InputOutputSink outputs) {
        super.addOutputs(context, input, outputs);
        Class outputClass = null;
        // Maps the boolean to 1 or 0, so a list result declares an array of OutputBluetoothDevice
        // and a single result declares one object; the default branch cannot be reached.
        switch (input.getHasMultipleDevices() ? 1 : 0) {
            case 1: {
                outputClass = OutputBluetoothDevice[].class;
                break;
            }
            case 0: {
                outputClass = OutputBluetoothDevice.class;
                break;
            }
            default: {
                throw new NoWhenBranchMatchedException();
            }
        }
        com.fenvolia.taskerm.inputoutput.InputOutputBuilder.addOutputs(outputs, context, outputClass, null, null, false, null, 60, null);
    }


    @Override
    public boolean isArgHidden(int arg) {
        // Device hides no argument, Bonded hides 2 and 3, and Scan hides only 2.
        switch (this.getInput().getInfoTypeNotNull()) {
            case Device:
                return false;
            case Bonded:
                return com.fenvolia.taskerm.util.TaskerExtensions.containsAny(arg, 2, 3);
            case Scan:
                return arg == 2;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    @Override
    public boolean containsActionId(int arg) {
        return arg == 2;
    }

    @Override
    public void onArgChanged(int arg, int value) {
        // Refreshes arguments 0, 2 and 3 on every change, whichever argument it was; 2 and 3 are
        // the ones isArgHidden can hide.
        this.getActionEdit().refreshArgs(0, 2, 3);
    }

    @Override
    public void subscribeAction(com.fenvolia.taskerm.helper.edit.IndexedHasArgs<net.ixletro.android.taskerm.Action> args, com.fenvolia.taskerm.helper.ArgsEditHelper<?, ?, ?, ?, ?> helperActivityActionEdit, BluetoothInfoParams input) {
        this.pickBluetoothDevice(args, 2);
    }

    public BluetoothDeviceEdit(ActionEdit actionEdit, com.fenvolia.taskerm.action.ActionBase<BluetoothInfoParams, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
