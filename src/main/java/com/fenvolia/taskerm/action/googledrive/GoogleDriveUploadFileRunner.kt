/*
 * Uploads a local file, every file of a local folder, a URL's content or a literal string to
 * Google Drive, optionally sharing the results publicly. execute turns each local file into a
 * FileUploadRequest with its content source, name and remote parent. It sends them all in one
 * uploadMultiple call and waits with blockingGet. The first failed upload or share result is
 * returned as is; otherwise the upload payloads become the action output.
 */
package com.fenvolia.taskerm.action.googledrive

import android.os.Bundle
import com.fenvolia.taskerm.action.ActionBase
import com.fenvolia.taskerm.google.drive.DriveFileMode
import com.fenvolia.taskerm.google.drive.DriveFileRef
import com.fenvolia.taskerm.google.drive.DriveParent
import com.fenvolia.taskerm.google.drive.DriveParentArgs
import com.fenvolia.taskerm.google.drive.DriveRootParent
import com.fenvolia.taskerm.google.drive.DriveSpaceConfig
import com.fenvolia.taskerm.google.drive.FileUploadRequest
import com.fenvolia.taskerm.google.drive.GoogleDriveRepository
import com.fenvolia.taskerm.helper.settingactions.ActionRunner
import com.fenvolia.taskerm.inputoutput.value.ActionInput
import com.fenvolia.taskerm.net.FileUpload
import com.fenvolia.taskerm.net.StringUpload
import com.fenvolia.taskerm.net.UploadContent
import com.fenvolia.taskerm.net.UrlUploadStream
import com.fenvolia.taskerm.util.GenericResult
import com.fenvolia.taskerm.util.MessageError
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.Results
import com.fenvolia.taskerm.util.listFilesRecursive
import com.fenvolia.taskerm.util.minus
import net.ixletro.android.taskerm.Action
import net.ixletro.android.taskerm.ExecuteService

class GoogleDriveUploadFileRunner(service: ExecuteService, action: Action, taskVars: Bundle, actionBase: ActionBase<GoogleDriveUploadFileInput, *, *>) : ActionRunner<GoogleDriveUploadFileInput>(service, action, taskVars, actionBase) {
    override fun execute(input: GoogleDriveUploadFileInput): Result {
        val account = input.account ?: return MessageError("No account selected")
        val driveRepository = GoogleDriveRepository(service, account)
        val dataOrFile = input.dataOrFile ?: return MessageError("No data to upload")
        val fileOrFolder = service.getSDPath(dataOrFile, action.name, false, true, true)
            ?: return MessageError("Invalid file or folder")
        val isDirectory = fileOrFolder.isDirectory
        // A folder is flattened into its files, so the remote folder structure is rebuilt per file
        // below.
        val files = if (isDirectory) fileOrFolder.listFilesRecursive() else listOf(fileOrFolder)

        val metadataList = files.map { file ->
            val fileName = (if (isDirectory) null else input.fileName) ?: file.name
            // The content source is chosen per file. An existing file is read from disk; otherwise
            // input starting with "http" is fetched as a URL, and anything else is uploaded as the
            // text itself.
            val content: UploadContent = when {
                file.exists() -> FileUpload(file)
                dataOrFile.startsWith("http") -> UrlUploadStream(service, dataOrFile)
                else -> StringUpload(dataOrFile)
            }
            var folder = input.folder
            val parent: DriveParent = if (folder == null) {
                // With no folder given, every file goes to the Drive root.
                DriveRootParent()
            } else {
                val mode = DriveFileMode.Normal
                if (folder.endsWith("/")) {
                    // One trailing slash is removed so that sub folder paths can be appended
                    // without doubling it.
                    folder = folder.substring(0, folder.length - 1)
                }
                // Keep the file's sub folder structure below the uploaded folder
                if (isDirectory) {
                    // The file's parent path minus the chosen local folder's path is appended, so
                    // a file in a sub folder lands in a matching remote sub folder.
                    folder += file.parent - fileOrFolder.absolutePath
                }
                val spaceConfig = DriveSpaceConfig(folder, mode, true)
                DriveParentArgs(spaceConfig, mode)
            }

            // Overwriting is off unless asked for, and the content name defaults to the file name.
            val overwriteIfExists = input.overwriteIfExists ?: false
            val contenName = input.contentName ?: fileName
            FileUploadRequest(content, fileName, parent, overwriteIfExists, contenName)
        }
        val uploadResults = driveRepository.uploadMultiple(metadataList.toTypedArray())
        val blockingResults = uploadResults.blockingGet()
        // A non-local return hands back the first failed upload, so no file is shared after any
        // failure.
        blockingResults.firstOrNull { !it.isSuccess }?.let {
            return it
        }
        if (input.publiclyShareFile == true) {
            val fileRefs = blockingResults
                .map { it.payload?.id ?: return Results.errorMessage("No file id to share") }
                .map { DriveFileRef(it) }
                .toTypedArray()
            val sharePublicResults = driveRepository.makePublicMultiple(fileRefs)
            sharePublicResults.blockingGet().firstOrNull { !it.isSuccess }?.let {
                return it
            }
        }
        return GenericResult(true, ActionInput().apply {
            // Output is filled first from the first upload's payload and then from all payloads;
            // with no uploads the first is null.
            populate(service, blockingResults.firstOrNull()?.payload)
            populate(service, blockingResults.map { it.payload }.toTypedArray())
        }, null)
    }
}
