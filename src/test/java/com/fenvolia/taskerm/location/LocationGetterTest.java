/*
 * Runs Get Location v2 through TaskRun while simulated fixes are fed to the shadow
 * LocationManager. The test reads the resulting variables back. Each test starts with location
 * permissions, location turned on, the location thread restarted and a new TaskRun, which tearDown
 * closes. fix() gives each fix a timestamp one second after the last.
 */
package com.fenvolia.taskerm.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.fenvolia.taskerm.action.TaskRun;

import net.ixletro.android.taskerm.Action;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** Get Location v2 (366) run as a task: the fixes come from the device's location providers. */
@RunWith(RobolectricTestRunner.class)
public class LocationGetterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowLocationManager locations;
    private TaskRun run;

    @Before
    public void setUp() throws Exception {
        // Fine and coarse are both granted, so both the network and GPS providers can deliver
        // fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        // the location thread of an earlier test's sandbox was stopped with it: start afresh
        LocationVariables.getLocationVariable().quit();
        run = new TaskRun();
    }

    @After
    public void tearDown() throws Exception {
        run.close();
    }

    /**
     * Fixes come a second apart, as a device's do: Robolectric's clock stands still, and
     * ShadowLocationManager drops a fix that comes less than the request's interval after the last.
     */
    private long stamp = SystemClock.elapsedRealtimeNanos();

    /**
     * Each fix gets the current wall-clock time and the next elapsed stamp, so the shadow never
     * drops one as too early.
     */
    private Location fix(String provider, double latitude, double longitude, float accuracy) {
        Location l = new Location(provider);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        // Adding one second on every call makes successive fixes 1, 2, 3 seconds after the start
        // stamp.
        l.setElapsedRealtimeNanos(stamp += 1_000_000_000L);
        return l;
    }

    @Test
    public void theFirstFixThatIsAccurateEnoughIsTheLocation() throws Exception {
        // the providers go on sending fixes while the request lasts, the network's first
        run.whileRunning = () -> {
            // The network fix comes first with a 500 m accuracy, which is coarser than the
            // requested "20". The GPS fix with 8 m is the first one accurate enough, so the
            // expected location is 38.7, -9.1.
            locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 1.5, 2.5, 500));
            locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, 38.7, -9.1, 8));
        };
        // run.run returns the named variables' values in the order they are given.
        String[] out = run.run(TaskRun.action(366, null, 10, "20"), "%gl_latitude", "%gl_longitude");
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals("38.7", out[0]);
        assertEquals("-9.1", out[1]);
    }

    @Test
    public void anAltitudeGivenAsAPlainNumberIsTheHighestThatIsTaken() throws Exception {
        run.whileRunning = () -> {
            // Both fixes are 8 m accurate. Only the first is at or below 100, with 50 against 500,
            // so the location must be the first fix's 38.7.
            Location low = fix(LocationManager.GPS_PROVIDER, 38.7, -9.1, 8);
            low.setAltitude(50);
            locations.simulateLocation(low);
            Location high = fix(LocationManager.GPS_PROVIDER, 1.5, 2.5, 8);
            high.setAltitude(500);
            locations.simulateLocation(high);
        };
        String[] out = run.run(TaskRun.action(366, null, 10, "20", null, "100"), "%gl_latitude");
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals("38.7", out[0]);
    }

    @Test
    public void withLocationOffTheActionFails() throws Exception {
        // Turning location off before the run makes the action fail at once with an error, not
        // wait for fixes.
        locations.setLocationEnabled(false);
        run.run(TaskRun.action(366, null, 10));
        assertEquals(Action.ActionResult.Err, run.result());
        assertTrue(run.error(), run.error().contains("Location is off"));
    }
}
