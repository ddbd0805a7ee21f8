/*
 * Works out which Android permissions a feature still lacks and drives the steps to obtain them:
 * runtime requests through the platform dialog, explanatory dialogs or settings screens for
 * special permissions, and per-permission notifications. A requester holds a fixed list of
 * permission names, and every state property recomputes grant status on each read through the
 * private isGranted extension, so results follow the device state at call time. The companion
 * supplies preset name arrays, factories built on them and lookups keyed by an API code. Runtime
 * requests finish asynchronously: requestIfNeeded stores a pending subject that is resolved only
 * when the host activity passes onRequestPermissionsResult the same request code.
 */
package com.fenvolia.taskerm.util

import android.annotation.TargetApi
import android.app.Activity
import android.app.Notification
import android.content.Context
import com.fenvolia.taskerm.dialog.ensureDndAccess
import com.fenvolia.taskerm.dialog.ensureNotificationAccess
import com.fenvolia.taskerm.dialog.ensureRootAccess
import com.fenvolia.taskerm.dialog.showAdbWifiPermission
import com.fenvolia.taskerm.dialog.showDumpPermission
import com.fenvolia.taskerm.dialog.showMediaKeyPermission
import com.fenvolia.taskerm.dialog.showOkCancelDialog
import com.fenvolia.taskerm.dialog.showOverlayPermissionDialog
import com.fenvolia.taskerm.dialog.showPermissionGrantDialog
import com.fenvolia.taskerm.dialog.showReadLogsPermission
import com.fenvolia.taskerm.dialog.showVolumeLongPressPermission
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestDrawOverlayPermissions
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestMissingPermissions
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestNormalPermissions
import com.fenvolia.taskerm.notification.AccessibilitySettingsNotificationAction
import com.fenvolia.taskerm.notification.AdbWifiHelpNotificationAction
import com.fenvolia.taskerm.notification.NotificationActionBase
import com.fenvolia.taskerm.notification.DeviceAdminNotificationAction
import com.fenvolia.taskerm.notification.DoNotDisturbSettingsNotificationAction
import com.fenvolia.taskerm.notification.DrawOverlayPermissionsNotificationAction
import com.fenvolia.taskerm.notification.DumpHelpNotificationAction
import com.fenvolia.taskerm.notification.MediaKeyHelpNotificationAction
import com.fenvolia.taskerm.notification.NotificationListenerSettingsNotificationAction
import com.fenvolia.taskerm.notification.ReadLogsHelpNotificationAction
import com.fenvolia.taskerm.notification.RootRequestNotificationAction
import com.fenvolia.taskerm.notification.PermissionManagementNotificationAction
import com.fenvolia.taskerm.notification.VolumeKeyHelpNotificationAction
import com.fenvolia.taskerm.notification.SecureSettingsHelpNotificationAction
import com.fenvolia.taskerm.notification.NotificationManagementNotificationAction
import com.fenvolia.taskerm.notification.NotificationBuilder
import com.fenvolia.taskerm.notification.NotificationChannelInfo
import com.fenvolia.taskerm.notification.NotificationChannelKey
import com.fenvolia.taskerm.notification.NotificationWithId
import com.fenvolia.taskerm.preference.PreferenceUtils
import com.fenvolia.taskerm.rx.RxUtils
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import net.ixletro.android.taskerm.ManifestPermissions
import net.ixletro.android.taskerm.MyAccessibilityService
import net.ixletro.android.taskerm.MyDeviceAdminReceiver
import net.ixletro.android.taskerm.NotificationListenerInterface
import net.ixletro.android.taskerm.LightPermissionChecker
import net.ixletro.android.taskerm.R
import net.ixletro.android.taskerm.RootHelper
import net.ixletro.android.taskerm.Settings
import net.ixletro.android.taskerm.UsageStatsHelper
import java.util.HashMap

/**
 * Holds the permission names to check, and requestCode is matched against the code given to
 * onRequestPermissionsResult. Because permissions is a vararg after a defaulted parameter, Kotlin
 * callers that skip requestCode must pass the names by name, as in permissions = *names.
 */
@TargetApi(23)
class PermissionRequester(val context: Context, val requestCode: Int = 241, vararg val permissions: String) {
    /**
     * Spreads a collection into the vararg constructor, keeping the collection's order and any
     * duplicates.
     */
    constructor(context: Context, requestCode: Int = 241, permissions: Collection<String>):this(context, requestCode, *permissions.toTypedArray())

