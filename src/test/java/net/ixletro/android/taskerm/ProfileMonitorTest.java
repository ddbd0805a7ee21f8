/*
 * Drives MonitorService through MonitorHarness with profiles whose contexts are events, times,
 * states or plugin conditions. It then delivers what Android would send: broadcasts, sensor
 * readings, notification callbacks, SMS PDUs, clock changes and settings changes. Most tests read
 * ExecuteService's running-task names, either counted with times or compared as one comma-joined
 * string, so both which profiles fired and their order are pinned. A few tests build
 * ExecuteService so that queued tasks run and store variables. Static state such as the trigger
 * listener, the Rx scheduler handler, throttles and ActionLimits is put back in finally blocks.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEventListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolia.taskerm.action.TaskRun;
import com.fenvolia.taskerm.function.ThrottledNotifications;
import com.fenvolia.taskerm.function.ThrottledNotificationsKt;
import com.fenvolia.taskerm.monitor.MonitorHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Profiles in the active data, MonitorService watching them, and what Android sends when their contexts happen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileMonitorTest {
    /**
     * JUnit builds a new test object for each test method, so each test gets its own
     * MonitorHarness, which tearDown stops afterwards.
     */
    private final MonitorHarness h = new MonitorHarness();

    @After
    public void tearDown() {
        h.stop();
    }

    /** How many times the task is queued or running. */
    private static int times(String task) {
        // Splits the comma-joined names and counts exact matches; with nothing queued, the split
        // gives one empty string, so the count is 0.
        return Collections.frequency(Arrays.asList(ExecuteService.getRunningTaskNames().split(",")), task);
    }

    private static int hour(int offset) {
        // Adds 24 before taking the remainder because Java's % keeps the sign of a negative left
        // side. At hour 0, offset -1 gives (0 - 1 + 24) % 24 = 23; at hour 23, offset 2 gives 49 %
        // 24 = 1.
        return (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + offset + 24) % 24;
    }

    @Test
    public void oneSensorReadingQueuesEachWatchingProfileOnce() {
        Sensor light = h.lightSensor();
        for (String task : new String[] { "light1", "light2", "light3" }) {
            EventContext ec = new EventContext(2088);
            ec.setStr(1, "Light");
            h.profile(task, ec);
        }
        h.start();
        h.sense(light, 20f);
        // Waits until at least three runs are counted, then lets the remaining work finish, so a
        // duplicate queueing would also show in the exact counts below.
        assertTrue(MonitorHarness.await(() -> times("light1") + times("light2") + times("light3") >= 3));
        MonitorHarness.idle();
        assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(times("light1"), times("light2"), times("light3")));
    }

    @Test
    public void aLaterLightReadingSetsLightAndRunsTheProfileOfItsLevel() {
        Sensor light = h.lightSensor();
        EventContext bright = new EventContext(3050);
        bright.setStr(0, "%LIGHT");
        bright.setStr(1, "50");
        // its task reads %LIGHT, so the monitor listens to the light sensor
        h.data.getTask(h.profile("bright", bright).getTaskSlot(0)).getAction(0).setArg(1, "%LIGHT");
        h.start();
        h.sense(light, 20f);
        h.sense(light, 50f);
        assertTrue(MonitorHarness.awaitQueued("bright"));
    }

    /** The device's trigger sensors: the listener that the app armed on each. */
    @Implements(className = "android.hardware.SystemSensorManager", isInAndroidSdk = false)
    public static class ShadowTriggerSensors extends ShadowSensorManager {
        /**
         * Static so the test can reach the listener the app armed; because it outlives a test, the
         * test resets it in its finally block.
         */
        static TriggerEventListener armed;

        @Implementation
        protected boolean requestTriggerSensorImpl(TriggerEventListener listener, Sensor sensor) {
            // Only a wake-up significant-motion sensor records the listener, so arming any other
            // trigger sensor leaves armed unchanged; the method always reports success.
            if (sensor.getType() == Sensor.TYPE_SIGNIFICANT_MOTION && sensor.isWakeUpSensor()) armed = listener;
            return true;
        }

        @Implementation
        protected boolean cancelTriggerSensorImpl(TriggerEventListener listener, Sensor sensor, boolean disable) {
            // Clears only when the same listener is cancelled, so cancelling another trigger does
            // not disarm this one.
            if (armed == listener) armed = null;
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowTriggerSensors.class)
    public void significantMotionArmsTheWakeUpSignificantMotionSensor() {
        // Both sensor types are added as wake-up sensors, but the shadow keeps the listener only
        // from significant motion, so the test fails if the monitor arms only the other type.
        for (int type : new int[] { Sensor.TYPE_SIGNIFICANT_MOTION, 25 }) {
            Sensor s = ShadowSensor.newInstance(type);
            shadowOf(s).setWakeUpFlag(true);
            shadowOf((SensorManager) h.app.getSystemService(Context.SENSOR_SERVICE)).addSensor(s);
        }
        h.profile("moved", new EventContext(2083));
        h.start();
        try {
            // Fires the armed listener directly; if no wake-up significant-motion sensor was
            // requested, armed is null here and the test ends with an exception.
            ShadowTriggerSensors.armed.onTrigger(null);
            assertTrue(MonitorHarness.awaitQueued("moved"));
        } finally {
            ShadowTriggerSensors.armed = null;
        }
    }

    @Test
    public void clockChangeChecksTheTimeContextsAgain() {
        TimeContext later = new TimeContext();
        // A window that starts two hours from now cannot hold, so nothing is queued at start.
        later.setFrom(hour(2), 0);
        later.setTo(hour(3), 0);
        h.profile("timed", later);
        h.start();
        assertFalse(MonitorHarness.queued("timed"));
        // the user sets the clock two hours on
        later.setFrom(hour(-1), 0);
        later.setTo(hour(1), 59);
        // The broadcast goes straight to ReceiverStaticInternal.onReceive rather than through
        // sendBroadcast.
        new ReceiverStaticInternal().onReceive(h.app, new Intent(Intent.ACTION_TIME_CHANGED));
        h.commands();
        assertTrue(MonitorHarness.queued("timed"));
    }

    @Test
    public void profileCooldownHoldsItsEventBackAndItsPriorityQueuesItsTask() {
        TaskerProfile screen = h.profile("screenOn", new EventContext(208));
        screen.setCooldownSeconds(60);
        screen.setPriority(9);
        h.start();
        Task waiting = new Task(-1);
        waiting.setName("waiting");
        waiting.addAction(new Action(547));
        // A task is already running before either screen-on broadcast arrives.
        ExecuteService.runTask(h.app, waiting);
        h.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        MonitorHarness.idle();
        h.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        MonitorHarness.idle();
        // Only one screenOn appears although the screen came on twice within the 60 s cooldown,
        // and it stands ahead of waiting, which was started first, because of its priority 9.
        assertEquals("screenOn,waiting", ExecuteService.getRunningTaskNames());
    }

    @Test
    public void limitedRepeatsFireTheEventOnceWhileTheOtherContextsHold() {
        TimeContext now = new TimeContext();
        now.setFrom(hour(-1), 0);
        now.setTo(hour(1), 59);
        // The time window covers the present hour, so the other context holds for both screen-on
        // events.
        h.profile("screenOnce", new EventContext(208), now).limitAndResetRepeats();
        h.start();
        h.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        MonitorHarness.idle();
        h.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        MonitorHarness.idle();
        assertEquals(1, times("screenOnce"));
    }

    @Test
    public void throttledAppsNotificationsRunTheProfileOncePerThrottle() {
        ThrottledNotifications throttled = new ThrottledNotifications();
        // Throttles notifications from com.example.chat; the two below are posted back to back, so
        // both fall within one throttle period.
        throttled.put("com.example.chat", 3599);
        ThrottledNotificationsKt.setThrottledNotifications(h.app, throttled);
        try {
            h.profile("chatPosted", new EventContext(NotificationListenerInterface.EVENT_NOTIFICATION));
            h.start();
            NotificationListenerService listener = Robolectric.buildService(NotificationListenerService.class).create().get();
            // The listener is connected before any notification is posted to it.
            listener.onListenerConnected();
            for (int id = 1; id <= 2; id++) {
                Notification n = new Notification.Builder(h.app, "chat").setContentTitle("Anna").setContentText("Lunch?").build();
                // Both notifications come from the same package with the same content and differ
                // only in their ids, 1 and 2, so only the throttle keeps the second from running
                // the profile again.
                listener.onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", id, null,
                        1000, 0, n, Process.myUserHandle(), null, System.currentTimeMillis()));
                MonitorHarness.idle();
            }
            assertEquals(1, times("chatPosted"));
        } finally {
            // Puts back an empty throttle list even when the assertion fails.
            ThrottledNotificationsKt.setThrottledNotifications(h.app, new ThrottledNotifications());
        }
    }

    @Test
    public void restartKeepsActiveProfilesAndOneSwitchedOffLeaves() {
        TimeContext now = new TimeContext();
        now.setFrom(hour(-1), 0);
        now.setTo(hour(1), 59);
        TaskerProfile p = h.profile("entered", now);
        Task exit = new Task(-1);
        exit.setName("left");
        exit.addAction(new Action(547));
        h.data.addTask(exit);
        // The exit slot holds a separate task named left, so leaving the profile shows as its own
        // entry.
        p.setTaskSlot(TaskerProfile.EXIT_SLOT, exit.getId());
        h.start();
        // what each Profile Status action does (ExecuteTasker)
        MonitorService.restart(h.app, false);
        h.commands();
        // A restart while the profile stays active does not enter it again, so there is still one
        // run.
        assertEquals(1, times("entered"));
        p.setEnabled(false);
        MonitorService.restart(h.app, false);
        h.commands();
        // With the profile switched off, the next restart exits it and queues its exit task after
        // the earlier enter.
        assertEquals("entered,left", ExecuteService.getRunningTaskNames());
    }

    @Test
    public void notificationClickMatchesItsAppAndTitleOnceAndHandsThemOn() {
        EventContext mail = new EventContext(2000);
        // mail matches app com.example.mail and a title starting with "New mail"; other differs
        // only in its app.
        mail.setAppArg(0, "com.example.mail", null, "Mail");
        mail.setStr(1, "New mail*");
        h.profile("mailClicked", mail);
        EventContext other = new EventContext(2000);
        other.setAppArg(0, "com.example.other", null, "Other");
        h.profile("otherClicked", other);
        TaskerProfile any = h.profile("anyClicked", new EventContext(2000));
        // anyClicked has no filter and copies event parameter 2 into %Clicked, and the end of the
        // test expects the clicked title there.
        h.data.getTask(any.getTaskSlot(0)).getAction(0).setArg(0, "%Clicked");
        h.data.getTask(any.getTaskSlot(0)).getAction(0).setArg(1, "%evtprm2");
        h.start();
        // what MyAccessibilityService sends when the user taps another app's notification
        h.app.sendOrderedBroadcast(new Intent("net.ixletro.android.tasker.NOTORUM").setPackage(h.app.getPackageName())
                .putExtra("title", "New mail from Anna").putExtra("pkg", "com.example.mail"), null);
        MonitorHarness.idle();
        // otherClicked's app differs, so only the two matching profiles are queued.
        assertEquals("mailClicked,anyClicked", ExecuteService.getRunningTaskNames());
        // Creating ExecuteService lets the queued tasks run so that the variable gets set; the
        // service is destroyed even if the wait fails.
        ServiceController<ExecuteService> tasks = Robolectric.buildService(ExecuteService.class).create();
        try {
            assertTrue(MonitorHarness.await(() -> "New mail from Anna".equals(TaskerVariables.getValue(h.app, "%Clicked"))));
        } finally {
            tasks.destroy();
        }
    }

    @Test
    public void intentReceivedRunsItsProfileWithTheExtrasUntilTheProfileGoes() {
        EventContext received = new EventContext(599);
        // Arg 0 is the intent action that the profile listens for.
        received.setStr(0, "com.example.PING");
        TaskerProfile ping = h.profile("pinged", received);
        h.data.getTask(ping.getTaskSlot(0)).getAction(0).setArg(0, "%Pinged");
        h.data.getTask(ping.getTaskSlot(0)).getAction(0).setArg(1, "%msg");
        h.start();
        // The extra's key is %msg itself, and the task's value %msg resolves to hello, which the
        // await below checks through %Pinged.
        Intent sent = new Intent("com.example.PING").putExtra("%msg", "hello");
        h.app.sendBroadcast(sent);
        ServiceController<ExecuteService> tasks = Robolectric.buildService(ExecuteService.class).create();
        try {
            assertTrue(MonitorHarness.await(() -> "hello".equals(TaskerVariables.getValue(h.app, "%Pinged"))));
        } finally {
            tasks.destroy();
        }
        // After the profile is deleted and the monitor restarted, no receiver is left registered
        // for the same intent.
        h.data.deleteProfile(ping.getProfileId());
        MonitorService.restart(h.app, false);
        h.commands();
        assertTrue(shadowOf(h.app).getReceiversForIntent(sent).isEmpty());
    }

    /** A plugin's query receiver: its condition holds while the settings that its edit screen saved say so. */
    public static class PluginQuery extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle settings = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
            // Answers 16 only when the bundle exists and its "on" is true; a missing bundle or a
            // missing key gives 17.
            setResultCode(settings != null && settings.getBoolean("on") ? 16 : 17);
        }
    }

    @Test
    public void pluginConditionIsActiveWhileItsPluginSaysItHolds() {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = "com.example.plugin";
        PackageInfo pi = new PackageInfo();
        pi.packageName = ai.packageName;
        pi.applicationInfo = ai;
        // Two components of the plugin package, built by ExecuteServiceTest.component: the edit
        // activity, whose class identifies the condition, and the PluginQuery receiver.
        ActivityInfo edit = ExecuteServiceTest.component(ai, "com.example.plugin.Edit"), query = ExecuteServiceTest.component(ai, PluginQuery.class.getName());
        ShadowPackageManager pm = shadowOf(h.app.getPackageManager());
        pm.installPackage(pi);
        pm.addOrUpdateActivity(edit);
        pm.addOrUpdateReceiver(query);
        // The filters let the edit activity be found by the edit-condition action and the receiver
        // by the query-condition action.
        pm.addIntentFilterForActivity(new ComponentName(ai.packageName, edit.name), new IntentFilter("com.twofortyfouram.locale.intent.action.EDIT_CONDITION"));
        pm.addIntentFilterForReceiver(new ComponentName(ai.packageName, query.name), new IntentFilter("com.twofortyfouram.locale.intent.action.QUERY_CONDITION"));
        // PluginQuery is also registered at runtime, so a broadcast with the query action reaches
        // an instance of it.
        h.app.registerReceiver(new PluginQuery(), new IntentFilter("com.twofortyfouram.locale.intent.action.QUERY_CONDITION"));
        // ActionLimits is rebuilt after the install so it lists the new plugin, and it is
        // invalidated again in finally so later tests do not see the plugin.
        ActionLimits.invalidate();
        ActionLimits.init(h.app);
        try {
            // The condition's code is looked up from the plugin's edit activity class.
            StateContext condition = new StateContext(ActionLimits.getCodeByEditClass(ActionLimits.PluginType.Condition, ai.packageName, edit.name));
            Bundle settings = new Bundle();
            settings.putBoolean("on", true);
            // Slot 0 holds the settings that PluginQuery reads, with "on" true, so its answer is
            // 16.
            condition.setPluginBundle(0, settings);
            h.profile("pluginHolds", condition);
            h.start();
            assertTrue(MonitorHarness.awaitQueued("pluginHolds"));
        } finally {
            ActionLimits.invalidate();
        }
    }

    @Test
    public void monitorNotificationShowsTheActiveProfilesWithButtonsThatWork() throws Exception {
        TimeContext now = new TimeContext();
        now.setFrom(hour(-1), 0);
        now.setTo(hour(1), 59);
        // The notification text shows the profile's name, Home, while its task is named entered.
        h.profile("entered", now).setName("Home");
        h.start();
        Notification shown = shadowOf((NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Home", shadowOf(shown).getContentText());
        // actions[0] is Refresh and actions[1] carries the task's name.
        assertEquals(Arrays.asList("Refresh", "entered"), Arrays.asList(shown.actions[0].title, shown.actions[1].title));
        // Sending the task button's PendingIntent runs the task again: one run from entering and
        // one from the button, two in all.
        shown.actions[1].actionIntent.send();
        MonitorHarness.idle();
        assertEquals(2, times("entered"));
    }

    /** An event with these text arguments; null leaves one as it is. */
    private static EventContext event(int code, String... texts) {
        EventContext ec = new EventContext(code);
        // Index i of texts sets string arg i; a null entry skips its index, so the later args keep
        // their positions.
        for (int i = 0; i < texts.length; i++) if (texts[i] != null) ec.setStr(i, texts[i]);
        return ec;
    }

    /** What the radio hands Android for a text or data text from +31641600986: the SMS-DELIVER PDUs in an intent's "pdus". */
    private static Intent sms(String action, String pdu) {
        // Each PDU is parsed from hex into a byte array and placed alone in the pdus array, with
        // the format set to 3gpp.
        return new Intent(action).putExtra("pdus", new Object[] { HexFormat.of().parseHex(pdu) }).putExtra("format", "3gpp");
    }

    @Test
    public void cardPackageMailAndDataTextReachTheirProfilesWithTheirData() {
        shadowOf(h.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.newapp";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        app.applicationInfo.nonLocalizedLabel = "New App";
        shadowOf(h.app.getPackageManager()).installPackage(app);
        // Most profiles come in pairs, one that should match and one that should not; the expected
        // list at the end names only the matching ones.
        h.profile("card", event(134, "*1234-ABCD"));
        h.profile("otherCard", event(134, "*9999-0000"));
        h.profile("unmounted", new EventContext(135));
        h.profile("newApp", event(450, "New App", "com.example.newapp"));
        // A null first arg leaves the app label unset, so otherApp filters on its package alone.
        h.profile("otherApp", event(450, null, "com.example.other"));
        h.profile("updated", event(453, null, "com.example.newapp"));
        h.profile("removed", event(451, "com.example.newapp"));
        h.profile("mail", event(425, "anna@example.com", "Lunch*", "Work"));
        h.profile("otherMail", event(425, "bob@example.com"));
        // port filters on the sender in arg 0, the body in arg 2 and port 8901 in int arg 1;
        // otherPort filters only on port 1234.
        EventContext port = event(8, "+31641600986", null, "ping"), otherPort = new EventContext(8);
        port.setIntArg(1, 8901);
        otherPort.setIntArg(1, 1234);
        h.profile("dataText", port);
        h.profile("otherPort", otherPort);
        h.start();
        Uri card = Uri.parse("file:///storage/1234-ABCD"), pkg = Uri.parse("package:com.example.newapp");
        // The card path ends in 1234-ABCD, which matches *1234-ABCD but not *9999-0000.
        h.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, card));
        h.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, card));
        h.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, pkg));
        // an update: the old version goes, the new one comes
        h.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, pkg).putExtra(Intent.EXTRA_REPLACING, true));
        // The replacing pair counts as one update: the expected list has updated once, and neither
        // newApp nor removed for this pair.
        h.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, pkg).putExtra(Intent.EXTRA_REPLACING, true));
        // Only this plain removal runs removed.
        h.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, pkg));
        h.app.sendBroadcast(new Intent("com.fsck.k9.intent.action.EMAIL_RECEIVED", Uri.parse("email://messages/0/INBOX/17"))
                .putExtra("com.fsck.k9.intent.extra.FROM", "anna@example.com").putExtra("com.fsck.k9.intent.extra.SUBJECT", "Lunch?")
                .putExtra("com.fsck.k9.intent.extra.ACCOUNT", "Work"));
        // 8-bit data "ping" to port 8901
        h.app.sendBroadcast(sms(Telephony.Sms.Intents.DATA_SMS_RECEIVED_ACTION, "00440B911346610089F60004421070210000000B06050422C5000070696E67")
                .setData(Uri.parse("sms://localhost:8901")));
        MonitorHarness.idle();
        // The entries follow the order in which the broadcasts were sent, one per matching profile
        // and none for the non-matching ones.
        assertEquals("card,unmounted,newApp,updated,removed,mail,dataText", ExecuteService.getRunningTaskNames());
    }

    @Test
    public void receivedTextRunsTheProfileOfItsSenderAndBody() {
        shadowOf(h.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The text matches on its sender and a body starting with "How"; bye needs "bye" inside
        // the body, which this text lacks.
        h.profile("howAreYou", event(7, null, "+31641600986", "How*"));
        h.profile("bye", event(7, null, null, "*bye*"));
        h.start();
        // "How are you?" in GSM 7-bit
        h.app.sendBroadcast(sms(Telephony.Sms.Intents.SMS_RECEIVED_ACTION, "00040B911346610089F60000421070210000000CC8F71D14969741F977FD07"));
        MonitorHarness.idle();
        assertEquals("howAreYou", ExecuteService.getRunningTaskNames());
    }

    /** A call: its states sent as Android sends them, 1 s apart, then 10 s with none. */
    private void call(TestScheduler clock, String... states) {
        // Sends each state with the same incoming number and lets the monitor handle it before the
        // test clock moves 1 s, so the states arrive one at a time.
        for (String state : states) {
            h.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
                    .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
            MonitorHarness.idle();
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            MonitorHarness.idle();
        }
        // The final 10 s separate this call from the next on the test clock.
        clock.advanceTimeBy(10, TimeUnit.SECONDS);
        MonitorHarness.idle();
    }

    @Test
    public void eachCallOnOneMonitorRunRunsItsPhoneProfilesOnceInTheOrderOfItsStates() {
        TestScheduler clock = new TestScheduler();
        // Installs the TestScheduler for all computation work, so time passes only through the
        // advanceTimeBy calls in call; finally resets it for later tests.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            shadowOf(h.app).grantPermissions(Manifest.permission.READ_CONTACTS);
            h.profile("ringing", new EventContext(6));
            h.profile("offhook", new EventContext(2));
            h.profile("missed", event(2003, "5551234"));
            h.profile("otherMissed", event(2003, "5559999"));
            h.start();
            // Three calls follow: one missed, one answered, then another missed.
            call(clock, TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE);
            call(clock, TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE);
            call(clock, TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE);
            MonitorHarness.await(() -> times("missed") == 2);
            // Each call starts with ringing; the two unanswered calls add missed and the answered
            // one adds offhook, while otherMissed never matches the number the calls carry.
            assertEquals("ringing,missed,ringing,offhook,ringing,missed", ExecuteService.getRunningTaskNames());
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void sentTextReportsSuccessOrFailureWithItsRecipient() throws Exception {
        shadowOf(h.app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // sent and failed filter on the recipient; sentElsewhere has another number and must not
        // run.
        h.profile("sent", event(2005, "5551234"));
        h.profile("failed", event(2010, "5551234"));
        h.profile("sentElsewhere", event(2005, "5559999"));
        h.start();
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId()));
        TaskRun run = new TaskRun();
        run.run(TaskRun.action(41, "5551234", "hi"));
        // Keeps the first message's sent intent, because the second run replaces the last-sent
        // params.
        PendingIntent first = sms.getLastSentTextMessageParams().getSentIntent();
        run.run(TaskRun.action(41, "5551234", "hi"));
        run.close();
        // the sent intents that Send SMS handed SmsManager, sent back by Android with the radio's result
        first.send(Activity.RESULT_OK);
        // The first message gets OK and the second a generic failure, so one sent and one failed
        // appear, in that order.
        sms.getLastSentTextMessageParams().getSentIntent().send(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        MonitorHarness.idle();
        assertEquals("sent,failed", ExecuteService.getRunningTaskNames());
    }

    /** Show Runlog's screen on a measured window after a profile's task ran, logging on or off: its rows' status and name. */
    private List<String> runLogAfterAProfilesTask(boolean logging) throws Exception {
        // commit writes synchronously, so the preference is set before the task runs.
        AppUtil.getPrefs(h.app).edit().putBoolean("lEnable", logging).commit();
        TimeContext now = new TimeContext();
        now.setFrom(hour(-1), 0);
        now.setTo(hour(1), 59);
        TaskerProfile p = h.profile("logged", now);
        p.setName("Evening");
        Task task = h.data.getTask(p.getTaskSlot(0));
        task.getAction(0).setArg(0, "%Mood");
        task.getAction(0).setArg(1, "calm");
        task.addAction(new Action(549));   // Clear Variable without a variable fails
        TaskServiceWatch tasks = new TaskServiceWatch();
        h.start();
        // Waits for one finished task, then stops watching before the screen is opened.
        tasks.awaitFinished(1);
        tasks.stop(h.app);
        // The activity is built after the task finished, so its log already holds that run.
        View decor = Robolectric.buildActivity(RunLogActivity.class).setup().get().getWindow().getDecorView();
        // A fixed 720×1280 measure and layout give the window a size, so the list's rows exist
        // before they are read.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        // The list is the first child of the content view.
        ViewGroup log = (ViewGroup) ((ViewGroup) decor.findViewById(android.R.id.content)).getChildAt(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < log.getChildCount(); i++) {
            TextView name = log.getChildAt(i).findViewById(R.id.name);
            // Rows with a hidden name are skipped; each kept row becomes its status, a space, then
            // its name.
            if (name.getVisibility() == View.VISIBLE)
                rows.add(((TextView) log.getChildAt(i).findViewById(R.id.status)).getText() + " " + name.getText());
        }
        return rows;
    }

    @Test
    public void runLogListsTheProfileItsTaskAndEachActionWhileLoggingIsOn() throws Exception {
        // The expected rows are the service starts, the profile's activation under its name, the
        // task under its task name, each action with OK or Err, an ExitErr because one action
        // failed, then the service stop.
        assertEquals(Arrays.asList("Start ExecuteService", "Start MonitorService", "Active Evening", "Running logged",
                "OK Set Variable", "Err Clear Variable", "ExitErr logged", "Stop ExecuteService"), runLogAfterAProfilesTask(true));
    }

    @Test
    public void runLogListsNothingWhileLoggingIsOff() throws Exception {
        // With logging off, none of those rows appear.
        assertEquals(Collections.emptyList(), runLogAfterAProfilesTask(false));
    }

    @Test
    public void bootAndPhoneStateReachingTheManifestAndTheMonitorRunTheirProfileOnce() {
        h.profile("booted", new EventContext(411));
        h.profile("offhook", new EventContext(2));
        h.start();
        // as on a device, the manifest's receivers and the monitor's own are offered each broadcast
        h.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        h.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertTrue(MonitorHarness.await(() -> times("booted") > 0 && times("offhook") > 0));
        // Both counts are exactly 1, although each broadcast reached more than one receiver.
        assertEquals(Arrays.asList(1, 1), Arrays.asList(times("booted"), times("offhook")));
    }

    @Test
    public void monitorStartRunsItsProfileOnceEachTimeTheMonitorStarts() {
        h.profile("started", new EventContext(307));
        h.start();
        MonitorService.restart(h.app, false);   // the profiles changed: the monitor goes on
        h.commands();
        // Still one entry, because the restart did not run the profile again.
        assertEquals("started", ExecuteService.getRunningTaskNames());
        h.stop();                               // the service stops, and starts again
        h.profile("started", new EventContext(307));
        h.start();
        // After a real stop and start, the list again holds exactly one started.
        assertEquals("started", ExecuteService.getRunningTaskNames());
    }

    /** A profile of the event whose enter task stores the event's value (%evtprmN) in a global. */
    private void storing(int code, String name, String global, int param) {
        EventContext ec = new EventContext(code);
        // Code 464 takes the name in arg 1; every other code takes it in arg 0.
        ec.setStr(code == 464 ? 1 : 0, name);
        TaskerProfile p = h.profile(global, ec);
        h.data.getTask(p.getTaskSlot(0)).getAction(0).setArg(0, global);
        // The task is named after the global, and its action gets the global as arg 0 and %evtprm
        // plus param as arg 1.
        h.data.getTask(p.getTaskSlot(0)).getAction(0).setArg(1, "%evtprm" + param);
    }

    private boolean stored(String global, String value) {
        // Waits until the stored global equals value; getStoredOrDefault returns null while the
        // global is unset, and value.equals(null) is false.
        return MonitorHarness.await(() -> value.equals(TaskerVariables.getStoredOrDefault(h.app, global, null)));
    }

    @Test
    public void variableSetAndClearedReachTheProfilesOfThatVariable() {
        // %Colour has a set profile that reads parameter 2 and a clear profile that reads
        // parameter 1; %OtherSet watches another variable and must stay unset.
        storing(3050, "%Colour", "%SetTo", 2);
        storing(3060, "%Colour", "%Cleared", 1);
        storing(3050, "%Other", "%OtherSet", 2);
        h.start();
        TaskRun run = new TaskRun();
        // the monitor is busy while the variable is set and cleared: each event keeps its own value
        Semaphore busy = new Semaphore(0);
        // Posts a job that blocks on the semaphore, so both the set and the clear happen before
        // the monitor handles either.
        h.service.post(busy::acquireUninterruptibly, "busy");
        try {
            run.run(TaskRun.action(547, "%Colour", "red"));
            run.run(TaskRun.action(549, "%Colour"));
            // Released only after both actions have run.
            busy.release();
            assertTrue(stored("%SetTo", "red"));
            // The clear event stores parameter 1, which holds the variable's name, not its old
            // value.
            assertTrue(stored("%Cleared", "%Colour"));
            assertEquals(null, TaskerVariables.getStoredOrDefault(h.app, "%OtherSet", null));
        } finally {
            run.close();
        }
    }

    @Test
    public void customSettingChangeRunsTheProfileOfThatSetting() {
        for (String setting : new String[] { "screen_brightness", "screen_off_timeout" }) {
            EventContext ec = new EventContext(2075);
            ec.setIntArg(0, 2);     // System
            ec.setStr(1, setting);
            h.profile(setting, ec);
        }
        h.start();
        int[] level = { 200 };   // changed again until the listener, which subscribes in the background, hears a change
        // Each try writes the next brightness (200, 201 and so on) until a write succeeds and the
        // profile is queued; the && skips the queued check when putInt fails.
        assertTrue(MonitorHarness.await(() -> Settings.System.putInt(h.app.getContentResolver(), "screen_brightness", level[0]++)
                && MonitorHarness.queued("screen_brightness")));
        // The timeout setting is never written, so its profile stays unqueued.
        assertFalse(MonitorHarness.queued("screen_off_timeout"));
    }

    @Test
    public void removedNotificationReachesTheProfilesOfItsAppAndTitleWithWhatItSaid() {
        // Two profiles for two different titles; the matching one should store the removed
        // notification's text, which is parameter 3.
        storing(464, "Anna", "%RemovedText", 3);
        storing(464, "Bob", "%BobRemoved", 3);
        h.start();
        NotificationListenerService listener = Robolectric.buildService(NotificationListenerService.class).create().get();
        // The listener is connected before the removal is passed to it.
        listener.onListenerConnected();
        Notification n = new Notification.Builder(h.app, "chat").setContentTitle("Anna").setContentText("Lunch?").build();
        listener.onNotificationRemoved(new StatusBarNotification("com.example.chat", "com.example.chat", 1, null,
                1000, 0, n, Process.myUserHandle(), null, System.currentTimeMillis()));
        MonitorHarness.idle();
        // Only the profile whose title matches is queued.
        assertEquals("%RemovedText", ExecuteService.getRunningTaskNames());
        // ExecuteService is created so the queued task runs and stores the text.
        ServiceController<ExecuteService> tasks = Robolectric.buildService(ExecuteService.class).create();
        try {
            assertTrue(stored("%RemovedText", "Lunch?"));
        } finally {
            tasks.destroy();
        }
    }

    @Test
    public void timerChangeMatchesTheTimersTaskAndChange() {
        EventContext teaStopped = new EventContext(303);
        teaStopped.setStr(0, "Tea");
        // The kind of change is stored by ordinal in int arg 1: Stopped for Tea and Any for
        // Coffee.
        teaStopped.setIntArg(1, TaskTimer.TimerEvent.Stopped.ordinal());
        h.profile("teaStopped", teaStopped);
        EventContext coffee = new EventContext(303);
        coffee.setStr(0, "Coffee");
        coffee.setIntArg(1, TaskTimer.TimerEvent.Any.ordinal());
        h.profile("coffeeAny", coffee);
        h.start();
        Task tea = new Task(-1), coffeeTask = new Task(-1);
        tea.setName("Tea");
        coffeeTask.setName("Coffee");
        TaskTimer.broadcastChange(h.app, tea, TaskTimer.TimerEvent.Started);
        MonitorHarness.idle();
        TaskTimer.broadcastChange(h.app, tea, TaskTimer.TimerEvent.Stopped);
        MonitorHarness.idle();
        TaskTimer.broadcastChange(h.app, coffeeTask, TaskTimer.TimerEvent.Started);
        // Tea's start matches neither profile, Tea's stop matches teaStopped, and Coffee's start
        // matches Any.
        MonitorHarness.idle();
        assertEquals("teaStopped,coffeeAny", ExecuteService.getRunningTaskNames());
    }

    private EventContext motion(int code, int... args) {
        EventContext ec = new EventContext(code);
        // Int arg i gets args[i].
        for (int i = 0; i < args.length; i++) ec.setIntArg(i, args[i]);
        return ec;
    }

    @Test
    public void shakeAndStepsRunTheProfilesOfTheirArgumentsWhileSuchAProfileExists() {
        SensorManager sm = (SensorManager) h.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), steps = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sm).addSensor(accelerometer);
        shadowOf(sm).addSensor(steps);
        h.profile("shakeX", motion(3001, 0, 2, 2));         // Left-Right, Medium sensitivity, Medium duration
        h.profile("shakeUpDown", motion(3001, 2, 2, 2));
        h.profile("shakeVeryLong", motion(3001, 0, 2, 4));
        h.profile("shakeYMedium", motion(3001, 1, 2, 2));  // Back-Front: ±11 m/s² is too gentle for Medium, enough for High
        h.profile("shakeYHigh", motion(3001, 1, 3, 2));
        h.profile("steps15", motion(309, 15));
        h.profile("steps20", motion(309, 20));
        h.start();
        // 20 swings of ±25 m/s² on x, then 12 of ±11 on y, one each 100 ms, the phone lying flat
        for (int swing = 0; swing < 32; swing++) {
            // The sign flips on each reading, so x, then y, swings back and forth while z stays at
            // gravity.
            float to = swing % 2 == 0 ? 1f : -1f;
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(swing < 20 ? new float[] { 25f * to, 0f, 9.81f } : new float[] { 0f, 11f * to, 9.81f }).setTimestamp(swing * 100_000_000L).build(), accelerometer);
        }
        // The step counter rises from 100 to 115, a rise of 15 steps, so steps15 runs and steps20
        // does not.
        for (float count : new float[] { 100f, 115f })
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(steps).setValues(new float[] { count }).setTimestamp(1).build(), steps);
        MonitorHarness.idle();
        // Only the x shake, the High-sensitivity y shake and steps15 run; shakeUpDown,
        // shakeVeryLong and shakeYMedium do not.
        assertEquals("shakeX,shakeYHigh,steps15", ExecuteService.getRunningTaskNames());
        // Every profile is deleted before the restart, whatever its kind.
        for (Integer id : h.data.getProfileIds()) h.data.deleteProfile(id);
        MonitorService.restart(h.app, false);   // no Shake or Steps profile is left: nothing listens
        h.commands();
        // No listener remains on the sensor manager.
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }
}
