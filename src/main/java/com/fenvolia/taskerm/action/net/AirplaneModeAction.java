/*
 * Defines the airplane-mode toggle on top of ToggleAction, giving it a factory that builds an
 * AirplaneModeToggler from a Context. Its permissions are the superuser-or-ADB set for every
 * toggle state, and its version code is the value stored in port.
 */
package com.fenvolia.taskerm.action.net;

import android.content.Context;

import com.fenvolia.taskerm.action.ToggleAction;
import com.fenvolia.taskerm.action.ToggleState;
import com.fenvolia.taskerm.net.AirplaneModeToggler;
import com.fenvolia.taskerm.util.PermissionRequester;

import kotlin.jvm.functions.Function1;

import net.ixletro.android.taskerm.R;

public final class AirplaneModeAction extends ToggleAction {
    private final int port;

    public String[] getVariableNamesFor(Context context, ToggleState toggleState) {
        return PermissionRequester.Companion.getSuperuserOrAdbPermissions();
    }

    @Override
    public Integer getVersionCode() {
        return Integer.valueOf(this.port);
    }

    @Override
    public String[] getPermissions(Context context, Object obj) {
        // A non-null obj of any type other than ToggleState throws ClassCastException here; the
        // state itself does not change the returned array.
        return getVariableNamesFor(context, (ToggleState) obj);
    }

    public AirplaneModeAction() {
        super(333, 80, R.string.an_airplane_mode, "airplane_mode", (Function1<Context, AirplaneModeToggler>) it -> new AirplaneModeToggler(it));
        this.port = 5223;
    }
}
