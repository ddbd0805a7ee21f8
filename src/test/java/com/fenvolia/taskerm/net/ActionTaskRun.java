package com.fenvolia.taskerm.net;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.text.SpannableStringBuilder;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.Task;
import net.ixletro.android.taskerm.TaskerVariables;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import okhttp3.mockwebserver.MockWebServer;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs one action as a task through ExecuteService (its worker thread, the action
 * registry, the runner) while it drives the main looper; Set Variable actions after it copy the
 * locals that a test reads.
 */
public final class ActionTaskRun implements ExecuteService.ActionCallback {
    private final ServiceController<ExecuteService> controller = Robolectric.buildService(ExecuteService.class).create();
    public final ExecuteService service = controller.get();
    private CountDownLatch done;
    public Action.ActionResult result;
    public String error;

    /** This machine's server, that the code's server addresses point at (NetUtil.serverUrl). */
    public final MockWebServer server = new MockWebServer();

    /** With the network and storage permissions granted and the external storage mounted. */
    public ActionTaskRun() throws IOException {
        server.start();
        System.setProperty("taskerm.server", server.url("/").toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        service.addListener(this);
    }

    /** An action with the code and its arguments from index 1 on (Integer, Boolean or String). */
    public static Action action(int code, Object... args) {
        Action a = new Action(code);
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Integer) a.setArg(i + 1, (Integer) args[i]);
            else if (args[i] instanceof Boolean) a.setArg(i + 1, (Boolean) args[i]);
            else if (args[i] != null) a.setArg(i + 1, (String) args[i]);
        }
        return a;
    }

    /** Runs the action; the named locals' values after it. */
    public String[] run(Action action, String... locals) throws InterruptedException {
        Task t = new Task(-1);
        t.addAction(action);
        for (int i = 0; i < locals.length; i++) {
            Action set = new Action(547);
            set.setArg(0, "%Out" + i);
            set.setArg(1, locals[i]);
            t.addAction(set);
        }
        done = new CountDownLatch(1);
        result = null;
        ExecuteService.runTask(service, t);
        long end = System.currentTimeMillis() + 30000;
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("the task didn't end");
        }
        String[] values = new String[locals.length];
        for (int i = 0; i < locals.length; i++) values[i] = TaskerVariables.getValue(service, "%Out" + i);
        return values;
    }

    public void close() throws IOException {
        System.clearProperty("taskerm.server");
        controller.destroy();
        server.shutdown();
    }

    @Override
    public void getTaskStates(int exeID, int flags) {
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
        if (result == null) {
            result = status;
            error = err.toString();
        }
    }
}
