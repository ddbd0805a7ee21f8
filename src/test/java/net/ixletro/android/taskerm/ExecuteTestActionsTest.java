/*
 * Shapes the Robolectric environment first: connectivity, Wi-Fi, Bluetooth, media tags, a contacts
 * provider and settings. Then it runs one query action per check through a TaskRun, so each answer
 * is known in advance. Every check goes through test(), which runs the action with %Result as its
 * target, asserts the run ended OK and reads %Result back from the stored globals. A fresh TaskRun
 * is made before each test and closed after it.
 */
package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.os.UserManager;
import android.provider.ContactsContract;
import android.provider.Settings;

import com.fenvolia.taskerm.action.TaskRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** The Test actions (Net, Media, Phone, Tasker, Display, System), each run as a task through ExecuteService. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteTestActionsTest {

    /**
     * The application whose system services and settings the actions read; shadowOf on it and on
     * its services decides what they see.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TaskRun run;

    @Before
    public void setUp() {
        // Built anew for every test so no run state carries from one test to the next; tearDown
        // closes it.
        run = new TaskRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    /** Runs the test action (type, data, into %Result) and gives the result variable. */
    private String test(int code, int type, String data) {
        // action() builds the action from its code and its arguments in order: the kind of
        // reading, its data and the variable that receives the answer.
        run.run(action(code, type, data, "%Result"));
        // The run's error text is the assertion message, so a failure shows why the action did not
        // end OK.
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        // Null when the action left %Result unset, which several checks expect.
        return global("%Result");
    }

    private String global(String name) {
        // A null default makes an unset variable read as null rather than as some fallback text.
        return TaskerVariables.getStoredOrDefault(app, name, null);
    }

    @Test
    public void testNetReadsTheConnectionWifiAndPairedDevices() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active, connected Wi-Fi network is what makes type 0 answer "wifi".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wi = ShadowWifiInfo.newInstance();
        shadowOf(wi).setSSID("Home");
        shadowOf(wi).setRssi(-61);
        // Types 5 and 4 read the WifiInfo installed here, giving the SSID "Home" and the signal
        // -61 as text.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wi);
        assertEquals("wifi", test(341, 0, ""));
        assertEquals("Home", test(341, 5, ""));
        assertEquals("-61", test(341, 4, ""));

        // With no active network, type 0 answers "none".
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("none", test(341, 0, ""));
        assertNull(test(341, 5, "")); // no network: the Wi-Fi kinds leave the variable unset

        // The bonded devices are set only after the app holds this permission.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                Collections.singleton(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
        // A leftover second item: after the single paired device is listed it must be gone, so the
        // action clears array items past those it writes.
        TaskerVariables.storeValue(app, "%Result2", "stale", null);
        // Type 6 stores an array, %Result1 onwards, so what test() returns through %Result is
        // ignored here.
        test(341, 6, "");
        assertEquals("00:11:22:33:44:55", global("%Result1"));
        assertNull(global("%Result2"));
    }

    @Test
    public void testMediaReadsTheFilesTagsAsMinutesAndSeconds() throws Exception {
        // The file must exist and hold bytes; the shadow retriever answers only for metadata
        // registered under this exact path.
        File song = File.createTempFile("song", ".mp3");
        Files.write(song.toPath(), new byte[]{ 1, 2, 3 });
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "185000");
        ShadowMediaMetadataRetriever.addMetadata(song.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Nina");
        // The duration of 185000 ms is 185 s, shown as minutes and seconds, 3:5, with no padding
        // of the seconds.
        assertEquals("3:5", test(343, 1, song.getPath()));
        assertEquals("Nina", test(343, 0, song.getPath()));
        // A path that does not exist still ends OK but leaves %Result unset.
        assertNull(test(343, 2, song.getPath() + ".gone"));
    }

    @Test
    public void testPhoneLooksTheNumberUpInTheContacts() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registers Contacts under the contacts authority so the lookup query lands in it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        assertEquals("Ada Byron", test(346, 4, "555 0101"));
        // The number reached the provider with its space kept; the provider itself drops spaces
        // before matching.
        assertEquals("555 0101", Contacts.asked);
    }

    @Test
    public void testTaskerTellsAPluginActionAvailableOnlyWhenAnInstalledPluginHasIt() {
        // With no plugin installed, neither of these codes is available and the run fails.
        for (String code : new String[] { "1500", "99999" }) {
            run.run(action(347, 0, code, "%Result"));
            assertEquals(code, Action.ActionResult.Err, run.result());
        }
        try {
            // installPlugin gives the code of an action that the installed plugin offers, which
            // then answers "yes".
            assertEquals("yes", test(347, 0, String.valueOf(ExecuteServiceTest.installPlugin(app))));
        } finally {
            // In finally so that ActionLimits drops what it built while the plugin was installed,
            // even when the assertion fails.
            ActionLimits.invalidate();
        }
    }

    @Test
    public void testTaskerTellsActionsAvailableAndListsGlobals() {
        assertEquals("yes", test(347, 0, "547"));
        // A global stored just before the listing, which must then appear among the %Result items.
        TaskerVariables.storeValue(app, "%Zed", "1", null);
        test(347, 3, "");
        // Type 3 writes a list; getValuesForList reads %Result as that list and it is joined for
        // the search.
        assertTrue(String.join(",", TaskerVariables.getValuesForList(app, "%Result", null)).contains("%Zed"));

        run.run(action(347, 0, "998", "%Result")); // no such action: no result
        assertEquals(Action.ActionResult.Err, run.result());
    }

    @Test
    public void testDisplayReadsAutoRotateAndTheScreenSize() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        // The expected answer is the on/off word from onOffName, so the check follows whatever
        // text that gives.
        assertEquals(TaskerVariables.onOffName(true), test(348, 0, ""));
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        assertEquals(TaskerVariables.onOffName(false), test(348, 0, ""));
        android.graphics.Point p = AppUtil.getRealScreenSize(app);
        // Type 4 answers the real screen width, "x", then the height, e.g. 720x1280 for a screen
        // 720 wide and 1280 high.
        assertEquals(p.x + "x" + p.y, test(348, 4, ""));
    }

    @Test
    public void testSystemReadsTheAndroidIdAndTheUsersSerial() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", test(349, 0, ""));
        UserManager um = (UserManager) app.getSystemService(Context.USER_SERVICE);
        // The expected serial comes from the same UserManager call, made for the current user.
        assertEquals(String.valueOf(um.getSerialNumberForUser(Process.myUserHandle())), test(349, 1, ""));
    }

    @Test
    public void aTestWithoutAResultVariableOrWithAnUnknownTypeFails() {
        // An empty result variable is a failure in itself.
        run.run(action(349, 0, "", ""));
        assertEquals(Action.ActionResult.Err, run.result());
        run.run(action(348, 9, "", "%Result"));
        assertEquals(Action.ActionResult.Err, run.result());
        // The error text names the unknown type, 9.
        assertTrue(run.error(), run.error().contains("9"));
    }

    /** The contacts provider: one contact, found by its number in phone_lookup. */
    public static class Contacts extends ContentProvider {
        /**
         * Static and never reset: it holds the last phone_lookup segment asked for by any query.
         */
        static String asked;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns come from the caller's projection, and addRow below puts a single value, so
            // a match needs a one-column projection.
            MatrixCursor c = new MatrixCursor(projection);
            // Any other path answers an empty cursor, which reads as no contact found.
            if (!uri.getPath().startsWith("/phone_lookup/")) return c;
            asked = uri.getLastPathSegment();
            // Spaces are dropped before comparing, so "555 0101" matches; any other number gets
            // zero rows.
            if (asked.replace(" ", "").equals("5550101")) c.addRow(new Object[]{ "Ada Byron" });
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
