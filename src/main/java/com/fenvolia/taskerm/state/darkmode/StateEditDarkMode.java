/*
 * Edit helper for the dark mode state; it adds only null checks to StateHelper, since the state
 * has no arguments to edit.
 */
package com.fenvolia.taskerm.state.darkmode;

import com.fenvolia.taskerm.state.StateHelper;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.StateEdit;

public final class StateEditDarkMode extends StateHelper<DarkModeInput> {
    public StateEditDarkMode(StateEdit stateEdit, StateDarkMode stateDarkMode) {
        super(stateEdit, stateDarkMode);
        Intrinsics.checkParameterIsNotNull(stateEdit, "stateEdit");
        Intrinsics.checkParameterIsNotNull(stateDarkMode, "stateDarkMode");
    }
}
