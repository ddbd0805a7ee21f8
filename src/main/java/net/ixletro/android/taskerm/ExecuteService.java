/*
 * Queues task runs from intents and static calls, keeps them in a pending list sorted by priority
 * and a running list that the whole process shares, and runs their actions on a worker thread
 * owned by the live service object. Static entry points copy the task into an Execution, then
 * either wake the live service or start one. onStartCommand drains parked intents, and runLoop
 * pulls executions through takeNext and runOne. runExecution walks each execution's action index,
 * which runAction and its helpers move for blocks, loops and jumps. Every wait sleeps on the one
 * wake monitor and is woken by resume, and the service stops itself once nothing is pending,
 * running or bound.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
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
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.ContextPermissions;
import com.fenvolia.taskerm.util.ContextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The service that runs tasks. Tasks wait in a queue ordered by priority and run one at a time on
 * the service's worker thread, which a task that waits (Wait, a scene, a dialog, a plugin, a child
 * task) hands on to a new worker, so that the queue goes on beside it; each action in order: its condition is checked, the flow actions
 * (If, Else, For, Goto, Wait, Stop, Perform Task) steer the position in the task, Show Scene and
 * Edit Scene open the scene's screens, the other scene, element and dialog actions (Popup, Menu,
 * Lock, Query Variable, ...) create, change, show and take down scenes, and every other action runs through its definition in the
 * action registry (ActionRegistry.getAllActions(): createHelper and the runner's execute), with
 * the task's local variables. A bound editor (MacroEdit) hears of each step through an
 * ActionCallback and can run a task step by step.
 */
public class ExecuteService extends MyService {

    private static final String TAG = "E";

    /** Extras of the intents that start the service. */
    public static final String EXTRA_TASK = "mcro";
    /**
     * Read with getInt and a default of 0, so an intent without it runs the task plainly;
     * executeTask acts only on its TYPE_STEP and TYPE_REPORT_END bits.
     */
    public static final String EXTRA_TYPE = "type";
    /**
     * A Bundle of local variables merged into the queued task's own locals, overriding any of the
     * same name.
     */
    public static final String EXTRA_VARS = "lvars";
    public static final String EXTRA_CALLER = "caller";
    public static final String EXTRA_ACTION = "act";
    /** The extra of a plugin's fire intent with the settings that its edit screen saved. */
    private static final String EXTRA_PLUGIN_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    /** The intent that a plugin sends back when done, while the action waits (it has a timeout). */
    public static final String EXTRA_PLUGIN_COMPLETION = "net.ixletro.android.tasker.extras.COMPLETION_INTENT";
    /** A finished plugin's result: Activity.RESULT_OK (also when absent) or a failure. */
    public static final String EXTRA_PLUGIN_RESULT = "net.ixletro.android.tasker.extras.RESULT_CODE";
    /**
     * handleIntent files an intent with this action under the execution id that ActionLimits reads
     * from it, and wakes the runPlugin that waits.
     */
    private static final String ACTION_PLUGIN_FINISHED = "net.ixletro.android.tasker.ACTION_PLUGIN_FINISHED";

    /** Start types: bit 16 runs the task step by step; bit 4 broadcasts its end (ACTION_TASK_COMPLETE, task:<its name>), which the JavaScript bridge waits for. */
    public static final int TYPE_STEP = 16;
    public static final int TYPE_REPORT_END = 4;

    /** Execution flags, as the callbacks report them. */
    public static final int FLAG_NEW = 0x10;
    /**
     * Set by awaitStep only while a stepped execution waits for its release, and cleared before
     * the step runs.
     */
    public static final int FLAG_WAITING_NEXT = 0x20;
    /**
     * A stepping execution matches every non-zero mask in getTaskIds.
     */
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
        /**
         * Taken from nextExeId under the pending lock; it also names the group of a task queued
         * with group -1 and keys pluginResults.
         */
        final int id;
        final Task task;
        /**
         * The copied task's own local-variable Bundle, so what actions store here is what the task
         * later reads.
         */
        final Bundle vars;
        /**
         * Executions with the same group value are stopped together by finishGroup; a Perform Task
         * child takes its parent's group.
         */
        final int group;
        final String caller;
        /**
         * Read from the task when queued and fixed afterwards; the pending list is kept sorted on
         * it, highest first.
         */
        final int priority;
        /**
         * The position of the action to run next. runExecution stops once it is negative or at
         * least the action count, so Stop, Perform Task with Stop and a runner's exit -4 end a
         * task by setting it to -1.
         */
        int index = 0;
        int flags = 0;
        /**
         * Written from other threads by setTaskStopped, stopAll, finishGroup and runStop, and
         * re-checked by the wait loops after each wake or poll.
         */
        boolean stepWait = false;
        boolean stopRequested = false;
        boolean hidden = false;
        boolean reportEnd = false;
        /** The value that Read File, List Files, Variable Convert, Run Shell or Get Voice stored last: the reported end sends it (the bridge's result). */
        String output;
        /**
         * One slot per action position, null until that action has run; a later run of the same
         * position overwrites its slot.
         */
        final Action.ActionResult[] states;
        /** Open For loops: the index of the For action and what is left of its items. */
        final List<int[]> forStack = new ArrayList<>();
        /**
         * Parallel to forStack: entry i of both lists belongs to the same open For, and runFor
         * pushes and endFor pops them together.
         */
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

    /**
     * Null before onCreate, after takeIdle lets the service go, and after onDestroy; each static
     * entry point reads it once into a local so one value is used throughout.
     */
    private static volatile ExecuteService instance = null;
    /**
     * Guarded by its own monitor, which also covers nextExeId and the move from pending to
     * running; kept sorted by descending priority.
     */
    private static final List<Execution> pending = new ArrayList<>();
    /**
     * Intents that arrived while no service was live; onStartCommand drains them in arrival order.
     */
    private static final List<Intent> pendingIntents = new ArrayList<>();
    /**
     * Copy-on-write, so the worker, waiting tasks and listeners can iterate it without the pending
     * lock while entries come and go.
     */
    private static final List<Execution> running = new CopyOnWriteArrayList<>();
    /**
     * Process-wide and only ever incremented, so execution ids are unique for the life of the
     * process.
     */
    private static int nextExeId = 1;
    /**
     * Guarded by the class lock through the static synchronized accessors.
     */
    private static Bitmap imageBuffer = null;
    /**
     * Keyed by scene name. Each value is a one-element array so that a null answer (cancelled or
     * timed out) can still be stored, since ConcurrentHashMap refuses null values.
     */
    private static final Map<String, String[]> dialogAnswers = new ConcurrentHashMap<>();
    /** By execution id, the finished intent of the plugin it waits for (a blank intent until then). */
    private static final Map<Integer, Intent> pluginResults = new ConcurrentHashMap<>();

    /**
     * Copy-on-write, so callbacks can be added or removed while a task thread is notifying.
     */
    private final List<ActionCallback> listeners = new CopyOnWriteArrayList<>();
    /**
     * The one monitor for every wait in the service: the idle loop, await and awaitStep all sleep
     * on it, and resume wakes them all to re-check their own conditions.
     */
    private final Object wake = new Object();
    /** The thread that takes the queue's tasks; a task that waits hands it on (handOn). */
    private volatile Thread worker = null;
    /**
     * Kept per thread, because after handOn the old worker still runs its task while a new worker
     * runs another; each thread sees only its own execution.
     */
    private final ThreadLocal<Execution> current = new ThreadLocal<>();
    /**
     * Set only by onDestroy; every loop and wait checks it so it can end early.
     */
    private volatile boolean quit = false;
    /**
     * The newest start id. runLoop reads it just before takeIdle, so stopSelf ignores the request
     * if a newer start came in meanwhile.
     */
    private volatile int lastStartId = -1;

    /** The actions' helper: their notifications, permission checks and subscriptions. */
    public SecureSettingExecutor helper;

    /** Tells the user, once, that an action needs something set up; the notification opens it. */
    public final class ActionNotifications {
        public void show(int actionCode, NotificationActionBase fix) {
            // The key is "actionwarning" plus the action code, so each action code warns once;
            // tapping the notification runs the given notification action.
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
        // Behaves exactly as enqueueIntent.
        enqueueIntent(context, intent);
    }

    /** Hands an intent (a task, a plugin's or a screen's result) to the service, starting it. */
    /** From the background, Android 8 on lets the service start only in the foreground. */
    private static void start(Context context) {
        // The start intent carries nothing; work reaches the service only through the static
        // pendingIntents and pending lists.
        ContextPermissions.startForegroundOrServiceWithFlag(context, new Intent(context, ExecuteService.class),
                ContextUtils.getTaskerAppVersionCode(context), true);
    }

    public static void enqueueIntent(Context context, Intent intent) {
        // With a live service the intent is handled at once on the caller's thread; otherwise it
        // waits in pendingIntents until onStartCommand drains it.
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
        // An unknown name is only logged: nothing is queued and no service is started.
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
        // The caller "ui" becomes %caller1 unless the task's locals already hold one.
        queueTask(context, task, null, "ui", true);
    }

