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

public final class TrashableFileEdit extends ActionEditBase<GoogleDriveTrashInput> {
    public TrashableFileEdit(@NotNull ActionEdit actionEdit, @NotNull ActionBase<GoogleDriveTrashInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public void onArgChanged(int first, int num) {
        super.onArgChanged(first, num);
        // Arguments 4 to 7 depend on locator type and trash mode, so they are refreshed together.
        getActionEdit().refreshArgs(4, 5, 6, 7);
    }

    @Override
    public boolean isArgHidden(int id) {
        // Only arguments 4 to 7 vary; any other id is never hidden.
        if (!containsAny(id, 4, 5, 6, 7)) return false;
        GoogleDriveTrashInput i = getInput();
        if (id == 4) {
            return i.getType() != DriveFileLocatorMode.FileId;
        }
        if (id == 5) {
            // Argument 5 is hidden unless the file is located by RemotePath and the mode is not
            // Untrash.
            return i.getType() != DriveFileLocatorMode.RemotePath || i.getTrashValue() == DriveTrashMode.Untrash;
        }
        if (id == 6) {
            // Argument 6 follows the same rule as argument 5.
            return i.getType() != DriveFileLocatorMode.RemotePath || i.getTrashValue() == DriveTrashMode.Untrash;
        }
        if (id == 7) {
            // Argument 7 is hidden when the locator is FileId or the mode is Trash, so only a
            // RemotePath untrash shows it.
            return i.getType() == DriveFileLocatorMode.FileId || i.getTrashValue() == DriveTrashMode.Trash;
        }
        return false;
    }

    @Override
    public boolean containsActionId(int id) {
        return containsAny(id, 1);
    }

    @Override
    public void subscribeAction(@NotNull IndexedHasArgs<Action> args, @NotNull ArgsEditHelper<?, ?, ?, ?, ?> helperActivityActionEdit, @NotNull GoogleDriveTrashInput input) {
        switch (args.getIndex()) {
            case 1:
                // The account value from getEmail() fills argument 1.
                subscribe(DriveApi.Helper.signInInteractive(DriveApi.helper, (Activity) getActionEdit(), false, 2, null), it -> getActionEdit().monitorFileChoice(1, ((GoogleSignInAccount) it).getEmail()));
                break;
        }
    }
}
