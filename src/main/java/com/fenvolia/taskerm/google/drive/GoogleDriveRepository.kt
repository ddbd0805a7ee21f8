/*
 * Wraps a Drive API client so that files and folders can be found by id, name or slash-separated
 * path, listed, trashed, uploaded, shared and downloaded, with every public method returning an
 * RxJava Single of a GenericResult. The work inside each callable is blocking: public methods call
 * findMetadata and findOrCreateFolder, which walk path segments through findOrCreateFile and block
 * on client calls one at a time. findOrCreateFile keeps a per-instance query cache, so repeated
 * lookups on the same repository skip the network. Uploads and downloads send progress through
 * reportProgress, tagged with a per-call uuid that is also given to withErrorHandling.
 */
package com.fenvolia.taskerm.google.drive

import android.content.Context
import android.util.Log
import com.fenvolia.taskerm.google.drive.io.DriveCreationOptions
import com.fenvolia.taskerm.google.drive.io.DriveCreationOptionsFolder
import com.fenvolia.taskerm.google.drive.io.DriveMetadataV3
import com.fenvolia.taskerm.google.drive.io.DriveMetadataV3Upload
import com.fenvolia.taskerm.google.drive.io.DriveMetadatasV3
import com.fenvolia.taskerm.google.drive.io.DrivePermissionsV3Create
import com.fenvolia.taskerm.google.drive.io.DrivePermissionsV3CreateResponse
import com.fenvolia.taskerm.google.drive.io.DrivePermissionsV3MakePublic
import com.fenvolia.taskerm.google.drive.io.DrivePermissionsV3ShareFile
import com.fenvolia.taskerm.google.drive.io.ErrorPayloadGoogleDrive
import com.fenvolia.taskerm.google.drive.io.RequestsKt
import com.fenvolia.taskerm.rx.runInBackground
import com.fenvolia.taskerm.rx.singleFromCallable
import com.fenvolia.taskerm.util.GenericResult
import com.fenvolia.taskerm.util.ProgressInfo
import com.fenvolia.taskerm.util.SimpleProgressReporter
import com.fenvolia.taskerm.util.TimedProgressReporter
import io.reactivex.Single
import net.ixletro.android.taskerm.Logger
import java.io.File
import java.util.ArrayList
import java.util.UUID

/**
 * The client is lazy, so it is built from context and account on first use and reused by every
 * later call on this instance.
 */
class GoogleDriveRepository(val context: Context, val account: String) {
    val client: DriveApi by lazy { DriveApi.helper.getApi(context, account) }
    /**
     * Maps a query string to a one-element result stored by findOrCreateFile; nothing here removes
     * entries, so a name resolved once keeps returning the same metadata for this instance's
     * lifetime.
     */
    private val queryCache by lazy { DriveMetadatasMap() }
    /**
     * Used both as the page size for list calls and as the first argument to the progress
     * reporters in upload and download.
     */
    private val pageSize get() = 1000

    /**
     * Unlike findFile and trash, this lookup is not wrapped in withRetry.
     */
    fun getFile(queryInfo: GoogleDriveRequest): Single<GenericResult<DriveMetadataV3, ErrorPayloadGoogleDrive>> =
        withErrorHandling(singleFromCallable { findMetadata(queryInfo) }, context)

    fun findFile(
        args: DriveListQuery
    ): Single<GenericResult<DriveMetadatasV3, ErrorPayloadGoogleDrive>> =
        withErrorHandling(singleFromCallable {
            // A free-text search is listed as is; the other kinds first settle on a folder id and
            // then list that folder's children.
            when (val listFind = args.listFind) {
                is DriveQuerySearch ->
                    client.list(listFind.query, listFind.spaces.spacesName, pageSize).blockingGet()
                else -> {
                    // A folder given by path goes through findOrCreateFolder, so it can create
                    // folders before listing them when its config allows creation.
                    val id = when (listFind) {
                        is DriveArgsFolderSearch -> findOrCreateFolder(listFind.argsFolder).blockingGet().id
                        is DriveFolderSearch -> listFind.folderId
                        else -> throw RuntimeException("Unsupported find type")
                    }
                    // A null id is listed as "root" by listFiles.
                    listFiles(id, args.listType, listFind.spaces)
                }

            }
        }.withRetry(), context)

