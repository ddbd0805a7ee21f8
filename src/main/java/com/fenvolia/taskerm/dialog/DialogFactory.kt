/*
 * Builds the app's message, tip, permission and picker dialogs as RxJava Singles that emit the
 * user's answer. Almost every message dialog goes through showArgsDialog, which passes a
 * WeakHandler from createDialogFlow to a TextPromptDialog. The handler turns each platform Message
 * into a DialogMessage and completes a SingleSubject. Multi-step flows such as the permission
 * grant, secure-setting pick, sensor setup and image and delay pickers run inside
 * singleOnBackground and call blockingGet on one dialog after another. cachedSecureSettings is the
 * only mutable top-level state, and it links two successive calls of pickSecureSetting.
 */
@file:JvmName("DialogFactory")

package com.fenvolia.taskerm.dialog

import android.annotation.TargetApi
import android.app.Activity
import android.app.NotificationChannel
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Message
import androidx.annotation.StringRes
import com.fenvolia.taskerm.adb.AdbCommand
import com.fenvolia.taskerm.adb.ActionList
import com.fenvolia.taskerm.adb.InputKeyCommand
import com.fenvolia.taskerm.adb.ShellAction
import com.fenvolia.taskerm.adb.InputTextCommand
import com.fenvolia.taskerm.contacts.ContactData
import com.fenvolia.taskerm.genericaction.ContactMimeType
import com.fenvolia.taskerm.genericaction.GenericActionActivityPickShortcut
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestDoNotDisturbAccess
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestNotificationAccess
import com.fenvolia.taskerm.genericaction.GenericActionActivitySelectApp
import com.fenvolia.taskerm.genericaction.GenericActionPickContact
import com.fenvolia.taskerm.genericaction.GenericActionPickContactWithMimeType
import com.fenvolia.taskerm.media.MediaKeyController
import com.fenvolia.taskerm.navigationbar.IconProvider
import com.fenvolia.taskerm.notification.TaskerNotification
import com.fenvolia.taskerm.notification.NotificationChannelHelper.deleteChannel
import com.fenvolia.taskerm.notification.NotificationChannelHelper.getNotificationChannels
import com.fenvolia.taskerm.preference.PreferenceUtils
import com.fenvolia.taskerm.rx.singleOnBackground
import com.fenvolia.taskerm.rx.singleOnMainThread
import com.fenvolia.taskerm.rx.subscribeConsumerWithToast
import com.fenvolia.taskerm.rx.subscribeWithToast
import com.fenvolia.taskerm.securesettings.SecureSettings
import com.fenvolia.taskerm.securesettings.SecureSettingsWithValues
import com.fenvolia.taskerm.securesettings.SettingsTable
import com.fenvolia.taskerm.telephony.SimCards.SimCardsAccess
import com.fenvolia.taskerm.util.AppBasic
import com.fenvolia.taskerm.util.ErrorInfo
import com.fenvolia.taskerm.util.GenericResult
import com.fenvolia.taskerm.util.MessageError
import com.fenvolia.taskerm.util.PayloadSuccess
import com.fenvolia.taskerm.util.PermissionRequester
import com.fenvolia.taskerm.util.TaskerCommandInfoImpl
import com.fenvolia.taskerm.util.ResourceText
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.CommandRequest
import com.fenvolia.taskerm.util.ShellRunner
import com.fenvolia.taskerm.util.StringErrorInfo
import com.fenvolia.taskerm.util.SuccessResult
import com.fenvolia.taskerm.util.Text
import net.ixletro.android.taskerm.Util
import com.fenvolia.taskerm.util.buildRangeCondition
import com.fenvolia.taskerm.util.HandlerKt
import com.fenvolia.taskerm.util.describeSensor
import com.fenvolia.taskerm.util.getFormattedString
import com.fenvolia.taskerm.util.getSensorString
import com.fenvolia.taskerm.util.isContinuous
import com.fenvolia.taskerm.util.isOneShot
import com.fenvolia.taskerm.util.processPaths
import com.fenvolia.taskerm.util.runForResult
import com.fenvolia.taskerm.util.sensorManager
import com.fenvolia.taskerm.util.sensors
import com.fenvolia.taskerm.util.setOrientation
import com.fenvolia.taskerm.util.sleep
import com.fenvolia.taskerm.util.camelCaseToWords
import com.fenvolia.taskerm.util.showShortToast
import com.fenvolia.taskerm.util.showToast
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.SingleSubject
import java.util.concurrent.atomic.AtomicReference
import net.ixletro.android.taskerm.ActionEdit
import net.ixletro.android.taskerm.Condition
import net.ixletro.android.taskerm.ConditionEval
import net.ixletro.android.taskerm.ActionCondition
import net.ixletro.android.taskerm.TaskerDataStore
import net.ixletro.android.taskerm.LockHelper
import net.ixletro.android.taskerm.R
import net.ixletro.android.taskerm.ActionIcon
import net.ixletro.android.taskerm.StartupInit
import net.ixletro.android.taskerm.Task
import net.ixletro.android.taskerm.TextPromptDialog

/**
 * Folds a boolean into a 0/1 flag so that goneCheckbox can be merged into the integer checkbox
 * value passed to MessageDialog.
 */
internal fun Boolean.toIntFlag() = if (this) 1 else 0

// Settings snapshot taken before the user changes a setting, compared on the next pick
var cachedSecureSettings: SecureSettingsWithValues? = null

fun getDialogMessageTag() = "DialogMessage"

/**
 * Core of every dialog Single: block shows a dialog wired to the handler, and the first mapped
 * message that stopWhen lets through completes the subject. A message that stopWhen rejects is
 * dropped and the subject stays pending, so the dialog can send several messages before one ends
 * the flow.
 */
fun <TDialogMessage : DialogMessage> createDialogFlowWithMapper(
    block: (WeakHandler<SingleSubject<TDialogMessage>>) -> Unit,
    stopWhen: ((TDialogMessage) -> Boolean)?,
    getDialogMessage: (Message) -> TDialogMessage
): Single<TDialogMessage> {
    return singleOnMainThread {
        val singleSubject = SingleSubject.create<TDialogMessage>()
        // The handler holds the subject, and getDialogMessage maps each raw Message before
        // stopWhen sees it.
        val handler = WeakHandler(singleSubject) { subject, message ->
            val dialogItem = getDialogMessage(message)
            if (stopWhen != null && stopWhen(dialogItem)) {
                return@WeakHandler
            }
            // A SingleSubject ignores onSuccess after the first one, so later button messages
            // cannot change an answer already delivered.
            subject.onSuccess(dialogItem)
        }
        // block runs only after the handler exists, because the dialog needs the handler when it
        // is created.
        block(handler)
        singleSubject
    }
}

