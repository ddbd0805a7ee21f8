/*
 * Sets up the editor for the Drive list action. Argument 1 is filled by an interactive sign-in.
 * Arguments 4 and 5 are shown or hidden according to the chosen list source. isArgHidden reads the
 * current values through getInput(), so the refresh in onArgChanged is what lets a change of
 * source update those two fields.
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

public final class ListFilesEdit extends ActionEditBase<GoogleDriveListInput> {

    public ListFilesEdit(@NotNull ActionEdit actionEdit, @NotNull ActionBase<GoogleDriveListInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    /**
     * Refreshes 4 and 5 after every change, whatever range is passed in, because either may change
     * visibility when the source type changes. The base handling runs first.
     */
    @Override
    public void onArgChanged(int first, int num) {
        super.onArgChanged(first, num);
        getActionEdit().refreshArgs(4, 5);
    }

    @Override
    public boolean isArgHidden(int id) {
        // Only arguments 4 and 5 vary with the list type; other ids are never hidden.
        if (!containsAny(id, 4, 5)) return false;
        GoogleDriveListInput i = getInput();
        if (containsAny(id, 4)) {
            // Argument 4 is hidden unless the source is RemoteFolder.
            return i.getType() != DriveListSourceMode.RemoteFolder;
        }
        if (id == 5) {
            // Argument 5 is hidden unless the source is Query.
            return i.getType() != DriveListSourceMode.Query;
        }
        // Reached only if id were neither 4 nor 5, which the first guard already excludes.
        return false;
    }

    /**
     * Only id 1 is reported as an action id, matching the single case handled in subscribeAction.
     */
    @Override
    public boolean containsActionId(int id) {
        return containsAny(id, 1);
    }

    @Override
    public void subscribeAction(@NotNull IndexedHasArgs<Action> args, @NotNull ArgsEditHelper<?, ?, ?, ?, ?> helperActivityActionEdit, @NotNull GoogleDriveListInput input) {
        // Indices other than 1 fall through with no subscription.
        switch (args.getIndex()) {
            case 1:
                // The account value from getEmail() fills argument 1 after an interactive sign-in.
                subscribe(DriveApi.Helper.signInInteractive(DriveApi.helper, (Activity) getActionEdit(), false, 2, null), it ->
                        getActionEdit().monitorFileChoice(1, ((GoogleSignInAccount) it).getEmail()));
                break;
        }
    }

}
