/*
 * Defines the load-last-app action, which takes no arguments. It wires an empty LoadLastAppInput,
 * a plain editor and LoadLastAppExecutor together, and requires package usage stats permissions
 * whatever the input.
 */
package com.fenvolia.taskerm.action.appcontrol;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.util.PermissionRequester;

import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.R;

public final class LoadLastAppAction extends ActionBase<LoadLastAppInput, LoadLastAppEdit, LoadLastAppExecutor> {
    public LoadLastAppAction() {
        // Unlike the kill-app action, no argument descriptors follow, which matches the field-less
        // input class.
        super(new FlaggedMessage(22, R.string.an_load_last_app, 15, 0, "load_last_app"));
    }

    @Override
    public LoadLastAppInput createInput() {
        return new LoadLastAppInput();
    }

    @Override
    public LoadLastAppEdit getHelper(ActionEdit actionEdit) {
        return new LoadLastAppEdit(actionEdit, this);
    }

    @Override
    public LoadLastAppExecutor createHelper(ExecuteService service, net.ixletro.android.taskerm.Action action, Bundle taskVars) {
        return new LoadLastAppExecutor(service, action, taskVars, this);
    }

    @Override
    public String[] getPermissions(Context context, LoadLastAppInput input) {
        // Ignores the input, which carries nothing, so the same permissions are returned even for
        // null.
        return PermissionRequester.Companion.getPackageUsageStatsPermissions();
    }

    @Override
    public Integer getVersionCode() {
        return 5216;
    }
}
