/*
 * Wraps an input connection obtained from a getter and uses it for text reads, selection,
 * composing, key events and editor actions. The companion switches the system keyboard to this
 * app's input method, waits for a connected InputSender to arrive on the event bus, runs the
 * caller's block against it on another thread, and can switch back afterwards. Companion fields
 * keep the keyboard to return to and the last sender across calls, so a call made while this
 * keyboard is already active reuses that sender instead of switching. The connection is fetched
 * anew through the getter on every access.
 */
package com.fenvolia.taskerm.keyboard

import android.content.ComponentName
import android.content.Context
import android.os.SystemClock
import android.view.KeyEvent
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import com.fenvolia.taskerm.clipboard.ClipboardGetter
import com.fenvolia.taskerm.rx.EventBusRx
import com.fenvolia.taskerm.rx.runOnOtherThreadForSingle
import com.fenvolia.taskerm.util.getCurrentKeyboardId
import com.fenvolia.taskerm.util.getUserKeyboardSettings
import com.fenvolia.taskerm.util.restoreCurrentKeyboard
import com.fenvolia.taskerm.util.setCurrentKeyboard
import com.fenvolia.taskerm.util.sleepSeconds
import com.fenvolia.taskerm.util.tryOrNull

class InputSender(private val inputConnectionGetter: () -> InputConnection) {
    companion object {
        private fun Context.flattenComponentName(): String {
            return ComponentName(this, InputMethodServiceTasker::class.java).flattenToString()
        }

        /**
         * Takes a single modifier name that must match an enum constant exactly; null or an
         * unknown name gives an empty array, not an error.
         */
        fun parseModifiers(modifiersString: String?): Array<ModifierKey> {
            if (modifiersString == null) return arrayOf()
            return try {
                arrayOf(ModifierKey.valueOf(modifiersString))
            } catch (_: Exception) {
                arrayOf()
            }
        }

        /**
         * The block must return true or a KeyboardException is thrown; the finally block restores
         * the keyboard even when the wait or the block fails.
         */
        fun runWithInputSender(
            context: Context,
            timeoutMilliseconds: Long,
            restoreKeyboard: Boolean,
            block: InputSender.() -> Boolean
        ) = runOnOtherThreadForSingle {
            // Wait a few seconds at most while another keyboard switch is in progress
            for (i in 0 until 5) {
                // Waits at most five one-second sleeps, then proceeds whether or not the other
                // switch has finished.
                if (!ClipboardGetter.isChangingKeyboard) break
                sleepSeconds(1)
            }
            var currentKeyboardId = context.getCurrentKeyboardId()
                ?: throw KeyboardException("Couldn't get current Keyboard")
            val keyboardId = context.flattenComponentName()
            val isSameId = currentKeyboardId == keyboardId
            // With no live previous session, the keyboard active now is the one to return to.
            if (previousInputSender?.isConnected != true) originalKeyboard = currentKeyboardId
            if (isSameId) {
                // Restoring to the current keyboard would leave this app's keyboard active, so the
                // user's configured keyboard is looked up from the remembered original instead.
                currentKeyboardId = context.getUserKeyboardSettings(originalKeyboard)
                    ?: throw KeyboardException("Couldn't find user keyboard settings. Please set your keyboard in Android Settings to something other than Tasker.")
            } else {
                originalKeyboard = currentKeyboardId
            }
            try {
                val inputSender: InputSender = if (!isSameId) {
                    context.setCurrentKeyboard(keyboardId)
                    // Blocks up to the timeout for the service to post its InputSender; it is kept
                    // so a later call can reuse it without switching again.
                    EventBusRx.waitFor<InputSender>(timeoutMilliseconds).blockingGet().also { previousInputSender = it }
                } else {
                    previousInputSender
                        ?: throw KeyboardException("Couldn't connect with previous keyboard session")
                }
                if (!block(inputSender)) throw KeyboardException("Couldn't perform keyboard action")
            } finally {
                if (restoreKeyboard) {
                    context.restoreCurrentKeyboard(currentKeyboardId)
                    Thread.sleep(500)
                }
            }
            true
        }

        private var originalKeyboard: String? = null
        private var previousInputSender: InputSender? = null


    }

    /**
     * An exception from the getter counts as not connected, the same as a null connection.
     */
    val isConnected
        get() = tryOrNull { inputConnection != null } == true

    private val inputConnection
        get() = inputConnectionGetter.invoke()

