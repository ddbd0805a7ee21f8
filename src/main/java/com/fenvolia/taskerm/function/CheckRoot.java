/*
 * Decides whether root access is available by running a shell command through the shared
 * ShellRunner and turning its success flag into OutputCheckRoot.
 */
package com.fenvolia.taskerm.function;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.util.ProcessResult;
import com.fenvolia.taskerm.util.ShellRunner;

import net.ixletro.android.taskerm.R;

public final class CheckRoot extends FunctionBase<InputCheckRoot, OutputCheckRoot> {

    @Override
    protected Class<InputCheckRoot> getInputClass() {
        return InputCheckRoot.class;
    }

    @Override
    public Class<OutputCheckRoot> getOutputClass() {
        return OutputCheckRoot.class;
    }

    @Override
    public OutputCheckRoot doIt(Context context, InputCheckRoot input) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");
        // mask 2: the second argument takes its default value
        boolean hasRoot = ((ProcessResult) ShellRunner.Runner.execute$default(ShellRunner.runner, "cat /proc/cmdline", 0L, 2, null).blockingGet()).isSuccess();

        // hasRoot reflects only whether the command succeeded; the command's output text is never
        // read, and blockingGet has already waited for the process to finish.
        return new OutputCheckRoot(hasRoot);
    }

    @Override
    protected int getNameResId() {
        return R.string.check_root;
    }
}
