/*
 * Shell-command settings access: both overrides wrap the command and timeout in a CommandRequest
 * and hand it to the shared ShellRunner.runner. One returns the full ProcessResult and the other
 * only the command output as a string.
 */
package com.fenvolia.taskerm.securesettings;

import android.content.Context;

import com.fenvolia.taskerm.util.CommandRequest;
import com.fenvolia.taskerm.util.ProcessResult;
import com.fenvolia.taskerm.util.ShellRunner;

import io.reactivex.Single;

public abstract class CommandSettingsProvider extends ShellSettings {
    public CommandSettingsProvider(Context context) {
        super(context);
    }

    @Override
    public Single<ProcessResult> runShellCommandResult(String command, long timeout) {
        return ShellRunner.runner.execute(new CommandRequest(command, true, timeout));
    }

    @Override
    public Single<String> runStringResult(String command, long timeout) {
        return ShellRunner.runner.executeForOutput(new CommandRequest(command, true, timeout));
    }
}
