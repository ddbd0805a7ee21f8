/*
 * Reports notification channel info. A null or empty channelId returns info for every channel the
 * helper lists, as an array. Any other value returns info for that single channel.
 */
package com.fenvolia.taskerm.action.audio

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import com.fenvolia.taskerm.action.ActionBase
import com.fenvolia.taskerm.helper.settingactions.ActionRunner
import com.fenvolia.taskerm.notification.NotificationChannelHelper
import com.fenvolia.taskerm.util.GenericResult
import com.fenvolia.taskerm.util.Result
import net.ixletro.android.taskerm.Action
import net.ixletro.android.taskerm.ExecuteService

class NotificationChannelAction2(service: ExecuteService, action: Action, taskVars: Bundle, actionBase: ActionBase<ChannelConfig, *, *>) : ActionRunner<ChannelConfig>(service, action, taskVars, actionBase) {
    fun runsOnMainThread(): Boolean = false

    @TargetApi(Build.VERSION_CODES.O)
    override fun execute(input: ChannelConfig): Result {
        val channelId = input.channelId
        val outputChannel = if (channelId.isNullOrEmpty()) {
            // If the helper returns null, the output is null rather than an empty array, and it is
            // still wrapped in a successful result.
            NotificationChannelHelper.getNotificationChannels(service, null)?.map {
                NotificationChannelInfoForAction(service, it.id)
            }?.toTypedArray()
        } else {
            NotificationChannelInfoForAction(service, channelId)
        }
        return GenericResult(true, outputChannel, null)
    }
}
