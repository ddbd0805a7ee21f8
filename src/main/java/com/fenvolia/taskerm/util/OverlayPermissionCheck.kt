/*
 * Reports whether the app may draw overlays for the requester's context, by delegating to
 * `ManifestPermissions.haveOverlayPermissionSimpleResult`.
 */
package com.fenvolia.taskerm.util

import net.ixletro.android.taskerm.ManifestPermissions

class OverlayPermissionCheck(private val checkMap: PermissionCheckMap) : () -> Result {
    override fun invoke(): Result {
        return checkOverlayPermission()
    }

    private fun checkOverlayPermission() = ManifestPermissions.haveOverlayPermissionSimpleResult(checkMap.requester.context)

}
