/*
 * Expands built-in variables through TaskerVariables.expandVars against Robolectric shadows of the
 * services they read. Those are the Bluetooth adapter's enabled flag, usage-stats foreground
 * events together with an installed package's label, and a content provider registered under the
 * calendar authority. Each test arranges the shadow state first, then expands a text holding a
 * single variable and compares the whole result.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.bluetooth.BluetoothManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Built-in variables whose values come from this part's look-ups, as any action's text expands them. */
@RunWith(RobolectricTestRunner.class)
public class BuiltInVariablesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The Bundle of local variables is empty, so the value can only come from the built-in lookup.
     */
    private String expand(String text) {
        return TaskerVariables.expandVars(app, text, false, new Bundle());
    }

    @Test
    public void blueTellsWhetherTheBluetoothAdapterIsOn() {
        BluetoothManager bm = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bm.getAdapter()).setEnabled(true);
        // The same adapter is toggled between two expansions, so each one must read the adapter's
        // current state rather than a value kept from the first call.
        assertEquals("on", expand("%BLUE"));
        shadowOf(bm.getAdapter()).setEnabled(false);
        assertEquals("off", expand("%BLUE"));
    }

    @Test
    public void lappIsTheLabelOfTheAppInFrontBeforeTheCurrentOne() {
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        mail.applicationInfo = new ApplicationInfo();
        mail.applicationInfo.packageName = mail.packageName;
        mail.applicationInfo.name = "Mail";
        mail.applicationInfo.nonLocalizedLabel = "Mail";
        // Only the mail package is installed, so only it has a label to give; the maps package
        // appears only in usage events.
        shadowOf(app.getPackageManager()).installPackage(mail);

        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Mail moved to the front a minute ago and maps a second ago, so maps is the current app
        // and %LAPP must name the one before it.
        shadowOf(usm).addEvent("com.example.mail", now - 60000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usm).addEvent("com.example.maps", now - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        assertEquals("Mail", expand("%LAPP"));
    }

    /** A calendar with its events now, handed out in no order. */
    public static class Calendar extends ContentProvider {
        /**
         * Taken once when the class loads, so every query places its rows around the same instant.
         */
        static final long NOW = System.currentTimeMillis();
        /**
         * One minute in milliseconds.
         */
        static final long MIN = 60000;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A query for the calendar list gets one calendar, Work with id 7, the same id every
            // event row carries.
            if (uri.getPath().startsWith("/calendars")) {
                MatrixCursor c = new MatrixCursor(new String[] { "calendar_displayName", "_id" });
                c.addRow(new Object[] { "Work", "7" });
                return c;
            }
            // Event values are positional and line up with the caller's projection; MatrixCursor
            // rejects a row whose length differs from it.
            MatrixCursor c = new MatrixCursor(projection);
            // Standup began two hours ago and Review ten minutes ago, and both end after now;
            // Lunch only starts in an hour, so the expected event is Review, the later start,
            // whatever the row order.
            Object[][] rows = {
                    { "Standup", "Hall", "daily", 0, "7", NOW - 120 * MIN, NOW + 60 * MIN, 0 },
                    { "Lunch", "Cafe", "", 0, "7", NOW + 60 * MIN, NOW + 90 * MIN, 0 },
                    { "Review", "Room 2", "Q3 plans", 0, "7", NOW - 10 * MIN, NOW + 50 * MIN, 0 },
            };
            for (Object[] row : rows) c.addRow(row);
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void calendarVariablesTellOfTheCurrentEventThatBeganLast() {
        ProviderInfo calendar = new ProviderInfo();
        calendar.authority = "com.android.calendar";
        calendar.packageName = "com.android.providers.calendar";
        calendar.name = Calendar.class.getName();
        PackageInfo provider = new PackageInfo();
        provider.packageName = calendar.packageName;
        provider.providers = new ProviderInfo[] { calendar };
        shadowOf(app.getPackageManager()).installPackage(provider);
        // Installing the package makes the provider resolvable by its authority, and
        // setupContentProvider creates the instance behind it that the expansions below query.
        Robolectric.setupContentProvider(Calendar.class, calendar.authority);

        assertEquals("Review", expand("%CALTITLE"));
        assertEquals("Room 2", expand("%CALLOC"));
        assertEquals("Q3 plans", expand("%CALDESCR"));
    }
}
