/*
 * Each test registers profiles whose single context is an event with filters set, and starts the
 * monitor through MonitorHarness. It then makes the event happen: a phone-state receiver call, a
 * posted notification, a file write, a battery broadcast, an assist activity, a fingerprint
 * gesture or another app's broadcast. The outcome is read from ExecuteService's comma-joined
 * running task names, which are split and sorted so the order of runs doesn't matter. The harness
 * is stopped after each test.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.FingerprintGestureController;
import android.app.Notification;
import android.os.BatteryManager;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.fenvolia.taskerm.event.hardware.FingerprintEventsKt;
import com.fenvolia.taskerm.monitor.MonitorHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** An event's filters decide which profiles an occurred event runs: the caller of Phone Ringing, a notification's app and title, the file of File Modified. */
@RunWith(RobolectricTestRunner.class)
public class EventContextTest {

    /**
     * Holds the app that the tests grant permissions to, store variables in and broadcast on.
     */
    private final MonitorHarness monitor = new MonitorHarness();

    @After
    public void tearDown() {
        monitor.stop();
    }

    /**
     * The caller filter goes in string argument 0 of an event with code 6.
     */
    private static EventContext ringingFrom(String caller) {
        EventContext ringing = new EventContext(6);
        ringing.setStr(0, caller);
        return ringing;
    }

    @Test
    public void callerFilterMatchesTheNumberAVariableOrNoContact() {
        shadowOf(monitor.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // %Boss is stored with the same number that rings below, so the Boss profile's filter
        // matches through the variable's value.
        TaskerVariables.storeValueInternal(monitor.app, "%Boss", "5557001", false, null, "test");
        monitor.profile("Office", ringingFrom("5557*"));
        monitor.profile("Home", ringingFrom("4449*"));
        monitor.profile("Boss", ringingFrom("%Boss"));
        // C:ANY is the contact filter and the leading ! inverts it; READ_CONTACTS is granted, and
        // the shadow contacts hold no entry for the number.
        monitor.profile("Stranger", ringingFrom("!C:ANY"));
        monitor.profile("Friend", ringingFrom("C:ANY"));
        monitor.start();

        // The receiver is called directly with the ringing state and the incoming number as
        // extras, rather than through a sent broadcast.
        new ReceiverStaticPhoneState().onReceive(monitor.app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5557001"));
        // one ringing event, which the phone state handler passes on after 3 s of quiet: every profile is decided on it at once
        assertTrue(MonitorHarness.awaitQueued("Stranger") || MonitorHarness.awaitQueued("Stranger"));
        // Running task names come back joined by commas; splitting and sorting gives a list that
        // can be compared in a fixed order.
        List<String> queued = Arrays.asList(ExecuteService.getRunningTaskNames().split(","));
        queued.sort(null);
        // a number that is no contact: the pattern, the variable and "not a contact" match it
        assertEquals(Arrays.asList("Boss", "Office", "Stranger"), queued);
    }

    private static EventContext notificationFrom(String pkg, String title) {
        EventContext posted = new EventContext(NotificationListenerInterface.EVENT_NOTIFICATION);
        // A null argument leaves that filter unset, so it matches any value; the Any profile sets
        // neither filter.
        if (pkg != null) posted.setAppArg(0, pkg, "", pkg);
        if (title != null) posted.setStr(1, title);
        return posted;
    }

    @Test
    public void notificationFilterMatchesItsOwnerAppAndTitle() {
        monitor.profile("Chat", notificationFrom("com.example.chat", "Ann*"));
        monitor.profile("Mail", notificationFrom("com.example.mail", null));
        monitor.profile("Bob", notificationFrom(null, "Bob"));
        monitor.profile("Any", notificationFrom(null, null));
        monitor.start();

        NotificationListenerService listener = Robolectric.buildService(NotificationListenerService.class).create().get();
        listener.onListenerConnected();
        Notification n = new Notification.Builder(monitor.app, "chat").setContentTitle("Anna").setContentText("Lunch?").build();
        // The notification comes from com.example.chat with the title Anna: Chat matches both its
        // app and Ann*, Any has no filter, Mail's app differs and Bob's title does not match.
        listener.onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", 1, null,
                1000, 0, n, Process.myUserHandle(), null, System.currentTimeMillis()));
        assertTrue(MonitorHarness.awaitQueued("Any"));
        List<String> queued = Arrays.asList(ExecuteService.getRunningTaskNames().split(","));
        queued.sort(null);
        assertEquals(Arrays.asList("Any", "Chat"), queued);
    }

