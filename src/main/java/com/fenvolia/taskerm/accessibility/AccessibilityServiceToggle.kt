/*
 * Adds or removes this app's accessibility service in the secure setting that lists enabled
 * services, then waits briefly for the service to report the change. setEnabled reads the
 * colon-separated list through readEnabledServices and edits it as a mutable list. It writes the
 * list back with SecureSettings and then blocks on an EnabledMarker or DisabledMarker from the
 * event bus before returning a Result.
 */
package com.fenvolia.taskerm.accessibility

import android.accessibilityservice.AccessibilityService
import android.content.ComponentName
import android.content.Context
import com.fenvolia.taskerm.rx.EventBusRx
import com.fenvolia.taskerm.rx.RxUtils
import com.fenvolia.taskerm.securesettings.SecureSettings
import com.fenvolia.taskerm.securesettings.SettingValue
import com.fenvolia.taskerm.util.PermissionRequester
import io.reactivex.Single
import java.util.concurrent.TimeUnit

open class AccessibilityServiceToggle(val context: Context, val accessibilityServiceClass: Class<out AccessibilityService>) {
    /**
     * Key used for the write; readEnabledServices builds its own fresh key for the read.
     */
    private val secureSettings = InstalledAccessibilityServices()
    open fun isEnabled(): Boolean? = null

    class DisabledMarker
    class EnabledMarker
    fun enable() = setEnabled(true)
    fun disable() = setEnabled(false)

    fun hasPermission() = PermissionRequester.forWriteSecureSettingsPermissions(context).hasNoPermissionsToRequest()

    private fun setEnabled(enabled: Boolean): Single<Result> {

        // isEnabled() returns null here unless overridden, so neither enable() nor disable()
        // short-circuits on the base class; the check skips null.
        if (enabled == isEnabled()) return Single.just(Result(false))
        // Returns an error Single instead of throwing, so callers see the missing permission in
        // onError.
        if (!hasPermission()) return Single.error(RuntimeException("Can't change setting: no permission"))
        return RxUtils.getSingle {

            // A failed read becomes an empty list, so an unreadable setting is treated as no
            // services enabled.
            val existing = readEnabledServices().blockingGet()

            val componentString = ComponentName(context, accessibilityServiceClass).flattenToString()
            val inList = existing.contains(componentString)
            // When the list already matches the request, nothing is written and Result(false)
            // reports "no change".
            when {
                enabled && inList -> {
                    return@getSingle Result(
                        false
                    )
                }
                !enabled && !inList -> {
                    return@getSingle Result(
                        false
                    )
                }
                enabled -> {
                    existing.add(componentString)
                }
                else -> {
                    existing.remove(componentString)
                }
            }
            // For example ["a/b", "c/d"] is written as "a/b:c/d", and an emptied list is written
            // as an empty string.
            val newAccessibilityServices = existing.joinToString(":")
            SecureSettings.writeSetting(context, SettingValue(secureSettings, newAccessibilityServices)).blockingGet()

            // Both timeouts end in onErrorComplete, so Result(true) is returned whether or not the
            // marker ever arrives; disabling waits at most 1 second.
            val disabledObservable = if (enabled)
                EventBusRx.getPublisher3().filter(EnabledMarkerFilter.instance).firstOrError()
            else
                EventBusRx.getPublisher3().filter(DisabledMarkerFilter.instance).firstOrError().timeout(1, TimeUnit.SECONDS)
            // Wait for the service to report the change, giving up silently after 3 seconds
            disabledObservable.ignoreElement().timeout(3, TimeUnit.SECONDS).onErrorComplete().blockingAwait()

            Result(
                true
            )
        }
    }

    private fun readEnabledServices() =
        SecureSettings
            .readSetting(context, InstalledAccessibilityServices())
            .onErrorResumeNext(ErrorToEmpty.instance)
            .map(SplitNonEmpty.instance)

    /**
     * isSuccess is true only when the setting was actually rewritten.
     */
    class Result(private val success: Boolean = false) {
        val isSuccess
            get() = success
    }
}
