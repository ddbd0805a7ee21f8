/*
 * Builds a dialog item from the task's name and icon.
 */
package com.fenvolia.taskerm.dialog

import net.ixletro.android.taskerm.Task

object TaskItemMapper : (Task) -> DialogItem {
    override fun invoke(task: Task) = DialogItem(task.name, task.icon)
}
