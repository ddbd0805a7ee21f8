/*
 * Connects one configurable definition to its argument edit screen. The configurable supplies the
 * type code, help texts, permissions and fresh input objects, and the edit screen supplies the
 * current argument values. `getInput` builds a new input on each call and fills it from the
 * screen, and permission checks, output discovery and validation all work on that fresh input.
 * Async work such as dialogs, pickers and entry actions goes through the abstract `subscribeOn`,
 * and non-empty results are written back with `setStringArg`. `onBundleReady` and
 * `applyDefaultValue` share `initialValue`, and `applyDefaultValue` registers the text watchers
 * once.
 */
package com.fenvolia.taskerm.helper

import io.reactivex.Single
import io.reactivex.functions.Consumer
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.fenvolia.taskerm.dialog.ItemListDialog
import com.fenvolia.taskerm.dialog.MessageDialog
import com.fenvolia.taskerm.dialog.dialogPickSensor
import com.fenvolia.taskerm.dialog.showArgsDialog
import com.fenvolia.taskerm.dialog.showBluetoothDevicePicker
import com.fenvolia.taskerm.dialog.showOkTextDialog
import com.fenvolia.taskerm.dialog.showSingleChoiceDialog
import com.fenvolia.taskerm.dialog.showTipDialog
import com.fenvolia.taskerm.helper.edit.IndexedHasArgs
import com.fenvolia.taskerm.helper.edit.TextWatcherEntry
import com.fenvolia.taskerm.inputoutput.InputOutputSink
import com.fenvolia.taskerm.inputoutput.InputOutputArg
import com.fenvolia.taskerm.inputoutput.InputOutputs
import com.fenvolia.taskerm.monitor.Configurable
import com.fenvolia.taskerm.rx.runInBackground
import com.fenvolia.taskerm.rx.runOnMainThread
import com.fenvolia.taskerm.rx.subscribeSingle
import com.fenvolia.taskerm.util.BoundPropertyAccessor
import com.fenvolia.taskerm.util.MessageError
import com.fenvolia.taskerm.util.PermissionRequester
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.SuccessResult
import com.fenvolia.taskerm.util.appendPath
import com.fenvolia.taskerm.util.containsAny
import com.fenvolia.taskerm.util.enumFromIndex
import com.fenvolia.taskerm.util.getFormattedString
import com.fenvolia.taskerm.util.ReflectionHelper
import net.ixletro.android.taskerm.ActionCondition
import net.ixletro.android.taskerm.ActionInfoUtil
import net.ixletro.android.taskerm.ElementHost
import net.ixletro.android.taskerm.FlagParam
import net.ixletro.android.taskerm.HasArgsEdit
import net.ixletro.android.taskerm.NegatedCondition
import net.ixletro.android.taskerm.R
import net.ixletro.android.taskerm.TipCounter

