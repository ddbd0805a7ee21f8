/*
 * Runs one of the Test actions for a task step. run() first checks that a result variable is
 * named. It then checks that the test type lies within the label list of the action's group. It
 * hands the type and the resolved data to that group's TestFunctions runner and writes the
 * returned TestResult into the variable. Media tests also get ExecuteMedia's player and the lock
 * that guards it.
 */
package net.ixletro.android.taskerm;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;

/**
 * The Test actions as a task runs them (ExecuteService.runAction): Test Net, Media, Phone, Tasker,
 * Display and System, each the TestFunctions runner of its type (argument 0) on the data
 * (argument 1), the result in the variable of argument 2 (a list result as its array).
 */
final class ExecuteTestActions {

    private final ExecuteService service;
    private final ExecuteService.Execution e;
    private final Action action;
    private final SpannableStringBuilder err;

    ExecuteTestActions(ExecuteService service, ExecuteService.Execution e, Action action, SpannableStringBuilder err) {
        this.service = service;
        this.e = e;
        this.action = action;
        this.err = err;
    }

    Action.ActionResult run() {
        String to = service.getVariableNameArg(action, 2, e.vars);
        // The target is checked before the test, so a test with nowhere to store its result never
        // runs.
        if (to == null) return fail("no variable to store the result in");
        int code = action.getCode();
        int kind = action.getIntArg(0).getValue();
        // labels(code) gives the count of types, so only indexes from 0 to its length - 1 pass.
        if (kind < 0 || kind >= labels(code).length) return fail("unknown test " + kind);
        String name = action.getName();
        // The data is argument 1 with variables resolved and spaces kept.
        String data = ExecuteService.getArgument(service, 1, action, e.vars);
        TestResult r;
        switch (code) {
            case 341: r = TestFunctions.NetTests.runTest(service, name, kind, data, e.vars); break;
            case 343: r = TestFunctions.MediaTests.runTest(service, name, kind, data, ExecuteMedia.playerSync, ExecuteMedia.getPlayer(), false, e.vars); break;
            case 346: r = TestFunctions.ContactTests.runTest(service, name, kind, data, e.vars); break;
            case 347: r = TestFunctions.TaskerStateTests.runTest(service, name, kind, data, e.vars); break;
            case 348: r = TestFunctions.DisplayTests.runTest(service, name, kind, data, e.vars); break;
            // Every code other than the five listed goes to SystemTests.
            default: r = TestFunctions.SystemTests.runTest(service, name, kind, data, e.vars); break;
        }
        // A null result, or one the runner didn't handle, becomes Err with the data in the
        // message.
        if (r == null || !r.handled) return fail(name + ": can't test " + data);
        // A list result replaces the whole array, old items first cleared so a shorter list leaves
        // none behind, then one set broadcast; a single value is stored, and no value clears the
        // variable.
        if (r.list != null) {
            TaskerVariables.clearIndexedVars(service, to, e.vars);
            TaskerVariables.storeList(service, to, r.list, e.vars);
            TaskerVariables.sendSetIntentWithBundle(service, to, e.vars);
        } else if (r.value != null) {
            TaskerVariables.storeValueInternal(service, to, r.value, true, e.vars, name);
        } else {
            TaskerVariables.clearVarWithOptions(service, to, false, false, e.vars);
        }
        return Action.ActionResult.OK;
    }

    /** The types that the action offers, as ActionInfoUtil lists them for its first argument. */
    private String[] labels(int code) {
        Resources res = service.getResources();
        switch (code) {
            case 341: return TestFunctions.NetTests.getLabels(res);
            case 343: return TestFunctions.MediaTests.getLabels(res);
            case 346: return TestFunctions.ContactTests.getLabels(res);
            case 347: return TestFunctions.TaskerStateTests.getLabels(res);
            case 348: return TestFunctions.DisplayTests.getLabels(res);
            default: return TestFunctions.SystemTests.getLabels(res);
        }
    }

    /**
     * Appends the message to the step's error buffer and answers Err, which callers return
     * directly.
     */
    private Action.ActionResult fail(String message) {
        err.append(message);
        return Action.ActionResult.Err;
    }
}
