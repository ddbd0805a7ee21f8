/*
 * Checks a permission that has a minimum API level. It succeeds if `PermissionRequester` reports
 * the permission as a supported special permission, or if the context already holds it. Otherwise
 * it returns a `MessageError` formatted with the level from `minApisPermissions`, or with an empty
 * string when the name has no entry.
 */
package com.fenvolia.taskerm.util

import net.ixletro.android.taskerm.R

class MinApiPermissionCheck(
    private val permission: String,
    private val registry: PermissionCheckRegistry,
    private val checkMap: PermissionCheckMap
) : () -> Result {
    override fun invoke(): Result {
        return checkMinApiPermission()
    }

    private fun checkMinApiPermission(): Result {
        if (PermissionRequester.isSpecialPermissionSupported(permission)) {
            return SuccessResult()
        }
        if (checkMap.requester.context.hasPermission(permission)) {
            return SuccessResult()
        }
        // Report the API level the permission needs
        return MessageError(
            getFormattedString(
                R.string.tip_need_min_api,
                checkMap.requester.context,
                PermissionRequester.minApisPermissions[permission] ?: ""
            )
        )
    }
}
