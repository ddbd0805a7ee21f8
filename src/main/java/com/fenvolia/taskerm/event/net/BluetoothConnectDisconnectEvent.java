/*
 * Defines the Bluetooth connect/disconnect event type. The constructor registers a fixed
 * EventSpec, and createInput supplies the default BluetoothDeviceQuery whose output class is
 * OutputBluetoothDevice. Each base-class override that takes a general type (helper, icon,
 * permissions) casts its argument and forwards to a typed method. createInstance builds the editor
 * and getTrigger builds the wrapper, and both receive this event object.
 */
package com.fenvolia.taskerm.event.net;

import android.content.Context;
import android.content.res.Resources;

import com.fenvolia.taskerm.event.EventBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.util.PermissionRequester;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.EventContext;
import net.ixletro.android.taskerm.EventEdit;
import net.ixletro.android.taskerm.EventSpec;
import net.ixletro.android.taskerm.HasArgsEdit;

public final class BluetoothConnectDisconnectEvent extends EventBase {
    // Untyped entry point from the base class; forwards to the typed variant.
    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // The cast succeeds only if the BluetoothConnectDisconnectInstance built by createInstance
        // is an ActionArgsHelper at runtime; otherwise it throws ClassCastException.
        return (ActionArgsHelper) createInstance((EventEdit) edit);
    }

    public BluetoothConnectDisconnectInstance createInstance(EventEdit hasArgsEdit) {
        // The Kotlin intrinsic throws if the editor is null, so no instance is built without one.
        Intrinsics.checkParameterIsNotNull(hasArgsEdit, "hasArgsEdit");
        return new BluetoothConnectDisconnectInstance(hasArgsEdit, this);
    }

    @Override
    public Integer getVersionCode() {
        return 5189;
    }

    @Override
    public BluetoothDeviceQuery createInput() {
        // Mask 7 sets bits 1, 2 and 4, so every argument takes its default: name null, address
        // null, output class OutputBluetoothDevice.class.
        return new BluetoothDeviceQuery(null, null, null, 7, null);
    }

    public BluetoothConnectDisconnectEvent() {
        // The three label resources come in the order output variables, name, address, which
        // matches the getIndex values 0, 1 and 2 on BluetoothDeviceQuery's fields.
        super(new EventSpec(2080
            , net.ixletro.android.taskerm.R.string.en_bt_connect_disconnect
            , 45
            , "bt_connect_disconnect"
            , null
            , null
            , false
            , false
            , 5
            , net.ixletro.android.taskerm.R.string.pl_output_variables
            , ""
            , 1
            , 1
            , net.ixletro.android.taskerm.R.string.pl_name
            , "btn:1:?"
            , 1
            , 1
            , net.ixletro.android.taskerm.R.string.pl_address
            , "bta:1:?"
            , 1));
    }

    @Override
    public boolean isDefaultValid() {
        // Returns true regardless of input, so the event's default configuration is accepted
        // without any checks.
        return true;
    }

    // Untyped entry point from the base class; forwards to the typed variant.
    @Override
    public Integer getIconResId(Resources resources, int pinCode, ElementHost elementHost) {
        // A null host passes the cast unchanged, but a host that is not an EventContext throws
        // ClassCastException.
        return getArrayResId(resources, pinCode, (EventContext) elementHost);
    }

    public Integer getArrayResId(Resources res, int pinCode, EventContext eventContext) {
        Intrinsics.checkParameterIsNotNull(res, "res");
        // pinCode and eventContext are ignored, so every call returns the same connection_events
        // array.
        return net.ixletro.android.taskerm.R.array.connection_events;
    }

    // Untyped entry point from the base class; forwards to the typed variant.
    @Override
    public String[] getPermissions(Context context, Object eventObject) {
        return getPermissions(context, (BluetoothDeviceQuery) eventObject);
    }

    public String[] getPermissions(Context context, BluetoothDeviceQuery eventObject) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The query is ignored, so the same Bluetooth permission set is requested no matter which
        // name or address is configured.
        return PermissionRequester.Companion.getBluetoothPermissions();
    }

    @Override
    public BluetoothConnectDisconnectWrapper getTrigger() {
        return new BluetoothConnectDisconnectWrapper(this);
    }

}
