/*
 * Ties the kill-app action's parts together: an empty KillAppInput, a KillAppEdit for the editor,
 * and a KillAppExecutor to run it. It asks for superuser permissions only when the input requests
 * root.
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

public final class KillAppAction extends ActionBase<KillAppInput, KillAppEdit, KillAppExecutor> {
    public KillAppAction() {
        // Declares two arguments, an app and a use-root flag, in the same order as the indexed
        // members of KillAppInput.
        super(new FlaggedMessage(18, R.string.an_kill_app, 15, 4, "kill_app", 2,
                R.string.pl_app, "", 0, 1, 3,
                R.string.pl_use_root, "", 0, 1));
    }

    @Override
    public KillAppInput createInput() {
        return new KillAppInput();
    }

    @Override
    public KillAppEdit getHelper(ActionEdit actionEdit) {
        return new KillAppEdit(actionEdit, this);
    }

    @Override
    public KillAppExecutor createHelper(ExecuteService service, net.ixletro.android.taskerm.Action action, Bundle taskVars) {
        return new KillAppExecutor(service, action, taskVars, this);
    }

    @Override
    public String[] getPermissions(Context context, KillAppInput input) {
        // A null input or a false flag both give null rather than an empty array.
        return input != null && input.getUseRoot() ? PermissionRequester.Companion.getSuperuserPermissions() : null;
    }

    @Override
    public Integer getVersionCode() {
        return 5232;
    }
}
