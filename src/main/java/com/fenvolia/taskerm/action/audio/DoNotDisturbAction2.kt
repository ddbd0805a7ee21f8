/*
 * Sets or queries Do Not Disturb through the notification listener. Unsupported OS features and a
 * missing mode fail first. Query mode reads the current listener mode and the NotificationManager
 * policy and returns them as OutputDoNotDisturb. Custom mode, when SdkLevel allows it, builds a
 * notification policy from the config's senders, categories and effects and applies it directly.
 * Any other mode, or Custom without that support, goes through the listener check. If the check
 * fails, a notification pointing to listener settings is shown.
 */
package com.fenvolia.taskerm.action.audio

import com.fenvolia.taskerm.util.SdkLevel
import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import com.fenvolia.taskerm.action.ActionBase
import com.fenvolia.taskerm.function.DoNotDisturbCategory
import com.fenvolia.taskerm.function.DoNotDisturbEnum
import com.fenvolia.taskerm.function.DoNotDisturbSenders
import com.fenvolia.taskerm.function.DoNotDisturbSuppressedEffect
import com.fenvolia.taskerm.function.SetNotificationPolicy
import com.fenvolia.taskerm.helper.settingactions.ActionRunner
import com.fenvolia.taskerm.notification.NotificationListenerSettingsNotificationAction
import com.fenvolia.taskerm.notification.NotificationsKt
import com.fenvolia.taskerm.util.AndroidVersions
import com.fenvolia.taskerm.util.MessageError
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.Results
import com.fenvolia.taskerm.util.SuccessResult
import com.fenvolia.taskerm.util.enumFromIndex
import com.fenvolia.taskerm.util.getFormattedString
import com.fenvolia.taskerm.util.hasFlag
import com.fenvolia.taskerm.util.tryOrNull
import net.ixletro.android.taskerm.Action
import net.ixletro.android.taskerm.ActionInfoUtil
import net.ixletro.android.taskerm.ExecuteService
import net.ixletro.android.taskerm.Logger
import net.ixletro.android.taskerm.NotificationListenerInterface

class DoNotDisturbAction2(service: ExecuteService, action: Action, taskVars: Bundle, actionBase: ActionBase<DoNotDisturbConfig, *, *>) : ActionRunner<DoNotDisturbConfig>(service, action, taskVars, actionBase) {

    override fun getDefaultResult(): Int {
        return -1
    }

    /**
     * Maps a raw sender id to the enum entry with the same id. A null id, or an id no entry has,
     * gives null.
     */
    private fun sendersFromId(id: Int?) = id?.let { idNotNull ->
        DoNotDisturbSenders.values().find { senders -> senders.id == idNotNull }
    }

    /**
     * Returns each category whose id hasFlag reports as present in flags, in enum declaration
     * order. Null flags give null rather than an empty array.
     */
    private fun categoriesFromFlags(flags: Int?) = flags?.let {flagsNotNull ->
        DoNotDisturbCategory.values()
            .filter { category -> flagsNotNull.hasFlag(category.id) }
            .toTypedArray()
    }

    /**
     * Same as categoriesFromFlags, applied to suppressed visual effects.
     */
    private fun suppressedEffectsFromFlags(flags: Int?) = flags?.let {flagsNotNull ->
        DoNotDisturbSuppressedEffect.values()
            .filter { effect -> flagsNotNull.hasFlag(effect.id) }
            .toTypedArray()
    }

    fun runsOnMainThread(): Boolean = false

    @TargetApi(Build.VERSION_CODES.N)
    override fun execute(input: DoNotDisturbConfig): Result {
        // Checked before the mode, so on unsupported systems even a query returns this error.
        if (!NotificationListenerInterface.isSupported()) {
            val message = "${actionBase.displayName}: don't have needed OS features"

            Logger.debug("ActionSpecs", message)
            return MessageError(message)
        }
        // A null mode ends the action before anything is changed or read.
        val mode = input.mode ?: return MessageError("Do Not Disturb: No mode selected")
        if (mode != DoNotDisturbMode.Query) {
            // Custom is applied directly only when SdkLevel.isSupported(). Otherwise Custom falls
            // through to the generic mode path below.
            if (SdkLevel.isSupported() && mode == DoNotDisturbMode.Custom) {
                // Splits a comma-separated list of descriptions and matches each one against each
                // enum value's formatted description. An entry that matches nothing becomes null.
                // distinct drops repeats, so "A,B,A" yields two elements.
                fun <T : DoNotDisturbEnum> parseEnums(values: Array<T>, str: String) = str.split(",").map { selectedDescription ->
                    values.find { value ->
                        value.description.getFormattedString(service) == selectedDescription
                    }
                }.distinct()
                // Flags built from the parsed selections are turned back into a policy input,
                // which is then applied to the service.
                val flags = SetNotificationPolicy.Companion.getFlagsString(
                    input.callersNotNull,
                    input.messageSendersNotNull,
                    parseEnums(DoNotDisturbCategory.values(), input.categoriesNotNull),
                    parseEnums(DoNotDisturbSuppressedEffect.values(), input.suppressedEffectsNotNull),
                    input.repeatCallersNotNull
                )
                SetNotificationPolicy.Companion.getInputFromFlags(flags).set(service)
                return SuccessResult()
            }
            // mode.ordinal is converted to the listener's mode index, so the order of the
            // DoNotDisturbMode constants matters here.
            val setMode = ActionInfoUtil.indexFromMode(mode.ordinal)
            Logger.info(
                "ActionSpecs", "cur mode: ${
                    NotificationListenerInterface.getModeName(
                        NotificationListenerInterface.getCurrentMode(
                            service
                        )
                    )
                } wanted: ${
                    NotificationListenerInterface.getModeName(
                        setMode
                    )
                }"
            )
            // The wanted mode is passed to the listener check. On failure, the notification is
            // shown under this action's typeCode and an error is returned.
            if (!NotificationListenerInterface.isListenerEnabled(
                    service,
                    setMode
                )
            ) {
                service.notificationHelper.show(
                    actionBase.typeCode,
                    NotificationListenerSettingsNotificationAction(service)
                )
                return MessageError("Notification listener not enabled?")
            }
        } else{
            // query

            val modeTasker = ActionInfoUtil.modeFromIndex(NotificationListenerInterface.getCurrentMode(service))
            // Converts the listener's current mode back into DoNotDisturbMode, the reverse of the
            // mapping used when setting.
            val modeReturned = modeTasker.enumFromIndex(DoNotDisturbMode::class.java)

            val notificationManager = NotificationsKt.getNotificationManager(service)
            // Without a NotificationManager the policy is null, so every policy-derived field
            // below is null.
            val policy = notificationManager?.notificationPolicy

            // Suppressed effects are wrapped in tryOrNull, so a failure while reading them gives
            // null for that field instead of failing the query.
            return Results.success(OutputDoNotDisturb(
                modeReturned,
                sendersFromId(policy?.priorityCallSenders),
                sendersFromId(policy?.priorityMessageSenders),
                categoriesFromFlags(policy?.priorityCategories),
                tryOrNull { suppressedEffectsFromFlags(policy?.suppressedVisualEffects) }
            ))
        }
        // Reached for non-Custom modes once the listener check has passed.
        return SuccessResult()
    }
}