/**
 * Default mapper wraps the raw Message in a DialogMessage, and a null stopWhen means the first
 * message ends the flow.
 */
fun createDialogFlow(
    block: (WeakHandler<SingleSubject<DialogMessage>>) -> Unit,
    stopWhen: ((DialogMessage) -> Boolean)? = null
): Single<DialogMessage> {
    return createDialogFlowWithMapper(block, stopWhen) { DialogMessage(it) }
}

/**
 * Resolves every Text argument against the activity, builds the prompt dialog with the flow's
 * handler, applies maxLines and hands the dialog to args through setFragment before showing it.
 * The Single resolves with whichever DialogMessage the dialog sends first.
 */
fun showArgsDialog(args: MessageDialog): Single<DialogMessage> {
    return createDialogFlow({ handler ->
        val mi = TextPromptDialog.create(
            handler,
            args.title.resolve(args.activity),
            args.message?.resolve(args.activity),
            args.positiveLabel?.resolve(args.activity),
            args.negativeLabel?.resolve(args.activity),
            args.neutralLabel?.resolve(args.activity),
            args.inputType,
            args.defaultText,
            0,
            args.iconRes
        )
        mi.setMaxLines(args.maxLines)
        args.setFragment(mi)
        mi.show(args.activity)
    })
}

/**
 * The overloads differ only in whether title and message are resource ids or strings, and all of
 * them use yes/no labels. icon defaults to -1 and is passed in MessageDialog's sixth position.
 */
@JvmOverloads
fun showYesNoDialog(
    activity: Activity,
    @StringRes title: Int,
    message: String?,
    icon: Int = -1
) = showArgsDialog(
    MessageDialog(
        activity,
        title,
        message,
        R.string.button_label_yes,
        R.string.button_label_no,
        icon
    )
)

@JvmOverloads
fun showYesNoDialog(
    activity: Activity,
    @StringRes title: Int,
    @StringRes message: Int,
    icon: Int = -1
) = showArgsDialog(
    MessageDialog(
        activity,
        title,
        message,
        R.string.button_label_yes,
        R.string.button_label_no,
        icon
    )
)

@JvmOverloads
fun showYesNoDialog(
    activity: Activity,
    title: String,
    message: String?,
    icon: Int = -1
) = showArgsDialog(
    MessageDialog(
        activity,
        title,
        message,
        R.string.button_label_yes,
        R.string.button_label_no,
        icon
    )
)

/**
 * Same shape as the yes/no dialog, but the two buttons carry the true/false words.
 * promptForParameter reads the answer through isPositive.
 */
@JvmOverloads
fun showTrueFalseDialog(
    activity: Activity,
    title: String,
    message: String?,
    icon: Int = -1
) = showArgsDialog(
    MessageDialog(
        activity,
        title,
        message,
        R.string.word_true,
        R.string.word_false,
        icon
    )
)

/**
 * Enable/disable variant, with enable in the positive slot and disable in the negative slot.
 */
@JvmOverloads
fun showEnableDisableDialog(
    activity: Activity,
    title: String,
    message: String?,
    icon: Int = -1
) = showArgsDialog(
    MessageDialog(
        activity,
        title,
        message,
        R.string.pl_enable,
        R.string.ml_disable,
        icon
    )
)

/**
 * The checkbox value is checkBoxValue OR'd with the goneCheckbox flag. For example, checkBoxValue
 * 2 with goneCheckbox true gives 2 or 1 = 3, and null with false gives 0. A null maxLines becomes
 * 0.
 */
@JvmOverloads
fun showOkCancelDialog(
    activity: Activity,
    title: String,
    message: String?,
    icon: Int = -1,
    goneCheckbox: Boolean = false,
    checkboxText: String? = null,
    checkBoxValue: Int? = null,
    minLines: Int = 0,
    maxLines: Int? = null
) = showArgsDialog(
    MessageDialog(
        activity,
        title,
        message,
        R.string.button_label_ok,
        R.string.button_label_cancel,
        icon,
        goneCheckbox,
        (checkBoxValue ?: 0) or goneCheckbox.toIntFlag(),
        checkboxText,
        maxLines ?: 0,
        null
    )
)

/**
 * Resource-title variant: the checkbox value is just the goneCheckbox flag, with no extra bits,
 * and max lines is fixed at 0. showDelayPicker uses this overload with the message string as the
 * default text.
 */
@JvmOverloads
fun showOkCancelDialog(
    activity: Activity,
    @StringRes title: Int,
    message: String?,
    icon: Int = -1,
    goneCheckbox: Boolean = false,
    checkboxText: String? = null
) = showArgsDialog(
    MessageDialog(
        activity,
        title,
        message,
        R.string.button_label_ok,
        R.string.button_label_cancel,
        icon,
        goneCheckbox,
        goneCheckbox.toIntFlag(),
        checkboxText,
        0,
        null
    )
)

/**
 * Variant with both title and message as resource ids, and the same checkbox handling as the
 * resource-title overload above.
 */
@JvmOverloads
fun showOkCancelDialog(
    activity: Activity,
    @StringRes title: Int,
    @StringRes message: Int,
    icon: Int = -1,
    goneCheckbox: Boolean = false,
    checkboxText: String? = null
) = showArgsDialog(
    MessageDialog(
        activity,
        title,
        message,
        R.string.button_label_ok,
        R.string.button_label_cancel,
        icon,
        goneCheckbox,
        goneCheckbox.toIntFlag(),
        checkboxText,
        0,
        null
    )
)

/**
 * Extension shorthand that passes this activity into the resource-id OK/Cancel overload with all
 * other defaults.
 */
fun Activity.showOkCancelDialogWithResIds(@StringRes title: Int, @StringRes message: Int) =
    showOkCancelDialog(this, title, message)

/**
 * Passes -1 in the positive-label slot and gives only a cancel label.
 */
@JvmOverloads
fun showCancelDialog(
    activity: Activity,
    @StringRes title: Int,
    @StringRes message: Int,
    icon: Int = -1,
    goneCheckbox: Boolean = false
) = showArgsDialog(
    MessageDialog(
        activity,
        title,
        message,
        -1,
        R.string.button_label_cancel,
        icon,
        goneCheckbox,
        goneCheckbox.toIntFlag(),
        null,
        0,
        null
    )
)

// Skipped once the user has chosen to stop being reminded of this text
@JvmOverloads
fun showYesNoDialogWithStopReminding(
    activity: Activity,
    @StringRes title: Int,
    @StringRes message: Int,
    stopRemindingKey: Text? = null
): Single<DialogMessage> {
    // With no explicit key, the message resource itself becomes the key, so each distinct message
    // is tracked on its own.
    val key = stopRemindingKey ?: ResourceText(activity, message)
    // runTipOnce receives a fallback Single emitting DialogMessage(0), the value this file marks
    // as the positive button, together with isNeutral as the test on the dialog's answer. The
    // stop-reminding label travels in the slot the yes/no overload calls icon.
    return PreferenceUtils.runTipOnce(activity, key, { Single.just(DialogMessage(0)) }, { it.isNeutral }) {
        showYesNoDialog(activity, title, message, R.string.button_label_stop_reminding)
    }
}

