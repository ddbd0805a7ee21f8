/*
 * Exposes the app's throttled notification settings as a function result: doIt ignores its input,
 * reads the key/value pairs from ThrottledNotificationsKt.getThrottledNotifications, turns each
 * into a ThrottledNotification and wraps the array in the output type.
 */
package com.fenvolia.taskerm.function

import android.content.Context
import net.ixletro.android.taskerm.R

class GetThrottledNotifications :
    FunctionBase<InputGetThrottledNotifications, OutputGetThrottledNotifications>() {
    override val inputClass: Class<InputGetThrottledNotifications> = InputGetThrottledNotifications::class.java
    override val outputClass: Class<OutputGetThrottledNotifications> =
        OutputGetThrottledNotifications::class.java

    override fun doIt(
        context: Context,
        input: InputGetThrottledNotifications
    ) = OutputGetThrottledNotifications(
        ThrottledNotificationsKt
        .getThrottledNotifications(context)
        .toList()
        .map { ThrottledNotification(it.first, it.second.toInt()) }
        .toTypedArray()
    )

    override val nameResId: Int = R.string.throttle_notification_app_get
}
