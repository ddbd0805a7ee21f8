/*
 * Gives an activity that is also a ResultCallback helpers for permission requests, setting and
 * value pickers, and dialogs, all run as Rx subscriptions through SubscriptionHelper. Permission
 * requests go through withPermissions. It keeps at most one outstanding PermissionRequester in
 * permissionCallback, and the activity must forward onRequestPermissionsResult so that requester
 * receives the grant results. Picker methods write the chosen value into a Spinner or EditText
 * taken from caller-supplied arrays, so the arrays must be long enough for the indices used.
 * Singles wrapped by the base class are also observed on the main thread, which lets callbacks
 * here touch views.
 */
package com.fenvolia.taskerm.helper

import com.fenvolia.taskerm.util.SdkLevel
import android.annotation.TargetApi
import android.app.Activity
import android.app.NotificationChannel
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.fenvolia.taskerm.dialog.pickSecureSetting
import com.fenvolia.taskerm.dialog.showAppPicker
import com.fenvolia.taskerm.dialog.showCancelDialog
import com.fenvolia.taskerm.dialog.showDelayPicker
import com.fenvolia.taskerm.dialog.showImagePicker
import com.fenvolia.taskerm.dialog.showNotificationChannelPicker
import com.fenvolia.taskerm.dialog.showTipDialog
import com.fenvolia.taskerm.dialog.ProgressDialogController
import com.fenvolia.taskerm.rx.completableFrom
import com.fenvolia.taskerm.rx.handleException
import com.fenvolia.taskerm.rx.observeInMain
import com.fenvolia.taskerm.securesettings.SettingValue
import com.fenvolia.taskerm.securesettings.SettingsTable
import com.fenvolia.taskerm.util.AndroidVersions
import com.fenvolia.taskerm.util.ItemKind
import com.fenvolia.taskerm.util.MessageError
import com.fenvolia.taskerm.util.PayloadSuccess
import com.fenvolia.taskerm.util.PermissionReasonFactory
import com.fenvolia.taskerm.util.PermissionRequester
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.SuccessResult
import com.fenvolia.taskerm.util.insertText
import io.reactivex.Single
import io.reactivex.functions.Consumer
import net.ixletro.android.taskerm.ActionInfoUtil
import net.ixletro.android.taskerm.AppUtil
import net.ixletro.android.taskerm.StartupInit
import net.ixletro.android.taskerm.LocationContext
import net.ixletro.android.taskerm.R
import net.ixletro.android.taskerm.SearchPopup
import net.ixletro.android.taskerm.Task
import net.ixletro.android.taskerm.TaskerDataStore

/**
 * T must be both an Activity and a ResultCallback: the activity serves as context for requesters
 * and dialogs, and its onResult receives denied permission outcomes.
 */
