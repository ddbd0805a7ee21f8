/*
 * Configures the sharing of an item that is passed in as a bundle. On create, a background thread
 * asks the user once to accept a disclaimer, which is remembered in a boolean preference, and then
 * signs in to Google. It then moves to the main thread to build a data store, load the item and
 * fill two argument rows: a description and a launch task. updateArgViews recomputes every row
 * from the arg table whenever an arg changes. Back and home validate the rows and return a packed
 * ShareData as RESULT_OK; a failure during setup shows an error and cancels the screen.
 */
package com.fenvolia.taskerm.datashare.export

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.SeekBar

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.fenvolia.taskerm.dialog.HtmlDialogConfig
import com.fenvolia.taskerm.dialog.ItemListDialog
import com.fenvolia.taskerm.dialog.showHtmlActionDialog
import com.fenvolia.taskerm.dialog.showSingleChoiceDialog
import com.fenvolia.taskerm.rx.RxUtils
import com.fenvolia.taskerm.preference.BooleanPreference
import com.fenvolia.taskerm.signin.GoogleSignInHelper
import com.fenvolia.taskerm.signin.SignInException
import com.fenvolia.taskerm.util.containsAny
import com.fenvolia.taskerm.util.getFormattedString

import net.ixletro.android.taskerm.AppUtil
import net.ixletro.android.taskerm.ArgSpec
import net.ixletro.android.taskerm.ArgTable
import net.ixletro.android.taskerm.BluetoothCompat
import net.ixletro.android.taskerm.HTMLView
import net.ixletro.android.taskerm.HasArgsEdit
import net.ixletro.android.taskerm.Logger
import net.ixletro.android.taskerm.ResourceStrings
import net.ixletro.android.taskerm.MyScrollView
import net.ixletro.android.taskerm.Project
import net.ixletro.android.taskerm.R
import net.ixletro.android.taskerm.Task
import net.ixletro.android.taskerm.TaskerDataStore
import net.ixletro.android.taskerm.TaskerItem

class ShareDataConfig: HasArgsEdit() {

