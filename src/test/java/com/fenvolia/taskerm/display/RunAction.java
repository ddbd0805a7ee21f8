/*
 * Runs one or more actions as a single task on a freshly created ExecuteService and blocks until
 * that execution reports its end. It keeps the first action's result and error text. It registers
 * itself as the service's ActionCallback before starting the task. It records the execution ID
 * that executeTask returns, and from then on ignores callbacks for other IDs. While it waits, it
 * pumps the main looper and calls a caller-supplied hook each turn, so main-thread work the task
 * posts can run.
 */
package com.fenvolia.taskerm.display;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.SpannableStringBuilder;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.Task;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helper: runs one action as a task through ExecuteService, driving the main looper until the task ends. */
public final class RunAction implements ExecuteService.ActionCallback {
    /**
     * Every RunAction creates its own service instance, which is destroyed once the run ends.
     */
    private final ServiceController<ExecuteService> controller = Robolectric.buildService(ExecuteService.class).create();
    /**
     * Released once, by the first getTaskStates callback for this execution.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * Stays -1 until executeTask returns; matching callbacks against it before then would fail, so
     * setting it and reading it share one lock.
     */
    private volatile int id = -1;
    /**
     * Null until the first notifyText for this execution; later texts never overwrite it.
     */
    public Action.ActionResult result;
    public String error = "";

    /** The action's result once its task has ended. */
    public static RunAction run(Action action) throws InterruptedException {
        return run(() -> { }, action);
    }

    /**
     * The same for a task of these actions (the result is the first's), with what the system does
     * meanwhile on the main thread: eachTurn runs between looper turns.
     */
    public static RunAction run(Runnable eachTurn, Action... actions) throws InterruptedException {
        RunAction run = new RunAction();
        // The listener goes on before the task starts, so no callback from this execution can be
        // missed.
        run.controller.get().addListener(run);
        // A task with ID -1; actions are added in argument order, and the first one's result is
        // the one reported.
        Task task = new Task(-1);
        for (Action action : actions) task.addAction(action);
        // its own execution only: tasks that other tests left queued run on the same service
        synchronized (run) {
            // Holding the lock while executeTask runs makes isOwn block any early callback until
            // id holds the returned execution ID.
            run.id = ExecuteService.executeTask(run.controller.get(), task, 0, -1, -1, -1, null, null, null, null);
        }
        // The 20-second limit is checked after each looper turn, so a hung task fails the test
        // instead of blocking forever.
        long end = System.currentTimeMillis() + 20000;
        while (!run.done.await(10, TimeUnit.MILLISECONDS)) {
            // Idles the main looper each 10 ms wait, so work the service posts to the main thread
            // gets to run.
            shadowOf(Looper.getMainLooper()).idle();
            eachTurn.run();
            if (System.currentTimeMillis() > end) fail("the task didn't end");
        }
        // Destroying the service ends this run's instance before the caller reads result and
        // error.
        run.controller.destroy();
        return run;
    }

    /**
     * Synchronized on the same object as the executeTask block in run, which is what makes an
     * early callback wait for id.
     */
    private synchronized boolean isOwn(int exeID) {
        return exeID == id;
    }

    @Override
    public void getTaskStates(int exeID, int flags) {
        // Any task-state report for this execution is taken as its end.
        if (isOwn(exeID)) done.countDown();
    }

    @Override
    public void notifyStatus(int exeID, int actionIndex, int flags) {
    }

    @Override
    public void notifyChange(int exeID, int stageIndex, int actionCode, int sflags) {
    }

    @Override
    public void notifyText(int exeID, int stageIndex, int actionCode, Action.ActionResult status, SpannableStringBuilder err, int sflags, int nextStageIndex) {
        // Only the first text for this execution is kept, which is the first action's outcome.
        if (isOwn(exeID) && result == null) {
            result = status;
            error = err.toString();
        }
    }
}
