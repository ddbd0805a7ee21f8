/*
 * Lets the user build or pick a task for a home-screen widget or a launcher shortcut, and keeps
 * one stored task per widget ID in the actionWidgy preferences file, keyed by the decimal ID.
 * onCreate reads the widget ID from the intent or from saved state, detects the countdown provider
 * and attaches a MacroEditView. saveAndFinish checks the edited task and builds the task to store.
 * In widget mode it saves that task under the widget ID and redraws the widget; in shortcut mode
 * it returns a shortcut intent instead. Most static helpers walk every key of the preferences
 * file, load each task and then read, change, save or redraw it. All of them are static
 * synchronized, so they share the class lock and their read-modify-write passes never interleave
 * with each other.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own click listener, which is registered only on the countdown button.
 */
public class TaskerAppWidgetConfigure extends Activity implements View.OnClickListener {
    /**
     * Editor view holding the task being configured; it is only created after the data-slot and
     * disclaimer checks pass, so it stays null when onCreate returns early.
     */
    private MacroEditView macroEditView = null;
    /**
     * Widget ID taken from the launching intent or from saved state under key sdataw; 0 means no
     * ID was supplied.
     */
    private int widgetId = 0;
    /**
     * Countdown picked in the timer dialog; the whole object is replaced when the dialog sends
     * message 0, and it is attached to the stored task only for a countdown widget.
     */
    private TaskTimer timer = new TaskTimer();
    private Button countdownButton;
    /**
     * 1 when configuring an app widget and 0 when the action is ACTION_CREATE_SHORTCUT; it selects
     * the editor title, the editor flags and the kind of result saveAndFinish builds.
     */
    private int widgetMode;
    /**
     * Static, so it is shared across instances: set on the first resume while it is -1, reset to
     * -1 by saveAndFinish, and passed to the auto backup in finishConfigure.
     */
    public static long lastResumeTime = -1L;
    private SharedPreferences prefs;
    /**
     * True when the widget's provider class is the countdown provider; it enables the countdown
     * button and the timer in the saved task.
     */
    protected boolean timerIcon = false;