fun showOkCancelDialogWithStopReminding(
    activity: Activity,
    @StringRes title: Int,
    message: String
): Single<DialogMessage> {
    // Same run-once pattern as above, but keyed by a TaskerCommandInfoImpl built from the literal
    // message string.
    return PreferenceUtils.runTipOnce(activity, TaskerCommandInfoImpl(message), { Single.just(DialogMessage(0)) }, { it.isNeutral }) {
        showOkCancelDialog(activity, title, message, R.string.button_label_stop_reminding)
    }
}

/**
 * Formats the resource message into a string first, so the run-once key in showInfoDialog is built
 * from the resolved text.
 */
fun showTipDialogWithTitle(
    activity: Activity,
    @StringRes title: Int,
    @StringRes message: Int
): Single<DialogMessage> {
    return showInfoDialog(
        activity,
        title,
        message.getFormattedString(activity)
    )
}

fun showInfoDialog(
    activity: Activity,
    @StringRes title: Int,
    message: String
): Single<DialogMessage> {
    // OK sits in the positive slot, -1 in the negative slot and the stop-reminding label in the
    // third label slot. runTipOnce is again given isNeutral and a fallback of DialogMessage(0).
    return PreferenceUtils.runTipOnce(activity, TaskerCommandInfoImpl(message), { Single.just(DialogMessage(0)) }, { it.isNeutral }) {
        showArgsDialog(
            MessageDialog(
                activity,
                title,
                message,
                R.string.button_label_ok,
                -1,
                R.string.button_label_stop_reminding
            )
        )
    }
}

/**
 * Tip wrapper that uses the shared tip title and takes the run-once path through
 * showTipDialogWithTitle.
 */
fun showTipDialog(activity: Activity, @StringRes message: Int): Single<DialogMessage> {
    return showTipDialogWithTitle(activity, R.string.tip_dialog_title, message)
}

/**
 * Like showTipDialog, but for a message that is already a string.
 */
fun showTipTextDialog(activity: Activity, message: String): Single<DialogMessage> {
    return showInfoDialog(activity, R.string.tip_dialog_title, message)
}

/**
 * Goes straight to showOkResDialog without runTipOnce, so this tip has no stop-reminding handling.
 */
fun showTipOkDialog(activity: Activity, @StringRes message: Int): Single<DialogMessage> {
    return activity.showOkResDialog(R.string.tip_dialog_title, message)
}

/**
 * Subscribes at once with an empty success consumer through subscribeWithToast and returns only
 * the Disposable, so callers never see which button was pressed.
 */
fun showWarningDialog(
    activity: Activity,
    @StringRes message: Int
): Disposable = showTipDialogWithTitle(
    activity,
    R.string.warning_dialog_title,
    message
).subscribeWithToast(activity) { }

/**
 * Single-button dialog whose only label is OK. The null message is passed through to MessageDialog
 * as given.
 */
fun showOkDialog(
    activity: Activity,
    @StringRes title: Int,
    message: String?
) = showArgsDialog(
    MessageDialog(
        activity,
        title,
        message,
        R.string.button_label_ok
    )
)

/**
 * String-title extension counterpart of showOkDialog.
 */
fun Activity.showOkTextDialog(
    title: String,
    message: String?
) = showArgsDialog(
    MessageDialog(
        this,
        title,
        message,
        R.string.button_label_ok
    )
)

/**
 * Resource-id extension counterpart, used by the tip, storage and restart prompts in this file.
 */
fun Activity.showOkResDialog(
    @StringRes title: Int,
    @StringRes message: Int
) = showArgsDialog(
    MessageDialog(
        this,
        title,
        message,
        R.string.button_label_ok
    )
)

/**
 * Resolves the text with Util.getText and passes no button labels at all.
 */
fun showWarningTextDialog(activity: Activity, @StringRes text: Int) = showArgsDialog(
    MessageDialog(
        activity,
        R.string.warning_dialog_title,
        Util.getText(activity, text)
    )
)

/**
 * Returns null rather than a Single when no data store is given. Otherwise it lists the store's
 * tasks sorted by the Alpha order and labels each row with the task name.
 */
fun showTaskPicker(activity: Activity, contextRunner: TaskerDataStore?): Single<TypedMessage<Task>>? {
    val tasks = contextRunner?.getSortedTasks(-2, Task.SortOrder.Alpha) ?: return null
    return showSingleChoiceDialog(
        ItemListDialog(
            activity,
            R.string.taskselect_title,
            tasks,
            true,
            { task: Task -> DialogItem(task.name) }
        )
    )
}

/**
 * Explanation dialog with OK and No labels. Callers read the answer themselves.
 */
fun showNotificationListenerDialog(activity: Activity) = showArgsDialog(
    MessageDialog(
        activity,
        R.string.dt_need_notification_listener,
        R.string.dc_need_notification_listener,
        R.string.button_label_ok,
        R.string.button_label_no
    )
)

/**
 * Two-call flow. On the first call the user picks list or find. List shows the selected table and
 * returns the chosen setting. Find snapshots every setting into cachedSecureSettings and returns a
 * SuccessResult with no payload. On the next call the snapshot is diffed against freshly loaded
 * settings, and the user picks from the changed entries.
 */
