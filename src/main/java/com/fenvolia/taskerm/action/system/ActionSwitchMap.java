/*
 * Lookup table for switches over ScreenOffSettings.Mode, filled once when the class loads.
 */
package com.fenvolia.taskerm.action.system;

import net.ixletro.android.taskerm.ScreenOffSettings;

// Maps ScreenOffSettings.Mode values to the case indices used in switches over them.
public final class ActionSwitchMap {
    /**
     * Indexed by Mode ordinal and sized to every Mode constant; any constant not assigned in the
     * static block keeps the int array default of 0.
     */
    public static final int[] $SwitchMap$net$ixletro$android$taskerm$ScreenOffSettings$Mode = new int[ScreenOffSettings.Mode.values().length];

    static {
        $SwitchMap$net$ixletro$android$taskerm$ScreenOffSettings$Mode[ScreenOffSettings.Mode.Never.ordinal()] = 1;
        $SwitchMap$net$ixletro$android$taskerm$ScreenOffSettings$Mode[ScreenOffSettings.Mode.WhenOff.ordinal()] = 2;
        $SwitchMap$net$ixletro$android$taskerm$ScreenOffSettings$Mode[ScreenOffSettings.Mode.Always.ordinal()] = 3;
    }
}
