/*
 * An entry in the ADB command list that lets the user pick a key by name and yields the matching
 * keyevent command. All the work, the dialog included, runs inside callSingleInBackground, which
 * blocks on the dialog's result.
 */
package com.fenvolia.taskerm.adb

import android.app.Activity
import com.fenvolia.taskerm.dialog.DialogItem
import com.fenvolia.taskerm.dialog.ItemListDialog
import com.fenvolia.taskerm.dialog.showSingleChoiceDialog
import com.fenvolia.taskerm.keyboard.KeyCodes
import com.fenvolia.taskerm.rx.callSingleInBackground
import com.fenvolia.taskerm.util.TaskerCommandInfo
import com.fenvolia.taskerm.util.TaskerCommandInfoImpl
import io.reactivex.Single
import net.ixletro.android.taskerm.R

/**
 * Asks for a key from the known key codes and yields "input keyevent" with its code.
 */
object InputKeyCommand : BaseAction() {
    override fun getDescriptor(): TaskerCommandInfo = TaskerCommandInfoImpl("Input Key")

    override fun run(activity: Activity, code: Int, host: String, isSandbox: Boolean, isBackground: Boolean): Single<String> =
        callSingleInBackground<String> {
            val keyCodes = KeyCodes.companion.keyCodeNames
            // Keys are sorted by lowercased name, so the list is alphabetical regardless of case;
            // each entry keeps its code as its key.
            val keys = keyCodes.entries.sortedBy { it.value.lowercase() }
            // A dismissed dialog yields a null value, which fails the Single with "No key
            // selected". Picking the entry with key 42 gives "input keyevent 42".
            val key = showSingleChoiceDialog(
                ItemListDialog<Map.Entry<Int, String>>(activity, R.string.an_keyboard, keys, true, { DialogItem(it.value) })
            ).blockingGet().value ?: throw RuntimeException("No key selected")
            "input keyevent ${key.key}"
        }
}
