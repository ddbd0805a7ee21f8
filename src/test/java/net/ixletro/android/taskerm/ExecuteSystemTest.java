/*
 * Runs the system-category actions through TaskRun and inspects each side effect under
 * Robolectric. The effects checked are the next activity the shadow application started, the
 * clipboard, broadcasts heard by a registered receiver, rows inserted into a registered calendar
 * provider, and the command lines recorded by su. Each started() call takes one intent off the
 * shadow's queue, so the calls must follow the actions that start activities, in order. A new
 * TaskRun is opened for every test and closed after it.
 */
package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.CalendarContract;

import com.fenvolia.taskerm.action.TaskRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The System actions, each run as a task through ExecuteService. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteSystemTest {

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

    /**
     * Takes the next started intent off the shadow application's queue, or null when none is left,
     * so two calls never return the same intent.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void searchAlarmsAndTimersOpenTheirScreens() {
        // %Query is stored first so that the text "%Query today" expands to "weather today"; true
        // leads to a web search, false to the global search.
        TaskerVariables.storeValue(app, "%Query", "weather", null);
        run.run(action(100, "%Query today", true));
        Intent i = started();
        assertEquals(Intent.ACTION_WEB_SEARCH, i.getAction());
        assertEquals("weather today", i.getStringExtra(SearchManager.QUERY));
        run.run(action(100, "x", false));
        assertEquals(SearchManager.INTENT_ACTION_GLOBAL_SEARCH, started().getAction());

        run.run(action(166));
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, started().getAction());

        // Expects the length 90 in EXTRA_LENGTH, the label as EXTRA_MESSAGE and EXTRA_SKIP_UI set
        // to true.
        run.run(action(543, 90, "Tea", false));
        i = started();
        assertEquals(AlarmClock.ACTION_SET_TIMER, i.getAction());
        assertEquals(90, i.getIntExtra(AlarmClock.EXTRA_LENGTH, 0));
        assertEquals("Tea", i.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        assertTrue(i.getBooleanExtra(AlarmClock.EXTRA_SKIP_UI, false));

        // Alarm at 7:30 labelled Up, with the trailing true expected as EXTRA_VIBRATE.
        // EXTRA_SKIP_UI is read with a default of true, so the last assert passes only if the
        // extra is present and false.
        run.run(action(566, 7, 30, "Up", "", 2, true));
        i = started();
        assertEquals(AlarmClock.ACTION_SET_ALARM, i.getAction());
        assertEquals(7, i.getIntExtra(AlarmClock.EXTRA_HOUR, 0));
        assertEquals(30, i.getIntExtra(AlarmClock.EXTRA_MINUTES, 0));
        assertEquals("Up", i.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        assertTrue(i.getBooleanExtra(AlarmClock.EXTRA_VIBRATE, false));
        assertFalse(i.getBooleanExtra(AlarmClock.EXTRA_SKIP_UI, true));
    }

    @Test
    public void setClipboardSetsOrAddsTheText() {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // false replaces the clip with "one"; true appends, so " two" with its leading space gives
        // "one two".
        run.run(action(105, "one", false));
        assertEquals("one", cm.getPrimaryClip().getItemAt(0).getText().toString());
        run.run(action(105, " two", true));
        assertEquals("one two", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void sendIntentBuildsTheIntentForItsTarget() {
        List<Intent> heard = new ArrayList<>();
        // Collects every my.ACTION broadcast so that the test can count them; the failing action
        // at the end must leave the count at 1.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { heard.add(intent); }
        }, new IntentFilter("my.ACTION"));
        // Target 0 sends a broadcast. Extras are given as name:value pairs and arrive as strings,
        // so count:3 reads back as "3", not as an int.
        run.run(action(877, "my.ACTION", 0, "", "", "name:Ada", "count:3", "", "", "", 0));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals(1, heard.size());
        assertEquals("Ada", heard.get(0).getStringExtra("name"));
        assertEquals("3", heard.get(0).getStringExtra("count"));

        // Target 1 starts an activity. The data URI, the category that getChoiceName gives for
        // index 1, and the explicit package and class must all reach the started intent.
        run.run(action(877, Intent.ACTION_VIEW, 1, "", "http://example.org/", "", "", "", "com.other", "com.other.Viewer", 1));
        Intent i = started();
        assertEquals("http://example.org/", i.getDataString());
        assertEquals(ActionInfoUtil.getChoiceName(1), i.getCategories().iterator().next());
        assertEquals("com.other.Viewer", i.getComponent().getClassName());

        // An extra with no colon cannot be split into a name and a value, so the action ends in
        // Err and nothing more is broadcast.
        run.run(action(877, "my.ACTION", 0, "", "", "no colon", "", "", "", "", 0));
        assertEquals(Action.ActionResult.Err, run.result());
        assertEquals(1, heard.size());
    }

    @Test
    public void cancelAlarmAsksTheClockAppToSnoozeOrDismiss() {
        // Mode 0 asks for a snooze; mode 3 dismisses by time with hour 6 and minute 45; mode 2 is
        // expected to pass its label as EXTRA_MESSAGE.
        run.run(action(165, 0, 0, 0, ""));
        assertEquals(AlarmClock.ACTION_SNOOZE_ALARM, started().getAction());
        run.run(action(165, 3, 6, 45, ""));
        Intent i = started();
        assertEquals(AlarmClock.ACTION_DISMISS_ALARM, i.getAction());
        assertEquals(AlarmClock.ALARM_SEARCH_MODE_TIME, i.getStringExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE));
        // The -1 defaults make a missing hour or minute fail the assert instead of matching a
        // zero.
        assertEquals(6, i.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(45, i.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        run.run(action(165, 2, 0, 0, "Gym"));
        assertEquals("Gym", started().getStringExtra(AlarmClock.EXTRA_MESSAGE));
    }

    /** The calendar provider: one calendar, and the events inserted. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Every ContentValues passed to insert, in call order, so the test can read what the
         * action wrote.
         */
        final List<ContentValues> events = new ArrayList<>();
        /**
         * Answers every query, whatever its uri or selection, with one calendar named Work whose
         * _id is 7; the action must turn that name into this id.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"calendar_displayName", "_id"});
            c.addRow(new Object[]{"Work", "7"});
            return c;
        }
        /**
         * Returns the uri with the count of events so far appended, for example …/1 after the
         * first insert, so the action sees a successful insert.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            events.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(events.size()));
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void calendarInsertAddsTheEventToTheNamedCalendar() {
        // Registering under CalendarContract.AUTHORITY routes the action's calendar queries and
        // inserts to this provider.
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        long now = System.currentTimeMillis();
        // The first argument is taken as minutes: DTEND − DTSTART must be 30 × 60000 = 1800000 ms,
        // and the start must not be earlier than the time read just before the run. The part after
        // the colon, Work, must resolve to id 7.
        run.run(action(567, "30", "Google:Work", "Review", "notes", "Room 4", false, false));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        ContentValues v = calendar.events.get(0);
        assertEquals("7", v.getAsString(CalendarContract.Events.CALENDAR_ID));
        assertEquals("Review", v.getAsString(CalendarContract.Events.TITLE));
        assertEquals("Room 4", v.getAsString(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(30 * 60000L, v.getAsLong(CalendarContract.Events.DTEND) - v.getAsLong(CalendarContract.Events.DTSTART));
        assertTrue(v.getAsLong(CalendarContract.Events.DTSTART) >= now);

        // The provider has no calendar named Home, so nothing can be inserted and the action ends
        // in Err.
        run.run(action(567, "30", "Google:Home", "Review", "", "", false, false));
        assertEquals(Action.ActionResult.Err, run.result());
    }

    @Test
    public void rootActionsRunTheirCommandsThroughSu() throws Exception {
        // try-with-resources closes su even when an assert fails. su.commands() lists, in order,
        // the command lines that reached it, which the asserts at the end check.
        try (StandInSu su = new StandInSu()) {
            run.run(action(59, 1));
            assertEquals(run.error(), Action.ActionResult.OK, run.result());
            run.run(action(440, "Europe/Oslo"));
            assertEquals(run.error(), Action.ActionResult.OK, run.result());
            // An unknown zone id must end in Err.
            run.run(action(440, "Mars/Olympus"));
            assertEquals(Action.ActionResult.Err, run.result());
            // The governor is the opposite of whatever CpuFreqUtil reads for cpu0, so the action
            // has a real change to write. The asserts look for the echo into the cpu0 scaling
            // files anywhere in the list, not at a fixed index.
            String governor = CpuFreqUtil.getGovernor(0).equals("conservative") ? "powersave" : "conservative";
            int max = CpuFreqUtil.getMaxFreq(0) + 100000;   // differs from what this machine has, if it has any
            run.run(action(915, 0, governor, 0, max));
            assertEquals(run.error(), Action.ActionResult.OK, run.result());
            run.run(action(124, 0, true)); // Remount: where /system isn't mounted, nothing runs
            // The expected outcome depends on whether Shell.findMountInfo sees a /system mount on
            // the machine running the test, so both cases are accepted.
            if (Shell.findMountInfo("/system") == null) assertEquals("couldn't remount /system (root needed)", run.error());
            else assertEquals(run.error(), Action.ActionResult.OK, run.result());
            List<String> commands = su.commands();
            assertEquals("reboot recovery", commands.get(0));
            assertEquals("setprop persist.sys.timezone Europe/Oslo", commands.get(1));
            assertTrue(commands.toString(), commands.contains("echo '" + governor + "' > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor"));
            assertTrue(commands.toString(), commands.contains("echo '" + max + "' > /sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq"));
        }
    }

    @Test
    public void cyanogenModQuickSettingsSayTheyNeedIt() {
        // Both quick-setting actions must fail with the same message, whatever arguments they get.
        run.run(action(157, "Lamp", null, true));
        assertEquals("quick setting tiles of this kind need CyanogenMod", run.error());
        run.run(action(158, "Lamp"));
        assertEquals("quick setting tiles of this kind need CyanogenMod", run.error());
    }
}
