/*
 * Holds what one category runner needs while it runs a single action, and gives every runner the
 * same ways to read an argument and report a failure.
 */
package net.ixletro.android.taskerm;

import android.text.SpannableStringBuilder;

/**
 * What the runners of one category of built-in actions share: the service, the task's run, the
 * action and its error text, and how they read an argument and fail.
 */
abstract class ExecuteCategory {

    final ExecuteService service;
    final ExecuteService.Execution e;
    final Action action;
    final SpannableStringBuilder err;

    ExecuteCategory(ExecuteService service, ExecuteService.Execution e, Action action, SpannableStringBuilder err) {
        this.service = service;
        this.e = e;
        this.action = action;
        this.err = err;
    }

    /** A text argument, its variables replaced. */
    String text(int index) {
        return ExecuteService.getArgument(service, index, action, e.vars);
    }

    /** An int argument, its variable replaced; 0 when it has no value. */
    int intArg(int index) {
        // The argument's variable is resolved against the run's variables; a null result becomes
        // 0, so callers never see a missing value.
        Integer v = action.getIntArg(index).getValue(service, e.vars);
        return v == null ? 0 : v;
    }

    Action.ActionResult fail(String message) {
        // The message is appended even when err already holds text, so two failures in one run
        // join up.
        err.append(message);
        return Action.ActionResult.Err;
    }
}
