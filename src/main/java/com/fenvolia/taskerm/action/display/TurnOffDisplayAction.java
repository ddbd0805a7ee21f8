package com.fenvolia.taskerm.action.display;

import android.content.Context;
import android.os.Bundle;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.ActionArgsHelper;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.PermissionRequester;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.FlaggedMessage;
import net.ixletro.android.taskerm.HasArgsEdit;
import net.ixletro.android.taskerm.R;

/**
 * Action that turns the display off or locks it. It uses DimLockArgs, is edited by DisplayLockEdit
 * and is run by TurnOffDisplayExecute.
 */
public final class TurnOffDisplayAction extends ActionBase {
    private final int actionCode;

    public TurnOffDisplayAction() {
        super(new FlaggedMessage(248, R.string.an_accessibility_lock_screen, 40, 4, "turn_off_display", 3, R.string.pl_dim, "", 0, 1, 3, R.string.an_lock, "", 0, 1));
        this.actionCode = 5167;
    }

    @Override
    public ActionRunner createHelper(ExecuteService executeService, Action action, Bundle bundle) {
        // The cast holds because TurnOffDisplayExecute is an ActionRunner.
        return (ActionRunner) createExecute(executeService, action, bundle);
    }

    @Override
    public ActionArgsHelper getHelper(HasArgsEdit hasArgsEdit) {
        return (ActionArgsHelper) createEdit((ActionEdit) hasArgsEdit);
    }

    @Override
    public String[] getPermissions(Context context, Object input) {
        // The input must be a DimLockArgs or null, or the cast throws.
        return validateLock(context, (DimLockArgs) input);
    }

    @Override
    public Object createInput() {
        return createArgs();
    }

    public DimLockArgs createArgs() {
        return new DimLockArgs(null, null, 3, null);
    }

    public DisplayLockEdit createEdit(ActionEdit actionEdit) {
        return new DisplayLockEdit(actionEdit, this);
    }

    public TurnOffDisplayExecute createExecute(ExecuteService executeService, Action action, Bundle bundle) {
        return new TurnOffDisplayExecute(executeService, action, bundle, this);
    }

    @Override
    public Integer getVersionCode() {
        // The title resource id is the action code set in the constructor.
        return Integer.valueOf(this.actionCode);
    }

    /**
     * Phone-state permissions are checked only when lock is exactly true. Null args, or a lock of
     * false or null, fall through to the base options.
     */
    public String[] validateLock(Context context, DimLockArgs dimLockArgs) {
        if (Intrinsics.areEqual(dimLockArgs != null ? dimLockArgs.getLock() : null, (Object) true)) {
            // Returns null when there is nothing left to request. Otherwise it returns every
            // permission state.
            if (PermissionRequester.forPhoneStatePermissions(context).hasNoPermissionsToRequest()) {
                return null;
            }
            return PermissionRequester.COMPANION.getAllPermissionStates();
        }
        return super.getPermissions(context, dimLockArgs);
    }
}