abstract class ActionArgsHelper<
        THasArgs: ElementHost,
        TInput: Any,
        THasArgsEdit> (
        val hasArgsEdit: THasArgsEdit,
        private val configurableBase: Configurable<TInput, *, *, *, *>
)
where
THasArgsEdit: HasArgsEdit {

    // Subclasses decide how each Single is subscribed and on which thread; when `onSuccess` is
    // null the result is dropped and only the side effects of the Single remain.
    abstract fun <T> subscribeOn(single: Single<T>, onSuccess: Consumer<T>? = null)

    fun notifyConfigured(hasArguments: THasArgs) {
        // Posted to the main thread because `applyHasArgs` changes the edit screen and callers may
        // be on a background thread.
        runOnMainThread {
            hasArgsEdit.applyHasArgs(hasArguments)
        }
    }

    open fun containsActionId(actionId: Int): Boolean {
        val entries = getActionEntries() ?: return false
        // Returns false when there are no entries; otherwise it checks the id against every
        // entry's `actionId`.
        return actionId.containsAny(*entries.map { it.actionId }.toTypedArray())
    }

    protected open fun getActionEntries(): Array<ArgActionEntry>? = null

    fun matchesCode(code: Int): Boolean {
        return configurableBase.typeCode == code
    }

    fun applyArgs(
        args: IndexedHasArgs<THasArgs>,
        helperActivityActionEdit: ArgsEditHelper<*, *, *, *, *>) {
        subscribeAction(args, helperActivityActionEdit, getInput())
    }

    open fun subscribeAction(
        args: IndexedHasArgs<THasArgs>,
        helperActivityActionEdit: ArgsEditHelper<*, *, *, *, *>,
        input: TInput
    ) {
        // The first entry whose `actionId` equals the clicked index wins, and the same number is
        // used as the argument that receives the result.
        val action = getActionEntries()?.firstOrNull {
            it.actionId == args.index
        }?: return
        subscribeStringArg(action.actionId, action.action())
    }

    // `action` is a factory, so a new Single is built each time the entry is triggered rather than
    // once.
    class ArgActionEntry(
        val actionId: Int,
        val action: () -> Single<String>
    )
    fun checkInput(): Boolean {
        /**
         * Validates a freshly built input, so it always reflects what is on the screen right now.
         */
        return configurableBase.isAllowed(hasArgsEdit, getInput())
    }
    fun getInput(): TInput {
        return configurableBase.createInput().also {
            fillVariableValues(it)
        }
    }
    protected open fun fillVariableValues(input: TInput) {
        // The lambda's return value is the value for each input argument, read from the edit
        // screen by the argument's index.
        InputOutputs.forEachArg(input) {
            val propertyClass = it.propertyType
            val num = it.annotation.getIndex
            if (propertyClass.isEnum) {
                try {
                    // An unreadable or out-of-range enum index falls back to the first enum
                    // constant, or null if the enum has no constants.
                    return@forEachArg hasArgsEdit.getArgK(num).enumFromIndex(propertyClass)
                } catch (e: Throwable) {
                    return@forEachArg propertyClass.enumConstants?.getOrNull(0)
                }
            }
            // Class and sink values are fixed by the input definition and are returned unchanged
            // instead of being read from the screen.
            if (it.value is Class<*>) return@forEachArg it.value
            if (it.value is InputOutputSink) return@forEachArg it.value
            when (propertyClass) {
                String::class.java -> hasArgsEdit.getArg(num)
                Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> hasArgsEdit.getArgB(num)
                // Text is tried first, then the integer slot, then -1. For example, "12" gives 12,
                // while "abc" gives `getArgI` if it is set and -1 otherwise.
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> (hasArgsEdit.getArg(num)?.toIntOrNull()
                    ?: hasArgsEdit.getArgI(num))
                        ?: -1
                else -> null
            }
        }
    }

    fun runAfterPermissions(): Result {
        val input = getInput()
        val permissions = configurableBase.getPermissions(hasArgsEdit, input)
        if (permissions != null) {
            val requester = PermissionRequester(
                    hasArgsEdit,
                    permissions = *permissions
            )
            // When some permissions are still missing, the request starts asynchronously and
            // `MessageError` tells the caller to stop. Otherwise the flow continues to
            // `createEmptyResult`.
            if (!requester.hasNoPermissionsToRequest()) {
                subscribeOn(requester.requestAllPermissions(hasArgsEdit))
                return MessageError()
            }
        }
        return createEmptyResult(input)
    }

    protected open fun createEmptyResult(inputFromActivity: TInput): Result =
            SuccessResult()

    fun getOutputs(): InputOutputSink {
        val input = getInput()
        // Only properties annotated with `InputOutputArg` count. A Class value adds that class's
        // outputs to a new sink, a sink value gets `addOutputs` applied to it, and null or other
        // values add nothing.
        return ReflectionHelper.getPropertyAccessors(input.javaClass, InputOutputArg::class.java)
            .map { BoundPropertyAccessor(input, it) }
            .fold(InputOutputSink()) { all, next ->
                next.value?.let {
                    when (it) {
                        is Class<*> -> InputOutputSink()
                                .apply{ addClassOutputs(hasArgsEdit, it) }
                        is InputOutputSink -> it.apply{ addOutputs(hasArgsEdit, input, it) }
                        else -> null
                    }
                }?.let(all::addAll)
                all
            }
    }

    fun hasOutputs(): Boolean {
        // Runs the full reflective build only to count the items, so it costs as much as
        // `getOutputs`.
        return getOutputs().size > 0
    }
    private var initialValue: Int? = null
    open val defaultArgNum: Int? = null
    open fun onBundleReady(context: Context, code: Int, bundleArg: FlagParam) {
        // The first call only records `code` for `applyDefaultValue` and publishes nothing. Every
        // later call writes the current outputs into the bundle.
        if (initialValue == null) {
            initialValue = code
            return
        }
        val outs = getOutputs()
        putRelevantVariables(bundleArg, outs)
    }

    fun putRelevantVariables(bundleArg: FlagParam, outputs: InputOutputSink) {
        // The existing bundle is reused so its other entries survive, and it is assigned back in
        // case a new one had to be created.
        val bundle = bundleArg.bundle ?: Bundle()
        val variables = arrayOf<String>().toMutableList().apply {
            addAll(outputs.formatItems())
        }.toTypedArray()
        bundle.putStringArray("net.ixletro.android.tasker.RELEVANT_VARIABLES", variables)
        bundleArg.bundle = bundle
    }

    open fun applyConfigurable(configurable: THasArgs) {
        // Only optional configurables get a state check. The hidden case gets a plain condition
        // and the other case gets a negated one.
        if (this.isOptional)
            configurable.stateVarCheck = if (this.isHidden)
                ActionCondition()
            else
                ActionCondition(NegatedCondition())
    }

    open fun applyDefaultValue(configurable: THasArgs, code: Int?) {
        if (code == null) {
            // With no explicit code, the value recorded by the first `onBundleReady` call is
            // restored as the selection, if it has been recorded.
            initialValue?.let { hasArgsEdit.setSelectedArgs(it) }
        }
        // Called on every apply, but the watchers are attached only the first time.
        subscribeOnce()
    }

    open fun addOutputs(context: Context, input: TInput, outputs: InputOutputSink) {
    }


    private var subscribed = false
    private val lock = Object()

    open val argTextChangedListeners: Map<Int, (String) -> Unit>? = null

    // Built on first access from `argTextChangedListeners`, and stays null when there are no
    // listeners.
    private val textWatchers by lazy {
        argTextChangedListeners?.map { entry ->
            TextWatcherEntry(entry.key, object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // A null `Editable` reaches the listener as the text "null", because Kotlin's
                    // `toString` on null returns that string.
                    entry.value(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }
    }

    private fun subscribeOnce() {
        // The flag is checked and set under the lock, so two concurrent calls cannot register the
        // same watchers twice. The flag is set even when there are no watchers.
        synchronized(lock) {
            if (subscribed) return
            textWatchers?.forEach {
                hasArgsEdit.addTextChangedListener(it.id, it.watcher)
            }
            subscribed = true
        }
    }

    open fun isArgEnabled(argNum: Int): Boolean {
        // An argument counts as enabled only when the configurable has a help text for it.
        return configurableBase.hasHelpResId(argNum)
    }

    open fun showArgDialog(argNumber: Int): Boolean {
        // Returns false when no help text exists, so the caller can fall back. Otherwise it shows
        // the text with the argument's label as the title.
        val resId = configurableBase.getHelpResId(argNumber) ?: return false
        val title: String = ActionInfoUtil.getArgLabel(hasArgsEdit.resources, configurableBase.typeCode, argNumber)
        val message = resId.getFormattedString(hasArgsEdit)
        subscribeOn(hasArgsEdit.showOkTextDialog(title, message))
        return true
    }


    open fun onArgChanged(argNum: Int, value: Int) {

    }

    open fun onArgSelected(argNum: Int, value: Int) {

    }

    open fun onArgClicked(actionId: Int) {}

    open fun onShow() {}

    open fun onHide() {}

    open fun getArgDefault(actionId: Int): Boolean? = null

    open fun onConfigure(configurable: THasArgs) {}
    open fun shouldShowArg(actionId: Int, shown: Boolean): Boolean = true

    fun setBooleanArg(argNum: Int, value: Boolean) {
        hasArgsEdit.setArgB(argNum, value)
    }
    fun setStringArg(argNum: Int, value: String) {
        hasArgsEdit.setArgS(argNum, value)
    }
    fun subscribeStringArg(argNum: Int, value: Single<String>) {
        subscribeOn(value, Consumer { string ->
            if (string.isEmpty()) return@Consumer
            setStringArg(argNum, string)
        })
    }
    fun getArgValue(argNum: Int): String? = hasArgsEdit.getArg(argNum)

    open fun onPermissionResult(permissions: PermissionRequester, result: MessageError): Boolean = false

    fun setEditTextValue(code: Int, value: String?): Unit? {
        // Returns null when there are no edit texts or no edit text at that index, and Unit once
        // the value has been appended.
        val editText = hasArgsEdit.editTexts?.getOrNull(code) ?: return null
        editText.appendPath(value)
        return Unit
    }

    val isOptional: Boolean
        get() = configurableBase.hasStateVarCheck()

    val isHidden: Boolean
        get() = configurableBase.isDefaultValid
    open fun isArgRequired(argNum: Int): Boolean = false
    // True hides the argument's row on the edit screen; the row is drawn again when the argument
    // is refreshed.
    open fun isArgHidden(argNum: Int): Boolean = false
    fun hidesArg(argNum: Int) = isArgHidden(argNum)

    open fun getArgHint(argNum: Int): String? = null
    open fun getChoices(): Array<Int>? = null
    open val allowsEmpty: Boolean
        get() = false
    open val isMultiSelect: Boolean
        get() = false
    open val isSecure: Boolean
        get() = false

    private val defaultMessageFlags = 1

    // `tip` and `warn` differ only in the kind passed to `TipCounter.showWarning`. The Boolean
    // result comes from that call.
    @JvmOverloads
    fun tip(msgId: Int, flags: Int = defaultMessageFlags) = showMessage(0, msgId, flags)

    @JvmOverloads
    fun warn(msgId: Int, flags: Int = defaultMessageFlags) = showMessage(1, msgId, flags)

    private fun showMessage(kind: Int, msgId: Int, flags: Int): Boolean {
        return TipCounter.showWarning(hasArgsEdit, kind, msgId, flags)
    }

    fun showPickerDialog(menuId: Int) =
        showTipDialog(hasArgsEdit, menuId).subscribeSingle(hasArgsEdit, Consumer { })


    protected fun <T: LabelProvider> List<T>.appendValueFromSelect(
        resId: Int,
        actionId: Int,
        helperActivityActionEdit: ArgsEditHelper<*, *, *, *, *>,
        firstState: String? = getArgValue(actionId),
        separator: String = ",",
        isMultiSelect: Boolean = true,
        mapSelection: ((String)->Single<String>)? = null,
        afterSelected: ((String)->Unit)? = null,
    ) {
        var result = showSingleChoiceDialog(ItemListDialog(hasArgsEdit, resId, this, isMultiSelect))
            .map { it.value?.label ?: "" }
        if (mapSelection != null) {
            result = result.flatMap { selection -> mapSelection(selection) }
        }
        helperActivityActionEdit.subscribeSingleKt(result) { choice: String? ->
            if (choice.isNullOrEmpty()) return@subscribeSingleKt
            // The choice is appended to the earlier value. For example, "a" plus the choice "b"
            // gives "a,b", while an empty earlier value gives just "b".
            val finalResult = if (firstState.isNullOrEmpty()) choice else "$firstState$separator$choice"
            setStringArg(actionId, finalResult)
            afterSelected?.invoke(finalResult)
        }

    }


    protected fun pickBluetoothDevice(args: IndexedHasArgs<THasArgs>, code: Int) {
        // Only the argument whose index matches `code` opens the picker.
        if (args.index != code) return
        // blocks on the dialogs, so it runs off the main thread
        runInBackground {
            val device = hasArgsEdit.showBluetoothDevicePicker().blockingGet().value as BluetoothDevice?
            if (device == null)
                return@runInBackground
            // A device without a name always uses its address, so the name-or-address question is
            // asked only when both are available.
            val finalValue = if (device.name.isNullOrEmpty()) {
                device.address
            } else {
                val choice = showArgsDialog(
                    MessageDialog(
                        hasArgsEdit,
                        R.string.an_bluetooth_connection,
                        "Want to connect based on the device name or its MAC Address?",
                        R.string.pl_name,
                        R.string.pl_address
                    )
                ).blockingGet()
                // Positive picks the name and negative picks the address. Any other answer ends
                // without changing the argument.
                when {
                    choice.isPositive -> {
                        device.name
                    }
                    choice.isNegative -> {
                        device.address
                    }
                    else -> return@runInBackground
                }
            }
            if(finalValue.isNullOrEmpty()) return@runInBackground
            setStringArg(code, finalValue)
        }
    }

    fun setVisibleArgs(vararg argNos: Int) {
        // Forwards the given argument numbers to the edit screen's selection.
        hasArgsEdit.setSelectedArgs(*argNos)
    }

    // The clicked argument's index is also the argument that receives the chosen sensor string.
    protected fun pickSensor(args: IndexedHasArgs<THasArgs>) =
        subscribeStringArg(
            args.index,
            dialogPickSensor(hasArgsEdit).map { it.sensorString }
        )

}
