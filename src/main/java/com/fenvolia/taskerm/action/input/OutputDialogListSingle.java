/*
 * Carries the result of a single-choice list dialog: the chosen item text, its index, the button
 * pressed and whether the choice was a long click. Its annotated getters become output variables
 * named selected, selected_index, button and long under the ld prefix. The first three use the
 * same names as the multiple-selection result.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

@TaskerOutputObject(
        varPrefix = "ld"
)
public final class OutputDialogListSingle extends NoOpBase {
    private final String selected;
    /**
     * Boxed, so an absent index can be held as null.
     */
    private final Integer selectedIndex;
    private final String buttonLabel;
    private final boolean isLongClick;

    @TaskerOutputVariable(
            labelResId = 2131167123,
            name = "selected"
    )
    public final String getSelected() {
        return this.selected;
    }

    @TaskerOutputVariable(
            labelResId = 2131168607,
            name = "selected_index"
    )
    public final Integer getSelectedIndex() {
        return this.selectedIndex;
    }

    @TaskerOutputVariable(
            htmlLabelResId = 2131168499,
            labelResId = 2131166831,
            name = "button"
    )
    public final String getButtonLabel() {
        return this.buttonLabel;
    }

    /**
     * A primitive boolean, so this variable always has a value, unlike the nullable selection
     * fields.
     */
    @TaskerOutputVariable(
            htmlLabelResId = 2131168557,
            labelResId = 2131167008,
            name = "long"
    )
    public final boolean isLongClick() {
        return this.isLongClick;
    }

    public OutputDialogListSingle(String selected, Integer selectedIndex, String buttonLabel, boolean isLongClick) {
        this.selected = selected;
        this.selectedIndex = selectedIndex;
        this.buttonLabel = buttonLabel;
        this.isLongClick = isLongClick;
    }
}
