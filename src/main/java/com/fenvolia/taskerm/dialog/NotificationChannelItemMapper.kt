/*
 * Builds a dialog item labelled with the notification channel's name, converted from CharSequence
 * to String.
 */
package com.fenvolia.taskerm.dialog

import android.app.NotificationChannel

object NotificationChannelItemMapper : (NotificationChannel) -> DialogItem {
    override fun invoke(channel: NotificationChannel): DialogItem {
        return DialogItem(channel.name.toString())
    }
}
