/*
 * Gives the load-last-app action the base editor behaviour unchanged, since the action has no
 * arguments to handle.
 */
package com.fenvolia.taskerm.action.appcontrol;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;

import net.ixletro.android.taskerm.ActionEdit;

public final class LoadLastAppEdit extends ActionEditBase<LoadLastAppInput> {
    public LoadLastAppEdit(ActionEdit actionEdit, ActionBase<LoadLastAppInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