    @Override
    public void onDestroy() {
        Logger.debug("TaskerAppWidgetConfigure", "onDestroy");
        super.onDestroy();
        // Drops the editor, timer, button and preference references after the framework teardown;
        // the editor is null-checked because onCreate can end before creating it.
        releaseResources();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Cancelled is the default result, so any exit before saveAndFinish sets RESULT_OK reports
        // a cancel to the launcher or widget host.
        setResult(RESULT_CANCELED);

        Logger.debug("TaskerAppWidgetConfigure", "oncreate: icicle " + (icicle != null));

        StartupInit.initContextStatics(this, "TaskerAppWidgetConfigure.onCreate");

        IpackHelper.queryPacks(this, false);

        LockHelper.refresh();

        ThemeUtils.applyTheme(this);

        try {
            ConfigUtils.initLanguage(getBaseContext());

            // Only on a fresh start does an existing Passive data slot stop configuration with a
            // message; this path finishes directly, without the auto backup in finishConfigure. A
            // recreated activity skips the check.
            if (icicle == null && TaskerDataStore.hasSlot(TaskerDataStore.DataSlot.Passive)) {
                AppUtil.showLongMessageRes(this, R.string.f_need_save_main_data);
                finish();
                return;
            }

            // Without the disclaimer preference, configuration ends through finishConfigure, which
            // does run the auto backup when the Passive slot exists.
            if (!AppUtil.isDsclPrefSet(this)) {
                AppUtil.showErrorRes(this, R.string.f_accept_disclaimer);
                finishConfigure();
                return;
            }

            ThemeUtils.applyTheme(this);

            macroEditView = new MacroEditView(this);
            macroEditView.setId(R.id.root_layout);
            setContentView(macroEditView);

            ActionMenus.setupActionBar(this, true);

            ThemeColours.applyActionBarBackground(this);
            ThemeColours.applyActionBarElevation(this);

            prefs = AppUtil.getPrefs(this);

            Task editingTask = null;
            Intent intent = getIntent();
            String iv = intent == null ? null : intent.getAction();
            // Any action other than ACTION_CREATE_SHORTCUT selects widget mode 1, including a null
            // intent or a null action, because iv is then null and the equals test fails.
            widgetMode = (!Intent.ACTION_CREATE_SHORTCUT.equals(iv)) ? 1 : 0;

            // A fresh start takes the widget ID from the intent extras; a recreation takes the ID,
            // and any task being edited, from the bundle written by onSaveInstanceState.
            if (icicle == null) {
                if (intent == null) {
                    Logger.warn("TaskerAppWidgetConfigure", "null icicle, no intent");
                } else {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        this.widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                    }
                }
            } else {
                this.widgetId = icicle.getInt("sdataw", 0);
                // Key ssat exists even when no task was selected, because onSaveInstanceState then
                // stores a null bundle; that case lands in the null branch below and editingTask
                // stays null.
                if (icicle.containsKey("ssat")) {
                    Bundle b = icicle.getBundle("ssat");
                    if (b == null) {
                        Logger.error("TaskerAppWidgetConfigure", "restore bundle null");
                    } else {
                        editingTask = new Task(new PackedObject(b));
                    }
                }
            }

            // Widget mode needs a nonzero ID; 0 is the default left when no ID extra was found.
            if (widgetMode == 1 && this.widgetId == 0) {
                AppUtil.showErrorRes(this, R.string.widgetconfig_err_noid);
                finishConfigure();
            }

            // The countdown widget's task carries a timer.
            AppWidgetManager manager = (widgetMode == 1) ? getManagerSafe(this) : null;
            // The provider lookup only happens in widget mode; in shortcut mode manager is null,
            // so timerIcon stays false.
            AppWidgetProviderInfo info = (manager == null) ? null : manager.getAppWidgetInfo(widgetId);
            if (info != null && info.provider != null)
                timerIcon = TaskerAppWidgetCountdownProvider.class.getName().equals(info.provider.getClassName());

            if (timerIcon)
                macroEditView.setDefaultIconResource(ThemeUtils.getThemedIconId(this, R.attr.iconTimer));

            // Both completing and cancelling the editor end through finishConfigure, so the result
            // is whatever was last set, which is the cancel result unless saveAndFinish has run.
            // Widget mode adds flag 2 to the editor flags that both modes share, and the title
            // string also depends on the mode.
            macroEditView.attachToActivity(this, new MacroEditView.ParentCallback() {
                @Override
                public void onComplete() {
                    finishConfigure();
                }

                @Override
                public void onCancel() {
                    finishConfigure();
                }

                @Override
                public void onPrepare() {
                }
            }, widgetMode == 1 ? R.string.at_widget_create : R.string.at_shortcut_create,
                    (widgetMode == 1 ? 2 : 0) | 4 | 8 | 0x20);
            macroEditView.setTaskIconImageSelectFlags(479);
            // editingTask is null on a fresh start and holds the restored task after a recreation;
            // the index argument is -1.
            macroEditView.setTask(editingTask, -1);

            if (timerIcon)
                setupCountdownButton();

            // In widget mode the cancel result carries the widget ID, so the cancel names the
            // widget that was being configured.
            Intent resultValue = new Intent();
            if (widgetMode == 1)
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        widgetId);
            setResult(RESULT_CANCELED, resultValue);

