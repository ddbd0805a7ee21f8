/*
 * Runs the secure-setting action for an ExecuteService and posts user notifications tied to action
 * execution, each one through runOnMainThread. Permission checks and notification actions go
 * through the inherited ServicePermissionHelper methods, and the scheduler it reports is the
 * service's execute scheduler, fetched lazily. Two methods block the calling thread on EventBusRx
 * publisher 3: waitForActionResult waits for an ActionResult, and retryAfterDelay waits for a
 * RetrySignal or a timeout. runSecureSetting reads its arguments from the Action, writes and/or
 * reads the setting with blocking Single calls, stores any value read into a task variable, and
 * returns -5 or -3.
 */
package com.fenvolia.taskerm.helper

import android.annotation.TargetApi
import android.content.Context
import android.os.Bundle
import com.fenvolia.taskerm.notification.DrawOverlayPermissionsNotificationAction
import com.fenvolia.taskerm.notification.NotificationActionBase
import com.fenvolia.taskerm.notification.SecureSettingsHelpNotificationAction
import com.fenvolia.taskerm.notification.TaskerNotification
import com.fenvolia.taskerm.notification.UrlNotificationAction
import com.fenvolia.taskerm.rx.EventBusRx
import com.fenvolia.taskerm.securesettings.SecureSettingMissingException
import com.fenvolia.taskerm.securesettings.SecureSettings
import com.fenvolia.taskerm.securesettings.SettingValue
import com.fenvolia.taskerm.util.AndroidVersions
import com.fenvolia.taskerm.util.PermissionRequester
import com.fenvolia.taskerm.util.getAppName
import com.fenvolia.taskerm.util.getFormattedString
import com.fenvolia.taskerm.util.getHelpUrl
import com.fenvolia.taskerm.util.getSchedulers
import com.fenvolia.taskerm.util.ThrowableUtils
import com.fenvolia.taskerm.util.timeSince
import io.reactivex.Scheduler
import io.reactivex.Single
import net.ixletro.android.taskerm.Action
import net.ixletro.android.taskerm.ActionInfoUtil
import net.ixletro.android.taskerm.ExecuteService
import net.ixletro.android.taskerm.ArgumentHelp
import net.ixletro.android.taskerm.Logger
import net.ixletro.android.taskerm.ManifestPermissions
import net.ixletro.android.taskerm.R
import net.ixletro.android.taskerm.Task
import net.ixletro.android.taskerm.TaskerVariables
import java.util.concurrent.TimeUnit

/**
 * service, context and logTag() used below are not declared in this class, so they come from
 * ServicePermissionHelper; "E" is passed to its constructor.
 */
class SecureSettingExecutor(service: ExecuteService) : ServicePermissionHelper<ExecuteService>(service, "E") {
    /**
     * Fetched on first use rather than at construction, so building the executor does not touch
     * the service's schedulers.
     */
    private val backgroundThread: Scheduler by lazy {
        service.getSchedulers().getExecuteScheduler()
    }
    override fun getScheduler() = backgroundThread

    /**
     * Posts only before Oreo; on Oreo and later it returns at once. Tapping the notification opens
     * the help URL for Action entry 523.
     */
    fun requestAllPermissions() {
        if (AndroidVersions.isOreoOrLater()) return
        val notification = TaskerNotification.create(
                service.applicationContext,
                "urcaa",
                getFormattedString(R.string.an_notify_plain, service),
                getFormattedString(R.string.dc_notify_plain_without_category, context)
        ) {
            it.setContentAction(UrlNotificationAction(service, service.getHelpUrl(ArgumentHelp.Type.Action, 523), false))
        }
        runOnMainThread(notification)
    }

    /**
     * Returns without notifying unless timeSince for the parent task's creation time is more than
     * 60000; exactly 60000 still returns early.
     */
    fun notifyOldHttpRequest(parentTask: Task) {
        if (timeSince(parentTask.creationTime) <= 60000) return
        runOnMainThread(
            TaskerNotification.create(
                service.applicationContext,
                "oldhttpp",
                getFormattedString(R.string.an_http_request, service),
                getFormattedString(R.string.dc_notify_old_http, context)
            )
        )
    }

