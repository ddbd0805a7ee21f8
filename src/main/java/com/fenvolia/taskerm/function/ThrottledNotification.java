/*
 * Immutable pair of an app package name and a throttle interval in seconds, exposed as output
 * variables package and seconds under the prefix tn. The constructor rejects a null package name,
 * but seconds is not range-checked.
 */
package com.fenvolia.taskerm.function;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.R;

@TaskerOutputObject(varPrefix = "tn")
public final class ThrottledNotification {

    private final String packageName;
    private final int seconds;

    public ThrottledNotification(String packageName, int seconds) {
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
        this.packageName = packageName;
        this.seconds = seconds;
    }

    @TaskerOutputVariable(name = "package", labelResId = R.string.Package, htmlLabelResId = R.string.sc_package)
    public final String getPackageName() {
        return this.packageName;
    }

    @TaskerOutputVariable(name = "seconds", labelResId = R.string.time_seconds, htmlLabelResId = R.string.sc_seconds)
    public final int getSeconds() {
        return this.seconds;
    }

}
