/*
 * A single shared mapper that turns a Project into a DialogItem holding the project's name and
 * icon, usable wherever a (Project) -> DialogItem function is expected.
 */
package com.fenvolia.taskerm.datashare.export

import com.fenvolia.taskerm.dialog.DialogItem
import net.ixletro.android.taskerm.Project

object ProjectDialogItemMapper: (Project) -> DialogItem {
    override fun invoke(project: Project): DialogItem {
        return DialogItem(
            project.name,
            project.icon
        )
    }

}
