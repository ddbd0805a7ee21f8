/*
 * Drives the app's event monitors end to end under Robolectric. Each test registers profiles with
 * MonitorHarness, starts it, and then produces the event the way the platform would: a broadcast,
 * a direct receiver call, an activity or service launch, or a sensor reading. awaitQueued waits
 * until the profile expected to match is queued. After that, queued checks without waiting that
 * the profiles with other arguments were not queued. One test checks
 * RxUtils.subscribeWithHandler's resubscription rule on its own, and one checks the NFC scan
 * dialog across a pause and a resume.
 */
package com.fenvolia.taskerm.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.media.session.MediaSession;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.fenvolia.taskerm.action.system.AlarmUtil;
import com.fenvolia.taskerm.event.datetime.BroadcastReceiverNextAlarmChanged;
import com.fenvolia.taskerm.monitor.MonitorHarness;
import com.fenvolia.taskerm.nfc.ActivityNFCTag;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.ActivitySecondaryApp;

import net.ixletro.android.taskerm.ActionCondition;
import net.ixletro.android.taskerm.Condition;
import net.ixletro.android.taskerm.ConditionEval;
import net.ixletro.android.taskerm.EventContext;
import net.ixletro.android.taskerm.MonitorService;
import net.ixletro.android.taskerm.NotificationListenerService;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

