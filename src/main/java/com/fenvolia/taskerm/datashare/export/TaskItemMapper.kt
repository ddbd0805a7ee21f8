/*
 * Turns each task offered by the picker dialog into a DialogItem with its name and icon; any input
 * that is not a Task fails the cast.
 */
package com.fenvolia.taskerm.datashare.export

import com.fenvolia.taskerm.dialog.DialogItem
import net.ixletro.android.taskerm.Task

object TaskItemMapper: (Any?) -> DialogItem {
    fun map(t: Task): DialogItem {
        return DialogItem(
            t.getName(),
            t.getIcon()
        )
    }

    override fun invoke(p1: Any?): DialogItem {
        val t = p1 as Task
        return t.let(::map)
    }
}