    companion object {

        // Names listed here are left out of nonSpecialPermissionStates, so they never count toward
        // isAllGranted, missingPermissions or the runtime request, but they still appear in
        // missingPermissionStates.
        @JvmField
        val SPECIAL_PERMISSIONS = arrayOf("android.permission.WRITE_SETTINGS", "android.permission.PACKAGE_USAGE_STATS", "android.permission.BIND_ACCESSIBILITY_SERVICE", "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.BIND_DEVICE_ADMIN")

        // Built once on first access and shared by all requesters; a name's presence here makes
        // isSpecialPermissionSupported and getSpecialRequester treat it as gated by the stored
        // minimum SDK level.
        val minApisPermissions: HashMap<String, Int> by lazy { MinApiLevelMap.buildMinApiPermissions() }

        // ADB_WIFI is always reported granted by isGranted, so it never shows up as missing;
        // passing it again as specialPermission forces exactly one entry for it, giving one
        // notification, or two from Nougat on.
        fun getAdbWifiNotifications(context: Context) =
            PermissionRequester(context, 21, *getAdbWifiPermissions()).buildPermissionNotifications("android.permission.ADB_WIFI")

        // Hands every missing name, special ones included, to the generic action activity and
        // returns that activity's result.
        fun startMissingPermissionsRequest(context: Context, permissions: PermissionRequester): Single<Result> =
            GenericActionActivityRequestMissingPermissions(permissions.getAllMissingPermissionNames()).run(context)

        fun createPermissionGroup() = NotificationChannelInfo(
            "Permissions",
            "Permissions",
            "Notifications related to missing permissions or permissions in general",
            5
        )

        // requestMissingPermissions never sends these names to the runtime dialog, because
        // unrequestedPermissions filters them out, so a requester holding only these names makes
        // no system request through that method.
        @JvmStatic
        fun getDefaultPermissions() = arrayOf(
            "android.permission.WRITE_SETTINGS",
            "android.permission.WRITE_SECURE_SETTINGS",
            "android.permission.SET_VOLUME_KEY_LONG_PRESS_LISTENER",
            "android.permission.SET_MEDIA_KEY_LISTENER",
            "android.permission.DUMP",
            "android.permission.ADB_WIFI",
            "android.permission.READ_LOGS",
            "android.permission.DRAW_OVERLAYS",
            "android.permission.PACKAGE_USAGE_STATS",
            "android.permission.BIND_ACCESSIBILITY_SERVICE",
            "android.permission.BIND_DEVICE_ADMIN",
            "android.permission.NOTIFICATION_ACCESS",
            "android.permission.ACCESS_NOTIFICATION_POLICY",
            "android.permission.ACCESS_SUPERUSER"
        )

        // Each factory spreads a fresh array from the matching property into a new requester; the
        // JvmStatic and JvmOverloads pair gives Java callers a static overload without
        // requestCode.
        @JvmStatic
        @JvmOverloads
        fun forStoragePermissions(context: Context, requestCode: Int = 241) =
            PermissionRequester(context, requestCode, *storagePermissions)

        @JvmStatic
        @JvmOverloads
        fun forPhoneAndCallLogPermissions(context: Context, requestCode: Int = 241) =
            PermissionRequester(context, requestCode, *phoneAndCallLogPermissions)

        @JvmStatic
        @JvmOverloads
        fun forPhoneStatePermissions(context: Context, requestCode: Int = 241) =
            PermissionRequester(context, requestCode, *phoneStatePermissions)

        @JvmStatic
        @JvmOverloads
        fun forCallLogPermissions(context: Context, requestCode: Int = 241) =
            PermissionRequester(context, requestCode, *callLogPermissions)

        @JvmStatic
        @JvmOverloads
        fun forLocationPermissions(context: Context, requestCode: Int = 241) =
            PermissionRequester(context, requestCode, *locationPermissions)

        @JvmStatic
        @JvmOverloads
        fun forCalendarPermissions(context: Context, requestCode: Int = 241) =
            PermissionRequester(context, requestCode, *calendarPermissions)

        @JvmStatic
        @JvmOverloads
        fun forOverlayPermissions(context: Context, requestCode: Int = 241) =
            PermissionRequester(context, requestCode, *getOverlayPermissions())

        @JvmStatic
        @JvmOverloads
        fun forWriteSecureSettingsPermissions(context: Context, requestCode: Int = 241) =
            PermissionRequester(context, requestCode, *writeSecureSettingsPermissions)

        @JvmStatic
        @JvmOverloads
        fun forVolumeKeyPermissions(context: Context, requestCode: Int = 241) =
            PermissionRequester(context, requestCode, *volumeKeyPermissions)

        fun forNotificationAccessPermissions(context: Context, requestCode: Int = 241) =
            PermissionRequester(context, requestCode, *notificationAccessPermissions)

        fun forNotificationPolicyPermissions(context: Context, requestCode: Int = 241) =
            PermissionRequester(context, requestCode, *notificationPolicyPermissions)

        fun forSuperuserPermissions(context: Context, requestCode: Int = 241) =
            PermissionRequester(context, requestCode, *superuserPermissions)

        fun forReadLogsPermissions(context: Context, requestCode: Int = 241) =
            PermissionRequester(context, requestCode, *getReadLogsPermissions())

        @JvmStatic
        @JvmOverloads
        fun forMediaKeyPermissions(context: Context, requestCode: Int = 241) =
            PermissionRequester(context, requestCode, *mediaKeyPermissions)

        // Runs the storage request flow and maps it to isAllGranted as evaluated when that flow
        // emits its result.
        @JvmStatic
        @JvmOverloads
        fun checkActivityPermissions(activity: Activity, requestCode: Int = 241): Single<Boolean> =
            forStoragePermissions(activity, requestCode).checkGranted(activity)

        fun forRecordAudioPermissions(context: Context, requestCode: Int = 241) =
            PermissionRequester(context, requestCode, *recordAudioPermissions)

        @JvmStatic
        @JvmOverloads
        fun forContactsPermissions(context: Context, requestCode: Int = 241) =
            PermissionRequester(context, requestCode, *contactsPermissions)

        @JvmStatic
        @JvmOverloads
        fun forBluetoothPermissions(context: Context, requestCode: Int = 241) =
            PermissionRequester(context, requestCode, *getBluetoothPermissions())

        // Each getter builds a new array on every access, so a caller may modify what it receives
        // without affecting later reads.
        @JvmStatic
        val storagePermissions get() = arrayOf(
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
        )
        val cameraPermissions get() = arrayOf("android.permission.CAMERA")
        @JvmStatic
        val locationPermissions get() = arrayOf(
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
        )

        val calendarPermissions get() = arrayOf(
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR"
        )

        val phoneAndCallLogPermissions get() =
            arrayOf(
                "android.permission.READ_PHONE_STATE",
                "android.permission.READ_CALL_LOG"
            )

        val phoneStatePermissions get() = arrayOf(
            "android.permission.READ_PHONE_STATE"
        )

        val callPhonePermissions get() = arrayOf("android.permission.CALL_PHONE")
        @JvmStatic
        val answerPhoneCallsPermissions get() = arrayOf("android.permission.ANSWER_PHONE_CALLS")
        val contactsPermissions get() = arrayOf(
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS"
        )

        val contactsAndPhonePermissions get() = arrayOf(
            "android.permission.READ_CONTACTS",
            "android.permission.READ_PHONE_STATE"
        )

        val callLogPermissions get() = arrayOf(
            "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG",
            "android.permission.PROCESS_OUTGOING_CALLS"
        )

        val smsPermissions get() = arrayOf(
            "android.permission.RECEIVE_SMS",
            "android.permission.READ_CONTACTS",
            "android.permission.READ_SMS",
            "android.permission.READ_PHONE_STATE"
        )

        // Adding an element to an array yields a new five-entry array: the four SMS names followed
        // by SEND_SMS.
        val sendSmsPermissions get() = smsPermissions + "android.permission.SEND_SMS"

        val syncSettingsPermissions get() = arrayOf("android.permission.READ_SYNC_SETTINGS")
        val recordAudioPermissions get() = arrayOf("android.permission.RECORD_AUDIO")
        val alarmPermissions get() = arrayOf("com.android.alarm.permission.SET_ALARM")
        val bodySensorsPermissions get() = arrayOf("android.permission.BODY_SENSORS")
        fun getInternetPermissions() = arrayOf("android.permission.INTERNET")
        fun getNfcPermissions() = arrayOf("android.permission.NFC")
        val superuserPermissions get() = arrayOf("android.permission.ACCESS_SUPERUSER")
        val setLightPermissions get() = arrayOf("android.permission.SET_LIGHT")
        val notificationAccessPermissions get() = arrayOf("android.permission.NOTIFICATION_ACCESS")
        val accessibilityPermissions get() = arrayOf("android.permission.BIND_ACCESSIBILITY_SERVICE")
        // Below M, policy access falls back to the notification-access name, which isGranted
        // resolves through the notification listener check.
        val notificationPolicyPermissions get() =
            if (SdkLevel.isBelowM()) notificationAccessPermissions else arrayOf(
                "android.permission.ACCESS_NOTIFICATION_POLICY"
            )

        @JvmStatic
        val deviceAdminPermissions get() = arrayOf("android.permission.BIND_DEVICE_ADMIN")
        @JvmStatic
        fun getOverlayPermissions(): Array<String> {
            return arrayOf("android.permission.DRAW_OVERLAYS")
        }

        val writeSecureSettingsPermissions: Array<String> get() {
            return arrayOf("android.permission.WRITE_SECURE_SETTINGS")
        }

        val volumeKeyPermissions: Array<String> get() {
            return arrayOf("android.permission.SET_VOLUME_KEY_LONG_PRESS_LISTENER")
        }

        val mediaKeyPermissions: Array<String> get() {
            return arrayOf("android.permission.SET_MEDIA_KEY_LISTENER")
        }

        fun getAdbWifiPermissions(): Array<String> {
            return arrayOf("android.permission.ADB_WIFI")
        }

        // Picks the superuser name when root is detected, and otherwise the ADB Wi-Fi name, which
        // isGranted treats as granted.
        fun getSuperuserOrAdbPermissions() =
            if (RootHelper.isRooted(null)) superuserPermissions else getAdbWifiPermissions()

        fun getReadLogsPermissions(): Array<String> {
            return arrayOf("android.permission.READ_LOGS")
        }

        val writeSettingsPermissions: Array<String> get() {
            return arrayOf("android.permission.WRITE_SETTINGS")
        }

        fun getPackageUsageStatsPermissions(): Array<String> {
            return arrayOf("android.permission.PACKAGE_USAGE_STATS")
        }

        fun getBluetoothPermissions(): Array<String> {
            return arrayOf("android.permission.BLUETOOTH")
        }

        // From O on this returns an empty array, so a requester built from it has nothing missing.
        @JvmStatic
        fun getOverlayAndSecurePermissions(): Array<String> {
            return if (SdkLevel.isAtLeastO()) {
                arrayOf()
            } else {
                arrayOf(
                    "android.permission.DRAW_OVERLAYS",
                    "android.permission.WRITE_SECURE_SETTINGS",
                    "android.permission.READ_LOGS"
                )
            }
        }

        // The three set factories differ only in the loader that fills the code-to-permissions
        // map; ActionHintLoader and EventHintLoader receive the context, and StaticHintLoader does
        // not.
        @JvmStatic
        fun forApiPermissionSet(
            context: Context,
            code: Int,
            requestCode: Int = 241,
            onlyNecessary: Boolean = false
        ) = buildRequest(context, code, requestCode, onlyNecessary, StaticHintLoader)

        @JvmStatic
        fun forSpecialApiPermissionSet(
            context: Context,
            code: Int,
            requestCode: Int = 241,
            onlyNecessary: Boolean = false
        ) = buildRequest(context, code, requestCode, onlyNecessary, ActionHintLoader(context))

        @JvmStatic
        fun forPhoneStateApiPermissionSet(
            context: Context,
            code: Int,
            requestCode: Int = 241,
            onlyNecessary: Boolean = false
        ) = buildRequest(context, code, requestCode, onlyNecessary, EventHintLoader(context))

        // Every code is mapped to the same array instance, and a later call with an overlapping
        // code replaces the earlier entry: for example, codes [3, 4] followed by [4] leave 4
        // pointing at the second array.
        fun HashMap<Int, Array<String>>.putPermissionsForApis(codes: Array<Int>, permissions: Array<String>) {
            for (code in codes) {
                this[code] = permissions
            }
        }

        // Looks up the permissions registered for the given code; optionally keeps only the ones without a special requester.
        private fun buildRequest(
            context: Context,
            code: Int,
            requestCode: Int,
            onlyNecessary: Boolean,
            loader: (HashMap<Int, Array<String>>) -> Unit
        ): PermissionRequester {
            // A new map is filled on each call, so loader output is not kept between requests.
            val permissionsByCode = HashMap<Int, Array<String>>()
            loader(permissionsByCode)
            // An unknown code yields an empty requester, for which hasNoPermissionsToRequest is
            // true and both requestAllPermissions and requestIfNeeded succeed at once.
            var requester = PermissionRequester(context, requestCode, *(permissionsByCode[code] ?: arrayOf()))
            if (onlyNecessary) {
                // Keeps the non-special names that have no entry in the specialPermissions map.
                // Reading normalPermissionStates triggers that lazy map, and grant state plays no
                // part here, so granted names stay in.
                requester = PermissionRequester(context, requestCode, *requester.normalPermissionStates.map { it.key }.toTypedArray())
            }
            return requester
        }

        // The map and every action object are built on each call, and only the match is returned;
        // a null or unlisted name returns null. Both overlay names map to the same action type.
        fun getNotificationAction(context: Context, permission: String?): NotificationActionBase? {
            if (permission == null) return null
            return hashMapOf(
                "android.permission.WRITE_SECURE_SETTINGS" to SecureSettingsHelpNotificationAction(context),
                "android.permission.SET_VOLUME_KEY_LONG_PRESS_LISTENER" to VolumeKeyHelpNotificationAction(context),
                "android.permission.SET_MEDIA_KEY_LISTENER" to MediaKeyHelpNotificationAction(context),
                "android.permission.DUMP" to DumpHelpNotificationAction(context),
                "android.permission.ADB_WIFI" to AdbWifiHelpNotificationAction(context),
                "android.permission.READ_LOGS" to ReadLogsHelpNotificationAction(context),
                "android.permission.WRITE_SETTINGS" to NotificationManagementNotificationAction(context),
                "android.permission.NOTIFICATION_ACCESS" to NotificationListenerSettingsNotificationAction(context),
                "android.permission.ACCESS_NOTIFICATION_POLICY" to DoNotDisturbSettingsNotificationAction(context),
                "android.permission.BIND_DEVICE_ADMIN" to DeviceAdminNotificationAction(context),
                "android.permission.ACCESS_SUPERUSER" to RootRequestNotificationAction(context),
                "android.permission.DRAW_OVERLAYS" to DrawOverlayPermissionsNotificationAction(context),
                "android.permission.SYSTEM_ALERT_WINDOW" to DrawOverlayPermissionsNotificationAction(context),
                "android.permission.PACKAGE_USAGE_STATS" to PermissionManagementNotificationAction(context),
                "android.permission.BIND_ACCESSIBILITY_SERVICE" to AccessibilitySettingsNotificationAction(context)
            )[permission]
        }

        // True only for names listed in minApisPermissions while the running SDK is at or above
        // the stored level; unlisted names give false.
        fun isSpecialPermissionSupported(permission: String): Boolean {
            val minApi = minApisPermissions[permission]
            return minApi != null && SdkLevel.isAtLeast(minApi)
        }

        fun createSettingsDenied(context: Context) =
            MessageError(R.string.dt_enable_permission_in_settings.getFormattedString(context, ""))
    }