    private static EventContext modified(java.io.File file, String kind) throws Exception {
        // The file is created here, before the monitor starts, so the only change under test is
        // the later append.
        AppUtil.writeStringToFile("a", file, false);
        EventContext modified = new EventContext(222);
        modified.setStr(0, file.getPath());
        modified.setStr(1, kind);
        return modified;
    }

    @Test
    public void fileModifiedRunsTheProfileThatWatchesTheFile() throws Exception {
        java.io.File notes = new java.io.File(monitor.app.getFilesDir(), "notes.txt");
        // the watch hands on its profile and the kind of change: only that profile runs, and its event matches
        monitor.profile("Notes", modified(notes, "Modify"));
        // Other watches a different file with an empty change kind and stays unqueued, because the
        // append touches only notes.txt.
        monitor.profile("Other", modified(new java.io.File(monitor.app.getFilesDir(), "other.txt"), ""));
        monitor.start();

        // Appending keeps the file and changes its content, which is the modification the Notes
        // watch reports.
        AppUtil.writeStringToFile("b", notes, true);
        assertTrue(MonitorHarness.awaitQueued("Notes"));
        assertFalse(MonitorHarness.queued("Other"));
    }

    /**
     * Shared by the tests below: the comma-joined running task names, split and sorted.
     */
    private static List<String> queuedSorted() {
        List<String> queued = Arrays.asList(ExecuteService.getRunningTaskNames().split(","));
        queued.sort(null);
        return queued;
    }

