/*
 * Result of the ADB Wi-Fi check, published as the has_adb_wifi variable; the field distance holds
 * the test outcome.
 */
package com.fenvolia.taskerm.function;

import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

public final class OutputADBWifi {
    private final boolean distance;

    public OutputADBWifi(boolean distance) {
        this.distance = distance;
    }

    @TaskerOutputVariable(labelResId = 2131168569, name = "has_adb_wifi")
    public final boolean getDistance() {
        return distance;
    }
}
