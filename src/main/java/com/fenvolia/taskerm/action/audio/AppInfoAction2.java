/*
 * Defines an action from a fixed FlaggedMessage passed to ActionBase and connects it to its
 * working parts. createRunner builds an AppInfoAction for execution, createEditHelper builds an
 * AppSelectionAction for the editor, and createDefaultInput builds an AppFilter with every
 * argument left at its default. The ActionBase overrides delegate to these typed methods and cast
 * their results, so behavior changes belong in the typed methods. Permission lookups return the
 * package usage stats permissions whatever the input is.
 */
package com.fenvolia.taskerm.action.audio;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class AppInfoAction2 extends ActionBase {

    /**
     * Fixed at 5175 in the constructor and returned boxed by getVersionCode.
     */
    private final int actionCode;

    public AppInfoAction2() {
        super(
                new FlaggedMessage(
                        335,
                        R.string.an_test_current_app,
                        15,
                        4,
                        "app_info",
                        5,
                        R.string.pl_output_variables,
                        "",
                        1,
                        0,
                        1,
                        R.string.pl_package_app_name,
                        "t:1:?",
                        0,
                        1,
                        1,
                        R.string.pl_ignore_packages,
                        "apppakc:1:?",
                        0,
                        0,
                        3,
                        R.string.pl_ignore_unlaunchable_apps,
                        "",
                        0,
                        0,
                        3,
                        R.string.pl_get_all_details,
                        "",
                        0,
                        0
                )
        );
        this.actionCode = 5175;
    }

    @Override
    public ActionRunner createHelper(ExecuteService service, Action action, Bundle taskVars) {
        // Returns the AppInfoAction from createRunner typed as ActionRunner. The null checks there
        // throw before anything is built if service, action or taskVars is null.
        return (ActionRunner) createRunner(service, action, taskVars);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // edit must be an ActionEdit, or the cast throws ClassCastException before
        // createEditHelper runs.
        return (ActionArgsHelper) createEditHelper((ActionEdit) edit);
    }

    @Override
    public String[] getPermissions(Context context, Object args) {
        // args must be an AppFilter or null, or the cast throws. Its value does not affect the
        // permission list returned.
        return getPermissionsForInput(context, (AppFilter) args);
    }

    @Override
    public Object createInput() {
        return createDefaultInput();
    }

    /**
     * Passes six null argument slots, then the mask 63, which is binary 111111 with one set bit
     * for each slot, then a trailing null.
     */
    public AppFilter createDefaultInput() {
        // 63 is the mask that leaves all six arguments at their defaults
        return new AppFilter(null, null, null, null,null, null,63, null);
    }

    public AppSelectionAction createEditHelper(ActionEdit actionEdit) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(actionEdit, "actionEdit");
        return new AppSelectionAction(actionEdit, this);
    }

    public AppInfoAction createRunner(ExecuteService service, Action action, Bundle taskVars) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(service, "service");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(action, "action");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(taskVars, "taskVars");
        return new AppInfoAction(service, action, taskVars, this);
    }

    public String[] getPermissionsForInput(Context context, AppFilter input) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        // Only context is null-checked; input may be null, and every input gives the same
        // permission list.
        return PermissionRequester.Companion.getPackageUsageStatsPermissions();
    }

    @Override
    public Integer getVersionCode() {
        return this.actionCode;
    }
}
