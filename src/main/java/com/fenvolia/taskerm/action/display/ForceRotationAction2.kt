/*
 * Applies a forced screen orientation from RotationOptions in one of two ways: by writing the
 * secure and system rotation settings, or by showing a RotationOverlay kept in
 * SettingsHolder.settings. Off resets the settings and removes any overlay. The settings method
 * removes the overlay first and then writes the settings. The overlay method resets the settings
 * first and then shows or updates the overlay.
 */
package com.fenvolia.taskerm.action.display

import com.fenvolia.taskerm.action.display.OrientationMode.Off
import com.fenvolia.taskerm.action.settings.SecureSettingsActionBase
import com.fenvolia.taskerm.helper.settingactions.SettingWriteAction
import com.fenvolia.taskerm.securesettings.SettingValue
import com.fenvolia.taskerm.securesettings.SettingsTable
import com.fenvolia.taskerm.util.MessageError
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.SuccessResult
import com.fenvolia.taskerm.util.isNullOrFalse
import net.ixletro.android.taskerm.Action
import net.ixletro.android.taskerm.ExecuteService

class ForceRotationAction2(service: ExecuteService, action: Action, actionBase: ForceRotationAction) :
    SettingWriteAction<RotationOptions>(service, action, actionBase as SecureSettingsActionBase<RotationOptions>) {

    override fun execute(input: RotationOptions): Result {
        // A null forceRotationMode skips all work and yields MessageError("No value to set").
        return input.forceRotationMode?.let { forceRotationMode ->
            val isOff = forceRotationMode == Off
            when {
                isOff -> {
                    resetRotation()
                    restoreRotation()
                    SuccessResult()
                }
                // A null alternativeMethod counts as false, so the settings method is the default,
                // and its Result from applyAll is returned directly.
                input.alternativeMethod.isNullOrFalse() -> {
                    restoreRotation()
                    applyRotation(forceRotationMode)
                }
                else -> {
                    resetRotation()
                    if (SettingsHolder.settings == null && !isOff) {
                        // The overlay is created once and reused by later calls until
                        // restoreRotation clears the holder.
                        SettingsHolder.settings =
                            RotationOverlay(service)
                    }
                    try {
                        // Calling blockingAwait() runs the returned action right away, so failures surface
                        // here as a MessageError.
                        SettingsHolder.settings?.applyMode(forceRotationMode)?.blockingAwait()
                    } catch (e: Exception) {
                        // This return leaves execute itself, not just the let block, so an overlay
                        // failure becomes the action's result.
                        return MessageError(e)
                    }

                    if (isOff) {
                        restoreRotation()
                    }
                    SuccessResult()
                }
            }
        } ?: MessageError("No value to set")
    }

    private fun applyRotation(forceRotationMode: OrientationMode): Result {
        return (actionBase as SecureSettingsActionBase<RotationOptions>).run {
            // Two values are written together: a secure setting built from the mode's ordinal, and
            // the System table's user_rotation set to the mode's orientationCode.
            applyAll(
                arrayOf(
                    getSecureSetting(service, forceRotationMode.ordinal.toString()),
                    SettingValue(
                        SettingsTable.System,
                        "user_rotation",
                        forceRotationMode.orientationCode.toString(),
                        false
                    )
                ), true
            )
        }
    }

    private fun restoreRotation() {
        SettingsHolder.settings?.applyMode(Off)?.blockingAwait()
        // Clearing the holder after hiding makes the next overlay call build a fresh
        // RotationOverlay; when no overlay is held, this method does nothing.
        SettingsHolder.settings = null
    }

    private fun resetRotation() {
        applyRotation(Off)
    }
}
