/*
 * Runs speech recognition for an input action and waits for the results. It stores them as a
 * variable and as the action output, then returns them with their confidences as a Result.
 */
package com.fenvolia.taskerm.action.input

import android.annotation.TargetApi
import android.os.Bundle
import com.fenvolia.taskerm.action.ActionBase
import com.fenvolia.taskerm.helper.settingactions.ActionRunner
import com.fenvolia.taskerm.speech.SpeechRecognition
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.Results
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import net.ixletro.android.taskerm.Action
import net.ixletro.android.taskerm.ExecuteService
import net.ixletro.android.taskerm.TaskerVariables

@TargetApi(28)
class GetVoiceAction(
    service: ExecuteService,
    action: Action,
    taskVars: Bundle,
    actionBase: ActionBase<SpeechInputArgs, *, *>
) : ActionRunner<SpeechInputArgs>(
    service,
    action,
    taskVars,
    actionBase
) {
    /**
     * Blocks until recognition emits or timeoutNotNull seconds pass; on timeout, blockingGet
     * throws instead of returning.
     */
    override fun execute(input: SpeechInputArgs): Result {
        val speech = SpeechRecognition(service, null)

        // A null hidePopup is treated as false.
        val speechArgs = SpeechRecognition.ExtendedRecognitionArgs(
            service,
            input.title,
            input.maximumResults,
            input.languageModel,
            input.language,
            input.hidePopup ?: false
        )

        val results = speech.recognizeWithArgs(
            speechArgs
        )
            .timeout(input.timeoutNotNull, TimeUnit.SECONDS)
            .blockingGet()

        val allResults = results.map { it.text }.toTypedArray()
        // Every recognized text is joined with commas, for example "hello,yellow", and stored.
        // setOutput gets only the first text, or null if nothing was recognized.
        TaskerVariables.storeByIndex(service, 92, allResults.joinToString(","))
        service.setOutput(allResults.firstOrNull())
        // Confidence becomes a whole percentage: 0.874 turns into 87.
        val outputs = results
            .map { OutputGetVoiceSingle(it.text, (it.confidence * 100).roundToInt()) }
            .toTypedArray()
            .let {
                VoiceOutputs(it)
            }
        // shouldOutputSingle is true for a maximum of one result (as the edit screen lists it): only
        // the first recognition result is returned then.
        return Results.success(if (input.shouldOutputSingle) outputs.outputs.first() else outputs)
    }
}