fun pickSecureSetting(
    activity: Activity,
    selectedSecureSettingType: SettingsTable,
    askToggle: Boolean
): Single<Result> {
    return singleOnBackground<Result> {

        // Shows a progress dialog while blocking on the load. With current false the table is
        // passed as null, and both the snapshot and the later comparison use that same load, so
        // the two match.
        fun getSettings(current: Boolean = false): SecureSettingsWithValues {
            val dialog = ProgressDialogController.create(activity, R.string.dc_getting_settings)
            val result = SecureSettingsWithValues.load(activity, if (current) selectedSecureSettingType else null).blockingGet()
            dialog.dismiss()
            return result
        }

        val cached = cachedSecureSettings
        if (cached != null) {
            // The cache is cleared before the diff, so the following call starts the list/find
            // question again whatever happens in this one.
            cachedSecureSettings = null
            val diff = getSettings().diffFrom(cached).blockingGet()
            // An empty diff means nothing changed between the snapshot and now. The user is told
            // so, and the flow ends with an error result.
            if (diff.size == 0) {
                showArgsDialog(
                    MessageDialog(
                        activity,
                        R.string.dialog_title_setting,
                        R.string.no_differences_found
                    )
                ).blockingGet()
                return@singleOnBackground MessageError("no differences found")
            }
            // A dismissed list yields a null value, which becomes a MessageError.
            val selection = showSingleChoiceDialog(
                ItemListDialog(activity, R.string.dialog_title_setting, diff)
            ).blockingGet().value
                ?: return@singleOnBackground MessageError("no setting selected")
            // The toggle question appears only when askToggle is set and both the old and new
            // values are toggleable. A yes replaces the new value with SecureSettings.toggleKey on
            // the selected object itself.
            if (askToggle && selection.oldSetting.isToggleable && selection.newSetting.isToggleable &&
                showYesNoDialog(activity, R.string.dialog_title_setting, R.string.dc_is_toggle_custom_setting_want).blockingGet().isPositive
            ) {
                selection.newSetting.value = SecureSettings.toggleKey
            }
            return@singleOnBackground PayloadSuccess(selection.newSetting)
        }
        // The positive button is labelled find and the negative button is labelled with the
        // setting title. Only a negative answer takes the list path.
        val question = showArgsDialog(
            MessageDialog(
                activity,
                R.string.dialog_title_setting,
                R.string.dc_want_to_find_or_list_setting,
                R.string.ml_find,
                R.string.dialog_title_setting
            )
        ).blockingGet()
        if (question.isNegative) {
            val setting = showSingleChoiceDialog(
                ItemListDialog(activity, R.string.dialog_title_setting, getSettings(true))
            ).blockingGet().value
                ?: return@singleOnBackground MessageError("no setting selected")
            return@singleOnBackground PayloadSuccess(setting)
        }
        // The snapshot is stored before the user is sent off to change the setting, and the next
        // call diffs against it.
        cachedSecureSettings = getSettings()
        showArgsDialog(
            MessageDialog(
                activity,
                R.string.dialog_title_setting,
                R.string.dc_ok_change_setting_then_come_back_and_press_again
            )
        ).blockingGet()
        // A SuccessResult without a payload tells the caller that no setting is chosen yet and
        // that the flow continues on the next call.
        SuccessResult()
    }
}

/**
 * Below Android 8 the user sees only a toast, and DialogMessage(1), marked as the negative button,
 * is emitted without any dialog.
 */
fun showVolumeLongPressPermission(activity: Activity): Single<DialogMessage> {
    return if (Util.isBelowOreo()) {
        Single.create {
            "Need at least Android 8 to handle long volume press events".showToast(activity)
            // negative button
            it.onSuccess(DialogMessage(1))
        }
    } else {
        showPermissionGrantDialog(
            activity,
            "volume_long_press_grant",
            "android.permission.SET_VOLUME_KEY_LONG_PRESS_LISTENER",
            R.string.dc_volume_key_permission_explain
        )
    }
}

/**
 * Below Android 8 no grant is needed, so the positive result is emitted at once.
 */
fun showMediaKeyPermission(activity: Activity): Single<DialogMessage> {
    return if (Util.isBelowOreo()) {
        // positive button
        Single.just(DialogMessage(0))
    } else {
        showPermissionGrantDialog(
            activity,
            "media_key_listener_grant",
            "android.permission.SET_MEDIA_KEY_LISTENER",
            R.string.dc_media_key_listener_permission_explain
        )
    }
}

/**
 * Each wrapper below pairs a help page id with the permission string that pm grant receives.
 */
fun showAdbWifiPermission(activity: Activity) = showPermissionGrantDialog(
    activity,
    "adb_wifi",
    "android.permission.ADB_WIFI",
    R.string.dc_adb_wifi_permission_explain
)

fun showDeviceOwnerPermission(activity: Activity) = showPermissionGrantDialog(
    activity,
    "device_owner",
    "android.permission.BIND_DEVICE_ADMIN",
    R.string.dc_device_owner_permission_explain
)

fun showDumpPermission(activity: Activity) = showPermissionGrantDialog(
    activity,
    "dump_grant",
    "android.permission.DUMP",
    R.string.dc_dump_permission_explain
)

/**
 * Delegates to the read-logs grant with the logcat explanation text.
 */
fun showReadLogsPermission(activity: Activity): Single<DialogMessage> {
    return showReadLogsPermissionWithText(activity, R.string.dc_read_logs_permission_logcat_explain)
}

/**
 * The only grant in this file that passes restartApp as true, so after the root path the app's own
 * package is force-stopped.
 */
fun showReadLogsPermissionWithText(
    activity: Activity,
    @StringRes text: Int
): Single<DialogMessage> {
    return showPermissionGrantDialog(
        activity,
        "read_logs_grant",
        "android.permission.READ_LOGS",
        text,
        true
    )
}

/**
 * Shows an explanation, and any answer other than positive passes through unchanged. On a positive
 * answer, an unrooted device goes to grantAction. A rooted device is asked whether to use root: a
 * no goes to grantAction, and a yes runs pm grant, confirms success and, when restartApp is set,
 * force-stops the app. The success confirmation is skipped on failure, but the restart step still
 * runs.
 */
@JvmOverloads
fun showPermissionGrantDialog(
    activity: Activity,
    helpId: String = "secure_setting_grant",
    permission: String = "android.permission.WRITE_SECURE_SETTINGS",
    @StringRes text: Int = R.string.dc_secure_settings_permission_explain,
    restartApp: Boolean = false
): Single<DialogMessage> = showArgsDialog(
    MessageDialog(
        activity,
        R.string.dt_missing_permissions,
        text.getFormattedString(activity),
        R.string.button_label_ok,
        R.string.button_label_no
    )
).flatMap {
    if (!it.isPositive) Single.just(it) else
        singleOnBackground {
            // Without root the user is sent to the help page to grant the permission manually
            fun grantAction(): DialogMessage {
                // Opening the help page needs storage access. A storage explanation is shown first
                // when not everything is granted, and any error from that dialog is swallowed as
                // DialogMessage(1).
                val requester = PermissionRequester.forStoragePermissions(activity)
                if (!requester.isAllGranted()) {
                    activity.showOkResDialog(R.string.dt_storage_access, R.string.dc_to_access_help_tasker_needs_storage)
                        .onErrorResumeNext { _: Throwable -> Single.just(DialogMessage(1)) }
                        .blockingGet()
                }
                // A refused storage request ends with DialogMessage(1) and the help page is never
                // opened.
                if (!requester.requestIfNeeded(activity).blockingGet().isSuccess()) {
                    return DialogMessage(1)
                }
                ActionEdit.showHelp(activity, helpId, null)
                return DialogMessage(0)
            }
            // Root is checked by blocking on rootObservable, so the dialog flow waits for that
            // check.
            if (!StartupInit.rootObservable(activity, false).blockingGet()) {
                return@singleOnBackground grantAction()
            }
            val question = showArgsDialog(
                MessageDialog(
                    activity,
                    R.string.pl_use_root,
                    R.string.dc_since_device_rooted_grant_perimssion,
                    R.string.button_label_ok,
                    R.string.button_label_no
                )
            ).blockingGet()
            if (!question.isPositive) {
                return@singleOnBackground grantAction()
            }
            // Runs, for example, "pm grant <this package> android.permission.DUMP" when called
            // from showDumpPermission, and blocks until the shell returns.
            val result = ShellRunner.runner.execute(CommandRequest("pm grant ${activity.packageName} $permission", true, 10000L)).blockingGet()
            if (result.isSuccess) {
                showArgsDialog(
                    MessageDialog(
                        activity,
                        R.string.button_label_done,
                        R.string.dc_permissions_granted,
                        R.string.button_label_ok
                    )
                ).blockingGet()
            }
            // am force-stop on the app's own package ends its processes, so the DialogMessage(0)
            // after this may never reach the subscriber.
            if (restartApp) {
                activity.showOkResDialog(R.string.dt_restart_needed, R.string.dc_restart_needed_permissions).blockingGet()
                ShellRunner.runner.execute(CommandRequest("am force-stop ${activity.packageName}", true, 10000L)).blockingGet()
            }
            DialogMessage(0)
        }
}