    private fun CharSequence?.toStringOrEmpty() = this?.toString() ?: ""

    /**
     * Uses a default extraction request; a null result or null text becomes an empty string.
     */
    val allText
        get() =
            inputConnection.getExtractedText(ExtractedTextRequest(), 0)?.text.toStringOrEmpty()

    fun getSelectedText2() = inputConnection.getSelectedText(0).toStringOrEmpty()
    fun getTextBeforeCursor2() = inputConnection.getTextBeforeCursor(Int.MAX_VALUE, 0).toStringOrEmpty()
    /**
     * Text before the cursor is requested without limit, while text after it is capped at 10000
     * characters.
     */
    fun getTextAfterCursor2() = inputConnection.getTextAfterCursor(10000, 0).toStringOrEmpty()

    fun sendKeyWithModifiers(key: Int, vararg modifiers: ModifierKey): Boolean {
        // ORs every modifier's code into one meta state, and a null code adds nothing; modifiers
        // with codes 1 and 2 give 3.
        val modifier = modifiers.fold(0) { acc, modifierKey ->
            acc or (modifierKey.keyCode ?: 0)
        }
        if (!inputConnection.sendKeyEvent(createKeyEvent(KeyEvent.ACTION_DOWN, key, modifier))) {
            return false
        }
        // A Long modifier holds the key down for one second between the down and up events.
        if (modifiers.contains(ModifierKey.Long)) {
            sleepSeconds(1)
        }
        return inputConnection.sendKeyEvent(createKeyEvent(KeyEvent.ACTION_UP, key, modifier))
    }

    fun commitText2(text: String): Boolean = inputConnection.commitText(text, 1)

    fun setComposingText2(text: String, textToReplace: String? = null): Boolean {
        // The batch edit groups region, text and finish into one change for the editor; the method
        // returns true whatever the individual calls report.
        inputConnection.beginBatchEdit()
        if (textToReplace == null) inputConnection.setComposingRegion(0, Int.MAX_VALUE)
        else setComposingRegionForText(textToReplace)
        inputConnection.setComposingText(text, 1)
        inputConnection.finishComposingText()
        inputConnection.endBatchEdit()
        return true
    }

    /**
     * Keeps indexes inside the current text; with a 5-character text, -3 becomes 0 and 9 becomes
     * 5.
     */
    private fun clampToTextLength(index: Int): Int {
        if (index < 0) return 0
        val length = allText.length
        return if (index > length) length else index
    }

    fun setSelection2(start: Int, endExclusive: Int): Boolean =
        inputConnection.setSelection(clampToTextLength(start), clampToTextLength(endExclusive))

    /**
     * Relies on clamping to turn Int.MAX_VALUE into the text length.
     */
    fun selectAll(): Boolean = setSelection2(0, Int.MAX_VALUE)

    fun selectText(text: String): Boolean = applyToTextRange(text, ::setSelection2)

    fun setComposingRegionForText(text: String): Boolean =
        applyToTextRange(text) { start, endExclusive -> inputConnection.setComposingRegion(start, endExclusive) }

    /**
     * Only the first occurrence is used; in "abcabc", "bc" gives start 1 and end 3. Returns false
     * without calling the action when the text is absent.
     */
    private fun applyToTextRange(text: String, action: (start: Int, endExclusive: Int) -> Boolean): Boolean {
        val start = allText.indexOf(text)
        if (start < 0) return false
        return action(start, start + text.length)
    }

    /**
     * Replaces the first occurrence of the text with an empty composition.
     */
    fun deleteText(textToDelete: String): Boolean = setComposingText2("", textToDelete)

    fun clearComposition(): Boolean = setComposingText2("")

    fun setCursorPosition(position: Int): Boolean = setSelection2(position, position)

    fun performEditorAction2(actionCode: Int): Boolean = inputConnection.performEditorAction(actionCode)

    fun performContextMenuAction2(id: Int): Boolean = inputConnection.performContextMenuAction(id)

    private fun createKeyEvent(action: Int, keyCode: Int, modifier: Int?): KeyEvent {
        // sendKeyWithModifiers always passes a non-null value, so it takes this branch with down
        // and event time both set to now and a repeat count of 0.
        return if (modifier != null) {
            val now = SystemClock.uptimeMillis()
            KeyEvent(now, now, action, keyCode, 0, modifier)
        } else {
            KeyEvent(action, keyCode)
        }
    }
}
