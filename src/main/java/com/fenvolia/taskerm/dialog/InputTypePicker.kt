/*
 * Runs a chain of blocking single-choice dialogs that build an input type as one integer of OR-ed
 * flag codes. The first dialog picks a base InputType and sets the starting value. The chosen base
 * then decides which variant and flag dialogs follow. Each dialog's choices are enum values
 * wrapped by toItems, and each later pick is ORed into the shared rawVal. blockingGet waits for
 * every dialog before the next one opens.
 */
@file:JvmName("InputTypePicker")

package com.fenvolia.taskerm.dialog

import android.app.Activity
import com.fenvolia.taskerm.rx.singleFromBlock
import com.fenvolia.taskerm.util.hasFlag
import net.ixletro.android.taskerm.R

private fun <T> toItems(values: Array<T>, activity: Activity): List<InputTypeItem<T>> where T: Enum<T>, T:InputTypeInfo =
    values.map { InputTypeItem(activity, it) }

fun pickInputType(activity: Activity) = singleFromBlock {
    // Shared by all the nested pickers: pickFirstFlag replaces it, and each later pick ORs in its
    // code.
    var rawVal = 0
    // Offers only the types whose flags are not set yet; shows nothing if none are left
    fun <T> pickType(values: Array<T>, idResString: Int): T? where T : Enum<T>, T : InputTypeInfo {
        val items = toItems(values, activity)
        val filteredItems = items.filter { rawVal.hasFlag(it.value.typeCode).not() }
        if (filteredItems.isEmpty()) return null
        val dialogItems = showSingleChoiceDialog(
            ItemListDialog(
                activity,
                idResString,
                filteredItems
            )
        ).blockingGet().value
        // A dialog with no value gives null and leaves rawVal as it is. For example, if rawVal is
        // 1 and a code of 16 is chosen, it becomes 17.
        return dialogItems?.value?.also {
            rawVal = rawVal or it.typeCode
        }
    }


    fun pickFirstFlag(): InputType {
        val infoType = showSingleChoiceDialog(
            ItemListDialog(
                activity,
                R.string.pl_input_type,
                toItems(InputType.values(), activity)
            )
        ).blockingGet().value
        if (infoType != null) {
            val inputType = infoType.value as InputType
            rawVal = inputType.typeCode
            return inputType
        }
        // Leaving the base choice empty throws, so the block ends without reaching rawVal.
        throw RuntimeException("Cancelled")
    }

    // Keeps adding flags until the user cancels or none are left
    fun pickTextFlags() {
        while (pickType(
                TextFlagVariant.values(),
                R.string.pl_input_type_cancel_continue
            ) != null
        ) {

        }
    }

    fun pickTextVariant() {
        pickType(
            TextVariant.values(),
            R.string.pl_input_type
        )
    }

    fun pickPasswordVariant() {
        pickType(PasswordVariant.values(), R.string.pl_input_type)
    }

    fun pickDateTimeVariant() {
        pickType(DateTimeVariant.values(), R.string.pl_input_type)
    }

    // Keeps adding flags until the user cancels or none are left
    fun pickNumberFlagsAndVariants() {
        while (pickType(
                NumberVariant.values(),
                R.string.pl_input_type_cancel_continue
            ) != null
        ) {

        }
    }

    // Number also offers the PasswordVariant choices before its repeated NumberVariant picks, and
    // PhoneNumber keeps only the base code.
    when (pickFirstFlag()) {
        InputType.Text -> {
            pickTextVariant()
            pickTextFlags()
        }
        InputType.Number -> {
            pickPasswordVariant()
            pickNumberFlagsAndVariants()
        }
        InputType.PhoneNumber -> {

        }
        InputType.DateTime -> {
            pickDateTimeVariant()
        }
    }
    // This is the block's last expression, so the combined code is its result.
    rawVal
}