    /**
     * Sends the battery broadcast with status and health extras, then idles the harness so the
     * monitor handles it before the next one.
     */
    private void battery(int status, int health) {
        monitor.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_HEALTH, health));
        MonitorHarness.idle();
    }

    @Test
    public void batteryFullAndOverheatingRunOnlyWhileTheBatteryIsSo() {
        monitor.profile("Changed", new EventContext(203));
        monitor.profile("Full", new EventContext(205));
        monitor.profile("Hot", new EventContext(206));
        monitor.start();

        battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD);
        battery(BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_HEALTH_GOOD);
        battery(BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_HEALTH_OVERHEAT);
        // Each of the three broadcasts runs Changed; Full runs only on the FULL status and Hot
        // only on OVERHEAT health, which makes five queued runs in all.
        assertTrue(MonitorHarness.await(() -> queuedSorted().size() >= 5));
        assertEquals(Arrays.asList("Changed", "Changed", "Changed", "Full", "Hot"), queuedSorted());
    }

    private static EventContext assistFor(String pkg) {
        EventContext assist = new EventContext(201);
        assist.setAppArg(0, pkg, "", pkg);
        return assist;
    }

    @Test
    public void assistMatchesTheAppItIsAskedForElseTheAppInFront() {
        monitor.profile("Mail", assistFor("com.example.mail"));
        monitor.profile("Browser", assistFor("org.other.browser"));
        monitor.start();

        // The assist intent names the browser package, so Browser runs even though no window
        // change has been reported yet.
        Robolectric.buildActivity(AssistHandler.class, new Intent(Intent.ACTION_ASSIST)
                .putExtra(Intent.EXTRA_ASSIST_PACKAGE, "org.other.browser")).create();
        assertTrue(MonitorHarness.awaitQueued("Browser"));
        assertEquals(Arrays.asList("Browser"), queuedSorted());

        // With no package in the next assist intent, the app in front decides, and this new-window
        // intent reports mail as that app.
        MonitorService.sendIntent(monitor.app, new Intent(MonitorService.ACTION_NEW_WINDOW).putExtra("pkg", "com.example.mail"), -1);
        MonitorHarness.idle();   // the window change reaches the monitor through its inbox first
        Robolectric.buildActivity(AssistHandler.class, new Intent(Intent.ACTION_ASSIST)).create();
        assertTrue(MonitorHarness.awaitQueued("Mail"));
        assertEquals(Arrays.asList("Browser", "Mail"), queuedSorted());
    }

    private static EventContext gesture(int... directions) {
        EventContext gesture = new EventContext(2087);
        // Each direction number becomes a true boolean argument at that index; Any sets all four.
        for (int d : directions) gesture.setBoolArg(d, true);
        return gesture;
    }

    @Test
    public void fingerprintGestureRunsTheProfilesOfThatGesture() {
        monitor.profile("Left", gesture(1));
        monitor.profile("Down", gesture(4));
        monitor.profile("Any", gesture(1, 2, 3, 4));
        monitor.profile("Changed", new EventContext(203));
        monitor.start();
        MyAccessibilityService service = Robolectric.buildService(MyAccessibilityService.class).create().get();

        FingerprintEventsKt.fireFingerprintGesture(service, FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_LEFT);
        assertTrue(MonitorHarness.await(() -> queuedSorted().size() >= 2));
        // The left swipe runs only Any and Left.
        assertEquals(Arrays.asList("Any", "Left"), queuedSorted());
        FingerprintEventsKt.fireFingerprintGesture(service, FingerprintGestureController.FINGERPRINT_GESTURE_SWIPE_DOWN);
        assertTrue(MonitorHarness.await(() -> queuedSorted().size() >= 4));
        // The down swipe adds Any and Down to the earlier runs, so Any appears twice.
        assertEquals(Arrays.asList("Any", "Any", "Down", "Left"), queuedSorted());
        // the gesture profiles leave another event to its own profile
        battery(BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_HEALTH_GOOD);
        assertTrue(MonitorHarness.awaitQueued("Changed"));
    }

    @Test
    public void otherAppsEventsCarryTheValuesOfTheExtrasTheyName() {
        // The two 447 profiles filter different arguments: Hello matches string argument 2 against
        // *hello*, and Three wants 3 in int argument 1.
        EventContext hello = new EventContext(447);
        hello.setStr(2, "*hello*");
        EventContext three = new EventContext(447);
        three.setIntArg(1, 3);
        // The 424 pair differ only in int argument 0, 1 for Yes and 0 for No; the in-range extra
        // of true lets only Yes run.
        EventContext inRange = new EventContext(424);
        inRange.setIntArg(0, 1);
        EventContext outOfRange = new EventContext(424);
        outOfRange.setIntArg(0, 0);
        monitor.profile("Hello", hello);
        monitor.profile("Three", three);
        monitor.profile("Yes", inRange);
        monitor.profile("No", outOfRange);
        monitor.start();

        // The intent and extra names are the first entries of the Constants lists, and the count 3
        // and the message text fill the values that Three and Hello filter on.
        monitor.app.sendBroadcast(new Intent(Constants.RedditIntents.redditIntents[0])
                .putExtra(Constants.RedditIntents.redditCountExtras[0], 3)
                .putExtra(Constants.RedditIntents.redditNewMessageExtras[0], "hello world"));
        monitor.app.sendBroadcast(new Intent(Constants.ScreenControlApps.orientationIntent)
                .putExtra(Constants.ScreenControlApps.inRangeIntent, true));
        assertTrue(MonitorHarness.await(() -> queuedSorted().size() >= 3));
        // Each 447 profile matches on one extra, so both run from the single broadcast, while No
        // stays out.
        assertEquals(Arrays.asList("Hello", "Three", "Yes"), queuedSorted());
    }
}