    /**
     * Name-based requests search with exact set to false, except DriveFileQuery, which searches
     * with exact set to true and is the only request kind that can create the file.
     */
    private fun findMetadata(
        request: GoogleDriveRequest
    ): DriveMetadataV3 =
        when (request) {
            is GoogleDriveFileRequest -> {
                // A lookup by id goes straight to the client and neither reads nor fills
                // queryCache.
                client.get(request.id).blockingGet()
            }
            is NamedFolderQuery -> {
                // The parent folder follows argsFolder's own creation setting, but the file itself
                // is never created here.
                val folder =
                    findOrCreateFolder(request.argsFolder)
                        .blockingGet()
                findOrCreateFile(
                    name = request.name,
                    parentId = folder.id,
                    exact = false,
                    mode = request.argsFolder.spaces,
                    createIfMissing = false,
                    includeTrashed = request.isInTrash
                )
            }
            is NamedPathQuery -> {
                findOrCreateFile(
                    name = request.name,
                    parentId = request.parentId,
                    exact = false,
                    mode = request.spaces,
                    createIfMissing = false,
                    includeTrashed = request.isInTrash
                )
            }
            is DriveFileQuery -> {
                val folder =
                    findOrCreateFolder(request.spaceConfig)
                        .blockingGet()
                findOrCreateFile(
                    name = request.name,
                    parentId = folder.id,
                    exact = true,
                    mode = request.spaceConfig.spaces,
                    createIfMissing = request.spaceConfig.createIfMissing,
                    includeTrashed = request.isInTrash
                )
            }
            is PathQuery -> {
                // Example: "a/b/c.txt" splits into ["a", "b", "c.txt"], so the parent is "a/b" and
                // the name is "c.txt"; "c.txt" or "/c.txt" gives an empty parent, which becomes
                // null and resolves to the root; a trailing slash leaves an empty last segment as
                // the name.
                val splits = request.path.split("/")
                val parentName = splits.subList(0, splits.size - 1).joinToString("/")
                    .takeIf { it.isNotEmpty() }
                val parentId = findOrCreateFolder(DriveSpaceConfig(parentName, request.spaces, false))
                    .blockingGet().id
                findOrCreateFile(splits.last(), parentId, false, request.spaces, false, request.isInTrash)
            }
            else -> throw RuntimeException("Unsupported request $request")
        }


    /**
     * Returns the first match for the query, creating one when none is found and createIfMissing
     * is set, or throws NoDriveResultsException otherwise.
     */
    private fun findOrCreateFile(
        name: String,
        parentId: String?,
        exact: Boolean,
        mode: DriveFileMode,
        createIfMissing: Boolean,
        includeTrashed: Boolean
    ): DriveMetadataV3 {
        val query = buildFileQuery(name, parentId, exact, includeTrashed)
        // The key is the full query, so the same name under another parent, or with other exact or
        // trash settings, is a separate entry.
        val responseFromCache = queryCache.getFile(query)
        val response = responseFromCache
            ?: client.list(query, mode.spacesName, pageSize).blockingGet()
        // With several matches, the first one in the order the server returns is used.
        val found = response?.files?.getOrNull(0)
        // Creation always goes through DriveCreationOptionsFolder with the searched name and
        // parentId.
        val await = when {
            found != null -> found
            createIfMissing -> client
                .create(
                    DriveCreationOptionsFolder(
                        name,
                        parentId
                    )
                )
                .blockingGet()
            else -> null
        }
        // Only a found or created item is cached, so a miss queries the server again next time;
        // upload catches the exception to mean "no file yet".
        return (await
            ?.also {
                queryCache[query] = DriveMetadatasV3(arrayOf(it))
            }
            ?: throw NoDriveResultsException(name))
    }

    private fun listFiles(
        name: String?,
        folder: DriveItemsFilter,
        mode: DriveFileMode
    ): DriveMetadatasV3 {
        // A null folder id lists the children of "root".
        val query = buildFolderQuery(name ?: "root", folder)
        return client
            .list(query, mode.spacesName, pageSize)
            .blockingGet()
    }