/** The registry's events: their monitors and the app's receivers report them to MonitorService, which runs the profiles whose event matches. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /**
     * A new harness for each test instance; every test that uses profiles adds all of them before
     * calling start.
     */
    private final MonitorHarness h = new MonitorHarness();

    /**
     * Stops the harness after every test, including the tests that never started it.
     */
    @After
    public void tearDown() {
        h.stop();
    }

    /**
     * Builds an event whose string arguments start at index 1 and leaves argument 0 unset, so
     * event(2078, "com.example.*") sets only argument 1; with no strings, no argument is set, and
     * appAny below shows that such an event matches any package.
     */
    private static EventContext event(int code, String... strings) {
        EventContext ec = new EventContext(code);
        for (int i = 0; i < strings.length; i++) ec.setStr(i + 1, strings[i]);
        return ec;
    }

    /** An event whose argument 0 has this value. */
    private static EventContext first(int code, String value) {
        EventContext ec = new EventContext(code);
        ec.setStr(0, value);
        return ec;
    }

    @Test
    public void appChangedRunsTheProfilesWhosePackageMatches() {
        // The three profiles differ only in argument 1: none, a wildcard pattern, and a literal
        // package.
        h.profile("appAny", event(2078));
        h.profile("appExample", event(2078, "com.example.*"));
        h.profile("appOther", event(2078, "org.other"));
        h.start();
        // what the accessibility service sends when a window of another app comes up
        Intent window = new Intent(MonitorService.ACTION_NEW_WINDOW).putExtra("pkg", "com.example.app").putExtra("cls", "com.example.app.Main");
        MonitorService.sendIntent(h.app, window, -1);
        // com.example.app matches com.example.* and the argument-less profile matches too, while
        // org.other must not; those two are read only after the expected profile is queued.
        assertTrue(MonitorHarness.awaitQueued("appExample"));
        assertTrue(MonitorHarness.queued("appAny"));
        assertFalse(MonitorHarness.queued("appOther"));
    }

    @Test
    public void bluetoothDisconnectRunsTheProfileOfThatDevice() {
        shadowOf(h.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB");
        // The name set on the device's shadow is what argument 1 is compared with, so Headset
        // queues btHeadset and leaves btCar alone.
        shadowOf(headset).setName("Headset");
        h.profile("btHeadset", event(2080, "Headset"));
        h.profile("btCar", event(2080, "Car"));
        h.start();
        h.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        assertTrue(MonitorHarness.awaitQueued("btHeadset"));
        assertFalse(MonitorHarness.queued("btCar"));
    }

    @Test
    public void alarmChangedRunsTheProfileOfTheAppThatSetTheNextAlarm() {
        // a query of this app's own alarm (another test) leaves the next change ignored
        AlarmUtil.setIgnoringAlarmChanges(false);
        // The two profiles are told apart only by the package named in argument 1.
        h.profile("alarmClock", event(2084, "com.example.clock"));
        h.profile("alarmOther", event(2084, "org.other"));
        h.start();
        PendingIntent show = PendingIntent.getActivity(h.app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // The shadow reports com.example.clock as the creator package of the alarm's
        // PendingIntent, and that package is what the profiles are compared with.
        shadowOf(show).setCreatorPackage("com.example.clock");
        AlarmManager am = (AlarmManager) h.app.getSystemService(Context.ALARM_SERVICE);
        // The alarm is set one hour ahead (3600000 ms), so it is a future alarm clock.
        am.setAlarmClock(new AlarmManager.AlarmClockInfo(System.currentTimeMillis() + 3600000L, show), show);
        // the system hands this broadcast to the receiver that the manifest declares for it
        new BroadcastReceiverNextAlarmChanged().onReceive(h.app, new Intent(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED));
        assertTrue(MonitorHarness.awaitQueued("alarmClock"));
        assertFalse(MonitorHarness.queued("alarmOther"));
    }

    @Test
    public void anySensorEventRunsTheProfilesWhoseConditionTheReadingMeets() {
        Sensor light = h.lightSensor();
        EventContext above10 = event(2088, "Light");
        // The reading of 20 sent below must exceed the value compared with %as_values1: 10 here,
        // 100 in the next condition.
        above10.setCondition(new ActionCondition(new Condition(ConditionEval.ConditionOp.MoreThan, "%as_values1", "10")));
        EventContext above100 = event(2088, "Light");
        above100.setCondition(new ActionCondition(new Condition(ConditionEval.ConditionOp.MoreThan, "%as_values1", "100")));
        h.profile("above10", above10);
        h.profile("above100", above100);
        h.start();
        // A light reading of 20 meets MoreThan 10 but not MoreThan 100, so only above10 is queued.
        h.sense(light, 20f);
        assertTrue(MonitorHarness.awaitQueued("above10"));
        assertFalse(MonitorHarness.queued("above100"));
    }

    @Test
    public void phoneRingingRunsTheProfileWhoseCallerMatches() {
        shadowOf(h.app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS);
        // The caller pattern goes in argument 0, which is why first() is used; 5551234 matches
        // 555* and does not match 777*.
        h.profile("ringFriend", first(6, "555*"));
        h.profile("ringOther", first(6, "777*"));
        h.start();
        h.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
        assertTrue(MonitorHarness.awaitQueued("ringFriend"));
        assertFalse(MonitorHarness.queued("ringOther"));
    }

    @Test
    public void nfcTagScanRunsTheProfileOfThatTag() throws Exception {
        h.profile("tagDoor", first(2076, "0A0B0C"));
        h.profile("tagOther", first(2076, "FFFF"));
        h.start();
        // Tag's mock factory is reached by reflection; the tag gets the id bytes 0A 0B 0C, which
        // tagDoor names as the text 0A0B0C.
        Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, new byte[]{0x0A, 0x0B, 0x0C}, new int[0], new Bundle[0], 0L);
        // the system starts the activity with the tag that was scanned
        Robolectric.buildActivity(ActivityNFCTag.class, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)).create();
        assertTrue(MonitorHarness.awaitQueued("tagDoor"));
        assertFalse(MonitorHarness.queued("tagOther"));
    }

    @Test
    public void theTagScanDialogStillAnswersAfterTheScreenTurnsOffAndOn() {
        // Both the adapter shadow and the package manager report NFC as present before the
        // activity is built.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(h.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        // what scanForTag starts when the NFC Tag event's editor scans for a tag
        ActivityController<ActivityNFCTag> scan = Robolectric.buildActivity(ActivityNFCTag.class,
                new Intent(h.app, ActivityNFCTag.class).setAction("ACTION_SCAN_IN_FOREGROUND")).setup();
        // Pausing and then resuming is what the screen turning off and on does to the activity;
        // idling the main looper lets the work posted by the resume run.
        scan.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> showing = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) showing.add(d);
        // Exactly one dialog must still be showing, neither none nor a second copy, and its
        // negative button must then finish the activity.
        assertEquals(1, showing.size());
        ((AlertDialog) showing.get(0)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.get().isFinishing());
    }

    @Test
    public void musicTrackChangedRunsTheProfileOfThatTrack() {
        h.profile("trackSong", event(2081, "Song*"));
        h.profile("trackOther", event(2081, "Other"));
        h.start();
        // The listener service is created and connected by hand, as the system would do after
        // binding it.
        NotificationListenerService listener = Robolectric.buildService(NotificationListenerService.class).create().get();
        listener.onListenerConnected();
        Notification playing = new Notification.Builder(h.app, "media").setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle("Song One").setContentText("Artist").setOngoing(true).build();
        // The media session token in the extras marks the notification as coming from a player;
        // its title Song One matches Song* and does not match Other.
        playing.extras.putParcelable(Notification.EXTRA_MEDIA_SESSION, new MediaSession(h.app, "player").getSessionToken());
        listener.onNotificationPosted(new StatusBarNotification("com.example.player", "com.example.player", 1, null, 0, 0,
                playing, Process.myUserHandle(), null, System.currentTimeMillis()));
        assertTrue(MonitorHarness.awaitQueued("trackSong"));
        assertFalse(MonitorHarness.queued("trackOther"));
    }

    @Test
    public void aMonitorStreamIsSubscribedToAgainAfterAFailureButNotWhenItFailsAtOnce() {
        PublishSubject<Integer> readings = PublishSubject.create();
        List<Integer> got = new ArrayList<>();
        // Trace of the map 10 / v: 5 gives 2; 0 throws ArithmeticException, which ends that
        // subscription, and the handler subscribes again; 2 then gives 5. So got is [2, 5], and
        // the failing 0 adds nothing.
        RxUtils.subscribeWithHandler(readings.map(v -> 10 / v), h.app, got::add);
        readings.onNext(5);
        readings.onNext(0);
        readings.onNext(2);
        assertEquals(Arrays.asList(2, 5), got);

        int[] subscriptions = {0};
        // The deferred stream counts each subscription and fails at once on each of the first
        // five; subscriptions stays 1, so a stream that errors as soon as it is subscribed is not
        // subscribed to again.
        RxUtils.subscribeWithHandler(Observable.defer(() -> ++subscriptions[0] > 5 ? Observable.empty() : Observable.error(new RuntimeException("no sensor"))), h.app, null);
        assertEquals(1, subscriptions[0]);
    }

    @Test
    public void openingTheSecondaryAppRunsItsProfile() {
        // A profile with no arguments; the activity is opened by a VIEW intent on a taskerm URI,
        // and its query part is not checked.
        h.profile("secondary", new EventContext(2077));
        h.start();
        Robolectric.buildActivity(ActivitySecondaryApp.class, new Intent(Intent.ACTION_VIEW, Uri.parse("taskerm://open?room=kitchen"))).create();
        assertTrue(MonitorHarness.awaitQueued("secondary"));
    }
}
