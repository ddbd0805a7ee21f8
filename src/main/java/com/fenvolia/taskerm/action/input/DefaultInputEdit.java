/*
 * Binds ActionEditBase to an action whose args are TextDialogArgs, adding only a constructor that
 * passes the ActionEdit and ActionBase up unchanged.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;

import net.ixletro.android.taskerm.ActionEdit;

public final class DefaultInputEdit extends ActionEditBase<TextDialogArgs> {
    public DefaultInputEdit(ActionEdit actionEdit, ActionBase<TextDialogArgs, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
