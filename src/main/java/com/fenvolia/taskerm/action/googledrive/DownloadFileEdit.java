package com.fenvolia.taskerm.action.googledrive;

import static com.fenvolia.taskerm.util.TaskerExtensions.containsAny;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.genericaction.GenericActionActivitySelectFile;
import com.fenvolia.taskerm.google.drive.DriveApi;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;

import org.jetbrains.annotations.NotNull;

public final class DownloadFileEdit extends ActionEditBase<GoogleDriveDownloadInput> {

    public DownloadFileEdit(@NotNull ActionEdit actionEdit, @NotNull ActionBase<GoogleDriveDownloadInput, ?, ?> actionBase) {
        super(actionEdit, actionBase);
    }

    @Override
    public void onArgChanged(int first, int num) {
        super.onArgChanged(first, num);
        // Arguments 3 to 5 have help shown or hidden by the download type, so they are refreshed
        // whenever the visible range changes; otherwise a type switch would leave stale help.
        getActionEdit().refreshArgs(3, 4, 5);
    }

    @Override
    public boolean isArgHidden(int id) {
        // Only arguments 3, 4 and 5 depend on the download type; every other id is never hidden
        // here.
        if (!containsAny(id, 3, 4, 5)) return false;
        GoogleDriveDownloadInput i = getInput();
        if (id == 3) {
            // Argument 3 is hidden unless the type is FileId.
            return i.getDownloadType() != DriveFileIdOrRemotePath.FileId;
        }
        if (containsAny(id, 4, 5)) {
            // Arguments 4 and 5 share a rule: hidden unless the type is RemotePath.
            return i.getDownloadType() != DriveFileIdOrRemotePath.RemotePath;
        }
        return false;
    }

    @Override
    public boolean containsActionId(int id) {
        // Only argument 1 (account) and 6 (local file) have pickers handled in handleArgs.
        return containsAny(id, 1, 6);
    }

    @Override
    public void
    subscribeAction(@NotNull IndexedHasArgs<Action> args, @NotNull ArgsEditHelper<?, ?, ?, ?, ?> helperActivityActionEdit, @NotNull GoogleDriveDownloadInput input) {
        switch (args.getIndex()) {
            case 1:
                // The signed-in account's value from getEmail() is written into argument 1; the cast
                // assumes the sign-in emits a GoogleSignInAccount.
                subscribe(DriveApi.Helper.signInInteractive(DriveApi.helper, (Activity) getActionEdit(), false, 2, null), it ->
                        getActionEdit().monitorFileChoice(1, ((GoogleSignInAccount) it).getEmail()));
                break;
            case 6:
                // The chosen path is cast to String and written into argument 6.
                subscribe(GenericActionActivitySelectFile.Companion.selectFile((Context) getActionEdit(), null, true), it ->
                        getActionEdit().monitorFileChoice(6, (String) it));
                break;
        }
    }
}
