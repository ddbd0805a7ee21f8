/*
 * Runs the Location actions for a task. run dispatches on the action code. Get Location and Stop
 * Fix share the static tracking map, keyed by source, which holds the live subscriptions of Keep
 * Tracking. Get Location first ends any tracking of its source and may start a new tracking
 * stream. It then either fires a one-off stream in the background or blocks the task thread on one
 * until the first fix or the timeout. GPS Status reads and rewrites the secure location-mode
 * setting, and Open Map builds a map URI and launches it.
 */
package net.ixletro.android.taskerm;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.fenvolia.taskerm.location.LocationGetter;
import com.fenvolia.taskerm.location.LocationMaps;
import com.fenvolia.taskerm.location.LocationPriority;
import com.fenvolia.taskerm.securesettings.SecureSettings;
import com.fenvolia.taskerm.securesettings.SettingValue;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

/**
 * The Location category's actions as a task runs them (ExecuteService.runAction): Open Map, GPS Status, and
 * Get Location and Stop Fix, which ask LocationGetter for fixes of the source given (GPS, Net or
 * Any: get_fix_sources); the fix lands in the providers' last fixes that %LOC and %LOCN read.
 */
final class ExecuteLocation extends ExecuteCategory {

    /** The sources that keep tracking after Get Location, until Stop Fix. */
    private static final Map<Integer, Disposable> tracking = new HashMap<>();

    ExecuteLocation(ExecuteService service, ExecuteService.Execution e, Action action, SpannableStringBuilder err) {
        super(service, e, action, err);
    }

    Action.ActionResult run() {
        switch (action.getCode()) {
            case 119: return openMap();
            case 901:
                // Stop Fix disposes the tracking subscription of the source in argument 0; when
                // none is running it does nothing and still succeeds.
                stopTracking(intArg(0));
                return Action.ActionResult.OK;
            case 902: return getLocation();
            case 332: return gpsStatus();
            default: return fail("no runner for this action");
        }
    }




    /**
     * GPS Status: the GPS bit (1) of the secure location mode, written as Location Mode (905) writes
     * the setting (sensors only 1, battery saving 2, high accuracy 3).
     */
    private Action.ActionResult gpsStatus() {
        // The setting is read as an int, 0 when absent; the key comes from LocationMaps, so this
        // read and the write below touch the same setting.
        int mode = android.provider.Settings.Secure.getInt(service.getContentResolver(), LocationMaps.getLocationModeSetting().getKey(), 0);
        // Only bit 1 changes, chosen from the Set argument and the current bit: from 3, Off gives
        // 3 & ~1 = 2, while On from 2 gives 3 and from 0 gives 1.
        int wanted = ExecuteNet.wanted(action, (mode & 1) != 0) ? mode | 1 : mode & ~1;
        // blockingGet holds the task thread until the write ends; a false or null answer fails the
        // action.
        Boolean ok = SecureSettings.writeSetting(service, new SettingValue(LocationMaps.getLocationModeSetting(), String.valueOf(wanted))).blockingGet();
        return Boolean.TRUE.equals(ok) ? Action.ActionResult.OK : fail("couldn't set the location mode");
    }

