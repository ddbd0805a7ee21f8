/*
 * Downloads Google Drive files to a local path, either by a comma-separated list of file ids or by
 * a remote folder path with an optional file name, and reports the local absolute paths. execute
 * checks the input, builds a GoogleDriveRepository for the account and picks a branch by download
 * type. downloadByPath resolves the remote item; a single file's id goes on to downloadByIds,
 * while a whole folder goes to downloadIntoDirectory. Every repository call is an Rx Single
 * awaited with blockingGet, so the runner blocks until Drive answers.
 */
package com.fenvolia.taskerm.action.googledrive

import io.reactivex.Single
import android.os.Bundle
import com.fenvolia.taskerm.action.ActionBase
import com.fenvolia.taskerm.google.drive.DriveListFilesOnly
import com.fenvolia.taskerm.google.drive.DriveFileMode
import com.fenvolia.taskerm.google.drive.DriveFolderSearch
import com.fenvolia.taskerm.google.drive.DriveListQuery
import com.fenvolia.taskerm.google.drive.DriveSpaceConfig
import com.fenvolia.taskerm.google.drive.GoogleDriveFileRequest
import com.fenvolia.taskerm.google.drive.GoogleDriveRepository
import com.fenvolia.taskerm.google.drive.NamedFolderQuery
import com.fenvolia.taskerm.google.drive.PathQuery
import com.fenvolia.taskerm.google.drive.io.ErrorPayloadGoogleDrive
import com.fenvolia.taskerm.helper.settingactions.ActionRunner
import com.fenvolia.taskerm.util.GenericResult
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.Results
import com.fenvolia.taskerm.util.getSdCardFile
import java.io.File
import net.ixletro.android.taskerm.Action
import net.ixletro.android.taskerm.ExecuteService

class GoogleDriveDownloadRunner(service: ExecuteService, action: Action, taskVars: Bundle, actionBase: ActionBase<GoogleDriveDownloadInput, *, *>) : ActionRunner<GoogleDriveDownloadInput>(service, action, taskVars, actionBase) {
    override fun execute(input: GoogleDriveDownloadInput): Result {
        // Each missing input returns an error message before any Drive work is done.
        val account = input.account ?: return Results.errorMessage("No account selected")
        val driveRepository = GoogleDriveRepository(service, account)

        val downloadType = input.downloadType
            ?: return Results.errorMessage("No download type selected")
        val downloadTo = input.localPath ?: return Results.errorMessage("No local path specified")
        val downloadResult = when (downloadType) {
            DriveFileIdOrRemotePath.FileId -> {
                val fileIds = input.fileId ?: return Results.errorMessage("No file ids specified")
                driveRepository.downloadByIds(fileIds, downloadTo)
            }
            DriveFileIdOrRemotePath.RemotePath -> {
                val folderId = input.remoteFolder
                    ?: return Results.errorMessage("No remote folder specified")
                driveRepository.downloadByPath(folderId, input.remoteFileName, downloadTo)
            }
        }
        return if (downloadResult.isSuccess) {
            // On success only the absolute paths are kept; a null payload gives an empty array
            // rather than a failure.
            GenericResult(true, GoogleDriveDownloadOutput(downloadResult.payload?.map { it.absolutePath }?.toTypedArray() ?: arrayOf()), null)
        } else {
            // A failed download result is returned as is, so its error payload reaches the caller.
            downloadResult
        }
    }

