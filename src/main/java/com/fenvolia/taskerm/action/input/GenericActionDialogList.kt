/*
 * Describes a list dialog for a generic action that can be written to and rebuilt from a Parcel,
 * and turns the user's choice into a Result. showDialog builds a single-choice ItemListDialog or a
 * multi-choice ListPickerDialog depending on mode. It blocks until that dialog answers, then maps
 * the message to OutputDialogListSingle or OutputDialogListMultiple. writeToParcel and CREATOR
 * must agree on field order, since the Parcel carries no names.
 */
package com.fenvolia.taskerm.action.input

import android.app.Activity
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.fenvolia.taskerm.dialog.DialogItem
import com.fenvolia.taskerm.dialog.ItemListDialog
import com.fenvolia.taskerm.dialog.ItemSelectionMessage
import com.fenvolia.taskerm.dialog.ListPickerDialog
import com.fenvolia.taskerm.dialog.showMultipleChoiceDialog
import com.fenvolia.taskerm.dialog.showSingleChoiceDialog
import com.fenvolia.taskerm.dialog.TypedMessage
import com.fenvolia.taskerm.genericaction.GenericActionDialog
import com.fenvolia.taskerm.util.Result
import com.fenvolia.taskerm.util.Results
import com.fenvolia.taskerm.util.asText
import com.fenvolia.taskerm.util.createTaskOrNull
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import net.ixletro.android.taskerm.ExecuteService
import net.ixletro.android.taskerm.R
import net.ixletro.android.taskerm.Task
import net.ixletro.android.taskerm.TaskerDataStore