    /**
     * Resolves the file with findMetadata and then updates only its trashed state, so passing
     * false moves it back out of the trash.
     */
    fun trash(
        queryInfo: GoogleDriveRequest,
        trashed: Boolean
    ): Single<GenericResult<DriveMetadataV3, ErrorPayloadGoogleDrive>> {
        return withErrorHandling(
            singleFromCallable {
                val fileMeta = findMetadata(queryInfo)
                // The update options are built with the current name, so a file without a name
                // fails instead of being updated.
                val name = fileMeta.name ?: throw RuntimeException("File to trash has no namme")
                client
                    .update(fileMeta.id, DriveCreationOptions(name, null, arrayOf(), null, trashed))
                    .blockingGet()
            }.withRetry()
            , context
        )
    }

    /**
     * Example: "a//b/" filters to ["a", "b"]; "a" is searched with a null parent and "b" under the
     * id found for "a". A null name yields a fixed root metadata without any network call, while
     * "/" filters to an empty list, leaves folder null and throws.
     */
    private fun findOrCreateFolder(config: DriveSpaceConfig): Single<DriveMetadataV3> = singleFromCallable {
        config.name
            ?.split("/")
            ?.filter { it != "" }
            ?.let {
                var folder: DriveMetadataV3? = null
                for (folderName in it) {
                    folder = findOrCreateFile(
                        name = folderName,
                        parentId = folder?.id,
                        exact = true,
                        mode = config.spaces,
                        createIfMissing = config.createIfMissing,
                        includeTrashed = config.includeTrashed
                    )
                }
                folder ?: throw RuntimeException("Folder ${config.name} not found")
            }
            ?: DriveMetadataV3(
                "root",
                "Root folder",
                RequestsKt.getMIME_TYPE_GOOGLE_DRIVE_FOLDER(),
                null, null, null, null
            )
    }

    /**
     * Single.concat subscribes to the uploads one after another, so they run in sequence and the
     * results keep the input order.
     */
    fun uploadMultiple(multiple: Array<FileUploadRequest>): Single<List<GenericResult<DriveMetadataV3Upload, ErrorPayloadGoogleDrive>>> {
        return Single.concat(multiple.map { upload(it) }).toList()
    }

    /**
     * Sharing starts only after every upload has succeeded, and each uploaded file is shared with
     * the same address.
     */
    fun uploadAndShare(multiple: Array<FileUploadRequest>, emailAddress: String):  Single<List<GenericResult<DriveMetadataV3Upload, ErrorPayloadGoogleDrive>>> = singleFromCallable {
        val uploadResults = uploadMultiple(multiple).blockingGet()
        // If any upload failed, the upload results are returned unchanged and nothing is shared.
        if (uploadResults.any{!it.isSuccess}) return@singleFromCallable uploadResults
        // Uploaded files are shared with the requested address
        val shares = uploadResults.map {
            // Results without a payload id are skipped, so the share list can be shorter than the
            // upload list.
            it.payload?.id?.let {
                FileEmailPair(it, emailAddress)
            }
        }.filterNotNull()
        val shareResults = shareFileMultiple(shares.toTypedArray()).blockingGet()
        // Any failed share replaces the whole result with a single error entry, so callers no
        // longer get the per-file upload results.
        if (shareResults.any{!it.isSuccess}) return@singleFromCallable listOf(GenericResult<DriveMetadataV3Upload, ErrorPayloadGoogleDrive>(false, null, ErrorPayloadGoogleDrive("Couldn't share after upload")))
        else return@singleFromCallable uploadResults
    }

