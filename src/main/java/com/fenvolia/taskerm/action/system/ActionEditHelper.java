/*
 * Edit helper typed to NextAlarmInput that adds nothing of its own; its constructor passes the
 * action edit screen and the action to ActionEditBase.
 */
package com.fenvolia.taskerm.action.system;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;

import net.ixletro.android.taskerm.ActionEdit;

public final class ActionEditHelper extends ActionEditBase<NextAlarmInput> {
        public ActionEditHelper(ActionEdit actionEdit, ActionBase<NextAlarmInput, ?, ?> actionBase) {
            super(actionEdit, actionBase);
            b.f.b.k.b(actionEdit, "actionEdit");
            b.f.b.k.b(actionBase, "actionBase");
        }
}
