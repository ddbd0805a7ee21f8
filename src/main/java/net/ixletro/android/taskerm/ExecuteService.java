package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.action.ActionList;
import com.fenvolia.taskerm.action.ActionRegistry;
import com.fenvolia.taskerm.helper.SecureSettingExecutor;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.notification.NotificationActionBase;
import com.fenvolia.taskerm.notification.TaskerNotification;
import com.fenvolia.taskerm.util.ContextPermissions;
import com.fenvolia.taskerm.util.ContextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The service that runs tasks. Tasks wait in a queue ordered by priority and run one at a time on
 * the service's own thread, each action in order: its condition is checked, the flow actions
 * (If, Else, For, Goto, Wait, Stop, Perform Task) steer the position in the task, Show Scene and
 * Edit Scene open the scene's screens, and every other action runs through its definition in the
 * action registry (ActionRegistry.getAllActions3(): createHelper and the runner's execute), with
 * the task's local variables. A bound editor (MacroEdit) hears of each step through an
 * ActionCallback and can run a task step by step.
 */
public class ExecuteService extends MyService {

    private static final String TAG = "E";

    /** Extras of the intents that start the service. */
    public static final String EXTRA_TASK = "mcro";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_VARS = "lvars";
    public static final String EXTRA_CALLER = "caller";
    public static final String EXTRA_ACTION = "act";

    /** Start types: bit 16 runs the task step by step. */
    public static final int TYPE_STEP = 16;

    /** Execution flags, as the callbacks report them. */
    public static final int FLAG_NEW = 0x10;
    public static final int FLAG_WAITING_NEXT = 0x20;
    public static final int FLAG_STEPPING = 0x40;

    /** What a bound screen hears of the executions. */
    public interface ActionCallback {
        /** The execution finished. */
        void getTaskStates(int exeID, int flags);
        /** A new execution; with FLAG_NEW, actionIndex is its execution id. */
        void notifyStatus(int exeID, int actionIndex, int flags);
        /** An action started. */
        void notifyChange(int exeID, int stageIndex, int actionCode, int sflags);
        /** An action finished, with its result and the index of the action that runs next. */
        void notifyText(int exeID, int stageIndex, int actionCode, Action.ActionResult status, SpannableStringBuilder err, int sflags, int nextStageIndex);
    }

    /** One run of a task. */
    static final class Execution {
        final int id;
        final Task task;
        final Bundle vars;
        final int group;
        final String caller;
        final int priority;
        int index = 0;
        int flags = 0;
        boolean stepWait = false;
        boolean stopRequested = false;
        boolean hidden = false;
        final Action.ActionResult[] states;
        /** Open For loops: the index of the For action and what is left of its items. */
        final List<int[]> forStack = new ArrayList<>();
        final List<List<String>> forItems = new ArrayList<>();

        Execution(int id, Task task, Bundle vars, int group, String caller, int priority) {
            this.id = id;
            this.task = task;
            this.vars = vars;
            this.group = group;
            this.caller = caller;
            this.priority = priority;
            this.states = new Action.ActionResult[task.actionCount()];
        }
    }

    private static volatile ExecuteService instance = null;
    private static final List<Execution> pending = new ArrayList<>();
    private static final List<Intent> pendingIntents = new ArrayList<>();
    private static final List<Execution> running = new CopyOnWriteArrayList<>();
    private static int nextExeId = 1;
    private static Bitmap imageBuffer = null;

    private final List<ActionCallback> listeners = new CopyOnWriteArrayList<>();
    private final Object wake = new Object();
    private Thread worker = null;
    private volatile boolean quit = false;

    /** The actions' helper: their notifications, permission checks and subscriptions. */
    public SecureSettingExecutor helper;

    /** Tells the user, once, that an action needs something set up; the notification opens it. */
    public final class ActionNotifications {
        public void show(int actionCode, NotificationActionBase fix) {
            helper.subscribeCompletableNoCallback(TaskerNotification.Companion.showWarningOnce(ExecuteService.this,
                    "actionwarning" + actionCode, ActionInfoUtil.getName(actionCode),
                    getString(R.string.dc_click_to_grant_permissions), n -> {
                        n.setContentAction(fix);
                        return kotlin.Unit.INSTANCE;
                    }));
        }
    }

    public final ActionNotifications notificationHelper = new ActionNotifications();

    // --- starting tasks ---------------------------------------------------------------------

    public static void start(Context context, Intent intent) {
        enqueueIntent(context, intent);
    }

    /** Hands an intent (a task, a plugin's or a screen's result) to the service, starting it. */
    /** From the background, Android 8 on lets the service start only in the foreground. */
    private static void start(Context context) {
        ContextPermissions.startForegroundOrServiceWithFlag(context, new Intent(context, ExecuteService.class),
                ContextUtils.getTaskerAppVersionCode(context), true);
    }

    public static void enqueueIntent(Context context, Intent intent) {
        ExecuteService s = instance;
        if (s != null) {
            s.handleIntent(intent);
            return;
        }
        synchronized (pendingIntents) {
            pendingIntents.add(intent);
        }
        start(context);
    }

    public static void startTask(Context context, String taskName) {
        Task t = TaskerDataStore.getActiveData(context).getTaskByName(taskName);
        if (t == null) Logger.error(TAG, "startTask: unknown task " + taskName);
        else queueTask(context, t, null, null, false);
    }

    public static void runTask(Context context, Task task) {
        queueTask(context, task, null, null, false);
    }

    public static void runTask(Context context, Task task, Bundle localVars) {
        queueTask(context, task, localVars, null, false);
    }

    /** From a screen that waits for no result. */
    public static void runTaskNow(Context context, Task task) {
        queueTask(context, task, null, "ui", true);
    }

    public static void queueTask(Context context, Task task, Bundle localVars, String caller, boolean fromUi) {
        executeTask(context, task, fromUi ? 9 : 0, -1, -1, -1, null, null, caller, localVars);
    }

    public static void executeTask(Context context, Task task, Bundle taskExtras) {
        executeTask(context, task, 0, -1, -1, -1, null, null, null, taskExtras);
    }

    public static void executeTask(Context context, Task task, Bundle taskExtras, String caller, boolean fromUi) {
        executeTask(context, task, fromUi ? 9 : 0, -1, -1, -1, null, null, caller, taskExtras);
    }

    public static void startTaskFromUi(Context context, Task task, int type, int parentId, int resultIndex, int group,
                                       String source, VariableMap vars, String caller, Bundle localVars) {
        executeTask(context, task, type, parentId, resultIndex, group, source, vars, caller, localVars);
    }

    /**
     * Queues a copy of the task. type carries TYPE_STEP for a run step by step; group -1 starts
     * a group of its own; vars, when given, become the task's variables.
     */
    public static int executeTask(Context context, Task task, int type, int parentId, int resultIndex, int group,
                                  String source, VariableMap vars, String caller, Bundle localVars) {
        Task copy = task.copy();
        if (vars != null) copy.setVariables(vars);
        Bundle lv = (localVars == null) ? new Bundle() : new Bundle(localVars);
        if (caller != null) lv.putString("%caller1", caller);
        Execution exe;
        synchronized (pending) {
            int id = nextExeId++;
            exe = new Execution(id, copy, lv, (group == -1) ? id : group, caller, task.getPriority());
            if ((type & TYPE_STEP) != 0) exe.flags |= FLAG_STEPPING;
            pending.add(exe);
            Collections.sort(pending, (a, b) -> b.priority - a.priority);
        }
        ExecuteService s = instance;
        if (s != null) {
            s.notifyNew(exe);
            s.resume();
        } else {
            start(context);
        }
        return exe.id;
    }

    /** Runs actions that belong to no task, such as the GPS switch of the location screen. */
    public static void runActions(Context context, Action[] actions, boolean fromUi) {
        Task t = new Task(-1);
        for (Action a : actions) t.addAction(a);
        queueTask(context, t, null, null, fromUi);
    }

    public static void stopAll(Context context) {
        synchronized (pending) {
            pending.clear();
        }
        for (Execution e : running) e.stopRequested = true;
        ExecuteService s = instance;
        if (s != null) s.resume();
    }

    /** The names of the running tasks, comma separated. */
    public static String getRunningTaskNames() {
        List<String> names = new ArrayList<>();
        for (Execution e : running)
            if (e.task.hasName()) names.add(e.task.getName());
        synchronized (pending) {
            for (Execution e : pending)
                if (e.task.hasName()) names.add(e.task.getName());
        }
        return TextUtils.join(",", names);
    }

    // --- the image buffer -------------------------------------------------------------------

    public static synchronized boolean hasImageBuffer() {
        return imageBuffer != null;
    }

    /** The last image that an action loaded; a copy unless the caller takes the buffer itself. */
    public static synchronized Bitmap getImageBuffer(boolean take) {
        if (imageBuffer == null) return null;
        return take ? imageBuffer : imageBuffer.copy(imageBuffer.getConfig(), true);
    }

    public static synchronized void setImageBuffer(Bitmap b) {
        imageBuffer = b;
    }

    // --- arguments --------------------------------------------------------------------------

    /** The text argument with its variables replaced. */
    public static String getArgument(Context context, int index, Action action, Bundle vars) {
        return resolveArgument(context, index, action, vars, false);
    }

    public static String resolveArgument(Context context, int index, Action action, Bundle vars, boolean forMatch) {
        String text = action.getStringArg(index).getValue();
        if (text == null) return "";
        return TaskerVariables.expandVars(context, text, forMatch, vars);
    }

    public String getStringParam(Action action, int index, Bundle vars) {
        return getArgument(this, index, action, vars);
    }

    public String doWaitAction(Action action, int index, Bundle vars) {
        return getArgument(this, index, action, vars);
    }

    public int getIntParam(Action action, int index) {
        Integer v = action.getIntArg(index).getValue(this, currentVars());
        return (v == null) ? 0 : v;
    }

    public Boolean getBooleanParam(Action action, int index) {
        return action.getBoolArg(index).isTrue();
    }

    private Bundle currentVars() {
        for (Execution e : running) return e.vars;
        return new Bundle();
    }

    // --- for the actions ---------------------------------------------------------------------

    /** The tasks that run or wait, which a Return action looks through for its caller. */
    public final List<Task> queue = new ArrayList<>();

    public String getStringArg(Action action, int index, Bundle vars) {
        return getStringParam(action, index, vars);
    }

    public int getIntArg(Action action, int index) {
        return getIntParam(action, index);
    }

    public Boolean getBooleanArg(Action action, int index) {
        return getBooleanParam(action, index);
    }

    /**
     * The name of the variable that an argument names, not its value: %%name names the variable
     * that %name's value names, and %arr(%i) the element that %i's value indexes.
     */
    public String getVariableNameArg(Action action, int index, Bundle vars) {
        String name = action.getStringArg(index).getValue();
        if (TextUtils.isEmpty(name)) return null;
        name = TaskerVariables.resolvePrefixedName(this, name.trim(), vars, false, action.getName());
        return (name == null) ? null : TaskerVariables.expandArrayIndex(this, name, vars);
    }

    /** A file argument, relative to the external storage unless absolute; caller names the asker.
     *  Only a file that is to be read must exist: a backup or output file is made after. */
    public File getSDPath(String path, String caller, boolean tryRoot, boolean mustExist, boolean mustRead) {
        return resolveFile(path, caller, tryRoot, false, mustExist && mustRead, mustRead, false);
    }

    public void showMessage(int resId) {
        AppUtil.showShortMessageRes(this, resId);
    }

    public android.app.NotificationManager getNotificationManager() {
        return (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /** Wakes the thread that waits, such as for a shell command's result (Shell). */
    public void kickThread() {
        resume();
    }

    /** Starts an activity from the service; with newTask the activity gets a task of its own. */
    public void launchActivity(Intent intent, boolean newTask) {
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Logger.logThrowable(TAG, "launchActivity " + intent, e);
        }
    }

    /**
     * The file that a path names, taken relative to the external storage when it isn't absolute;
     * null (and a logged error under the caller's name) when it must exist and doesn't or can't
     * be read.
     */
    public File resolveFile(String path, String caller, boolean tryRoot, boolean mustBeDir, boolean mustExist,
                            boolean mustRead, boolean mustWrite) {
        if (TextUtils.isEmpty(path)) return null;
        File f = new File(path.startsWith(File.separator) ? path : AppUtil.resolveStoragePath(path));
        return checkFileAccess(f, caller, false, tryRoot, mustExist, mustRead, mustWrite) && (!mustBeDir || f.isDirectory()) ? f : null;
    }

    /** Whether the file may be used as asked; root may reach what the app can't. */
    public boolean checkFileAccess(File f, String caller, boolean rooted, boolean tryRoot, boolean mustExist,
                                   boolean mustRead, boolean mustWrite) {
        if (f == null) return false;
        if (rooted && tryRoot) return true;
        if (mustExist && !f.exists()) {
            Logger.logWarning(TAG, caller + ": doesn't exist: " + f);
            return false;
        }
        if (f.exists() && mustRead && !f.canRead()) {
            Logger.logWarning(TAG, caller + ": can't read: " + f);
            return false;
        }
        if (f.exists() && mustWrite && !f.canWrite()) {
            Logger.logWarning(TAG, caller + ": can't write: " + f);
            return false;
        }
        return true;
    }

    /** A tag of a media file ("title", "artist", "duration"), or the unknown word. */
    public String getMediaTag(File f, String field, int unknownResId) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(f.getPath());
            int key = "title".equals(field) ? MediaMetadataRetriever.METADATA_KEY_TITLE
                    : "artist".equals(field) ? MediaMetadataRetriever.METADATA_KEY_ARTIST
                    : MediaMetadataRetriever.METADATA_KEY_DURATION;
            String v = mmr.extractMetadata(key);
            return (v == null) ? getString(unknownResId) : v;
        } catch (Exception e) {
            Logger.logWarning(TAG, "getMediaTag: " + f + ": " + e);
            return getString(unknownResId);
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }

    // --- executions, for a bound editor -----------------------------------------------------

    private Execution find(int exeId) {
        for (Execution e : running) if (e.id == exeId) return e;
        synchronized (pending) {
            for (Execution e : pending) if (e.id == exeId) return e;
        }
        return null;
    }

    /** The ids of the executions whose flags have any of mask's bits (or all, with mask 0). */
    public List<Integer> getTaskIds(int mask, boolean withHidden) {
        List<Integer> ids = new ArrayList<>();
        List<Execution> all = new ArrayList<>(running);
        synchronized (pending) {
            all.addAll(pending);
        }
        for (Execution e : all)
            if ((mask == 0 || (e.flags & (mask | FLAG_STEPPING)) != 0) && (withHidden || !e.hidden)) ids.add(e.id);
        return ids;
    }

    /** The id of the task that the execution runs. */
    public int getTaskPriority(int exeId) {
        Execution e = find(exeId);
        return (e == null) ? -1 : e.task.getId();
    }

    /** The index of the action the execution is at. */
    public int getTaskExitCode(int exeId) {
        Execution e = find(exeId);
        return (e == null) ? -1 : e.index;
    }

    public int getTaskFlags(int exeId) {
        Execution e = find(exeId);
        return (e == null) ? 0 : e.flags;
    }

    public Action.ActionResult[] getTaskStates(int exeId, int upTo) {
        Execution e = find(exeId);
        return (e == null) ? null : Arrays.copyOf(e.states, Math.min(e.states.length, Math.max(upTo, 0)));
    }

    public int getTaskGroup(Integer exeId) {
        if (exeId == null) return -1;
        Execution e = find(exeId);
        return (e == null) ? -1 : e.group;
    }

    /** Stops the executions of the group: those queued are dropped, the running ones end. */
    public void finishGroup(int group, boolean withError, boolean notify) {
        synchronized (pending) {
            for (int i = pending.size() - 1; i >= 0; i--)
                if (pending.get(i).group == group) pending.remove(i);
        }
        for (Execution e : running) if (e.group == group) e.stopRequested = true;
        resume();
    }

    /** In step mode: false lets the execution take its next step. */
    public void setTaskStopped(int exeId, boolean stopped) {
        Execution e = find(exeId);
        if (e != null) e.stepWait = stopped;
        resume();
    }

    /** Switches the execution to step mode. */
    public void setTaskHidden(int exeId, boolean stepping) {
        Execution e = find(exeId);
        if (e == null) return;
        if (stepping) e.flags |= FLAG_STEPPING;
        else e.flags &= ~FLAG_STEPPING;
    }

    public void resume() {
        synchronized (wake) {
            wake.notifyAll();
        }
    }

    public void addListener(ActionCallback l) {
        listeners.add(l);
    }

    public void removeListener(ActionCallback l) {
        listeners.remove(l);
    }

    private void notifyNew(Execution e) {
        for (ActionCallback l : listeners) l.notifyStatus(e.id, e.id, e.flags | FLAG_NEW);
    }

    // --- the service ------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
        StartupInit.initContextStatics(this, "ExecuteService");
        instance = this;
        helper = new SecureSettingExecutor(this);
        helper.onCreate();
        worker = new Thread(this::runLoop, "ExecuteService");
        worker.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ContextPermissions.startPlaceholderForegroundById(this, TAG);
        List<Intent> intents;
        synchronized (pendingIntents) {
            intents = new ArrayList<>(pendingIntents);
            pendingIntents.clear();
        }
        for (Intent i : intents) handleIntent(i);
        if (intent != null && intent.getExtras() != null && !intents.contains(intent)) handleIntent(intent);
        synchronized (pending) {
            for (Execution e : pending) notifyNew(e);
        }
        resume();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        quit = true;
        resume();
        instance = null;
        helper.onDestroy();
        helper.dispose();
        super.onDestroy();
    }

    /** An intent that names a task (its name or packed task) runs it with the local variables given. */
    private void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        Bundle vars = extras.getBundle(EXTRA_VARS);
        String caller = extras.getString(EXTRA_CALLER);
        Task t = null;
        Object packed = extras.get(EXTRA_TASK);
        if (packed instanceof Bundle) t = new Task(new PackedObject((Bundle) packed));
        else if (packed instanceof String) t = taskFromText((String) packed);
        else if (extras.containsKey(EXTRA_ACTION)) {
            Bundle ab = extras.getBundle(EXTRA_ACTION);
            if (ab != null) {
                t = new Task(-1);
                t.addAction(new Action(new PackedObject(ab)));
            }
        }
        if (t != null) executeTask(this, t, extras.getInt(EXTRA_TYPE, 0), -1, -1, -1, null, null, caller, vars);
        else Logger.debug(TAG, "handleIntent: nothing to run in " + intent);
    }

    /** A task's text: its one action packed (widgets), or the name of a stored task. */
    private Task taskFromText(String text) {
        if (!text.trim().startsWith("<")) return TaskerDataStore.getActiveData(this).getTaskByName(text);
        PackedObject po = new PackedObject(text);
        if (po.hasError()) return null;
        Task t = new Task(-1);
        t.addAction(new Action(po));
        return t;
    }

    private Execution takeNext() {
        synchronized (pending) {
            return pending.isEmpty() ? null : pending.remove(0);
        }
    }

    private void runLoop() {
        while (!quit) {
            Execution e = takeNext();
            if (e == null) {
                synchronized (wake) {
                    try {
                        wake.wait(1000);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
                if (takeIdle()) {
                    stopSelf();
                    return;
                }
                continue;
            }
            running.add(e);
            synchronized (queue) {
                queue.add(e.task);
            }
            try {
                runExecution(e);
            } catch (Throwable t) {
                Logger.logThrowable(TAG, "task " + e.task.getLabelOrId(), t);
            } finally {
                running.remove(e);
                synchronized (queue) {
                    queue.remove(e.task);
                }
                for (ActionCallback l : listeners) l.getTaskStates(e.id, e.flags);
            }
        }
    }

    /** Nothing queued and no screen bound: the service can go. */
    private boolean takeIdle() {
        synchronized (pending) {
            return pending.isEmpty() && running.isEmpty() && !hasClients();
        }
    }

    private void runExecution(Execution e) {
        Task task = e.task;
        Logger.logInfo(TAG, "run task " + task.getLabelOrId() + " exe " + e.id);
        while (!quit && !e.stopRequested && e.index >= 0 && e.index < task.actionCount()) {
            if ((e.flags & FLAG_STEPPING) != 0 && !awaitStep(e)) break;
            int index = e.index;
            Action action = task.getAction(index);
            for (ActionCallback l : listeners) l.notifyChange(e.id, index, action.getCode(), e.flags);
            SpannableStringBuilder err = new SpannableStringBuilder();
            Action.ActionResult result = runAction(e, action, err);
            if (index < e.states.length) e.states[index] = result;
            int next = (e.index == index) ? index + 1 : e.index;
            e.index = next;
            for (ActionCallback l : listeners)
                l.notifyText(e.id, index, action.getCode(), result, err, e.flags, next < task.actionCount() ? next : -1);
        }
    }

    /** Step mode: waits until the editor lets the execution take its next step. */
    private boolean awaitStep(Execution e) {
        e.stepWait = true;
        e.flags |= FLAG_WAITING_NEXT;
        synchronized (wake) {
            while (e.stepWait && !e.stopRequested && !quit) {
                try {
                    wake.wait(500);
                } catch (InterruptedException ie) {
                    return false;
                }
            }
        }
        e.flags &= ~FLAG_WAITING_NEXT;
        return !e.stopRequested && !quit;
    }

    private Action.ActionResult runAction(Execution e, Action action, SpannableStringBuilder err) {
        int code = action.getCode();
        if (action.isDisabled()) return Action.ActionResult.Disabled;
        boolean isBlockAction = code == 43 || code == 38 || code == 40;
        if (!isBlockAction && !action.evaluateConditions(this, false, e.task, e.vars, "exe")) {
            if (code == 37) e.index = findBlockPartner(e.task, e.index, 37, 43, 38) + 1;
            else if (code == 39) e.index = findBlockPartner(e.task, e.index, 39, -1, 40) + 1;
            return Action.ActionResult.IfFail;
        }
        try {
            switch (code) {
                case 37: return Action.ActionResult.OK;                   // If: condition held
                case 43: e.index = findBlockPartner(e.task, e.index, 43, -1, 38); return Action.ActionResult.OK;
                case 104: case 113: case 114: case 116: case 117: case 118: case 125: case 294: case 295: case 331: case 425: case 426: case 427: case 735: case 173:
                    return new ExecuteNet(this, e, action, err).run();
                case 16: case 109: case 150: case 512: case 808: case 810: case 812: case 822: case 988: case 989:
                    return new ExecuteDisplay(this, e, action, err).run();
                case 119: case 901: case 902:
                    return new ExecuteLocation(this, e, action, err).run();
                case 38: return Action.ActionResult.OK;                   // End If
                case 39: return runFor(e, action);
                case 40: return endFor(e);
                case 135: return runGoto(e, action);
                case 341: case 343: case 346: case 347: case 348: case 349:
                    return new ExecuteTestActions(this, e, action, err).run();
                case 30:
                case 35: return runWait(e, action);
                case 137: return runStop(e, action);
                case 130: return runPerformTask(e, action);
                case 547: return runSetVariable(e, action);
                case 345: case 354: case 355: case 356: case 357: case 369: case 545: case 590:
                case 592: case 596: case 597: case 598: case 888: case 890:
                    return new ExecuteVariables(this, e, action, err).run();
                case 235: // Custom Setting: written and read back by the service's helper
                    return helper.runSecureSetting(action.getName(), action, e.vars) == -3 ? Action.ActionResult.Err : Action.ActionResult.OK;
                case 47: return runShowScene(e, action, SceneActivity.class);
                case 143: return runShowScene(e, action, SceneEdit.class);
                case 549: {
                    String name = getVariableNameArg(action, 0, e.vars);
                    if (name == null) return Action.ActionResult.Err;
                    TaskerVariables.clearVarWithOptions(this, name, false, false, e.vars);
                    return Action.ActionResult.OK;
                }
                case 548:
                    if (action.getBoolArg(1).isTrue()) AppUtil.showLongMessage(this, getArgument(this, 0, action, e.vars));
                    else AppUtil.showShortMessage(this, getArgument(this, 0, action, e.vars));
                    return Action.ActionResult.OK;
                default:
                    return runRegistered(e, action, err);
            }
        } catch (Throwable t) {
            Logger.logThrowable(TAG, "action " + action.getName(), t);
            err.append(String.valueOf(t.getMessage()));
            return Action.ActionResult.Exception;
        }
    }

    /** An action of the registry: its definition makes the runner, whose exit code tells. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private Action.ActionResult runRegistered(Execution e, Action action, SpannableStringBuilder err) {
        ActionList all = ActionRegistry.getAllActions3();
        int code = action.getCode();
        if (!all.hasActionCode(code)) {
            err.append("no runner for this action");
            Logger.warn(TAG, "no runner for action " + code + " (" + action.getName() + ")");
            return Action.ActionResult.Err;
        }
        ActionBase definition = all.getActionAt(code);
        ActionRunner runner = definition.createHelper(this, action, e.vars);
        runner.setRunningTask(e.task);
        int exit = runner.execute();
        if (exit == -3) {
            String msg = e.vars.getString("%errmsg");
            if (msg != null) err.append(msg);
            return Action.ActionResult.Err;
        }
        return Action.ActionResult.OK;
    }

    /** The index of the action that closes (or splits) the block opened at index. */
    private static int findBlockPartner(Task task, int index, int open, int middle, int close) {
        int depth = 0;
        for (int i = index + 1; i < task.actionCount(); i++) {
            int c = task.getAction(i).getCode();
            if (c == open) depth++;
            else if (c == close) {
                if (depth == 0) return i;
                depth--;
            } else if (c == middle && depth == 0) return i;
        }
        return task.actionCount();
    }

    /** Show Scene and Edit Scene: the scene, named by argument 0, on its screen or in its editor. */
    private Action.ActionResult runShowScene(Execution e, Action action, Class<?> screen) {
        String name = getArgument(this, 0, action, e.vars);
        launchActivity(new Intent(this, screen).putExtra(SceneActivity.EXTRA_SCENE_NAME, name), true);
        return Action.ActionResult.OK;
    }

    private Action.ActionResult runFor(Execution e, Action action) {
        String var = getVariableNameArg(action, 0, e.vars);
        String itemsText = getArgument(this, 1, action, e.vars);
        List<String> items = new ArrayList<>();
        for (String s : itemsText.split(",")) if (!s.isEmpty()) items.add(s);
        if (items.isEmpty()) {
            e.index = findBlockPartner(e.task, e.index, 39, -1, 40) + 1;
            return Action.ActionResult.OK;
        }
        e.forStack.add(new int[]{ e.index });
        e.forItems.add(items);
        TaskerVariables.storeValueInternal(this, var, items.remove(0), true, e.vars, action.getName());
        return Action.ActionResult.OK;
    }

    private Action.ActionResult endFor(Execution e) {
        int top = e.forStack.size() - 1;
        if (top < 0) return Action.ActionResult.OK;
        List<String> items = e.forItems.get(top);
        int forIndex = e.forStack.get(top)[0];
        if (items.isEmpty()) {
            e.forStack.remove(top);
            e.forItems.remove(top);
            return Action.ActionResult.OK;
        }
        Action forAction = e.task.getAction(forIndex);
        TaskerVariables.storeValueInternal(this, getVariableNameArg(forAction, 0, e.vars), items.remove(0), true, e.vars, forAction.getName());
        e.index = forIndex + 1;
        return Action.ActionResult.OK;
    }

    /** Goto: type 0 an action number (from 1), otherwise the action with the label given. */
    private Action.ActionResult runGoto(Execution e, Action action) {
        if (action.getIntArg(0).getValue() == 0) {
            int n = getIntParam(action, 1);
            e.index = Math.max(0, n - 1);
        } else {
            String label = getArgument(this, 2, action, e.vars);
            for (int i = 0; i < e.task.actionCount(); i++)
                if (label.equals(e.task.getAction(i).getLabel())) {
                    e.index = i;
                    return Action.ActionResult.OK;
                }
            return Action.ActionResult.Err;
        }
        return Action.ActionResult.OK;
    }

    private Action.ActionResult runWait(Execution e, Action action) {
        long millis = getIntParam(action, 0) + 1000L * (getIntParam(action, 1) + 60L * (getIntParam(action, 2)
                + 60L * (getIntParam(action, 3) + 24L * getIntParam(action, 4))));
        long end = SystemClock.elapsedRealtime() + millis;
        synchronized (wake) {
            while (!e.stopRequested && !quit) {
                long left = end - SystemClock.elapsedRealtime();
                if (left <= 0) break;
                try {
                    wake.wait(left);
                } catch (InterruptedException ie) {
                    return Action.ActionResult.Err;
                }
            }
        }
        return Action.ActionResult.OK;
    }

    /** Stop: this task, or the running task named in argument 1. */
    private Action.ActionResult runStop(Execution e, Action action) {
        String name = getArgument(this, 1, action, e.vars);
        if (TextUtils.isEmpty(name)) {
            e.index = -1;
            return action.getBoolArg(0).isTrue() ? Action.ActionResult.Err : Action.ActionResult.OK;
        }
        for (Execution other : running) if (name.equals(other.task.getName())) other.stopRequested = true;
        synchronized (pending) {
            for (int i = pending.size() - 1; i >= 0; i--)
                if (name.equals(pending.get(i).task.getName())) pending.remove(i);
        }
        return Action.ActionResult.OK;
    }

    /** Perform Task: queues the named task with %par1 and %par2. */
    private Action.ActionResult runPerformTask(Execution e, Action action) {
        String name = getArgument(this, 0, action, e.vars);
        Task t = TaskerDataStore.getActiveData(this).getTaskByName(name);
        if (t == null) return Action.ActionResult.Err;
        Bundle vars = new Bundle();
        vars.putString(Task.paramName(1), getArgument(this, 2, action, e.vars));
        vars.putString(Task.paramName(2), getArgument(this, 3, action, e.vars));
        executeTask(this, t, 0, e.id, -1, e.group, null, null, e.task.getLabelOrId(), vars);
        return Action.ActionResult.OK;
    }

    /** Variable Set: argument 1 into the variable named by argument 0, maths if asked, appended if asked. */
    private Action.ActionResult runSetVariable(Execution e, Action action) {
        String name = getVariableNameArg(action, 0, e.vars);
        if (name == null) return Action.ActionResult.Err;
        String value = getArgument(this, 1, action, e.vars);
        if (action.getBoolArg(3).isTrue()) {
            Double d = new MathEvaluator().evaluate(value);
            if (d != null) value = (d == Math.rint(d)) ? Long.toString(d.longValue()) : d.toString();
        }
        if (action.getBoolArg(4).isTrue()) {
            String old = TaskerVariables.getValueWithBundle(this, name, e.vars);
            if (old != null && !old.equals(name)) value = old + value;
        }
        TaskerVariables.storeValueInternal(this, name, value, true, e.vars, action.getName());
        return Action.ActionResult.OK;
    }
}
