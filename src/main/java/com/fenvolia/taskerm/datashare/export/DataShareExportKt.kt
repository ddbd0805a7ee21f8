/*
 * Imports and exports Tasker items. Imports come from an intent's URI or from a share link fetched
 * through DataShareApi, and exports go to the ShareDataConfig screen, to a data URI sent as a
 * message, or to an upload on the share server. Each import runs in the background and goes
 * through importWithImporter, which hands the loader to a TaskerDataImportAction, while
 * importOrShowError turns a failed load into an error dialog. Dialogs and nested Singles are
 * awaited with blockingGet inside background work, so each call waits on its worker thread until
 * the user answers. The functions at the end supply the fixed keys used for the share bundle and
 * the saved data.
 */
@file:JvmName("TaskerDataImporter")

package com.fenvolia.taskerm.datashare.export

import io.reactivex.Single
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.fenvolia.taskerm.dialog.MessageDialog
import com.fenvolia.taskerm.dialog.ProgressDialogController
import com.fenvolia.taskerm.dialog.showArgsDialog
import com.fenvolia.taskerm.dialog.showOkCancelDialogWithResIds
import com.fenvolia.taskerm.rx.RxUtils
import com.fenvolia.taskerm.signin.GoogleSignInHelper
import com.fenvolia.taskerm.util.handlesText
import com.fenvolia.taskerm.util.openOwnPlayStorePage
import com.fenvolia.taskerm.util.openOwnTestingPage
import com.fenvolia.taskerm.util.openUrl
import com.fenvolia.taskerm.util.sendEmailFromArgs
import com.fenvolia.taskerm.util.MessageError
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.Results
import com.fenvolia.taskerm.util.ShareText
import com.fenvolia.taskerm.util.ThrowableErrorInfo
import com.fenvolia.taskerm.util.getFormattedString
import net.ixletro.android.taskerm.AppUtil
import net.ixletro.android.taskerm.PackedObject
import net.ixletro.android.taskerm.R
import net.ixletro.android.taskerm.ResourceText
import net.ixletro.android.taskerm.TaskerDataStore
import net.ixletro.android.taskerm.TaskerItem
import java.util.concurrent.atomic.AtomicReference