    private fun GoogleDriveRepository.downloadByIds(
        fileIds: String,
        downloadTo: String
    ): GenericResult<List<File>, ErrorPayloadGoogleDrive> {
        // Ids are split on commas only, with no trimming, so "a, b" yields the id " b".
        val fileIdsSplit = fileIds.split(",")
        val filesAsDownloaded = ArrayList<File>()
        // The same local target is used for every id: a file path is written once per id, while a
        // folder gets one child per id.
        val localFile = getSdCardFile(downloadTo) ?: throw RuntimeException("Invalid paths")
        val downloads = fileIdsSplit.mapIndexed { _, fileId ->
            var file = localFile
            // A local folder receives each file under its remote name
            if (file.isDirectory) {
                // Metadata is fetched only to learn the remote name. A failure ends downloadByIds
                // through a non-local return from the inline lambda, before any download Single is
                // merged.
                val metadataResult = getFile(GoogleDriveFileRequest(fileId)).blockingGet()
                if (!metadataResult.isSuccess) return GenericResult(false, filesAsDownloaded, metadataResult.error)
                val name = metadataResult.payload?.name
                // A missing name, or one that resolves outside the folder (such as "../x"), falls
                // back to the file id as the local name.
                file = if (name == null) File(file, fileId) else file.childInside(name) ?: File(file, fileId)
            }
            // Paths are recorded in id order, which is the order of the returned list even though
            // downloads may finish in any order.
            filesAsDownloaded.add(file)
            downloadToFile(GoogleDriveFileRequest(fileId), file)
        }
        // merge subscribes to all download Singles, and toList waits for every one to end before
        // the results are checked.
        val downloadResults = Single.merge(downloads).toList().blockingGet()
        val failedResult = downloadResults.firstOrNull { !it.isSuccess }
        // Any failure drops the file list and returns only the first failed result's error.
        if (failedResult != null) return GenericResult(false, null, failedResult.error)
        return GenericResult(true, filesAsDownloaded, null)
    }

    private fun File.childInside(name: String): File? {
        val child = File(this, name)
        // A trailing separator is added so that a sibling like "/data/dl2" does not pass as inside
        // "/data/dl".
        val basePath = canonicalFile.path.let { if (it.endsWith(File.separator)) it else it + File.separator }
        // Both paths are canonical, so ".." segments and links are resolved before the prefix
        // check.
        return if (child.canonicalFile.path.startsWith(basePath)) child else null
    }

    private fun GoogleDriveRepository.downloadByPath(
        remotePath: String,
        remoteFileName: String?,
        downloadTo: String
    ): GenericResult<List<File>, ErrorPayloadGoogleDrive> {
        val filesAsDownloaded = ArrayList<File>()
        val mode = DriveFileMode.Normal
        // With no file name the remote path itself is downloaded as a folder; with a name, the
        // item of that name is looked up inside the remote path.
        val downloadFolder = remoteFileName == null
        val metadataResult = getFile(
            if (remoteFileName == null)
                PathQuery(remotePath, mode)
            else
                NamedFolderQuery(remoteFileName, DriveSpaceConfig(remotePath, mode, false))
        ).blockingGet()
        if (!metadataResult.isSuccess) return GenericResult(false, filesAsDownloaded, metadataResult.error)
        val metadata = metadataResult.payload ?: throw RuntimeException("Can't get info for remote path")
        val isFolder = metadata.isFolder
        if (downloadFolder && !isFolder) throw RuntimeException("Trying to download folder but remote path is not a folder")
        val file = getSdCardFile(downloadTo) ?: throw RuntimeException("Invalid local path")
        // A missing path without an extension is treated as a folder
        if (!file.exists() && file.extension.isEmpty()) {
            // For example "Download/backup" is created as a folder, while "Download/report.pdf" is
            // left for the download to create; this runs for single-file downloads too.
            file.mkdirs()
        }
        // A single remote file reuses the id path, which also takes the remote name when the local
        // target is a folder.
        if (!downloadFolder) return downloadByIds(metadata.id, downloadTo)
        if (!file.isDirectory) throw RuntimeException("Can't download remote folder into local file. Please specify a local folder instead")
        // The folder's children are listed with a files-only filter and then downloaded together
        // into the local folder.
        val childrenResult = findFile(DriveListQuery(DriveListFilesOnly(), DriveFolderSearch(metadata.id, mode))).blockingGet()
        if (!childrenResult.isSuccess) return GenericResult(false, filesAsDownloaded, childrenResult.error)
        val childrenFiles = childrenResult.payload?.files ?: throw RuntimeException("Can't get children for remote path")
        return downloadIntoDirectory(file, childrenFiles).blockingGet()
    }
}
