package com.fenvolia.taskerm.keyboard

import io.reactivex.Single
import android.content.Context
import com.fenvolia.taskerm.dialog.showOkCancelDialog
import com.fenvolia.taskerm.function.getFunctionArgs
import com.fenvolia.taskerm.rx.RxUtils
import com.fenvolia.taskerm.util.GenericResult
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.Results
import com.fenvolia.taskerm.util.getString
import com.fenvolia.taskerm.util.sleep
import net.ixletro.android.taskerm.R

class KeyboardCommandList : ArrayList<KeyAction>() {

    companion object {
        // The prompt's flags for an editable number field (TextPromptDialog's EF_EDITABLE, EF_NUMBER)
        private const val NUMBER_INPUT = 0x1001

        /**
         * Maps the function names usable with parentheses to the action class each creates.
         */
        fun getCommandInfos(context: Context) =
            KeyboardFunctionList(context,
                KeyboardFunction(
                    "write",
                    TextMatchRule::class.java,
                    R.string.dt_enter_text.getString(context)
                ),
                KeyboardFunction("wait", DelayRule::class.java, R.string.dt_wait_some_time_ms.getString(context)),
                KeyboardFunction("replace", TextInputAction::class.java, "Replace Text"),
                KeyboardFunction("select", ContainsTextRule::class.java, "Select Text"),
                KeyboardFunction("selectPositions", CoordinateRule::class.java, "Select Positions").apply {
                    // Asks the user for a start and an end position and joins them as "start,end"
                    valueGetter = {
                        RxUtils.callSingleInBackground {
                            val titleStart = "Start Position"
                            val startDialogMessage =
                                showOkCancelDialog(it, titleStart, null, goneCheckbox = true, checkBoxValue = NUMBER_INPUT).blockingGet()
                            // Cancelling either dialog returns an empty string rather than half a
                            // pair.
                            if (!startDialogMessage.isOk) return@callSingleInBackground ""
                            val titleEnd = "End Position"
                            val endDialogMessage =
                                showOkCancelDialog(it, titleEnd, null, goneCheckbox = true, checkBoxValue = NUMBER_INPUT).blockingGet()
                            if (!endDialogMessage.isOk) return@callSingleInBackground ""
                            "${startDialogMessage.text},${endDialogMessage.text}"
                        }
                    }
                },
                KeyboardFunction("cursor", IntKeyAction::class.java, "Set Cursor Position"),
                KeyboardFunction("selectAll", FocusRule::class.java, "Select All Text").apply { useDefaultValueGetter() },
                KeyboardFunction("delete", TextKeyAction::class.java, "Delete Text"),
                KeyboardFunction("deleteAll", ToggleAction::class.java, "Delete All Text").apply { useDefaultValueGetter() }
            )

        fun sendInputsAsync(
            context: Context,
            inputText: String?,
            timeBetweenInputs: Int?,
            forceUnicode: Boolean
        ): Single<Result> {
            return RxUtils.callSingleInBackground {
                val commands = parseCommands(context, inputText)
                // An empty list gets a zero-millisecond delay, so the session still performs one
                // command and reads the field's text back.
                if (commands.size == 0) {
                    commands.add(DelayRule().apply { text = "0" })
                }
                // Checked after parsing but before anything is sent, so a missing value sends no
                // input.
                if (timeBetweenInputs == null)
                    return@callSingleInBackground Results.errorMessage(
                        "Time between inputs not provided"
                    )
                var output: OutputKeyboardCommand? = null
                val successSingle =
                    InputSender.runWithInputSender(
                        context,
                        30000,
                        forceUnicode
                    ) {
                        // map, not all or any, so every command runs even after one fails; the
                        // results are combined afterwards.
                        commands.map { command ->
                            if (timeBetweenInputs > 0) {
                                // The pause comes before each command, including the first.
                                Thread.sleep(timeBetweenInputs.toLong())
                            }
                            command.perform(this)
                        }.run {
                            // With forceUnicode, wait 500 ms before reading the text back.
                            if (forceUnicode)
                                sleep(500)
                            output = OutputKeyboardCommand(
                                this@runWithInputSender.allText,
                                this@runWithInputSender.getSelectedText2(),
                                this@runWithInputSender.getTextBeforeCursor2(),
                                this@runWithInputSender.getTextAfterCursor2()
                            )
                            // Success only if every command returned true.
                            all { it }
                        }
                    }
                // Blocks until the commands finish or the 30000 ms timeout passes; output is set
                // inside that block, so it is read only after this returns.
                val result = successSingle.blockingGet()
                if (result)
                    GenericResult(true, output, null)
                else
                    Results.errorMessage(
                        "Could't send inputs"
                    )
            }
        }

        /**
         * Each token is tried in order as a function call, key names, key-press ID, then key-up
         * ID; the first match wins and unmatched tokens are dropped. Null input gives an empty
         * list.
         */
        fun parseCommands(context: Context, inputText: String?): KeyboardCommandList {
            val commands = KeyboardCommandList()
            if (inputText == null)
                return commands
            val functionArgs = inputText.getFunctionArgs()
            // The maps are inverted to look up codes by name; if two codes share a name, the later
            // entry wins.
            val keyNameMap =
                HashMap(KeyCodes.companion.keyCodeNames.entries.associateBy({ it.value }) { it.key })
            val keyPressMap =
                HashMap(
                    KeyCodes.companion.imeActionNames.entries.associateBy(
                        { it.value },
                        { it.key })
                )
            val keyUpMap =
                HashMap(
                    KeyCodes.companion.selectAll.entries.associateBy(
                        { it.value },
                        { it.key })
                )
            functionArgs.forEach { functionArg ->
                val functionName = functionArg.name
                if (functionArg.hasParenthesis) {
                    // A call with empty parentheses gets an empty text.
                    val text = functionArg.functionText ?: ""
                    val commandClass =
                        getCommandInfos(context).findByFunctionName(functionName)
                    val command =
                        commandClass?.functionClass?.newInstance() as TextAction?
                    if (command != null) {
                        command.text = text
                        commands.add(command)
                    }
                    return@forEach
                }
                val keyPressCommands = KeyPress.parseKeyCombo(functionName, keyNameMap)
                if (keyPressCommands != null) {
                    commands.addAll(keyPressCommands)
                    return@forEach
                }
                val keyPressCode = keyPressMap[functionName]
                if (keyPressCode != null) {
                    commands.add(KeyPressAction(keyPressCode))
                    return@forEach
                }
                val keyReleaseCode = keyUpMap[functionName]
                if (keyReleaseCode != null) {
                    commands.add(KeyReleaseAction(keyReleaseCode))
                }
            }
            return commands
        }
    }
}
