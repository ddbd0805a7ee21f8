package com.fenvolia.taskerm.notification

import android.app.Notification
import android.content.Context
import io.reactivex.Single

/**
 * Gathers what a TaskerNotification needs, with the same defaults, and builds the notification;
 * the ticker, which TaskerNotification has no field for, is set on the built notification.
 */
class NotificationBuilder(
    private val context: Context,
    private val title: String,
    var text: String? = null,
    private val icon: SealedNotification,
    private val channelKey: NotificationChannelKey? = null,
    private val ticker: String? = null,
    private val priority: Int = 0,
    private val channelGroup: NotificationChannelInfo
) {
    var contentAction: NotificationActionBase? = null

    fun buildNotification(): Single<Notification> =
        TaskerNotification(
            context, title, text, null, null, null, true, icon, channelKey, channelKey?.key, null, priority,
            System.currentTimeMillis(), contentAction, true, false, NotificationActionList(), null, null, channelGroup
        ).notification.map { notification ->
            if (ticker != null) notification.tickerText = ticker
            notification
        }
}
