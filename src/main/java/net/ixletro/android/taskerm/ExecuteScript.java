package net.ixletro.android.taskerm;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The built-in actions of the Script category that can run here, for ExecuteService: Run Shell runs
 * its command through Shell (su when Use Root is set) and hands on the output, the errors and the
 * exit code. A failure goes to the task's %errmsg and the action's error text.
 */
final class ExecuteScript {

    private static final String TAG = "ESc";

    private final ExecuteService service;
    private final ExecuteService.Execution e;
    private final Action action;
    private final SpannableStringBuilder err;

    ExecuteScript(ExecuteService service, ExecuteService.Execution e, Action action, SpannableStringBuilder err) {
        this.service = service;
        this.e = e;
        this.action = action;
        this.err = err;
    }

    Action.ActionResult run() {
        if (action.getCode() == 123) return runShell();
        return fail("no runner for this action");
    }

    /** Run Shell: the command, with a timeout in seconds (0: none), into the variables named for
     *  the output, the errors and the exit code; an exit code other than 0 fails the action. */
    private Action.ActionResult runShell() {
        String command = ExecuteService.getArgument(service, 0, action, e.vars);
        if (TextUtils.isEmpty(command)) return fail("no command");
        int timeout = service.getIntParam(action, 1);
        List<String> out = new ArrayList<>(), errors = new ArrayList<>();
        int exit = Shell.runCommandWithOutput(action.getBoolArg(2).isTrue(), timeout > 0 ? timeout * 1000L : -1,
                new String[]{ command }, out, errors);
        store(3, TextUtils.join("\n", out));
        store(4, TextUtils.join("\n", errors));
        store(5, String.valueOf(exit));
        if (exit == 0) return Action.ActionResult.OK;
        if (exit == 257) return fail("timeout");
        return fail(Shell.isFailureCode(exit) ? "no shell" : "exit code " + exit + (errors.isEmpty() ? "" : ": " + errors.get(0)));
    }

    private void store(int varArg, String value) {
        String var = service.getVariableNameArg(action, varArg, e.vars);
        if (var == null) return;
        if (value.isEmpty()) TaskerVariables.clearVarWithOptions(service, var, false, false, e.vars);
        else TaskerVariables.storeValueInternal(service, var, value, true, e.vars, action.getName());
    }

    private Action.ActionResult fail(String msg) {
        Logger.logWarning(TAG, action.getName() + ": " + msg);
        TaskerVariables.storeValueInternal(service, "%errmsg", msg, true, e.vars, action.getName());
        if (err.length() == 0) err.append(msg);
        return Action.ActionResult.Err;
    }
}
