/*
 * Robolectric tests drive ExecuteService through its static executeTask entry and check each
 * outcome through stored variables and the per-action results that a registered listener collects.
 * setUp creates the service and adds an ActionCallback that files every action's result and error
 * text under its execution id, and queues the id when that execution finishes. Tests block on that
 * queue through awaitFinished, which counts finishes without matching ids. Helpers build tasks
 * from actions, store named tasks for tearDown to delete, fake a plugin package, and hold the
 * single worker with a step-run task so that queue order can be checked. Tests with waits or
 * timeouts move the shadow clock forward.
 */
package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.text.SpannableStringBuilder;

import com.fenvolia.taskerm.plugin.ServicePluginFinished;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * ExecuteService runs a task's actions in order on its own thread: flow actions steer it,
 * conditions skip actions, variables carry values, and the registry's actions run through their
 * runners. A bound screen's ActionCallback hears each result; the test waits on it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExecuteServiceTest {

    private Application app;
    private ServiceController<ExecuteService> controller;
    /**
     * Execution ids pushed from the service's thread when an execution ends; the test polls with a
     * timeout, so a hung task fails the test instead of blocking it.
     */
    private final LinkedBlockingQueue<Integer> finished = new LinkedBlockingQueue<>();
    /**
     * Results per execution id, in the order notifyText reported them, so index 0 is the first
     * action's result; the lists are copy-on-write because the service thread appends while the
     * test thread reads.
     */
    private final Map<Integer, List<Action.ActionResult>> results = new ConcurrentHashMap<>();
    /**
     * Only non-empty error texts are kept, and a later one for the same execution replaces an
     * earlier one.
     */
    private final Map<Integer, String> errors = new ConcurrentHashMap<>();
    /**
     * Ids of tasks added to the data store, so tearDown can remove them again.
     */
    private final List<Integer> taskIds = new ArrayList<>();
    /**
     * Written on the callback thread and read by the test thread, hence volatile; it holds the
     * shadow clock's time, not wall time.
     */
    private volatile long finishedAt;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // create() runs onCreate, so the listener below is attached before any test queues a task.
        controller = Robolectric.buildService(ExecuteService.class).create();
        controller.get().addListener(new ExecuteService.ActionCallback() {
            public void getTaskStates(int exeID, int flags) {
                // Set before the id is queued, so a test that has polled the id sees the finishing
                // time.
                finishedAt = SystemClock.elapsedRealtime();
                finished.add(exeID);
            }
            public void notifyStatus(int exeID, int actionIndex, int flags) { }
            public void notifyChange(int exeID, int stageIndex, int actionCode, int sflags) { }
            public void notifyText(int exeID, int stageIndex, int actionCode, Action.ActionResult status,
                                   SpannableStringBuilder err, int sflags, int nextStageIndex) {
                // The list is created on the first result of an execution.
                results.computeIfAbsent(exeID, k -> new CopyOnWriteArrayList<>()).add(status);
                if (err.length() > 0) errors.put(exeID, err.toString());
            }
        });
    }

    @After
    public void tearDown() {
        // Executions are stopped before the service is destroyed, so no worker carries on into the
        // next test.
        ExecuteService.stopAll(app);
        controller.destroy();
        TaskerDataStore data = TaskerDataStore.getActiveData(app);
        for (int id : taskIds) data.deleteTask(id);
    }

    /** Waits until count executions have finished. */
    private void awaitFinished(int count) throws InterruptedException {
        // Each finish may take up to 20 s; a null poll fails with "task finished". Finishes of
        // child executions count too, which is why some tests wait for more than one.
        for (int i = 0; i < count; i++) assertNotNull("task finished", finished.poll(20, TimeUnit.SECONDS));
    }

    private int run(Task t) throws InterruptedException {
        // The returned id is the key into results and errors; only one finish is awaited, so tasks
        // that start further executions must wait for the rest themselves.
        int id = ExecuteService.executeTask(app, t, 0, -1, -1, -1, null, null, null, null);
        awaitFinished(1);
        return id;
    }

    /**
     * Argument 0 names the variable and argument 1 gives the value; tests that set argument 3
     * expect the value worked out as maths, and those that set argument 4 expect it appended.
     */
    private static Action set(String name, String value) {
        Action a = new Action(547);
        a.setArg(0, name);
        a.setArg(1, value);
        return a;
    }

    private static Action when(Action a, ConditionEval.ConditionOp op, String lhs, String rhs) {
        // Replaces whatever condition the action had with this single one.
        a.setCondition(new ActionCondition(new Condition(op, lhs, rhs)));
        return a;
    }

    private String global(String name) {
        return TaskerVariables.getStored(app, name);
    }

    private static Task task(Action... actions) {
        Task t = new Task(-1);
        for (Action a : actions) t.addAction(a);
        return t;
    }

    @Test
    public void actionsRunInOrderThroughIfElseAndForWithVariables() throws Exception {
        // With %num at 3, the maths flag makes "%num+4" come out as "7", the value asserted for
        // %Sum.
        Action maths = set("%Sum", "%num+4");
        maths.setArg(3, true);
        // With the append flag, each pass of the loop adds %item, so the items a, b, c leave
        // "abc".
        Action append = set("%Joined", "%item");
        append.setArg(4, true);
        Action forEach = new Action(39);
        forEach.setArg(0, "%item");
        forEach.setArg(1, "a,b,c");
        // Traced: %num is 3, so the first MoreThan 2 holds and %Then stays "big"; the second
        // LessThan 2 fails, so %Else gets "else"; the last action's EqualsString compares "3" with
        // "4" and fails, so %Skipped is never set.
        int id = run(task(
                set("%num", "3"),
                when(new Action(37), ConditionEval.ConditionOp.MoreThan, "%num", "2"),
                set("%Then", "big"),
                new Action(43),
                set("%Then", "small"),
                new Action(38),
                when(new Action(37), ConditionEval.ConditionOp.LessThan, "%num", "2"),
                set("%Else", "then"),
                new Action(43),
                set("%Else", "else"),
                new Action(38),
                forEach,
                append,
                new Action(40),
                maths,
                when(set("%Skipped", "1"), ConditionEval.ConditionOp.EqualsString, "%num", "4")));

        assertEquals("big", global("%Then"));
        assertEquals("else", global("%Else"));
        assertEquals("abc", global("%Joined"));
        assertEquals("7", global("%Sum"));
        assertEquals("", global("%Skipped"));
        List<Action.ActionResult> r = results.get(id);
        // The final result is the conditional set's, so IfFail here means its condition failed,
        // not an error.
        assertEquals(Action.ActionResult.IfFail, r.get(r.size() - 1));
    }

    @Test
    public void gotoWaitAndStopSteerTheTask() throws Exception {
        Action jump = new Action(135);
        // Type 1 with the label in argument 2; the test expects the action right after it to be
        // jumped over to the labelled wait.
        jump.setArg(0, 1);
        jump.setArg(2, "later");
        Action wait = new Action(30);
        // The assertion below expects this value to keep the task waiting at least 2000 ms.
        wait.setArg(1, 2);
        wait.setLabel("later");
        long start = SystemClock.elapsedRealtime();
        // Not run(), since that would block while the shadow clock stands still and the wait never
        // ends.
        ExecuteService.executeTask(app, task(jump, set("%Skipped", "1"), wait, set("%Done", "1"),
                new Action(137), set("%After", "1")), 0, -1, -1, -1, null, null, null, null);
        // the service waits on the device's clock, which the test moves on
        for (int i = 0; i < 100 && finished.poll(50, TimeUnit.MILLISECONDS) == null; i++)
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));

        // Both values come from the shadow clock, which the loop above moves 100 ms per empty 50
        // ms poll, so up to 10 s of device time pass.
        assertTrue(finishedAt >= start + 2000);
        assertEquals("", global("%Skipped"));
        assertEquals("1", global("%Done"));
        // The set after the stop action is expected never to run.
        assertEquals("", global("%After"));
    }

    private static Action gotoLoop(int type) {
        Action a = new Action(135);
        a.setArg(0, type);
        return a;
    }

    @Test
    public void gotoTopAndEndOfLoopContinueAndLeaveTheInnermostFor() throws Exception {
        Action forEach = new Action(39);
        forEach.setArg(0, "%item");
        forEach.setArg(1, "a,b,c,d");
        Action append = set("%Kept", "%item");
        append.setArg(4, true);
        // Traced over a, b, c, d: type 2 on b skips the append, type 3 on c leaves the loop, so
        // only a and c are kept; after the loop, type 3 outside any loop is expected to end the
        // task, so %PastEnd stays unset.
        run(task(forEach,
                when(gotoLoop(2), ConditionEval.ConditionOp.EqualsString, "%item", "b"),
                append,
                when(gotoLoop(3), ConditionEval.ConditionOp.EqualsString, "%item", "c"),
                new Action(40),
                set("%AfterLoop", "1"),
                gotoLoop(3),
                set("%PastEnd", "1")));

        assertEquals("ac", global("%Kept"));
        assertEquals("1", global("%AfterLoop"));
        assertEquals("", global("%PastEnd"));
    }

    @Test
    public void performTaskRunsTheNamedTaskWithItsParameters() throws Exception {
        // The child reads %par1 and %par2, which the perform action fills from its arguments 2 and
        // 3, giving "x-y".
        Task child = task(set("%Got", "%par1-%par2"));
        child.setName("Child");
        TaskerDataStore.getActiveData(app).addTask(child);
        taskIds.add(child.getId());
        Action perform = new Action(130);
        perform.setArg(0, "Child");
        perform.setArg(2, "x");
        perform.setArg(3, "y");
        // Names a task that is not stored; its result, index 1, must be Err.
        Action missing = new Action(130);
        missing.setArg(0, "NoSuchTask");

        int id = ExecuteService.executeTask(app, task(perform, missing), 0, -1, -1, -1, null, null, null, null);
        // One finish for the child execution and one for this task, in whichever order they come.
        awaitFinished(2);
        assertEquals("x-y", global("%Got"));
        assertEquals(Action.ActionResult.Err, results.get(id).get(1));
    }

    @Test
    public void everyRunnersFailureSetsTheTasksErrmsg() throws Exception {
        // Each failing action is followed by a set that copies %errmsg, so every runner's error
        // text can be read back afterwards.
        run(task(action(457, 0, "No Such Sound"), set("%Ring", "%errmsg"), new Action(523), set("%Note", "%errmsg"),
                action(142, "Nobody"), set("%Edit", "%errmsg"), set("%Srin", "x"), action(598, "%Srin", "("), set("%S4Err", "[%errmsg]")));
        assertEquals("no sound No Such Sound", global("%Ring"));
        assertEquals("no title", global("%Note"));
        assertEquals("no task Nobody", global("%Edit"));
        assertTrue(global("%S4Err"), global("%S4Err").startsWith("[Unclosed group near index 1"));   // the runner threw
    }

    @Test
    public void registryActionRunsThroughItsRunnerAndReportsItsError() throws Exception {
        Action query = new Action(364);
        // No alarm clock is set yet, so the query's first action fails and leaves its message in
        // %errmsg.
        int failed = run(task(query, set("%Error", "%errmsg")));
        assertEquals(Action.ActionResult.Err, results.get(failed).get(0));
        assertEquals("No alarm is set", global("%Error"));

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PendingIntent show = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // One hour ahead in wall-clock milliseconds; the second run must read back exactly this
        // value through %na_time_ms.
        long at = System.currentTimeMillis() + 3_600_000L;
        am.setAlarmClock(new AlarmManager.AlarmClockInfo(at, show), show);
        int ok = run(task(new Action(364), set("%Alarm", "%na_time_ms")));
        assertEquals(Action.ActionResult.OK, results.get(ok).get(0));
        assertEquals(String.valueOf(at), global("%Alarm"));

        // A code with no entry in the registry must end in Err rather than stop the execution.
        int unknown = run(task(new Action(99999)));
        assertEquals(Action.ActionResult.Err, results.get(unknown).get(0));
    }

    @Test
    public void widgetTapRunsItsPackedAction() throws Exception {
        TaskerAppWidgetProvider.runMacro(app, task(set("%Widget", "tapped")), 5);
        awaitFinished(1);
        assertEquals("tapped", global("%Widget"));
    }

    /** A task run step by step holds the worker until released: its step waits for the editor, and the tasks queued meanwhile wait in the queue. */
    private Runnable holdWorker() throws InterruptedException {
        // The step-run task stops before its action until released; the loop polls every 10 ms
        // with no upper bound.
        ExecuteService service = controller.get();
        int id = ExecuteService.executeTask(app, task(set("%Held", "1")), ExecuteService.TYPE_STEP, -1, -1, -1, null, null, null, null);
        while ((service.getTaskFlags(id) & ExecuteService.FLAG_WAITING_NEXT) == 0) Thread.sleep(10);
        // The held task then finishes too, which is why its callers count one extra finish.
        return () -> service.setTaskStopped(id, false);
    }

    @Test
    public void waitingTasksRunByPriority() throws Exception {
        Action low = set("%Order", "low");
        low.setArg(4, true);
        Action high = set("%Order", "high");
        high.setArg(4, true);
        Task lowTask = task(low);
        lowTask.setPriority(1);
        Task highTask = task(high);
        highTask.setPriority(9);
        // The worker is held before both tasks are queued, so neither can start ahead of the
        // other; the low-priority task is queued first.
        Runnable release = holdWorker();
        ExecuteService.executeTask(app, lowTask, 0, -1, -1, -1, null, null, null, null);
        ExecuteService.executeTask(app, highTask, 0, -1, -1, -1, null, null, null, null);
        release.run();
        awaitFinished(3);
        // "highlow" shows the priority 9 task ran before the priority 1 task although it was
        // queued second.
        assertEquals("highlow", global("%Order"));
    }

    @Test
    public void stopNamingAWaitingTaskTakesItOffTheQueue() throws Exception {
        Action stop = new Action(137);
        stop.setArg(1, "Later");
        Task stopper = task(stop);
        stopper.setPriority(9);
        Task later = task(set("%Later", "ran"));
        later.setName("Later");
        later.setPriority(2);
        Task last = task(set("%Last", "ran"));
        last.setPriority(1);
        // All three wait behind the held task; after release the stopper, at priority 9, runs
        // first and removes "Later" from the queue before its turn.
        Runnable release = holdWorker();
        for (Task t : new Task[] { later, stopper, last })
            ExecuteService.executeTask(app, t, 0, -1, -1, -1, null, null, null, null);
        release.run();
        awaitFinished(3);
        // The lowest-priority task is untouched by the stop and still runs.
        assertEquals("ran", global("%Last"));
        assertEquals("", global("%Later"));
    }

    private Task stored(String name, Action... actions) {
        Task t = task(actions);
        t.setName(name);
        TaskerDataStore.getActiveData(app).addTask(t);
        taskIds.add(t.getId());
        return t;
    }

    @Test
    public void elseIfIsTestedAndAPlainElseTakesWhatNoBranchMatched() throws Exception {
        // Traced: %num is 9, so LessThan 3 and EqualsString 5 both fail and only the plain else
        // sets %Branch.
        run(task(action(547, "%num", "9"),
                when(new Action(37), ConditionEval.ConditionOp.LessThan, "%num", "3"),
                action(547, "%Branch", "if"),
                when(new Action(43), ConditionEval.ConditionOp.EqualsString, "%num", "5"),
                action(547, "%Branch", "elseif"),
                new Action(43),
                action(547, "%Branch", "else"),
                new Action(38)));
        assertEquals("else", global("%Branch"));
    }

    @Test
    public void aTakenIfSkipsItsWholeElseWithANestedIfOrAFurtherElse() throws Exception {
        // %num is 1, so the outer branch is taken and the whole else part, nested block and its
        // further else included, is skipped; the action after the outer end still runs.
        run(task(action(547, "%num", "1"),
                when(new Action(37), ConditionEval.ConditionOp.LessThan, "%num", "3"),
                new Action(43),
                when(new Action(37), ConditionEval.ConditionOp.LessThan, "%num", "9"),
                new Action(38),
                action(547, "%Inner", "else"),
                new Action(38),
                action(547, "%After", "nested")));
        assertEquals("", global("%Inner"));
        assertEquals("nested", global("%After"));

        // An if followed by an else-if and a plain else must still let the action after the end
        // run.
        run(task(when(new Action(37), ConditionEval.ConditionOp.LessThan, "%num", "3"),
                when(new Action(43), ConditionEval.ConditionOp.EqualsString, "%num", "5"),
                new Action(43),
                new Action(38),
                action(547, "%After", "chain")));
        assertEquals("chain", global("%After"));
    }

    @Test
    public void anchorIsALabelThatSucceeds() throws Exception {
        // The first result, that of action 300, must be OK.
        int id = run(task(action(300), action(547, "%After", "1")));
        assertEquals(Action.ActionResult.OK, results.get(id).get(0));
    }

    @Test
    public void returnWithStopEndsTheTask() throws Exception {
        // The return action's true argument is expected to stop the task, so the set after it
        // never runs.
        run(task(action(126, "done", true), action(547, "%After", "1")));
        assertEquals("", global("%After"));
    }

    @Test
    public void anotherAppsTaskRunsOnlyWithExternalAccessOn() throws Exception {
        stored("Outside", action(547, "%Ran", "yes"));
        // EXTRA_TASK names the stored task this broadcast asks to run.
        Intent fromApp = new Intent("net.ixletro.android.tasker.ACTION_TASK").putExtra(ExecuteService.EXTRA_TASK, "Outside");
        // the manifest's receiver, as the system delivers another app's broadcast to it
        new ReceiverStaticRunTasks().onReceive(app, fromApp);
        // Running and awaiting another task gives any execution the first broadcast might have
        // started time to run before %Ran is checked.
        run(task(action(547, "%Later", "1")));
        assertEquals("", global("%Ran"));

        // With the setting on, the same broadcast must now run the named task.
        Settings.setBoolean(app, "aExt", true);   // Allow External Access
        new ReceiverStaticRunTasks().onReceive(app, fromApp);
        awaitFinished(1);
        assertEquals("yes", global("%Ran"));
    }

    @Test
    public void recognisedWordsFromTheVoiceScreenSetVoice() throws Exception {
        Activity voice = Robolectric.buildActivity(VoiceProxy.class, new Intent().putExtra(RecognizerIntent.EXTRA_PROMPT, "Say")).create().get();
        // The voice screen asks for recognition with a started-for-result activity; the test
        // answers it with two words.
        Intent asked = shadowOf(voice).getNextStartedActivityForResult().intent;
        Intent words = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("lights", "on")));
        shadowOf(voice).receiveResult(asked, Activity.RESULT_OK, words);
        // The screen hands the words on by starting the service; Robolectric does not deliver that
        // start, so the test passes the intent in itself.
        Intent started = shadowOf(app).getNextStartedService();
        controller.get().onStartCommand(started, 0, 2);   // as Android hands the service its start
        // The recognised words reach %VOICE joined with commas.
        assertEquals("lights,on", global("%VOICE"));
    }

    /** Started without extras, and turned while the recognizer listens: one recognition, its words still arrive. */
    @Test
    public void theVoiceScreenWithoutExtrasAsksOnceAcrossATurn() throws Exception {
        ActivityController<VoiceProxy> screen = Robolectric.buildActivity(VoiceProxy.class).setup();
        Intent asked = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // Even without extras, the screen must ask for speech recognition.
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // After the screen is recreated, no second recognition request may be started.
        screen.recreate();
        assertNull(shadowOf(screen.get()).getNextStartedActivityForResult());
        Intent words = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("lights")));
        shadowOf(screen.get()).callOnActivityResult(0, Activity.RESULT_OK, words);   // as Android hands the turned screen the answer
        // The screen starts the service with the words, and the test delivers that start itself.
        controller.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertEquals("lights", global("%VOICE"));
    }

    @Test
    public void aProfilesCallerStaysInCaller1() throws Exception {
        Bundle vars = new Bundle();
        // A caller value set before the run must still read the same from within the task.
        vars.putString("%caller1", "profile=enter:7");
        // as MonitorService.runSlot hands on a profile's enter task
        ExecuteService.executeTask(app, task(action(547, "%Caller", "%caller1")), 0, -1, -1, -1, null, null, "profile", vars);
        awaitFinished(1);
        assertEquals("profile=enter:7", global("%Caller"));
    }

    @Test
    public void tasksRunOnWhileTheLogOnStorageCantBeWritten() throws Exception {
        // Storage must read as mounted for the log path to be used at all.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the log file's place is taken by a folder, so each write of the log fails
        File logFile = new File(AppUtil.getExternalFile("log", true), "tasker.txt");
        // mkdirs succeeds only if nothing is there yet, so the test starts from a free path.
        assertTrue(logFile.mkdirs());
        // Turns the "dsd" preference on and re-reads the statics so the running code picks it up.
        AppUtil.getPrefs(app).edit().putBoolean("dsd", true).commit();
        Settings.initStatics(app);
        try {
            // each failed delete logs a warning: the log passes the size at which it's written
            Action[] steps = new Action[21];
            // Twenty actions on files that do not exist; the last set proves the task got past
            // them all.
            for (int i = 0; i < 20; i++) steps[i] = action(406, "Missing" + i + ".txt");
            steps[20] = set("%Step", "last");
            run(task(steps));
            assertEquals("last", global("%Step"));
        } finally {
            // Restores the preference and statics, and removes the empty folder, so later tests
            // start as before.
            AppUtil.getPrefs(app).edit().putBoolean("dsd", false).commit();
            Settings.initStatics(app);
            logFile.delete();
        }
    }

    @Test
    public void aDownloadedFileIsWrittenAtItsPath() throws Exception {
        // The download needs INTERNET granted and mounted storage for its target.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (MockWebServer server = new MockWebServer()) {
            // MockWebServer serves this body once, for the single request the download makes.
            server.enqueue(new MockResponse().setBody("shared data"));
            server.start();
            File target = new File(Environment.getExternalStorageDirectory(), "shared.txt");
            AppUtil.queueDownload(app, "Download", Uri.parse(server.url("/get/shared.txt").toString()), target, "txt", null);
            // The download is expected to report through the same listener, so one finish marks
            // its end.
            controller.startCommand(0, 3);   // the start it asks for, where the service stopped itself while idle
            awaitFinished(1);
            assertTrue(target.isFile());
            assertEquals("shared data", new String(Files.readAllBytes(target.toPath())));
        }
    }

    @Test
    public void aTaskQueuedAfterTheIdleServiceStoppedItselfStartsItAgain() throws Exception {
        ExecuteService service = controller.get();
        // Up to 100 sleeps of 50 ms, until the shadow reports that the service stopped itself.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) Thread.sleep(50);   // idle for 1 s
        ExecuteService.executeTask(app, task(set("%Late", "ran")), 0, -1, -1, -1, null, null, null, null);
        Intent start = shadowOf(app).getNextStartedService();
        // Queueing a task on the stopped service must ask for a start.
        assertNotNull(start);
        controller.withIntent(start).startCommand(0, 2);   // Android hands the start to the service, not yet gone
        awaitFinished(1);
        assertEquals("ran", global("%Late"));
    }

    @Test
    public void aTaskQueuedWhileAnotherWaitsRunsAndCanStopIt() throws Exception {
        // A 3 s wait, then a set that must never run because the second task stops this one.
        Task waiting = task(action(30, 0, 3), set("%Waited", "1"));
        waiting.setName("Waiting");
        ExecuteService.executeTask(app, waiting, 0, -1, -1, -1, null, null, null, null);
        // Queued while the first is waiting, this task must still run and then stop "Waiting" by
        // name.
        ExecuteService.executeTask(app, task(set("%Beside", "ran"), action(137, false, "Waiting")), 0, -1, -1, -1, null, null, null, null);
        // the device's clock stands still here: the first task's 3 s aren't over when the second stops it
        awaitFinished(2);
        assertEquals("ran", global("%Beside"));
        assertEquals("", global("%Waited"));
    }

    @Test
    public void performTaskWaitsForTheValueItsChildReturnsAndStopEndsTheCaller() throws Exception {
        Action twice = set("%twice", "%par1*2");
        twice.setArg(3, true);
        stored("Twice", twice, action(126, "%twice"));
        // Traced: the child doubles %par1 with the maths flag and returns it, so 21 comes back as
        // "42" in %result; the second call's final true is expected to end the caller.
        run(task(action(130, "Twice", 0, "21", "", "%result"), set("%Got", "%result"),
                action(130, "Twice", 0, "1", "", "", true), set("%After", "1")));
        // Beyond run's one finish, two more cover the two child executions and the caller,
        // whichever comes first.
        awaitFinished(2);
        assertEquals("42", global("%Got"));
        assertEquals("", global("%After"));
    }

    @Test
    public void performTaskPassesTheCallersLocalsThroughOrOnlyThoseItsLimitNames() throws Exception {
        stored("PassChild", set("%Passed", "[%mine][%keep]%par1 %caller1"));
        // Empty limit passes all the caller's locals; "keep" and "%keep" must both pass only
        // %keep.
        for (String limit : new String[]{"", "keep", "%keep"}) {
            Task caller = task(set("%mine", "M1"), set("%keep", "K1"), action(130, "PassChild", 0, "+", "", "", false, true, limit));
            caller.setName("Caller");
            ExecuteService.executeTask(app, caller, 0, -1, -1, -1, null, null, "outer", null);
            awaitFinished(2);
            // With a limit, %mine is not passed and stays as written; %caller1 holds the caller's
            // name, "Caller".
            assertEquals(limit.isEmpty() ? "[M1][K1]+ Caller" : "[%mine][K1]+ Caller", global("%Passed"));
        }
    }

    @Test
    public void returnPassesTheChildsLocalsItsLimitNamesWithPercent() throws Exception {
        // The return's limit "%mine" is expected to pass only that local back to the caller.
        stored("RetChild", set("%mine", "M1"), set("%other", "O1"), action(126, "", true, true, false, "%mine"));
        run(task(action(130, "RetChild", 0, "", "", "%ret"), set("%Seen", "[%mine][%other]")));
        awaitFinished(1);
        // %mine arrives as M1, while %other, not named, stays as written.
        assertEquals("[M1][%other]", global("%Seen"));
    }

    @Test
    public void aTaskStartedToReportItsEndBroadcastsItsCompletion() throws Exception {
        List<Intent> got = new CopyOnWriteArrayList<>();
        // as the JavaScript bridge waits for the one-action task it starts
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context c, Intent i) { got.add(i); }
        }, TaskerIntent.createTaskCompleteFilter("JSI:1:5"));
        Task t = task(set("%x", "1"));
        t.setName("JSI:1:5");
        ExecuteService.executeTask(app, t, 5, -1, -1, -1, null, null, null, null);
        awaitFinished(1);
        // The broadcast is delivered only when the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast's data carries the task name, and its success extra reports how the task
        // ended.
        assertEquals("JSI:1:5", got.get(0).getData().getSchemeSpecificPart());
        assertTrue(got.get(0).getBooleanExtra("success", false));
    }

    /**
     * Action the plugin's fire receiver is matched on.
     */
    private static final String FIRE = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
    /**
     * Extra that carries the plugin's saved settings bundle in the fire broadcast.
     */
    private static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";

    /** A plugin app with its edit screen and its fire receiver; the code of its action. */
    static int installPlugin(Application app) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = "com.example.plugin";
        ActivityInfo edit = component(ai, "com.example.plugin.Edit"), fire = component(ai, "com.example.plugin.Fire");
        PackageInfo pi = new PackageInfo();
        pi.packageName = ai.packageName;
        pi.applicationInfo = ai;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(pi);
        pm.addOrUpdateActivity(edit);
        pm.addOrUpdateReceiver(fire);
        // The edit screen and fire receiver are found through these filters once ActionLimits is
        // rebuilt.
        pm.addIntentFilterForActivity(new ComponentName(ai.packageName, edit.name), new IntentFilter("com.twofortyfouram.locale.intent.action.EDIT_SETTING"));
        pm.addIntentFilterForReceiver(new ComponentName(ai.packageName, fire.name), new IntentFilter(FIRE));
        // invalidate followed by init rebuilds the plugin list, so the fake package gets an action
        // code.
        ActionLimits.invalidate();   // as the app does when a package comes
        ActionLimits.init(app);
        return ActionLimits.getCodeByEditClass(ActionLimits.PluginType.Action, ai.packageName, edit.name);
    }

    static ActivityInfo component(ApplicationInfo ai, String name) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = ai.packageName;
        info.name = name;
        info.applicationInfo = ai;
        info.exported = true;
        info.nonLocalizedLabel = "Say";
        return info;
    }

    /** The plugin action with the settings its edit screen saved, waiting at most timeout seconds. */
    private static Action plugin(int code, int timeout) {
        Action a = new Action(code);
        FlagParam settings = new FlagParam();
        Bundle saved = new Bundle();
        saved.putString("text", "hi %who");
        // A marker key the test expects to be stripped from the fired settings once %who has been
        // replaced.
        saved.putBoolean("net.ixletro.android.tasker.subbundled", true);
        settings.setBundle(saved);
        a.putArg(0, settings);
        // Argument 3 holds the timeout; 0 means the run does not wait for the plugin.
        a.setArg(3, timeout);
        return a;
    }

    private Intent fired() {
        // Scans every broadcast sent so far and returns the first fire, or null if there is none.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (FIRE.equals(i.getAction())) return i;
        return null;
    }

    @Test
    public void pluginActionFiresThePluginsReceiverWithItsSettings() throws Exception {
        int code = installPlugin(app);
        try {
            int id = run(task(set("%who", "Ann"), plugin(code, 0)));
            // Index 1 is the plugin action, after the set of %who.
            assertEquals(Action.ActionResult.OK, results.get(id).get(1));
            Intent fire = fired();
            assertNotNull(fire);
            assertEquals("com.example.plugin.Fire", fire.getComponent().getClassName());
            Bundle settings = fire.getBundleExtra(BUNDLE);
            // %who, set to Ann just before, is replaced in the saved text when the settings are
            // fired.
            assertEquals("hi Ann", settings.getString("text"));
            assertTrue(!settings.containsKey("net.ixletro.android.tasker.subbundled"));
        } finally {
            // Clears the cached plugin list so the fake plugin's code does not leak into later
            // tests.
            ActionLimits.invalidate();
        }
    }

    @Test
    public void pluginFinishedServiceStartedInTheForegroundGoesForegroundAsAndroidRequires() {
        // A plugin-finished intent aimed at ServicePluginFinished; creating the service must post
        // a foreground notification.
        Intent done = ActionLimits.createPluginFinishedIntent(app, 1).setClassName(app, ServicePluginFinished.class.getName());
        ServicePluginFinished service = Robolectric.buildService(ServicePluginFinished.class, done).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void pluginWithATimeoutIsWaitedForAndReturnsItsVariables() throws Exception {
        int code = installPlugin(app);
        try {
            int id = ExecuteService.executeTask(app, task(plugin(code, 10), set("%Said", "%reply")), 0, -1, -1, -1, null, null, null, null);
            long end = System.currentTimeMillis() + 10_000;
            while (fired() == null && System.currentTimeMillis() < end) finished.poll(20, TimeUnit.MILLISECONDS);
            // The fire carries the completion intent the plugin must send back to resume the
            // action.
            Intent done = fired().getParcelableExtra(ExecuteService.EXTRA_PLUGIN_COMPLETION);
            Bundle vars = new Bundle();
            vars.putString("%reply", "hello");
            // the plugin, when done, sends the intent it was handed; the manifest's receiver takes it
            new ReceiverStaticAlwaysOn().onReceive(app, new Intent(done).putExtra(VariableUtils.EXTRA_VARIABLES, vars));
            awaitFinished(1);
            assertEquals(Action.ActionResult.OK, results.get(id).get(0));
            assertEquals("hello", global("%Said"));

            // no answer: the action fails when its time is up (the device's clock, which the test moves on)
            int late = ExecuteService.executeTask(app, task(plugin(code, 1)), 0, -1, -1, -1, null, null, null, null);
            // 100 rounds of 100 ms give up to 10 s of device time, well past the 1 s timeout.
            for (int i = 0; i < 100 && finished.poll(50, TimeUnit.MILLISECONDS) == null; i++)
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            assertEquals(Action.ActionResult.Err, results.get(late).get(0));
            assertEquals("plugin timed out", errors.get(late));
        } finally {
            // Clears the plugin list again so later tests see no fake plugin.
            ActionLimits.invalidate();
        }
    }
}