    /**
     * Same as buildPermissionNotifications without a forced entry, so an empty list comes back
     * when nothing is missing.
     */
    @TargetApi(26)
    fun getPermissionNotifications() = buildPermissionNotifications()

    @TargetApi(26)
    fun buildPermissionNotifications(specialPermission: String? = null): Single<List<Notification>> {
        // The early empty result applies only when no permission is forced; with one, the list is
        // built even when every held permission is granted.
        if(specialPermission == null && hasNoPermissionsToRequest()) return Single.just(arrayListOf())
        val notifications = mutableListOf<Single<Notification>>()
        // Uses the states of all permissions, special ones included, unlike missingPermissions.
        val permissions = missingPermissionStates.toMutableList()
        if(specialPermission!=null) permissions.add(PermissionInfo(specialPermission, false))
        // Worked example: two missing names on Nougat or later produce four notifications, each
        // main one followed by a second one built on the same channel name with its flag set to
        // true.
        permissions.forEach {
            val group = R.string.dt_missing_permissions.getFormattedString(context)
            val text = R.string.dc_missing_permissions.getFormattedString(context, context.getAppName(), it.getLabel(context))
            val notificationId = if (SdkLevel.isAtLeastLollipop()) {
                NotificationWithId(R.drawable.mw_hardware_security)
            } else {
                NotificationWithId(context.appIcon)
            }
            val channelGroup = createPermissionGroup()
            NotificationBuilder(
                context,
                group,
                text,
                icon = notificationId,
                channelKey = NotificationChannelKey("missingpermisssions", false, 2),
                ticker = text,
                priority = 2,
                channelGroup = channelGroup
            ).apply {
                // The content action comes from the PermissionInfo itself, and the builder's text
                // is reassigned to the click-to-grant string before buildNotification, while the
                // missing-permission text stays as the ticker.
                val contentAction = it.getNotification(this@PermissionRequester.context)
                this.text = R.string.dc_click_to_grant_permissions.getFormattedString(context)
                this.contentAction = contentAction
                notifications.add(buildNotification())
            }
            if(SdkLevel.isAtLeastNougat()) {
                notifications.add(
                    NotificationBuilder(
                        context,
                        group,
                        icon = notificationId,
                        channelKey = NotificationChannelKey("missingpermisssions", true, 2),
                        channelGroup = channelGroup
                    ).buildNotification()
                )
            }
        }
        // concat subscribes in list order, so the emitted list keeps the order in which the
        // notifications were added.
        return Single.concat(notifications).toList()
    }

