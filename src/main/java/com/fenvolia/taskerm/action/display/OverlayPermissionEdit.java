/*
 * Guards the rotation settings editor's checked arguments with the draw-over-apps permission.
 * shouldShowArg always returns true at once, and the permission work runs in a job started by
 * RxUtils.runAsync, where it may block on dialogs. When the permission is missing, OK opens the
 * system request and the check repeats. Cancel shows a toast and unchecks the argument.
 */
package com.fenvolia.taskerm.action.display;

import android.app.Activity;
import android.content.Context;

import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase;
import com.fenvolia.taskerm.action.settings.SecureSettingsEdit;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.dialog.DialogMessage;
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestDrawOverlayPermissions;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.PermissionRequester;
import com.fenvolia.taskerm.util.TextUtils2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import net.ixletro.android.taskerm.ActionEdit;
import net.ixletro.android.taskerm.R;

public final class OverlayPermissionEdit extends SecureSettingsEdit<RotationOptions> {
    @Override
    public boolean shouldShowArg(int argIndex, final boolean checked) {
        RxUtils.runAsync(() -> {
            // The result tells the loop whether to continue. On a refusal it also resets the same
            // argument to false, so the box does not stay checked without the permission.
            Function1<Boolean, Boolean> onPermissionDialogResult = confirmed -> {
                if (!confirmed) {
                    TextUtils2.showToast("Need overlay permission", (Context) getActionEdit());
                    setBooleanArg(argIndex, false);
                    return false;
                }
                return true;
            };
            // Unchecking needs no permission, so the job ends without any dialog.
            if (!checked) {
                return Unit.INSTANCE;
            }
            // Keeps asking until the draw-over-apps permission is granted or the user declines
            while (!PermissionRequester.forOverlayPermissions((Context) getActionEdit()).isAllGranted()) {
                if (!onPermissionDialogResult.invoke(((DialogMessage) DialogFactory.showOkCancelDialog((Activity) getActionEdit(), R.string.dt_missing_permissions, R.string.dc_need_draw_over_apps_permission).blockingGet()).isOk())) {
                    return Unit.INSTANCE;
                }
                // blockingGet waits for the request screen to close before the grant is checked
                // again. If the permission is still missing, the dialog appears again.
                new GenericActionActivityRequestDrawOverlayPermissions().run((Context) getActionEdit()).blockingGet();
            }
            return Unit.INSTANCE;
        });
        return true;
    }

    public OverlayPermissionEdit(ActionEdit actionEdit, SecureSettingsActionBase<RotationOptions> secureSettingsActionBase) {
        super(actionEdit, secureSettingsActionBase);
    }
}
