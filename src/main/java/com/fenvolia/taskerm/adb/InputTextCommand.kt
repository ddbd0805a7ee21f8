/*
 * An entry in the ADB command list that prompts for text and yields a single-quoted input text
 * command.
 */
package com.fenvolia.taskerm.adb

import android.app.Activity
import com.fenvolia.taskerm.dialog.promptForParameter
import com.fenvolia.taskerm.rx.callSingleInBackground
import com.fenvolia.taskerm.util.TaskerCommandInfo
import com.fenvolia.taskerm.util.TaskerCommandInfoImpl
import io.reactivex.Single

/**
 * Asks for a text and yields "input text" with it, spaces written as %s as the input tool wants.
 */
object InputTextCommand : BaseAction() {
    override fun getDescriptor(): TaskerCommandInfo = TaskerCommandInfoImpl("Input Text")

    override fun run(activity: Activity, code: Int, host: String, isSandbox: Boolean, isBackground: Boolean): Single<String> =
        callSingleInBackground<String> {
            // The prompt's result is turned into text, then quoted, so "it's ok" gives input text
            // 'it'\''s%sok'.
            val text = promptForParameter(String::class.java, activity, "inputText", 0, title = "Input Text").toString()
            "input text '" + text.replace(" ", "%s").replace("'", "'\\''") + "'"
        }
}
