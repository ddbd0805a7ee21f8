/*
 * Runs a Google Drive trash or untrash request synchronously for the account named in a
 * GoogleDriveTrashInput. execute checks the account and locator type, then turns the trash mode
 * into a boolean. It builds a request naming the file by ID or by path and marks whether the
 * lookup should search among trashed items. It hands that request to GoogleDriveRepository.trash
 * and blocks until it answers. A missing account or type yields an error Result, while other
 * missing values throw RuntimeException.
 */
package com.fenvolia.taskerm.action.googledrive;

import android.content.Context;
import android.os.Bundle;

import kotlin.NoWhenBranchMatchedException;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.google.drive.DriveSpaceConfig;
import com.fenvolia.taskerm.google.drive.DriveFileMode;
import com.fenvolia.taskerm.google.drive.GoogleDriveFileRequest;
import com.fenvolia.taskerm.google.drive.GoogleDriveRepository;
import com.fenvolia.taskerm.google.drive.GoogleDriveRequest;
import com.fenvolia.taskerm.google.drive.NamedFolderQuery;
import com.fenvolia.taskerm.google.drive.PathQuery;
import com.fenvolia.taskerm.google.drive.io.DriveMetadataV3;
import com.fenvolia.taskerm.google.drive.io.ErrorPayloadGoogleDrive;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

public final class GoogleDriveTrashAction2 extends ActionRunner<GoogleDriveTrashInput> {
    public GoogleDriveTrashAction2(ExecuteService service, Action action, Bundle taskVars, ActionBase<GoogleDriveTrashInput, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @Override
    public Result execute(GoogleDriveTrashInput input) {
        String account = input.getAccount();
        boolean trash;
        if (account != null) {
            // The repository is created before the remaining inputs are validated, so it exists
            // even when a later check fails.
            GoogleDriveRepository googleDriveRepository = new GoogleDriveRepository((Context) getService(), account);
            DriveFileMode driveFileMode = DriveFileMode.Normal;
            DriveFileLocatorMode type = input.getType();
            if (type == null) {
                return Results.errorMessage("No type selected");
            }
            DriveTrashMode trashValue = input.getTrashValue();
            if (trashValue == null) {
                // Unlike a missing account or type, a missing trash value ends in an exception
                // rather than an error Result.
                throw new RuntimeException("No trash value provided");
            }
            switch (trashValue) {
                case Trash:
                    trash = true;
                    break;
                case Untrash:
                    trash = false;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            // untrash is always the inverse of trash: Trash gives trash=true and untrash=false,
            // Untrash the opposite.
            boolean untrash = trash ? false : true;
            GoogleDriveRequest gDriveRequest;
            switch (type) {
                case FileId:
                    String fileId = input.getFileId();
                    if (fileId == null) {
                        throw new RuntimeException("No File ID provided");
                    }
                    // With a file ID, the request receives untrash directly as its second
                    // argument.
                    gDriveRequest = new GoogleDriveFileRequest(fileId, untrash);
                    break;
                case RemotePath:
                    // A trash request locates the file through remoteFolder, narrowed to
                    // remoteFileName when that is set. An untrash request uses only remoteName.
                    if (!untrash) {
                        DriveSpaceConfig driveSpaceConfig;
                        String remoteFolder = input.getRemoteFolder();
                        if (remoteFolder == null) {
                            throw new RuntimeException("No Remote folder provided");
                        }
                        String remoteFileName = input.getRemoteFileName();
                        if (remoteFileName != null) {
                            driveSpaceConfig = new DriveSpaceConfig(remoteFolder, driveFileMode, false, false, 8, null);
                            gDriveRequest = new NamedFolderQuery(remoteFileName, driveSpaceConfig, false, 4, null);
                        } else {
                            // Without a file name, the folder path itself becomes the target.
                            gDriveRequest = new PathQuery(remoteFolder, driveFileMode, false, 4, null);
                        }
                    } else {
                        String remoteName = input.getRemoteName();
                        if (remoteName == null) {
                            throw new RuntimeException("Must provide remote name");
                        }
                        // The folder argument is null here, so remoteFolder is not consulted on
                        // the untrash path.
                        DriveSpaceConfig driveSpaceConfig = new DriveSpaceConfig(null, driveFileMode, false, false, 8, null);
                        gDriveRequest = new NamedFolderQuery(remoteName, driveSpaceConfig, false, 4, null);
                        break;
                    }
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            // Untrash requests are flagged to search among trashed items and trash requests are
            // not. For example, DriveTrashMode.Untrash ends with inTrash set to true.
            gDriveRequest.setInTrash(untrash);

            // blockingGet() is called on the repository result and its value is returned as this action's
            // result.
            GenericResult<DriveMetadataV3, ErrorPayloadGoogleDrive> transferResult = googleDriveRepository.trash(gDriveRequest, trash).blockingGet();
            return transferResult;
        } else {
            return Results.errorMessage("No account selected");
        }

    }
}
