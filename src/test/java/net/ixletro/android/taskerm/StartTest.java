/*
 * Checks the start-up chain: the launcher activity Tasker starts Main, and Main, once set up,
 * starts MonitorService. The intent Tasker started is passed to Main unchanged, so Main gets the
 * same extras a real launch would give it.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainWhichStartsTheMonitor() {
        Tasker launcher = Robolectric.buildActivity(Tasker.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(Main.class, next).setup();
        // Runs whatever is queued on the main looper before the started services are read, so a
        // service started from a posted message is also seen.
        ShadowLooper.idleMainLooper();
        Application app = RuntimeEnvironment.getApplication();
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(MonitorService.class.getName(), service.getComponent().getClassName());
    }
}
