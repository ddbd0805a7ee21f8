/*
 * Defines the interrupt-mode action from a fixed FlaggedMessage. It connects that action to a
 * DoNotDisturbAction editor helper and a DoNotDisturbAction2 runner, each built by a typed method
 * that the ActionBase overrides cast and delegate to. Its default input is a DoNotDisturbConfig
 * with all seven arguments left at their defaults. For arguments 1 and 3 it reports the senders
 * string array, and null for any other argument. It reports version 5226, a minimum API of 21, and
 * the notification policy permissions whatever the input.
 */
package com.fenvolia.taskerm.action.audio;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ElementHost;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class InterruptModeAction extends ActionBase {

    private final int actionCode;
    private final int minApi;

    public InterruptModeAction() {
        super(
                new FlaggedMessage(
                        312,
                        R.string.an_interrupt_mode,
                        20,
                        5,
                        "interrupt_mode",
                        0,
                        R.string.pl_mode,
                        "",
                        0,
                        1,
                        0,
                        R.string.allow_call_senders,
                        "",
                        0,
                        1,
                        3,
                        R.string.repeat_callers,
                        "",
                        0,
                        1,
                        0,
                        R.string.allow_sms_senders,
                        "",
                        0,
                        1,
                        1,
                        R.string.allow_categories,
                        "t:1:?",
                        0,
                        1,
                        1,
                        R.string.suppressed_effects,
                        "t:1:?",
                        0,
                        1,
                        5,
                        R.string.pl_output_variables,
                        "",
                        1,
                        0
                )
        );
        this.actionCode = 5226;
        this.minApi = 21;
    }

    @Override
    public ActionRunner createHelper(ExecuteService service, Action action, Bundle taskVars) {
        // Returns the runner from createRunner typed as ActionRunner. A null service, action or
        // taskVars throws there before construction.
        return (ActionRunner) createRunner(service, action, taskVars);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // edit must be an ActionEdit, or the cast throws ClassCastException.
        return (ActionArgsHelper) createEditHelper((ActionEdit) edit);
    }

    @Override
    public Integer getIconResId(Resources res, int arg, ElementHost input) {
        // input must be an Action or null, or the cast throws. The answer depends only on arg, not
        // on input.
        return getSpinnerArrayResIdForAction(res, arg, (Action) input);
    }

    @Override
    public String[] getPermissions(Context context, Object args) {
        // args must be a DoNotDisturbConfig or null, or the cast throws. Its value does not change
        // the permissions returned.
        return getPermissionsForInput(context, (DoNotDisturbConfig) args);
    }

    @Override
    public Object createInput() {
        return createDefaultInput();
    }

    /**
     * Passes seven null argument slots, then the mask 127, which is binary 1111111 with one set
     * bit per slot, then a trailing null.
     */
    public DoNotDisturbConfig createDefaultInput() {
        // 127 is the mask that leaves all seven arguments at their defaults
        return new DoNotDisturbConfig(null, null, null, null, null, null, null, 127, null);
    }

    public DoNotDisturbAction createEditHelper(ActionEdit actionEdit) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(actionEdit, "actionEdit");
        return new DoNotDisturbAction(actionEdit, this);
    }

    public DoNotDisturbAction2 createRunner(ExecuteService service, Action action, Bundle taskVars) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(service, "service");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(taskVars, "taskVars");
        return new DoNotDisturbAction2(service, action, taskVars, this);
    }

    public String[] getPermissionsForInput(Context context, DoNotDisturbConfig input) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        return PermissionRequester.Companion.getNotificationPolicyPermissions();
    }

    @Override
    public Integer getVersionCode() {
        return this.actionCode;
    }

    public Integer getSpinnerArrayResIdForAction(Resources res, int arg, Action input) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(res, "res");
        // Example: arg 1 or 3 yields the boxed do_not_disturb_senders array id, while arg 0 or 2
        // yields null, so callers must handle a null result.
        return arg == 1 || arg == 3 ? Integer.valueOf(R.array.do_not_disturb_senders) : null;
    }

    @Override
    public Integer getMinApi() {
        // Autoboxes the fixed 21 set in the constructor, so callers always receive a non-null
        // Integer.
        return this.minApi;
    }
}