    /**
     * Posts unconditionally, with no age or permission check.
     */
    fun notifyClearAllVariables() {
        runOnMainThread(
                TaskerNotification.create(
                        service.applicationContext,
                        "clearallvar",
                        getFormattedString(R.string.an_clear_variable, service),
                        getFormattedString(R.string.dc_notify_clear_all_variables, context)
                )
        )
    }

    /**
     * Same 60000 age gate as notifyOldHttpRequest and the same "oldhttpp" string; the title is
     * also passed into the formatted body text.
     */
    fun notifyGetLocation(parentTask: Task) {
        if (timeSince(parentTask.creationTime) <= 60000) return
        val title = getFormattedString(R.string.an_get_current_location, service)
        runOnMainThread(
            TaskerNotification.create(
                service.applicationContext,
                "oldhttpp",
                title,
                getFormattedString(R.string.dc_notify_get_location_2, context, title)
            )
        )
    }

    fun notifyOverlayPermission() {
        // Returns early while overlay drawing is already allowed, so the notification appears only
        // when that permission is missing.
        if (ManifestPermissions.canDrawOverlays(service)) return
        val notification = TaskerNotification.create(
                service.applicationContext,
                "overan10",
            getFormattedString(R.string.ml_android_settings_overlays, service),
            getFormattedString(R.string.dc_android_10_needs_overlay, context, context.getAppName())
        ) {
            it.setContentAction(DrawOverlayPermissionsNotificationAction(service))
        }
        runOnMainThread(notification)
    }

    /**
     * Blocks the caller until the first ActionResult appears on publisher 3; after 5 seconds
     * without one, the timeout makes blockingGet throw instead of returning.
     */
    fun waitForActionResult(): ActionResult {
        return EventBusRx.getPublisher3().filter {
            it is ActionResult
        }.firstOrError().timeout(5L, TimeUnit.SECONDS).blockingGet() as ActionResult
    }

    /**
     * Argument slots: 0 category, 1 name, 2 value, 3 boolean flag, 4 return variable. Example:
     * value "1" with no variable only writes; empty value with a variable only reads; both set
     * writes, then reads.
     */
    fun runSecureSetting(actionName: String, toExecute: Action, taskVars: Bundle): Int {
        // Stays -5 when every step succeeds; each caught failure sets it to -3 through
        // errorLogger.
        var result = -5
        val category = ActionInfoUtil.secureSettingType(service.getIntArg(toExecute, 0))
        val settingName = service.getStringArg(toExecute, 1, taskVars)
        val settingValue = service.getStringArg(toExecute, 2, taskVars).orEmpty()
        val returnVariable = service.getVariableNameArg(toExecute, 4, taskVars).orEmpty()
        val ss = service.getBooleanArg(toExecute, 3)
        val hasReturn = returnVariable.isNotEmpty()
        val hasValue = settingValue.isNotEmpty()
        // Logs with the stack trace, falling back to the message alone if building the trace
        // throws, then marks the result as -3.
        val errorLogger = { exception: Exception ->
            try {
                Logger.warn(logTag(), "$actionName: ${exception.message} : ${ThrowableUtils.getStackTraceString(exception)}")
            } catch (e: Throwable) {
                Logger.warn(logTag(), "$actionName: ${exception.message}")
            }
            result = -3
        }
        try {
            val setting = SettingValue(category, settingName, settingValue, ss)
            // Skips the write only for a pure read: empty value with a return variable.
            if (hasValue || !hasReturn) {
                val written = try {
                    // A SecurityException is converted by ThrowableUtils.toSecurityErrorSingle;
                    // any other error passes through unchanged.
                    SecureSettings.writeSetting(service, setting).onErrorResumeNext { throwable: Throwable ->
                        if (throwable is SecurityException) ThrowableUtils.toSecurityErrorSingle(throwable) else Single.error(throwable)
                    }.blockingGet() as Boolean
                } catch (e: SecureSettingMissingException) {
                    // Rethrown past the generic handler so the outer catch can request the
                    // write-secure-settings permission.
                    throw e
                } catch (e: Exception) {
                    // An interrupted wait is treated as success while the write is retried in the
                    // background; other failures are rethrown.
                    if (e !is InterruptedException && e.cause !is InterruptedException) throw e
                    Logger.warn(logTag(), "$actionName: interrupted while setting $settingName. Trying in a background thread. Returning success")
                    // The retry runs on the background scheduler without blocking; its outcome is
                    // only logged and never changes the returned code.
                    runOnBackground {
                        try {
                            val writeResult = SecureSettings.writeSetting(service, setting).blockingGet()
                            Logger.warn(logTag(), "$actionName: set $settingName in background result: $writeResult")
                        } catch (e: Exception) {
                            Logger.exception(logTag(), "After retry", e)
                        }
                    }
                    // Sets the thread's interrupt status again so code further up still sees the
                    // interruption.
                    Thread.currentThread().interrupt()
                    true
                }
                // A false write returns -3 directly, bypassing errorLogger and skipping any read.
                if (!written) {
                    Logger.warn(logTag(), "$actionName: couldn't set setting $settingName")
                    return -3
                }
            }
            if (hasReturn) {
                // Runs after any write, so the variable receives the setting as read back after
                // the write.
                val value = SecureSettings.readSetting(service, setting).blockingGet()
                TaskerVariables.storeValueInternal(context, returnVariable, value, true, taskVars, actionName)
            }

        } catch (e: SecureSettingMissingException) {
            // Asks the inherited helper to check the write-secure-settings permissions and notify
            // with secure-settings help; the result then becomes -3.
            service.helper.hasPermissionsNotifyIfNot(PermissionRequester.forWriteSecureSettingsPermissions(context), SecureSettingsHelpNotificationAction(service))
            errorLogger(e)
        } catch (e: Exception) {
            errorLogger(e)
        }
        return result
    }

