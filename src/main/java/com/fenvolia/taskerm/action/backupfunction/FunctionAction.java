/*
 * Declares the function action. It wires a FunctionActionInput, a FunctionEditHelper and a
 * FunctionChainWorker into the base class, and also reports which permissions the configured
 * functions need. Permissions can be asked for in two ways: from a parsed input through
 * getPermissions, or from a stored Action through the static getPermissionsForCall. The static
 * route reads text parameter 1 and parses it into a temporary input before asking.
 */
package com.fenvolia.taskerm.action.backupfunction;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;
import net.ixletro.android.taskerm.TextParam;

public final class FunctionAction extends ActionBase {

    private final int actionCode;
    public static final Companion Companion = new Companion(null);

    /**
     * Holds the permission lookup that needs only an Action, so callers without an action instance
     * can use it.
     */
    public static final class Companion {
        private Companion() {
        }

        /**
         * Used by the static field initializer; the marker argument is ignored.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns null when the action, its text parameter 1 or that parameter's value is missing.
         * Otherwise the answer comes from a temporary input built from the text.
         */
        public final String[] getPermissions(Context context, Action action) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            if (action == null) {
                return null;
            }
            // Parameter 1 holds the function text, the same index FunctionEditHelper writes the
            // built call into.
            TextParam functionParam = action.getTextParam(1);
            if (functionParam == null) {
                return null;
            }
            String function = functionParam.getValue();
            if (function != null) {
                // The second constructor field keeps its default; only the function text is given.
                return new FunctionActionInput(function).getPermissions$app_marketNoTrialRelease(context);
            }
            return null;
        }
    }

    public FunctionActionInput newInput() {
        // Both constructor fields keep their defaults, so a new input has no function text yet.
        return new FunctionActionInput();
    }

    public FunctionEditHelper createEditHelper(ActionEdit actionEdit) {
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        return new FunctionEditHelper(actionEdit, this);
    }

    public FunctionChainWorker createRunner(ExecuteService service, Action action, Bundle taskVars) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(taskVars, "taskVars");
        return new FunctionChainWorker(service, action, taskVars, (ActionBase) this);
    }

    @Override
    public Integer getVersionCode() {
        return this.actionCode;
    }

    @Override
    public ActionRunner createHelper(ExecuteService executeService, Action action, Bundle bundle) {
        return (ActionRunner) createRunner(executeService, action, bundle);
    }

    public String[] getPermissionsForInput(Context context, FunctionActionInput functionActionInput) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // A null input yields null rather than an empty array.
        return functionActionInput != null ? functionActionInput.getPermissions$app_marketNoTrialRelease(context) : null;
    }

    @Override
    public String[] getPermissions(Context context, Object input) {
        // The cast assumes the base class passes a FunctionActionInput or null.
        return getPermissionsForInput(context, (FunctionActionInput) input);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit hasArgsEdit) {
        return (ActionArgsHelper) createEditHelper((ActionEdit) hasArgsEdit);
    }

    @Override
    public Object createInput() {
        return newInput();
    }

    public FunctionAction() {
        super(new FlaggedMessage(365, R.string.an_function, 110, 4, "function", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.pl_function, "t:3", 0, 1));
        this.actionCode = 5226;
    }

    public static final String[] getPermissionsForCall(Context context, Action action) {
        // Static entry point that forwards to the companion, for callers that only hold an Action.
        return Companion.getPermissions(context, action);
    }
}
