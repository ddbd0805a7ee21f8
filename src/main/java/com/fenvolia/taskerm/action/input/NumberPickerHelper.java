/*
 * Edit helper for InputDialogSettings that fills arg 5 with a picker. containsActionId marks that
 * index, and subscribeAction opens InputTypePicker and stores the chosen number.
 */
package com.fenvolia.taskerm.action.input;

import android.app.Activity;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.InputTypePicker;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.util.TaskerExtensions;

import io.reactivex.functions.Consumer;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;

public final class NumberPickerHelper extends ActionEditBase<InputDialogSettings> {
    @Override
    public boolean containsActionId(int index) {
        return TaskerExtensions.containsAny(Integer.valueOf(index), 5);
    }

    @Override
    public void subscribeAction(IndexedHasArgs<Action> args, ArgsEditHelper<?, ?, ?, ?, ?> helperActivityActionEdit, InputDialogSettings input) {
        // The base subscription runs first for every index, so other args keep their default
        // handling.
        super.subscribeAction(args, helperActivityActionEdit, input);
        if (args.getIndex() == 5) {
            // Let the user pick an input type and store its number in arg 5
            subscribe(InputTypePicker.pickInputType((Activity) getActionEdit()), (Consumer<Integer>) it -> setStringArg(5, String.valueOf(it.intValue())));
        }
    }

    public NumberPickerHelper(ActionEdit actionEdit, ActionBase<InputDialogSettings, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
