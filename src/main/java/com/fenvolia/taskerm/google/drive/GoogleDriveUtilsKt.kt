/*
 * Wraps Google Drive Rx calls and builds their progress notifications and Drive search queries.
 * withErrorHandling turns a Single's value or error into a GenericResult holding an
 * ErrorPayloadGoogleDrive, so callers get a success flag instead of an error signal. On either
 * outcome it cancels the transfer's progress notification through buildErrorNotification, which
 * reuses buildProgressNotification with the same tag. buildFileQuery and buildFolderQuery produce
 * Drive query strings, one to find a single named item and one to list a folder's children.
 */
package com.fenvolia.taskerm.google.drive

import android.content.Context
import com.fenvolia.taskerm.google.drive.io.ErrorPayloadGoogleDrive
import com.fenvolia.taskerm.net.ResultException
import com.fenvolia.taskerm.notification.NotificationChannelInfo
import com.fenvolia.taskerm.notification.NotificationWithId
import com.fenvolia.taskerm.notification.TaskerNotification
import com.fenvolia.taskerm.retrofit.ErrorResponse
import com.fenvolia.taskerm.retrofit.RetrofitException
import com.fenvolia.taskerm.util.GenericResult
import com.fenvolia.taskerm.util.ProgressInfo
import io.reactivex.Single
import net.ixletro.android.taskerm.R

// The predicate declines every retry, whatever the count.
internal fun <TResult> Single<TResult>.withRetry(): Single<TResult> =
    retry { count: Int, error: Throwable ->
        if (count > 1) return@retry false
        return@retry false
    }

internal fun <TResult> withErrorHandling(
    single: Single<TResult>,
    context: Context,
    errorMessage: String? = null
): Single<GenericResult<TResult, ErrorPayloadGoogleDrive>> =
    single
        .map {
            // On success the progress notification tagged by errorMessage is cancelled as well, so
            // a finished transfer leaves none behind; with a null errorMessage nothing is
            // cancelled.
            buildErrorNotification(context, errorMessage)
            GenericResult<TResult, ErrorPayloadGoogleDrive>(true, it, null)
        }
        .onErrorResumeNext {
            buildErrorNotification(context, errorMessage)
            // The error carried by a ResultException must already be an ErrorPayloadGoogleDrive;
            // otherwise the cast throws inside this handler and the Single ends in error instead
            // of a failed result.
            if (it is ResultException) {
                Single.just(
                    GenericResult<TResult, ErrorPayloadGoogleDrive>(
                        false,
                        null,
                        it.error as ErrorPayloadGoogleDrive
                    )
                )
            } else if (it is RetrofitException) {
                // HTTP failures keep their status code and custom message, with no list of errors.
                Single.just(
                    GenericResult<TResult, ErrorPayloadGoogleDrive>(
                        false,
                        null,
                        ErrorPayloadGoogleDrive(
                            ErrorResponse.ErrorBody(
                                null,
                                it.code,
                                it.customMessage
                            )
                        )
                    )
                )
            } else {
                // Any other throwable gets code -1 and its own message, which may be null.
                Single.just(
                    GenericResult<TResult, ErrorPayloadGoogleDrive>(
                        false,
                        null,
                        ErrorPayloadGoogleDrive(
                            ErrorResponse.ErrorBody(
                                null,
                                -1,
                                it.message
                            )
                        )
                    )
                )
            }
        }

/**
 * Returns null when there is no message; otherwise the notification is built at 100 of 100 and
 * cancelled straight away. The message is the tag of the transfer's progress notification, so
 * that notification goes away.
 */
internal fun buildErrorNotification(context: Context, message: String?) =
    if (message != null) buildProgressNotification(
        context,
        "Error",
        false,
        message,
        ProgressInfo(100, 100)
    ).cancel() else null

// The summary tags the notification, so each transfer keeps updating and finally cancels its own.
// Flags 86016 leave the time, alert-once and button actions at their defaults.
internal fun buildProgressNotification(
    context: Context,
    fileName: String?,
    isUpload: Boolean,
    summary: String?,
    progress: ProgressInfo
) = TaskerNotification(
    context,
    "Tasker Google Drive",
    fileName,
    null, null, null, false,
    NotificationWithId(
        if (isUpload) R.drawable.hd_av_upload
        else R.drawable.hd_av_download
    ),
    null,
    summary,
    null,
    -2,
    0L, null, false, false, null,
    progress.progress.toInt(),
    progress.max?.toInt(),
    NotificationChannelInfo(
        getChannelName(),
        "Google Drive",
        "Notifications that show download and upload progress from and to Google Drive",
        1, null, null, false, null, false, null, null, 2032, null
    ),
    86016, null
)

internal fun getChannelName() = "GoogleDrive"

internal fun buildFileQuery(
    name: String,
    parentId: String?,
    isFolder: Boolean,
    isTrashed: Boolean
): String {
    // Backslashes are doubled before quotes are escaped, because the other order would double the
    // backslash just added to each quote; for example O'Neil becomes O\'Neil inside the quoted
    // name.
    val escapedName = name.replace("\\", "\\\\").replace("'", "\\'")
    var query = "trashed = $isTrashed and name = '$escapedName'"
    if (isFolder) query += " and mimeType = 'application/vnd.google-apps.folder'"
    // Trashed items are searched without a parent clause. Otherwise a null parentId means the
    // root, so buildFileQuery("a", null, true, false) gives trashed = false and name = 'a' and
    // mimeType = 'application/vnd.google-apps.folder' and 'root' in parents.
    if (!isTrashed) query += " and '${parentId ?: "root"}' in parents"
    return query
}

internal fun buildFolderQuery(parentId: String, filter: DriveItemsFilter): String {
    var query = "trashed = false and '$parentId' in parents"
    // DriveListBoth returns early, so the query then only restricts parent and trash state.
    val operator = when (filter) {
        is DriveListBoth -> return query
        is DriveListFoldersOnly -> "="
        is DriveListFilesOnly -> "!="
    }
    // For DriveListFilesOnly this appends and mimeType != 'application/vnd.google-apps.folder',
    // which keeps every child that is not a folder.
    query += " and mimeType $operator 'application/vnd.google-apps.folder'"
    return query
}
