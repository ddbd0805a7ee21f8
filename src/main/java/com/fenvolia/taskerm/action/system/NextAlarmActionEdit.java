/*
 * Editor for the next-alarm action with NextAlarmArgs input. It adds nothing to ActionEditBase, so
 * editing follows the base class.
 */
package com.fenvolia.taskerm.action.system;

import net.ixletro.android.taskerm.ActionEdit;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;

public final class NextAlarmActionEdit extends ActionEditBase<NextAlarmArgs> {
    public NextAlarmActionEdit(ActionEdit actionEdit, ActionBase<NextAlarmArgs, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
