/*
 * Reports Do Not Disturb policy access for the requester's context, using
 * `NotificationListenerInterface.doNotDisturbSimpleResult`.
 */
package com.fenvolia.taskerm.util

import net.ixletro.android.taskerm.NotificationListenerInterface

class PolicyAccessCheck(private val checkMap: PermissionCheckMap) : () -> Result {
    override fun invoke(): Result {
        return checkPolicyAccess()
    }

    private fun checkPolicyAccess() = NotificationListenerInterface.doNotDisturbSimpleResult(checkMap.requester.context)

}