class GenericActionDialogList(
    val mode: ListMode,
    val title: String,
    val items: Array<String>,
    val selected: Array<String>?,
    val longClickTask: String?,
    val positiveLabel: String?,
    val negativeLabel: String?,
    val neutralLabel: String?,
    val useHtml: Boolean,
    val firstVisibleIndex: Int?,
    val timeoutSeconds: Long,
    val hideFilter: Boolean
) :
    GenericActionDialog(
        "ActionDialogList"
    ) {

    /**
     * Blocks the calling thread. A dismissal, a missing button in multiple mode or an unusable
     * positive label come back as error Results, while a timeout is thrown from blockingGet rather
     * than returned.
     */
    override fun showDialog(activity: Activity, maxHeight: Int): Single<Result> {
        val items = items.toList()
        val positive = positiveLabel?.asText
        val negative = negativeLabel?.asText
        val neutral = neutralLabel?.asText
        // A null positiveLabel falls back to the default OK string; if neither yields a text, the
        // call ends with the "Invalid label for positive multiple" error. Inside this let,
        // positiveLabel names the resolved text, not the property.
        return (positive ?: R.string.button_label_ok.createTaskOrNull(activity))
            ?.let { positiveLabel ->
                when (mode) {
                    ListMode.Single -> ItemListDialog<String>(
                        activity, title, items, false, { DialogItem(it) }, null, null,
                        !hideFilter, useHtml, null, null, positive, negative, neutral, null
                    ).run {
                        // With a long-click task, selecting an item runs the task of that name, if
                        // the active data has one, passing the item as its first parameter;
                        // without one, forceSelection is set instead.
                        longClickTask?.let {
                            val keyParam = Task.paramName(1)
                            onItemSelected = { item ->
                                val actionClick = it
                                TaskerDataStore.getActiveData(activity).getTaskByName(actionClick)?.let { task ->
                                    ExecuteService.runTask(
                                        activity,
                                        task,
                                        Bundle().apply {
                                            putString(keyParam, item)
                                        }
                                    )
                                }
                                Unit
                            }
                        } ?: run {
                            forceSelection = true
                        }
                        showSingleChoiceDialog(this)
                    }
                    ListMode.Multiple -> ListPickerDialog<String>(
                        activity, title.asText, items, true, { DialogItem(it) },
                        positiveLabel, negative, neutral, useHtml, null, !hideFilter
                    ).run {
                        // A null or empty selected array keeps the default mapper; otherwise each
                        // item is built with a flag saying whether selected contains it, matched
                        // by exact string.
                        selected?.takeIf { it.isNotEmpty() }?.let { selected ->
                            mapper = {
                                DialogItem(
                                    it,
                                    null,
                                    selected.contains(it)
                                )
                            }
                        }
                        showMultipleChoiceDialog(this)
                    }
                }.run {
                    // Waits at most timeoutSeconds: with 5, a dialog still open after five seconds
                    // makes blockingGet throw the timeout error.
                    timeout(timeoutSeconds, TimeUnit.SECONDS).blockingGet()
                }.run {
                    // In single mode the button is the raw positiveLabel property, which is null
                    // if none was given; in multiple mode it is the resolved positive text.
                    // Negative and neutral always use the raw properties.
                    val button = message.run {
                        when {
                            // Returns from showDialog itself, so a dismissed dialog never reaches
                            // the output mapping.
                            isDismissed() -> return Single.just(Results.errorMessage("Cancelled"))
                            isOk() -> when (mode) {
                                ListMode.Single -> this@GenericActionDialogList.positiveLabel
                                ListMode.Multiple -> positiveLabel.value
                            }
                            isCancel() -> negativeLabel
                            isNeutral() -> neutralLabel
                            else -> null
                        }
                    }
                    // A TypedMessage means the single-choice path; flags is shifted up by one, so
                    // 0 becomes 1 and null stays null. Any other message is cast to
                    // ItemSelectionMessage, and if no button was found this path ends with an
                    // error.
                    when (this) {
                        is TypedMessage<*> -> OutputDialogListSingle(
                            value as String?,
                            flags?.plus(1),
                            button,
                            message.cancelPressed
                        )
                        else -> button?.let {
                            OutputDialogListMultiple(
                                ((this as ItemSelectionMessage<*>).selectedItems as List<String>).toTypedArray(),
                                (selectedIndexes as List<Int>).toTypedArray(),
                                it
                            )
                        } ?: return Single.just(Results.errorMessage("No button pressed"))
                    }
                }.let { Single.just(Results.success(it)) }
            } ?: Single.just(Results.errorMessage("Invalid label for positive multiple"))
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in exactly the order CREATOR reads them; changing one side alone misreads
     * every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(mode.name)
            writeString(title)
            writeStringArray(items)
            writeStringArray(selected)
            writeString(longClickTask)
            writeString(positiveLabel)
            writeString(negativeLabel)
            writeString(neutralLabel)
            writeInt(if (useHtml) 1 else 0)
            // A null firstVisibleIndex takes one int (0), while a set one takes two (1, then the
            // value), so 5 is written as 1, 5. The reader uses the first int to decide whether to
            // read a second.
            firstVisibleIndex?.let {
                writeInt(1)
            }
            writeInt(firstVisibleIndex ?: 0)
            writeLong(timeoutSeconds)
            writeInt(if (hideFilter) 1 else 0)
        }
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<GenericActionDialogList> = object : Parcelable.Creator<GenericActionDialogList> {
            // The !! reads throw if mode, title or items were written as null, and
            // ListMode.valueOf throws for a name that is not a constant.
            override fun createFromParcel(source: Parcel): GenericActionDialogList = GenericActionDialogList(
                mode = ListMode.valueOf(source.readString()!!),
                title = source.readString()!!,
                items = source.createStringArray()!!,
                selected = source.createStringArray(),
                longClickTask = source.readString(),
                positiveLabel = source.readString(),
                negativeLabel = source.readString(),
                neutralLabel = source.readString(),
                useHtml = source.readInt() != 0,
                firstVisibleIndex = if (source.readInt() != 0) source.readInt() else null,
                timeoutSeconds = source.readLong(),
                hideFilter = source.readInt() != 0
            )

            override fun newArray(size: Int): Array<GenericActionDialogList?> = arrayOfNulls(size)

        }
    }
}
