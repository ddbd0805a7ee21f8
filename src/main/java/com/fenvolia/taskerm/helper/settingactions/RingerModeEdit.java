/*
 * Edit screen type for the ringer mode action, typed on ActionMarker and tied to the ActionBase
 * given at construction.
 */
package com.fenvolia.taskerm.helper.settingactions;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;

import net.ixletro.android.taskerm.ActionEdit;

public final class RingerModeEdit extends ActionEditBase<ActionMarker> {
    public RingerModeEdit(ActionEdit actionEdit, ActionBase<ActionMarker, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
