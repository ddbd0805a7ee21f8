/*
 * Editor for the shortcut action, with argument 0 hidden. For action id 1 it opens a shortcut
 * picker and writes the picked string into the arg that was passed in. Picker errors are replaced
 * by an empty string, and the callback treats that string as nothing picked.
 */
package com.fenvolia.taskerm.action.system;

import io.reactivex.Single;

import net.ixletro.android.taskerm.ActionEdit;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;

import net.ixletro.android.taskerm.Action;

public final class ShortcutActionEdit extends ActionEditBase<ShortcutArgs> {
    public ShortcutActionEdit(ActionEdit actionEdit, ActionBase<ShortcutArgs, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public boolean containsActionId(int i) {
        return i == 1;
    }

    /**
     * Argument 0, the output variables, is hidden: a shortcut gives no outputs.
     */
    @Override
    public boolean isArgHidden(int i) {
        return i == 0;
    }

    @Override
    public void subscribeAction(IndexedHasArgs<Action> args, ArgsEditHelper<?, ?, ?, ?, ?> activityActionEdit, ShortcutArgs input) {
        // Without onErrorResumeNext, a failed pick would reach the subscriber as an error. Here it
        // becomes an empty string instead.
        Single pickedShortcut = DialogFactory.pickShortcutDialog(getActionEdit()).onErrorResumeNext((io.reactivex.functions.Function) ThrowableToEmptyString.INSTANCE);
        subscribe(pickedShortcut, (io.reactivex.functions.Consumer) new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object o) {
                onShortcutPicked((String) o);
            }

            // An empty string means the pick was cancelled or failed.
            public final void onShortcutPicked(String it) {
                if (it.length() == 0) {
                    return;
                }
                // The value is written at the index of the passed arg, not at a fixed index.
                ShortcutActionEdit.this.setStringArg(args.getIndex(), it);
            }
        });
    }
}
