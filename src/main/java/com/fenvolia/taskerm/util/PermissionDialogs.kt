/*
 * Routes a permission string to the UI that can obtain it, in two forms: requestPermission shows
 * dialogs in a foreground Activity and emits a Single<Result>, while createPermissionHandler only
 * builds a notification action from a Context. Both dispatch with a when over the permission
 * string and send unlisted strings to a generic request for that single permission. Six strings
 * get dedicated dialogs whose replies always map to success. The rest first pass through a
 * confirmation dialog and then run a GenericActionActivity. getPermissionLabel turns a permission
 * string into user-facing text through permissionLabels.
 */
package com.fenvolia.taskerm.util

import io.reactivex.Single
import android.app.Activity
import android.content.Context
import com.fenvolia.taskerm.dialog.showAdbWifiPermission
import com.fenvolia.taskerm.dialog.showDumpPermission
import com.fenvolia.taskerm.dialog.showMediaKeyPermission
import com.fenvolia.taskerm.dialog.showOkCancelDialogWithStopReminding
import com.fenvolia.taskerm.dialog.showPermissionGrantDialog
import com.fenvolia.taskerm.dialog.showReadLogsPermission
import com.fenvolia.taskerm.dialog.showVolumeLongPressPermission
import com.fenvolia.taskerm.genericaction.GenericActionActivity
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestAccessibilityAccess
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestAppUsageStatsAccess
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestDeviceAdmin
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestDoNotDisturbAccess
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestDrawOverlayPermissions
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestNormalPermissions
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestNotificationAccess
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestRoot
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestSystemPermissions
import com.fenvolia.taskerm.notification.AccessibilitySettingsNotificationAction
import com.fenvolia.taskerm.notification.ActivityNotificationAction
import com.fenvolia.taskerm.notification.AdbWifiHelpNotificationAction
import com.fenvolia.taskerm.notification.DeviceAdminNotificationAction
import com.fenvolia.taskerm.notification.DeviceManagementSettingsNotificationAction
import com.fenvolia.taskerm.notification.DoNotDisturbSettingsNotificationAction
import com.fenvolia.taskerm.notification.DumpHelpNotificationAction
import com.fenvolia.taskerm.notification.MediaKeyHelpNotificationAction
import com.fenvolia.taskerm.notification.NotificationListenerSettingsNotificationAction
import com.fenvolia.taskerm.notification.NotificationManagementNotificationAction
import com.fenvolia.taskerm.notification.PermissionManagementNotificationAction
import com.fenvolia.taskerm.notification.ReadLogsHelpNotificationAction
import com.fenvolia.taskerm.notification.RequestPermissionsNotificationAction
import com.fenvolia.taskerm.notification.RootRequestNotificationAction
import com.fenvolia.taskerm.notification.SecureSettingsHelpNotificationAction
import com.fenvolia.taskerm.notification.VolumeKeyHelpNotificationAction
import net.ixletro.android.taskerm.ManifestPermissions
import net.ixletro.android.taskerm.R

/**
 * The label is used only on the fallback path, in the confirmation text and the MessageError
 * message; the six permissions with dedicated dialogs ignore it.
 */
fun requestPermission(
	permission: String, activity: Activity, label: String
): Single<Result> = showPermissionRequest(permission, activity, label)

/**
 * Builds the action without showing anything, so it can be created from any Context, not only an
 * Activity.
 */
fun createPermissionHandler(permission: String, context: Context): ActivityNotificationAction =
	selectPermissionHandler(permission, context)

// Falls back to a readable form of the permission name when no label resource is known
fun String.getPermissionLabel(context: Context): String =
	permissionLabels[this]?.getFormattedString(context) ?: removePrefix("android.permission.").replace("_", " ")
			.lowercase().capitalize()

/**
 * Several keys share one label: SYSTEM_ALERT_WINDOW and the literal DRAW_OVERLAYS string both use
 * permission_DRAW_OVERLAYS, and both storage permissions use access_storage. A missing key is not
 * an error: getPermissionLabel derives text instead, e.g. "android.permission.READ_CONTACTS" loses
 * its prefix, becomes "READ CONTACTS", then "read contacts", then "Read contacts".
 */
