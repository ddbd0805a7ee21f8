package com.fenvolia.taskerm.action.returnvalue;

import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.util.TaskerExtensions;

import net.ixletro.android.taskerm.ActionEdit;

public final class ReturnEdit extends ActionEditBase<ReturnInput> {
    @Override
    public boolean isArgHidden(int i) {
        // Args 3 and 4 are hidden while passthrough is off; every other arg is always
        // shown.
        return TaskerExtensions.containsAny(Integer.valueOf(i), new Object[]{Integer.valueOf(3), Integer.valueOf(4)}) && !getInput().getVariablePassthrough();
    }

    @Override
    public Boolean getArgDefault(int i) {
        // Only arg 0 gets a default, taken from the passthrough flag; all other args return null.
        return i != 0 ? null : getInput().getVariablePassthrough();
    }

    @Override
    public boolean shouldShowArg(int i, boolean state) {
        if (i != 2) {
            return true;
        }
        // arg 2 is the passthrough switch; args 0, 3 and 4 depend on it
        setVisibleArgs(new int[]{0, 3, 4});
        return true;
    }

    public ReturnEdit(ActionEdit actionEdit, ReturnAction returnAction) {
        super(actionEdit, returnAction);
    }
}
