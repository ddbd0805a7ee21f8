/*
 * Runs a stored task by name when invoked: the name is looked up in the TaskerDataStore and, if
 * found, started at once through the import action's activity, while an unknown name does nothing.
 */
package com.fenvolia.taskerm.datashare.export

import net.ixletro.android.taskerm.ExecuteService
import net.ixletro.android.taskerm.TaskerDataStore

class AfterImport(
    private val taskName: String,
    private val importAction: TaskerDataImportAction,
    private val exportActions: ExportActionList,
    private val taskerData: TaskerDataStore
) : () -> Unit {

    override fun invoke() {
        val task = taskerData.getTaskByName(taskName) ?: return
        ExecuteService.runTaskNow(importAction.activity, task)
    }

}
