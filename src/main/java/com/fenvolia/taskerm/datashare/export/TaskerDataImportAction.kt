/*
 * Runs an interactive import of one Tasker item, whose every dialog is awaited with blockingGet,
 * so invoke blocks its calling thread until each answer arrives. The item is first built into a
 * throwaway store to preview it, confirm it, check for a same-named item in the active data and
 * collect the permissions it needs. It is then built again into the active data under a chosen
 * project. Follow-up run offers come next, then a backup and an ImportableItem event. The shared
 * progress reference holds whichever progress dialog is current, and the finally block dismisses
 * it on every exit.
 */
package com.fenvolia.taskerm.datashare.export

import android.app.Activity
import com.fenvolia.taskerm.dialog.ItemListDialog
import com.fenvolia.taskerm.dialog.MessageDialog
import com.fenvolia.taskerm.dialog.ProgressDialogController
import com.fenvolia.taskerm.dialog.showArgsDialog
import com.fenvolia.taskerm.dialog.showOkResDialog
import com.fenvolia.taskerm.dialog.showSingleChoiceDialog
import com.fenvolia.taskerm.dialog.showYesNoDialog
import com.fenvolia.taskerm.genericaction.GenericActionActivityRequestMissingPermissions
import com.fenvolia.taskerm.rx.EventBusRx
import com.fenvolia.taskerm.rx.RxUtils
import com.fenvolia.taskerm.settings.SettingsUtils
import com.fenvolia.taskerm.util.copyToClipboard
import com.fenvolia.taskerm.util.launchMainActivity
import com.fenvolia.taskerm.util.MessageError
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.SuccessResult
import com.fenvolia.taskerm.util.getFormattedString
import com.fenvolia.taskerm.util.tryOrNull
import java.util.Date
import java.util.concurrent.atomic.AtomicReference
import net.ixletro.android.taskerm.AppUtil
import net.ixletro.android.taskerm.MonitorService
import net.ixletro.android.taskerm.Project
import net.ixletro.android.taskerm.R
import net.ixletro.android.taskerm.Task
import net.ixletro.android.taskerm.TaskerDataStore
import net.ixletro.android.taskerm.TaskerItem
import net.ixletro.android.taskerm.TaskerProfile
import net.ixletro.android.taskerm.ThemeUtils

/**
 * itemFinder is called twice, once with a temporary store and project index 0, later with the
 * active store and the chosen project index. The first result drives the preview, the name clash
 * check and the permission request, while only the second is kept and reported.
 */
