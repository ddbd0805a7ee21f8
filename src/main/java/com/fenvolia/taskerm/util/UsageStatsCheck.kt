/*
 * Checks usage access for the requester's context, returning the `Result` from
 * `UsageStatsHelper.getUsageAccessChecker`.
 */
package com.fenvolia.taskerm.util

import net.ixletro.android.taskerm.UsageStatsHelper

class UsageStatsCheck(private val checkMap: PermissionCheckMap) : () -> Result {
    override fun invoke(): Result {
        return checkUsageStats()
    }

    private fun checkUsageStats() = UsageStatsHelper.getUsageAccessChecker(checkMap.requester.context)
}
