/*
 * Result naming the foreground component. The package name and the activity class name are
 * published as the package and activity variables, each with a plain and an HTML label.
 */
package com.fenvolia.taskerm.function;

import android.content.ComponentName;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

public final class OutputGetCurrentAppAndActivity {
    private final String packageName;
    private final String activity;

    public OutputGetCurrentAppAndActivity(String packageName, String activity) {
        Intrinsics.checkParameterIsNotNull(packageName, "packageName");
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.packageName = packageName;
        this.activity = activity;
    }


    /**
     * Splits a ComponentName into its package name and class name; the class name becomes the
     * activity value, and both must be non-null.
     */
    public OutputGetCurrentAppAndActivity(ComponentName componentName) {
        this(componentName.getPackageName(), componentName.getClassName());
    }

    @TaskerOutputVariable(htmlLabelResId = 2131167973, labelResId = 2131167068, name = "package")
    public final String getPackageName() {
        return packageName;
    }

    @TaskerOutputVariable(htmlLabelResId = 2131167952, labelResId = 2131167783, name = "activity")
    public final String getActivity() {
        return activity;
    }
}
