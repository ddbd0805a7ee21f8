/*
 * Decides whether the dark mode state holds. check returns true only when SdkLevel does not report
 * the platform as unsupported and NightModeController reports night mode active for the monitor
 * service.
 */
package com.fenvolia.taskerm.state.darkmode;

import com.fenvolia.taskerm.util.SdkLevel;
import android.annotation.TargetApi;

import com.fenvolia.taskerm.display.NightModeController;
import com.fenvolia.taskerm.state.StateChecker;
import com.fenvolia.taskerm.util.AndroidVersions;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.MonitorService;
import net.ixletro.android.taskerm.StateContext;

public final class StateCheckerDarkMode extends StateChecker<DarkModeInput, StateDarkMode, StateEditDarkMode, StateMonitorDarkMode, StateCheckerDarkMode> {
    public StateCheckerDarkMode(StateDarkMode state) {
        super(state);
        Intrinsics.checkParameterIsNotNull(state, "state");
    }

    /**
     * TargetApi adds no runtime guard. The SdkLevel test below is what keeps unsupported platforms
     * away from the night mode query.
     */
    @TargetApi(28)
    @Override
    public boolean check(MonitorService context, DarkModeInput input, StateContext stateTaskerContext) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");
        Intrinsics.checkParameterIsNotNull(stateTaskerContext, "stateTaskerContext");
        // The ternary short-circuits: on an unsupported platform the result is false and
        // isNightModeActive is never called.
        return SdkLevel.isUnsupported() ? false : NightModeController.isNightModeActive(context);
    }
}
