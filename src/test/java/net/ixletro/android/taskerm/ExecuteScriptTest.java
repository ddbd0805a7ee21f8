/*
 * Runs built-in script and input actions as one-action tasks through a TaskRun and checks the
 * variables, results and errors they leave. `TaskRun.run` takes an action and the names of
 * variables to read back, and returns their values in that order. A variable that was never set
 * comes back as its own name. The `whileRunning` hook lets a test act while the task is still
 * going. The JavaScript tests use it to find the live script's `JavascriptBridge` and call it the
 * way the page's own code would. Calls that wait for a task go on their own thread, while the test
 * thread drives the main looper.
 */
package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.fenvolia.taskerm.action.TaskRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Script and Input categories' built-in actions, each run as a task through ExecuteService. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteScriptTest {

    /**
     * The Robolectric application that the actions use for broadcasts, system services and
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh TaskRun for each test, closed after it, so no hook or state carries over to the next
     * test.
     */
    private TaskRun run;

    @Before
    public void setUp() {
        run = new TaskRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void runShellHandsOnOutputErrorsAndExitCode() {
        // The action's output, stderr and exit code land in the three variables named after its
        // timeout and flag arguments. The trailing newline of each stream is trimmed. `%par1`
        // comes back as written because no such variable is set in this run.
        assertArrayEquals(new String[]{"one\n%par1", "oops", "0"}, run.run(action(123,
                "echo one; echo '%par1'; echo oops >&2", 10, false, "%out", "%errs", "%res"), "%out", "%errs", "%res"));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());

        // A failing exit still stores its code, but `%out` is never set because the command prints
        // nothing, so it reads back as its own name.
        assertArrayEquals(new String[]{"3", "%out"}, run.run(action(123, "exit 3", 10, false, "%out", "%errs", "%res"), "%res", "%out"));
        assertEquals(Action.ActionResult.Err, run.result());
        assertEquals("exit code 3", run.error());

        // With a 1 s timeout the 5 s sleep is cut off: the code variable gets 257 and the error
        // text is "timeout".
        assertArrayEquals(new String[]{"257"}, run.run(action(123, "sleep 5", 1, false, null, null, "%res"), "%res"));
        assertEquals("timeout", run.error());
    }

    @Test
    public void runShellHandsOnAnOutputLongerThanThePipeHolds() {
        // The output of thirty thousand lines is more than a pipe buffer holds. It only completes
        // inside the 5 s timeout if the output is read while the process runs, not after it exits.
        String[] got = run.run(action(123, "seq 30000", 5, false, "%out", null, "%res"), "%res", "%out");
        assertEquals(run.error(), "0", got[0]);
        assertTrue(got[1].endsWith("\n29999\n30000"));
    }

    @Test
    public void inputActionsReachTheSystemOrNeedRoot() throws Exception {
        run.run(action(513));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the latest broadcast is checked, since earlier tests in the same application may
        // have sent others.
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, sent.get(sent.size() - 1).getAction());

        run.run(action(987));
        assertTrue(shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());

        // A key number outside the known range fails before anything is sent, and the error names
        // the number.
        run.run(action(701, 9, 1));
        assertEquals("unknown key 9", run.error());
        try (StandInSu su = new StandInSu(false)) {            // a device without root; the machine's own su never runs
            run.run(action(703, 0));                           // Back through the root shell: none here
            assertEquals(Action.ActionResult.Err, run.result());
        }
        run.run(action(703, 8));                               // ActionInfoUtil.BUTTON_NAMES has 8
        assertEquals("unknown key 8", run.error());
    }

    /** The bridge of the script that runs, once its WebView has it; null before. */
    private static JavascriptBridge bridge() {
        // Returns the first script whose WebView has been given its bridge. The map can hold a
        // script before its bridge exists, hence the null check.
        for (ExecuteScript.Script s : ExecuteScript.scripts.values()) if (s.bridge != null) return s.bridge;
        return null;
    }

    @Test
    public void javascriptletRunsWithTheBridgeUntilItExits() {
        // A one-slot array, so the lambda can record the WebView it found.
        WebView[] view = {null};
        run.whileRunning = () -> {
            JavascriptBridge tk = bridge();
            // The hook runs repeatedly while the task runs. This guard makes it act only once, as
            // soon as the bridge appears.
            if (tk == null || view[0] != null) return;
            view[0] = tk._getWebView();
            tk.setLocal("%answer", "42");   // what the script's own calls do, as this WebView runs none
            tk.exit();
        };
        // The action runs the code given as its first argument. With the flag argument true, the
        // loaded page also ends with `tk.exit();`, which the timeout test's false leaves out.
        assertArrayEquals(new String[]{"42"}, run.run(action(129, "setLocal('answer', '42');", "", true, 45), "%answer"));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        String page = shadowOf(view[0]).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("setLocal('answer', '42');") && page.contains("tk.exit();"));
        // When the script ends, its interface is taken off the WebView, so no later page can reach
        // the bridge.
        assertNull("the bridge is stopped", shadowOf(view[0]).getJavascriptInterface(JavascriptBridge.TASKER_OBJECT_NAME));
    }

    @Test
    public void aTaskThatTheScriptsBridgePerformsRunsWhileTheScriptWaitsForIt() throws Exception {
        // Id -1 lets the data store assign the stored task's id. The finally block deletes the
        // task by that id so it cannot leak into other tests.
        Task named = new Task(-1);
        named.setName("FromScript");
        named.addAction(action(547, "%FromScript", "ran"));
        TaskerDataStore.getActiveData(app).addTask(named);
        boolean[] performed = {false};
        Thread[] script = {null};
        run.whileRunning = () -> {
            JavascriptBridge tk = bridge();
            if (tk == null || script[0] != null) return;
            // `performTask` blocks until the task it queues ends, so it runs on its own thread and
            // the hook returns at once.
            script[0] = new Thread(() -> {   // the script's call, which blocks until the task it queues has ended
                performed[0] = tk.performTask("FromScript", 5, "", "");
                tk.exit();
            });
            script[0].start();
        };
        try {
            run.run(action(129, "performTask('FromScript', 5);", "", true, 20));
            // The join is bounded, so a bridge call that never returns cannot hang the test. The
            // assertions below then fail instead.
            script[0].join(5000);
            assertEquals(run.error(), Action.ActionResult.OK, run.result());
            assertTrue(performed[0]);
            // The stored global proves the named task's own action ran, not just that
            // `performTask` returned true.
            assertEquals("ran", TaskerVariables.getStored(app, "%FromScript"));
        } finally {
            TaskerDataStore.getActiveData(app).deleteTask(named.getId());
        }
    }

    @Test
    public void theBridgesReadFileListFilesConvertShellAndGetVoiceGetTheirActionsValues() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "jsread");
        dir.mkdirs();
        Files.write(new File(dir, "a.txt").toPath(), "file text here".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "b.txt").toPath(), "b".getBytes(StandardCharsets.UTF_8));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The recognizer is only given a result further down, after the script's `getVoice` call
        // has created it.
        shadowOf(((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays()[0]).setState(Display.STATE_OFF);   // Get Voice's background recognizer
        Bundle[] heard = {new Bundle()};
        heard[0].putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("lights on", "nights on")));
        String[] got = new String[5];
        Thread[] script = {null};
        run.whileRunning = () -> {
            JavascriptBridge tk = bridge();
            if (tk == null || script[0] != null) return;
            script[0] = new Thread(() -> {   // the script's calls, each waiting for the one-action task it starts
                got[0] = tk.readFile("jsread/a.txt");
                got[1] = tk.listFiles("jsread", false);
                got[2] = tk.convert("2048", "byteToKbyte");
                got[3] = tk.shell("echo first; echo second", false, 5);
                got[4] = tk.getVoice("Say", "free", 10);
                tk.exit();
            });
            script[0].start();
        };
        // The run returns when the first task started by the bridge ends. The remaining bridge
        // calls still have to be driven by the loop below.
        run.run(action(129, "readFile('jsread/a.txt'); listFiles('jsread'); convert('2048', 'byteToKbyte');", "", true, 30));   // back at the end of the first task the bridge starts
        long end = System.currentTimeMillis() + 20000;
        // Each bridge call waits for its task's completion broadcast, which is only delivered when
        // the main looper idles. So this loop keeps idling until the script thread ends or 20 s
        // pass.
        while (script[0].isAlive() && System.currentTimeMillis() < end) {   // hands the next tasks' ends to the bridge
            shadowOf(Looper.getMainLooper()).idle();
            // The results are handed over once, then `heard[0]` is cleared so later passes don't
            // trigger them again.
            if (heard[0] != null && ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null) {   // the recognizer hears once
                shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard[0]);
                heard[0] = null;
            }
            script[0].join(10);
        }
        // `listFiles` joins full paths with newlines, 2048 bytes convert to "2" kilobytes, and
        // `getVoice` returns only the first recognition.
        assertArrayEquals(new String[]{"file text here", dir + "/a.txt\n" + dir + "/b.txt", "2", "first\nsecond", "lights on"}, got);
    }

    @Test
    public void theBridgesStayOnAndSendIntentSendTheModeAndCategoryAsked() throws Exception {
        // Changing the stay-on setting needs this permission, which the test grants.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        boolean[] sent = new boolean[2];
        Thread[] script = {null};
        run.whileRunning = () -> {
            JavascriptBridge tk = bridge();
            if (tk == null || script[0] != null) return;
            script[0] = new Thread(() -> {   // the script's calls, each waiting for the one-action task it starts
                sent[0] = tk.stayOn("usb");
                sent[1] = tk.sendIntent("net.example.NOTE", "receiver", "", "", "browsable", "", "", null);
                tk.exit();
            });
            script[0].start();
        };
        run.run(action(129, "stayOn('usb'); sendIntent('net.example.NOTE', 'receiver', '', '', 'browsable');", "", true, 30));
        long end = System.currentTimeMillis() + 20000;
        while (script[0].isAlive() && System.currentTimeMillis() < end) {   // hands the next tasks' ends to the bridge
            shadowOf(Looper.getMainLooper()).idle();
            script[0].join(10);
        }
        assertArrayEquals(new boolean[]{true, true}, sent);
        // `stayOn("usb")` stores 2 in the global stay-on setting.
        assertEquals(2, android.provider.Settings.Global.getInt(app.getContentResolver(), android.provider.Settings.Global.STAY_ON_WHILE_PLUGGED_IN));
        Intent note = null;
        // The last broadcast with the asked action wins. If none was sent, `note` stays null and
        // the next line throws.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("net.example.NOTE".equals(i.getAction())) note = i;
        assertTrue(note.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void javascriptWithoutExitEndsAtItsTimeout() throws Exception {
        File script = new File(Environment.getExternalStorageDirectory(), "js/wait.js");
        script.getParentFile().mkdirs();
        Files.write(script.toPath(), "var waiting = true;".getBytes(StandardCharsets.UTF_8));
        WebView[] view = {null};
        run.whileRunning = () -> {
            // Only the WebView is captured here. The script is left to run on until its timeout.
            if (view[0] == null && bridge() != null) view[0] = bridge()._getWebView();
        };
        long start = System.currentTimeMillis();
        // The action loads the script from the file path in its first argument. With the flag
        // false and a 1 s timeout, a script that never exits is ended by the timeout.
        run.run(action(131, "js/wait.js", "", false, 1));
        assertEquals("timeout", run.error());
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertFalse(shadowOf(view[0]).getLastLoadDataWithBaseURL().data.contains("tk.exit();"));
        // The ended script is removed from the shared map, so `bridge()` finds nothing in later
        // tests.
        assertTrue(ExecuteScript.scripts.isEmpty());
        assertNull("the bridge is stopped", shadowOf(view[0]).getJavascriptInterface(JavascriptBridge.TASKER_OBJECT_NAME));
    }
}
