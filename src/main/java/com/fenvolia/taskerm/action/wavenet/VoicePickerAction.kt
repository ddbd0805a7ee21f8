/*
 * Extends the edit screen of the WaveNet say action with a voice picker that stores the chosen
 * voice name in argument VOICE. onConfigure adds a one-time API key tip after the base set-up.
 * subscribeAction runs one sequential flow inside runAndSubscribe: get or ask for a key, fetch
 * voices with it, show them, and save the pick. Each dialog and network call is awaited with
 * blockingGet. On an API error the user may re-enter the key, which restarts the flow.
 */
package com.fenvolia.taskerm.action.wavenet

import com.fenvolia.taskerm.action.ActionBase
import com.fenvolia.taskerm.dialog.ItemListDialog
import com.fenvolia.taskerm.dialog.ProgressDialogController
import com.fenvolia.taskerm.dialog.showSingleChoiceDialog
import com.fenvolia.taskerm.dialog.showYesNoDialog
import com.fenvolia.taskerm.genericaction.GenericActionActivityInsertGoogleApiKey
import com.fenvolia.taskerm.helper.ArgsEditHelper
import com.fenvolia.taskerm.helper.edit.ActionEditBase
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs
import com.fenvolia.taskerm.rx.runAndSubscribe
import com.fenvolia.taskerm.tts.wavenet.Voice
import com.fenvolia.taskerm.tts.wavenet.WaveNetClient
import com.fenvolia.taskerm.util.GenericResult
import com.fenvolia.taskerm.util.containsAny
import com.fenvolia.taskerm.util.showLongToast
import net.ixletro.android.taskerm.Action
import net.ixletro.android.taskerm.ActionEdit
import net.ixletro.android.taskerm.R
import net.ixletro.android.taskerm.TipCounter

class VoicePickerAction(actionEdit: ActionEdit, actionBase: ActionBase<SayWavenetInput, *, *>) :
    ActionEditBase<SayWavenetInput>(actionEdit, actionBase) {
    override fun onConfigure(configurable: Action) {
        super.onConfigure(configurable)
        // showTipOnce shows this tip only the first time, not on every configure.
        TipCounter.showTipOnce(hasArgsEdit, R.string.tip_google_api_key)
    }

    override fun subscribeAction(
        args: IndexedHasArgs<Action>,
        helperActivityActionEdit: ArgsEditHelper<*, *, *, *, *>,
        input: SayWavenetInput
    ) {
        runAndSubscribe {
            // Asks for an API key when none is set or when re-entry is requested, then lets the user pick a voice
            fun getVoices(enterApiKey: Boolean) {
                // Reads the key from the current argument values of the edit screen.
                var apiKey = input.getApiKey(hasArgsEdit)
                if (apiKey.isNullOrEmpty() || enterApiKey) {
                    // If the key dialog gives no GenericResult or a null payload, getVoices
                    // returns without changing any argument.
                    apiKey = GenericActionActivityInsertGoogleApiKey().run(hasArgsEdit).blockingGet()
                        ?.let { it as? GenericResult<*, *> }
                        ?.let { it.payload as String? } ?: return
                }
                // Created before the fetch and dismissed in finally, so it closes even if
                // fetchVoices or a dialog throws.
                val progress =
                    ProgressDialogController.create(hasArgsEdit, R.string.dc_getting_voices, false)
                try {
                    val result = WaveNetClient(apiKey).fetchVoices().blockingGet()
                    // Only a failed result that carries an error object prompts the user. A failed
                    // result with a null error falls to the else branch, where a null payload
                    // shows the toast.
                    if (!result.isSuccess && result.error != null) {
                        if (showYesNoDialog(
                                hasArgsEdit,
                                R.string.word_error,
                                "${result.error?.errorMessage}.\n\nWant to re-enter your API Key?"
                            ).blockingGet().isOk
                        ) {
                            // Forces the key dialog. The nested call opens its own progress dialog
                            // while this call's dialog stays open until the nested call returns.
                            getVoices(true)
                        }
                    } else {
                        // Each fetched entry holds a list of variations, and these are flattened
                        // into one list of Voice items. Two entries with 3 and 2 variations give 5
                        // choices.
                        result.payload?.let { voiceList ->
                            val voices = voiceList.map { it.variations }.toTypedArray().flatten()
                            showSingleChoiceDialog(ItemListDialog<Voice>(
                                hasArgsEdit,
                                R.string.pl_voice,
                                voices,
                                true
                            )).blockingGet().value?.let { selectedVoice ->
                                selectedVoice.name?.let {
                                    // Writes only when a voice was picked and it has a name;
                                    // otherwise the argument keeps its old value.
                                    setStringArg(VOICE, it)
                                } ?: Unit
                            } ?: Unit
                        } ?: "Couldn't get voices".showLongToast(hasArgsEdit)
                    }
                } finally {
                    progress.dismiss()
                }
            }
            getVoices(false)
        }
    }

    /**
     * Reports true only for argument id 1, the one this picker edits.
     */
    override fun containsActionId(id: Int): Boolean = id.containsAny(VOICE)

    companion object {
        private const val VOICE = 1
    }
}