/**
 * Returns success immediately when nothing needs requesting. Otherwise an OK answer launches the
 * notification-access request activity, and any other answer resolves to error. The default error
 * is built from the activity at each call.
 */
@JvmOverloads
fun ensureNotificationAccess(
    activity: Activity,
    error: MessageError = PermissionRequester.createSettingsDenied(activity)
): Single<Result> {
    if (PermissionRequester.forNotificationAccessPermissions(activity).hasNoPermissionsToRequest()) {
        return Single.just<Result>(SuccessResult())
    }
    return showArgsDialog(
        MessageDialog(
            activity,
            R.string.dt_missing_permissions,
            R.string.dc_notification_access_permission_explain.getFormattedString(activity),
            R.string.button_label_ok,
            R.string.button_label_no
        )
    ).flatMap {
        if (it.isPositive) {
            GenericActionActivityRequestNotificationAccess().run(activity)
        } else
            Single.just<Result>(error)
    }
}

/**
 * The dialog has only an OK button, and the result is always error after it closes, so this
 * function never obtains root access itself.
 */
@JvmOverloads
fun ensureRootAccess(
    activity: Activity,
    error: MessageError = PermissionRequester.createSettingsDenied(activity)
): Single<Result> {
    if (PermissionRequester.forSuperuserPermissions(activity).hasNoPermissionsToRequest()) {
        return Single.just<Result>(SuccessResult())
    }
    return showArgsDialog(
        MessageDialog(
            activity,
            R.string.dt_missing_permissions,
            R.string.dc_need_root_access.getFormattedString(activity),
            R.string.button_label_ok
        )
    ).flatMap { Single.just<Result>(error) }
}

/**
 * Like ensureNotificationAccess, except that a failure from the request activity is also replaced
 * by error.
 */
@JvmOverloads
fun ensureDndAccess(
    activity: Activity,
    error: MessageError = PermissionRequester.createSettingsDenied(activity)
): Single<Result> {
    if (PermissionRequester.forNotificationPolicyPermissions(activity).hasNoPermissionsToRequest()) {
        return Single.just<Result>(SuccessResult())
    }
    return showArgsDialog(
        MessageDialog(
            activity,
            R.string.dt_missing_permissions,
            R.string.dc_need_dnd_access.getFormattedString(activity),
            R.string.button_label_ok,
            R.string.button_label_no
        )
    ).flatMap {
        if (it.isPositive) {
            GenericActionActivityRequestDoNotDisturbAccess().run(activity)
                .onErrorResumeNext { _: Throwable -> Single.just<Result>(error) }
        } else
            Single.just<Result>(error)
    }
}

/**
 * Explanation dialog only, and the caller decides what to do with the answer.
 */
fun showOverlayPermissionDialog(activity: Activity) = showArgsDialog(
    MessageDialog(
        activity,
        R.string.dt_missing_permissions,
        R.string.dc_draw_overlay_permission_explain.getFormattedString(activity),
        R.string.button_label_ok,
        R.string.button_label_no
    )
)

/**
 * Blocks on the HTML dialog. Normal completion maps to DialogMessage(0), and any Exception maps to
 * DialogMessage(1) instead of failing the Single.
 */
fun showHtmlActionDialog(args: HtmlDialogConfig): Single<DialogMessage> {
    return singleOnBackground {
        try {
            ActionDialogHTML(
                args.docName,
                args.style
            ).run(args.context).blockingGet()
            DialogMessage(0)
        } catch (e: Exception) {
            DialogMessage(1)
        }
    }
}

/**
 * LockHelper builds the dialog around the flow's handler, so that dialog's first message completes
 * the Single.
 */
fun showPluginDialog(activity: Activity): Single<DialogMessage> =
    createDialogFlow({
        LockHelper.create(activity, it).show(activity)
    })

/**
 * A result that is not a GenericResult becomes a failed GenericResult with an "Unknown error"
 * message, so callers always get a GenericResult back.
 */
fun showAppPicker(context: Context): Single<GenericResult<String, ErrorInfo>> =
    GenericActionActivitySelectApp()
        .run(context)
        .map { it as? GenericResult<String, ErrorInfo> ?: GenericResult(false, null, StringErrorInfo("Unknown error")) }

/**
 * Resolves with an empty TypedMessage when below Oreo, when no channel list is available, or after
 * telling the user the list is empty. A long click on a row deletes that channel and reopens the
 * picker. The reopened picker uses the default category argument, not the caller's.
 */
@TargetApi(26)
@JvmOverloads
fun showNotificationChannelPicker(
    activity: Activity,
    defaultCategory: String? = TaskerNotification.getDefaultChannelInfo(activity).channelId
): Single<TypedMessage<NotificationChannel>> =
    singleOnBackground {
        val noSelection = TypedMessage<NotificationChannel>()
        if (Util.isBelowOreo()) {
            return@singleOnBackground noSelection
        }
        val appNotificationsId = R.string.dc_notification_category
        val notificationChannels = getNotificationChannels(
            activity,
            defaultCategory
        ) ?: return@singleOnBackground noSelection

        if (notificationChannels.isEmpty()) {
            activity.showOkResDialog(
                appNotificationsId,
                R.string.dc_you_didnt_create_any_categories_yet
            ).blockingGet()
            return@singleOnBackground noSelection
        }
        val selectedCategory = showSingleChoiceDialog(
            ItemListDialog(
                activity,
                appNotificationsId,
                notificationChannels,
                true,
                { channel: NotificationChannel -> DialogItem(channel.name.toString()) },
                null, null, null, null,
                R.string.tip_long_click_to_delete,
                null, null, null, null, null
            )
        ).blockingGet()
        // For a long click, the deletion toast and the tip are shown before deleteChannel runs,
        // and the recursive call blocks for the next choice.
        if (selectedCategory.message.cancelPressed) { //long clicked
            R.string.message_deleted.getFormattedString(activity).showShortToast(activity)
            showTipDialogWithTitle(
                activity,
                appNotificationsId,
                R.string.dc_delete_categories_doesnt_change_properties
            ).blockingGet()
            deleteChannel(activity, selectedCategory.value?.id)
            return@singleOnBackground showNotificationChannelPicker(activity).blockingGet()
        }
        selectedCategory
    }

