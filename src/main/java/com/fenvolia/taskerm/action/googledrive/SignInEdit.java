/*
 * Sets up the editor for the Drive sign-in action. Argument 1 is the only id flagged as an action
 * id, and its subscription runs an interactive sign-in whose account value is written back into
 * that same argument.
 */
package com.fenvolia.taskerm.action.googledrive;

import static com.fenvolia.taskerm.util.TaskerExtensions.containsAny;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.google.drive.DriveApi;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;

import org.jetbrains.annotations.NotNull;

public final class SignInEdit extends ActionEditBase<GoogleDriveSignInInput> {
    public SignInEdit(@NotNull ActionEdit actionEdit, @NotNull ActionBase<GoogleDriveSignInInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public boolean containsActionId(int id) {
        // Keep this in step with subscribeAction: an id listed here but not handled there gets no
        // subscription.
        return containsAny(id, 1);
    }

    @Override
    public void subscribeAction(@NotNull IndexedHasArgs<Action> args, @NotNull ArgsEditHelper<?, ?, ?, ?, ?> helperActivityActionEdit, @NotNull GoogleDriveSignInInput input) {
        // Any index besides 1 is ignored and nothing is subscribed.
        switch (args.getIndex()) {
            case 1:
                // Interactive sign-in; the account value from getEmail() is placed into argument 1. The
                // cast assumes a GoogleSignInAccount is emitted.
                subscribe(DriveApi.Helper.signInInteractive(DriveApi.helper, (Activity) getActionEdit(), false, 2, null), it -> getActionEdit().monitorFileChoice(1, ((GoogleSignInAccount) it).getEmail()));
                break;
        }
    }
}
