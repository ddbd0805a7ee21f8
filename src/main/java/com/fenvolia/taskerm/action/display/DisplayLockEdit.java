/*
 * Decides which arguments the display-lock editor shows, and adds a version gate on argument 1.
 * The base class is always asked first, but its answer counts only for checked arguments. An
 * unchecked argument is always shown, and any index other than 1 follows the base. Index 1 follows
 * the base only when SdkLevel.isSupportedVersion holds.
 */
package com.fenvolia.taskerm.action.display;

import com.fenvolia.taskerm.util.SdkLevel;
import android.app.Activity;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.helper.SubscriptionHelper;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.util.AndroidVersions;

import net.ixletro.android.taskerm.ActionEdit;

public final class DisplayLockEdit extends ActionEditBase<DimLockArgs> {
    public DisplayLockEdit(ActionEdit actionEdit, ActionBase<DimLockArgs, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public boolean shouldShowArg(int argIndex, boolean checked) {
        boolean shouldShowArg = super.shouldShowArg(argIndex, checked);
        if (!checked) {
            return true;
        }
        if (argIndex != 1) {
            return shouldShowArg;
        }
        if (SdkLevel.isSupportedVersion()) {
            return shouldShowArg;
        }
        // On an unsupported version the user sees warning dialog 28 and the argument is hidden.
        // The dialog's outcome is subscribed with a null handler, so nothing reacts to it.
        subscribe(DialogFactory.showWarningTextDialog((Activity) getActionEdit(), 28), null);
        return false;
    }
}
