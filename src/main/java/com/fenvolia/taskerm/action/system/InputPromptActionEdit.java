/*
 * Editor for an action with AnySensorArgs input whose only custom behaviour is calling the base
 * class's pickSensor for action id 1.
 */
package com.fenvolia.taskerm.action.system;

import net.ixletro.android.taskerm.ActionEdit;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;

import net.ixletro.android.taskerm.Action;

public final class InputPromptActionEdit extends ActionEditBase<AnySensorArgs> {
    public InputPromptActionEdit(ActionEdit actionEdit, ActionBase<AnySensorArgs, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public boolean containsActionId(int i) {
        // Only action id 1 is handled; any other id returns false.
        return i == 1;
    }

    @Override
    public void subscribeAction(IndexedHasArgs<Action> args, ArgsEditHelper<?, ?, ?, ?, ?> activityActionEdit, AnySensorArgs input) {
        // Only the indexed arg is passed on; the helper and the input are not used.
        pickSensor(args);
    }
}
