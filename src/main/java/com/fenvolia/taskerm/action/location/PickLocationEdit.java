/*
 * Editor for the pick-location action that overrides nothing, so all of its editing behavior comes
 * from ActionEditBase.
 */
package com.fenvolia.taskerm.action.location;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;

import net.ixletro.android.taskerm.ActionEdit;

public final class PickLocationEdit extends ActionEditBase<PickLocationInput> {
    public PickLocationEdit(ActionEdit actionEdit, ActionBase<PickLocationInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