    public static void queueTask(Context context, Task task, Bundle localVars, String caller, boolean fromUi) {
        // Every queueTask path ends here with no parent, no result index, a group of its own and
        // no source variable; fromUi changes only the type value.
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
        // The stored task is never run itself. The copy takes the variables, label, result id and
        // child ids, so two runs of one task keep separate state.
        Task copy = task.copy();
        if (vars != null) copy.setVariables(vars);
        if (source != null) copy.setSourceLabel(source);   // the caller's variable that the task's Return sets
        Bundle lv = copy.getLocalVars();   // the running task's variables are its task's, where a child's Return writes
        // Given local variables overwrite those of the same name that the copy already holds.
        if (localVars != null) lv.putAll(localVars);
        // An existing %caller1 wins, so a caller stack passed in through localVars stays as it
        // was.
        if (caller != null && !lv.containsKey("%caller1")) lv.putString("%caller1", caller);
        Execution exe;
        // One lock covers the id, the parent link and the insertion, so code scanning running and
        // pending never sees a half-queued execution.
        synchronized (pending) {
            int id = nextExeId++;
            copy.setResult(id);
            // The parent records the child's id. When the child ends, runOne wakes any parent that
            // still lists it, which lets a Perform Task wait end.
            for (Execution parent : running) if (parent.id == parentId) parent.task.addPendingId(id);
            // Example: the first task queued with group -1 gets id 1 and group 1; a child queued
            // with group 1 joins that group.
            exe = new Execution(id, copy, lv, (group == -1) ? id : group, caller, task.getPriority());
            if ((type & TYPE_STEP) != 0) exe.flags |= FLAG_STEPPING;
            exe.reportEnd = (type & TYPE_REPORT_END) != 0;
            pending.add(exe);
            // Collections.sort is stable, so equal priorities keep their arrival order: queued as
            // 5, 9, 5, they run as 9, then the first 5, then the second.
            Collections.sort(pending, (a, b) -> b.priority - a.priority);
        }
        ExecuteService s = instance;
        // A live service is told and woken now; otherwise the started service's onStartCommand
        // reports and runs everything pending.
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
        // A task with id -1 that is never stored; it runs once and is gone.
        Task t = new Task(-1);
        for (Action a : actions) t.addAction(a);
        queueTask(context, t, null, null, fromUi);
    }

    public static void stopAll(Context context) {
        // Queued executions are dropped outright; running ones are only flagged and end after the
        // action in progress or their wait.
        synchronized (pending) {
            pending.clear();
        }
        for (Execution e : running) e.stopRequested = true;
        ExecuteService s = instance;
        // Waking lets a task that waits see its stop flag now rather than at its next poll.
        if (s != null) s.resume();
    }

    /** The names of the running tasks, comma separated. */
    public static String getRunningTaskNames() {
        // Running names come before pending ones and a name appears once per execution. Unnamed
        // tasks are left out, and with none the result is an empty string.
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
        // With take the caller gets the shared bitmap itself, the same object later readers see;
        // otherwise each caller gets its own mutable copy.
        if (imageBuffer == null) return null;
        return take ? imageBuffer : imageBuffer.copy(imageBuffer.getConfig(), true);
    }

    public static synchronized void setImageBuffer(Bitmap b) {
        // Passing null clears the buffer, after which hasImageBuffer is false.
        imageBuffer = b;
    }

    // --- arguments --------------------------------------------------------------------------

    /** The text argument with its variables replaced. */
    public static String getArgument(Context context, int index, Action action, Bundle vars) {
        return resolveArgument(context, index, action, vars, false);
    }

    public static String resolveArgument(Context context, int index, Action action, Bundle vars, boolean forMatch) {
        String text = action.getStringArg(index).getValue();
        // A missing text argument reads as an empty string, so callers never get null.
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
        // Variables come from the execution running on this thread; a null value gives 0.
        Integer v = action.getIntArg(index).getValue(this, currentVars());
        return (v == null) ? 0 : v;
    }

    public Boolean getBooleanParam(Action action, int index) {
        return action.getBoolArg(index).isTrue();
    }

    private Bundle currentVars() {
        Execution e = current.get();
        // Off a task thread there is no current execution, so a fresh empty Bundle is used.
        return (e == null) ? new Bundle() : e.vars;
    }

    // --- for the actions ---------------------------------------------------------------------

    /** The tasks that run or wait, which a Return action looks through for its caller. */
    public final List<Task> queue = new ArrayList<>();

    /** A registered runner's value for the running task's Execution.output. */
    public void setOutput(String value) {
        // Must be called on a thread that is running an execution, since it writes through
        // current.
        current.get().output = value;
    }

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
        // An empty or missing name gives null, which the callers treat as an error.
        if (TextUtils.isEmpty(name)) return null;
        name = TaskerVariables.resolvePrefixedName(this, name.trim(), vars, false, action.getName());
        return (name == null) ? null : TaskerVariables.expandArrayIndex(this, name, vars);
    }

    /** A file argument, relative to the external storage unless absolute; caller names the asker.
     *  Only a file that is to be read must exist: a backup or output file is made after. */
    public File getSDPath(String path, String caller, boolean tryRoot, boolean mustExist, boolean mustRead) {
        // mustExist is honoured only together with mustRead, and the file need be neither a
        // directory nor writable.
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
        // Starting an activity from the service, which is not an activity context, needs the
        // new-task flag.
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
        // An empty or null path gives null before any check.
        if (TextUtils.isEmpty(path)) return null;
        // Example: "Download/a.txt" goes through AppUtil.resolveStoragePath, while "/sdcard/a.txt"
        // is used as given.
        File f = new File(path.startsWith(File.separator) ? path : AppUtil.resolveStoragePath(path));
        // rooted is passed as false, so the root shortcut in checkFileAccess never applies to
        // resolveFile.
        return checkFileAccess(f, caller, false, tryRoot, mustExist, mustRead, mustWrite) && (!mustBeDir || f.isDirectory()) ? f : null;
    }