            // The lock dialog's handler ends configuration on any reply other than message 0.
            if (LockHelper.isLockEnabled(this) || LockHelper.isSecured(this))
                showLockDialog();

        } catch (OutOfMemoryError e) {
            AppUtil.showErrorRes(this, R.string.oom);
            finishConfigure();
        } catch (NullPointerException e) {
            AppUtil.showErrorRes(this, R.string.oom);
            finishConfigure();
        }
    }

    /**
     * Reuses the layout's button_left_one as the countdown button and shows the current timer in
     * colon format. If the layout has no such view, the field stays null, no listener is set, and
     * only a warning is logged.
     */
    private void setupCountdownButton() {
        this.countdownButton = (Button) findViewById(R.id.button_left_one);
        if (countdownButton == null) {
            Logger.warn("TaskerAppWidgetConfigure", "onCreate: no countdown button");
        } else {
            countdownButton.setOnClickListener(this);
            countdownButton.setText(timer.formatColon());
            countdownButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        macroEditView.handleActivityResult(reqCode, resultCode, data);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
        macroEditView.populateMenu(menu);
        ActionMenus.addHelpMenuItem(this, 2, menu);
        ActionMenus.addCancelMenuItem(this, 1, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Cancel finishes without setting RESULT_OK, while the home button saves like back does;
        // any other item is passed to the editor, which decides the return value.
        if (menuItem.getItemId() == 1) {
            finishConfigure();
        } else if (menuItem.getItemId() == 2) {
            HTMLView.showHelp(this, "activity_widget_configure.html", -1, HTMLView.Mode.Inform);
        } else if (menuItem.getItemId() == android.R.id.home) {
            saveAndFinish();
        } else
            return macroEditView.handleMenuItem(menuItem, "activity_widget_configure.html");
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug("TaskerAppWidgetConfigure", "OSIS");
        outState.putInt("sdataw", widgetId);

        if (macroEditView.getSelected() == null) {
            Logger.debug("TaskerAppWidgetConfigure", "store null");
            outState.putBundle("ssat", null);
        } else {
            Logger.debug("TaskerAppWidgetConfigure", "store non-null");
            outState.putBundle("ssat", macroEditView.getSelected().toPackedObject(0).toBundle());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume since the last save records a time, because saveAndFinish resets
        // the value to -1; later resumes leave it unchanged.
        if (lastResumeTime == -1L)
            lastResumeTime = System.currentTimeMillis();
    }

    @Override
    public void onClick(View v) {
        if (countdownButton.equals(v)) {
            openTimerPicker();
        }
    }

    /**
     * Reads preference wtp and returns it unchanged, or 7 when it is unset.
     */
    public static int getWidgetIconSizePercent(Context context) {
        SharedPreferences prefs = AppUtil.getPrefs(context);
        int iconSize = prefs.getInt("wtp", 7);
        return 0 + iconSize;
    }


    /**
     * Stores the task as a storage string under the decimal ID, for example key "42" for ID 42,
     * and overwrites any earlier entry for that ID. commit writes synchronously. A null storage
     * string leaves the entry untouched and shows a write warning instead.
     */
    public synchronized static void saveTask(Context context, int ID, Task task) {
        String key = Integer.toString(ID);
        String storeData = task.toPackedObject(0).toStorageString(0);
        if (storeData == null) {
            AppUtil.showErrorRes(context, R.string.warn_write_datafile);
        } else {
            SharedPreferences preferences = context.getSharedPreferences(Constants.actionWidgy, 0);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, storeData);
            editor.commit();
        }
    }

    /**
     * Returns null when the file has no entry for the ID; otherwise it parses the stored string
     * back into a new Task.
     */
    public synchronized static Task loadTask(Context context, int ID) {
        Task task = null;

        String key = Integer.toString(ID);

        SharedPreferences preferences = context.getSharedPreferences(Constants.actionWidgy, 0);
        String pd = preferences.getString(key, null);
        if (pd != null) {
            PackedObject po = new PackedObject(pd);
            task = new Task(po);
        }

        return task;
    }

    /**
     * Edits the file only when the key exists, so removing an unknown ID writes nothing.
     */
    public synchronized static void removeTask(Context context, int ID) {
        String key = Integer.toString(ID);

        SharedPreferences preferences = context.getSharedPreferences(Constants.actionWidgy, 0);
        if (preferences.contains(key)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    // returns false if the widget manager is unavailable
    public synchronized static boolean updateTaskIcon(Context context, String taskName, String label, ActionIcon icon) {
        // Set to true as soon as a manager is obtained, so the result is true even when no widget
        // task has the name taskName.
        boolean stored = false;

        AppWidgetManager appWidgetManager = getManagerSafe(context);
        if (appWidgetManager != null) {
            stored = true;
            SharedPreferences preferences = context.getSharedPreferences(Constants.actionWidgy, 0);
            Map<String, ?> from = preferences.getAll();
            for (String key : from.keySet()) {
                // Keys are the decimal IDs written by saveTask and must parse as integers.
                int ID = new Integer(key);
                Task task = loadTask(context, ID);
                // Every widget task with this name is changed, so several widgets showing one task
                // all update. A null label or icon leaves that part unchanged, and each non-null
                // one saves the task again. Every match is redrawn, even when both are null.
                if (task.isWidgetTask() &&
                        task.getName().equals(taskName)) {
                    if (label != null) {
                        task.setLabel(label);
                        saveTask(context, ID, task);
                    }
                    if (icon != null) {
                        task.setIcon(icon);
                        saveTask(context, ID, task);
                    }
                    TaskerAppWidgetProvider.updateWidget(context, appWidgetManager, ID, task);
                }
            }
        }

        return stored;
    }

    // moves widget icons from the icon set oldPath to the set newPath
    //
    // Path is preserved if other set not there
    //
    // oldPath may be empty string to indicate any old path is ok
    //
    public synchronized static void updateIconPaths(Context context, String oldPath, String newPath) {
        AppWidgetManager appWidgetManager = getManagerSafe(context);
        if (appWidgetManager == null) {
            return;
        }

        PackageManager packageManager = context.getPackageManager();


        SharedPreferences preferences = context.getSharedPreferences(Constants.actionWidgy, 0);
        Map<String, ?> from = preferences.getAll();
        for (String key : from.keySet()) {
            int ID = new Integer(key);
            Task task = loadTask(context, ID);
            boolean act = false;

            ActionIcon icon = task.getIcon();

            // toDir is the folder named newPath under the image directory, or null when there is
            // no image directory.
            File imageDir = ImageSelect.getImageDir();

            File toDir = imageDir == null ? null :
                    new File(imageDir, newPath);

            File newFile = null;

            String iconLabel = null;
            String iconFile = null;


            // The set label is the parent folder name for a file icon, or the package label for an
            // ipack icon. For example, a file icon at <imageDir>/Flat/star.png gives label Flat
            // and file star.png. Any other icon kind leaves both null and is skipped.
            if (icon.isFileIcon()) {
                File oldFile = new File(task.getIcon().getFilePath());
                iconLabel = oldFile.getParentFile().getName();
                iconFile = oldFile.getName();
            } else if (icon.isIpackIcon()) { // ipack resource
                iconLabel = IpackHelper.getLabelForPackage(icon.getIpackPackage());
                iconFile = icon.getIpackName();
            }

            if (iconLabel != null) {
                if (toDir != null)
                    newFile = new File(toDir, iconFile);

                // Samples are never moved
                if (!iconLabel.equals("Samples") &&
                        (oldPath.length() == 0 || iconLabel.equals(oldPath)) &&
                        !newPath.equals(iconLabel)) {
                    // An icon moves only if its set is not Samples, matches oldPath (or oldPath is
                    // empty) and differs from newPath. An ipack labelled newPath that holds a
                    // drawable of the same name is tried first, then a file of that name inside
                    // toDir. If neither is found, the icon stays unchanged and an error is logged.
                    if (AppUtil.findStringIndex(newPath, IpackHelper.getAllLabels()) != -1 &&
                            IpackHelper.getDrawableId(packageManager, IpackHelper.findPackageByLabel(packageManager, newPath), iconFile) != -1) {
                        icon.setIpack(IpackHelper.findPackageByLabel(packageManager, newPath), iconFile);
                        act = true;
                    } else if (newFile != null && newFile.exists() && newFile.isFile()) {
                        Logger.debug("TaskerAppWidgetConfigure", "to " + newPath + " is file, new path " + newFile);
                        icon.setFilePath(newFile.toString());
                        act = true;
                    } else {
                        Logger.error("TaskerAppWidgetConfigure", "icon " + iconFile + " not found in new set " + newPath);
                    }
                }
            }

            // Only tasks whose icon was moved are saved and redrawn.
            if (act) {
                saveTask(context, ID, task);
                TaskerAppWidgetProvider.updateWidget(context, appWidgetManager, ID, task);
            }
        }
    }

    /**
     * Reports whether any action in any stored widget task has the given code. The break only
     * leaves the current task's action loop, so the key scan continues, but found stays true.
     */
    public synchronized static boolean hasActionCode(Context context, int action) {
        boolean found = false;

        SharedPreferences preferences = context.getSharedPreferences(Constants.actionWidgy, 0);
        Map<String, ?> from = preferences.getAll();
        for (String key : from.keySet()) {
            Integer widgetId = new Integer(key);

            Task task = loadTask(context, widgetId);
            if (task == null) {
                Logger.error("TaskerAppWidgetConfigure", "haveActionCode: ignoring null mac, ID " + widgetId);
            } else {
                for (Action act : task.getActions()) {
                    if (act.getCode() == action) {
                        found = true;
                        break;
                    }
                }
            }
        }

        return found;
    }

    /**
     * Collects the first string argument of every action with code 130 across all stored widget
     * tasks. Because the result is a set, two widgets with the same value add only one name.
     */
    public synchronized static Set<String> collectVarNames(Context context) {
        Set<String> names = new HashSet<String>();

        SharedPreferences preferences = context.getSharedPreferences(Constants.actionWidgy, 0);
        Map<String, ?> from = preferences.getAll();
        for (String key : from.keySet()) {
            Integer widgetId = new Integer(key);

            Task mac = loadTask(context, widgetId);

            if (mac == null) {
                Logger.error("TaskerAppWidgetConfigure", "scanForVars: ignoring null mac, ID " + widgetId);
            } else {
                for (Action action : mac.getActions()) {
                    if (action.getCode() == 130) {
                        names.add(action.getStringArg(0).getValue());
                    }
                }
            }
        }

        return names;
    }

    /**
     * Gathers the same code-130 names as collectVarNames. When activeOnly is false, it also adds
     * the variables TaskerVariables finds in each action and in the names and values of that
     * action's array items.
     */
    public synchronized static Set<String> collectAllVarNames(Context context, boolean activeOnly) {
        Set<String> names = new HashSet<String>();

        SharedPreferences preferences = context.getSharedPreferences(Constants.actionWidgy, 0);
        Map<String, ?> from = preferences.getAll();
        for (String key : from.keySet()) {
            Integer widgetId = new Integer(key);

            Task mac = loadTask(context, widgetId);

            if (mac == null) {
                Logger.error("TaskerAppWidgetConfigure", "scanForVars: ignoring null mac, ID " + widgetId);
            } else {
                for (Action action : mac.getActions()) {
                    if (activeOnly)
                        TaskerVariables.hasActionVars(action, false);
                    else
                        TaskerVariables.collectActionVars(action, names, false, false);

                    if (action.getCode() == 130) {
                        names.add(action.getStringArg(0).getValue());
                    }
                    // Array items are read as Condition objects; the value side is scanned only
                    // when ConditionEval reports the operator as binary.
                    if (action.hasArrayParams()) {
                        for (Iterator iterator = action.getArrayItems().iterator(); iterator.hasNext(); ) {
                            Condition aa = (Condition) iterator.next();
                            String nameStr = aa.getName();

                            if (activeOnly)
                                TaskerVariables.hasTextVars(nameStr, false);
                            else
                                TaskerVariables.collectTextVars(nameStr, names, false, false);

                            if (ConditionEval.isBinaryOp(aa.getOperator())) {
                                String valStr = aa.getValue();
                                if (activeOnly)
                                    TaskerVariables.hasTextVars(valStr, false);
                                else
                                    TaskerVariables.collectTextVars(valStr, names, false, false);
                            }
                        }
                    }
                }
            }
        }

        return names;
    }

    /**
     * Redraws only the widgets whose task has a file icon; widgets with other icon kinds are left
     * as drawn.
     */
    public synchronized static void refreshWidgets(Context context) {
        AppWidgetManager appWidgetManager = getManagerSafe(context);
        if (appWidgetManager != null) {
            SharedPreferences preferences = context.getSharedPreferences(Constants.actionWidgy, 0);
            Map<String, ?> from = preferences.getAll();
            for (String key : from.keySet()) {
                int ID = new Integer(key);
                Task task = loadTask(context, ID);

                if (task.getIcon().isFileIcon())
                    TaskerAppWidgetProvider.updateWidget(context, appWidgetManager, ID, task);
            }
        }
    }

    // -1 if none matching
    public synchronized static int getTimerRemaining(Context context, String taskName) {
        // The first widget task with that name that has a timer returns its total seconds. A task
        // with that name but no timer is passed over and the scan goes on. The result is -1 when
        // nothing matches or when no widget manager can be obtained.
        int seconds = -1;

        AppWidgetManager appWidgetManager = getManagerSafe(context);
        if (appWidgetManager != null) {
            SharedPreferences preferences = context.getSharedPreferences(Constants.actionWidgy, 0);
            Map<String, ?> from = preferences.getAll();
            for (String key : from.keySet()) {
                int ID = new Integer(key);
                Task task = loadTask(context, ID);

                if (task.isWidgetTask() && task.getName().equals(taskName)) {
                    final TaskTimer timer = task.getTimer();
                    if (timer != null)
                        return timer.getTotalSeconds();
                }
            }
        }

        return seconds;
    }


    /**
     * Applies one timer action to the widget task named taskName, or to every stored task when
     * taskName is null. It returns true when any task matched, even one without a timer. A changed
     * task is saved and redrawn, and a change event is broadcast when the case sets one.
     */
    public synchronized static boolean controlTimer(Context context, TaskTimer.TimerAction action, String taskName /* null for all */, int[] hms) {
        AppWidgetManager appWidgetManager = getManagerSafe(context);
        boolean found = false;
        if (appWidgetManager != null) {
            SharedPreferences preferences = context.getSharedPreferences(Constants.actionWidgy, 0);
            Map<String, ?> from = preferences.getAll();
            for (String key : from.keySet()) {
                int ID = new Integer(key);
                Task task = loadTask(context, ID);

                if (taskName == null || (task.isWidgetTask() && task.getName().equals(taskName))) {

                    final TaskTimer timer = task.getTimer();
                    if (timer != null) {

                        boolean act = false;
                        TaskTimer.TimerEvent event = null;
                        switch (action) {
                            // Update only saves and redraws the current state, without an event.
                            case Update:
                                act = true;
                                break;
                            case Pause:
                                // Pause acts only on a running timer; a stopped one is neither
                                // saved nor announced.
                                if (timer.isRunning()) {
                                    timer.stop();
                                    event = TaskTimer.TimerEvent.Paused;
                                    act = true;
                                }
                                break;
                            case End:
                                // End always finishes the timer, saves it and broadcasts Stopped.
                                // It runs the task only if the timer was running, and that is
                                // checked before finish(), so ending a stopped timer does not run
                                // the task.
                                final boolean running = timer.isRunning();
                                timer.finish();
                                if (running)
                                    TaskerAppWidgetProvider.runMacro(context, task, ID);
                                event = TaskTimer.TimerEvent.Stopped;
                                act = true;
                                break;
                            case Reset:
                                // Reset returns the timer to its initial time, the value that
                                // SetTime also writes.
                                timer.resetToInitial();
                                event = TaskTimer.TimerEvent.Reset;
                                act = true;
                                break;
                            case Resume:
                                // Resume needs a stopped timer with time left; for example, a
                                // timer at 0 seconds stays stopped and nothing is saved. The event
                                // is Restarted for an adjustable timer and Started otherwise.
                                if (!timer.isRunning() && timer.getTotalSeconds() > 0) {

                                    event = (timer.isAdjustable() ? TaskTimer.TimerEvent.Restarted : TaskTimer.TimerEvent.Started);

                                    timer.start();
                                    act = true;
                                }
                                break;
                            case SetTime:
                                // hms needs at least four entries; both the initial and current
                                // times take the same values, so a later Reset returns here. No
                                // event is broadcast.
                                timer.setInitialTime(hms[0], hms[1], hms[2], hms[3]);
                                timer.setTime(hms[0], hms[1], hms[2], hms[3]);

                                act = true;
                                break;

                        }

                        if (act) {
                            saveTask(context, ID, task);
                            TaskerAppWidgetProvider.updateWidget(context, appWidgetManager, ID, task);
                        }

                        if (event != null) {
                            TaskTimer.broadcastChange(context, task, event);
                        }
                    }

                    found = true;
                }
            }
        }

        return found;
    }

    /**
     * Adds the task IDs referenced by every stored widget task into the caller's validIDs set in
     * place. Nothing is added when no widget manager can be obtained.
     */
    public synchronized static void markTaskIds(Context context, Set<Integer> validIDs) {
        AppWidgetManager appWidgetManager = getManagerSafe(context);
        if (appWidgetManager != null) {
            SharedPreferences preferences = context.getSharedPreferences(Constants.actionWidgy, 0);
            Map<String, ?> from = preferences.getAll();
            for (String key : from.keySet()) {
                int ID = new Integer(key);
                Task task = loadTask(context, ID);
                if (task != null) {
                    TaskerDataStore.collectTaskIds(task, validIDs);
                }
            }
        }
    }

    // names of widget tasks, only those with a timer if requireTimer is set;
    // stored tasks of widgets that no longer exist are removed
    public synchronized static List<String> getWidgetNames(Context context, boolean requireTimer) {
        List<String> names = new ArrayList<String>();
        AppWidgetManager appWidgetManager = getManagerSafe(context);
        if (appWidgetManager != null) {
            SharedPreferences preferences = context.getSharedPreferences(Constants.actionWidgy, 0);
            Map<String, ?> from = preferences.getAll();

            int ID;

            List<Integer> removeIds = new ArrayList<Integer>();

            for (String key : from.keySet()) {
                ID = new Integer(key);

                // An ID the widget manager no longer knows marks a removed widget; its stored task
                // is queued for deletion after the scan and its name is not listed.
                if (appWidgetManager.getAppWidgetInfo(ID) == null) {
                    // unused widget
                    Logger.debug("TaskerAppWidgetConfigure", "getWidgetNameList: remove task for unknown widget ID " + key);
                    removeIds.add(ID);
                    continue;
                }

                Task task = loadTask(context, ID);
                // Non-widget tasks are skipped. With requireTimer set, only tasks with a timer are
                // listed. Names are not de-duplicated, so the list holds one entry per widget.
                if (!task.isWidgetTask())
                    continue;

                if (!requireTimer || task.hasTimer()) {
                    names.add(task.getName());
                }
            }

            for (Integer removeID : removeIds) {
                removeTask(context, removeID);
            }
        }

        return names;
    }


    @Override
    public void onBackPressed() {
        // Back saves and finishes like the home button; if any check in saveAndFinish fails, the
        // activity stays open.
        saveAndFinish();
    }

    /**
     * Shows an error and returns false when the task has no actions or a blank icon. It returns
     * true otherwise, including when validateSelection fails, in which case nothing is saved and
     * the activity stays open.
     */
    private boolean saveAndFinish() {
        if (!macroEditView.validateSelection(false)) {
            return true;
        }
        Task task = macroEditView.getSelected();
        ActionIcon icon = task.getIcon();

        if (macroEditView.getSelectedNoActions() == 0) {
            AppUtil.showErrorRes(this, R.string.flash_no_actions);
            return false;
        }
        if (icon.isBlank()) {
            AppUtil.showErrorRes(this, R.string.err_need_icon);
            macroEditView.showIconHint();
            return false;
        }

        // An unsaved task is first saved through the editor. Only a widget task that was unsaved
        // gets wrapped in a new task. An already saved task, or a non-widget one, is stored as
        // edited.
        boolean doSave = task.isWidgetTask();

        if (macroEditView.isTaskSaved())
            doSave = false;
        else
            macroEditView.saveTask(0);
        lastResumeTime = -1;

        Intent resultValue = new Intent();

        Task storedTask;
        if (doSave) {
            // The wrapper has one action with code 130, taking the task name as argument 0 and its
            // priority as argument 1. It also copies the task's icon, name and priority, and its
            // repeat type is set to 2.
            Action action = new Action(130);
            action.setParam(0, task.getName());
            action.setParam(5, true);
            action.setParam(1, task.getPriority());

            Task widgetTask = TaskerDataStore.newTask();
            widgetTask.addAction(action);
            widgetTask.setIcon(task.getIcon());
            widgetTask.setRepeatType(2);
            widgetTask.setName(task.getName());
            widgetTask.setPriority(task.getPriority());

            storedTask = widgetTask;
        } else {
            storedTask = task;
        }

        if (widgetMode == 1) {
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

            if (timerIcon) {
                // For a countdown widget the picked timer starts only if it has time left; for
                // example, 0 seconds attaches a stopped timer. The Started event is broadcast in
                // both cases.
                if (timer.getTotalSeconds() > 0)
                    timer.start();
                storedTask.setTimer(timer);
                TaskTimer.broadcastChange(this, storedTask, TaskTimer.TimerEvent.Started);
            }

            // The task is stored under the widget ID even when no manager can be obtained; only
            // the redraw is skipped then.
            saveTask(this, widgetId, storedTask);
            AppWidgetManager appWidgetManager = getManagerSafe(this);
            if (appWidgetManager != null)
                TaskerAppWidgetProvider.updateWidget(this, appWidgetManager, widgetId, storedTask);
        } else {
            // Shortcut mode embeds the stored task as a storage string in an intent to
            // IntentHandler, with a task: URI built from the name. The shortcut is named after the
            // task, or after its first action's label when it is not a widget task.
            Intent shortcutIntent = new Intent(this, IntentHandler.class);
            shortcutIntent.setAction("net.ixletro.android.tasker.WIDICKYUM");
            shortcutIntent.setData(Uri.parse("task:" + task.getName()));
            shortcutIntent.putExtra("mcro", storedTask.toPackedObject(0).toStorageString(0));
            resultValue.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            resultValue.putExtra(Intent.EXTRA_SHORTCUT_NAME, task.isWidgetTask() ? task.getName() : task.getAction(0).getLabel());
            int iconResId = -1;

            // A resource icon with no tint and no mask is passed as a resource reference. Any
            // other icon is drawn to a square bitmap of the theme-derived size, and a failed or
            // null drawing falls back to the warning drawable.
            if (icon.isResourceIcon() &&
                    icon.getTint() == 0 && !icon.hasMask()) {
                iconResId = icon.getResourceId(this);
            } else {
                int iconSize = ThemeUtils.getThemeAccentValue(48);

                Bitmap bm = null;
                try {
                    bm = icon.getBitmap(this, iconSize, iconSize, "TaskerAppWidgetConfigure", true);
                } catch (Exception e) {
                    Logger.exception("TaskerAppWidgetConfigure", "create shortcut", e);
                }
                if (bm == null) {
                    iconResId = R.drawable.cust_warning;
                } else
                    resultValue.putExtra(Intent.EXTRA_SHORTCUT_ICON, bm);
            }

            if (iconResId != -1) {
                Intent.ShortcutIconResource icon2 = Intent.ShortcutIconResource.fromContext(this, iconResId);
                resultValue.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon2);
            }
        }
        // RESULT_OK replaces the cancel default. The monitor service is then stopped, and
        // finishConfigure runs the backup and finishes.
        setResult(RESULT_OK, resultValue);
        MonitorService.stop(this);
        finishConfigure();

        return true;
    }

    /**
     * Returns null instead of throwing when the manager can't be obtained; the helpers here that
     * need it skip their widget work on null.
     */
    public static AppWidgetManager getManagerSafe(Context context) {
        AppWidgetManager man = null;
        try {
            man = AppWidgetManager.getInstance(context);
        } catch (Exception e) {
            Logger.debug("TaskerAppWidgetConfigure", "getManagerSafe", e);
        }
        return man;
    }

    private void finishConfigure() {
        // Runs the auto backup only when the Passive data slot exists, passing the recorded resume
        // time, then refreshes the lock state before finishing.
        TaskerDataStore data = TaskerDataStore.getSlot(TaskerDataStore.DataSlot.Passive, this, false);
        if (data != null)
            data.autoBackup(this, prefs, getResources(), lastResumeTime, false, true);
        LockHelper.refresh();
        finish();
    }

    private void openTimerPicker() {
        // Message 0 carries the picked timer as a bundle under key timer; it replaces the field
        // and updates the button text. Any other message leaves the timer unchanged.
        TimerDialog.newInstance(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        timer = new TaskTimer(new PackedObject(msg.getData().getBundle("timer")));
                        countdownButton.setText(timer.formatColon());
                        break;
                    default:
                        break;
                }
            }
        }, null, timer, true).show(this);
    }


    private void showLockDialog() {
        // Any reply other than 0 from the lock dialog ends configuration through finishConfigure.
        LockHelper.showLockDialog(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 0) {
                    finishConfigure();
                }
            }
        }).show(this);
    }

    private void releaseResources() {
        // Clears every reference the activity holds, and lets the editor release its own resources
        // first.
        countdownButton = null;
        timer = null;
        if (macroEditView != null) {
            macroEditView.releaseResources();
            macroEditView = null;
        }
        prefs = null;
    }

}