/**
 * Offers two options whose lambdas run only after one is picked, on the background thread. The
 * fixed wait asks for one value with "1" as the default. The continuous option asks for a start
 * value, defaulting to "0", and an end value, then wraps them with
 * MediaKeyController.wrapContinuousText. Cancelling at any point yields an empty string.
 */
fun showDelayPicker(activity: Activity): Single<String> {
    return singleOnBackground {
        val length = ResourceText(activity, R.string.dc_wait_for_some_time_button_press) {
            showOkCancelDialog(
                activity,
                R.string.dc_how_much_time_to_wait_to_trigger,
                "1",
                goneCheckbox = true
            ).blockingGet().text
        }
        val durationFromTo = ResourceText(activity, R.string.dc_trigger_every_second_while_button_pressed) {
            val from = showOkCancelDialog(
                activity,
                R.string.dc_how_much_time_to_wait_to_trigger,
                "0",
                goneCheckbox = true
            ).blockingGet().text
            // An empty start value skips the second prompt and returns "". A null end value is
            // treated as "".
            if (from.isNullOrEmpty()) {
                ""
            } else {
                val to = showOkCancelDialog(
                    activity,
                    R.string.dc_stop_triggering_at_which_time,
                    "",
                    goneCheckbox = true
                ).blockingGet().text ?: ""
                MediaKeyController.wrapContinuousText(from, to)
            }
        }

        // The selected ResourceText's action is run here. A null action result or no selection
        // both collapse to "".
        showSingleChoiceDialog(
            ItemListDialog(
                activity,
                R.string.dt_select_time_option,
                arrayListOf(
                    length, durationFromTo
                ),
                false
            )
        ).blockingGet().value?.let { it.action() ?: "" } ?: ""
    }
}

/**
 * Lists only the bonded devices from the default adapter, each labelled with its device name.
 */
fun Activity.showBluetoothDevicePicker(): Single<TypedMessage<BluetoothDevice>> =
    showSingleChoiceDialog(
        ItemListDialog(
            this,
            R.string.an_bluetooth_connection,
            BluetoothAdapter.getDefaultAdapter().bondedDevices.toList(),
            true,
            { device: BluetoothDevice -> DialogItem(device.name) }
        )
    )

@JvmOverloads
fun showImagePicker(activity: Activity, allowMultiple: Boolean = false): Single<Array<String>> =
    singleOnBackground {
        val imageTypes = arrayListOf(
            R.string.application_icon to R.drawable.mw_browse_files_apps,
            R.string.pl_file to R.drawable.mw_browse_files_file,
            R.string.pl_url to R.drawable.mw_browse_files_url
        )
        val selectedImageType = showSingleChoiceDialog(
            ItemListDialog(
                activity,
                R.string.cn_image,
                imageTypes,
                false,
                { type: Pair<Int, Int> ->
                    DialogItem(
                        type.first.getFormattedString(activity),
                        ActionIcon(activity.resources, type.second)
                    )
                }
            )
        ).blockingGet().value
            ?: throw RuntimeException("Didn't select image type")
        when (selectedImageType.first) {
            R.string.pl_file ->
                pickFiles(activity, "image/*", allowMultiple).blockingGet()
            R.string.pl_url ->
                arrayOf(
                    showArgsDialog(MessageDialog(activity, R.string.pl_url, null, R.string.button_label_ok, -1, -1, true, 1, null, 0, null)).blockingGet().text
                        ?: throw RuntimeException("Didn't enter a URL")
                )
            R.string.application_icon ->
                arrayOf(
                    IconProvider.appUri(showAppPicker(activity).blockingGet().payload)
                        ?: throw RuntimeException("Didn't select an app")
                )
            else ->
                throw RuntimeException("Not a valid type of image selection")
        }
    }

/**
 * Storage permission is requested only when the context is an Activity. A single returned URI
 * comes from dataString. Otherwise each clip item with a non-null URI is collected: for example,
 * three picked items give three strings, and an empty clip gives an empty array. All paths pass
 * through processPaths before returning.
 */
fun pickFiles(context: Context, type: String, allowMultiple: Boolean): Single<Array<String>> =
    singleOnBackground {
        if (context is Activity && !PermissionRequester.forStoragePermissions(context).requestIfNeeded(context).blockingGet().isSuccess()) {
            throw RuntimeException("No file read permissions")
        }
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            setType(type)
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
        }
        val data = intent.runForResult(context).blockingGet()
        val clipData = data.clipData
        val paths = if (data.dataString != null) {
            arrayListOf(data.dataString!!)
        } else {
            if (clipData == null) {
                throw RuntimeException("Couldn't get result")
            }
            arrayListOf<String>().apply {
                for (i in 0 until clipData.itemCount) {
                    val file = clipData.getItemAt(i)
                    val uri = file.uri
                    if (uri != null) {
                        add(uri.toString())
                    }
                }
            }
        }
        paths.processPaths(context).toTypedArray()
    }

/**
 * Casts the payload to an Intent and serialises it with toUri(0). A payload of any other type
 * makes the cast throw, which fails the Single.
 */
fun pickShortcutDialog(context: Context): Single<String> =
    GenericActionActivityPickShortcut()
        .run(context)
        .flatMap { Single.just(((it as GenericResult<*, *>).payload as Intent).toUri(0)) }

/**
 * An empty or null mimeType picks a contact using filter. Otherwise filter is ignored and the
 * mime-type picker is used. A failed result throws with its own error message.
 */
@JvmOverloads
fun pickContact(context: Context, mimeType: String? = null, filter: ContactMimeType? = null): Single<ContactData> =
    singleOnBackground {
        with(
            if (mimeType.isNullOrEmpty())
                GenericActionPickContact(filter)
            else
                GenericActionPickContactWithMimeType(mimeType)
        ) {
            val result = run(context).blockingGet()
            if (result.isSuccess.not())
                throw RuntimeException(result.errorMessage)
            (result as? GenericResult<ContactData, *>)?.payload ?: throw RuntimeException("Couldn't get contact")
        }
    }

