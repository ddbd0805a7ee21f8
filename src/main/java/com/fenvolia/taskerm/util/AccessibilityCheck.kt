/*
 * Checks whether the accessibility service permission is granted for the requester's context and
 * returns the `Result` from `MyAccessibilityService`.
 */
package com.fenvolia.taskerm.util

import net.ixletro.android.taskerm.MyAccessibilityService

class AccessibilityCheck(private val checkMap: PermissionCheckMap) : () -> Result {
    override fun invoke(): Result {
        return checkAccessibility()
    }

    private fun checkAccessibility() = MyAccessibilityService.checkPermission(checkMap.requester.context)
}
