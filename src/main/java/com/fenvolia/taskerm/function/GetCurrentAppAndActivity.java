/*
 * Finds the component now in the foreground through ContextUtils and returns its package and class
 * names in OutputGetCurrentAppAndActivity.
 */
package com.fenvolia.taskerm.function;

import android.content.ComponentName;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.ContextUtils;

import net.ixletro.android.taskerm.R;

public final class GetCurrentAppAndActivity extends FunctionBase<InputGetCurrentAppAndActivity, OutputGetCurrentAppAndActivity> {

    @Override
    protected Class<InputGetCurrentAppAndActivity> getInputClass() {
        return InputGetCurrentAppAndActivity.class;
    }

    @Override
    public Class<OutputGetCurrentAppAndActivity> getOutputClass() {
        return OutputGetCurrentAppAndActivity.class;
    }

    @Override
    public OutputGetCurrentAppAndActivity doIt(Context context, InputGetCurrentAppAndActivity input) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");

        ComponentName componentName = ContextUtils.getForegroundComponent(context);

        // A null component means the foreground could not be determined. The function then fails
        // with ExceptionFunctions instead of returning a result, because the output constructor
        // rejects null names.
        if (componentName == null) {
            throw new ExceptionFunctions("Couldn't get current app info");
        } else {
            return new OutputGetCurrentAppAndActivity(componentName);
        }
    }

    @Override
    protected int getNameResId() {
        return R.string.get_current_activity;
    }
}
