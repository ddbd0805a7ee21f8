/*
 * Builds and creates ExecuteService through Robolectric and registers itself as its action
 * callback, so every execution that ends puts its id on a blocking queue. Tests make one just
 * before triggering a task, wait on the queue with awaitFinished, and call stop to end all
 * executions and destroy the service. dropLoadedData nulls TaskerDataStore's static slots, so the
 * data is read again on its next use.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.text.SpannableStringBuilder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: the task service, made as Robolectric makes services, and the executions that end
 * in it, whatever started them (a widget, a shortcut, a broadcast). Made when needed: left idle,
 * the service's worker stops by itself.
 */
final class TaskServiceWatch implements ExecuteService.ActionCallback {

    private final ServiceController<ExecuteService> controller = Robolectric.buildService(ExecuteService.class).create();
    private final LinkedBlockingQueue<Integer> finished = new LinkedBlockingQueue<>();

    TaskServiceWatch() {
        controller.get().addListener(this);
    }

    /** As after a restart of the app: no data slot is loaded until someone asks for it. */
    static void dropLoadedData() throws Exception {
        Field slots = TaskerDataStore.class.getDeclaredField("slots");
        slots.setAccessible(true);
        // The slots array itself stays in place; only its entries are set to null.
        Arrays.fill((Object[]) slots.get(null), null);
    }

    void awaitFinished(int count) throws InterruptedException {
        // Each of the count ends must arrive within 20 seconds, or the test fails with "task
        // finished". Which ids arrive is not checked.
        for (int i = 0; i < count; i++) assertNotNull("task finished", finished.poll(20, TimeUnit.SECONDS));
    }

    /** Whether no other execution has ended yet. */
    boolean noneMoreFinished() {
        // Takes one entry without waiting, so an end that has already arrived is consumed by the
        // check.
        return finished.poll() == null;
    }

    void stop(Context app) {
        // All executions are stopped first, then the service's lifecycle is ended through its
        // controller.
        ExecuteService.stopAll(app);
        controller.destroy();
    }

    /**
     * getTaskStates is the callback counted as an execution's end; the other three callbacks do
     * nothing.
     */
    public void getTaskStates(int exeID, int flags) { finished.add(exeID); }
    public void notifyStatus(int exeID, int actionIndex, int flags) { }
    public void notifyChange(int exeID, int stageIndex, int actionCode, int sflags) { }
    public void notifyText(int exeID, int stageIndex, int actionCode, Action.ActionResult status,
                           SpannableStringBuilder err, int sflags, int nextStageIndex) { }
}
