/*
 * Runs an NFC activity in one of two modes, fixed by the launch action. Launched by scanForTag, it
 * turns on foreground dispatch while resumed and shows an OK/Cancel dialog. Each tag that arrives
 * goes to onNewIntent, which may offer to format a writable tag that has no text payload, then
 * finishes. Launched any other way, onCreate checks the permission, hands the launch intent to
 * nfcTasker.handleIntent and finishes at once. The dialog's subscription is kept in pendingScan
 * from onResume until onDestroy.
 */
package com.fenvolia.taskerm.nfc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fenvolia.taskerm.dialog.showOkCancelDialog
import com.fenvolia.taskerm.dialog.showOkDialog
import com.fenvolia.taskerm.dialog.showYesNoDialog
import com.fenvolia.taskerm.dialog.ProgressDialogController
import com.fenvolia.taskerm.helper.PermissionActivityHelper
import com.fenvolia.taskerm.helper.ResultCallback
import com.fenvolia.taskerm.rx.EventBusRx
import com.fenvolia.taskerm.rx.handleError
import com.fenvolia.taskerm.rx.runAsCompletable
import com.fenvolia.taskerm.rx.syncToAsync
import com.fenvolia.taskerm.util.checkPermissionWithDialog
import com.fenvolia.taskerm.util.MessageError
import com.fenvolia.taskerm.util.PermissionRequester
import com.fenvolia.taskerm.util.getString
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Predicate
import net.ixletro.android.taskerm.R

class ActivityNFCTag : Activity(), ResultCallback {
    val helper: PermissionActivityHelper<ActivityNFCTag> by lazy {
        PermissionActivityHelper(
            this
        )
    }
    private val nfcTasker by lazy { NFCTasker(this) }
    /**
     * Read once on first access, so the mode stays fixed for this instance even when onNewIntent
     * delivers other intents.
     */
    private val startedForScanInForeground by lazy { intent?.action == "ACTION_SCAN_IN_FOREGROUND" }
    /**
     * Stays null until the scan dialog is first shown; onResume uses it to avoid showing a second
     * dialog.
     */
    private var pendingScan: Disposable? = null


    companion object {
        /**
         * Inside syncToAsync this blocks until NFC is enabled and then starts the activity. The
         * Single succeeds with the first NfcTagData published on the event bus after it
         * subscribes.
         */
        fun scanForTag(context: Context): Single<NfcTagData> {
            return syncToAsync {
                NfcUtils.setNfcEnabled(context, true).blockingAwait()
                context.startActivity(Intent(context, ActivityNFCTag::class.java).apply {
                    action = "ACTION_SCAN_IN_FOREGROUND"
                    // Needed because the context may not be an Activity, and starting an activity
                    // from such a context requires a new task.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                })
                // wait for the next scanned tag published on the event bus
                (EventBusRx.publisher.filter(Predicate<Any> { it is NfcTagData }) as Observable<NfcTagData>).firstOrError() as Single<NfcTagData>
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // In foreground-scan mode all work happens in onResume and onNewIntent instead.
        if (startedForScanInForeground) return
        // When the check fails, the intent is not handled and finish is not reached.
        if (!checkPermissionWithDialog(
                2076,
                R.string.en_nfc_tag,
                R.string.dc_nfc_tag_explained,
                "https://youtu.be/t3cbS3aez6M"
            )
        ) return
        // The completable is handed to the helper and finish follows immediately, without waiting
        // for it to complete.
        val completable = nfcTasker.handleIntent(intent, true, null)
        helper.subscribeCompletable(completable)
        finish()
    }

    override fun onResume() {
        super.onResume()
        if (!startedForScanInForeground) return
        try {
            // While resumed, this sends scanned tags to onNewIntent; if enabling fails, the error
            // is shown and the activity closes.
            nfcTasker.enableForegroundDispatch(this)
        } catch (e: Exception) {
            this.handleError(e)
            releaseAndFinish()
            return
        }
        // onResume runs again after each pause while the dialog is up, so a second dialog is
        // skipped while one is pending.
        if (pendingScan != null) return
        // OK, Cancel and an error all end the scan the same way.
        pendingScan = showOkCancelDialog(this, R.string.dt_scan_nfc, R.string.dc_scan_nfc_tag)
            .subscribe({ releaseAndFinish() }, { releaseAndFinish() })
    }

    private fun releaseAndFinish() {
        nfcTasker.clearTag()
        finish()
    }

    override fun onPause() {
        try {
            if (startedForScanInForeground) {
                // Disabled before super.onPause, pairing with the enable in onResume.
                nfcTasker.disableForegroundDispatch(this)
            }
        } catch (e: Exception) {
            this.handleError(e)
        }
        super.onPause()
    }

    override fun onDestroy() {
        // The dialog stays up across a pause, so its result is dropped only with the activity.
        pendingScan?.dispose()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (!startedForScanInForeground) return
        // A tag that has no text payload and is writable gets a format offer. A tag whose Ndef
        // holds a URI also counts as having no text payload. doFinally closes the activity on
        // every path, including a declined offer.
        helper.subscribeCompletable(
            nfcTasker.handleIntent(intent, false) { runAsCompletable { it.tag?.run {
        if (!hasTextPayload && isWritable) {
            val formatResponse =
                showYesNoDialog(
                    this@ActivityNFCTag,
                    R.string.an_nfc_tag,
                    R.string.dc_nfc_tag_not_formatted_offer_format
                ).blockingGet()
            if (!formatResponse.isOk()) {
                showOkDialog(this@ActivityNFCTag, R.string.an_nfc_tag, getString(R.string.dc_nfc_tag_not_formatted_with_test)).blockingGet()
                // Leaves only the run block; the surrounding doFinally still finishes the
                // activity.
                return@run
            }

            //format with payload
            val payload = R.string.dc_nfc_tag_test_payload.getString(this@ActivityNFCTag)
            val progressDialogController =
                ProgressDialogController.create(this@ActivityNFCTag, R.string.dc_formatting)
            try {
                // Writes through Ndef if the tag has it, otherwise formats through NdefFormatable.
                write(payload).blockingAwait()
                progressDialogController.dismiss()
                showOkDialog(
                    this@ActivityNFCTag,
                    R.string.an_nfc_tag,
                    R.string.dc_nfc_tag_formatted_with_test.getString(this@ActivityNFCTag, payload)
                ).blockingGet()
            } catch (e: Exception) {
                showOkDialog(
                    this@ActivityNFCTag,
                    R.string.an_nfc_tag,
                    R.string.dc_nfc_tag_cant_format.getString(this@ActivityNFCTag, payload)
                ).blockingGet()
            } finally {
                // Also closes the progress dialog when the write throws.
                progressDialogController.dismiss()
            }
        }
    } } }.doFinally { finish() }
        )
    }

    override fun onResult(permissions: PermissionRequester, result: MessageError) {
    }
}
