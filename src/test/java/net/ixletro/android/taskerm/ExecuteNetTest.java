/*
 * Robolectric tests that run network actions through a TaskRun and check their effect on
 * Robolectric's shadows or on a local MockWebServer. The effects checked are started activities
 * and services, Bluetooth adapter state, sync and Wi-Fi settings, HTTP requests, and the variables
 * set from the responses. ok() runs an action and fails with the action's error text unless the
 * result is OK. The last test swaps in its own default uncaught-exception handler, Rx IO scheduler
 * and StartupInit root cache, and puts each back in a finally block so later tests find them as
 * before.
 */
package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.fenvolia.taskerm.action.TaskRun;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The Net category's actions, each run as a task through ExecuteService. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteNetTest {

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

    private void ok(Action a) {
        run.run(a);
        // run.error() is the failure message, so a failing check shows why the action failed.
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
    }

    @Test
    public void browseUrlAndComposeEmailOpenAnAppWithTheirArguments() {
        // The URL argument is given as a variable name; storing the value first means the view
        // intent's data shows that the name was expanded.
        TaskerVariables.storeValue(app, "%Site", "https://example.org/a?b=1", null);
        ok(action(104, "%Site"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/a?b=1", view.getDataString());

        // The two recipients, separated by a comma, arrive trimmed as a String array; the mail
        // intent is wrapped in a chooser, so it is read from EXTRA_INTENT.
        ok(action(125, "ann@example.org, bob@example.org", "Hello", "Body text"));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{ "ann@example.org", "bob@example.org" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body text", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void bluetoothGoesOnOffByToggleAndTakesItsName() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter starts disabled, so each run's effect shows: enabled after the first,
        // disabled after the second.
        adapter.disable();
        ok(action(294, 1));
        assertTrue(adapter.isEnabled());
        ok(action(294, 2));
        assertFalse(adapter.isEnabled());
        ok(action(295, "Car kit"));
        assertEquals("Car kit", adapter.getName());
    }

    /** Bond on a device that is already bonded succeeds, while discovery reports its signal. */
    @Test
    public void bondingAnAlreadyBondedDeviceSucceeds() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        BluetoothDevice kit = adapter.getRemoteDevice("00:11:22:33:44:55");
        // Both the device's own bond state and the adapter's bonded set say bonded.
        shadowOf(kit).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(kit));
        // The hook broadcasts ACTION_FOUND for the device while the action runs; EXTRA_RSSI is put
        // as a short, the type Android uses for that extra.
        run.whileRunning = () -> app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, kit).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -50));
        ok(action(340, null, 2, "00:11:22:33:44:55", 5));
    }

    @Test
    public void aConnectedClassicDeviceIsListedAsConnected() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice kit = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(kit).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        BluetoothDeviceData data = new BluetoothDeviceData(kit, true);
        assertTrue(data.isConnected());
        assertFalse(data.isBusy());
    }

    @Test
    public void autoSyncAndWifiFollowTheSetArgument() {
        // Sync starts on, so the first run's effect of turning it off is visible.
        ContentResolver.setMasterSyncAutomatically(true);
        ok(action(331, 0));
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        ok(action(331, 2));
        assertTrue(ContentResolver.getMasterSyncAutomatically());

        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(false);
        ok(action(425, 1));
        assertTrue(wm.isWifiEnabled());
        ok(action(425, 2));
        assertFalse(wm.isWifiEnabled());
    }

    @Test
    public void wifiConnectReportsAFailureOnlyWhenAskedAndSleepPolicyIsWritten() {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The two runs differ only in the third argument: with true, the failed connect ends Err;
        // with false, the same failure ends OK.
        run.run(action(426, 3, false, true)); // no network known: Connect fails
        assertEquals(Action.ActionResult.Err, run.result());
        ok(action(426, 3, false, false));

        WifiConfiguration home = new WifiConfiguration();
        // The SSID keeps its double quotes, as WifiConfiguration expects for a plain-text network
        // name.
        home.SSID = "\"Home\"";
        // Adding and enabling the network gives the action a known network, so the run that failed
        // above now succeeds.
        wm.enableNetwork(wm.addNetwork(home), false);
        ok(action(426, 3, false, true));

        ok(action(427, 2));
        // -1 as the default tells "never written" apart from any value the action could write.
        assertEquals(2, Settings.Global.getInt(app.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY, -1));
    }

    @Test
    public void httpGetAndPostSendTheirArgumentsAndSetTheResponseVariables() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // try-with-resources shuts the server down even when an assertion fails. The three
        // responses are served in the order they were queued: 200 "hello", 201 "made", then 404.
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("hello"));
            server.enqueue(new MockResponse().setResponseCode(201).setBody("made"));
            server.enqueue(new MockResponse().setResponseCode(404));
            server.start();
            String host = server.getHostName() + ":" + server.getPort();
            // Given variable names, run returns their values after the action, in the order given:
            // status, body, and 5, the length of "hello".
            String[] out = run.run(action(118, host, "items", "q=a b\nn=1", "id=7", "Agent/1", 10), "%HTTPR", "%HTTPD", "%HTTPL");
            assertEquals(run.error(), Action.ActionResult.OK, run.result());
            assertArrayEquals(new String[]{ "200", "hello", "5" }, out);
            RecordedRequest get = server.takeRequest();
            // The query argument's lines become parameters joined with &, and the space is
            // percent-encoded as %20.
            assertEquals("GET /items?q=a%20b&n=1 HTTP/1.1", get.getRequestLine());
            // The fourth and fifth arguments arrive as the Cookie and User-Agent headers.
            assertEquals("id=7", get.getHeader("Cookie"));
            assertEquals("Agent/1", get.getHeader("User-Agent"));

            out = run.run(action(116, host, "/new", "name=Ann", "", "", 10, "text/plain"), "%HTTPR", "%HTTPD");
            assertArrayEquals(new String[]{ "201", "made" }, out);
            RecordedRequest post = server.takeRequest();
            assertEquals("POST", post.getMethod());
            assertEquals("name=Ann", post.getBody().readUtf8());
            // startsWith allows a charset to be appended to the Content-Type given as the last
            // argument.
            assertTrue(post.getHeader("Content-Type").startsWith("text/plain"));

            // A 404 ends the action Err but still sets %HTTPR; the request sent was a HEAD.
            out = run.run(action(117, host, "gone"), "%HTTPR");
            assertEquals(Action.ActionResult.Err, run.result());
            assertEquals("HEAD", server.takeRequest().getMethod());
            assertEquals("404", out[0]);
        }
    }

    @Test
    public void networkAccessAsksForTheVpnAgreementThenStartsTheVpnForTheApp() {
        Action block = action(173, 0);
        // The package is added to the action's app argument before the action runs.
        block.getAppArg(1).add("com.example.game", "", "Game");
        // While VpnService.prepare returns an intent, consent is missing: the action opens that
        // intent and ends Err. With prepare returning null, the same Action starts MyVpnService
        // with mode 0 and the package.
        ShadowVpnService.setPrepareResult(new Intent("vpn.consent"));
        run.run(block);
        assertEquals(Action.ActionResult.Err, run.result());
        assertEquals("vpn.consent", shadowOf(app).getNextStartedActivity().getAction());

        ShadowVpnService.setPrepareResult(null);
        ok(block);
        Intent vpn = shadowOf(app).getNextStartedService();
        assertEquals(MyVpnService.class.getName(), vpn.getComponent().getClassName());
        assertEquals(0, vpn.getIntExtra("mode", -1));
        assertEquals("com.example.game", vpn.getStringExtra("pkg"));
    }

    @Test
    public void mobileDataStatusAsksApnDroid() {
        // The three booleans arrive as a target state of 0, an MMS state of 1 and the
        // show-notification flag.
        ok(action(450, false, true, true));
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.code.apndroid.intent.action.CHANGE_REQUEST", i.getAction());
        assertEquals(0, i.getIntExtra("com.google.code.apndroid.intent.extra.TARGET_STATE", -1));
        assertEquals(1, i.getIntExtra("com.google.code.apndroid.intent.extra.TARGET_MMS_STATE", -1));
        assertTrue(i.getBooleanExtra("com.google.code.apndroid.intent.extra.SHOW_NOTIFICATION", false));
    }

    @Test
    public void mobileDataThatCantBeSwitchedEndsErrAndItsTimedOutWaitDoesntReachTheUncaughtHandler() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        // The cached root state is read by reflection and kept, so that the finally block can
        // restore it after rootObservable fills it.
        Field rootCache = StartupInit.class.getDeclaredField("rootCache");   // set below; given back as found for the tests after
        rootCache.setAccessible(true);
        Object rootCached = rootCache.get(null);
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception that escapes a thread is recorded here instead of reaching the previous
        // handler, and the last assertion requires none.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        // Rx background work on a pool of the test's own, so that its end can be awaited
        ExecutorService io = Executors.newCachedThreadPool();
        // Rx IO work runs on the test's own pool, so shutting the pool down and awaiting it proves
        // the background wait has ended before results are checked.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.from(io));
        try (StandInSu su = new StandInSu(false)) {   // no root, no Wifi ADB: the settings are written and the state waited for
            // blockingGet waits for the root check, so the cache holds the no-root answer before
            // the action runs.
            StartupInit.rootObservable(app, true).blockingGet();
            run.run(action(433, 0));
            io.shutdown();
            // Fails if background work is still running after 10 seconds.
            assertTrue(io.awaitTermination(10, TimeUnit.SECONDS));
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
            Thread.setDefaultUncaughtExceptionHandler(before);
            rootCache.set(null, rootCached);
        }
        assertEquals(Action.ActionResult.Err, run.result());
        // The exact error text is checked, not just the Err result.
        assertEquals("Couldn't toggle mobile data on this device", run.error());
        assertEquals(List.of(), uncaught);
    }
}
