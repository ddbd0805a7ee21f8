/*
 * Reports whether notification listener access is available for the requester's context, using
 * `NotificationListenerInterface.runningSimpleResult`.
 */
package com.fenvolia.taskerm.util

import net.ixletro.android.taskerm.NotificationListenerInterface

class NotificationAccessCheck(private val checkMap: PermissionCheckMap) : () -> Result {
    override fun invoke(): Result {
        return checkNotificationAccess()
    }

    private fun checkNotificationAccess() = NotificationListenerInterface.runningSimpleResult(checkMap.requester.context)
}