    /** Whether the file may be used as asked; root may reach what the app can't. */
    public boolean checkFileAccess(File f, String caller, boolean rooted, boolean tryRoot, boolean mustExist,
                                   boolean mustRead, boolean mustWrite) {
        if (f == null) return false;
        // Both flags are needed for the shortcut, and then nothing is checked, not even existence.
        if (rooted && tryRoot) return true;
        if (mustExist && !f.exists()) {
            Logger.logWarning(TAG, caller + ": doesn't exist: " + f);
            return false;
        }
        // The read and write checks apply only to files that exist, so a file still to be made
        // passes: an absent output file with mustWrite returns true.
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
            // Any field other than "title" or "artist" reads the duration.
            int key = "title".equals(field) ? MediaMetadataRetriever.METADATA_KEY_TITLE
                    : "artist".equals(field) ? MediaMetadataRetriever.METADATA_KEY_ARTIST
                    : MediaMetadataRetriever.METADATA_KEY_DURATION;
            String v = mmr.extractMetadata(key);
            // A tag the file lacks gives the unknown word too.
            return (v == null) ? getString(unknownResId) : v;
        } catch (Exception e) {
            Logger.logWarning(TAG, "getMediaTag: " + f + ": " + e);
            return getString(unknownResId);
        } finally {
            try {
                // release runs on every path, and its own failure is ignored so that it cannot
                // replace the result.
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }

    // --- executions, for a bound editor -----------------------------------------------------

    private Execution find(int exeId) {
        // running is scanned before pending, both under the pending lock, so an execution that
        // takeNext is moving is found in one or the other.
        synchronized (pending) {
            for (Execution e : running) if (e.id == exeId) return e;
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
        // upTo is clamped to between 0 and the slot count: with 4 actions, upTo 10 gives 4 entries
        // and upTo -1 an empty array; slots of actions not yet run are null.
        return (e == null) ? null : Arrays.copyOf(e.states, Math.min(e.states.length, Math.max(upTo, 0)));
    }

    public int getTaskGroup(Integer exeId) {
        // A null id reads as no group.
        if (exeId == null) return -1;
        Execution e = find(exeId);
        return (e == null) ? -1 : e.group;
    }

    /** Stops the executions of the group: those queued are dropped, the running ones end. */
    public void finishGroup(int group, boolean withError, boolean notify) {
        synchronized (pending) {
            // Removing from the end backwards keeps the indices of the entries still to be checked
            // valid.
            for (int i = pending.size() - 1; i >= 0; i--)
                if (pending.get(i).group == group) pending.remove(i);
        }
        // Running ones only get the flag and end after the action in progress; the resume below
        // ends their waits now.
        for (Execution e : running) if (e.group == group) e.stopRequested = true;
        resume();
    }

    /** In step mode: false lets the execution take its next step. */
    public void setTaskStopped(int exeId, boolean stopped) {
        Execution e = find(exeId);
        // Clearing stepWait releases awaitStep for one step only, since awaitStep sets it again
        // before the next.
        if (e != null) e.stepWait = stopped;
        resume();
    }

    /** Switches the execution to step mode. */
    public void setTaskHidden(int exeId, boolean stepping) {
        Execution e = find(exeId);
        if (e == null) return;
        // Only the flag changes; switching step mode on takes effect at the next action.
        if (stepping) e.flags |= FLAG_STEPPING;
        else e.flags &= ~FLAG_STEPPING;
    }

    public void resume() {
        synchronized (wake) {
            // notifyAll wakes every waiter; each re-checks its own condition and sleeps again if
            // it isn't met.
            wake.notifyAll();
        }
    }

    /** What a task waits for (await) came: it looks again. */
    static void wakeWaiting() {
        ExecuteService s = instance;
        // Does nothing when no service is live.
        if (s != null) s.resume();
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
        // instance is set before the worker starts, because runLoop ends at once while instance is
        // not this service.
        instance = this;
        // The helper exists before the worker runs any action that uses it.
        helper = new SecureSettingExecutor(this);
        helper.onCreate();
        RunLog.add(this, RunLog.LogSource.ExeStatus, RunLog.ServiceState.Start, 0, "ExecuteService");
        startWorker();
    }

    private void startWorker() {
        // Each call makes a new thread; an older worker leaves runLoop at its next check, because
        // worker no longer names it.
        worker = new Thread(this::runLoop, "ExecuteService");
        worker.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start before any work is taken.
        ContextPermissions.startPlaceholderForegroundById(this, TAG);
        lastStartId = startId;
        if (instance != this) {   // it stopped itself when idle, and is started again before it went
            // takeIdle cleared instance and the old worker returned from runLoop, so both are set
            // up again.
            instance = this;
            startWorker();
        }
        List<Intent> intents;
        // The list is taken and cleared under one lock, so each parked intent is handled exactly
        // once.
        synchronized (pendingIntents) {
            intents = new ArrayList<>(pendingIntents);
            pendingIntents.clear();
        }
        for (Intent i : intents) handleIntent(i);
        // The start intent is handled too, unless it is one of the parked intents that were just
        // handled.
        if (intent != null && !intents.contains(intent)) handleIntent(intent);
        synchronized (pending) {
            // Listeners bound now hear of executions queued while no service was live, because
            // executeTask could not tell them then.
            for (Execution e : pending) notifyNew(e);
        }
        resume();
        // With START_NOT_STICKY, a service that the system kills is not restarted until a new
        // start request comes.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // quit is set before the wake, so the worker, waiting tasks and stepped tasks all leave
        // their loops.
        quit = true;
        resume();
        // Cleared so that static entry points start a new service instead of calling into this
        // one.
        instance = null;
        helper.onDestroy();
        helper.dispose();
        RunLog.add(this, RunLog.LogSource.ExeStatus, RunLog.ServiceState.Stop, 0, "ExecuteService");
        super.onDestroy();
    }

    /** An intent that names a task (its name or packed task) runs it with the local variables given. */
    private void handleIntent(Intent intent) {
        if (ACTION_PLUGIN_FINISHED.equals(intent.getAction())) {
            // replace swaps only an entry that exists, so a finished intent counts only while
            // runPlugin waits for that id; a late or unknown one is dropped.
            pluginResults.replace(ActionLimits.getIdFromIntent(intent), intent);
            resume();
            return;
        }
        if ("net.ixletro.android.tasker.RECCY".equals(intent.getAction())) {   // VoiceProxy's recognised words: %VOICE
            new ReceiverStaticAlwaysOn().onReceive(this, intent);
            return;
        }
        Bundle extras = intent.getExtras();
        // An intent without extras has nothing to run.
        if (extras == null) return;
        Bundle vars = extras.getBundle(EXTRA_VARS);
        String caller = extras.getString(EXTRA_CALLER);
        Task t = null;
        // EXTRA_TASK may be a packed task Bundle or a text. EXTRA_ACTION is read only when
        // EXTRA_TASK is neither, and wraps one packed action in a task of its own.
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
        // The type comes from EXTRA_TYPE, so an intent can ask for step mode or an end report; the
        // task gets a group of its own.
        if (t != null) executeTask(this, t, extras.getInt(EXTRA_TYPE, 0), -1, -1, -1, null, null, caller, vars);
        else Logger.debug(TAG, "handleIntent: nothing to run in " + intent);
    }

    /** A task's text: its one action packed (widgets), or the name of a stored task. */
    private Task taskFromText(String text) {
        // Text that doesn't start with "<" once trimmed is taken as a stored task's name; an
        // unknown name gives null, which handleIntent logs.
        if (!text.trim().startsWith("<")) return TaskerDataStore.getActiveData(this).getTaskByName(text);
        PackedObject po = new PackedObject(text);
        // Text that fails to parse gives null.
        if (po.hasError()) return null;
        Task t = new Task(-1);
        t.addAction(new Action(po));
        return t;
    }

    private Execution takeNext() {
        synchronized (pending) {
            // The head has the highest priority, since pending is kept sorted.
            if (pending.isEmpty()) return null;
            Execution e = pending.remove(0);
            running.add(e);   // in one step: Stop and a waiting parent find it in one list or the other
            return e;
        }
    }

    private void runLoop() {
        // the queue is the process's: only the service that is current takes tasks from it
        while (!quit && instance == this && worker == Thread.currentThread()) {
            Execution e = takeNext();
            if (e == null) {
                synchronized (wake) {
                    try {
                        // Sleeps at most a second, then checks whether the service may stop even
                        // if nothing woke it.
                        wake.wait(1000);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
                // Read before takeIdle: a start that arrives after this has a newer id, and
                // stopSelf with the older id then leaves the service running.
                int startId = lastStartId;
                if (takeIdle()) {
                    stopSelf(startId);   // unless it was started again meanwhile
                    return;
                }
                continue;
            }
            // After a hand-on, runOne returns on a thread that is no longer the worker, and the
            // loop condition then ends this thread.
            runOne(e);
        }
    }

    private void runOne(Execution e) {
        // Set before anything runs, so argument readers on this thread find the execution.
        current.set(e);
        synchronized (queue) {
            // The task stays in queue for the whole run, waits included, and is taken out in the
            // finally block.
            queue.add(e.task);
        }
        try {
            runExecution(e);
        } catch (Throwable t) {
            Logger.logThrowable(TAG, "task " + e.task.getLabelOrId(), t);
        } finally {
            // The execution leaves running before listeners hear of its end and before parents are
            // woken, so a waiting parent's find(child) already returns null.
            RunLog.add(this, RunLog.LogSource.Task, endState(e), e.task.getId(), e.task.getLabelOrId());
            running.remove(e);
            synchronized (queue) {
                queue.remove(e.task);
            }
            // Only named tasks report their end, since the broadcast's URI carries the name.
            if (e.reportEnd && e.task.hasName()) reportEnd(e);
            for (ActionCallback l : listeners) l.getTaskStates(e.id, e.flags);
            // Cleared so that this thread, going back to its loop, holds no stale execution.
            current.remove();
            // Only a parent that still lists this id is woken; its await then finds the child
            // gone.
            for (Execution caller : running)
                if (caller.task.isPendingId(e.id)) resume();   // it may wait for this one
        }
    }

    /** How the execution ended, for the run log: stopped, with an action that failed, or well. */
    private Task.TaskRunState endState(Execution e) {
        // A stop or shutdown outranks failures. Otherwise any slot whose last result is Err or
        // Exception marks the run as failed.
        if (e.stopRequested || quit) return Task.TaskRunState.ExitKill;
        for (Action.ActionResult r : e.states)
            if (r == Action.ActionResult.Err || r == Action.ActionResult.Exception) return Task.TaskRunState.ExitErr;
        return Task.TaskRunState.ExitOK;
    }

    private void reportEnd(Execution e) {
        // Unlike endState, shutdown alone doesn't mark the report a failure; a stop request or any
        // failed slot does.
        boolean success = !e.stopRequested;
        for (Action.ActionResult r : e.states)
            if (r == Action.ActionResult.Err || r == Action.ActionResult.Exception) success = false;
        // The data URI has the scheme "task" with the task's name after it; output goes as UTF-8
        // bytes, or null when nothing stored one.
        sendBroadcast(new Intent("net.ixletro.android.tasker.ACTION_TASK_COMPLETE", android.net.Uri.fromParts("task", e.task.getName(), null))
                .putExtra("success", success).putExtra("output", e.output == null ? null : e.output.getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }

    /** A task that waits hands the worker on: a new worker runs the queue's next tasks meanwhile, and this thread ends with the task. */
    void handOn() {
        synchronized (wake) {
            // Only the current worker hands on, and only once: the new thread becomes worker, so a
            // second call from this thread does nothing.
            if (worker == Thread.currentThread() && !quit) startWorker();
        }
    }

    /**
     * Hands the worker on and waits until done holds, the task stops or the device's clock reaches
     * end (Long.MAX_VALUE for no end): whether done holds.
     */
    boolean await(Execution e, long end, java.util.function.BooleanSupplier done) {
        // Handing on first lets queued tasks, such as the awaited child or the scene's own element
        // tasks, run while this thread waits.
        handOn();
        synchronized (wake) {
            while (!done.getAsBoolean() && !e.stopRequested && !quit) {
                // With an end of Long.MAX_VALUE, left stays positive, so only done, a stop or
                // shutdown ends the wait.
                long left = end - SystemClock.elapsedRealtime();
                if (left <= 0) break;
                try {
                    // Capped at a second, so done is re-checked even if nobody calls resume.
                    wake.wait(Math.min(left, 1000));
                } catch (InterruptedException ie) {
                    break;
                }
            }
        }
        // done is read once more after the loop, so a condition met just as time ran out still
        // counts.
        return done.getAsBoolean();
    }

    /** Nothing queued and no screen bound: the service can go, and a task queued from now on starts it again. */
    private boolean takeIdle() {
        synchronized (pending) {
            // Checked under the pending lock, so nothing can be queued between the check and
            // clearing instance; anything queued afterwards finds no instance and starts a new
            // service.
            if (!pending.isEmpty() || !running.isEmpty() || hasClients()) return false;
            if (instance == this) instance = null;
            return true;
        }
    }

    private void runExecution(Execution e) {
        Task task = e.task;
        Logger.logInfo(TAG, "run task " + task.getLabelOrId() + " exe " + e.id);
        RunLog.add(this, RunLog.LogSource.Task, Task.TaskRunState.Running, task.getId(), task.getLabelOrId());
        // Each pass runs one action; quit, a stop request or an index outside the task ends the
        // run.
        while (!quit && !e.stopRequested && e.index >= 0 && e.index < task.actionCount()) {
            // A step wait that fails ends the run before the action runs.
            if ((e.flags & FLAG_STEPPING) != 0 && !awaitStep(e)) break;
            int index = e.index;
            Action action = task.getAction(index);
            for (ActionCallback l : listeners) l.notifyChange(e.id, index, action.getCode(), e.flags);
            SpannableStringBuilder err = new SpannableStringBuilder();
            // err collects the failure text that runAction or the action's runner writes.
            Action.ActionResult result = runAction(e, action, err);
            if ((result == Action.ActionResult.Err || result == Action.ActionResult.Exception) && err.length() > 0)   // every runner's failure or throw, as the task's %errmsg
                TaskerVariables.storeValueInternal(this, "%errmsg", err.toString(), true, e.vars, action.getName());
            // The guard covers an index at or beyond the slots made when the execution was
            // created.
            if (index < e.states.length) e.states[index] = result;
            RunLog.add(this, RunLog.LogSource.Action, result, task.getId(), action.getName());
            // An action that leaves e.index alone moves on by one; one that writes it jumps there.
            // Example: a Goto at 5 that sets 2 runs 2 next, but one that sets 5 moves on to 6.
            int next = (e.index == index) ? index + 1 : e.index;
            e.index = next;
            // next is reported as -1 once no action is left at that position.
            for (ActionCallback l : listeners)
                l.notifyText(e.id, index, action.getCode(), result, err, e.flags, next < task.actionCount() ? next : -1);
        }
    }

    /** Step mode: waits until the editor lets the execution take its next step. */
    private boolean awaitStep(Execution e) {
        // stepWait is set before waiting, so the editor must clear it again for every step.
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
        // A stop or shutdown during the wait cancels the step.
        return !e.stopRequested && !quit;
    }

    private Action.ActionResult runAction(Execution e, Action action, SpannableStringBuilder err) {
        int code = action.getCode();
        // A disabled action is skipped before its condition is read.
        if (action.isDisabled()) return Action.ActionResult.Disabled;
        // End If, End For and Else skip the condition check here; an Else's condition is read by
        // elseBranch when its If fails.
        boolean isBlockAction = code == 43 || code == 38 || code == 40;
        if (!isBlockAction && !action.evaluateConditions(this, false, e.task, e.vars, "exe")) {
            // A failed If jumps to the first Else whose condition holds, or past End If; a failed
            // For jumps past its End For, skipping the loop body.
            if (code == 37) e.index = elseBranch(e, e.index);
            else if (code == 39) e.index = findBlockPartner(e.task, e.index, 39, -1, 40) + 1;
            // For any other action, a failed condition only skips that action.
            return Action.ActionResult.IfFail;
        }
        try {
            switch (code) {
                // The If's condition held, so the next action, the first of its block, runs.
                case 37: return Action.ActionResult.OK;                   // If: condition held
                case 371: case 556: case 568: case 643: return new ExecuteThirdParty(this, e, action, err).run();
                // Reaching an Else means the branch before it ran, so the task jumps to the End
                // If, which then runs as an ordinary action.
                case 43: e.index = findBlockPartner(e.task, e.index, 37, -1, 38); return Action.ActionResult.OK;
                case 104: case 113: case 114: case 116: case 117: case 118: case 125: case 294: case 295: case 331: case 425: case 426: case 427: case 735: case 173: case 450:
                    return new ExecuteNet(this, e, action, err).run();
                case 16: case 109: case 150: case 512: case 808: case 810: case 812: case 822: case 988: case 989:
                    return new ExecuteDisplay(this, e, action, err).run();
                case 119: case 901: case 902: case 332:
                    return new ExecuteLocation(this, e, action, err).run();
                case 38: return Action.ActionResult.OK;                   // End If
                case 300: return Action.ActionResult.OK;                  // Anchor: a label for Goto
                // For and End For keep their state in the execution's forStack and forItems.
                case 39: return runFor(e, action);
                case 445: case 447: case 449: case 451: case 453: case 192: case 443: case 455: case 657: case 490: case 459: case 101: case 156:
                    return new ExecuteMedia(this, e, action, err).run();
                case 188: case 187: case 189: case 190: case 191: case 193: case 185: case 176:
                    return new ExecuteImage(this, e, action, err).run();
                case 123: case 129: case 131: return new ExecuteScript(this, e, action, err).run();
                case 513: case 987: case 701: case 702: case 703: return new ExecuteInput(this, e, action, err).run();
                case 40: return endFor(e);
                case 100: case 105: case 166: case 543: case 566: case 877: case 165: case 567: case 59: case 440: case 915: case 157: case 158:
                    return new ExecuteSystem(this, e, action, err).run();
                case 139: case 142: case 159: case 161: case 153: case 140: case 152: case 155: case 544: case 546: case 162: case 148: case 147:
                    return new ExecuteTasker(this, e, action, err).run();
                case 90: case 41: case 250: case 111: case 733: case 734: case 731: case 909: case 95: case 97: case 99: case 42: case 296: case 910:
                    return new ExecutePhone(this, e, action, err).run();
                // Goto only writes e.index; runExecution makes the jump.
                case 135: return runGoto(e, action);
                case 664: case 665: return new ExecuteJava(this, e, action, err).run();
                case 341: case 343: case 346: case 347: case 348: case 349:
                    return new ExecuteTestActions(this, e, action, err).run();
                case 30:
                // Both codes run the same timed wait.
                case 35: return runWait(e, action);
                case 137: return runStop(e, action);
                case 102: case 342: case 376: case 400: case 404: case 405: case 406: case 408: case 409: case 410:
                case 412: case 415: case 416: case 417: case 420: case 422: case 475: case 476: case 775: case 776:
                case 900: case 667: case 124: return new ExecuteFiles(this, e, action, err).run();
                case 20: return runLoadApp(e, action, err);
                // Always reports OK.
                case 25: ContextUtils.goToHomeScreen(this); return Action.ActionResult.OK;
                case 344: return runTestApp(e, action, err);
                case 815: return runListApps(e, action);
                case 130: return runPerformTask(e, action);
                case 171: case 172: case 523: case 525: case 536: case 538: case 559: case 61: case 62:
                case 697: case 699: case 779: case 999:
                    return ExecuteAlert.run(this, action, e.vars, err);
                case 136: case 177: case 254: case 256: case 258: case 301: case 303: case 304: case 305:
                case 306: case 307: case 308: case 309: case 310: case 311: case 457:
                    return ExecuteAudio.run(this, action, e.vars, err);
                case 197: case 198: case 199: case 200: case 201: case 202: case 203: case 204:
                case 206: case 208: case 210: case 211: case 212: case 214: case 216: case 218: case 220:
                case 222: case 224: case 226: case 227: case 228: case 229: case 230: case 231: case 232:
                case 234: case 236: case 237: case 238: case 239: case 251: case 257: case 956: case 957:
                case 958: case 959:
                    return runSettingsDialog(action, e.vars, err);
                case 547: return runSetVariable(e, action);
                case 345: case 354: case 355: case 356: case 357: case 369: case 545: case 590:
                case 592: case 596: case 597: case 598: case 888: case 890:
                    return new ExecuteVariables(this, e, action, err).run();
                case 235: // Custom Setting: written and read back by the service's helper
                    return helper.runSecureSetting(action.getName(), action, e.vars) == -3 ? Action.ActionResult.Err : Action.ActionResult.OK;
                case 47: return runShowScene(e, action, SceneActivity.class);
                case 143: return runShowScene(e, action, SceneEdit.class);
                case 46: return runCreateScene(e, action);
                case 48:
                // Code 49 destroys the scene; code 48 only hides it.
                case 49: return runCloseScene(e, action, code == 49);
                case 194: return runTestScene(e, action);
                case 69: return runCreateElement(e, action);
                case 50: case 51: case 53: case 54: case 55: case 56: case 57: case 58: case 60: case 63: case 64:
                case 65: case 66: case 67: case 68: case 71: case 73: case 195: case 612:
                    return runElementAction(e, action);
                case 15: case 436: case 550: case 551: case 552: case 595: case 941:
                    return runDialogScene(e, action);
                // Clears the variable whose name argument 0 gives; an empty name is an error.
                case 549: {
                    String name = getVariableNameArg(action, 0, e.vars);
                    if (name == null) return Action.ActionResult.Err;
                    TaskerVariables.clearVarWithOptions(this, name, false, false, e.vars);
                    return Action.ActionResult.OK;
                }
                case 548:
                    // Argument 1 picks the long message over the short one.
                    if (action.getBoolArg(1).isTrue()) AppUtil.showLongMessage(this, getArgument(this, 0, action, e.vars));
                    else AppUtil.showShortMessage(this, getArgument(this, 0, action, e.vars));
                    return Action.ActionResult.OK;
                default:
                    // Every code not listed here runs through runRegistered.
                    return runRegistered(e, action, err);
            }
        } catch (Throwable t) {
            Logger.logThrowable(TAG, "action " + action.getName(), t);
            // The throwable's message becomes the error text; a throwable without one appends the
            // text "null".
            err.append(String.valueOf(t.getMessage()));
            return Action.ActionResult.Exception;
        }
    }

    /** An action of the registry: its definition makes the runner, whose exit code tells. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private Action.ActionResult runRegistered(Execution e, Action action, SpannableStringBuilder err) {
        // Plugin codes are checked first and never reach the registry.
        if (ActionInfoUtil.isPlugin(action.getCode())) return runPlugin(e, action, err);
        ActionList all = ActionRegistry.getAllActions();
        int code = action.getCode();
        // A code with no registered definition fails with a fixed text rather than throwing.
        if (!all.hasActionCode(code)) {
            err.append("no runner for this action");
            Logger.warn(TAG, "no runner for action " + code + " (" + action.getName() + ")");
            return Action.ActionResult.Err;
        }
        ActionBase definition = all.getActionAt(code);
        // The runner gets the execution's own variables, so what it stores is seen by later
        // actions.
        ActionRunner runner = definition.createHelper(this, action, e.vars);
        // The runner is told which task it runs in.
        runner.setRunningTask(e.task);
        int exit = runner.execute();
        if (exit == -4) e.index = -1;   // Return with Stop: the task ends here
        if (exit == -3) {
            // A runner's failure takes its text from %errmsg as that variable stands after the
            // run.
            String msg = e.vars.getString("%errmsg");
            if (msg != null) err.append(msg);
            return Action.ActionResult.Err;
        }
        return Action.ActionResult.OK;
    }

    /**
     * A plugin's action: its fire broadcast with the settings that its edit screen saved (argument
     * 0), their variables replaced. With a timeout (argument 3), the task waits for the plugin's
     * finished intent and takes the variables that it returns.
     */
    private Action.ActionResult runPlugin(Execution e, Action action, SpannableStringBuilder err) {
        ActionLimits.init(this);
        // Argument 0 holds the saved settings, with their variables replaced from the task's
        // locals.
        Bundle settings = action.getBundleArg(0).toBundle(this, e.vars, "plugin");
        // This key is taken out before the settings go to the plugin.
        settings.remove("net.ixletro.android.tasker.subbundled");
        Intent fire = ActionLimits.getPluginIntent(this, ActionLimits.PluginType.Action, action.getCode(), settings);
        // No intent means no installed plugin answers this code.
        if (fire == null) {
            err.append("plugin not installed or without its receiver");
            return Action.ActionResult.Err;
        }
        fire.putExtra(EXTRA_PLUGIN_BUNDLE, settings);
        int timeoutSeconds = getIntParam(action, 3);
        // A timeout of 0 or less fires the broadcast and moves on at once, without waiting for any
        // result.
        if (timeoutSeconds <= 0) {
            sendBroadcast(fire);
            return Action.ActionResult.OK;
        }
        // A fresh blank intent marks the wait. The check compares identity, so only a different
        // intent stored by handleIntent ends it.
        Intent waiting = new Intent(), result;
        // The entry exists before the broadcast, so even a plugin that answers at once finds it
        // for handleIntent's replace.
        pluginResults.put(e.id, waiting);
        fire.putExtra(EXTRA_PLUGIN_COMPLETION, ActionLimits.createPluginFinishedIntent(this, e.id));
        sendBroadcast(fire);
        // Example: a timeout of 10 sets the end 10000 ms from now on the elapsed-realtime clock,
        // which keeps counting through deep sleep.
        await(e, SystemClock.elapsedRealtime() + 1000L * timeoutSeconds, () -> pluginResults.get(e.id) != waiting);
        // Removed however the wait ended, so a later finished intent for this id is dropped.
        result = pluginResults.remove(e.id);
        if (result == waiting) {
            err.append("plugin timed out");
            return Action.ActionResult.Err;
        }
        // Variables that the plugin returns in the finished intent's extras go into the task's
        // locals before the result code is judged.
        ActionLimits.getReturnedVars(result.getExtras(), e.vars);
        // A missing result code counts as success.
        return result.getIntExtra(EXTRA_PLUGIN_RESULT, Activity.RESULT_OK) == Activity.RESULT_OK ? Action.ActionResult.OK : Action.ActionResult.Err;
    }

    /** Load App: the app's activity (its launch activity when none is named), with the data as its URI. */
    private Action.ActionResult runLoadApp(Execution e, Action action, SpannableStringBuilder err) {
        AppArg app = action.getAppArg(this, 0, e.vars);
        String pkg = app.getPackageName(), cls = app.getClassName();
        // No package gives no intent. A package without a class uses the launch intent, which is
        // null for an app with no launcher activity.
        Intent intent = TextUtils.isEmpty(pkg) ? null : TextUtils.isEmpty(cls)
                ? getPackageManager().getLaunchIntentForPackage(pkg) : new Intent(Intent.ACTION_MAIN).setClassName(pkg, cls);
        if (intent == null) {
            err.append("no app to launch: ").append(String.valueOf(pkg));
            return Action.ActionResult.Err;
        }
        String data = getArgument(this, 1, action, e.vars);
        // An empty data argument leaves the intent without a URI.
        if (!TextUtils.isEmpty(data)) intent.setData(android.net.Uri.parse(data));
        if (action.getBoolArg(2).isTrue()) intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        if (action.getBoolArg(3).isTrue()) intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // Always added, since the activity is started from the service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return AppUtil.startActivitySafely(this, intent) ? Action.ActionResult.OK : Action.ActionResult.Err;
    }

    /** Test App: the app test of type argument 0 on argument 1, into the variable of argument 2. */
    private Action.ActionResult runTestApp(Execution e, Action action, SpannableStringBuilder err) {
        // The target variable is read first, so an empty name fails before the test runs.
        String var = getVariableNameArg(action, 2, e.vars);
        if (var == null) return Action.ActionResult.Err;
        TestResult r = TestFunctions.AppTests.runTest(this, action.getName(), getIntParam(action, 0),
                getArgument(this, 1, action, e.vars), e.vars, var);
        // When the test has stored its result itself, nothing more is written.
        if (r.handled) return Action.ActionResult.OK;
        if (r.value == null) {
            err.append("no result");
            return Action.ActionResult.Err;
        }
        TaskerVariables.storeValueInternal(this, var, r.value, true, e.vars, action.getName());
        return Action.ActionResult.OK;
    }

    /** List Apps: the packages of the launchable apps (type 0) or of all (type 1) whose label or
     *  package matches, sorted by label, into the array of argument 2. */
    private Action.ActionResult runListApps(Execution e, Action action) {
        android.content.pm.PackageManager pm = getPackageManager();
        List<String> packages = new ArrayList<>();
        // Type 0 lists apps with a launcher activity; a package with several such activities is
        // added once.
        if (getIntParam(action, 0) == 0) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            for (android.content.pm.ResolveInfo ri : pm.queryIntentActivities(launcher, 0))
                if (!packages.contains(ri.activityInfo.packageName)) packages.add(ri.activityInfo.packageName);
        } else
            for (android.content.pm.ApplicationInfo ai : pm.getInstalledApplications(0)) packages.add(ai.packageName);
        // An empty pattern matches every package.
        String match = getArgument(this, 1, action, e.vars);
        List<String[]> found = new ArrayList<>();
        for (String p : packages) {
            String label = PackageUtil.getAppLabel(pm, p);
            // A package matches by its name or its label; an app without a label is sorted and
            // stored by its package name.
            if (TextUtils.isEmpty(match) || ConditionEval.matchesPattern(match, p) || (label != null && ConditionEval.matchesPattern(match, label)))
                found.add(new String[]{ label == null ? p : label, p });
        }
        // Sorted case-insensitively by label, so "alpha" comes before "Beta".
        Collections.sort(found, (a, b) -> a[0].compareToIgnoreCase(b[0]));
        List<String> result = new ArrayList<>();
        for (String[] f : found) result.add(f[1]);
        String var = getVariableNameArg(action, 2, e.vars);
        if (var == null) return Action.ActionResult.Err;
        // The old array's indexed variables are cleared first, so no elements from a longer
        // earlier list remain.
        TaskerVariables.clearIndexedVars(this, var, e.vars);
        TaskerVariables.storeList(this, var, result, e.vars);
        return Action.ActionResult.OK;
    }

    /** Past a failed If: the first Else whose condition holds (an Else If's; a plain Else's always does), else past End If. */
    private int elseBranch(Execution e, int from) {
        // Example: If at 0 fails, Else at 3 fails, Else at 6, End If at 9: p becomes 3, its
        // condition fails, p becomes 6, and if that holds the run goes on at 7.
        int p = findBlockPartner(e.task, from, 37, 43, 38);
        while (p < e.task.actionCount() && e.task.getAction(p).getCode() == 43
                && !e.task.getAction(p).evaluateConditions(this, false, e.task, e.vars, "exe"))
            p = findBlockPartner(e.task, p, 37, 43, 38);
        // Returns one past the chosen Else or End If; with no End If, p is the action count and
        // the run goes past the task's end.
        return p + 1;
    }

    /** The index of the action that closes (or splits) the block opened at index. */
    private static int findBlockPartner(Task task, int index, int open, int middle, int close) {
        // Example: from an If at 0, with an If at 1, End If at 2 and Else at 3, depth rises to 1
        // at 1 and falls to 0 at 2, and 3 is returned as a middle at depth 0. For blocks are
        // searched with a middle of -1.
        int depth = 0;
        for (int i = index + 1; i < task.actionCount(); i++) {
            int c = task.getAction(i).getCode();
            if (c == open) depth++;
            else if (c == close) {
                if (depth == 0) return i;
                depth--;
            } else if (c == middle && depth == 0) return i;
        }
        // With no partner, the action count is returned, so callers jump past the task's end.
        return task.actionCount();
    }

    /** A settings dialog: the settings screen that ActionInfoUtil names for the code (an app's own with App Settings and an app). */
    private Action.ActionResult runSettingsDialog(Action action, Bundle vars, SpannableStringBuilder err) {
        int code = action.getCode();
        // The description table gives the settings screen's intent action for the code.
        String screen = ActionInfoUtil.getDescriptions().get(code);
        Intent intent = (code == 251 || code == 257) ? ActionInfoUtil.getSettingsIntent(screen) : new Intent(screen);
        // Only code 216 reads a package; a non-empty one opens that app's details screen instead.
        String pkg = (code == 216) ? getArgument(this, 0, action, vars) : "";
        if (!pkg.isEmpty()) intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.fromParts("package", pkg, null));
        // A screen that no activity answers is an error, not a failed start.
        if (intent.resolveActivity(getPackageManager()) == null) {
            err.append("no settings screen for ").append(intent.toString());
            return Action.ActionResult.Err;
        }
        launchActivity(intent, true);
        return Action.ActionResult.OK;
    }

    /**
     * Show Scene and Edit Scene: the scene, named by argument 0, on its screen or in its editor.
     * Show Scene hands its display arguments to the screen (an overlay mode needs the permission to
     * draw over other apps) and, unless it continues the task immediately, waits until the scene
     * is off the screen.
     */
    private Action.ActionResult runShowScene(Execution e, Action action, Class<?> screen) {
        String name = getArgument(this, 0, action, e.vars);
        Intent intent = new Intent(this, screen).putExtra(SceneActivity.EXTRA_SCENE_NAME, name);
        // Only Show Scene waits, and not when argument 7 is set.
        boolean show = action.getCode() == 47, wait = show && !action.getBoolArg(7).isTrue();
        int mode = getIntParam(action, 1);
        // Edit Scene may open a name the data lacks, but Show Scene then fails.
        if (show && !TaskerDataStore.getActiveData(this).hasScene(name)) return Action.ActionResult.Err;
        // Any mode whose ordinal is below Dialog's counts as an overlay here.
        if (show && mode < Scene.SceneMode.Dialog.ordinal() && !ManifestPermissions.canDrawOverlays(this)) {
            Logger.logWarning(TAG, "show scene " + name + ": no permission to draw over other apps");
            return Action.ActionResult.Err;
        }
        if (show) intent.putExtra(SceneActivity.EXTRA_MODE, mode).putExtra(SceneActivity.EXTRA_OFFSETS, new int[]{ getIntParam(action, 2), getIntParam(action, 3) })
                .putExtra(SceneActivity.EXTRA_ANIMATION, getIntParam(action, 4)).putExtra(SceneActivity.EXTRA_EXIT_BUTTON, action.getBoolArg(5).isTrue())
                .putExtra(SceneActivity.EXTRA_KEYGUARD, action.getBoolArg(6).isTrue()).putExtra(SceneActivity.EXTRA_ANSWER, wait);
        // An answer left by an earlier close of the same scene is dropped before the new one
        // opens, so the wait below doesn't end at once.
        dialogAnswers.remove(name);
        if (show) SceneActivity.createScene(TaskerDataStore.getActiveData(this), name);   // element actions that follow change it at once
        launchActivity(intent, true);
        // Without a wait the result is OK; a wait that a stop ended gives Err.
        return (!wait || awaitDialog(e, name) != null) ? Action.ActionResult.OK : Action.ActionResult.Err;
    }

    /** The scene of that name on the screen now (a dialog's copy too), else its created copy, else null. */
    private Scene sceneNamed(String name) {
        // A shown scene wins over the created copy of the same name.
        Scene shown = SceneActivity.getShownScene(name);
        return (shown != null) ? shown : SceneActivity.getCreatedScene(name);
    }

    /** Create Scene: a copy of the data's scene gets its views, off the screen, ready to be changed and shown. */
    private Action.ActionResult runCreateScene(Execution e, Action action) {
        String name = getArgument(this, 0, action, e.vars);
        TaskerDataStore data = TaskerDataStore.getActiveData(this);
        // An unknown name fails before anything is built.
        if (!data.hasScene(name)) return Action.ActionResult.Err;
        Scene scene = SceneActivity.createScene(data, name);
        // The views are built on the main thread, and only if the copy has none; the action
        // returns OK before that has run.
        RxUtils.runOnMainThread(() -> {
            if (!scene.hasView()) SceneActivity.showScene(this, scene, null, getResources().getConfiguration().orientation);
        });
        return Action.ActionResult.OK;
    }

    /** Hide Scene and Destroy Scene: off the screen; a destroyed scene loses its views, shown or not. */
    private Action.ActionResult runCloseScene(Execution e, Action action, boolean destroy) {
        String name = getArgument(this, 0, action, e.vars);
        // Always OK, even for a name that is neither shown nor created.
        RxUtils.runOnMainThread(() -> SceneActivity.closeScene(this, name, destroy));
        return Action.ActionResult.OK;
    }

    /** Test Scene: its status (visible, hidden, uncreated) or its elements' names, into the variable of argument 2. */
    private Action.ActionResult runTestScene(Execution e, Action action) {
        String name = getArgument(this, 0, action, e.vars);
        // Falls back to the data's scene, so a scene that was never created can still have its
        // element names listed.
        Scene scene = (sceneNamed(name) != null) ? sceneNamed(name) : TaskerDataStore.getActiveData(this).getScene(name);
        String result;
        // Type 0 stores the status and needs no scene; other types store the element names, comma
        // separated, and need one.
        if (getIntParam(action, 1) == 0)
            result = (SceneActivity.getShownScene(name) != null) ? "visible" : (scene != null && scene.hasView()) ? "hidden" : "uncreated";
        else if (scene == null) return Action.ActionResult.Err;
        else {
            List<String> names = new ArrayList<>();
            for (int i = 0; i < scene.getElementCount(); i++) names.add(scene.getElement(i).getName());
            result = TextUtils.join(",", names);
        }
        TaskerVariables.storeValueInternal(this, getVariableNameArg(action, 2, e.vars), result, true, e.vars, action.getName());
        return Action.ActionResult.OK;
    }

    /** Element Create: an element of the type of argument 1, visible or not, with the text of argument 3 if it shows text. */
    private Action.ActionResult runCreateElement(Execution e, Action action) {
        Scene scene = sceneNamed(getArgument(this, 0, action, e.vars));
        if (scene == null) return Action.ActionResult.Err;
        // The element type is picked by index from argument 1; an index out of range throws, which
        // runAction reports as Exception.
        SceneElement.ElementType type = SceneElement.elementTypesExceptProperties()[getIntParam(action, 1)];
        boolean visible = action.getBoolArg(2).isTrue();
        String content = getArgument(this, 3, action, e.vars);
        // The element is added on the main thread, after the action has returned OK.
        RxUtils.runOnMainThread(() -> {
            SceneElement el = scene.addNewElement(this, type);
            if (el == null) return;
            el.setVisible(visible);
            // The text applies only to text elements, and only when it is not empty.
            if (el instanceof TextElement2 && !content.isEmpty()) ((TextElement2) el).setTextValue(content);
            el.postUpdateUi(this, scene.getBundle());
        });
        return Action.ActionResult.OK;
    }

    /** The orientations that the argument (Any, Portrait, Landscape) names. */
    private Scene.Orientation[] orientationsArg(Action action, int index) {
        int o = getIntParam(action, index);
        // Example: 0 gives every orientation, 1 the first one listed, 2 the second.
        return (o == 0) ? Scene.Orientation.values() : new Scene.Orientation[]{ Scene.Orientation.values()[o - 1] };
    }

    /**
     * The actions on the elements that argument 1 matches (a pattern) in the scene of argument 0;
     * a shown element's view follows. Element Test stores what argument 2 asks into argument 3's variable.
     */
    private Action.ActionResult runElementAction(Execution e, Action action) {
        Scene scene = sceneNamed(getArgument(this, 0, action, e.vars));
        String match = getArgument(this, 1, action, e.vars);
        List<SceneElement> elements = new ArrayList<>();
        // With no scene the list stays empty and the action fails.
        for (int i = 0; scene != null && i < scene.getElementCount(); i++)
            if (ConditionEval.matchesPattern(match, scene.getElement(i).getName())) elements.add(scene.getElement(i));
        if (elements.isEmpty()) return Action.ActionResult.Err;
        int code = action.getCode();
        // Elements are changed in order; one of the wrong type fails the action, and the earlier
        // ones keep their changes.
        for (SceneElement el : elements) {
            if (!SceneElement.typesWithFlag(code).contains(el.getType())) return Action.ActionResult.Err;   // the types that the element table lists
            switch (code) {
                case 50:
                    // The setter follows the element's class; any other class is treated as
                    // checkable.
                    if (el instanceof SliderElement) ((SliderElement) el).setCurrentValue(getIntParam(action, 2));
                    else if (el instanceof PickerElement) ((PickerElement) el).setValueAndNotify(getIntParam(action, 2));
                    else if (el instanceof SpinnerElement) ((SpinnerElement) el).selectItem(this, getIntParam(action, 2) - 1);   // numbered from 1, as %tap_index
                    else ((CheckableElement) el).setCheckedState(getIntParam(action, 2));
                    break;
                case 53: {
                    WebElement web = (WebElement) el;
                    WebElement.WebControl control = WebElement.WebControl.values()[getIntParam(action, 2)];
                    // The URL is stored on the element even when it has no view yet.
                    if (control == WebElement.WebControl.LoadUrl) web.setUrl(getArgument(this, 3, action, e.vars));
                    // Web view calls run on the main thread; an element without a view skips them.
                    RxUtils.runOnMainThread(() -> {
                        MyWebView view = web.getWebView();
                        if (view == null) return;
                        if (control == WebElement.WebControl.LoadUrl) view.loadUrl(web.resolveUrl(this));
                        else if (control == WebElement.WebControl.Stop) view.stopLoading();
                        else if (control == WebElement.WebControl.Reload) view.reload();
                        else if (control == WebElement.WebControl.GoBack) view.goBack();
                        else view.goForward();
                    });
                    break;
                }
                case 55:
                case 56: {   // a shape's own colours and border, else those of the element's background
                    // Example: code 55 on a button changes its background shape's start and end
                    // colours.
                    ShapeElement shape = el instanceof ShapeElement ? (ShapeElement) el : el.getBackground();
                    ShadedShape props = shape.getProps();
                    if (code == 55) {
                        props.setStartColor(getArgument(this, 2, action, e.vars));
                        props.setEndColor(getArgument(this, 3, action, e.vars));
                    } else {
                        props.setStrokeWidth(getIntParam(action, 2));
                        props.setPaintColor(getArgument(this, 3, action, e.vars));
                    }
                    // saveProps keeps the changed properties on the shape.
                    shape.saveProps();
                    break;
                }
                case 60: {
                    ActionIcon icon = action.getIcon(8);
                    // Argument 8's icon is optional; a marker that can't be added fails the
                    // action.
                    if (!((CameraUtils) el).addMarker(getArgument(this, 2, action, e.vars), getArgument(this, 3, action, e.vars),
                            getIntParam(action, 5), getArgument(this, 4, action, e.vars), getIntParam(action, 6),
                            getArgument(this, 7, action, e.vars), icon.isEmpty() ? null : icon.getDrawable(this), false))
                        return Action.ActionResult.Err;
                    break;
                }
                case 63: {
                    String position = getArgument(this, 2, action, e.vars);
                    // An empty position clears every marker; removing an unknown one fails.
                    if (position.isEmpty()) ((CameraUtils) el).clearMarkers();
                    else if (!((CameraUtils) el).removeMarker(position)) return Action.ActionResult.Err;
                    break;
                }
                case 64:
                    // blockingGet makes the task thread wait for the map operation's result.
                    if (!((CameraUtils) el).runMapOp(CameraUtils.MapOp.values()[getIntParam(action, 2)], getArgument(this, 3, action, e.vars)).blockingGet())
                        return Action.ActionResult.Err;
                    break;
                case 612:
                    if (!((VideoElement) el).perform(VideoElement.VideoAction.values()[getIntParam(action, 2)], getArgument(this, 3, action, e.vars)))
                        return Action.ActionResult.Err;
                    break;
                case 66:
                    if (el instanceof ImageElement) ((ImageElement) el).setImageVariable(action.getIcon(2));
                    else if (el instanceof SliderElement) ((SliderElement) el).setThumbIcon(action.getIcon(2));
                    else ((ButtonElement) el).setClickAction(action.getIcon(2));
                    break;
                // Argument 2 is passed on as requestFocus's second flag.
                case 68: el.requestFocus(true, action.getBoolArg(2).isTrue()); break;
                case 51: ((TextElement2) el).applyText(getArgument(this, 3, action, e.vars), TextElement2.InsertMode.values()[getIntParam(action, 2)]); break;
                case 54: ((TextElement2) el).setColorString(getArgument(this, 2, action, e.vars)); break;
                case 71: ((TextElement2) el).setSizeLevel(getIntParam(action, 2)); break;
                case 65: el.setVisible(action.getBoolArg(2).isTrue()); break;
                case 57:
                case 58:
                    // Position or size is set for each orientation that argument 2 names.
                    for (Scene.Orientation o : orientationsArg(action, 2)) {
                        if (code == 57) {
                            el.setXIn(o, getIntParam(action, 3));
                            el.setYIn(o, getIntParam(action, 4));
                        } else {
                            el.setWidthIn(o, getIntParam(action, 3));
                            el.setHeightIn(o, getIntParam(action, 4));
                        }
                    }
                    el.postUpdateGui();
                    break;
                case 67: {
                    int depth = getIntParam(action, 2);
                    // Depth changes and removal run on the main thread, after the action's result.
                    RxUtils.runOnMainThread(() -> scene.setDepth(el, depth));
                    break;
                }
                case 73: RxUtils.runOnMainThread(() -> scene.removeElement(el)); break;
                case 195: {
                    // depth counts the element's place in the scene from 1, so the first element
                    // has depth 1.
                    int test = getIntParam(action, 2), depth = 1;
                    while (scene.getElement(depth - 1) != el) depth++;
                    String[] values = { el.getX() + "," + el.getY(), el.getWidth() + "," + el.getHeight(), el.getTitle(this),
                            String.valueOf(el.isVisible()), String.valueOf(depth) };
                    // A test type beyond the five values fails the action.
                    if (test >= values.length) return Action.ActionResult.Err;
                    TaskerVariables.storeValueInternal(this, getVariableNameArg(action, 3, e.vars), values[test], true, e.vars, action.getName());
                    break;
                }
            }
            // Each changed element is updated with the scene's bundle.
            el.postUpdateUi(this, scene.getBundle());
        }
        return Action.ActionResult.OK;
    }

    /**
     * The dialog actions (Popup, Menu, Popup Task Buttons, HTML Popup, Lock, the queries): the
     * scene that the layout argument names (a copy of the user's scene of that name, so that the
     * data keeps its own, else the built-in one), set up from the action's arguments and shown;
     * the argument after the layout, where the action has one, is the timeout in seconds, and the
     * one after that whether it shows over the keyguard.
     */
    private Action.ActionResult runDialogScene(Execution e, Action action) {
        // The secondary code is the index of the layout argument; the timeout and keyguard
        // arguments follow it.
        int code = action.getCode(), arg = ActionInfoUtil.getSecondaryCode(code);
        String layout = getArgument(this, arg, action, e.vars);
        TaskerDataStore data = TaskerDataStore.getActiveData(this);
        // A user scene with the layout's name is copied, else a built-in one is looked up by name;
        // if both fail, one is made for the code.
        Scene scene = data.hasScene(layout) ? data.getScene(layout).createScene() : ActionInfoUtil.getSceneIcon(this, layout);
        if (scene == null) scene = ActionInfoUtil.createScene(this, code, arg);
        ActionInfoUtil.setupScene(this, data, scene, action, arg, e.vars);
        if (code == 552) {   // Popup Task Buttons: the shown buttons, in order, run the tasks named by arguments 2 to 4
            List<Task> tasks = new ArrayList<>();
            for (int i = 2; i <= 4; i++)
                if (!getArgument(this, i, action, e.vars).isEmpty()) tasks.add(data.getTaskByName(getArgument(this, i, action, e.vars)));
            // Example: with tasks named in arguments 2 and 4 and Button1 hidden, Button2 gets the
            // first task and Button3 the second.
            for (int i = 1, n = 0; i <= 3 && n < tasks.size(); i++) {
                SceneElement button = scene.getElement("Button" + i);
                Task task = (button != null && button.isVisible()) ? tasks.get(n++) : null;
                if (task != null) button.setEventTask(SceneElement.EventType.Click, task.getId());
            }
        }
        // Codes 15 and 436 have no timeout argument and get 0.
        int timeout = (code == 15 || code == 436) ? 0 : getIntParam(action, arg + 1);
        String name = scene.getName();
        dialogAnswers.remove(name);
        // Only Query Variable asks for an answer and only 552 closes on a task; code 15 passes
        // argument 1 as its code and may forbid cancelling through argument 2.
        launchActivity(new Intent(this, SceneActivity.class).putExtra(SceneActivity.EXTRA_SCENE, scene.toPackedObject(0).toBundle())
                .putExtra(SceneActivity.EXTRA_TIMEOUT, timeout).putExtra(SceneActivity.EXTRA_ANSWER, code == 595)
                .putExtra(SceneActivity.EXTRA_CODE, code == 15 ? getArgument(this, 1, action, e.vars) : null)
                .putExtra(SceneActivity.EXTRA_ALLOW_CANCEL, code != 15 || action.getBoolArg(2).isTrue())
                .putExtra(SceneActivity.EXTRA_KEYGUARD, code != 15 && code != 436 && action.getBoolArg(arg + 2).isTrue())
                .putExtra(SceneActivity.EXTRA_CLOSE_ON_TASK, code == 552), true);
        // Every dialog but Query Variable returns at once.
        if (code != 595) return Action.ActionResult.OK;
        // Query Variable waits for the answer, which goes into the variable of argument 1
        String[] answer = awaitDialog(e, name);
        // A null answer, from cancelling or a timeout, fails.
        if (answer == null || answer[0] == null) return Action.ActionResult.Err;
        TaskerVariables.storeValueInternal(this, getVariableNameArg(action, 1, e.vars), answer[0], true, e.vars, action.getName());
        return Action.ActionResult.OK;
    }

    /**
     * Waits until the scene of that name that the task waits on has closed: its answer, or null if
     * the task stopped. Meanwhile the tasks queued run (the scene's own element tasks among them).
     */
    private String[] awaitDialog(Execution e, String name) {
        // The end never comes, so only the scene's answer, a stop or shutdown ends the wait.
        await(e, Long.MAX_VALUE, () -> dialogAnswers.containsKey(name));
        // Taking the answer out keeps it from ending a later wait on the same name; after a stop
        // it is absent unless the scene closed meanwhile, which gives null.
        return dialogAnswers.remove(name);
    }

    /** A dialog that a task waits on closed: with the text answered, or null (cancelled, timed out). */
    public static void dialogClosed(String sceneName, String answer) {
        // A later close of the same name replaces an answer not yet taken.
        dialogAnswers.put(sceneName, new String[]{ answer });
        ExecuteService s = instance;
        if (s != null) s.resume();
    }

    private Action.ActionResult runFor(Execution e, Action action) {
        String var = getVariableNameArg(action, 0, e.vars);
        String itemsText = getArgument(this, 1, action, e.vars);
        List<String> items = new ArrayList<>();
        // Example: "a,,b,c" gives a, b and c, since empty pieces are skipped.
        for (String s : itemsText.split(",")) if (!s.isEmpty()) items.add(s);
        // With no items the loop body is skipped, and the run goes on past its End For.
        if (items.isEmpty()) {
            e.index = findBlockPartner(e.task, e.index, 39, -1, 40) + 1;
            return Action.ActionResult.OK;
        }
        // The For's own index is kept so that End For can return to it and read its variable
        // argument.
        e.forStack.add(new int[]{ e.index });
        e.forItems.add(items);
        // The first item is stored now and taken off the list; End For takes the rest one by one.
        TaskerVariables.storeValueInternal(this, var, items.remove(0), true, e.vars, action.getName());
        return Action.ActionResult.OK;
    }

    private Action.ActionResult endFor(Execution e) {
        int top = e.forStack.size() - 1;
        // An End For with no open For does nothing.
        if (top < 0) return Action.ActionResult.OK;
        List<String> items = e.forItems.get(top);
        int forIndex = e.forStack.get(top)[0];
        // With no items left the loop closes, and the run goes on after End For.
        if (items.isEmpty()) {
            e.forStack.remove(top);
            e.forItems.remove(top);
            return Action.ActionResult.OK;
        }
        Action forAction = e.task.getAction(forIndex);
        // The variable name is read again from the For action, with the current variables.
        TaskerVariables.storeValueInternal(this, getVariableNameArg(forAction, 0, e.vars), items.remove(0), true, e.vars, forAction.getName());
        // The run resumes at the body's first action rather than the For itself, so the item list
        // is not read again.
        e.index = forIndex + 1;
        return Action.ActionResult.OK;
    }

    /** Goto: type 0 an action number (from 1), 1 the action with the label given, 2 Top of Loop (the innermost
     *  open For's next item through its End For, without one the task's start), 3 End of Loop (past that End For,
     *  without one past the task's end). */
    private Action.ActionResult runGoto(Execution e, Action action) {
        // type is read without the task's variables.
        int type = action.getIntArg(0).getValue(), top = e.forStack.size() - 1;
        if (type >= 2) {
            // Outside any For, Top of Loop restarts at 0, and End of Loop ends the task by moving
            // past its last action.
            if (top < 0) e.index = (type == 2) ? 0 : e.task.actionCount();
            else {
                // Clearing the items makes the End For close the loop.
                if (type == 3) e.forItems.get(top).clear();
                // Both types jump to the End For, which then runs: with items left it starts the
                // next pass, with none it closes the loop.
                e.index = findBlockPartner(e.task, e.forStack.get(top)[0], 39, -1, 40);
            }
        } else if (type == 0) {
            int n = getIntParam(action, 1);
            // Example: action number 3 gives index 2; 0 or a negative number gives 0.
            e.index = Math.max(0, n - 1);
        } else {
            String label = getArgument(this, 2, action, e.vars);
            // The first action with that label wins.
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
        // Example: 500 ms, 2 s and 1 minute give 500 + 1000 × (2 + 60 × 1) = 62500 ms; the long
        // arithmetic keeps large day counts from overflowing int.
        long millis = getIntParam(action, 0) + 1000L * (getIntParam(action, 1) + 60L * (getIntParam(action, 2)
                + 60L * (getIntParam(action, 3) + 24L * getIntParam(action, 4))));
        // The condition never holds, so only the time, a stop or shutdown ends the wait, and the
        // result is OK in every case.
        await(e, SystemClock.elapsedRealtime() + millis, () -> false);
        return Action.ActionResult.OK;
    }

    /** Stop: this task, or the running task named in argument 1. */
    private Action.ActionResult runStop(Execution e, Action action) {
        String name = getArgument(this, 1, action, e.vars);
        // An empty name stops this task after this action.
        if (TextUtils.isEmpty(name)) {
            e.index = -1;
            // Argument 0 makes stopping this task report Err.
            return action.getBoolArg(0).isTrue() ? Action.ActionResult.Err : Action.ActionResult.OK;
        }
        // Running matches are flagged and queued ones removed under one lock, so none moves
        // between the lists meanwhile; a match on this task's own name flags it too.
        synchronized (pending) {
            for (Execution other : running) if (name.equals(other.task.getName())) other.stopRequested = true;
            for (int i = pending.size() - 1; i >= 0; i--)
                if (name.equals(pending.get(i).task.getName())) pending.remove(i);
        }
        resume();   // one that waits ends now
        return Action.ActionResult.OK;
    }

    /**
     * Perform Task: queues the named task at the priority of argument 1 with %par1 and %par2; its
     * Return sets the variable of argument 4. With Stop (5) this task ends here; else it waits for
     * a child that returns a value or outranks it.
     */
    private Action.ActionResult runPerformTask(Execution e, Action action) {
        String name = getArgument(this, 0, action, e.vars);
        Task t = TaskerDataStore.getActiveData(this).getTaskByName(name);
        if (t == null) return Action.ActionResult.Err;
        Bundle vars = new Bundle();
        if (action.getBoolArg(6).isTrue()) {   // the caller's locals, or those that argument 7 names
            Map<String, String> passed = new java.util.HashMap<>();
            com.fenvolia.taskerm.util.TaskerExtensions.copyBundleToMap(e.vars, passed, true, action.getStringArg(7).getValue());
            for (Map.Entry<String, String> v : passed.entrySet()) vars.putString(v.getKey(), v.getValue());
            TaskerVariables.putCallerStack(e.task.getLabelOrId(), null, vars);   // the child's caller stays this task
        }
        // %par1 and %par2 come from arguments 2 and 3, expanded with this task's variables.
        vars.putString(Task.paramName(1), getArgument(this, 2, action, e.vars));
        vars.putString(Task.paramName(2), getArgument(this, 3, action, e.vars));
        int priority = getIntParam(action, 1);
        String returnVar = getVariableNameArg(action, 4, e.vars);
        // The priority is set on a copy, so the stored task keeps its own; executeTask reads the
        // priority from this copy.
        t = t.copy();
        t.setPriority(priority);
        // The child joins this execution's group, lists it as parent, and takes returnVar as the
        // target of its Return.
        int child = executeTask(this, t, 0, e.id, -1, e.group, returnVar, null, e.task.getLabelOrId(), vars);
        // With argument 5 the child is queued and this task ends; otherwise it waits only for a
        // return value or for a child that outranks it, such as priority 6 over 5.
        if (action.getBoolArg(5).isTrue()) e.index = -1;
        else if (returnVar != null || priority > e.priority) await(e, Long.MAX_VALUE, () -> find(child) == null);
        return Action.ActionResult.OK;
    }

    /** Variable Set: argument 1 into the variable named by argument 0, maths if asked, appended if asked. */
    private Action.ActionResult runSetVariable(Execution e, Action action) {
        String name = getVariableNameArg(action, 0, e.vars);
        if (name == null) return Action.ActionResult.Err;
        String value = getArgument(this, 1, action, e.vars);
        if (action.getBoolArg(3).isTrue()) {
            // A result that is not a number leaves the text as it was.
            Double d = new MathEvaluator().evaluate(value);
            // Example: 4.0 is stored as "4", and 2.5 as "2.5".
            if (d != null) value = (d == Math.rint(d)) ? Long.toString(d.longValue()) : d.toString();
        }
        if (action.getBoolArg(4).isTrue()) {
            String old = TaskerVariables.getValueWithBundle(this, name, e.vars);
            // Example: an old value "ab" and a value "c" give "abc"; an old value equal to the
            // variable's name is not prepended.
            if (old != null && !old.equals(name)) value = old + value;
        }
        TaskerVariables.storeValueInternal(this, name, value, true, e.vars, action.getName());
        return Action.ActionResult.OK;
    }
}
