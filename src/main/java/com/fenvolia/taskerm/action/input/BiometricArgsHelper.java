/*
 * Edit helper for AuthenticationDialogSettings that decides which arguments the editor hides,
 * based on the Android version and the chosen AuthType.
 */
package com.fenvolia.taskerm.action.input;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.TaskerExtensions;

import net.ixletro.android.taskerm.ActionEdit;

public final class BiometricArgsHelper extends ActionEditBase<AuthenticationDialogSettings> {
    @Override
    public boolean isArgHidden(int index) {
        // Args 8 and 9 are always hidden on Q or later. Below Q they show only when the type is
        // Biometric, so a Credentials type hides them. Every other index stays visible.
        boolean containsAny = TaskerExtensions.containsAny(Integer.valueOf(index), 8, 9);
        if (!AndroidVersions.helper.isQOrLater() || !containsAny) {
            return getInput().getType() != AuthType.Biometric && containsAny;
        }
        return true;
    }

    public BiometricArgsHelper(ActionEdit actionEdit, ActionBase<AuthenticationDialogSettings, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }
}
