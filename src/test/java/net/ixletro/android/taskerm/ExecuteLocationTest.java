/*
 * Runs the location actions against Robolectric's ShadowLocationManager, with both location
 * permissions granted and location turned on in setUp. Opening a map is checked through the geo:
 * URI of the started view intent. Getting a location is fed updates through run.whileRunning while
 * the action waits. The GPS setting is checked through Settings.Secure.LOCATION_MODE.
 */
package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.fenvolia.taskerm.action.TaskRun;
import com.fenvolia.taskerm.location.LocationVariables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** The Location category's actions, each run as a task through ExecuteService. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteLocationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowLocationManager locations;
    private TaskRun run;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Kept so tests can push locations and inspect the listeners the actions register.
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        // the location thread of an earlier test's sandbox was stopped with it: start afresh
        LocationVariables.getLocationVariable().quit();
        run = new TaskRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void openMapShowsThePositionWithItsLabelOrSearchesTheAddress() {
        // The spaces are dropped from "51.5, -0.12"; the query repeats the position with the comma
        // encoded as %2C and the label in parentheses, and zoom 12 becomes z=12.
        run.run(action(119, 0, "", "51.5, -0.12", 12, "Office"));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:51.5,-0.12?q=51.5%2C-0.12(Office)&z=12", map.getDataString());

        // Searching an address uses geo:0,0 with the address as the query, spaces encoded as %20.
        run.run(action(119, 2, "10 Main St", ""));
        assertEquals("geo:0,0?q=10%20Main%20St", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void getLocationWaitsForTheGpsFixThatLocThenReads() {
        // the provider goes on sending fresh fixes while the request lasts, a second apart as a
        // device's are (Robolectric's clock stands still, and ShadowLocationManager drops a fix
        // that comes less than the request's interval after the one it handed on last)
        long[] stamp = {SystemClock.elapsedRealtimeNanos()};
        // Each call builds a new GPS location one second after the last, so the shadow passes
        // every one on.
        run.whileRunning = () -> {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(38.7);
            fix.setLongitude(-9.1);
            fix.setAccuracy(8);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(stamp[0] += 1_000_000_000L);
            locations.simulateLocation(fix);
        };
        String[] out = run.run(action(902, 0, 20, false, false), "%LOC");
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        // %LOC holds latitude and longitude with six decimals, separated by a comma.
        assertEquals("38.700000,-9.100000", out[0]);
    }

    @Test
    public void getLocationWithoutAFixFailsAndTrackingStopsWithStopFix() {
        // No network location ever arrives, so the action fails, and its listener is removed all
        // the same.
        run.run(action(902, 1, 1, false, false));
        assertEquals(Action.ActionResult.Err, run.result());
        assertTrue(locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());

        run.run(action(902, 1, 1, true, true)); // continue at once, keep tracking
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        // Stopping removes the network listener left by the tracking request.
        run.run(action(901, 1));
        assertTrue(locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void gpsStatusSetsTheGpsBitOfTheLocationMode() {
        // Starting from battery saving, turning GPS on gives high accuracy and turning it off
        // returns to battery saving.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
        run.run(action(332, true));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY, Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, -1));
        run.run(action(332, false));
        assertEquals(Settings.Secure.LOCATION_MODE_BATTERY_SAVING, Settings.Secure.getInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, -1));
    }
}
