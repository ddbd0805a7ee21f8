/*
 * Limits and resets the repeats of one profile; the item must be a TaskerProfile or the cast
 * throws.
 */
package com.fenvolia.taskerm.datashare.export

import net.ixletro.android.taskerm.TaskerItem
import net.ixletro.android.taskerm.TaskerProfile

class LimitAndResetRepeats(private val item: TaskerItem) : () -> Unit {
    override fun invoke() {
        (item as TaskerProfile).limitAndResetRepeats()
    }

}
