/*
 * Executes a shell command and reduces its outcome to a Result, choosing between a root shell and
 * ADB Wifi.
 */
package com.fenvolia.taskerm.adb;

import io.reactivex.Single;
import io.reactivex.functions.Function;

import android.content.Context;

import com.fenvolia.taskerm.util.CommandRequest;
import com.fenvolia.taskerm.util.ProcessResult;
import com.fenvolia.taskerm.util.ShellRunner;
import com.fenvolia.taskerm.util.Result;

import net.ixletro.android.taskerm.StartupInit;

public final class ShellCommandKt {
    // Runs the command as root when possible, otherwise over ADB Wifi.
    public static final Single<Result> runCommand(String command, Context context) {
        // blockingGet waits on the calling thread for the root check before either path is built.
        Object blockingGet = StartupInit.rootObservable(context, false).blockingGet();
        if (((Boolean) blockingGet).booleanValue()) {
            // Root path: runs with the root flag and a 10000 ms timeout, and ShellResultMapper
            // turns stderr into the error text.
            Single<ProcessResult> runCommand = ShellRunner.runner.execute(new CommandRequest(command, true, 10000L));
            Function map = ShellResultMapper.INSTANCE;
            Single single = runCommand.map(map);
            return single;
        }
        // Without root only a boolean comes back, so BooleanResultMapper can report only a generic
        // error.
        Single single = new AdbWifiManager(context).runBooleanCommand(command).map(BooleanResultMapper.INSTANCE);
        return single;
    }
}
