/*
 * Binds ActionEditBase to MobileNetworkInput input, passing both arguments to the parent and
 * adding no behavior of its own.
 */
package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;

import net.ixletro.android.taskerm.ActionEdit;

public final class NetworkStateActionEdit extends ActionEditBase<MobileNetworkInput> {
    public NetworkStateActionEdit(ActionEdit actionEdit, ActionBase<MobileNetworkInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