/**
 * Exported to Java as showSensorPicker. Unless showAll is set, one-shot sensors are left out, and
 * a long click shows the sensor's description. After the pick, the user chooses between the
 * sensor's string name (positive) and its numeric type as text (negative). A dismissal fails with
 * the cancelled message, and a device with no sensor list fails at once.
 */
@JvmName("showSensorPicker")
@JvmOverloads
fun dialogPickSensor(activity: Activity, showAll: Boolean = true): Single<SensorInfo> {
    val sensors = activity.sensors
    return if (sensors != null) {
        showSingleChoiceDialog(
            ItemListDialog(
                activity,
                R.string.cn_sensor,
                sensors.filter {
                    showAll || !it.isOneShot
                },
                true,
                { sensor: Sensor -> DialogItem(sensor.name) },
                null,
                { sensor: Sensor ->
                    showOkDialog(
                        activity,
                        R.string.cn_sensor,
                        sensor.describeSensor(activity)
                    ).subscribeWithToast(activity) { }
                },
                null, null,
                R.string.tip_sensor_long_click_info,
                null, null, null, null, null
            )
        ).flatMap {
            singleOnBackground {
                val sensor =
                    it.value
                        ?: throw RuntimeException(R.string.word_cancelled.getFormattedString(activity))
                val dialogResult = showArgsDialog(
                    MessageDialog(
                        activity,
                        R.string.dt_name_or_type,
                        R.string.dc_name_or_type,
                        R.string.pl_name,
                        R.string.pl_type
                    )
                ).blockingGet()
                if (dialogResult.isDismissed)
                    throw RuntimeException(R.string.word_cancelled.getFormattedString(activity))
                val name = if (dialogResult.isPositive) {
                    sensor.getSensorString()
                } else {
                    sensor.type.toString()
                }
                SensorInfo(
                    sensor,
                    name
                )
            }
        }
    } else {
        Single.error(RuntimeException("Device has no sensors"))
    }
}

/**
 * setOrientation(true) is applied before the background work and undone in the finally block, so
 * every exit path restores it. A non-continuous sensor is first sampled directly. At most 5
 * readings become Matches conditions, and more fall back to the two-situation capture that
 * continuous sensors always use.
 */
fun showSensorSetup(activity: Activity, sensor: Sensor, variableName: String): Single<ActionCondition> {
    activity.setOrientation(true)
    return singleOnBackground {
        val sensorManager = activity.sensorManager ?: return@singleOnBackground ActionCondition()

        // Builds variables such as "%acc1" for variableName "acc" at position 0, because the index
        // is shifted to start at 1.
        fun getVariableName(position: Int) = "%$variableName${position + 1}"

        // Formats a reading such as [1.0, 2.5] as "1.0, 2.5", and a null reading as "".
        fun getReading(values: FloatArray?) = values?.joinToString(", ") ?: ""

        val handlerWorker = HandlerKt.defaultHandlerWorker("setup")

        // Reads the sensor in two situations chosen by the user and builds range conditions between them
        fun getConditionsFromTwoSituations(): ActionCondition {
            // These AtomicReferences are shared with SensorValueListener, which runs on the worker
            // handler's thread. isFirstSituation decides which array receives readings, and
            // situationDialog exposes the dialog currently on screen.
            val isFirstSituation = AtomicReference<Boolean?>(true)
            val firstValues = AtomicReference<FloatArray?>(null)
            val secondValues = AtomicReference<FloatArray?>(null)
            val situationDialog = AtomicReference<MessageDialog?>(
                MessageDialog(activity, "${sensor.name} - First Situtation", "")
            )
            val listener = SensorValueListener(isFirstSituation, firstValues, secondValues, situationDialog)
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI, 200, handlerWorker.handler)
            showArgsDialog(situationDialog.get()!!).blockingGet()
            // The flag is switched only after the first dialog closes, so readings taken while it
            // was open are recorded as the first situation.
            isFirstSituation.set(false)
            situationDialog.set(MessageDialog(activity, "${sensor.name} - Second Situtation", ""))
            showArgsDialog(situationDialog.get()!!).blockingGet()
            // The listener is removed before the margin question, so the values shown there no
            // longer change.
            sensorManager.unregisterListener(listener)
            handlerWorker.quit()
            val res = showArgsDialog(
                MessageDialog(
                    activity,
                    R.string.cn_sensor,
                    "0",
                    R.string.button_label_ok, -1, -1, true, 1,
                    "- First State: ${getReading(firstValues.get())}\n\n- Second State: ${getReading(secondValues.get())}\n\nWhat margin of error do you want to give these values?",
                    0, null
                )
            ).blockingGet()
            // Input that is not a number, or a missing reading from the first situation, ends with
            // an empty ActionCondition.
            val errorMarginFloat = res?.text?.toFloatOrNull() ?: return ActionCondition()
            val first = firstValues.get() ?: return ActionCondition()
            // Builds one range condition per axis present in both readings. If the first reading
            // has 3 values and the second has 2, only axes 0 and 1 produce conditions.
            val conditions = first.mapIndexed { i, value ->
                val secondValue = secondValues.get()?.getOrNull(i)
                if (secondValue != null)
                    buildRangeCondition(sensor, getVariableName(i), value, secondValue, errorMarginFloat)
                else null
            }.filterNotNull()
            return ActionCondition().apply {
                // Concatenates the per-axis blocks and copies each block's first joiner to its new
                // offset. With two blocks of size 2, joiners (0,1) and (2,3) are set and combine
                // ends at 4. The joiner between blocks is not set in this loop.
                var combine = 0
                for (condition in conditions) {
                    addAll(condition)
                    setJoiner(combine, combine + 1, condition.getJoiner(0, 1))
                    combine += condition.size
                }
            }
        }

        try {
            if (!sensor.isContinuous()) {
                val value = AtomicReference<MessageDialog?>(MessageDialog(activity, "", ""))
                val values = arrayListOf<FloatArray>()
                // The 5 passed here is the same limit used in the values.size check below.
                val listener = UniqueSensorListener(values, 5, value)
                val progressDialog =
                    ProgressDialogController.create(activity, R.string.dc_getting_sensor_value)
                sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI, 200, handlerWorker.handler)
                var tries = 0
                try {
                    // Polls every 100 ms. The 31st pass throws, so about 3.1 seconds pass with no
                    // reading before the catch shows the message as a toast and returns an empty
                    // condition.
                    while (values.isEmpty()) {
                        sleep(100L)
                        if (++tries > 30) {
                            throw RuntimeException("Couldn't get sensor value")
                        }
                    }
                } catch (e: Throwable) {
                    e.message.toString().showToast(activity)
                    return@singleOnBackground ActionCondition()
                } finally {
                    // The progress dialog is dismissed on success and on timeout alike.
                    progressDialog.dismiss()
                }

                value.set(
                    MessageDialog(
                        activity,
                        sensor.name.toString(),
                        getReading(values.getOrNull(0))
                    )
                )
                showArgsDialog(value.get()!!).blockingGet()
                sensorManager.unregisterListener(listener)
                // With up to 5 readings, each one becomes a Matches test of %name1 against its
                // comma-joined values, all joined by Or. For example, [1.0,0.0] and [2.0,0.0] give
                // two alternatives.
                if (values.size <= 5) {
                    val conditionsAndJoiners = values.map {
                        Condition(ConditionEval.ConditionOp.Matches, getVariableName(0), it.joinToString(",")) to ActionCondition.BoolOp.Or
                    }
                    return@singleOnBackground ActionCondition(
                        conditionsAndJoiners.map { it.first },
                        conditionsAndJoiners.map { it.second }
                    )
                }
                return@singleOnBackground getConditionsFromTwoSituations()
            }
            // Continuous sensors skip the direct sampling above and go straight to the
            // two-situation capture.
            getConditionsFromTwoSituations()
        } finally {
            // Quitting here covers every early return as well as the normal one.
            handlerWorker.quit()
            activity.setOrientation(false)
        }
    }
}

