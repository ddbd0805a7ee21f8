/*
 * Edit helper for toggle actions that lets the base class apply default values and then passes the
 * ActionEdit to an optional change callback.
 */
package com.fenvolia.taskerm.action;

import com.fenvolia.taskerm.helper.edit.ActionEditBase;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.Action;

public class ToggleEdit extends ActionEditBase<ToggleState> {
    private final ToggleAction toggleAction;

    public ToggleEdit(ActionEdit actionEdit, ToggleAction actionBaseToggle, Function1<? super ActionEdit, Unit> onChange) {
        super(actionEdit, actionBaseToggle);
        this.toggleAction = actionBaseToggle;

        this.onChange = (Function1<ActionEdit, Unit>) onChange;
    }

    private final Function1<ActionEdit, Unit> onChange;

    @Override
    public void applyDefaultValue(Action configurable, Integer progressPercent) {
        super.applyDefaultValue(configurable, progressPercent);
        // Runs after super, so the callback sees the defaults already applied; a null callback,
        // which ToggleAction may pass, is skipped.
        if (onChange != null) onChange.invoke(getActionEdit());
    }
}
