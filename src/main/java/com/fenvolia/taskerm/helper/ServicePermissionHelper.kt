/*
 * Wraps a Service with a log tag and a subscription helper so that subclasses can check runtime
 * permissions and, when some are missing, post a notification about them instead of going on.
 * hasPermissionsNotifyIfNot asks the PermissionRequester whether anything is left to request,
 * builds the text from the missing permission labels, and shows one or two notifications through
 * Rx Singles subscribed on this helper. dispose first releases those subscriptions through the
 * superclass and then stops the service's foreground state for the same tag.
 */
package com.fenvolia.taskerm.helper

import android.annotation.TargetApi
import android.app.Service
import android.content.Context
import android.os.Build
import android.os.PowerManager
import com.fenvolia.taskerm.notification.ActivityNotificationAction
import com.fenvolia.taskerm.notification.NotificationActionBase
import com.fenvolia.taskerm.notification.NotificationChannelKey
import com.fenvolia.taskerm.notification.RequestPermissionsNotificationAction
import com.fenvolia.taskerm.notification.NotificationWithId
import com.fenvolia.taskerm.notification.TaskerNotification
import com.fenvolia.taskerm.util.AndroidVersions
import com.fenvolia.taskerm.util.PermissionRequester
import com.fenvolia.taskerm.util.appIcon
import com.fenvolia.taskerm.util.ContextPermissions
import com.fenvolia.taskerm.util.getAppName
import com.fenvolia.taskerm.util.getString
import io.reactivex.Single
import net.ixletro.android.taskerm.Logger
import net.ixletro.android.taskerm.R
import net.ixletro.android.taskerm.Settings

/**
 * The tag given here is used both for debug logs and for stopping the foreground state in dispose.
 */
open class ServicePermissionHelper<T: Service>(val service: T, private val tag: String) : SubscriptionHelper(service) {
    // The service that owns this helper, under the name the subclasses read it by
    val ownerService get() = service

    fun logTag() = tag

    /**
     * Looked up from the service only on first access and reused afterwards.
     */
    val powerManager by lazy {
        service.getSystemService(Context.POWER_SERVICE) as PowerManager
    }

    override fun dispose() {
        super.dispose()
        ContextPermissions.stopForegroundWithTag(service, tag)
    }

    /**
     * Builds an action from the intent Settings.getAndroidSettingsIntent gives for this app's
     * package, which subclasses can pass as the notification action.
     */
    protected fun createSettingsNotification(): ActivityNotificationAction {
        return ActivityNotificationAction(context, Settings.getAndroidSettingsIntent(context.packageName))
    }

    @TargetApi(Build.VERSION_CODES.O)
    @JvmOverloads
    fun hasPermissionsNotifyIfNot(permissions: PermissionRequester, permissionNotificationAction: NotificationActionBase? = RequestPermissionsNotificationAction(service, permissions)): Boolean {
        // Returns true at once when nothing is missing, so no notification is posted; every other
        // path ends by returning false.
        if (permissions.hasNoPermissionsToRequest()) return true
        val title = R.string.dt_missing_permissions.getString(context)
        val appName = context.getAppName()
        // For example, two missing permissions labelled A and B become "A, B" in the notification
        // text.
        val permissionNames = permissions.getMissingPermissionLabels().joinToString(", ")
        val version = if (AndroidVersions.helper.isLollipopOrLater())
            NotificationWithId(R.drawable.mw_hardware_security)
        else NotificationWithId(context.appIcon)
        val text = R.string.dc_missing_permissions.getString(context, appName, permissionNames)
        val channelInfo = PermissionRequester.createPermissionGroup()
        val permissionNotification = TaskerNotification(
            context, title, text, null, null, null, true, version,
            NotificationChannelKey("missingpermisssions", false, 2), null, null, 2, 0L, null, false, false, null, null, null,
            channelInfo, 521848, null
        ).apply {
            // Passing null leaves the notification with no tap action and without the hint to tap
            // it.
            if (permissionNotificationAction != null) {
                subText =
                    R.string.dc_click_to_grant_permissions.getString(context)
                contentAction = permissionNotificationAction
            }
        }
        // Below Oreo only the main notification is shown; from Oreo on, a second one with no text,
        // on a channel key whose second flag is true, is shown as well.
        listOfNotNull(
            permissionNotification.show(),
            if (AndroidVersions.isOreoOrLater()) TaskerNotification(
                context, title, null, null, null, null, true, version,
                NotificationChannelKey("missingpermisssions", true, 2), null, null, 0, 0L, null, false, false, null, null, null,
                channelInfo, 523900, null
            ).show() else null,
        ).let {
            // concat shows the notifications one after another in list order, and the collected
            // list is never read.
            Single.concat(it).toList().let {
                subscribeSingleNoCallback(it)
            }
        }
        Logger.error("E", text)
        return false
    }

    @JvmOverloads
    fun logDebug(log: String, e: Exception? = null) {
        Logger.debug(tag, log)
    }

}