/**
 * When showRoot is set, fails at once unless the cached root check passes. The two input commands
 * come first in the list, followed by everything in ActionList. The chosen command's own Single is
 * returned, and on success a tip is shown without waiting for it.
 */
fun showDebugCommandPicker(activity: Activity, title: Int, host: String, showRoot: Boolean): Single<String> {
    if (showRoot && !StartupInit.isRootedCached(activity, true)) return Single.error(RuntimeException("Sorry, this only works with a rooted device"))
    val resultCommands = arrayListOf<ShellAction>(InputTextCommand, InputKeyCommand)
    resultCommands.addAll(ActionList())
    return showSingleChoiceDialog(
        ItemListDialog(
            activity,
            R.string.pl_command,
            resultCommands,
            true,
            { command: ShellAction -> DialogItem(command.descriptor.resolve(activity)) }
        )
    )
        .flatMap {
            // A dismissed list has a null value, which fails the Single.
            val command = it.value ?: throw RuntimeException("No command type selected")
            command.run(activity, title, host, showRoot, true)
        }.doOnSuccess {
            showTipDialog(activity, R.string.tip_adb_wifi_command_depends_device)
                .subscribeConsumerWithToast(activity, Consumer { })
        }
}

/**
 * Prompts for one reflective method argument. The title defaults to the method name in words plus
 * "Parameter N", where N is index+1. A String or String-array parameter whose title contains
 * "package", such as the title "Package to open", becomes an app pick. Array types ask for a
 * single element and return that element, not an array. Any unmatched or null type returns "".
 */
@Throws(Throwable::class)
@JvmOverloads
fun promptForParameter(
    parameterType: Class<*>?,
    activity: Activity,
    methodName: String,
    index: Int,
    hint: String? = null,
    title: String? = null
): Any {
    var parameterTypeNew = parameterType
    val parameterNumber = index + 1
    val parameterName = "Parameter $parameterNumber"
    val dialogTitle = title ?: "${methodName.camelCaseToWords()}: $parameterName"
    // This check uses the original parameterType, so String arrays are redirected to the app
    // picker as well.
    if (parameterType == String::class.java || parameterType == Array<String>::class.java) {
        val loweredTitle = dialogTitle.lowercase()
        if (loweredTitle.contains("package")) {
            parameterTypeNew = AppBasic::class.java
        }
    }
    // Array types prompt for a single element of their element type.
    parameterTypeNew = when (parameterTypeNew) {
        IntArray::class.java -> Int::class.javaPrimitiveType
        LongArray::class.java -> Long::class.javaPrimitiveType
        FloatArray::class.java -> Float::class.javaPrimitiveType
        Array<String>::class.java -> String::class.java
        else -> parameterTypeNew
    }
    return when (parameterTypeNew) {
        // The cancel label is passed in the slot named icon, and the answer is the dialog's
        // isPositive.
        java.lang.Boolean::class.java, Boolean::class.javaPrimitiveType ->
            showTrueFalseDialog(activity, dialogTitle, hint, R.string.button_label_cancel).blockingGet().isPositive

        // Float types are parsed with toFloatOrNull, and every Int or Long type with toLongOrNull,
        // so Int parameters also come back as a Long. Text that does not parse, or no text,
        // throws.
        Int::class.javaPrimitiveType, java.lang.Integer::class.java, Long::class.javaPrimitiveType, java.lang.Long::class.java,
        Float::class.javaPrimitiveType, java.lang.Float::class.java -> {
            val text = showArgsDialog(
                MessageDialog(
                    activity,
                    dialogTitle,
                    null,
                    R.string.button_label_ok, -1, -1, true, 1,
                    hint ?: R.string.f_zero_length_num.getFormattedString(activity, parameterName),
                    0, null
                )
            ).blockingGet().text
            (if (parameterTypeNew == Float::class.javaPrimitiveType || parameterTypeNew == java.lang.Float::class.java) text?.toFloatOrNull() else text?.toLongOrNull())
                ?: throw RuntimeException("No number entered for parameter $parameterNumber")
        }
        // A null text throws, but an empty string is returned as it is.
        String::class.java, CharSequence::class.java -> {
            showArgsDialog(
                MessageDialog(
                    activity,
                    dialogTitle,
                    null,
                    R.string.button_label_ok, -1, -1, true, 1,
                    hint, 0, null
                )
            ).blockingGet().text ?: throw RuntimeException("No text entered for parameter $parameterNumber")
        }
        AppBasic::class.java -> {
            showAppPicker(activity).blockingGet().payload ?: throw RuntimeException("No app selected for parameter $parameterNumber")
        }
        else -> ""
    }
}

/**
 * The picked index is applied to a freshly fetched SIM list. An index outside that list makes the
 * map throw, which fails the Single.
 */
fun getSimCardName(activity: Activity): Single<String> {
    return showSimCardPicker(activity).map {
        SimCardsAccess.listSimCards(activity).toList()[it]
    }
}

/**
 * Requests READ_PHONE_STATE first and fails if it is refused. The selection's flags value is
 * emitted as the SIM index, and a missing value fails with "No SIM card selected".
 */
fun showSimCardPicker(activity: Activity): Single<Int> {
    return singleOnBackground {
        val requester = PermissionRequester(activity, permissions = listOf("android.permission.READ_PHONE_STATE"))
        if (!requester.requestIfNeeded(activity).blockingGet().isSuccess()) {
            throw RuntimeException("Need permission")
        }
        val simCardIndex = showSingleChoiceDialog(
            ItemListDialog(
                activity,
                R.string.pl_sim_card,
                SimCardsAccess.listSimCards(activity).toList()
            )
        ).blockingGet().flags ?: throw RuntimeException("No SIM card selected")
        simCardIndex
    }
}
