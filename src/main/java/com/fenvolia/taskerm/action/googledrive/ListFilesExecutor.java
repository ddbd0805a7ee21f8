/*
 * Runs the Drive list action. It turns the input's source type into a search target (a folder
 * search or a query search) and its item kind into a files, folders or both filter. It then runs
 * the combined query against the repository for the given account and returns that result. A
 * missing type, query, item kind or account raises a RuntimeException before any Drive call is
 * made. Execution is synchronous: the calling thread waits on the repository's result.
 */
package com.fenvolia.taskerm.action.googledrive;

import android.content.Context;
import android.os.Bundle;

import kotlin.NoWhenBranchMatchedException;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.google.drive.DriveArgsFolderSearch;
import com.fenvolia.taskerm.google.drive.DriveFileMode;
import com.fenvolia.taskerm.google.drive.DriveItemsFilter;
import com.fenvolia.taskerm.google.drive.DriveListBoth;
import com.fenvolia.taskerm.google.drive.DriveListFilesOnly;
import com.fenvolia.taskerm.google.drive.DriveListFoldersOnly;
import com.fenvolia.taskerm.google.drive.DriveListQuery;
import com.fenvolia.taskerm.google.drive.DriveQuerySearch;
import com.fenvolia.taskerm.google.drive.DriveSearchTarget;
import com.fenvolia.taskerm.google.drive.DriveSpaceConfig;
import com.fenvolia.taskerm.google.drive.GoogleDriveRepository;
import com.fenvolia.taskerm.google.drive.io.DriveMetadatasV3;
import com.fenvolia.taskerm.google.drive.io.ErrorPayloadGoogleDrive;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

import org.jetbrains.annotations.NotNull;

public final class ListFilesExecutor extends ActionRunner<GoogleDriveListInput> {
    public ListFilesExecutor(@NotNull ExecuteService service, @NotNull Action action, @NotNull Bundle taskVars, @NotNull ActionBase<GoogleDriveListInput, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @NotNull
    @Override
    public Result execute(@NotNull GoogleDriveListInput input) {
        // Both search targets are built with the Normal mode; no input field changes it.
        DriveFileMode searchMode = DriveFileMode.Normal;
        DriveListSourceMode type = input.getType();
        // Checked before the switch, since switching on a null enum would throw a
        // NullPointerException instead of giving this message.
        if (type == null) {
            throw new RuntimeException("Didn't specify list type");
        }
        DriveSearchTarget kind;
        switch (type) {
            case RemoteFolder:
                String remoteFolder = input.getRemoteFolder();
                kind = new DriveArgsFolderSearch(new DriveSpaceConfig(remoteFolder, searchMode, false, false, 8, null));
                break;
            case Query:
                String query = input.getQuery();
                if (query == null) {
                    throw new RuntimeException("Must specify query");
                }
                // The query string is passed on unchanged, with the same Normal mode as the folder
                // search.
                kind = new DriveQuerySearch(query, searchMode);
                break;
            // Any source value other than RemoteFolder or Query ends here with a
            // NoWhenBranchMatchedException.
            default:
                throw new NoWhenBranchMatchedException();
        }

        DriveItemsFilter filesOrFoldersFilter;
        DriveItemKind filesOrFolders = input.getFilesOrFolders();
        // Same null guard as for the type, so the switch below never sees null.
        if (filesOrFolders == null) {
            throw new RuntimeException("Didn't specify files or folders");
        }

        switch (filesOrFolders) {
            case Both:
                filesOrFoldersFilter = new DriveListBoth();
                break;
            case Files:
                filesOrFoldersFilter = new DriveListFilesOnly();
                break;
            case Folders:
                filesOrFoldersFilter = new DriveListFoldersOnly();
                break;
            // Any item kind other than Both, Files or Folders ends here.
            default:
                throw new NoWhenBranchMatchedException();
        }
        // The executing service serves as the Android Context for the repository.
        Context context = (Context) getService();
        String account = input.getAccount();
        // Checked last, so a missing type, query or item kind is reported before a missing
        // account.
        if (account == null) {
            throw new RuntimeException("Must specify account");
        }
        // blockingGet() waits for the result, so this call blocks the runner until the search finishes; its
        // result is returned unchanged, errors included.
        GenericResult<DriveMetadatasV3, ErrorPayloadGoogleDrive> listResult = (GenericResult<DriveMetadatasV3, ErrorPayloadGoogleDrive>) new GoogleDriveRepository(context, account).findFile(new DriveListQuery(filesOrFoldersFilter, kind)).blockingGet();
        return listResult;
    }
}