    /**
     * Pending result for requestIfNeeded; onRequestPermissionsResult completes and clears it, and
     * the next requestMissingPermissions run also completes it.
     */
    private var resultSubject: SingleSubject<Result>? = null

    /**
     * Runs on a blocking worker and waits on each step in turn: normal permissions through the
     * generic activity with request code 12, then the special checks, then grant requests one
     * permission at a time. The result of the first failing step is returned.
     */
    fun requestAllPermissions(activity: Activity): Single<Result> =
        if (hasNoPermissionsToRequest()) Single.just(SuccessResult())
        else RxUtils.fromBlocking {
            val tryRequestPermissions = GenericActionActivityRequestNormalPermissions(this, 12).run(context).blockingGet()
            if(!tryRequestPermissions.isSuccess()) return@fromBlocking tryRequestPermissions
            // A fresh requester re-reads grant state after the activity has finished; permissions
            // is passed by name because it follows the defaulted requestCode.
            val nothingLeftToRequest =
                PermissionRequester(context, permissions = *getAllMissingPermissionNames()).hasNoPermissionsToRequest()
            if (nothingLeftToRequest) return@fromBlocking SuccessResult()
            // Copies the lazy map, so removing the superuser and light entries does not change
            // specialPermissions for other callers.
            val specialPermissionRequesters = specialPermissions.toMutableMap()
            specialPermissionRequesters.remove("android.permission.ACCESS_SUPERUSER")
            specialPermissionRequesters.remove("android.permission.SET_LIGHT")
            // Each check is awaited in map order, and all of them run even when an earlier one
            // fails, because all() is applied only afterwards.
            val specialPermissionsErrorResults = specialPermissionRequesters.map {
                it.key to it.value.blockingGet()
            }
            // When every remaining check succeeds, the method returns success even if the
            // superuser or light permission is still missing.
            val allSpecialPermissionsGranted = specialPermissionsErrorResults.all { it.second.isSuccess() }
            if (allSpecialPermissionsGranted)
                return@fromBlocking SuccessResult()
            // Otherwise the missing states are requested one by one, and the loop stops at the
            // first grant that is not successful.
            for(permissionState in missingPermissionStates) {
                val performRequestResult = permissionState.requestGrant(activity).blockingGet()
                if(!performRequestResult.isSuccess()) return@fromBlocking performRequestResult
            }
            return@fromBlocking SuccessResult()
        }