fun importFromIntent(context: Activity): Single<Result> {
    return RxUtils.callSingleInBackground {
        // Picks the source URI in this order: the intent's data, then a single EXTRA_STREAM Uri,
        // then the first entry of an EXTRA_STREAM list; a missing intent at any step gives null.
        val uri =
            (context.intent?.data ?: context.intent?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
                ?: context.intent?.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                    ?.firstOrNull()
        if (uri != null) {
            // The nested Single is awaited with blockingGet on this background thread, so its
            // Result becomes this call's result; with no URI, a MessageError is returned and no
            // import is tried.
            importWithImporter(context) { importer, longSdkImportFlags ->
                importOrShowError(context) {
                    importer.importFromContentUri(context, uri, longSdkImportFlags)
                }
            }.blockingGet()
        } else MessageError("No data to import")
    }
}

/**
 * Returns the imported item, or null after showing an error dialog; a ResourceText with a resource
 * id counts as an error message, and one without it carries the item in action.
 */
private fun importOrShowError(
    activity: Activity,
    importer: () -> ResourceText
): TaskerItem? {
    // Shows the failure with OK, check update and beta buttons and waits for the answer; OK only
    // closes the dialog, the cancel result opens the app's store page and the neutral result opens
    // its testing page.
    fun showError(error: String) {
        val result = showArgsDialog(
            MessageDialog(
                activity,
                R.string.word_error,
                activity.getString(
                    R.string.dc_import_failed_tasker_version,
                    error
                ),
                R.string.button_label_ok,
                R.string.button_label_check_update,
                R.string.button_label_beta
            )
        ).blockingGet()
        when {
            result.isCancel -> activity.openOwnPlayStorePage()
            result.isNeutral -> activity.openOwnTestingPage()
        }
    }


    return try {
        val result = importer()
        if (result.hasResId()) {
            val error = result.resolve(activity)
            showError(error)
            null
        } else {
            result.action
        }
    } catch (e: Exception) {
        // An exception from the importer is shown with its message, or with toString when the
        // message is null, and the import gives null.
        showError(e.message ?: e.toString())
        null
    }
}

/**
 * The import lambda receives the target TaskerDataStore and an Int of import flags; it is wrapped
 * in a TaskerDataImportAction with an empty AtomicReference, and the action's Result is what
 * callers get.
 */
fun importWithImporter(
    context: Activity,
    `import`: (TaskerDataStore, Int) -> TaskerItem?
): Single<Result> {
    return RxUtils.callSingleInBackground(
        TaskerDataImportAction(context, AtomicReference(), `import`)
    )
}

private fun sendShareMessage(activity: Activity, s: String, taskerItem: TaskerItem) {
    // Sends s as the message body, with a subject built from the item's type name and name.
    activity.sendEmailFromArgs(
        ShareText(
            s,
            "Check out my Tasker ${taskerItem.typeName} \"${taskerItem.name}!\"",
            R.string.dc_share_text_chooser_title
        )
    )
}

fun exportProfile(
    activity: Activity,
    importable: TaskerItem,
    data: TaskerDataStore,
    requestCode: Int,
    useUri: Boolean
) {

    // The progress dialog covers only packing and saving, and it is dismissed before the share
    // screen or the URI prompt appears.
    val progress = ProgressDialogController.create(
        activity,
        R.string.dt_exporting_progress
    )

    RxUtils.runAndSubscribe {
        // Packs the whole data store, not just importable, with flag 0, and saves it under the
        // full data share link key.
        val profilePackedData = data.toPackedData(0)
        profilePackedData.saveToFile(activity, getFullDataShareLinkKey(), 0)
        progress.dismissWith(null)

        // Without useUri, the item's packed data goes to ShareDataConfig under the share path
        // prefix key, as the bundle that it reads, and the outcome returns through requestCode.
        if (!useUri) {
            activity.startActivityForResult(
                Intent(activity, ShareDataConfig::class.java)
                    .putExtra(getSharePathPrefix(), PackedObject(importable.packedData).toBundle()),
                requestCode
            )
        } else {
            // 2 is the export flag
            val url = data.getAsUrl(activity, importable, 2)
            // The URL is sent only when the user confirms with OK.
            val result = activity.showOkCancelDialogWithResIds(
                R.string.ml_export_to_uri,
                R.string.tip_export_as_data_uri
            ).blockingGet()
            if (result.isOk) {
                sendShareMessage(activity, url, importable)
            }
        }
    }
}

fun importFromShareLink(context: Activity): Single<Result> {
    return RxUtils.callSingleInBackground {
        val progress = ProgressDialogController.create(
            context,
            R.string.dc_checking_tasker_link
        )
        // A share link needs the intent's data URI; without one, the progress dialog closes and a
        // MessageError is returned.
        val url = context.intent?.data?.toString()
            ?: run {
                progress.dismissWith(null)
                return@callSingleInBackground MessageError("No data to import")
            }
        val client = DataShareApi.COMPANION.createClient(context)
        // Signs in before fetching when no account is signed in; if sign-in fails, the progress
        // dialog closes and the error is rethrown, so the Single fails.
        if (!GoogleSignInHelper.isSignedIn(context))
            try {
                GoogleSignInHelper.signInAndGetAccount(context, false).blockingGet()
            } catch (e: Throwable) {
                progress.dismissWith(null)
                throw e
            }
        // A fetch failure is shown to the user and becomes an error result instead of a thrown
        // exception.
        val share = try {
            DataShareApi.COMPANION.fetchShare(context, url, false, client)
        } catch (e: Exception) {
            progress.dismissWith(null)
            showArgsDialog(MessageDialog(context, R.string.word_error, e.message ?: e.toString(), R.string.button_label_ok)).blockingGet()
            return@callSingleInBackground Results.error(ThrowableErrorInfo(e))
        }
        // When no share was found, or the share has no data URI, the link itself is imported.
        val dataUrl = share?.dataUri ?: url

        progress.dismissWith(null)

        val result = importWithImporter(context) { importer, longSdkImportFlags ->
            importOrShowError(context) {
                importer.importFromUrl(context, dataUrl, longSdkImportFlags)
            }
        }.blockingGet()
        // Share stats are updated, and awaited, only after a successful import of a share that was
        // actually fetched.
        if (result.isSuccess && share != null) {
            client.updateDataShareStats(share.shareId, share.encryptedUser, false, true)
                .blockingGet()
        }
        result
    }

}


fun shareDataWithServer(
    activity: Activity,
    taskerData: TaskerDataStore,
    parcelable: TaskerItem?,
    shareData: ShareData?
) {
    RxUtils.runAndSubscribe {
        // Nullable so that the finally block dismisses the progress dialog only if it was created.
        var progress: ProgressDialogController? = null
        try {
            val description = shareData?.description
            // A missing share config, item or description shows an error and ends without
            // contacting the server.
            if (shareData == null || parcelable == null || description == null) {
                showArgsDialog(
                    MessageDialog(
                        activity,
                        R.string.word_error,
                        "No data to share",
                        R.string.button_label_ok
                    )
                ).blockingGet()
                return@runAndSubscribe
            }

            progress = ProgressDialogController.create(
                activity,
                R.string.dt_exporting_progress
            )
            // 2 is the export flag
            val shareUrl = taskerData.getAsUrl(activity, parcelable, 2)
            val shareName = parcelable.name
            val shareRequest = DataShareApi.COMPANION.createShareRequest(
                shareName,
                description,
                shareUrl,
                shareData.flag,
                shareData.groups
            )
            val client = DataShareApi.COMPANION.createClient(activity)
            // Uploads the request and waits for the created share, whose URL is offered below.
            val share = client.addDataShare(shareRequest).blockingGet()
            progress.dismissWith(null)
            val message = R.string.dc_data_successfully_shared.getFormattedString(
                activity,
                parcelable.typeName,
                shareName
            )
            val result = showArgsDialog(
                MessageDialog(
                    activity,
                    R.string.button_label_done,
                    message,
                    R.string.plugin_open,
                    R.string.ml_copy,
                    R.string.word_share
                )
            ).blockingGet()
            if (result.isDismissed) return@runAndSubscribe
            val shareUrl2 = share.share.url
            // OK opens the share URL, cancel hands it to handlesText, and neutral sends it with
            // sendShareMessage.
            when {
                result.isOk -> activity.openUrl(shareUrl2)
                result.isCancel -> activity.handlesText(shareUrl2)
                result.isNeutral -> sendShareMessage(activity, shareUrl2, parcelable)
            }
        } catch (e: Exception) {
            // Any failure, including a failed upload, is shown on the main thread instead of
            // propagating.
            RxUtils.runOnMain {
                AppUtil.showError(activity, e.message)
            }
        } finally {
            progress?.dismissWith(null)
        }
    }
}

/**
 * Extra key under which exportProfile passes the packed item bundle to ShareDataConfig.
 */
fun getSharePathPrefix() = "d"

fun getShareLinkPrefix() = "b"

fun getFullDataShareLinkKey() = "fulldatasharelink"

fun getShareConfigClassName() = "ShareDataConfig"
