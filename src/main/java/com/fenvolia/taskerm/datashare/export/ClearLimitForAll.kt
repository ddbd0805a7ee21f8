/*
 * Clears the limit on each profile in the list, in order; an empty list does nothing.
 */
package com.fenvolia.taskerm.datashare.export

import net.ixletro.android.taskerm.TaskerProfile

class ClearLimitForAll(private val profiles: List<TaskerProfile>) : () -> Unit {
    override fun invoke() {
        profiles.forEach {
            it.clearLimit()
        }
    }

}
