/*
 * Defines the ping action: its five arguments, default input, permissions and version code, plus
 * factories for its runner and editor. The untyped overrides cast their parameters and delegate to
 * typed methods. As a result, createHelper yields a PingAction for each run and getHelper yields a
 * NetworkInputActionEdit.
 */
package com.fenvolia.taskerm.action.net;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.HasArgsEdit;

public final class PingAction2 extends com.fenvolia.taskerm.action.ActionBase {
    @Override
    public com.fenvolia.taskerm.helper.settingactions.ActionRunner createHelper(ExecuteService executeService, net.ixletro.android.taskerm.Action action, Bundle bundle) {
        return this.createAction(executeService, action, bundle);
    }
    
    @Override
    public com.fenvolia.taskerm.helper.ActionArgsHelper getHelper(HasArgsEdit hasArgsEdit) {
        // The cast assumes the host is an ActionEdit; any other HasArgsEdit throws
        // ClassCastException.
        return this.createActionEdit((ActionEdit) hasArgsEdit);
    }
    
    @Override
    public String[] getPermissions(Context context, Object o) {
        // Casts to PingStatsParams; any other input type throws ClassCastException.
        return this.getPermissions(context, (PingStatsParams) o);
    }

    @Override
    public Object createInput() {
        return (Object) this.createDefaultArgs();
    }
    
    @Override
    public Integer getVersionCode() {
        return this.actionCode;
    }
    
    /**
     * Fixed version code reported by getVersionCode.
     */
    private final int actionCode = 5136;
    
    public PingStatsParams createDefaultArgs() {
        // All fields are left null.
        PingStatsParams args = new PingStatsParams();
        return args;
    }
    
    public PingAction createAction(ExecuteService service, net.ixletro.android.taskerm.Action action, Bundle taskVars) {
        return new PingAction(service, action, taskVars, this);
    }
    
    public NetworkInputActionEdit createActionEdit(ActionEdit actionEdit) {
        return new NetworkInputActionEdit(actionEdit, this);
    }
    
    public String[] getPermissions(Context context, PingStatsParams input) {
        // The input is ignored: every ping asks for the same internet permissions.
        String[] permissions = PermissionRequester.Companion.getInternetPermissions();
        return permissions;
    }

    public PingAction2() {
        // Declares the arguments in order: host, number, and the average, minimum and maximum
        // result variables, each with its label resource and spec string.
        super(
                new net.ixletro.android.taskerm.FlaggedMessage(320, net.ixletro.android.taskerm.R.string.an_ping, 80, 4, "ping", 1,
                        net.ixletro.android.taskerm.R.string.pl_host, "t:1", 0, 1, 0,
                        net.ixletro.android.taskerm.R.string.pl_number, "1:10", 0, 1, 1,
                        net.ixletro.android.taskerm.R.string.pl_average_result_variable, "uvar:1:?", 0, 0, 1,
                        net.ixletro.android.taskerm.R.string.pl_min_result_variable, "uvar:1:?", 0, 0, 1,
                        net.ixletro.android.taskerm.R.string.pl_max_result_variable, "uvar:1:?", 0, 0));
    }
}