    fun upload(args: FileUploadRequest): Single<GenericResult<DriveMetadataV3Upload, ErrorPayloadGoogleDrive>> {
        // The same uuid tags every progress notification and the error handling for this upload.
        val uuid = UUID.randomUUID().toString()
        return withErrorHandling(singleFromCallable {
            val progressReporter = SimpleProgressReporter(pageSize) { reportProgress(it, uuid, args.contentName, true) }
            progressReporter.report(ProgressInfo(null, 0, message = "Checking file for upload..."))
            val parentId = when (val target = args.parent) {
                is DriveParentId -> target.id
                is DriveParentArgs -> findOrCreateFolder(target.args).blockingGet().id
                else -> throw RuntimeException("Unsupported upload target $target")
            }
            // In replace mode the target is looked up by name under the parent, and a missing file
            // simply leads to a new upload.
            val currentFileId = if (args.isReplace) {
                val existingFileOrNull = try {
                    findMetadata(NamedPathQuery(args.fileName, parentId, args.parent.spaces, false))
                } catch (e: NoDriveResultsException) {
                    null
                }
                // Same content already uploaded, so nothing is sent
                if (existingFileOrNull != null && existingFileOrNull.md5Checksum == args.content.md5Checksum.blockingGet()) {
                    // The false flag marks that the existing file was returned without sending any
                    // content.
                    return@singleFromCallable DriveMetadataV3Upload(existingFileOrNull, false)
                }
                // A null id here, as when replace mode is off, makes the upload below create a new
                // file.
                existingFileOrNull?.id
            } else null
            val options = DriveCreationOptions(
                args.fileName,
                parentId,
                args.contentName
            )
            // Setting the Google Docs MIME type on the options asks Drive to convert the content
            // into a document.
            if (args.isConvertToDoc) {
                options.mimeType = "application/vnd.google-apps.document"
            }
            val uploaded = when {
                // updateExisting returns a wrapper, and its v3 field holds the metadata that
                // uploadNew returns directly.
                currentFileId == null -> DriveApi.helper.uploadNew(context, account, args.content, options, progressReporter)
                    .blockingGet()
                else -> DriveApi.helper
                    .updateExisting(context, account, currentFileId, args.content, options, progressReporter)
                    .blockingGet()
                    .v3
            }
            DriveMetadataV3Upload(uploaded, true)
        }.withRetry(), context, uuid)
    }

    /**
     * Runs sequentially through Single.concat, giving one result per reference in input order.
     */
    fun makePublicMultiple(multiple: Array<DriveFileRef>): Single<List<GenericResult<DrivePermissionsV3CreateResponse, ErrorPayloadGoogleDrive>>> =
        Single.concat(multiple.map { makePublic(it) }).toList()

    fun makePublic(args: DriveFileRef): Single<GenericResult<DrivePermissionsV3CreateResponse, ErrorPayloadGoogleDrive>> =
        createPermission(args.fileId, DrivePermissionsV3MakePublic())

    fun share(args: FileEmailPair): Single<GenericResult<DrivePermissionsV3CreateResponse, ErrorPayloadGoogleDrive>> =
        createPermission(args.fileId, DrivePermissionsV3ShareFile(args.emailAddress))

    /**
     * Shares each pair in sequence; uploadAndShare uses this after its uploads.
     */
    fun shareFileMultiple(multiple: Array<FileEmailPair>): Single<List<GenericResult<DrivePermissionsV3CreateResponse, ErrorPayloadGoogleDrive>>> =
        Single.concat(multiple.map { share(it) }).toList()

    /**
     * Every permission call is retried through withRetry before withErrorHandling builds the
     * result.
     */
    private fun createPermission(
        fileId: String,
        permission: DrivePermissionsV3Create
    ): Single<GenericResult<DrivePermissionsV3CreateResponse, ErrorPayloadGoogleDrive>> =
        withErrorHandling(singleFromCallable { client.createPermission(fileId, false, permission).blockingGet() }.withRetry(), context)

    /**
     * The file is resolved through getFile before any bytes are fetched, so the reporter can be
     * given the file's size as a total.
     */
    fun <T> download(args: DriveRequest<T>): Single<GenericResult<T, ErrorPayloadGoogleDrive>> {
        val uuid = UUID.randomUUID().toString()
        return singleFromCallable {
            reportProgress(ProgressInfo(null, 0, message = "Checking file info for download..."), uuid, args.contentName, false)
            val fileInfo = getFile(args.queryInfo).blockingGet()
            // A failed lookup returns its own error payload and no download is attempted.
            if (!fileInfo.isSuccess) return@singleFromCallable GenericResult<T, ErrorPayloadGoogleDrive>(false, null, fileInfo.error)
            val progressReporter =
                TimedProgressReporter(pageSize, fileInfo.payload?.size) { reportProgress(it, uuid, args.contentName, false) }
            val id =
                fileInfo.payload?.id ?: throw RuntimeException("No file Id from file info for download")

            // The download has its own retry and error handling, tied to the same uuid as the
            // progress messages.
            withErrorHandling(
                DriveApi.helper
                    .download(context, account, args.resultClass, id, progressReporter, args.result)
                    .withRetry(),
                context,
                uuid
            ).blockingGet()
        }
    }