open class PermissionActivityHelper<T>(val activity: T) :
    SubscriptionHelper(activity) where T : Activity, T : ResultCallback {

    /**
     * Non-null only while a request is outstanding; it also makes withPermissions refuse new
     * requests until the grant callback clears it.
     */
    private var permissionCallback: PermissionRequester? = null

    /**
     * Results that arrive when no request is outstanding are dropped.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        permissionCallback?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Uses the special API permission set for an action code; the same code, tagged
     * ItemKind.Action, builds the PermissionReasonFactory passed to the request.
     */
    @JvmOverloads
    fun withPermissionsForActionCode(
            actionCode: Int,
            what: Int,
            then: Runnable? = null
    ) {
        val requester = PermissionRequester.forSpecialApiPermissionSet(activity, actionCode, what)
        withPermissions(requester, then, PermissionReasonFactory(actionCode, ItemKind.Action))
    }

    /**
     * Same flow as the action variant, but uses the plain API permission set and ItemKind.State.
     */
    @JvmOverloads
    fun withPermissionsForStateCode(
            stateCode: Int,
            what: Int,
            then: Runnable? = null
    ) {
        val requester = PermissionRequester.forApiPermissionSet(activity, stateCode, what)
        withPermissions(requester, then, PermissionReasonFactory(stateCode, ItemKind.State))
    }

    /**
     * Same flow, but uses the phone-state permission set and ItemKind.Event.
     */
    @JvmOverloads
    fun withPermissionsForEventCode(
            eventCode: Int,
            what: Int,
            then: Runnable? = null
    ) {
        val requester = PermissionRequester.forPhoneStateApiPermissionSet(activity, eventCode, what)
        withPermissions(requester, then, PermissionReasonFactory(eventCode, ItemKind.Event))
    }

    /**
     * Returns true only when a request was started. It returns false when another request is
     * pending, in which case then is not run, or when everything is already granted, in which case
     * then runs synchronously before returning.
     */
    @JvmOverloads
    fun withPermissions(
            permissions: PermissionRequester,
            then: Runnable? = null,
            permissionReasonFactory: PermissionReasonFactory? = null
    ): Boolean {
        if (permissionCallback != null) return false

        if (permissions.isAllGranted()) {
            then?.run()
            return false
        }
        permissionCallback = permissions
        // The callback field is cleared first, so a new request started from then or from onResult
        // is not rejected as still pending.
        subscribeSingle(permissions.requestIfNeeded(activity, permissionReasonFactory)) { resultGrant ->
            permissionCallback = null
            // On denial, each permission is re-checked with isRequestedBefore. For example, with
            // [A, B] where only A was requested before, the checks give [SuccessResult,
            // MessageError(B)], so the message is shown and onResult is called; if all checks
            // pass, then still runs.
            if (resultGrant is MessageError) {
                subscribeSingleNoCallback(
                        permissions.permissions
                                .map { permission ->
                                    Single.fromCallable<Result> {
                                        if (with(permissions) { activity.isRequestedBefore(permission) }) SuccessResult() else MessageError(permission)
                                    }
                                }
                                .run {
                                    // concat runs the checks one after another in list order and
                                    // toList collects them. A thrown error becomes a one-item
                                    // failing list, so the denial branch still reports it.
                                    Single
                                            .concat(this)
                                            .toList()
                                            .onErrorResumeNext {
                                                Single.just(arrayListOf<Result>(MessageError(it)))
                                            }
                                            .doOnSuccess { results ->
                                                // If any permission check failed, report the error and let the activity handle it
                                                if (results.any { !it.isSuccess }) {
                                                    AppUtil.showShortMessage(context, resultGrant.message)
                                                    activity.onResult(permissions, resultGrant)
                                                } else {
                                                    then?.run()
                                                }
                                            }
                                }
                )
            } else {
                then?.run()
            }
        }
        return true
    }

    /**
     * Adds main-thread observation on top of the base wrapping, so subscriber callbacks in this
     * class may update views.
     */
    override fun <T : Any> wrapSingle(single: Single<T>): Single<T> {
        return super.wrapSingle(single).observeInMain()
    }

    /**
     * The first spinner's selected position chooses which secure settings table is used.
     */
    fun getSecureSettingsSpec(argSpinners: Array<Spinner>): SettingsTable =
            ActionInfoUtil.secureSettingsTable(argSpinners[0].selectedItemPosition)

    /**
     * Expects at least one spinner and five edit texts: index 1 receives the key, index 2 the
     * value, and index 4 is only read.
     */
    @JvmOverloads
    protected fun selectCustomSettingBase(
            argSpinners: Array<Spinner>,
            argEditTextViews: Array<EditText>,
            secureSettings: Boolean,
            onImportedSecureSetting: Consumer<SettingValue>? = null
    ) {
        // The setting picker opens only after the root single succeeds, and the table is read from
        // the spinner at that moment.
        subscribeSingleKt(StartupInit.rootObservable(activity, false)) {
            val settingsTable = getSecureSettingsSpec(argSpinners)
            subscribeSingleKt(pickSecureSetting(activity, settingsTable, secureSettings)) { resultValueInfoTable ->
                if (resultValueInfoTable !is PayloadSuccess<*>) return@subscribeSingleKt
                val valueInfoTable = resultValueInfoTable.payload as SettingValue
                val value: String = valueInfoTable.key
                // The setting type's enum ordinal is used directly as the spinner position, so the
                // spinner entries must follow that enum's order.
                val index = valueInfoTable.type.ordinal
                argSpinners[0].setSelection(index)
                val name = valueInfoTable.value
                argEditTextViews[1].setText(value)
                // If field 4 already has text, the value field and onImportedSecureSetting are
                // both skipped; the spinner and key field are still updated.
                if (argEditTextViews[4].text.isNotEmpty()) return@subscribeSingleKt
                argEditTextViews[2].setText(name)
                onImportedSecureSetting?.accept(valueInfoTable)
            }
        }
    }

    fun runWithProgress(
            title: Int,
            runnable: Runnable
    ) {
        // The dialog is dismissed in finally, so it closes even when the runnable throws.
        val dialog = ProgressDialogController.create(activity, title)
        subscribeCompletable(
                completableFrom {
                    try {
                        runnable.run()
                    } finally {
                        dialog.dismiss()
                    }
                }
        )
    }

    /**
     * Returns true when nothing is needed: below Oreo, or when the GPS or network provider is
     * enabled. Otherwise it shows a warning and returns false at once, and the dialog's outcome
     * does not change that return value.
     */
    fun checkLocationProviders(): Boolean {
        if (SdkLevel.isPreOreo()) return true

        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val (enabledGps, enabledNetwork) = Pair(
                LocationContext.isProviderEnabled(locationManager, LocationManager.GPS_PROVIDER),
                LocationContext.isProviderEnabled(locationManager, LocationManager.NETWORK_PROVIDER)
        )
        if (!enabledGps && !enabledNetwork) {
            subscribeSingle(showCancelDialog(
                    activity,
                    R.string.warning_dialog_title,
                    R.string.dc_need_location_access_wifi_cell
            )) {
                // Exceptions from opening the location settings screen are passed to
                // handleException instead of propagating.
                try {
                    if (it.isOk)
                        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                } catch (e: Exception) {
                    handleException(activity, e)
                }
            }
        } else return true

        return false
    }

    /**
     * The pick is ignored below Oreo, where notification channels do not exist. A null selection
     * leaves the field unchanged.
     */
    @TargetApi(26)
    fun selectNotificationChannel(argEditTextViews: Array<EditText>, channelEditTextIndex: Int) {
        subscribeSingle(showNotificationChannelPicker(activity)) {
            if (SdkLevel.isPreOreo())
                return@subscribeSingle

            val channelId = it.value?.id ?: return@subscribeSingle
            argEditTextViews[channelEditTextIndex].setText(channelId)
        }
    }

    /**
     * Replaces the field's text with the delay picker's result.
     */
    fun showTextPicker(argEditTextViews: Array<EditText>, editTextIndex: Int) {
        subscribeSingle(showDelayPicker(activity)) {
            argEditTextViews[editTextIndex].setText(it)
        }
    }

    /**
     * The picked items are joined with joinToString's default comma-space separator, so ["a", "b"]
     * becomes "a, b".
     */
    fun showMultiSelectPicker(argEditTextViews: Array<EditText>, editTextIndex: Int) {
        subscribeSingle(showImagePicker(activity)) {
            argEditTextViews[editTextIndex].setText(it.joinToString())
        }
    }

    /**
     * Inserts the picked app's payload with insertText instead of overwriting the field's text.
     */
    fun showVariablePicker(argEditTextViews: Array<EditText>, editTextIndex: Int) {
        subscribeSingle(showAppPicker(activity)) { resultPackage ->
            insertText(argEditTextViews[editTextIndex], resultPackage.payload)
        }
    }

    fun showMessageDialog(messageId: Int) {
        subscribeSingleNoCallback(showTipDialog(activity, messageId))
    }

    /**
     * Passes the title id as the tip dialog's message argument, so this shows the same dialog as
     * showMessageDialog with that id.
     */
    fun showDialogWithTitle(title: Int) {
        subscribeSingleNoCallback(showTipDialog(activity, title))
    }

    /**
     * Opens a text popup prefilled with the task's name, if it has one, and renames the task when
     * the popup is accepted. A failed rename reopens the popup with the same arguments, so
     * onDismiss runs only after a successful rename. Cancelling the popup invokes nothing.
     */
    fun showPopupMenu(task: Task, anchor: View, data: TaskerDataStore, onDismiss: () -> Unit) {
        val popup = SearchPopup(activity, if (task.hasName()) task.getName() else null)
        popup
                .setOnDismissListener(object : SearchPopup.OnDismissListener {
                    override fun onDismiss(searchPopup: SearchPopup) {
                        if (!popup.isCancelled() && popup.isAccepted()) {
                            val name = popup.getEnteredText()
                            if (!task.rename(activity, data, task.callerIndex, name)) {
                                showPopupMenu(task, anchor, data, onDismiss)
                                return
                            }
                            onDismiss.invoke()
                        }
                    }
                })
        popup.show(anchor, true)
    }
}