    /**
     * Open Map: Point, Navigate To or Search (actionedit_array_map_modes), at the latitude,
     * longitude (argument 2) or else the address (1), with the zoom (3) and label (4) given.
     */
    private Action.ActionResult openMap() {
        String address = text(1).trim();
        // Spaces are dropped from the position, so "48.1, 11.5" becomes "48.1,11.5"; a blank
        // address and a blank position together fail before anything is launched.
        String latLong = text(2).replace(" ", "");
        if (latLong.isEmpty() && address.isEmpty()) return fail("no address or position");
        String label = text(4);
        String uri;
        // Mode 1 is navigation: it takes the position when one is given, else the address, and
        // ignores zoom and label.
        if (intArg(0) == 1) {
            uri = "google.navigation:q=" + Uri.encode(latLong.isEmpty() ? address : latLong);
        } else {
            // The label goes in parentheses only after a position; with only an address, the query
            // is the address and the geo point is 0,0. For example, position 48.1,11.5, label Home
            // and zoom 15 give geo:48.1,11.5?q= plus the encoded 48.1,11.5(Home), then &z=15.
            String query = latLong.isEmpty() ? address : latLong + (TextUtils.isEmpty(label) ? "" : "(" + label + ")");
            uri = "geo:" + (latLong.isEmpty() ? "0,0" : latLong) + "?q=" + Uri.encode(query);
            int zoom = intArg(3);
            // A zoom of 0 or less adds no z parameter.
            if (zoom > 0) uri += "&z=" + zoom;
        }
        service.launchActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), true);
        return Action.ActionResult.OK;
    }

    /** The fixes of a source: 0 GPS, 1 Net, 2 Any. */
    private Observable<?> fixes(LocationGetter getter, int source) {
        // Each single source asks for an update every 1000 ms: GPS at high accuracy, Net at
        // balanced priority.
        if (source == 0) return getter.requestUpdates(LocationPriority.HighAccuracy, 1000);
        if (source == 1) return getter.requestUpdates(LocationPriority.Balanced, 1000);
        // Any source other than 0 and 1 merges both streams, so the first fix from either one
        // counts.
        return Observable.merge(getter.requestUpdates(LocationPriority.HighAccuracy, 1000),
                getter.requestUpdates(LocationPriority.Balanced, 1000));
    }

    private static void stopTracking(int source) {
        Disposable d;
        synchronized (tracking) {
            // The entry is taken out under the map's lock and disposed after the lock is released,
            // so dispose never runs while the map is locked.
            d = tracking.remove(source);
        }
        if (d != null) d.dispose();
    }

    /**
     * Get Location: fixes from the source (0) until one comes or the timeout (1, seconds) ends;
     * the task waits for it unless Continue Task Immediately (2); Keep Tracking (3) goes on
     * taking fixes until Stop Fix.
     */
    private Action.ActionResult getLocation() {
        service.helper.notifyGetLocation(e.task);
        int source = intArg(0);
        // A timeout of 0 or less becomes 1 second.
        int timeout = Math.max(1, intArg(1));
        boolean keep = action.getBoolArg(3).isTrue();
        // Any earlier tracking of the same source ends first, so a source never holds two tracking
        // subscriptions.
        stopTracking(source);
        LocationGetter getter = new LocationGetter(service);
        if (keep) {
            // The fixes are ignored here; the subscription outlives this method in the map, and
            // its errors are only logged.
            Disposable d = fixes(getter, source).subscribe(fix -> { }, t -> Logger.warn("Location", "tracking: " + t.getMessage()));
            synchronized (tracking) {
                tracking.put(source, d);
            }
        }
        if (action.getBoolArg(2).isTrue()) {
            // Without tracking, a one-off stream still runs in the background so that a fix is
            // taken; with tracking running, no extra stream is needed.
            if (!keep) fixes(getter, source).take(1).timeout(timeout, TimeUnit.SECONDS).subscribe(fix -> { }, t -> Logger.warn("Location", "fix: " + t.getMessage()));
            return Action.ActionResult.OK;
        }
        // The task thread blocks until the first fix; timeout ends the stream with an error after
        // the given seconds, and that error lands in the catch.
        try {
            // a stream of its own: its end stops only its own updates, not the tracking
            fixes(getter, source).take(1).timeout(timeout, TimeUnit.SECONDS).blockingFirst();
            return Action.ActionResult.OK;
        } catch (RuntimeException t) {
            // An error without a message is reported with the timeout, for example "no fix in 5 s"
            // for a 5-second timeout.
            return fail(t.getMessage() != null ? t.getMessage() : "no fix in " + timeout + " s");
        }
    }
}