    /**
     * These seek bar and click callbacks are overridden as no-ops, because the screen does nothing
     * on those events.
     */
    override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) = Unit
    override fun onStartTrackingTouch(p0: SeekBar?) = Unit
    override fun onStopTrackingTouch(p0: SeekBar?) = Unit
    override fun onClick(v: View?) {}
    /**
     * Holds the item decoded from the bundle; it stays null when no bundle could be read.
     */
    private var currentAction: TaskerItem? = null
    /**
     * Stays null until the background setup reaches the main thread; updateArgViews and
     * showTaskPicker both tolerate that.
     */
    private var shareConfig: TaskerDataStore? = null
    /**
     * Holds project 0 of the store, which is renamed to the shared item's name and then used in
     * the title.
     */
    private var launchTask: Project? = null
    /**
     * Holds previously saved share data, used to prefill the two edit texts.
     */
    private var shareArgs: ShareData? = null

    private val coroutineScope by lazy(ColorLazyFactory)

    /**
     * Defaults to false, so the disclaimer keeps appearing until the user accepts it once.
     */
    private val userAgreedDelegate = BooleanPreference(this, false, "", "userAgreedToShareConditions")
    private var userAgreedToConditions by userAgreedDelegate

    /**
     * Each call returns a new table that declares the description row ("t:5") and the launch task
     * row ("m:1:?"), with their labels and help strings. The counts and types are therefore always
     * read from the same definition.
     */
    private fun createArgSpec(): ArgTable {
        return ArgTable(
            6,
            1, R.string.pl_description, "t:5", 0, -1, R.string.dc_help_data_share_description,
            1, R.string.pl_launch_task, "m:1:?", 0, -1, R.string.dc_help_link_launch_task
        )
    }

    /**
     * createWithLayout is called in place of super.onCreate, which is the reason for the lint
     * suppression.
     */
    @SuppressLint("MissingSuperCall")
    override fun onCreate(b: Bundle?) {
        super.createWithLayout(b, R.layout.arglist)

        // blockingGet waits for the dialog and sign-in results, so this must run off the main
        // thread; view work is posted back with RxUtils.onMainThread.
        RxUtils.inBackground {
            try {
                if (userAgreedToConditions != true) {
                    val finalyAgreed = showHtmlActionDialog(
                        HtmlDialogConfig(
                            this,
                            "disclaimer_share.html",
                            HTMLView.Mode.Confirm
                        )
                    ).blockingGet().isPositive

                    // Declining throws, which jumps to the catch and cancels the screen.
                    if (!finalyAgreed)
                        throw SignInException("User didn't accept conditions to share")

                    // Set only after a positive answer, so the next launch skips the dialog.
                    userAgreedToConditions = true
                }


                val googleSignInAccount = GoogleSignInHelper.signInAndGetAccount(
                    this
                ).blockingGet()

                RxUtils.onMainThread {
                    showAccount(googleSignInAccount)
                    initViews()

                    val ft = TaskerDataStore.create(this)
                    ft.setup(this, "ShareLink", ShareLinkParams.SHARE_DATA_ID, true)
                    // On first creation b is null, so the item comes from the intent; after
                    // recreation it comes from the saved bundle under the same key. Any exception
                    // is logged and treated as "no item".
                    val bundleExtra = try {
                        if (b == null) intent.getBundleExtra(getSharePathPrefix())
                        else b.getBundle(getSharePathPrefix())
                    } catch (e: Exception) {
                        Logger.logError(getShareConfigClassName(), "Can't get extra data for share", e)
                        null
                    }
                    if (bundleExtra != null) {
                        currentAction = TaskerDataStore.fromBundle(this, bundleExtra)
                        shareArgs = currentAction?.getShareData()
                        val item = currentAction
                        if (item is Project) {
                            // drop the tasks that don't belong to the shared project
                            val macroIDSet = ft.getTaskIds()
                            // The loop runs over an array of the ids so that deleteTask can change
                            // the store during iteration. For example, store ids {1,2,3} and
                            // project ids {1,3} delete task 2 only.
                            macroIDSet.toTypedArray().forEach {
                                if (!item.getTaskIds().contains(it)) {
                                    ft.deleteTask(it)
                                }
                            }
                        }
                    }

                    // Assigned only after trimming, so the task count seen by updateArgViews
                    // reflects the project's tasks.
                    shareConfig = ft
                    launchTask = shareConfig?.getProject(0)
                    launchTask?.setName(currentAction?.getName())
                    updateArgViews()

                    applyArgSpec(this, createArgSpec())
                }
            } catch (e: Exception) {
                // Any failure, such as a declined disclaimer, a failed sign-in or a setup error,
                // shows the exception message and ends with RESULT_CANCELED.
                RxUtils.onMainThread {
                    AppUtil.showError(this, e.message)
                }
                finishWithCancel()
            }
        }
    }

    private fun showAccount(account: GoogleSignInAccount) {
        // The toast is posted to the main thread here, so callers on a background thread, such as
        // the change-account action, can use this method.
        RxUtils.onMainThread {
            AppUtil.showToast(this, "Sharing as ${account.email}")
        }
    }

    private fun finishWithCancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun initViews() {
        setupScrollView(findViewById<MyScrollView>(R.id.content_scroller))

        // The view rows are sized from the same table count that updateArgViews iterates over.
        setupArgViews(createArgSpec().getCount(), 66603)

    }

    private fun updateArgViews() {
        val argSpec = createArgSpec()

        (0 until argSpec.getCount()).forEach { i ->
            var hasValue: Boolean

            // Type 0 gives a single line limited to 10 characters. Type 1 gives the description
            // row (i == 0) five lines and any other row one line.
            when (argSpec.getType(i)) {
                0 -> {
                    argEditTextViews[i].setLines(1)
                    argEditTextViews[i].filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
                    BluetoothCompat.setInputTypeSafely(argEditTextViews[i], 2)
                    hasValue = false
                }
                1 -> {
                    argEditTextViews[i].setLines(if (i == 0) 5 else 1)
                    // An arg counts as having a value when it is not mandatory (its format ends
                    // in "?"), which only adds the "optional" hint.
                    hasValue = !ArgSpec.isVisible(argSpec.getName(i))
                }
                else -> hasValue = false
            }

            // Judging by the listed indexes, with this two-row table both rows 0 and 1 show their
            // edit text and hide their checkbox. Indexes 2 and 3 would hide both.
            var vis1 = if (i.containsAny(0, 1, 3)) View.VISIBLE else View.GONE
            var vis2 = if (i.containsAny(2)) View.VISIBLE else View.GONE
            if (i.containsAny(2, 3)) {
                vis1 = View.GONE
                vis2 = View.GONE
            }

            argEditTextViews[i].hint = if (hasValue) ResourceStrings.getFormattedString(this, R.string.word_optional) else ""

            // The label text is taken from the string resource that getFlags returns for the row.
            val label = ResourceStrings.getFormattedString(this, argSpec.getFlags(i))

            argLabels[i].text = label
            argLabels[i].visibility = View.VISIBLE
            argEditTextViews[i].visibility = vis1
            // Choose buttons are hidden on every row; row 1's button is shown again below when it
            // applies.
            argChooseButtons[i].visibility = View.GONE
            argCheckBoxes[i].visibility = vis2
        }

        // && binds tighter than ||, so the launch row is hidden when the store exists with no
        // tasks, or when the item is not a Project. A Project with 3 tasks gets the chooser; a
        // plain task never does.
        if (shareConfig != null && shareConfig!!.getTaskCount() == 0 || currentAction !is Project) argLayouts[1].visibility = View.GONE
        else {
            argChooseButtons[1].visibility = View.VISIBLE

            argChooseButtons[1].setOnClickListener {
                showTaskPicker()
            }
        }

        // launchTask is null before setup, so its name is passed to the title string as null.
        title = ResourceStrings.getFormattedString(this, R.string.dt_share, launchTask?.getName())

        val setValue: (Int, String?) -> Unit = { i,s ->
            s?.also {
                AppUtil.replaceText(argEditTextViews[i], it)
            }
        }
        val setChecked: (Int, Boolean?) -> Unit = { i, checked ->
            argCheckBoxes[i]?.setCheckedNoSignal(checked ?: false)
        }

        // A null field leaves the edit text as it is.
        setValue(0, shareArgs?.description)
        setValue(1, shareArgs?.text)
    }

    /**
     * Lists the store's tasks alphabetically through TaskItemMapper and writes the chosen task's
     * name into row 1. Nothing happens if the store is not set or returns no tasks.
     */
    private fun showTaskPicker() {
        shareConfig?.let {
            it.getTasks(-2, Task.SortOrder.Alpha)?.let {
                RxUtils.observe(
                    showSingleChoiceDialog(
                        ItemListDialog(
                            this,
                            R.string.taskselect_title,
                            it,
                            true,
                            TaskItemMapper
                        )
                    ),
                    this){
                    it.value?.also {
                        AppUtil.replaceText(argEditTextViews[1], it.getName())
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        item ?: return false

        return when {
            // Finishes without building or validating a result, unlike home and back, which both
            // go through leave.
            item.itemId == 6 -> {
                finish()
                true
            }
            item.itemId == android.R.id.home -> {
                leave()
                true
            }
            item.itemId == changeAccountMenuId -> {
                RxUtils.inBackground {
                    try {
                        // Passing false here, unlike the call in onCreate, is used for switching
                        // accounts. Any failure is passed to RxUtils.handleError instead of
                        // closing the screen.
                        val account = GoogleSignInHelper.signInAndGetAccount(
                            this,
                            false
                        ).blockingGet()
                        showAccount(account)
                    } catch (e: Exception) {
                        RxUtils.handleError(this, e)
                    }
                }
                true
            }
            else -> handleOptionsItem(item, null, "sharecreation.html")
        }
    }

    override fun onBackPressed() {
        leave()
    }

    fun buildResult(): ShareData? {
        // Returns null when validation fails. Otherwise the result holds the trimmed description,
        // the launch task name and two null fields.
        if (!validateArgs(this, createArgSpec())) return null

        return ShareData(
            AppUtil.getTrimmedText(argEditTextViews[0]),
            AppUtil.getTrimmedText(argEditTextViews[1]),
            null,
            null
        )
    }

    fun leave() {
        // With invalid args, leave returns early and the screen stays open.
        val e= buildResult() ?: return
        returnResult(e)
        finish()
    }

    private fun returnResult(e: ShareData) {
        val data = Intent()

        // The ShareData is packed and stored as an XML string under the share-link prefix key.
        data.putExtra(getShareLinkPrefix(), e.toPackedObject(0).toXmlString(0))

        setResult(Activity.RESULT_OK, data)
    }

    override fun onArgChanged(arg: Int) {
        updateArgViews()
    }

    /**
     * Both arg changes and UI refreshes redraw every row, not just the one at argIndex.
     */
    override fun updateUi(argIndex: Int) = updateArgViews()

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val superResult = super.createMenu(menu, R.string.ml_help_this_screen, -1)
        // Adds the change-account item (id 100) after the base menu and keeps the base method's
        // return value.
        menu.add(0, changeAccountMenuId, 0, R.string.pl_change_share_account.getFormattedString(this))

        return superResult
    }

    companion object {
        private val changeAccountMenuId = 100
    }
}
