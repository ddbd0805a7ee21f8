/*
 * Runs the pickers on the backup action's edit screen. Index 0 opens a file chooser and index 1
 * opens an interactive Google sign-in. Each picker's emitted value is written back into the text
 * argument with the same index, which DataBackupInput maps to path and googleDriveAccount
 * respectively. containsActionId tells the base class which indexes this helper handles.
 */
package com.fenvolia.taskerm.action.backupfunction;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.genericaction.GenericActionActivitySelectFile;
import com.fenvolia.taskerm.google.drive.DriveApi;
import com.fenvolia.taskerm.helper.ArgsEditHelper;
import com.fenvolia.taskerm.helper.edit.ActionEditBase;
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs;
import com.fenvolia.taskerm.util.TaskerExtensions;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ActionEdit;

public final class FileSelectHelper extends ActionEditBase<DataBackupInput> {
    @Override
    public boolean containsActionId(int i) {
        // Only indexes 0 and 1 are accepted, matching the two branches in subscribeAction.
        return TaskerExtensions.containsAny(Integer.valueOf(i), new Object[]{Integer.valueOf(1), Integer.valueOf(0)});
    }

    @Override
    public Integer[] getChoices() {
        // Lists only index 0, unlike containsActionId, which also accepts 1.
        return new Integer[]{0};
    }

    @Override
    public void subscribeAction(IndexedHasArgs<Action> itemSelection, ArgsEditHelper<?, ?, ?, ?, ?> argsEditHelper, DataBackupInput dataBackupInput) {
        Intrinsics.checkParameterIsNotNull(itemSelection, "args");
        Intrinsics.checkParameterIsNotNull(argsEditHelper, "helperActivityActionEdit");
        Intrinsics.checkParameterIsNotNull(dataBackupInput, "input");
        // Indexes other than 0 and 1 fall through both branches and do nothing.
        if (itemSelection.getIndex() == 1) {
            // Google Drive account field: let the user sign in and store the chosen account
            subscribe(DriveApi.Helper.signInInteractive(DriveApi.helper, (Activity) getActionEdit(), false, 2, null), (Consumer) new Consumer<GoogleSignInAccount>() {
                public final void handleAccount(GoogleSignInAccount googleSignInAccount) {
                    Intrinsics.checkParameterIsNotNull(googleSignInAccount, "it");
                    // Stores the account's email as plain text in argument 1, which
                    // DataBackupWorker later reads as the Drive account for the upload.
                    FileSelectHelper.this.getActionEdit().setTextArg(1, googleSignInAccount.getEmail());
                }

                @Override
                public void accept(GoogleSignInAccount googleSignInAccount) {
                    handleAccount(googleSignInAccount);
                }
            });
        } else if (itemSelection.getIndex() == 0) {
            // Path field: let the user pick a file
            subscribe(GenericActionActivitySelectFile.Companion.selectFile((Context) getActionEdit(), null, true), (Consumer) new Consumer<String>() {
                public final void handlePath(String str) {
                    Intrinsics.checkParameterIsNotNull(str, "it");
                    // Stores the chosen path as text in argument 0, which DataBackupWorker
                    // resolves through getSDPath.
                    FileSelectHelper.this.getActionEdit().setTextArg(0, str);
                }

                @Override
                public void accept(String str) {
                    handlePath(str);
                }
            });
        }
    }

    public FileSelectHelper(ActionEdit actionEdit, DataBackupAction dataBackupAction) {
        super(actionEdit, (ActionBase) dataBackupAction);
        Intrinsics.checkParameterIsNotNull(actionEdit, "actionEdit");
        Intrinsics.checkParameterIsNotNull(dataBackupAction, "actionBase");
    }
}
