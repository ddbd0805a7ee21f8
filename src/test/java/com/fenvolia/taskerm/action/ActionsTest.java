package com.fenvolia.taskerm.action;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.Application;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import net.ixletro.android.taskerm.Action;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** One registered action of each family, run as a task through ExecuteService and the registry. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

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

    @Test
    public void ringerModeSetsTheAudioManagersMode() {
        run.run(action(313, AudioManager.RINGER_MODE_VIBRATE));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
    }

    @Test
    public void doNotDisturbSetsTheFilterAndItsQueryReadsItBack() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        run.run(action(312, 3 /* Alarms */));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALARMS, nm.getCurrentInterruptionFilter());

        assertArrayEquals(new String[]{"Alarms"}, run.run(action(312, 5 /* Query */), "%dnd_mode"));
    }

    @Test
    public void forceRotationWritesTheRotationSettings() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        run.run(action(318, 3 /* Landscape */));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.USER_ROTATION));
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
    }

    @Test
    public void stayOnWritesTheGlobalSetting() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        run.run(action(820, 3));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals(3, Settings.Global.getInt(app.getContentResolver(), Settings.Global.STAY_ON_WHILE_PLUGGED_IN));
    }

    @Test
    public void httpRequestFetchesTheUrlAndSetsTheResponseVariables() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(201).setBody("hello"));
            server.start();
            String[] out = run.run(action(339, null, 0 /* GET */, server.url("/path").toString(), "X-Test:one", "q:1", null, null, null, 10),
                    "%http_response_code", "%http_data");
            assertEquals(run.error(), Action.ActionResult.OK, run.result());
            assertArrayEquals(new String[]{"201", "hello"}, out);
            RecordedRequest request = server.takeRequest();
            assertEquals("GET", request.getMethod());
            assertEquals("/path?q=1", request.getPath());
            assertEquals("one", request.getHeader("X-Test"));
        }
    }

    @Test
    public void bluetoothInfoDescribesABondedDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Headset One");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        String[] out = run.run(action(358, null, 0 /* Device */, "headset"), "%bt_name", "%bt_address");
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertArrayEquals(new String[]{"Headset One", "00:11:22:33:44:55"}, out);
    }

    @Test
    public void functionActionRunsTheNamedFunction() {
        String[] out = run.run(action(365, null, "locationsDistance(0,0,0,1)"), "%distance");
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals(111195.08, Double.parseDouble(out[0]), 1000);
    }

    @Test
    public void functionActionTakesABracketedArgumentAfterACommaAndSpace() {
        String[] out = run.run(action(365, null, "locationsDistance(0, [0], 0, 1)"), "%distance");
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals(111195.08, Double.parseDouble(out[0]), 1000);
    }

    @Test
    public void functionActionRefusesAnUnknownNameAndAParameterThatIsNoNumber() {
        run.run(action(365, null, "locationsDistance(0,0,0,1),noSuchThing()"));
        assertEquals(Action.ActionResult.Err, run.result());
        assertTrue(run.error(), run.error().contains("noSuchThing is not a valid function name"));

        run.run(action(365, null, "addThrottleNotifications(ten," + app.getPackageName() + ")"));
        assertEquals(Action.ActionResult.Err, run.result());
        assertEquals("Parameter 1 should be a number but cannot be converted to it", run.error());
    }

    @Test
    public void filePathToContentUriGivesTheFileProvidersUri() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(app.getFilesDir(), "notes.txt");
        Files.write(file.toPath(), "hi".getBytes(StandardCharsets.UTF_8));
        String[] out = run.run(action(365, null, "filePathToContentUri(" + file.getAbsolutePath() + ")"), "%content_uri");
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertTrue(out[0], out[0].startsWith("content://" + app.getPackageName() + ".fileprovider/"));
    }

    @Test
    public void darkModeOnWritesTheNightModeSettingAndTheNewState() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        String[] out = run.run(action(361, true), "%new_state");
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals("2", Settings.Secure.getString(app.getContentResolver(), "ui_night_mode"));
        assertArrayEquals(new String[]{"true"}, out);
    }

    @Test
    public void torchOnLightsTheFirstCameraThatHasAFlash() throws Exception {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics withFlash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(withFlash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(cameras).addCamera("1", withFlash);
        run.run(action(511, true));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertTrue(shadowOf(cameras).getTorchMode("1"));
    }

    @Test
    public void queryNextAlarmReadsTheAlarmClockMovedByTheMinutesDifference() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long time = System.currentTimeMillis() + 3_600_000L;
        PendingIntent show = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        alarms.setAlarmClock(new AlarmManager.AlarmClockInfo(time, show), show);
        String[] out = run.run(action(364, null, -10), "%na_time_ms");
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertArrayEquals(new String[]{String.valueOf(time - 600_000L)}, out);
    }

    @Test
    public void dataBackupWritesTheDataAndTheUserVariablesToThePath() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        run.run(action(547, "%Colour", "green"));
        File file = new File(app.getFilesDir(), "backups/data.xml");
        run.run(action(322, file.getAbsolutePath(), null, true));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("%Colour") && xml.contains("green"));
    }

    @Test
    public void sensorInfoDescribesTheSensorOfTheType() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(light).setName("Light One");
        shadowOf(sensors).addSensor(light);
        String[] out = run.run(action(372, null, String.valueOf(Sensor.TYPE_LIGHT)), "%sensor_type", "%sensor_mode");
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertArrayEquals(new String[]{String.valueOf(Sensor.TYPE_LIGHT), "Continuous"}, out);
    }

    @Test
    public void dialogInputHandsTheTypedTextToTheTask() {
        run.whileRunning = () -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) startScreen(started);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                find(dialog.getWindow().getDecorView(), EditText.class).setText("Ada");
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        };
        String[] out = run.run(action(360, null, "Your name?"), "%input");
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertArrayEquals(new String[]{"Ada"}, out);
    }

    @Test
    public void listDialogHandsThePickedItemToTheTask() {
        run.whileRunning = () -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) startScreen(started);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
                list.performItemClick(null, 1, list.getAdapter().getItemId(1));
                if (dialog.isShowing() && dialog instanceof AlertDialog)
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        };
        String[] out = run.run(action(378, null, 0 /* Single */, "Colour?", "Red,Green,Blue"), "%ld_selected", "%ld_selected_index");
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertArrayEquals(new String[]{"Green", "2"}, out);
    }

    @Test
    public void getLocationHandsOnAFreshFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.25);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // the provider goes on sending fixes, as a device does while the request lasts
        run.whileRunning = () -> {
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix);
        };
        String[] out = run.run(action(366, null, 10), "%gl_latitude", "%gl_longitude");
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertArrayEquals(new String[]{"52.5", "13.25"}, out);
    }

    @Test
    public void notificationChannelInfoDescribesAllChannelsAsArraysOrOneChannel() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("alerts", "Alerts", NotificationManager.IMPORTANCE_HIGH));
        String[] all = run.run(action(338), "%nc_id1", "%nc_name1");
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        NotificationChannel first = nm.getNotificationChannels().get(0);
        assertArrayEquals(new String[]{first.getId(), first.getName().toString()}, all);

        String[] one = run.run(action(338, null, "alerts"), "%nc_name", "%nc_importance");
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertArrayEquals(new String[]{"Alerts", String.valueOf(NotificationManager.IMPORTANCE_HIGH)}, one);
    }

    @SuppressWarnings("unchecked")
    private static void startScreen(Intent intent) {
        try {
            Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
