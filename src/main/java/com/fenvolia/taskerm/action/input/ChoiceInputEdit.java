/*
 * Binds ActionEditBase to an action whose args are NoOpHolder, adding only a constructor that
 * passes the ActionEdit and ActionBase up unchanged.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;

import net.ixletro.android.taskerm.ActionEdit;

public final class ChoiceInputEdit extends ActionEditBase<NoOpHolder> {
    public ChoiceInputEdit(ActionEdit actionEdit, ActionBase<NoOpHolder, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
