/*
 * Runs the Script category's Run Shell and JavaScript actions on the task's thread. Run Shell runs
 * the command through Shell and stores its output, errors and exit code in the variables its
 * arguments name. The JavaScript actions register a Script record in the static scripts map under
 * the bridge's id, start the bridge on the main thread, and poll its latch. The wait ends when the
 * handler's messages count the latch down, the run is stopped, or time runs out. The finally block
 * always unregisters the record and stops the bridge on the main thread.
 */
package net.ixletro.android.taskerm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.fenvolia.taskerm.rx.RxUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The built-in actions of the Script category that can run here, for ExecuteService: Run Shell runs
 * its command through Shell (su when Use Root is set) and hands on the output, the errors and the
 * exit code; JavaScriptlet and JavaScript run their script in a WebView with JavascriptBridge.
 * A failure goes to the task's %errmsg and the action's error text.
 */
final class ExecuteScript extends ExecuteCategory {

    private static final String TAG = "ESc";

    /** The scripts that run, by their bridge's id (the task run's): the bridge's messages name it. */
    static final Map<Integer, Script> scripts = new ConcurrentHashMap<>();

    /** A running script's bridge, and how it ended: its exit, or the console's error. */
    static final class Script {
        /**
         * These are written on the main thread, by the runner and by scriptMessage, and read on
         * the task's thread, hence volatile. The latch is counted down by an exit, an error, or a
         * bridge that fails to load.
         */
        volatile JavascriptBridge bridge;
        volatile String error;
        final CountDownLatch ended = new CountDownLatch(1);
    }

    ExecuteScript(ExecuteService service, ExecuteService.Execution e, Action action, SpannableStringBuilder err) {
        super(service, e, action, err);
    }

    Action.ActionResult run() throws InterruptedException {
        switch (action.getCode()) {
            case 123: return runShell();
            case 129: case 131: return javascript();
            default: return fail("no runner for this action");
        }
    }

    /**
     * JavaScriptlet (the code) and JavaScript (a file's script): run in a WebView with the bridge
     * (tk) and the libraries (one a line), until the script exits (after its last line with Auto
     * Exit), the console reports an error, or the timeout's seconds pass.
     */
    private Action.ActionResult javascript() throws InterruptedException {
        String script = JavascriptBridge.getScriptFromAction(service, action, e.vars);
        if (TextUtils.isEmpty(script)) return fail(action.getCode() == 129 ? "no code" : "can't read a script from " + text(0));
        String libraries = text(1);
        boolean autoExit = action.getBoolArg(2).isTrue();
        // The timeout is in seconds. An argument of 0 gives a deadline that has already passed, so
        // the first poll that still finds the script running fails with timeout.
        long end = System.currentTimeMillis() + intArg(3) * 1000L;
        // The id is derived from the execution's id, so the handler's messages can find this run
        // in scripts.
        int id = JavascriptBridge.TASK_JSI_ID_START + e.id;
        Script run = new Script();
        // The run is registered before the bridge starts, so a message it sends at once already
        // finds its entry.
        scripts.put(id, run);
        try {
            // The bridge is created on the main thread, and its handler runs there too.
            RxUtils.runOnMainThread(() -> {
                Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message m) {
                        scriptMessage(m);
                    }
                };
                run.bridge = JavascriptBridge.runPureScript(service, id, e.caller, e.priority, autoExit, script, libraries, e.vars, handler);
                // A bridge that can't start ends the wait at once with an error, instead of
                // waiting out the timeout.
                if (run.bridge == null) {
                    run.error = "the script or its libraries couldn't be loaded";
                    run.ended.countDown();
                }
            });
            service.handOn();   // the tasks that the script's bridge queues run meanwhile
            // Polling every 100 ms lets a stop request or the deadline be noticed while the latch
            // is still up.
            while (!run.ended.await(100, TimeUnit.MILLISECONDS)) {
                if (e.stopRequested) return fail("stopped");
                if (System.currentTimeMillis() > end) return fail("timeout");
            }
            return run.error == null ? Action.ActionResult.OK : fail(run.error);
        } finally {
            // This runs on every way out, including stop and timeout. Removing the entry first
            // makes scriptMessage ignore any late messages from the bridge.
            scripts.remove(id);
            RxUtils.runOnMainThread(() -> {
                if (run.bridge != null) run.bridge._stop();
            });
        }
    }

    /** The bridge's messages: its exit ends the script, as does an error, which the action reports. */
    private static void scriptMessage(Message m) {
        Script run = scripts.get(m.getData().getInt(JavascriptBridge.EXTRA_ID));
        if (run == null) return;
        // Warnings are only logged. An error ends the wait, and its text becomes the action's
        // failure.
        if (m.what == JavascriptBridge.WHAT_WARNING)
            Logger.logWarning(TAG, "script: " + JavascriptBridge.formatConsoleMessageForLog(null, m.getData()));
        else if (m.what == JavascriptBridge.WHAT_ERROR) {
            run.error = JavascriptBridge.formatConsoleMessageForLog(null, m.getData());
            run.ended.countDown();
        } else if (m.what == JavascriptBridge.WHAT_EXIT) run.ended.countDown();
    }

    /** Run Shell: the command, with a timeout in seconds (0: none), into the variables named for
     *  the output, the errors and the exit code; an exit code other than 0 fails the action. */
    private Action.ActionResult runShell() {
        String command = text(0);
        if (TextUtils.isEmpty(command)) return fail("no command");
        int timeout = service.getIntParam(action, 1);
        List<String> out = new ArrayList<>(), errors = new ArrayList<>();
        // The timeout becomes milliseconds, and 0 or less passes -1 for no limit.
        int exit = Shell.runCommandWithOutput(action.getBoolArg(2).isTrue(), timeout > 0 ? timeout * 1000L : -1,
                new String[]{ command }, out, errors);
        // The variables are stored before the exit code is checked, so they are set even when the
        // action fails. The joined output also goes to e.output.
        store(3, e.output = TextUtils.join("\n", out));
        store(4, TextUtils.join("\n", errors));
        store(5, String.valueOf(exit));
        if (exit == 0) return Action.ActionResult.OK;
        // Exit 257 is taken as the timeout. Codes that Shell.isFailureCode accepts are reported as
        // no shell, and anything else reports the code plus the first error line.
        if (exit == 257) return fail("timeout");
        return fail(Shell.isFailureCode(exit) ? "no shell" : "exit code " + exit + (errors.isEmpty() ? "" : ": " + errors.get(0)));
    }

    /**
     * Does nothing when the argument names no variable. An empty value clears the variable instead
     * of storing an empty string.
     */
    private void store(int varArg, String value) {
        String var = service.getVariableNameArg(action, varArg, e.vars);
        if (var == null) return;
        if (value.isEmpty()) TaskerVariables.clearVarWithOptions(service, var, false, false, e.vars);
        else TaskerVariables.storeValueInternal(service, var, value, true, e.vars, action.getName());
    }

    /**
     * Unlike the base method, this also logs the failure and sets %errmsg. err keeps only the
     * first message, so a later failure in the same run doesn't overwrite it.
     */
    @Override
    Action.ActionResult fail(String msg) {
        Logger.logWarning(TAG, action.getName() + ": " + msg);
        TaskerVariables.storeValueInternal(service, "%errmsg", msg, true, e.vars, action.getName());
        if (err.length() == 0) err.append(msg);
        return Action.ActionResult.Err;
    }
}
