/*
 * Shows choice dialogs and returns a Single that completes with the user's answer. The enum
 * helpers list an enum's constants through the single-choice path and turn the reply into the
 * chosen constant or its name. The single-choice path configures a RadioListDialog from an
 * ItemListDialog and hands it to createDialogFlowWithMapper, whose responses become TypedMessage
 * values. The multiple-choice path builds its own AlertDialog with a filterable list whose
 * checkboxes write into a shared boolean array. That array is read when a button, cancel or
 * dismiss emits into a SingleSubject. File selection delegates to GenericActionActivitySelectFile.
 */
@file:JvmName("DialogBuilders")

package com.fenvolia.taskerm.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.fenvolia.taskerm.genericaction.GenericActionActivitySelectFile
import com.fenvolia.taskerm.helper.FixedDialogSource
import com.fenvolia.taskerm.helper.ThemeHelper
import com.fenvolia.taskerm.rx.RxUtils
import com.fenvolia.taskerm.util.indicesMatchingWords
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject
import net.ixletro.android.taskerm.R
import net.ixletro.android.taskerm.RadioListDialog
import net.ixletro.android.taskerm.ResourceStrings

/**
 * Wraps the button or cancel code that showMultipleChoiceDialog emits (0, 1, 2 or 99) in a
 * DialogMessage.
 */
private fun singleSelectionResult(selectedIndex: Int) = DialogMessage(selectedIndex)

/**
 * Lists clazz.enumConstants, or nothing when clazz is not an enum, and labels each constant by its
 * name unless stringGetter says otherwise; a reply with no value fails the Single with "Not
 * Selected".
 */
fun <T> showEnumChoiceDialog(
    activity: Activity,
    title: String,
    clazz: Class<T>,
    stringGetter: (T) -> String = { (it as Enum<*>).name }
): Single<T> = showSingleChoiceDialog(
    ItemListDialog(
        activity,
        title,
        clazz.enumConstants?.toList() ?: listOf(),
        false,
        { DialogItem(stringGetter(it)) }
    )
).map { it.value ?: throw RuntimeException("Not Selected") }

/**
 * Same dialog as showEnumChoiceDialog, but the Single emits the chosen constant's name instead of
 * the constant.
 */
fun <T> showEnumSelection(activity: Activity, title: String, clazz: Class<T>): Single<String> =
    showEnumChoiceDialog(activity, title, clazz).map { (it as Enum<*>).name }

fun <T> showSingleChoiceDialog(args: ItemListDialog<T>): Single<TypedMessage<T>> {
    // Turns a response's index back into the item at that position in args.items; a null index
    // gives null.
    val getSelectedItem: DialogResponse.() -> T? = {
        index?.let { args.items[it] }
    }
    // The three lambdas build and show the dialog, screen each response, and wrap the raw result
    // in a DialogResponse.
    return createDialogFlowWithMapper({ handler ->
        RadioListDialog.newInstance(handler, args.text).apply {
            setHtml(args.isHtml ?: false)
            setTheme(args.themeId)
            args.initialIndex?.let {
                setLongClicks(it)
            }
            // The mapper runs once per item and keeps item order, so a dialog index maps straight
            // back to args.items.
            val items = args.items.map { args.mapper(it) }
            val itemStrings = items.map { it.name }
            // Icons are passed only when at least one item has one, in which case the icon list
            // may hold nulls for the others.
            if (items.any { it.icon != null }) {
                setItemsWithIcons(itemStrings, items.map { it.icon })
            } else {
                setItems(itemStrings)
            }
            if (args.multiSelect) clearFilter()
            val onItemSelected = args.onItemSelected
            var selectedIndex = args.selectedIndex
            // a click callback needs a selectable list even without an initial selection
            if (selectedIndex == null && onItemSelected != null) {
                selectedIndex = -1
            }
            val forceSelection = args.forceSelection ?: false
            if (selectedIndex != null) {
                // The second argument is true when there is no click callback or forceSelection is
                // set; for example, selectedIndex 2 with onItemSelected and no forceSelection
                // passes (2, false).
                setSelected(selectedIndex, onItemSelected == null || forceSelection)
            } else if (forceSelection) {
                setSelected(-1, true)
            }
            args.showSearch?.let { setFilterEnabled(it) }
            args.okText?.let { setPositiveButton(it.resolve(args.activity)) }
            args.negativeText?.let { setNegativeButton(it.resolve(args.activity)) }
            args.neutralText?.let { setNeutralButton(it.resolve(args.activity)) }
            show(args.activity)
        }
    }, filter@{ dialogResponse: DialogResponse ->
        if (!dialogResponse.cancelPressed) return@filter false
        // Only cancel-pressed responses get this far; with a callback, the selected item is handed
        // to it and the filter returns true, while no callback or no selection returns false.
        val onItemSelected = args.onItemSelected
        var handled = false
        if (onItemSelected != null) {
            val item = dialogResponse.getSelectedItem() ?: return@filter false
            onItemSelected(item)
            handled = true
        }
        handled
    }, { DialogResponse(it) }).map { dialogResponse: DialogResponse ->
        if (!dialogResponse.okPressed && !dialogResponse.cancelPressed) return@map TypedMessage<T>(
            dialogResponse, null, null
        )
        // Responses that pressed neither OK nor cancel got a null item and index above; the rest
        // carry the item looked up from the response's index.
        TypedMessage(dialogResponse, dialogResponse.getSelectedItem(), dialogResponse.index)
    }
}

