/*
 * Lists the device's overlays, lets the user pick one, and returns the command that enables or
 * disables it. The companion object gives ShellListSource the command text "cmd overlay list", a
 * parser for its output and a descriptor. `run` fetches the list while a progress dialog shows. It
 * then opens two blocking dialogs in turn: one to choose an overlay, then one to choose enable or
 * disable.
 */
package com.fenvolia.taskerm.adb

import android.app.Activity
import com.fenvolia.taskerm.dialog.DialogItem
import com.fenvolia.taskerm.dialog.ItemListDialog
import com.fenvolia.taskerm.dialog.ProgressDialogController
import com.fenvolia.taskerm.dialog.showSingleChoiceDialog
import com.fenvolia.taskerm.dialog.showTrueFalseDialog
import com.fenvolia.taskerm.rx.toSingle
import com.fenvolia.taskerm.util.TaskerCommandInfo
import com.fenvolia.taskerm.util.TaskerCommandInfoImpl
import com.fenvolia.taskerm.util.getFormattedString
import com.fenvolia.taskerm.util.stripPrefix
import io.reactivex.Single
import net.ixletro.android.taskerm.R

class OverlayList: ArrayList<Overlay>() {



    companion object: ShellListSource<OverlayList>() {
        override fun parse(raw: String): OverlayList {
            return parseOverlays(raw)
        }

        override fun getDescriptor(): TaskerCommandInfo {
            return TaskerCommandInfoImpl("Overlays")
        }

        override fun getCommand() = "cmd overlay list"

        /**
         * Worked example: a header line "android" followed by "[x]
         * android.theme.customization.accent_color" yields Overlay(true,
         * "android.theme.customization.accent_color", "android"). Header lines produce null and
         * only update groupInner. Overlay lines before any header get "" as their group.
         */
        fun parseOverlays(raw: String): OverlayList {
//        Overlays
//        com.android.internal.display.cutout.emulation.double:
//        com.android.internal.display.cutout.emulation.down:
//        com.android.internal.display.cutout.emulation.tall:
//        [x] com.android.systemui.theme.dark
//        [ ] com.android.internal.systemui.navbar.twobutton
//        android
//        [x]  android.theme.customization.accent_color
//        [ ]  android.theme.customization.bgcolor

            val overlaysAll = mutableListOf<Overlay?>()
            //matches every non-empty line; group headers and checkbox lines are told apart below
            val regex = "(\\[x?\\]\\s)?.+".toRegex()
            val findAll = regex.findAll(raw)
            //the last group header seen, assigned to the overlay lines that follow it
            var groupInner = ""

            // Matches are mapped in output order, which is what lets each overlay line pick up the
            // header seen most recently before it.
            findAll.mapTo(overlaysAll) {
                val value = it.value.trim()
                // `.` does not match a line break, so each match is one line; a line of only
                // spaces trims to empty and is dropped.
                if (value.isEmpty())
                    return@mapTo null

                // Any line not starting with "[" is a group header; a line starting with "[x" is
                // checked, and every other bracketed line counts as unchecked.
                val isName = value.startsWith("[").not()
                val isChecked = value.startsWith("[x")
                if (isName) {
                    groupInner = value
                    null
                } else {
                    Overlay(
                        isChecked,
                        value.stripPrefix(if (isChecked) "[x]" else "[ ]").trim(),
                        groupInner
                    )
                }
            }
            // sortedBy is stable, so overlays whose shortCategory is equal ignoring case keep
            // their original output order.
            val overlaysListInner = OverlayList()
            overlaysListInner.addAll(
                overlaysAll.filterNotNull().sortedBy { it.shortCategory.lowercase() }
            )
            return overlaysListInner
        }

        override fun run(
            activity: Activity,
            portNumber: Int,
            host: String,
            wifi: Boolean,
            tls: Boolean
        ): Single<String> {
            return toSingle {
                val progressDialog = ProgressDialogController.create(
                    activity,
                    R.string.getting_services
                )
                try {
                    // With wifi, the list comes from fromShell using tls; otherwise it comes from
                    // fromAdb with host, portNumber and the value 5000.
                    val fetchOverlaysSingle = if (wifi) {
                        fromShell(activity, tls)
                    } else {
                        fromAdb(activity, portNumber, host, 5000)
                    }
                    val adbOverlayList = fetchOverlaysSingle.blockingGet()
                    // The progress dialog is dismissed before the selection dialogs open; the
                    // finally block calls dismissWith again, which also covers the paths that
                    // throw before this line.
                    progressDialog.dismissWith(null)
                    // An empty list throws here, so no selection dialog is ever shown.
                    if(adbOverlayList.isEmpty()) throw RuntimeException("Device doesn't support overlays")

                    val overlay =
                        showSingleChoiceDialog(
                            ItemListDialog(
                                activity,
                                R.string.ml_scene_type_overlay,
                                adbOverlayList,
                                true,
                                { overlay: Overlay -> DialogItem(overlay.toString()) }
                            )
                        ).blockingGet()?.value ?: throw RuntimeException("No overlay selected")

                    // OK maps to enable and Cancel to disable, and any other result throws. If
                    // blockingGet gives null, enableOrDisable stays null and the `!!` below
                    // throws.
                    val enableOrDisable =
                        showTrueFalseDialog(
                            activity,
                            getFormattedString(R.string.enable_or_disable, activity),
                            getFormattedString(
                                R.string.enable_or_disable_value,
                                activity,
                                overlay.name
                            ),
                        )
                            .blockingGet()
                            ?.let { message ->
                                when {
                                    message.isOk -> true
                                    message.isCancel -> false
                                    else -> throw RuntimeException("Didn't select enable or disable")
                                }
                            }
                    // This command string for the chosen state is the value the Single emits.
                    overlay.toOverlayCommand(enableOrDisable!!)
                } finally {
                    progressDialog.dismissWith(null)
                }
            }
        }
    }
}
