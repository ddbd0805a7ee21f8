/*
 * Hosts a MacroEditView for editing a task and test-running it through a bound ExecuteService. The
 * play and step buttons start a run: either the whole task, or a copy reduced to the actions
 * selected in action mode. Service callbacks then report the new execution id, each action start
 * and finish, and the task end. Those reports are mapped back to the edited task's action indices
 * to mark the current and next action and to store per-action results. testTaskId is the shared
 * state: null means idle, -1 means a run was requested but its execution id is not yet known, and
 * any other value is the running execution. onStart binds the service and, on a background thread,
 * reattaches to a test of the same task that is already running; onStop and onDestroy stop a
 * subset test and unbind.
 */
package net.ixletro.android.taskerm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class MacroEdit extends MyActivity implements View.OnClickListener, com.fenvolia.taskerm.helper.ResultCallback {
    private static final String LOG_TAG = "MacroEdit";
    /**
     * Helper used to post work to the main thread or a background thread, and to show the name
     * popup menu.
     */
    com.fenvolia.taskerm.helper.MacroEditHelper uiExecutor = new com.fenvolia.taskerm.helper.MacroEditHelper(this);
    private ImageView playButton, stepButton;
    private net.ixletro.android.taskerm.MacroEditView editView;
    private net.ixletro.android.taskerm.ServiceConnector serviceConnection = null;
    private ExecuteService.ActionCallback executeListener = null;
    /**
     * null while idle, -1 between the start request and notifyStatus, otherwise the execution id
     * whose callbacks are followed.
     */
    private Integer testTaskId = null;

    /**
     * When only some actions were sent, stage i reported by the service is the action at
     * selectedActionIndices.get(i) in the edited task; null when the whole task was sent.
     */
    private List<Integer> selectedActionIndices = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        editView.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Only a test of a selected subset is stopped here. A full-task test keeps running in the
        // service; unbindService merely drops the listener.
        onInitDone();

        releaseViews();
    }


    private void onInitDone() {
        if (isTesting()) {
            if (!AppUtil.isEmpty(selectedActionIndices)) {
                stopTestingTasks();

                AppUtil.showShortMessageRes(this, R.string.f_stopped_test);
            }
        }

        unbindService();
    }

    private void finishInit() {
        if (!isServiceConnected()) {
            Logger.logInfo(LOG_TAG, "acquireExistingTask: no service");
        } else {
            ExecuteService exeService = getExecuteService("acquireExisting");
            if (exeService != null) {

                // Among the ids the service returns, the first one whose getTaskPriority value
                // equals the edited task's id is adopted as this editor's test.
                List<Integer> exeIds = exeService.getTaskIds(16, false);

                int tid = editView.getSelectedID();
                if (!AppUtil.isEmpty(exeIds)) {
                    for (int exeId : exeIds) {
                        int origTid = exeService.getTaskPriority(exeId);
                        if (origTid == tid) {
                            int actionIndex = exeService.getTaskExitCode(exeId);

                            testTaskId = exeId;
                            int flags = exeService.getTaskFlags(exeId);
                            // Flag 0x20 set shows the stored index as the action about to run;
                            // otherwise it is marked as the action currently running.
                            if ((flags & 0x20) > 0) {
                                editView.setNextAction(actionIndex);
                            } else {
                                editView.setCurrentAction(actionIndex);
                            }

                            Action.ActionResult[] states = exeService.getTaskStates(exeId, actionIndex);
                            if (states != null) {
                                Task task = editView.getSelected();
                                // Results are copied by position, so result a lands on action a of
                                // the selected task.
                                for (int a = 0; a < states.length; a++) {
                                    task.setActionStatus(a, states[a]);
                                }
                            }

                            // Posted to the main thread because finishInit runs on the background
                            // thread started by waitForServiceAndAcquire.
                            uiExecutor.runOnMainThread(() -> refreshEditView());
                            uiExecutor.runOnMainThread(() -> refreshPlayState());

                            setupExecuteListener();

                            break;
                        }
                    }
                }
            }
        }
    }

    private void refreshEditView() {
        editView.refreshAdapter(false, false);
    }

    private void refreshPlayState() {
        updateButtons(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result starts as cancelled, so leaving by any path other than returnResult reports
        // no task id.
        setResultCode(this, RESULT_CANCELED);

        initViews();
        ActionMenus.setupActionBar(this, true);

        Task restoreTask = null;
        int initID;

        int mtype;
        boolean andSelect;

        Bundle b = getIntent().getExtras();
        if (b == null)
            b = new Bundle();

        // "tid" defaults to -1. "amt" defaults to 0 when absent, so mtype is -1 only when the
        // caller passes -1 explicitly.
        initID = b.getInt("tid", -1);
        mtype = b.getInt("amt");
        andSelect = b.getBoolean("son");

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("amac")) {
                // The bundle only records that a task was cached; the task itself is read back
                // from the "amac" cache file written by saveState.
                PackedObject po = PackedObject.loadFromFile(this, "amac", true);
                if (po != null) {
                    restoreTask = new Task(po);
                }
            }
            if (savedInstanceState.containsKey("sti")) {
                initID = savedInstanceState.getInt("sti");
            }
        }

        Logger.logInfo(LOG_TAG, "start task ID: " + initID + " stop selected: " + andSelect + " mtype: " + mtype);
        Logger.logInfo(LOG_TAG, "have restore: " + (restoreTask != null));

        getActionBar().setTitle(ResourceStrings.getFormattedString(this, R.string.at_task_edit));

        net.ixletro.android.taskerm.MacroEditView.ParentCallback pcb = new net.ixletro.android.taskerm.MacroEditView.ParentCallback() {
            @Override
            public void onComplete() {
                returnResult();
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onPrepare() {
                stopAndReset();
            }
        };

        // The flags combine 2 unless mtype is -1, 1 when andSelect is set, and 4 and 8 always. For
        // example, mtype 0 with andSelect true gives 2|1|4|8 = 15.
        editView.attachToActivity(this, pcb,
                -1,
                (mtype != -1 ? 2 : 0) |
                        (andSelect ? 1 : 0) |
                        4 |
                        8);

        boolean hasUID = b.containsKey("name");
        String imName = b.getString("name");

        // On first creation a task is always set up. On recreation this happens only when there is
        // an id or a restored task; otherwise nothing is set here.
        if (savedInstanceState == null || initID != -1 || restoreTask != null) {
            // With no id, no restore and mtype -1, the task is looked up by name. With no id and
            // no restore but a "name" extra, a new task of that name is created. Every other case
            // passes both the restored task and the id to setTask.
            if (initID == -1 && restoreTask == null && mtype == -1) {
                editView.initTaskFromName(imName);
            } else if (initID == -1 && restoreTask == null && hasUID) {
                editView.createTaskNamed(imName);
            } else {
                editView.setTask(restoreTask, initID);
            }
        }

        // Runs after the task is set, so the editor opens on the requested action code.
        if (b != null && b.containsKey("actioncode")) {
            int code = b.getInt("actioncode");
            b.remove("actioncode");

            editView.setTopAction(code);
            editView.startActionEdit(code);
        }
    }

    private void finishActionMode() {
        uiExecutor.runOnBackground(() -> waitForServiceAndAcquire());
    }

    /**
     * The loop sleeps, then counts. The break comes when tries reaches 4, i.e. after about 1200 ms
     * of waiting. finishInit runs either way and only logs if the service is still not connected.
     */
    private void waitForServiceAndAcquire() {
        int tries = 0;
        int delay = 300;
        int maxTries = 3;
        while (!isServiceConnected()) {
            com.fenvolia.taskerm.util.SystemUtilsKt.sleep(delay);
            tries++;
            if (tries > maxTries) {
                break;
            }
        }
        finishInit();
    }

    /**
     * When there is no task, both the cache file and the bundle key are removed so onCreate will
     * not try to load a stale task. Otherwise the bundle key only flags that the packed task sits
     * in the cache file.
     */
    protected void saveState(Bundle outState, boolean isStateChange) {
        final String KEY_CACHE = "amac";

        if (editView.getSelected() == null) {
            Logger.logInfo("MacroEdit", "store null");
            com.fenvolia.taskerm.util.FileUtils.deleteCacheFile(this, KEY_CACHE);

            outState.remove(KEY_CACHE);
        } else {
            Logger.logInfo("MacroEdit", "store non-null");
            outState.putBoolean(KEY_CACHE, true);

            editView.getSelected().toPackedObject(0).saveToFile(this, KEY_CACHE, 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        saveState(outState, true);
    }

    private void initViews() {
        editView = new net.ixletro.android.taskerm.MacroEditView(this);

        editView.setId(R.id.root_layout);

        setContentView(editView);

        // The buttons are looked up after setContentView because they belong to the edit view's
        // layout.
        playButton = findViewById(R.id.image_left_one);
        playButton.setOnClickListener(this);
        playButton.setVisibility(View.VISIBLE);

        stepButton = findViewById(R.id.image_left_two);
        stepButton.setOnClickListener(this);
        stepButton.setVisibility(View.VISIBLE);
        stepButton.setImageResource(ThemeUtils.getThemedIconId(this, R.attr.iconAVNext));

        AppUtil.setDescriptionRes(playButton, R.string.word_play);
        AppUtil.setDescriptionRes(stepButton, R.string.word_step);

        for (ImageView btn : new ImageView[]{playButton, stepButton}) {
            ThemeColours.tintImageView(this, btn, ThemeColours.getBackgroundIconColour(this));
            ThemeColours.setSelectableBackground(btn);
        }

        updateButtons(false);
    }

    /**
     * Only switches the long-press handlers. While idle, a long press first asks for a priority
     * and then runs play (1) or step (0). While testing, long presses are turned off; setting the
     * listener again later makes the views long-clickable once more.
     */
    private void registerMscReceiver(boolean register) {
        if (register) {
            if (playButton != null) {
                playButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (canStartTest()) {
                            showPriorityDialog(1);
                        }
                        return true;
                    }
                });
            }
            if (stepButton != null) {
                stepButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (canStartTest()) {
                            showPriorityDialog(0);
                        }
                        return true;
                    }
                });
            }
        } else {
            if (playButton != null) {
                playButton.setLongClickable(false);
            }
            if (stepButton != null) {
                stepButton.setLongClickable(false);
            }
        }
    }

    private boolean canStartTest() {
        Task task = editView.getSelected();

        // A missing task or a task without actions shows an error and blocks the test.
        if (task == null || task.actionCount() <= 0) {
            AppUtil.showErrorRes(this, R.string.flash_no_actions);
            return false;
        }

        boolean hasMonitoredVar = false;
        for (Action a : task.getActions()) {
            if (TaskerVariables.hasActionVars(a, true)) {
                hasMonitoredVar = true;
                break;
            }
        }

        // When any action uses variables, a tip may be shown, and a true result from showWarning
        // cancels this start.
        if (hasMonitoredVar) {
            if (TipCounter.showWarning(this, 1, R.string.tip_test_unmonitored_vars, 1)) {
                return false;
            }
        }

        return true;
    }

    private void showPriorityDialog(final int action) {
        final SliderDialog sd = new SliderDialog(this);
        sd.configure(R.string.ppselect_text_priority, 100, 0, 100, new net.ixletro.android.taskerm.SliderDialog.SliderListener() {
            @Override
            public void onValueChanged(int value) {
            }

            @Override
            public void onValueCommitted(int value) {
                // The committed slider value becomes the run's priority; a plain click uses 100
                // instead.
                dispatchAction(action, value);
                sd.dismiss();
            }
        }).show();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Binding completes asynchronously, so the reattach step waits on a background thread for
        // the connection.
        bindService();
        finishActionMode();
    }

    @Override
    public void onStop() {

        super.onStop();

        // After stopping or unbinding, the test state and action markers are cleared. The editor
        // therefore shows idle until onStart finds a running test again.
        onInitDone();

        resetTestUi();
        resetActions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        editView.closeActionMode();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The menu is rebuilt on every prepare: id 1 is cancel, id 2 is the name popup, and the
        // edit view's own items follow.
        menu.clear();

        ActionMenus.addLabeledMenuItem(this, 1, 6, R.string.button_label_cancel, menu);
        ActionMenus.addMenuItemFull(this, 2, menu, R.string.pl_name, R.attr.iconNameAB, 5);

        editView.populateMenu(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The edit view gets the first chance at every item; unknown ids still report as handled.
        if (editView.handleMenuItem(item, "activity_taskedit.html")) {
            return true;
        }

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                initTasker(false);
                return true;

            case 1:
                finish();
                return true;


            case 2: {
                Task task = editView.getTask();
                if (task != null) {
                    // The callback refreshes the title once the popup has changed the task.
                    uiExecutor.showPopupMenu(task, getActionBarContainer(), editView.getData(), () -> { updateTitleView(); return kotlin.Unit.INSTANCE; });
                }
                return true;
            }
        }

        return true;
    }

    private kotlin.Unit updateTitleView() {
        editView.setTitleView();

        return kotlin.Unit.INSTANCE;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the edit view has an action pending, and also while the pressed
        // button is disabled.
        if (editView.actionPending) {
            return;
        }

        if (stepButton.equals(v) && stepButton.isEnabled()) {
            if (canStartTest()) {
                dispatchAction(0, 100);
            }
        } else if (playButton.equals(v) && playButton.isEnabled()) {
            if (canStartTest()) {
                dispatchAction(1, 100);
            }
        }
    }

    @Override
    public void onBackPressed() {
        initTasker(false);
    }

    /**
     * Saves and returns only when the selection validates and getSelectedNoActions is above zero.
     * A valid task with none finishes unsaved, so the result stays cancelled; a failed validation
     * keeps the activity open.
     */
    private boolean initTasker(boolean andFinish) {

        boolean ok = false;

        if (editView.validateSelection(false)) {
            if (editView.getSelectedNoActions() > 0) {
                editView.saveTask(-1);

                if (andFinish) {
                    editView.exitEdit();
                } else {
                    returnResult();
                }

                ok = true;
            } else {
                finish();
            }
        }

        Logger.logInfo(LOG_TAG, "doSaveAndExit done: " + ok);

        return ok;
    }

    private void returnResult() {
        int id = editView.getSelectedID();

        Intent intent = new Intent();
        // The caller reads the edited task's id from "taskidr".
        intent.putExtra("taskidr", id);
        setResultWithRelaunch(this, RESULT_OK, intent);

        finish();
    }

    private void releaseViews() {
        if (editView != null) {
            editView.releaseResources();
            editView = null;
        }

        playButton = stepButton = null;

        System.gc();
    }

    private void unbindService() {
        // The listener goes first because removing it needs a connected service, which is gone
        // after unbind.
        removeExecuteListener();

        if (isServiceBound()) {
            Logger.logInfo(LOG_TAG, "unbind exe service");
            serviceConnection.unbind();
            serviceConnection = null;
        }
    }

    private void bindService() {
        if (!isServiceBound()) {
            // The Handler is created in onStart on the main thread, so connection events are
            // handled on the UI thread.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // 0: connected, 2: error, 1: disconnected
                    if (msg.what == 0) {
                        Logger.logInfo(LOG_TAG, "connected to exe service");
                        if (isTesting()) {
                            setupExecuteListener();
                        }
                    } else if (msg.what == 2) {
                        if (isTesting()) {
                            onTrackingFailure("service connection failure");
                        }

                        // After an error the connector is dropped, so the next bindService call
                        // creates a new one; a plain disconnect keeps it.
                        serviceConnection = null;
                        Logger.logWarning(LOG_TAG, "exe service connection error");
                    } else if (msg.what == 1) {
                        if (isTesting()) {
                            onTrackingFailure("service disconnected");
                        }
                    }
                }
            };

            serviceConnection = new net.ixletro.android.taskerm.ServiceConnector(this, handler);
            // On a failed bind the connector is cleared, so isServiceBound and getExecuteService
            // report no service.
            if (!serviceConnection.bind(ExecuteService.class, 33)) {
                Logger.logWarning(LOG_TAG, "failed to bind to " + serviceConnection.toString());
                serviceConnection = null;
            }
        }
    }

    private boolean isServiceBound() {
        return serviceConnection != null;
    }

    private boolean isServiceConnected() {
        // Bound only means a connector object exists; connected also needs the connector to report
        // itself bound.
        return isServiceBound() && serviceConnection.isBound();
    }

    private void resetActions() {
        editView.setCurrentAction(-1);
        editView.setNextAction(-1);

        Task t = editView.getSelected();
        if (t != null) {
            t.clearActionStatus();
        }

        editView.refreshAdapter(true, false);
    }

    /**
     * Play acts as a toggle: it stops a running test or starts a full-speed run.
     */
    private void togglePlay(int initialStage) {
        if (isTesting()) {
            stopAndReset();
        } else {
            startExecution(false, initialStage);
        }
    }

    private void stopTestingTasks() {
        if (this.testTaskId == null) {
            return;
        }

        if (!isServiceConnected()) {
            return;
        }

        ExecuteService es = getExecuteService("stopTestingTasks");
        if (es == null) {
            return;
        }

        // Stopping finishes the whole group the test execution belongs to, not just that
        // execution.
        int gid = es.getTaskGroup(testTaskId);
        es.finishGroup(gid, false, true);
    }

    private void logStage(String msg) {
        AppUtil.showError(this, ResourceStrings.getFormattedString(this,
                R.string.f_tracking_failure) + ": " + msg);
    }

    /**
     * Callers may be service callback threads, so the reset and the error message are posted to
     * the UI thread.
     */
    private void onTrackingFailure(final String msg) {
        Logger.logError(LOG_TAG, "tracking failure: " + msg);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopAndReset();
                logStage(msg);
            }
        });
    }

    /**
     * The edit view also calls this through onPrepare before it changes the task.
     */
    private void stopAndReset() {
        if (isTesting()) {
            removeExecuteListener();
            stopTestingTasks();
            resetTestUi();
        }

        resetActions();
    }

    private void resetTestUi() {
        testTaskId = null;
        selectedActionIndices = null;

        editView.refreshAdapter(false, false);

        updateButtons(false);

        // Calls the buttons directly, so callers must already be on the UI thread.
        setButtonsEnabled(true, true, false, "stopTest");
    }


    private void doStep(int maxVisibleStage) {
        // Both buttons stay disabled until a service callback reports an action start or finish.
        setButtonsEnabled(false, false, false, "doStep");

        if (AppUtil.isHapticEnabled(this)) {
            if (stepButton != null) {
                stepButton.performHapticFeedback(0, 2);
            }
        }

        if (isTesting()) {
            ExecuteService es = getExecuteService("doStep");
            if (es == null) {
                return;
            }
            Integer exeID = testTaskId;

            if (exeID == null) {
                return;
            }

            Logger.logInfo(LOG_TAG, "do step: task ID: " + exeID);
            int exeFlags = es.getTaskFlags(exeID);
            // 0x40: task is running in step mode
            if ((exeFlags & 0x40) > 0) {
                // In step mode, clearing the stopped state lets the task advance by one action.
                es.setTaskStopped(exeID, false);
            } else {
                Logger.logInfo(LOG_TAG, "not stepping, switch to stepped");
                // A running test is switched into stepping rather than restarted.
                es.setTaskHidden(exeID, true);
                es.resume();
            }

        } else {
            startExecution(true, maxVisibleStage);
        }
    }

    /**
     * Returns null without a connector. The cast assumes the bound service is an ExecuteService.
     */
    private ExecuteService getExecuteService(String from) {
        if (serviceConnection == null) {
            Logger.logWarning(LOG_TAG, "getService: no connection");
            return null;
        }

        return (ExecuteService) serviceConnection.getService();
    }

    // action 0: step, 1: play
    private void dispatchAction(int action, int maxVisibleStage) {
        Logger.logInfo(LOG_TAG, "do service action " + action + " / " + maxVisibleStage);
        if (action == 0) {
            doStep(maxVisibleStage);
        } else if (action == 1) {
            togglePlay(maxVisibleStage);
        }
    }

    private void removeExecuteListener() {
        if (!isServiceBound() || !isServiceConnected() || executeListener == null) {
            return;
        }
        Logger.logInfo(LOG_TAG, "remove exe listener");

        ExecuteService es = getExecuteService("removeListener");
        if (es == null) {
            return;
        }

        // Clearing the field afterwards stops unbindService from trying to remove the listener a
        // second time.
        es.removeListener(executeListener);

        executeListener = null;
    }


    /**
     * A null Boolean leaves that button unchanged. For example, (null, false) disables only the
     * step button. Service callbacks pass useUiThread true.
     */
    private void setButtonsEnabled(final Boolean playEnabled, final Boolean menuEnabled, boolean useUiThread, final String from) {

        final Runnable r = new Runnable() {
            @Override
            public void run() {

                if (playEnabled != null && playButton != null) {
                    playButton.setEnabled(playEnabled);
                }
                if (menuEnabled != null && stepButton != null) {
                    stepButton.setEnabled(menuEnabled);
                }

            }
        };

        if (useUiThread) {
            runOnUiThread(r);
        } else {
            r.run();
        }
    }

    private void updateButtons(boolean useUiThread) {

        final Runnable r = () -> updatePlayIcon();

        if (useUiThread) {
            runOnUiThread(r);
        } else {
            r.run();
        }
    }

    private void updatePlayIcon() {

        boolean testing = isTesting();

        // The stop icon shows while testing; long-press start is registered only while idle.
        int iconID = testing ? R.attr.iconAVStop : R.attr.iconTestTask;

        if (playButton != null) {
            playButton.setImageResource(ThemeUtils.getThemedIconId(this, iconID));
        }

        registerMscReceiver(!testing);

    }

    private boolean isTesting() {
        return testTaskId != null;
    }

    private void markTestStarting() {
        // -1 makes isTesting true straight away, so a second press of play stops the run before
        // its id arrives.
        testTaskId = -1;
    }

    private boolean isTestStarting() {
        return isTesting() && testTaskId == -1;
    }

    public boolean isTestingTask(int exeID) {
        return testTaskId != null && testTaskId == exeID;
    }

    /**
     * With a subset [2,5,7], stage 1 gives 5 and stage 3 (equal to size) gives -1. Stage 4 also
     * gives -1, and reports a tracking failure unless the code is 40 or 38. Without a subset,
     * stage equals index.
     */
    private int mapActionIndex(int stageIndex, int actionCode) {
        int ai = -1;

        if (!AppUtil.isEmpty(selectedActionIndices)) {
            if (stageIndex == selectedActionIndices.size()) {
                ai = -1;
            } else if (stageIndex < selectedActionIndices.size()) {
                ai = selectedActionIndices.get(stageIndex);
            } else {
                if (actionCode != 40 && actionCode != 38) {
                    onTrackingFailure("mapAction: bad index " + stageIndex + ", max " + selectedActionIndices.size());
                }
            }
        } else {
            ai = stageIndex;
        }

        return ai;
    }

    private boolean setupExecuteListener() {
        ExecuteService exeService = getExecuteService("setupListener");
        if (exeService == null) {
            Logger.logWarning(LOG_TAG, "setupExeServiceEventListener: no service");
        } else {

            executeListener = new ExecuteService.ActionCallback() {
                // Shared by both callers of isQuickRepeat, so each call measures against the
                // previous call, whichever callback made it.
                private long lastTime = System.currentTimeMillis();

                // true only when actions are being quickly iterated over
                private boolean isQuickRepeat(int exeFlags, int actionCode) {
                    // Counts as a quick repeat only when not in step mode, under 1000 ms since the
                    // last call, and the code is neither 30 nor 35. Every call resets lastTime.
                    boolean fr = (exeFlags & 0x40) == 0 &&
                            (System.currentTimeMillis() - lastTime) < 1000 &&
                            actionCode != 30 &&
                            actionCode != 35;
                    lastTime = System.currentTimeMillis();

                    return fr;
                }

                @Override
                public void getTaskStates(int exeID, int flags) {
                    Logger.logInfo(LOG_TAG, "task finished, exeID " + exeID + " flags: " + flags);
                    if (editView != null) {
                        if (isTestingTask(exeID)) {
                            removeExecuteListener();

                            testTaskId = null;
                            selectedActionIndices = null;
                            editView.setCurrentAction(-1);
                            editView.setNextAction(-1);
                            editView.refreshAdapter(true, false);
                            updateButtons(true);
                            setButtonsEnabled(true, true, true, "onTaskFinished");
                        }
                    }
                }

                @Override
                public void notifyStatus(int exeID, int actionIndex, int flags) {
                    Logger.logInfo(LOG_TAG, "new task ID " + exeID + " exeID: " + actionIndex + " flags: " + flags);

                    // Only a pending start with flag 0x10 adopts the reported second argument as
                    // the execution id. Play is enabled so the run can be stopped; step is left as
                    // it was.
                    if (isTestStarting() && isNewTaskFlag(flags)) {
                        testTaskId = actionIndex;

                        updateButtons(true);

                        setButtonsEnabled(true, null, true, "onNewTask");
                    }
                }

                @Override
                public void notifyChange(int exeID, int stageIndex, int actionCode, int sflags) {
                    Logger.logInfo(LOG_TAG, "action started exe ID " + exeID + " action no " + stageIndex + " code " + actionCode);

                    if (editView != null && isTestingTask(exeID)) {
                        final int actionIndex = mapActionIndex(stageIndex, actionCode);
                        editView.setCurrentAction(actionIndex);
                        editView.setNextAction(-1);

                        boolean quickRepeat = isQuickRepeat(sflags, actionCode);

                        editView.refreshAdapter(true, quickRepeat);

                        // In step mode the step button is disabled while an action runs; otherwise
                        // it stays enabled so a press switches the run to stepping.
                        boolean stepped = (sflags & 0x40) > 0;

                        setButtonsEnabled(null, !stepped, true, "onActionStarted");
                    }
                }

                @Override
                public void notifyText(int exeID, int stageIndex, int actionCode, Action.ActionResult status, SpannableStringBuilder err, int sflags, final int nextStageIndex) {
                    Logger.logInfo(LOG_TAG, "action finished exeID " + exeID + " action no " + stageIndex + " code " + actionCode + " status: " + status + " next " + nextStageIndex);

                    if (editView == null) {
                        return;
                    }
                    if (!isTestingTask(exeID)) {
                        return;
                    }
                    // Buttons are re-enabled before any early return, so a failed mapping still
                    // leaves them usable.
                    setButtonsEnabled(true, true, true, "actionFinished");

                    final int actionIndex = mapActionIndex(stageIndex, actionCode);
                    if (actionIndex <= -1) {
                        return;
                    }

                    final Task task = editView.getSelected();

                    // Stage indices past the edited task's last action are accepted only for
                    // block-end codes 38 and 40.
                    if (actionIndex >= task.actionCount()) {
                        // appended block end actions have no counterpart in the task
                        if (actionCode == 38 ||
                                actionCode == 40) {
                            Logger.logInfo(LOG_TAG, "skip appended block end action");
                        } else {
                            onTrackingFailure("finished action > task action max");
                        }
                        return;
                    }

                    int taskActionCode = task.getAction(actionIndex).getCode();

                    // A code mismatch means the stage mapping no longer matches the task, so
                    // tracking stops.
                    if (actionCode != taskActionCode) {
                        onTrackingFailure("index " + stageIndex + ", actionCode " + actionCode + " != expected " + taskActionCode);
                        return;
                    }

                    task.setActionStatus(actionIndex, status);

                    editView.setCurrentAction(-1);

                    // -1 when there is no next stage or it lies beyond the subset; otherwise it is
                    // mapped. With subset [2,5,7], next stage 2 gives action 7, and results from
                    // action 8 onwards are cleared.
                    int na = nextStageIndex == -1 || selectedActionIndices != null && nextStageIndex >= selectedActionIndices.size() ? -1 : mapActionIndex(nextStageIndex, actionCode);

                    if (na != -1) {
                        editView.setNextAction(na);
                        // Results after the next action are cleared so that actions which may run
                        // again show no old result.
                        task.setActionStatusRange(na + 1, Integer.MAX_VALUE, null);
                    }

                    // Error text is appended only for Err and Exception results.
                    if (status == Action.ActionResult.Err || status == Action.ActionResult.Exception) {
                        task.getAction(actionIndex).appendErrorText(err);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (editView == null) {
                                return;
                            }
                            // Runs on the UI thread and calls isQuickRepeat again, which resets
                            // the shared timer once more.
                            final boolean quickRepeat = isQuickRepeat(sflags, actionCode);
                            editView.refreshAdapter(false, quickRepeat);
                            editView.setListMode(actionIndex);
                        }
                    });
                }
            };
            // The listener is registered before startTaskFromUi in startExecution, so early events
            // for the new run reach it.
            exeService.addListener(executeListener);
        }

        // With no service the field keeps its earlier value, so the result reflects whichever
        // listener is already set.
        return executeListener != null;
    }

    private void startExecution(boolean andStep, int maxVisibleStage) {

        Task taskSend = editView.getSelected();

        // Results are cleared on the edited task before any copy is made, so the copy also starts
        // clean.
        taskSend.clearActionStatus();

        if (editView.isInActionMode()) {
            List<Integer> selectedIndices = editView.getSelectedActionIndices();

            // A subset is used only when the selection is non-empty and smaller than the task.
            // Actions are removed from the end so the remaining indices stay valid. For example, 5
            // actions with [1,3] selected removes 4, 2 and 0, so stage 0 maps to action 1 and
            // stage 1 to action 3.
            if (!AppUtil.isEmpty(selectedIndices) && selectedIndices.size() < taskSend.actionCount()) {
                selectedActionIndices = selectedIndices;
                taskSend = taskSend.copy();
                for (int ai = taskSend.actionCount() - 1; ai >= 0; ai--) {
                    if (!selectedIndices.contains(ai)) {
                        taskSend.removeAction(ai);
                    }
                }
            }

            editView.endActionMode();
        }

        int type = andStep ? 25 : 9;

        // The chosen priority travels with the task sent to the service.
        taskSend.setPriority(maxVisibleStage);

        if (setupExecuteListener()) {
            net.ixletro.android.taskerm.ExecuteService.startTaskFromUi(MacroEdit.this, taskSend, type, -1, -1, -1, null, null, "ui", null);

            // Marked as starting only after the start request; the real execution id arrives later
            // through notifyStatus.
            markTestStarting();
        } else {
            logStage("no service");
        }
    }

    @Override
    public void onResult(com.fenvolia.taskerm.util.PermissionRequester requester, com.fenvolia.taskerm.util.MessageError u) {
    }

    private boolean isNewTaskFlag(int flags) {
        // Flag 0x10 is the condition notifyStatus checks before it adopts a reported execution id.
        return (flags & 0x10) > 0;
    }


}
