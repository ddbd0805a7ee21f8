/*
 * Edits the poke duration arguments and gives every argument the hint "ms", whatever index is
 * requested.
 */
package com.fenvolia.taskerm.action.display;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;

import net.ixletro.android.taskerm.ActionEdit;

public final class PokeDurationEdit extends ActionEditBase<BlockMsArgs> {
    public PokeDurationEdit(ActionEdit actionEdit, ActionBase<BlockMsArgs, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public String getArgHint(int argIndex) {
        return "ms";
    }
}
