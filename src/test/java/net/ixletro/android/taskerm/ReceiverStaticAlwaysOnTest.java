/*
 * Checks ReceiverStaticAlwaysOn through Robolectric. A boot broadcast must start MonitorService
 * only while the monEnabled preference is on, and it must pass the boot intent along in the "mi"
 * extra. The alarm that WakeLocks schedules on an acquire must free the lock taken with the
 * two-argument acquirePartial and keep the one taken with the extra false, false arguments. setUp
 * empties the shadow's record of started services so each test reads only its own starts; tearDown
 * undoes the static WakeLocks state that a test leaves behind.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.fenvolia.taskerm.util.TaskerPrefsKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;

/** The always-on receiver: the device's boot starts the monitor; the wake locks' clear alarm frees them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverStaticAlwaysOnTest {

    /**
     * Filled in setUp; shadowApp keeps the queue of service starts made through app, which
     * getNextStartedService pops one at a time.
     */
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // The started-service queue belongs to the application and outlives a test, so starts from
        // an earlier test would otherwise be popped here first.
        shadowApp.clearStartedServices();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including the boot test that never takes "Kept", so the held lock
        // cannot reach a later test.
        WakeLocks.release(app, "Kept");
        // lastSetTime is a private static field; reflection sets it back to 0 so a value stored by
        // one test does not carry into the next one in the same process.
        Field last = WakeLocks.class.getDeclaredField("lastSetTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
    }

    private void boot() {
        // The explicit class sends the boot broadcast to ReceiverStaticAlwaysOn only.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, ReceiverStaticAlwaysOn.class));
        // Delivery happens on the main looper, so onReceive has run only after this idle.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bootStartsTheMonitorWithTheBootIntentWhileItIsEnabled() {
        // Switches the monitor off first, so the boot below must start no service at all.
        MonitorService.requestStop(app, true);
        boot();
        assertNull("a monitor switched off stays off", shadowApp.getNextStartedService());
        // isBdEnabled stays true here, so the difference between the two boots comes from
        // monEnabled alone.
        assertTrue(TaskerPrefsKt.isBdEnabled(app));

        // commit writes synchronously, so the receiver reads true on the next boot.
        AppUtil.getPrefs(app).edit().putBoolean("monEnabled", true).commit();
        boot();
        Intent started = shadowApp.getNextStartedService();
        assertEquals(new ComponentName(app, MonitorService.class), started.getComponent());
        // The service intent carries the original broadcast in its "mi" extra; only its action is
        // compared.
        Intent handed = started.getParcelableExtra("mi");
        assertEquals(Intent.ACTION_BOOT_COMPLETED, handed.getAction());
    }

    @Test
    public void theClearAlarmReleasesTheAutoReleasedWakeLocksOnly() {
        WakeLocks.acquirePartial(app, "Task A");
        // getLatestWakeLock returns the most recently created lock, so it has to be read right
        // after each acquire.
        PowerManager.WakeLock taskLock = ShadowPowerManager.getLatestWakeLock();
        WakeLocks.acquirePartial(app, "Kept", false, false);
        PowerManager.WakeLock keptLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(taskLock.isHeld() && keptLock.isHeld());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm clear = alarms.peekNextScheduledAlarm();
        // The clear alarm must be due about 64 s after now; the 2 s delta covers the time the test
        // itself takes.
        assertEquals(64_000L, clear.triggerAtTime - System.currentTimeMillis(), 2_000L);
        // fireAlarm sends the alarm's PendingIntent; the broadcast it causes is handled once the
        // main looper idles.
        alarms.fireAlarm(clear);
        ShadowLooper.idleMainLooper();

        // Both records are checked: WakeLocks' own state by tag and the platform lock's held flag.
        assertFalse(WakeLocks.isHeld("Task A"));
        assertFalse(taskLock.isHeld());
        assertTrue(WakeLocks.isHeld("Kept") && keptLock.isHeld());
    }
}