    /**
     * Only non-special permissions decide whether the generic activity is launched, and it uses
     * this requester's request code.
     */
    fun requestNormalPermissions(): Single<Result> {
        return if (isAllGranted()) Single.just(SuccessResult())
        else GenericActionActivityRequestNormalPermissions(this, requestCode).run(context)
    }

    /**
     * A result flag of true means the system permission dialog was launched and its outcome
     * arrives later through onRequestPermissionsResult. False means no system request was made,
     * because nothing needed asking, a settings prompt was shown instead, or the SDK is below M.
     */
    fun requestMissingPermissions(activity: Activity, reasonFactory: PermissionReasonFactory? = null): Single<PermissionRequestResult> {
        if(SdkLevel.isBelowM()) {
            return Single.just(PermissionRequestResult(listOf(), false))
        }
        return if(isAllGranted()) Single.just(PermissionRequestResult(missingPermissions, false))
        else RxUtils.fromBlocking {
            // Holds the missing non-special names that are not in the default list; if every
            // missing name is a default, no request is made and the flag is false.
            val missingPermissionsToRequest = unrequestedPermissions
            val requestedNormalPermissions = if (missingPermissionsToRequest.isEmpty()) {
                false
            } else {
                //A permission that was already denied has to be granted in Settings.
                //Otherwise, ask for everything now.
                val permissionToRequestIndividually = missingPermissionsToRequest.firstOrNull{
                    // The first permission that was requested before and for which the system no
                    // longer offers a rationale is handled through the settings prompt instead.
                    activity.shouldShowRationale(it)
                }
                if (permissionToRequestIndividually == null) {
                    // Marks each name before asking, so that a later run lets shouldShowRationale
                    // know the permission was requested.
                    missingPermissionsToRequest.forEach { activity.setRequestedBefore(it.key, true) }
                    // requestPermissions returns at once; the grant results come back through the
                    // activity, which must pass them to onRequestPermissionsResult.
                    activity.requestPermissions(
                        missingPermissionsToRequest.map { it.key }.toTypedArray(),
                        requestCode
                    )
                    true
                } else {
                    // Without a reason factory the message is a fixed English sentence naming the
                    // permission label; with one, the localized string carries the factory's
                    // reason and action.
                    val message = if (reasonFactory == null) {
                        "This functionality needs the ${permissionToRequestIndividually.getLabel(
                            activity
                        )} permission. Open Settings now to grant it?"
                    } else {
                        val permissionReason = reasonFactory.buildReason(activity, permissionToRequestIndividually.key)
                        R.string.dc_explain_open_permissions_settings.getFormattedString(activity, permissionReason.reason, permissionReason.action)
                    }
                    val dialogResponse = showOkCancelDialog(
                        activity,
                        R.string.dt_missing_permissions,
                        message
                    ).blockingGet()
                    // Only an OK answer opens the app settings screen; an exception while starting
                    // it is dropped, and the flag is false either way.
                    if (dialogResponse.isOk) {
                        try {
                            activity.startActivity(Settings.getAppSettingsIntent(activity))
                        } catch (e: Exception) { }
                    }
                    false
                }
            }
            // Completes any pending subject from an earlier requestIfNeeded. A fresh subject is
            // only assigned after this method returns, so it is not the one completed here.
            resultSubject?.onSuccess(SuccessResult())
            // The list is recomputed here, after the request or the prompt, and holds the
            // non-special permissions still missing at this moment.
            return@fromBlocking PermissionRequestResult(missingPermissions, requestedNormalPermissions)
        }
    }

    /**
     * Special permissions are not considered, so this can be true while missingPermissionStates is
     * not empty.
     */
    fun isAllGranted() = missingPermissions.isEmpty()

    /**
     * Unlike isAllGranted, this includes special permissions.
     */
    fun hasNoPermissionsToRequest() = missingPermissionStates.isEmpty()
    val missingPermissions get() = nonSpecialPermissionStates.filter { !it.isGranted }
    val missingPermissionStates get() = allPermissionStates.filter { !it.isGranted }
    fun getMissingPermissionNames() = missingPermissions.map { it.key }.toTypedArray()
    fun getAllMissingPermissionNames() = missingPermissionStates.map { it.key }.toTypedArray()
    /**
     * Labels come from all missing names, special ones included, and names that share a label
     * appear only once.
     */
    fun getMissingPermissionLabels() = getAllMissingPermissionNames().map { it.getPermissionLabel(context) }.distinct()
    /**
     * Builds the error text that lists those labels; it is used when a dialog is declined or when
     * the runtime request ends with permissions still missing.
     */
    private fun createSettingsResult() =
        MessageError(
            R.string.dt_enable_permission_in_settings.getFormattedString(
                context,
                getMissingPermissionLabels().joinToString()
            )
        )
    /**
     * A result carrying another request code leaves the pending subject untouched. In both cases
     * the current non-special states are returned, read again from the device rather than taken
     * from grantResults.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray): List<PermissionInfo> {
        if(requestCode!=this.requestCode) return nonSpecialPermissionStates
        resultSubject?.onSuccess(if(isAllGranted()) SuccessResult() else createSettingsResult())
        resultSubject = null
        return nonSpecialPermissionStates
    }

    /**
     * PermissionCheckMap builds this once per requester, on first access, from this requester; the
     * map of result Singles is reused on later reads, and its keys decide which names
     * normalPermissionStates drops.
     */
    val specialPermissions: HashMap<String, Single<Result>> by lazy(PermissionCheckMap(this))

    /**
     * Builds a new map of requesters on each call and returns the one for the given permission, or
     * an error result when there is none. Each dialog-based entry turns an OK answer into success
     * and any other answer into the settings error.
     */
    fun getSpecialRequester(activity: Activity, permission: String): Single<Result> {
        val requestersMap = hashMapOf<String, Single<Result>>()
        requestersMap.apply {
            this["android.permission.WRITE_SECURE_SETTINGS"] = showPermissionGrantDialog(activity).flatMap {
                if (it.isOk) Single.just<Result>(SuccessResult()) else Single.just<Result>(createSettingsResult())
            }
            this["android.permission.SET_VOLUME_KEY_LONG_PRESS_LISTENER"] = showVolumeLongPressPermission(activity).flatMap {
                if (it.isOk) Single.just<Result>(SuccessResult()) else Single.just<Result>(createSettingsResult())
            }
            this["android.permission.SET_MEDIA_KEY_LISTENER"] = showMediaKeyPermission(activity).flatMap {
                if (it.isOk) Single.just<Result>(SuccessResult()) else Single.just<Result>(createSettingsResult())
            }
            this["android.permission.DUMP"] = showDumpPermission(activity).flatMap {
                if (it.isOk) Single.just<Result>(SuccessResult()) else Single.just<Result>(createSettingsResult())
            }
            this["android.permission.ADB_WIFI"] = showAdbWifiPermission(activity).flatMap {
                if (it.isOk) Single.just<Result>(SuccessResult()) else Single.just<Result>(createSettingsResult())
            }
            this["android.permission.READ_LOGS"] = showReadLogsPermission(activity).flatMap {
                if (it.isOk) Single.just<Result>(SuccessResult()) else Single.just<Result>(createSettingsResult())
            }
            this["android.permission.NOTIFICATION_ACCESS"] = ensureNotificationAccess(activity)
            this["android.permission.ACCESS_NOTIFICATION_POLICY"] = ensureDndAccess(activity)
            this["android.permission.ACCESS_SUPERUSER"] = ensureRootAccess(activity)
            // For overlays, an OK answer launches the generic overlay activity and returns its
            // result.
            this["android.permission.DRAW_OVERLAYS"] = showOverlayPermissionDialog(activity).flatMap {
                if (it.isOk) {
                    GenericActionActivityRequestDrawOverlayPermissions()
                        .run(context)
                } else Single.just<Result>(createSettingsResult())
            }
            // These entries are written last, so a name in minApisPermissions replaces any
            // requester set above for it; each callable receives the map being built and this
            // requester.
            minApisPermissions.keys.forEach {
                this[it] = Single.fromCallable(PermissionRequestCallable(it, this, this@PermissionRequester, activity))
            }
        }

        return requestersMap[permission] ?: Single.just(MessageError("no requester for special permission"))
    }

    /**
     * Holds the missing non-special names minus those in getDefaultPermissions;
     * requestMissingPermissions asks the system only for these.
     */
    val unrequestedPermissions get() = getDefaultPermissions().let { defaultPermissions -> missingPermissions.filter { !defaultPermissions.contains(it.key) } }
    val normalPermissionStates get() = nonSpecialPermissionStates.filter { !specialPermissions.containsKey(it.key) }
    /**
     * Pairs each name outside SPECIAL_PERMISSIONS with its grant state, evaluated fresh on each
     * read.
     */
    private val nonSpecialPermissionStates get() = permissions.filter { !SPECIAL_PERMISSIONS.contains(it) }.map { PermissionInfo(it, it.isGranted) }
    private val allPermissionStates get() = permissions.map { PermissionInfo(it, it.isGranted) }

    /**
     * Order matters here. The named checks run first, so a name with its own check is never
     * answered by the min-API rule. Any other name listed in minApisPermissions counts as granted
     * once the SDK reaches its level, ahead of the WRITE_SETTINGS, usage-stats and accessibility
     * checks. All remaining names fall back to the context permission check.
     */
    private val String.isGranted get(): Boolean {
        // Returns before the root probe, so ADB Wi-Fi never calls RootHelper.
        if(this=="android.permission.ADB_WIFI") return true
        val isRootAvailable = RootHelper.isRooted(context)

        if(this=="android.permission.ACCESS_SUPERUSER") return isRootAvailable
        // The light check blocks on its Single until that Single yields a result.
        if(this=="android.permission.SET_LIGHT") return isRootAvailable && LightPermissionChecker.check(context).blockingGet().isSuccess()
        if(this=="android.permission.NOTIFICATION_ACCESS") return NotificationListenerInterface.isEnabled()
        if(this=="android.permission.ACCESS_NOTIFICATION_POLICY") return NotificationListenerInterface.isPolicyAccessGranted(context)
        if(this=="android.permission.BIND_DEVICE_ADMIN") return MyDeviceAdminReceiver.isAdminActive(context)
        if(this=="android.permission.DRAW_OVERLAYS" || this=="android.permission.SYSTEM_ALERT_WINDOW") return ManifestPermissions.canDrawOverlays(context)
        if(isSpecialPermissionSupported(this)) return true
        if(this=="android.permission.WRITE_SETTINGS") return ManifestPermissions.canWriteSettings(context)
        if(this=="android.permission.PACKAGE_USAGE_STATS") return UsageStatsHelper.hasUsageAccess(context)
        if(this=="android.permission.BIND_ACCESSIBILITY_SERVICE") return MyAccessibilityService.isConnected(context)
        return context.hasPermission(this)
    }

    /**
     * Keeps the stored flag separate for each permission name.
     */
    private fun getPreferenceKey(key: String) = "peramsmds:$key"

    fun Context.isRequestedBefore(key: String) =
        PreferenceUtils.getBoolean(this, getPreferenceKey(key), false, PreferenceUtils.getPreferencesState(this))

    fun Context.setRequestedBefore(key: String, requested: Boolean) =
        PreferenceUtils.setBoolean(this, getPreferenceKey(key), requested, PreferenceUtils.getPreferencesState(this))

    /**
     * Example: a permission requested before, with the system returning true, gives false;
     * requested before, with the system returning false, gives true; one never requested gives
     * false without asking the system.
     */
    fun Activity.shouldShowRationale(permission: PermissionInfo): Boolean {
        if(SdkLevel.isBelowM()) return false
        if(permission.isGranted) return false
        val requestedBefore = isRequestedBefore(permission.key)
        if(!requestedBefore) return false
        val systemKnows = shouldShowRequestPermissionRationale(permission.key)
        return requestedBefore != systemKnows
    }

    /**
     * Resolves at once with success when no non-special permission is missing. When the system
     * dialog was launched, it waits on a new subject that only onRequestPermissionsResult with the
     * same request code completes. When no dialog was launched, it resolves with success or with
     * an error naming the names still missing.
     */
    fun requestIfNeeded(activity: Activity, reasonFactory: PermissionReasonFactory? = null): Single<Result> {
        return if(isAllGranted()) Single.just(SuccessResult())
        else requestMissingPermissions(activity, reasonFactory).flatMap {
            if(!it.isGranted) Single.just<Result>(if(getMissingPermissionNames().isEmpty()) SuccessResult() else MessageError("Missing permissions: ${getMissingPermissionNames().joinToString(", ")}"))
            else {
                val single = SingleSubject.create<Result>()
                // This is set after requestMissingPermissions has already completed the previous
                // subject, so only a later onRequestPermissionsResult resolves this one.
                resultSubject = single
                return@flatMap single.flatMap { Single.just(it) }
            }
        }
    }

    /**
     * This maps the current grant state, not the "dialog launched" flag.
     */
    fun checkGranted(activity: Activity): Single<Boolean> = requestMissingPermissions(activity).map { isAllGranted() }

    /**
     * isGranted holds the launch flag from requestMissingPermissions, and permissions holds the
     * missing non-special states recorded at that moment.
     */
    class PermissionRequestResult (val permissions: List<PermissionInfo>, val isGranted: Boolean)

}
