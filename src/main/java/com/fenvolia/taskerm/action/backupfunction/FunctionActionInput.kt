/*
 * Input of an action that runs functions. function holds the text that is parsed into calls, and
 * outputClass is the sink at argument 0. functions parses that text into FunctionCall pairs, each
 * a looked-up FunctionBase with its trimmed parameters. getPermissions gathers the permissions
 * that every call reports.
 */
package com.fenvolia.taskerm.action.backupfunction

import com.fenvolia.taskerm.inputoutput.InputOutputArg
import android.content.Context
import com.fenvolia.taskerm.function.FunctionBase
import com.fenvolia.taskerm.function.getFunctionArgs
import com.fenvolia.taskerm.helper.settingactions.ActionInput
import com.fenvolia.taskerm.inputoutput.InputOutputSink
import com.fenvolia.taskerm.util.tryOrNull

class FunctionActionInput @JvmOverloads constructor(
    @field:InputOutputArg(getIndex = 1)
    var function: String? = null,
    @field:InputOutputArg(getIndex = 0)
    var outputClass: InputOutputSink = InputOutputSink()
) : ActionInput() {

    /**
     * Recomputed on every access, so each read parses the function text again and reflects its
     * current value.
     */
    internal val functions: List<FunctionCall>
        get() {
            val functions = function?.getFunctionArgs()
            // A null text or a text with no calls gives an empty list, so getPermissions then
            // yields an empty array rather than null.
            if (functions == null || functions.isEmpty()) return emptyList()
            return functions.map {
                FunctionCall(FunctionBase.get(it), it.trimmedParameters)
            }
        }

    internal fun getPermissions(context: Context): Array<String>? {
        // Any exception while parsing or collecting permissions makes the whole result null
        // instead of a partial list.
        return tryOrNull {
            // mapNotNull skips calls that report null, and flatten joins the rest in call order,
            // e.g. ["A"] and ["B","C"] give ["A","B","C"], with duplicates kept.
            functions.mapNotNull {
                it.function.getPermissions(context, it.parameters)
            }.toTypedArray().flatten()
        }?.toTypedArray()
    }
}