fun <T> showMultipleChoiceDialog(args: ItemListDialog<T>): Single<ItemSelectionMessage<T>> {
    // A null isHtml counts as false.
    val isHtml = args.isHtml == true
    val activity = args.activity
    val themeHelper = ThemeHelper(FixedDialogSource(args.themeId, activity))
    val builder: AlertDialog.Builder = themeHelper.createDialogBuilder()
    builder.setTitle(if (isHtml) Html.fromHtml(args.text) else args.text)
    val items = args.items.map { args.mapper(it) }
    val itemStrings =
        items.map { if (isHtml) Html.fromHtml(it.name) else it.name }.toTypedArray<CharSequence>()
    // Starts from each item's enabled flag and is the only selection state: view holders write it,
    // and getSelectedItems and getSelectedIndexes read it when a result is emitted.
    val checkboxValues = items.map { it.enabled }.toBooleanArray()
    // Relies on args.items and checkboxValues sharing the same order.
    val getSelectedItems: () -> List<T> = {
        args.items.filterIndexed { index, item ->
            checkboxValues[index]
        }
    }
    // indexes of the checked items, starting at 1
    val getSelectedIndexes: () -> List<Int> = {
        checkboxValues.mapIndexed { index, item ->
            if (item) index + 1 else null
        }.filterNotNull()
    }
    val layout = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
    }
    // position is the index into the full item list, not the visible row, so a checkbox in a
    // filtered list writes to the right slot.
    class MultiSelectViewHolder(
        val textView: TextView,
        val checkBox: CheckBox,
        var position: Int
    ) {
        constructor(base: View, position: Int) : this(
            base.findViewById<TextView>(android.R.id.text1)!!,
            base.findViewById<CheckBox>(R.id.checkbox)!!,
            position
        )

        init {
            checkBox.setOnCheckedChangeListener { compoundButton, b ->
                checkboxValues[this@MultiSelectViewHolder.position] = b
            }
            // Tapping the label toggles the checkbox, so the change listener above records it as
            // well.
            textView.setOnClickListener { checkBox.performClick() }
        }
    }

    val adapter = object : BaseAdapter() {
        private val inflater: LayoutInflater = LayoutInflater.from(args.activity)
        // Null means unfiltered; otherwise it holds the original indices that match the search
        // words, e.g. [0, 3] shows items 0 and 3 as rows 0 and 1.
        private var filtered: ArrayList<Int>? = null
        fun setFilter(toSet: String) {
            filtered = toSet.indicesMatchingWords(itemStrings)
            this.notifyDataSetChanged()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Maps the visible row to the original item index.
            val index = filtered?.get(position) ?: position
            val (view, viewHolder) = if (convertView == null) {
                val inflated = inflater.inflate(R.layout.multiple_select_dialog_item, null)
                val holder =
                    MultiSelectViewHolder(inflated, index)
                inflated.also {
                    inflated.tag = holder
                    themeHelper.applyTextColor(holder.textView)
                    themeHelper.applyCheckBoxTint(holder.checkBox)
                } to holder
            } else {
                val viewTag = convertView.tag as MultiSelectViewHolder
                viewTag.run {
                    // Must be updated before isChecked is set below, because setting isChecked can
                    // fire the listener, which would otherwise write the new item's state into the
                    // previous item's slot.
                    this.position = index
                    convertView to viewTag
                }
            }
            viewHolder.textView.text = itemStrings[index]
            viewHolder.checkBox.isChecked = checkboxValues[index]
            return view
        }

        override fun getCount(): Int = filtered?.size ?: itemStrings.size

        override fun getItem(position: Int): Any = filtered?.let { itemStrings[it[position]] }
            ?: itemStrings[position]

        // The id is the original item index, not the row.
        override fun getItemId(position: Int): Long = (filtered?.get(position)?.toLong() ?: position.toLong())

    }
    ListView(activity).apply {
        this.adapter = adapter
        setPadding(10, 10, 10, 10)
        dividerHeight = 1
        // Zero height with weight 1 makes the list take the space left over after the search
        // field, which is added below it.
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            0
        ).apply {
            weight = 1f
        }
        layout.addView(this)
    }

    if (args.showSearch == true) {
        val searchEditText = EditText(activity).apply {
            hint = ResourceStrings.getFormattedString(activity, R.string.hint_filter)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // Refilters on every edit; checked states survive because they live in
                    // checkboxValues, not in the views.
                    adapter.setFilter(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

            })
        }
        themeHelper.applyEditTextStyle(searchEditText)
        layout.addView(searchEditText)
    }
    builder.setView(layout)
    return try {
        val single = SingleSubject.create<ItemSelectionMessage<T>>()
        val emit = { index: Int ->
            single.onSuccess(
                ItemSelectionMessage(
                    singleSelectionResult(index),
                    getSelectedItems(),
                    getSelectedIndexes()
                )
            )
        }
        // click(n) builds a listener that emits n and ignores the which argument.
        val click: (Int) -> (DialogInterface, Int) -> Unit = { index ->
            { dialogInterface: DialogInterface, i: Int -> emit(index) }
        }
        // The positive button is always added, with "OK" as default text.
        builder.setPositiveButton(args.okText?.resolve(activity) ?: "OK", click(0))
        args.negativeText?.resolve(activity)?.let { builder.setNegativeButton(it, click(1)) }
        args.neutralText?.resolve(activity)?.let { builder.setNeutralButton(it, click(2)) }
        // 99 marks a cancelled or dismissed dialog
        val cancel: (DialogInterface) -> Unit = { dialogInterface: DialogInterface -> emit(99) }
        builder.setOnCancelListener(cancel)
        // Dismiss also follows a button click, but a SingleSubject keeps only its first onSuccess,
        // so the button's code stands and the later 99 is ignored.
        builder.setOnDismissListener(cancel)
        // Showing is posted to the main thread; the subject is returned at once and completes
        // later.
        RxUtils.runOnMainThread {
            builder.show()
        }
        single
    } catch (exception: Throwable) {
        Single.error<ItemSelectionMessage<T>>(RuntimeException("Couldn't show multiple choice dialog: $exception"))
    }
}

/**
 * Delegates to the generic action activity, passing includeDirs as removePrefix.
 */
fun selectFile(activity: Activity, includeDirs: Boolean): Single<String> =
    GenericActionActivitySelectFile.selectFile(activity, removePrefix = includeDirs)
