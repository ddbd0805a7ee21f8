/*
 * Runs Get Voice as a task through TaskRun, feeds the background recognizer a fixed list of two
 * texts, and checks which local variables receive them. hear() grants the recording permission and
 * installs a whileRunning hook. The hook waits until the action has created a recognizer, then
 * delivers the results once. hear() returns the values of the named locals. Both calls in the test
 * share one TaskRun, which is closed after each test.
 */
package com.fenvolia.taskerm.action.input;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.speech.SpeechRecognizer;

import com.fenvolia.taskerm.action.TaskRun;

import net.ixletro.android.taskerm.Action;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;

/** Get Voice (903) run as a task through ExecuteService; the recognizer hears two texts. */
@RunWith(RobolectricTestRunner.class)
public class GetVoiceTest {
    /**
     * Shared by both hear() calls in a test and closed in tearDown.
     */
    private final TaskRun run = new TaskRun();

    @After
    public void tearDown() {
        run.close();
    }

    /** Runs Get Voice with the dialog hidden (the background recognizer) and this maximum. */
    private String[] hear(int maximumResults, String... locals) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("lights on", "nights on")));
        // Polled while the task runs: it returns at once until a recognizer exists, then clears
        // itself so the results are triggered exactly once.
        run.whileRunning = () -> {
            SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
            if (recognizer == null) return;
            run.whileRunning = null;
            shadowOf(recognizer).triggerOnResults(heard);
        };
        // Only maximumResults changes between calls. The test expects that a maximum of 1 puts the
        // first text in %gv_heard and a maximum of 2 puts each text in %gv_heard1 and %gv_heard2.
        return run.run(TaskRun.action(903, "Say", 0, "", maximumResults, 10, true), locals);
    }

    @Test
    public void oneResultSetsHeardAndMoreSetEachResult() {
        assertArrayEquals(new String[]{"lights on"}, hear(1, "%gv_heard"));
        // Only the first run's result is checked; the same TaskRun then runs the action again with
        // a maximum of two.
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertArrayEquals(new String[]{"lights on", "nights on"}, hear(2, "%gv_heard1", "%gv_heard2"));
    }
}
