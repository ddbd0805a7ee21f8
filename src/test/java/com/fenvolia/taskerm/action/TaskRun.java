/*
 * Runs a test's action inside a throwaway task and waits for ExecuteService to report the task's
 * end while it turns the main looper, then reads the results back. notifyText collects each
 * action's status and error in order, and getTaskStates releases the wait. Each run resets the
 * shared lists and latch, so runs must not overlap.
 */
package com.fenvolia.taskerm.action;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.SpannableStringBuilder;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.Task;
import net.ixletro.android.taskerm.TaskerVariables;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs actions as one task through ExecuteService (its own worker thread, the action
 * registry, the runners) and waits for the task's end while it drives the main looper. Local
 * variables that a test wants to see are copied to globals by Set Variable actions at the task's
 * end, the way a user's task hands them on.
 */
public final class TaskRun implements ExecuteService.ActionCallback {

    /** Bound, as a screen that listens to the service is: it doesn't stop itself while idle between runs. */
    private final ServiceController<ExecuteService> controller = Robolectric.buildService(ExecuteService.class).create().bind();
    public final ExecuteService service = controller.get();
    private final List<Action.ActionResult> results = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    /**
     * Replaced at the start of each run and counted down by getTaskStates.
     */
    private CountDownLatch done;
    /** Called while the task runs, between turns of the main looper (to answer a screen it opens). */
    public Runnable whileRunning;

    public TaskRun() {
        // Registers as listener so the service's callbacks reach this object.
        service.addListener(this);
    }

    /** An action with the code and its arguments by index (Integer, Boolean or String). */
    public static Action action(int code, Object... args) {
        Action a = new Action(code);
        for (int i = 0; i < args.length; i++) {
            Object v = args[i];
            // Entry i of args becomes argument i; null leaves it unset, and any type other than
            // Integer, Boolean or String fails the String cast.
            if (v instanceof Integer) a.setArg(i, (Integer) v);
            else if (v instanceof Boolean) a.setArg(i, (Boolean) v);
            else if (v != null) a.setArg(i, (String) v);
        }
        return a;
    }

    /** Runs the action, then reads the local variables named; their values, in order. */
    public String[] run(Action action, String... locals) {
        Task t = new Task(-1);
        t.addAction(action);
        // For locals {"%a", "%b"} the task gets two Set Variable actions after the tested one,
        // %Out0 = %a and %Out1 = %b.
        for (int i = 0; i < locals.length; i++) t.addAction(action(547, "%Out" + i, locals[i]));
        // Cleared per run, so index 0 in result() and error() is this run's first action, the one
        // under test.
        results.clear();
        errors.clear();
        done = new CountDownLatch(1);
        ExecuteService.runTask(service, t);
        try {
            long end = System.currentTimeMillis() + 30000;
            // Every 10 ms without an end, this idles the main looper so work the service posts
            // there runs, then lets the test answer any screen. After 30 s the test fails.
            while (!done.await(10, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (whileRunning != null) whileRunning.run();
                if (System.currentTimeMillis() > end) fail("the task didn't end");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // One last idle runs whatever the service posted while ending, before the variables are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        String[] values = new String[locals.length];
        // Read only after the task ended, so every Set Variable action has already run.
        for (int i = 0; i < locals.length; i++) values[i] = TaskerVariables.getValue(service, "%Out" + i);
        return values;
    }

    /** How the first action ended. */
    public Action.ActionResult result() {
        // Throws if the service reported no action during this run.
        return results.get(0);
    }

    /** The first action's error text. */
    public String error() {
        return errors.get(0);
    }

    public void close() {
        controller.destroy();
    }

    @Override
    public void getTaskStates(int exeID, int flags) {
        // Any task-state report ends the wait; neither exeID nor flags is checked.
        done.countDown();
    }

    @Override
    public void notifyStatus(int exeID, int actionIndex, int flags) {
    }

    @Override
    public void notifyChange(int exeID, int stageIndex, int actionCode, int sflags) {
    }

    @Override
    public void notifyText(int exeID, int stageIndex, int actionCode, Action.ActionResult status, SpannableStringBuilder err, int sflags, int nextStageIndex) {
        results.add(status);
        // Kept as plain text, one entry per reported action, in the order reported.
        errors.add(err.toString());
    }
}
