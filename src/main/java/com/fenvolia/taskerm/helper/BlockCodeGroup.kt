/*
 * Lets the user choose which companion actions to insert with an If or For block. Each constant
 * holds its own action code and alternative code sequences that start with that code. pickActions
 * offers the lone code plus each sequence, labelled by action names, and returns the chosen
 * sequence without its first code.
 */
package com.fenvolia.taskerm.helper

import android.app.Activity
import com.fenvolia.taskerm.dialog.DialogItem
import com.fenvolia.taskerm.dialog.ItemListDialog
import com.fenvolia.taskerm.dialog.showSingleChoiceDialog
import io.reactivex.Single
import net.ixletro.android.taskerm.ActionInfoUtil
import net.ixletro.android.taskerm.R

internal enum class BlockCodeGroup(
    val code: Int,
    vararg groupCodes: Array<Int>
) {
    If(
        code = 37,
        arrayOf(37, 38),
        arrayOf(37, 43, 38)
    ), For(
        code = 39,
        arrayOf(39, 40)
    );

    private val groupCodes: kotlin.Array<out kotlin.Array<Int>> = groupCodes

    fun pickActions(activity: Activity): Single<Array<Int>> {
        val toCodesWithLabel = { codes: Array<Int> ->
            codes to codes.joinToString(transform = { ActionInfoUtil.getName(it) })
        }
        // Choosing If's sequence 37, 43, 38 returns [43, 38]. Choosing the first entry, which is
        // the lone code, or getting no value, returns an empty array.
        return showSingleChoiceDialog(
            ItemListDialog(
                activity,
                R.string.ml_insert_new_action,
                groupCodes.map(toCodesWithLabel)
                    .toMutableList().also { list ->
                        list.add(0, toCodesWithLabel(arrayOf(code)))
                    },
                false,
                { item: Pair<Array<Int>, String> -> DialogItem(item.second) }
            )
        ).map { it.value?.first?.drop(1)?.toTypedArray() ?: arrayOf() }
    }
}