private val permissionLabels = mapOf(
	android.Manifest.permission.WRITE_SETTINGS to R.string.permission_WRITE_SETTINGS,
	"android.permission.DRAW_OVERLAYS" to R.string.permission_DRAW_OVERLAYS,
	android.Manifest.permission.SYSTEM_ALERT_WINDOW to R.string.permission_DRAW_OVERLAYS,
	android.Manifest.permission.WRITE_SECURE_SETTINGS to R.string.permission_WRITE_SECURE_SETTINGS,
	"android.permission.SET_VOLUME_KEY_LONG_PRESS_LISTENER" to R.string.SET_VOLUME_KEY_LONG_PRESS_LISTENER,
	"android.permission.SET_MEDIA_KEY_LISTENER" to R.string.SET_MEDIA_KEY_LISTENER,
	android.Manifest.permission.DUMP to R.string.DUMP,
	android.Manifest.permission.READ_LOGS to R.string.READ_LOGS,
	"android.permission.NOTIFICATION_ACCESS" to R.string.permission_NOTIFICATION_ACCESS,
	android.Manifest.permission.ACCESS_NOTIFICATION_POLICY to R.string.permission_ACCESS_NOTIFICATION_POLICY,
	android.Manifest.permission.BIND_DEVICE_ADMIN to R.string.permission_DEVICE_ADMIN,
	"android.permission.ACCESS_SUPERUSER" to R.string.permission_ROOT,
	"android.permission.ADB_WIFI" to R.string.permission_ADB_WIFI,
	"android.permission.PACKAGE_USAGE_STATS" to R.string.permission_PACKAGE_USAGE_STATS,
	android.Manifest.permission.BIND_ACCESSIBILITY_SERVICE to R.string.permission_ACCESSIBILITY_BIND_PERMISSION,
	android.Manifest.permission.READ_EXTERNAL_STORAGE to R.string.access_storage,
	android.Manifest.permission.WRITE_EXTERNAL_STORAGE to R.string.access_storage,
	android.Manifest.permission.CALL_PHONE to R.string.start_phone_call,
	ManifestPermissions.RECOGNIZE_PHYSICAL_ACTIVITY to R.string.recognize_your_physical_activity
)

/**
 * The cases cover every key of permissionLabels except the two storage permissions, CALL_PHONE and
 * RECOGNIZE_PHYSICAL_ACTIVITY. Those, and any other string, reach the else branch, which wraps a
 * PermissionRequester built for that one permission.
 */
private fun selectPermissionHandler(
	permission: String, context: Context
) = when (permission) {
	android.Manifest.permission.WRITE_SETTINGS -> NotificationManagementNotificationAction(context)
	android.Manifest.permission.BIND_DEVICE_ADMIN -> DeviceAdminNotificationAction(context)
	android.Manifest.permission.ACCESS_NOTIFICATION_POLICY -> DoNotDisturbSettingsNotificationAction(
		context
	)
	"android.permission.ACCESS_SUPERUSER" -> RootRequestNotificationAction(context)

	// SYSTEM_ALERT_WINDOW and the literal DRAW_OVERLAYS string are handled alike, so either
	// spelling yields the same action.
	android.Manifest.permission.SYSTEM_ALERT_WINDOW -> DeviceManagementSettingsNotificationAction(
		context
	)

	"android.permission.DRAW_OVERLAYS" -> DeviceManagementSettingsNotificationAction(context)
	"android.permission.SET_VOLUME_KEY_LONG_PRESS_LISTENER" -> VolumeKeyHelpNotificationAction(
		context
	)

	"android.permission.PACKAGE_USAGE_STATS" -> PermissionManagementNotificationAction(context)
	// This case, together with READ_LOGS, DUMP, ADB_WIFI and both key-listener strings, builds a
	// help action. These are the same six strings that showPermissionRequest sends to dedicated
	// dialogs.
	android.Manifest.permission.WRITE_SECURE_SETTINGS -> SecureSettingsHelpNotificationAction(context)
	android.Manifest.permission.READ_LOGS -> ReadLogsHelpNotificationAction(context)
	"android.permission.SET_MEDIA_KEY_LISTENER" -> MediaKeyHelpNotificationAction(context)
	android.Manifest.permission.BIND_ACCESSIBILITY_SERVICE -> AccessibilitySettingsNotificationAction(
		context
	)

	"android.permission.ADB_WIFI" -> AdbWifiHelpNotificationAction(context)
	android.Manifest.permission.DUMP -> DumpHelpNotificationAction(context)
	"android.permission.NOTIFICATION_ACCESS" -> NotificationListenerSettingsNotificationAction(
		context
	)
	else -> RequestPermissionsNotificationAction(
		context, PermissionRequester(context, permissions = *arrayOf(permission))
	)
}

