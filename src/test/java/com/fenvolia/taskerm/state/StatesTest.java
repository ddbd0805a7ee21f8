/*
 * Drives state monitoring through MonitorHarness: each test registers named profiles built from
 * StateContext objects, starts the harness, then feeds a sensor reading or a system setting change
 * and checks which profile names end up queued. JUnit builds a new instance, and so a new harness,
 * for every test, and tearDown stops it afterwards. The last test checks LevelRange on its own,
 * without the harness.
 */
package com.fenvolia.taskerm.state;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.provider.Settings;

import com.fenvolia.taskerm.monitor.MonitorHarness;

import net.ixletro.android.taskerm.ActionCondition;
import net.ixletro.android.taskerm.Condition;
import net.ixletro.android.taskerm.ConditionEval;
import net.ixletro.android.taskerm.StateContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The registry's states: their monitors report to MonitorService, which runs the profiles whose states hold. */
@RunWith(RobolectricTestRunner.class)
public class StatesTest {
    private final MonitorHarness h = new MonitorHarness();

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, ending whatever h.start() began.
        h.stop();
    }

    /**
     * Builds a state of code 190 whose string argument 1 holds the sensor type and whose condition
     * holds when %as_values1 is more than valueAbove.
     */
    private static StateContext anySensor(String type, String valueAbove) {
        StateContext sc = new StateContext(190);
        sc.setStringArg(1, type);
        sc.setCondition(new ActionCondition(new Condition(ConditionEval.ConditionOp.MoreThan, "%as_values1", valueAbove)));
        return sc;
    }

    @Test
    public void anySensorStateHoldsWhileTheReadingMeetsItsCondition() {
        Sensor light = h.lightSensor();
        h.profile("brighter10", anySensor("Light", "10"));
        // With the reading of 20 below, 20 > 10 holds for brighter10 but 20 > 100 fails for
        // brighter100.
        h.profile("brighter100", anySensor("Light", "100"));
        h.start();
        h.sense(light, 20f);
        assertTrue(MonitorHarness.awaitQueued("brighter10"));
        // The first check waits through awaitQueued; this one uses the immediate queued check.
        assertFalse(MonitorHarness.queued("brighter100"));
    }

    @Test
    public void darkModeStateHoldsOnceTheSystemTurnsNightModeOn() {
        h.profile("dark", new StateContext(188));
        h.start();
        // Checked before the change, so the later assertion ties the queueing to night mode
        // turning on and not to startup.
        assertFalse(MonitorHarness.queued("dark"));
        // Night mode is set in three steps: the resource qualifier, the ui_night_mode secure
        // setting at 2, and a change notification on that setting's URI.
        RuntimeEnvironment.setQualifiers("+night");
        Settings.Secure.putInt(h.app.getContentResolver(), "ui_night_mode", 2);
        h.app.getContentResolver().notifyChange(Settings.Secure.getUriFor("ui_night_mode"), null);
        assertTrue(MonitorHarness.awaitQueued("dark"));
    }

    @Test
    public void levelRangeKeepsTheLowestLevelAsItsMinimumAndTheHighestAsItsMaximum() {
        // Including Level2 then Level5 should give the range Level2 to Level5: minimum at least
        // Level3 fails, at least Level2 holds; maximum at most Level3 fails, at least Level4
        // holds.
        LevelRange range = new LevelRange();
        range.include(Level.Level2);
        range.include(Level.Level5);
        assertFalse(range.isMinAtLeast(Level.Level3));
        assertTrue(range.isMinAtLeast(Level.Level2));
        assertFalse(range.isMaxAtMost(Level.Level3));
        assertTrue(range.isMaxAtLeast(Level.Level4));
    }
}
