/*
 * Checks device admin permission for the requester's context, returning the `Result` from
 * `MyDeviceAdminReceiver`.
 */
package com.fenvolia.taskerm.util

import net.ixletro.android.taskerm.MyDeviceAdminReceiver

class DeviceAdminCheck(private val checkMap: PermissionCheckMap) : () -> Result {
    override fun invoke(): Result {
        return checkDeviceAdmin()
    }

    private fun checkDeviceAdmin() = MyDeviceAdminReceiver.checkAdminPermission(checkMap.requester.context)
}
