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

/**
 * A TaskerNotification for Kotlin callers that name what they set; what they leave out takes the
 * class's own defaults through its default mask: the app name as title, the app's icon, the group
 * key as tag, the current time, auto cancel, alert once, no buttons and the default channel.
 */
fun TaskerNotification(
    context: Context,
    title: String? = null,
    text: String? = null,
    statusBarIcon: SealedNotification? = null,
    key: NotificationChannelKey? = null,
    notificationBigText: String? = null,
    priority: Int = 0,
    channelInfo: NotificationChannelInfo? = null
) = TaskerNotification(
    context, title, text, null, null, null, true, statusBarIcon, key, null, null, priority, 0L, null, true, false,
    null, null, null, channelInfo,
    (if (title == null) 2 else 0) or (if (statusBarIcon == null) 128 else 0) or 512 or 4096 or 65536 or
        (if (channelInfo == null) 524288 else 0),
    null
).apply { setBigText(notificationBigText) }
