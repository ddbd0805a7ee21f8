/*
 * Immutable result holder that carries one boolean, the value returned when the notification
 * policy is applied, and exposes it as the output variable named success.
 */
package com.fenvolia.taskerm.function;

import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

import net.ixletro.android.taskerm.R;

public final class OutputSetNotificationPolicy  {
    private final boolean success;

    public OutputSetNotificationPolicy(boolean success) {
        this.success = success;
    }

    @TaskerOutputVariable(labelResId = R.string.setting_than_work, name = "success")
    public final boolean getSuccess() {
        return success;
    }
}
