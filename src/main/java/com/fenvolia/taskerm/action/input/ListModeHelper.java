/*
 * Edit helper for the list dialog, where the ListMode decides which args are visible and which
 * outputs are offered. isArgHidden checks an index against two arrays of mode-bound args.
 * onArgChanged asks the ActionEdit to recheck those args when the mode changes, and addOutputs
 * adds the output class for the current mode.
 */
package com.fenvolia.taskerm.action.input;

import android.content.Context;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.inputoutput.InputOutputSink;
import com.fenvolia.taskerm.inputoutput.InputOutputBuilder;

import java.util.ArrayList;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import net.ixletro.android.taskerm.ActionEdit;

public final class ListModeHelper extends ActionEditBase<ListDialogArgs> {
    /**
     * Both index arrays are read by isArgHidden and onArgChanged. A new mode-bound arg must be
     * added here to be hidden, shown and refreshed.
     */
    private final Integer[] singleModeArgs() {
        return new Integer[]{5, 11};
    }

    private final Integer[] multipleModeArgs() {
        return new Integer[]{4};
    }

    /**
     * A null mode hides args 4, 5 and 11 alike, since it equals neither mode. For example, Single
     * shows 5 and 11 and hides 4. Other indexes are never hidden.
     */
    @Override
    public boolean isArgHidden(int index) {
        ListDialogArgs args = getInput();
        if (ArraysKt.contains(multipleModeArgs(), Integer.valueOf(index))) {
            return args.getMode() != ListMode.Multiple;
        }
        if (ArraysKt.contains(singleModeArgs(), Integer.valueOf(index))) {
            return args.getMode() != ListMode.Single;
        }
        return false;
    }

    @Override
    public void addOutputs(Context context, ListDialogArgs input, InputOutputSink outputs) {
        super.addOutputs(context, input, outputs);
        ListMode mode = input.getMode();
        // With no mode set, only the base outputs are added.
        if (mode != null) {
            Class<?> outputClass;
            switch (mode) {
                case Single:
                    outputClass = OutputDialogListSingle.class;
                    break;
                case Multiple:
                    outputClass = OutputDialogListMultiple.class;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            InputOutputBuilder.addOutputs(outputs, context, outputClass, null, null, false, null, 60, null);
        }
    }

    @Override
    public void onArgChanged(int index, int value) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        // Changing the mode (arg 1) changes which args are shown
        if (index == 1) {
            // Arg 0 is refreshed together with args 4, 5 and 11.
            arrayList.add(0);
            CollectionsKt.addAll(arrayList, multipleModeArgs());
            CollectionsKt.addAll(arrayList, singleModeArgs());
        }
        // For any other index the array is empty, so nothing is refreshed.
        getActionEdit().updateArgVisibility(CollectionsKt.toIntArray(arrayList));
    }

    public ListModeHelper(ActionEdit actionEdit, ActionBase<ListDialogArgs, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