    /**
     * The request's toString is used as the content name shown in progress messages; no target
     * object is passed for a string result.
     */
    fun downloadString(queryInfo: GoogleDriveRequest): Single<GenericResult<String, ErrorPayloadGoogleDrive>> =
        download(DriveRequest(queryInfo, String::class.java, queryInfo.toString(), null))


    fun downloadToFile(
        queryInfo: GoogleDriveRequest,
        file: File
    ): Single<GenericResult<File, ErrorPayloadGoogleDrive>> =
        download(DriveRequest(queryInfo, File::class.java, queryInfo.toString(), file))

    fun downloadIntoDirectory(
        directory: File,
        metadatasV3: Array<DriveMetadataV3>
    ): Single<GenericResult<List<File>, ErrorPayloadGoogleDrive>> =
        downloadFilesInto(directory, DriveMetadatasV3(metadatasV3))

    /**
     * Downloads every listed file into directory in sequence and returns their File objects only
     * if all of them succeed.
     */
    fun downloadFilesInto(
        directory: File,
        metadatasV3: DriveMetadatasV3
    ): Single<GenericResult<List<File>, ErrorPayloadGoogleDrive>> {
        return withErrorHandling(
            singleFromCallable {
                val downloadedFiles = ArrayList<File>()
                if (!directory.isDirectory) {
                    throw RuntimeException("Provided file is not directory")
                }
                val files = metadatasV3.files ?: throw RuntimeException("No metadata to download into directory")
                // fileInDirectory runs while the list of Singles is built, so a name that resolves
                // outside the directory aborts the call before any download starts.
                Single.concat(files.map {
                    val file = fileInDirectory(directory, it.name)
                    downloadedFiles.add(file)
                    downloadToFile(
                        GoogleDriveFileRequest(it.id),
                        file
                    )
                }).toList()
                    .blockingGet()
                    .firstOrNull { !it.isSuccess }
                    ?.let {
                        // Only the first failure's message is reported, after every download has
                        // been attempted; files written earlier stay on disk.
                        throw RuntimeException(it.error?.errorMessage ?: "Unknown Error")
                    }
                downloadedFiles
            },
            context
        )
    }

    /**
     * Rejects names whose canonical path leaves directory. Example: with directory /data/d, the
     * name "../e" resolves to /data/e, which lacks the "/data/d/" prefix and throws.
     */
    private fun fileInDirectory(directory: File, name: String?): File {
        val file = File(directory, name)
        val basePath = directory.canonicalFile.path
        // The trailing separator stops a sibling such as /data/dx from matching the prefix
        // /data/d.
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        if (!file.canonicalFile.path.startsWith(prefix)) {
            throw RuntimeException("File name $name is not inside the download directory")
        }
        return file
    }

    /**
     * A message set in progress is used as is; otherwise one is built from byte counts, switching
     * to MB only when a total is known and above 10240 kB. Example: current 5,242,880 and total
     * 20,971,520 give 5120 and 20480 kB, and since 20480 exceeds 10240 they become 5 and 20 MB.
     */
    private fun reportProgress(progress: ProgressInfo, uuid: String, name: String, isUpload: Boolean) {
        runInBackground {
            val message = progress.message ?: run {
                val actionString =
                    (if (isUpload) "Uploading" else "Downloading") + " $name..."
                var unit = "kB"
                var current = progress.current / 1024
                val total = progress.total?.let{ it / 1024 }?.let {
                    if (it > 10240) {
                        unit = "MB"
                        current /= 1024
                        it / 1024
                    } else it
                }
                "$actionString ($current $unit" + (total?.let { "/$it $unit" } ?: "") + ")"
            }
            // Each message goes both to the app Logger and to Logcat under the same channel name.
            Logger.log(getChannelName(), message)
            Log.v(getChannelName(), message)
            buildProgressNotification(
                context,
                message,
                isUpload,
                uuid,
                progress
            ).apply {
                // With the sleep flag set, the notification is left for a second and then
                // cancelled; otherwise the background task waits until it has been shown.
                if (progress.sleep) {
                    Thread.sleep(1000)
                    cancel()
                }
                else show().blockingGet()
            }
        }
    }
}