    /**
     * Wraps a numeric result code; only -1 is OK. getMessage maps listed codes to string
     * resources, e.g. 5 to sending_queue_limit_reached, while unlisted codes such as 0 or 6 give
     * word_unknown.
     */
    class ActionResult(private val code: Int) {
        val isOk get() = code == -1
        fun getMessage(context: Context): String {
            val resource = when (code) {
                -1 -> R.string.button_label_ok
                1 -> R.string.generic_failure
                2 -> R.string.radio_off
                3 -> R.string.null_PDU
                4 -> R.string.service_currently_unavailable
                5 -> R.string.sending_queue_limit_reached
                7 -> R.string.short_code_not_allowed
                8 -> R.string.short_code_never_allowed
                else -> R.string.word_unknown
            }
            return getFormattedString(resource, context)
        }
    }

    /**
     * Marker with no data; retryAfterDelay matches it by type alone.
     */
    class RetrySignal

    // Waits until a RetrySignal is published, or the given time has passed.
    fun retryAfterDelay(millis: Int) {
        // Every error, the timeout included, is replaced by a new RetrySignal, so the call never
        // throws and returns after at most millis; for example 2000 waits up to two seconds.
        EventBusRx.getPublisher3().filter {
            it is RetrySignal
        }.firstOrError().timeout(millis.toLong(), TimeUnit.MILLISECONDS).onErrorResumeNext { _: Throwable ->
            Single.just(RetrySignal())
        }.blockingGet()
    }

    /**
     * Takes the first key, or null when the array is empty because the index error is caught;
     * falls back to createSettingsNotification when PermissionRequester offers no action for that
     * key.
     */
    private fun findPermissionAction(permissionKeys: Array<out String>): NotificationActionBase {
        val firstKey = try {
            permissionKeys[0]
        } catch (e: Throwable) {
            null
        }
        return PermissionRequester.getNotificationAction(context, firstKey) ?: createSettingsNotification()
    }

    @TargetApi(26)
    fun requestPermission(level: Int, actionToGetPermission: NotificationActionBase): Boolean {
        // Checks the API permission set for the given level and returns the inherited helper's
        // result, passing the action it uses to notify.
        return hasPermissionsNotifyIfNot(PermissionRequester.forApiPermissionSet(context, level), actionToGetPermission)
    }

    /**
     * JvmOverloads gives Java callers a one-argument form whose action defaults to
     * findPermissionAction for the same keys; an explicit null is also accepted.
     */
    @TargetApi(26)
    @JvmOverloads
    fun requestPermissions(permissionKeys: Array<out String>, actionToGetPermission: NotificationActionBase? = findPermissionAction(permissionKeys)): Boolean {
        return hasPermissionsNotifyIfNot(PermissionRequester(context, permissions = *permissionKeys), actionToGetPermission)
    }
}
