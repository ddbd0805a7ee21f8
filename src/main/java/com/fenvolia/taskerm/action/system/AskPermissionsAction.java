/*
 * Defines the Ask Permissions action for ActionBase. The FlaggedMessage in the constructor lists a
 * single parameter, the required permissions. The overrides supply a RequestPermissionsAction to
 * run the action, a PermissionCheckHelper to edit it and a PermissionsInput as its default input.
 * createHelper, getHelper and createInput each build a new object on every call.
 */
package com.fenvolia.taskerm.action.system;

import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

public final class AskPermissionsAction extends ActionBase {
    /**
     * Returned by getVersionCode; it is fixed in the constructor.
     */
    private final int code;

    @Override
    public ActionRunner createHelper(ExecuteService service, Action action, Bundle bundle) {
        return newRunner(service, action, bundle);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit edit) {
        // Any HasArgsEdit that is not an ActionEdit fails this cast.
        return newEdit((ActionEdit) edit);
    }

    @Override
    public Object createInput() {
        return createDefaultArgs();
    }

    public RequestPermissionsAction newRunner(ExecuteService service, Action action, Bundle taskVars) {
        Intrinsics.checkParameterIsNotNull(service, "service");
        Intrinsics.checkParameterIsNotNull(action, "action");
        Intrinsics.checkParameterIsNotNull(taskVars, "taskVars");
        // A null service, action or taskVars throws before the runner is built.
        return new RequestPermissionsAction(service, action, taskVars, this);
    }


    public PermissionCheckHelper newEdit(ActionEdit actionEdit) {
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        return new PermissionCheckHelper(actionEdit, this);
    }

    public PermissionsInput createDefaultArgs() {
        return new PermissionsInput();
    }

    public AskPermissionsAction() {
        // Single-parameter spec whose only argument is labelled pl_required_permissions.
        super(new FlaggedMessage(319, R.string.an_ask_permissions,
                104, 4, "ask_permissions", 1, R.string.pl_required_permissions,
                "t:5", 0, 1));
        this.code = 5132;
    }

    @Override
    public Integer getVersionCode() {
        return this.code;
    }
}
