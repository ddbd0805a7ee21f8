package com.fenvolia.taskerm.util

import net.ixletro.android.taskerm.UsageStatUtils

/**
 * Reports whether usage-stats access is granted in settings, as a Result.
 */
class UsageStatsCheck(private val checkMap: PermissionCheckMap) : () -> Result {
    override fun invoke(): Result {
        return checkUsageStats()
    }

    private fun checkUsageStats() = UsageStatUtils.haveSettingsPermissionSimpleResult(checkMap.requester.context)
}
