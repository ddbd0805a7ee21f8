/*
 * Edit screen type for the torch action, typed on TorchInput and bound to the ActionBase passed
 * in.
 */
package com.fenvolia.taskerm.helper.settingactions;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;

import net.ixletro.android.taskerm.ActionEdit;

public final class TorchEdit extends ActionEditBase<TorchInput> {
    public TorchEdit(ActionEdit actionEdit, ActionBase<TorchInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