/**
 * For the six strings with dedicated dialogs, each mapper returns SuccessResult for any
 * DialogMessage. Whenever the dialog's Single emits, these branches therefore emit success,
 * whatever the user chose.
 */
private fun showPermissionRequest(
	permission: String, activity: Activity, label: String
): Single<Result> = when (permission) {
	"android.permission.SET_VOLUME_KEY_LONG_PRESS_LISTENER" -> showVolumeLongPressPermission(
		activity
	).map(VolumeKeyResultMapper::map)
	// WRITE_SECURE_SETTINGS is the only dedicated case whose dialog function is not named after
	// the permission; it uses showPermissionGrantDialog.
	android.Manifest.permission.WRITE_SECURE_SETTINGS -> showPermissionGrantDialog(activity).map(
		SecureSettingsResultMapper::map
	)
	android.Manifest.permission.READ_LOGS -> showReadLogsPermission(activity).map(
		ReadLogsResultMapper::map
	)
	"android.permission.SET_MEDIA_KEY_LISTENER" -> showMediaKeyPermission(
		activity
	).map(MediaKeyResultMapper::map)

	"android.permission.ADB_WIFI" -> showAdbWifiPermission(activity).map(
		AdbWifiResultMapper::map
	)
	android.Manifest.permission.DUMP -> showDumpPermission(activity).map(
		DumpResultMapper::map
	)
	else -> showOkCancelDialogWithStopReminding(
		activity,
		R.string.dt_missing_permissions,
		R.string.dc_missing_permissions.getFormattedString(activity, activity.getAppName(), label)
	).flatMap { dialog ->
		if (dialog.isAnyTerminal) Single.just(MessageError("Missing permission: $label"))
		else {
			// Reached only when the confirmation dialog's reply is not isAnyTerminal; a terminal
			// reply short-circuits to MessageError, e.g. "Missing permission: Read contacts" for
			// that label. The six dedicated strings never get here, so this list has no cases for
			// them. Strings not listed, such as CALL_PHONE, go to
			// GenericActionActivityRequestNormalPermissions with a one-element array holding just
			// this permission.
			val myPermission: GenericActionActivity = when (permission) {
				android.Manifest.permission.WRITE_SETTINGS -> GenericActionActivityRequestSystemPermissions()
				android.Manifest.permission.BIND_DEVICE_ADMIN -> GenericActionActivityRequestDeviceAdmin()
				android.Manifest.permission.ACCESS_NOTIFICATION_POLICY -> GenericActionActivityRequestDoNotDisturbAccess()
				"android.permission.ACCESS_SUPERUSER" -> GenericActionActivityRequestRoot()
				"android.permission.PACKAGE_USAGE_STATS" -> GenericActionActivityRequestAppUsageStatsAccess()
				// Both spellings of the overlay permission open the same request activity,
				// matching the label map and selectPermissionHandler.
				android.Manifest.permission.SYSTEM_ALERT_WINDOW -> GenericActionActivityRequestDrawOverlayPermissions()
				"android.permission.DRAW_OVERLAYS" -> GenericActionActivityRequestDrawOverlayPermissions()
				android.Manifest.permission.BIND_ACCESSIBILITY_SERVICE -> GenericActionActivityRequestAccessibilityAccess()
				"android.permission.NOTIFICATION_ACCESS" -> GenericActionActivityRequestNotificationAccess()
				else -> GenericActionActivityRequestNormalPermissions(arrayOf(permission), 241)
			}
			// onErrorResumeNext turns a failing run into a MessageError carrying the Throwable, so
			// this path emits a Result rather than an error. It wraps only the activity run; an
			// error from the confirmation dialog's own Single is not caught here.
			myPermission.run(activity).onErrorResumeNext { error: Throwable -> Single.just(MessageError(error)) }
		}
	}
}
