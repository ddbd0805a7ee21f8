package com.fenvolia.taskerm.action.system;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.PermissionRequester;
import com.fenvolia.taskerm.util.TaskerExtensions;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

/**
 * Action definition that ties the ADB Wifi runner, the edit helper, the default arguments and the
 * required permissions together.
 */
public final class AdbWifiAction extends ActionBase {
    private final int code;


    public AdbWifiCommandAction newRunner(ExecuteService service, Action action, Bundle taskVars) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(taskVars, "taskVars");
        return new AdbWifiCommandAction(service, action, taskVars, this);
    }

    public AdbWifiEditHelper newEdit(ActionEdit actionEdit) {
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        return new AdbWifiEditHelper(actionEdit, this);
    }

    @Override
    public Integer getVersionCode() {
        return this.code;
    }

    public AdbWifiArgs createDefaultArgs() {
        // Mask 63 sets all six low bits, so every field takes its default: five nulls, with
        // OutputADBWifi.class as the output class.
        AdbWifiArgs headerGenerator = new AdbWifiArgs(null, null, null, null, null, null, 63, null);
        return headerGenerator;
    }

    public AdbWifiAction() {
        super(new FlaggedMessage(375, R.string.an_adb_wifi, 35, 4, "adb_wifi", 5, R.string.pl_output_variables, "", 1, 0, 1, R.string.pl_command, "adbsc:3", 0, 1, 1, R.string.pl_host, "t:1:?", 0, 1, 1, R.string.pl_port, "t:1:?", 0, 1, 0, R.string.pl_timeout_seconds, "1:10:1", 0, 0, 3, R.string.pl_toggle_debugging, "", 0, 0));
        this.code = 5231;

    }

    @Override
    public ActionRunner createHelper(ExecuteService service, Action action, Bundle bundle) {
        return newRunner(service, action, bundle);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // Assumes the editor is always an ActionEdit; any other HasArgsEdit throws
        // ClassCastException.
        return newEdit((ActionEdit) edit);
    }

    @Override
    public String[] getPermissions(Context context, Object input) {
        // The permission set depends on the toggle-debugging argument, so input must be
        // AdbWifiArgs or null.
        return resolveTexts(context, (AdbWifiArgs) input);
    }

    @Override
    public Object createInput() {
        return createDefaultArgs();
    }

    public String[] resolveTexts(Context context, AdbWifiArgs args) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Only a toggle accepted by isTrue selects the with-debugging set. Null args pass null to
        // isTrue.
        return TaskerExtensions.isTrue(args != null ? args.getToggleDebugging() : null) ? PermissionRequester.COMPANION.withDebugging() : PermissionRequester.COMPANION.withoutDebugging();
    }
}
