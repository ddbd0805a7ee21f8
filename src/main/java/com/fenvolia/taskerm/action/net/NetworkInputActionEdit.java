/*
 * Binds ActionEditBase to PingStatsParams input, passing both arguments to the parent and adding
 * no behavior of its own.
 */
package com.fenvolia.taskerm.action.net;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;

import net.ixletro.android.taskerm.ActionEdit;

public final class NetworkInputActionEdit extends ActionEditBase<PingStatsParams> {
    public NetworkInputActionEdit(ActionEdit actionEdit, ActionBase<PingStatsParams, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
