/*
 * Runs each Third Party action through a TaskRun and judges it only by the broadcast it leaves
 * behind, as recorded by the application's shadow. send() clears the recorded broadcasts, runs the
 * action, asserts it ended OK and returns the last broadcast sent, so a test sees only this run's
 * intent.
 */
package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fenvolia.taskerm.action.TaskRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The Third Party actions, each run as a task through ExecuteService, checked by the broadcasts that they send. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteThirdPartyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TaskRun run;

    @Before
    public void setUp() {
        run = new TaskRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    /** Runs the action and gives the last broadcast that the task sent. */
    private Intent send(int code, Object... args) {
        // Cleared first so a broadcast from an earlier run cannot be taken for this one's.
        shadowOf(app).clearBroadcastIntents();
        run.run(action(code, args));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // An OK run that sent nothing fails here rather than on an index error below.
        assertFalse(sent.isEmpty());
        return sent.get(sent.size() - 1);
    }

    @Test
    public void testCommandPicksTheAppsIntent() {
        // The second argument picks which of the app's intents goes out.
        assertEquals("com.dailyroads.intent.action.STOP_VIDEO", send(568, 1).getAction());
        assertEquals("com.grazerss.UP_SYNC", send(556, 2).getAction());
        assertEquals("com.todoroo.astrid.gtasks.SYNC", send(371, 0).getAction());
    }

    @Test
    public void testOfficeTalkSendsTheStatusWithSetAvailability() {
        Intent set = send(643, 0, 2);
        assertEquals("ocs.android.pro.SET_AVAILABILITY", set.getAction());
        assertEquals("AWAY", set.getStringExtra("status"));
        // Logout carries no status: status argument 2 is passed, yet no status extra is set.
        Intent logout = send(643, 2, 2);
        assertEquals("ocs.android.pro.LOGOUT", logout.getAction());
        assertFalse(logout.hasExtra("status"));
    }

    @Test
    public void testUnknownCommandOrStatusFailsAndSendsNothing() {
        // Cleared once for both failing runs, so the final empty check covers both of them.
        shadowOf(app).clearBroadcastIntents();
        run.run(action(568, 6));
        assertEquals(Action.ActionResult.Err, run.result());
        // Command 6 and status 4 are outside what these actions accept; each fails with its own
        // message.
        assertTrue(run.error().contains("unknown command"));
        run.run(action(643, 0, 4));
        assertEquals(Action.ActionResult.Err, run.result());
        assertTrue(run.error().contains("unknown status"));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