class TaskerDataImportAction(
        val activity: Activity,
        private val progress: AtomicReference<ProgressDialogController?>,
        private val itemFinder: (TaskerDataStore, Int) -> TaskerItem?
) : () -> Result {
    override fun invoke(): Result {
        try {
            // Without the disclaimer accepted, nothing is built: the user is told, the main
            // activity opens and an error is returned before any progress dialog exists.
            if (!AppUtil.isDsclPrefSet(activity)) {
                activity.showOkResDialog(
                        R.string.an_import_data,
                        R.string.dc_please_accept_disclaimer_first
                ).blockingGet()
                activity.launchMainActivity()
                return MessageError("User didn't accept Tasker terms yet.")
            }
            progress.set(ProgressDialogController.create(activity, R.string.an_import_data))
            // The temporary store has a single empty project, which is why index 0 is passed to
            // itemFinder for the preview.
            val tempData: TaskerDataStore = TaskerDataStore.getNewWithEmptyProject(activity)
            val importedItem: TaskerItem = itemFinder(tempData, 0) ?: return MessageError("Couldn't try to import")
            val type: String = importedItem.typeName
            val name: String = importedItem.name
            val confirmText = R.string.dc_sure_import.getFormattedString(activity, type, name)
            // Keep asking until the user confirms; viewing the description brings the question back
            var sureToImport = false
            // Only Yes ends this loop and cancel or dismiss ends the import. The neutral button
            // shows the item's description, optionally copies it, then asks the same question
            // again.
            while (!sureToImport) {
                val confirmResult = showYesNoDialog(
                        activity,
                        R.string.an_import_data,
                        confirmText,
                        R.string.button_label_view_description
                ).blockingGet()
                if (confirmResult.isCancelOrDismissed) return MessageError("User cancelled")
                if (confirmResult.isNeutral) {
                    val description: String = importedItem.describe(activity, tempData)
                    val copyToClipboard: Boolean = showArgsDialog(MessageDialog(
                            activity,
                            R.string.pl_description,
                            description,
                            R.string.button_label_ok,
                            -1,
                            R.string.ml_copy_to_clipboard
                    )).blockingGet().isNeutral
                    if (copyToClipboard) activity.copyToClipboard(description)
                    continue
                }
                sureToImport = true
            }
            val realTaskerData: TaskerDataStore = TaskerDataStore.getActiveData(activity)
            // Clashes are found by name only and only for tasks, profiles and projects; any other
            // item type skips the overwrite prompt.
            val existingItem: TaskerItem? = when (importedItem) {
                is Task -> realTaskerData.getTaskByName(name)
                is TaskerProfile -> realTaskerData.getProfileByName(name)
                is Project -> realTaskerData.getProjectByName(name)
                else -> null
            }
            if (existingItem != null) {
                val overwriteResult = showYesNoDialog(
                        activity,
                        R.string.ml_import,
                        R.string.dc_import_alread_exists_overwrite.getFormattedString(activity, type, name)
                ).blockingGet()
                if (overwriteResult.isCancelOrDismissed) return MessageError("User didn't want to overwrite")
                // Only a same-named profile or project is deleted here; a same-named task is not
                // removed. Answering No keeps the existing item and still continues the import.
                if (overwriteResult.isOk) {
                    if (existingItem is TaskerProfile) {
                        realTaskerData.deleteProfile(existingItem.id)
                    } else if (existingItem is Project) {
                        realTaskerData.deleteProject(activity.packageManager, name, true)
                    }
                }
            }
            // Swaps in a permissions progress dialog and dismisses the one shown since the import
            // started.
            progress.getAndSet(ProgressDialogController.create(activity, R.string.dc_getting_permissions))?.dismissWith(null)
            // The keys of the returned map are passed as the permissions to request; failing to
            // get any of them stops the import.
            val permissions = tempData.collectVariableValues(activity, hashSetOf(), true)
            if (!GenericActionActivityRequestMissingPermissions(permissions.keys.toTypedArray()).run(activity).blockingGet().isSuccess) return MessageError("Couldn't get all needed permissions")
            progress.get()?.dismissWith(null)
            // Any exception while choosing, such as a dismissed dialog, makes tryOrNull return
            // null, which ends the import. Projects are always imported at index 0. With exactly
            // one existing project no dialog appears and index 0 is used. Otherwise the dialog
            // result's flags becomes the index, with the project from SettingsUtils.getSptValue
            // preselected.
            val projectIndex: Int? = tryOrNull {
                if (importedItem !is Project) {
                    val projects: List<Project> = realTaskerData.projects
                    if (projects.size == 1) {
                        0
                    } else {
                        val selectedProjectIndex = SettingsUtils.getSptValue(activity)
                        // Each project shows with its name and icon, the selected project marked.
                        showSingleChoiceDialog<Project>(ItemListDialog(
                                activity,
                                R.string.import_to_project,
                                projects,
                                false,
                                ProjectDialogItemMapper,
                                ThemeUtils.getThemeStyle(activity),
                                null, null, null, null,
                                selectedProjectIndex,
                                null, null, null, null
                        )).blockingGet().flags
                    }
                } else {
                    0
                }
            }
            if (projectIndex == null) return MessageError("No project selected")
            progress.set(ProgressDialogController.create(activity, R.string.dc_importing))
            // This second build is the one written into the active data; type and name used in
            // later messages still come from the preview item.
            val importedIntoRealData: TaskerItem = itemFinder(realTaskerData, projectIndex)
                    ?: return MessageError("Couldn't import into runnning config")
            // The toast is posted to the main thread because this method may run on another one.
            RxUtils.runOnMainThread { AppUtil.showShortMessage(activity, "Imported $type '${importedIntoRealData.name}'") }
            progress.get()?.dismissWith(null)
            val actions = ExportActionList()
            if (importedIntoRealData is Task) {
                actions.add(ExportAction(
                        R.string.dc_import_task_run_right_away.getFormattedString(activity, importedIntoRealData.name),
                        { importedIntoRealData.execute(activity) }
                ))
            } else if (importedIntoRealData is TaskerProfile) {
                actions.add(ExportAction(
                        R.string.dc_import_profile_run_right_away.getFormattedString(activity, importedIntoRealData.name),
                        LimitAndResetRepeats(importedIntoRealData),
                        ClearLimit(importedIntoRealData)
                ))
            } else if (importedIntoRealData is Project) {
                // Despite its name, this list holds the project's profiles that still resolve by
                // id; ids with no profile are dropped.
                val tasks = importedIntoRealData.profileIds.mapNotNull { realTaskerData.getProfile(it) }
                // The enable offer for a project only appears when it has at least one profile.
                if (tasks.size > 0) {
                    actions.add(ExportAction(
                            R.string.dc_import_project_run_right_away.getFormattedString(activity, importedIntoRealData.name),
                            LimitAndResetRepeatsForAll(tasks),
                            ClearLimitForAll(tasks)
                    ))
                }
                // A non-empty share text on the project is treated as the name of a task to offer
                // to run after import.
                importedIntoRealData.shareData?.text?.let { launchTaskName ->
                    if (launchTaskName.isNotEmpty()) {
                        actions.add(ExportAction(
                                R.string.dc_import_project_run_launch_task.getFormattedString(activity, launchTaskName),
                                AfterImport(launchTaskName, this, actions, realTaskerData)
                        ))
                    }
                }
            }
            // Each offer is asked in order. OK runs its action, and cancel or dismiss runs its
            // optional onDismiss. A plain No does neither.
            for (action in actions) {
                val actionResult = showYesNoDialog(
                        activity,
                        R.string.ml_import,
                        action.text
                ).blockingGet()
                if (actionResult.isOk) {
                    action.action()
                    continue
                }
                if (actionResult.isCancelOrDismissed) {
                    action.onDismiss?.invoke()
                }
            }
            // The active data is copied and then backed up, stamped with the current time, after
            // all follow-up actions have run.
            realTaskerData
                    .copyFrom(activity)
                    .autoBackup(
                            activity,
                            AppUtil.getPrefs(activity),
                            activity.resources,
                            Date().time,
                            true,
                            true
                    )
            // The monitor is only told to run if it already is, so an import never starts it.
            if (MonitorService.isRunning(activity)) MonitorService.setRunning(activity, true)
            // The second argument is true only when no same-named item existed before the import.
            EventBusRx.post(ImportableItem(importedIntoRealData, existingItem == null))
            return SuccessResult()
        } finally {
            progress.get()?.dismissWith(null)
        }
    }
}
