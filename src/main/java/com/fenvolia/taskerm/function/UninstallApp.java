/*
 * Uninstalls the app named in the input, either through the generic uninstall action or, when root
 * is requested, with a pm uninstall shell command. Both paths block until they have a result and
 * report any failure as ExceptionFunctions; success returns an empty output. The app must already
 * be installed, otherwise the function fails before either path runs.
 */
package com.fenvolia.taskerm.function;

import android.content.Context;

import com.fenvolia.taskerm.genericaction.GenericActionUninstallApp;
import com.fenvolia.taskerm.util.AppBasic;
import com.fenvolia.taskerm.util.ProcessResult;
import com.fenvolia.taskerm.util.ShellRunner;
import com.fenvolia.taskerm.util.Result;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.R;
import net.ixletro.android.taskerm.StartupInit;

public final class UninstallApp extends FunctionBase<InputUninstallApp, OutputUninstallApp> {
    @Override
    protected int getNameResId() {
        return R.string.uninstall_app;
    }

    @Override
    protected Class<InputUninstallApp> getInputClass() {
        return InputUninstallApp.class;
    }

    @Override
    public Class<OutputUninstallApp> getOutputClass() {
        return OutputUninstallApp.class;
    }

    @Override
    public OutputUninstallApp doIt(Context context, InputUninstallApp input) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");
        AppBasic appBasic = input.getApp();
        String packageName = appBasic.getPackageName();
        // This message uses the package name because no installed app was found; the later
        // messages use the display name.
        if (!appBasic.isInstalled()) throw new ExceptionFunctions("Couldn't find " + packageName);
        String appName = appBasic.getName();
        // Without root the generic uninstall action runs, and its blockingGet() waits for the result.
        if (!input.getUseRoot()) {
            GenericActionUninstallApp uninstall = new GenericActionUninstallApp(packageName);
            boolean success = ((Result) uninstall.run(context).blockingGet()).isSuccess();
            if (!success) throw new ExceptionFunctions("Couldn't uninstall " + appName);
        } else {
            // The root check is awaited before any shell command runs, so a device without root
            // fails without trying the command.
            boolean rooted = (Boolean) StartupInit.rootObservable(context, true).blockingGet();
            if (!rooted) throw new ExceptionFunctions("Device is not rooted");
            // the timeout argument is left at its default value
            ProcessResult result = (ProcessResult) ShellRunner.Runner.execute$default(ShellRunner.runner, "pm uninstall " + packageName, 0L, 2, null).blockingGet();
            // Only the process result's success flag is checked; no output text from the command
            // is passed on.
            if (!result.isSuccess())
                throw new ExceptionFunctions("Couldn't uninstall " + appName + " with root");
        }
        return new OutputUninstallApp();
    }
}
