/*
 * Inserts an action into a task and, when asked, opens a picker for the block group that shares
 * the action's code, inserting each picked code right after the original action. addAction and
 * addActionAt go through the $default bridges with dialogs off, so they only insert and return an
 * already-completed Completable. addActionMaybeDialog appends to the end, while addActionAtIndex
 * inserts at a given index. Both pass the action's final position to showActionDialog, whose
 * ActionCodeConsumer advances a shared counter so that picked codes keep their order.
 */
package com.fenvolia.taskerm.helper;

import android.app.Activity;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.Task;

public final class ActionAdder extends ActivityHelper {
    public final io.reactivex.Completable addAction(Task receiver, Action action) {
        // The mask value 2 marks showDialogs as omitted, so the bridge forces it to false and no
        // picker is shown.
        return addActionMaybeDialog$default(this, receiver, action, false, 2, null);
    }

    public final io.reactivex.Completable addActionAt(Task receiver, Action action, int index) {
        return addActionAtIndex$default(this, receiver, action, index, false, 4, null);
    }

    /**
     * Inserts one new Action per picked code at consecutive positions, post-incrementing the
     * shared counter; starting at 4 with two codes, they land at 4 and 5.
     */
    static final class ActionCodeConsumer<T> implements io.reactivex.functions.Consumer<Integer[]> {
        final Task task;
        final kotlin.jvm.internal.Ref.IntRef counter;

        ActionCodeConsumer(Task task, kotlin.jvm.internal.Ref.IntRef counter) {
            this.task = task;
            this.counter = counter;
        }

        @Override
        public void accept(Integer[] blocks) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(blocks, "codes");
            for (Integer code : blocks) {
                this.task.insertAction(new Action(code.intValue()), this.counter.element++);
            }
        }
    }

    /**
     * Searches BlockCodeGroup values linearly for the first group whose code equals the action's
     * code. When showDialogs is false, or no group matches, it returns an immediate completion.
     */
    private final io.reactivex.Completable showActionDialog(Task task, Action action, int index, boolean showDialogs) {
        if (!showDialogs) {
            io.reactivex.Completable completable = io.reactivex.Completable.complete();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) completable, "Completable.complete()");
            return completable;
        }
        BlockCodeGroup[] groups = BlockCodeGroup.values();
        int length = groups.length;
        int i = 0;
        BlockCodeGroup actionGroup;
        while (true) {
            if (i >= length) {
                actionGroup = null;
                break;
            }
            actionGroup = groups[i];
            if (actionGroup.getCode() == action.getCode()) {
                break;
            }
            i++;
        }
        if (actionGroup != null) {
            kotlin.jvm.internal.Ref.IntRef counter = new kotlin.jvm.internal.Ref.IntRef();
            // Picks go after the action itself: an action at index 3 puts the first pick at 4.
            counter.element = index + 1;
            // doAfterSuccess inserts the codes once the picker emits, and toCompletable then drops
            // them. Nothing is shown or inserted until the Completable is subscribed.
            io.reactivex.Completable d = actionGroup.pickActions(getActivity()).doAfterSuccess((io.reactivex.functions.Consumer) new ActionCodeConsumer<>(task, counter)).toCompletable();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) d, "actionGroup.dialog(activ…        }.toCompletable()");
            return d;
        }
        io.reactivex.Completable completable2 = io.reactivex.Completable.complete();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object) completable2, "Completable.complete()");
        return completable2;
    }

    public static io.reactivex.Completable addActionMaybeDialog$default(ActionAdder actionAdder, Task task, Action action, boolean z, int i, Object obj) {
        // Bit 2 set means the caller left out showDialogs, so it defaults to false.
        if ((i & 2) != 0) {
            z = false;
        }
        return actionAdder.addActionMaybeDialog(task, action, z);
    }

    public final io.reactivex.Completable addActionMaybeDialog(Task receiver, Action action, boolean showDialogs) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
        receiver.addAction(action);
        // addAction appends, so size minus one is the new action's index; with 5 actions after
        // appending, that index is 4.
        return showActionDialog(receiver, action, receiver.getActions().size() - 1, showDialogs);
    }

    public static io.reactivex.Completable addActionAtIndex$default(ActionAdder actionAdder, Task task, Action action, int i, boolean z, int i2, Object obj) {
        if ((i2 & 4) != 0) {
            z = false;
        }
        return actionAdder.addActionAtIndex(task, action, i, z);
    }

    public final io.reactivex.Completable addActionAtIndex(Task receiver, Action action, int index, boolean showDialogs) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(receiver, "receiver$0");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
        receiver.insertAction(action, index);
        // The same index goes to the dialog, so picked actions follow the inserted one directly.
        return showActionDialog(receiver, action, index, showDialogs);
    }

    public ActionAdder(Activity activity) {
        super(activity);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "activity");
    }
}
