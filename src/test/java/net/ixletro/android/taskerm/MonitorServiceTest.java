/*
 * Robolectric tests that put profiles into the active data store, create the monitor service, feed
 * it a change of one context and read which enter and exit tasks ExecuteService queued, in order.
 * The change comes as an alarm, a window intent, a configuration qualifier, a broadcast, a
 * receiver call, a posted notification, a tile click or a location fix. Each profile gets its own
 * tasks named enterN and exitN, so the queued names show which transitions happened. The ids used
 * are recorded so that tearDown deletes them, and ExecuteService.stopAll runs before and after
 * each test so that the queue starts empty.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.fenvolia.taskerm.monitor.MonitorHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/**
 * MonitorService: a profile becomes active when its contexts hold (time, app, state) or its
 * event occurs, and its enter and exit tasks are handed to ExecuteService, which queues them.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {

    private Application app;
    private TaskerDataStore data;
    private final List<Integer> profileIds = new ArrayList<>();
    private final List<Integer> taskIds = new ArrayList<>();
    private ServiceController<MonitorService> monitor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        data = TaskerDataStore.getActiveData(app);
        ExecuteService.stopAll(app);
    }

    @After
    public void tearDown() {
        // the monitor's thread stops its monitoring now, not after the test when Android is gone
        if (monitor != null) MonitorHarness.destroy(monitor);
        for (int id : profileIds) data.deleteProfile(id);
        for (int id : taskIds) data.deleteTask(id);
        ExecuteService.stopAll(app);
    }

    private int task(String name) {
        // Each task gets one action and its id is recorded for tearDown.
        Task t = new Task(-1);
        t.setName(name);
        t.addAction(new Action(548));
        data.addTask(t);
        taskIds.add(t.getId());
        return t.getId();
    }

    private TaskerProfile profile(int id, ContextItem... contexts) {
        // Profiles use fixed ids in the 900s, one per test, and each gets an enter and an exit
        // task.
        TaskerProfile p = new TaskerProfile(id);
        for (ContextItem c : contexts) p.addContext(c);
        p.setTaskSlot(TaskerProfile.ENTER_SLOT, task("enter" + id));
        p.setTaskSlot(TaskerProfile.EXIT_SLOT, task("exit" + id));
        data.addProfile(p, 0);
        profileIds.add(id);
        return p;
    }

    private MonitorService startMonitor() {
        // Only create() runs, not a start command; the idle lets the first check of all contexts
        // finish before the test reads the queue.
        monitor = Robolectric.buildService(MonitorService.class).create();
        idle();
        return monitor.get();
    }

    /** Lets the monitor's threads (receivers, inbox, monitor) work off what they were handed. */
    private static void idle() {
        // Three rounds, because work handled on one looper may post more work to another; the
        // loopers are enumerated again in each round.
        for (int round = 0; round < 3; round++)
            for (Looper l : ShadowLooper.getAllLoopers()) shadowOf(l).idle();
    }

    private static List<String> queued() {
        String names = ExecuteService.getRunningTaskNames();
        // Names come comma-joined; an empty string is mapped to an empty list, because splitting
        // it would give one empty name.
        return names.isEmpty() ? new ArrayList<>() : Arrays.asList(names.split(","));
    }

    private static int hour(int offset) {
        // Adding 24 before the modulo keeps negative offsets in 0 to 23: at 0 h, hour(-1) is (0 -
        // 1 + 24) % 24 = 23.
        return (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + offset + 24) % 24;
    }

    private static DateNames weekday(int offset) {
        DateNames day = new DateNames();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs 1 to 7, so the sum is shifted to 0 to 6, wrapped and shifted back:
        // today 7 with offset 3 gives (7 - 1 + 3 + 7) % 7 + 1 = 3.
        day.setSets(null, new HashSet<>(Arrays.asList((today - 1 + offset + 7) % 7 + 1)), null);
        return day;
    }

    @Test
    public void timeAndDayContextsRunEnterTaskThenExitTaskOnTheMinuteAlarm() {
        TimeContext now = new TimeContext();
        now.setFrom(hour(-1), 0);
        now.setTo(hour(1), 59);
        // Profile 901 holds now (an hour either side, today); 906 needs a day three days ahead, so
        // it never becomes active.
        profile(901, now, weekday(0));
        profile(906, weekday(3));
        startMonitor();
        assertEquals(Arrays.asList("enter901"), queued());
        // The enter task's queueing starts ExecuteService.
        assertEquals(ExecuteService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The same TimeContext instance is moved to two to three hours ahead, so that at the next
        // alarm the window no longer holds and the exit task follows.
        now.setFrom(hour(2), 0);
        now.setTo(hour(3), 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm minute = alarms.peekNextScheduledAlarm();
        alarms.fireAlarm(minute);
        idle();
        assertEquals(Arrays.asList("enter901", "exit901"), queued());
    }

    @Test
    public void appContextFollowsTheWindowInFront() {
        AppSelectState mail = new AppSelectState();
        mail.addApp("com.example.mail", null, "Mail");
        profile(902, mail);
        startMonitor();
        // Nothing is queued until the app's window is in front.
        assertTrue(queued().isEmpty());

        MonitorService.sendIntent(app, new Intent(MonitorService.ACTION_NEW_WINDOW)
                .putExtra("pkg", "com.example.mail").putExtra("cls", "com.example.mail.Inbox"), -1);
        idle();
        assertEquals(Arrays.asList("enter902"), queued());

        // A window of another package ends the app context, so the exit task is queued.
        MonitorService.sendIntent(app, new Intent(MonitorService.ACTION_NEW_WINDOW)
                .putExtra("pkg", "com.example.other"), -1);
        idle();
        assertEquals(Arrays.asList("enter902", "exit902"), queued());
    }

    @Test
    public void stateOfTheRegistryActivatesWhileItHolds() {
        // The qualifier is set before the monitor starts, so that state 188 doesn't hold at the
        // first check.
        RuntimeEnvironment.setQualifiers("+notnight");
        profile(903, new StateContext(188));
        MonitorService service = startMonitor();
        assertTrue(queued().isEmpty());

        RuntimeEnvironment.setQualifiers("+night");
        // After the night qualifier changes, the state is checked again by code, and the enter
        // task is queued; switching back queues the exit.
        service.checkStates(188);
        idle();
        assertEquals(Arrays.asList("enter903"), queued());

        RuntimeEnvironment.setQualifiers("+notnight");
        service.checkStates(188);
        idle();
        assertEquals(Arrays.asList("enter903", "exit903"), queued());
    }

    @Test
    public void eventRunsEnterTaskOnlyWhileTheOtherContextsHold() {
        profile(904, new EventContext(208));
        TimeContext never = new TimeContext();
        never.setFrom(hour(2), 0);
        never.setTo(hour(3), 0);
        // Profile 905 has the same event, but its time window is two to three hours ahead, so the
        // screen-on broadcast queues only enter904.
        profile(905, new EventContext(208), never);
        startMonitor();
        assertTrue(queued().isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(Arrays.asList("enter904"), queued());
    }

    @Test
    public void ringingPhoneRunsThePhoneRingingProfile() {
        profile(907, new EventContext(6));
        startMonitor();
        // The phone state receiver is called directly with a ringing state and an incoming number.
        new ReceiverStaticPhoneState().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"));
        idle();
        assertEquals(Arrays.asList("enter907"), queued());
    }

    @Test
    public void notificationOfAnotherAppRunsTheNewNotificationProfile() {
        profile(908, new EventContext(NotificationListenerInterface.EVENT_NOTIFICATION));
        startMonitor();
        NotificationListenerService listener = Robolectric.buildService(NotificationListenerService.class).create().get();
        // The listener is connected before a notification from another package is posted.
        listener.onListenerConnected();
        Notification n = new Notification.Builder(app, "chat").setContentTitle("Anna").setContentText("Lunch?").build();
        listener.onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", 1, null,
                1000, 0, n, Process.myUserHandle(), null, System.currentTimeMillis()));
        idle();
        assertEquals(Arrays.asList("enter908"), queued());
    }

    @Test
    public void quickSettingTileClickRunsTheProfileOfThatTile() {
        // Both profiles listen for the tile event and differ only in string 0; clicking Tile2 must
        // run just profile 910.
        EventContext tile1 = new EventContext(2050);
        tile1.setStr(0, "1");
        EventContext tile2 = new EventContext(2050);
        tile2.setStr(0, "2");
        profile(909, tile1);
        profile(910, tile2);
        startMonitor();
        Robolectric.buildService(DeviceServices.Tile2.class).create().get().onClick();
        // the system hands the tile's broadcast to the manifest's internal receiver; Robolectric
        // also hands it to the monitor's receiver for the event's action, so it may run twice here
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is taken as the tile's; comparing as sets lets a name queued
        // twice pass.
        new ReceiverStaticInternal().onReceive(app, sent.get(sent.size() - 1));
        idle();
        assertEquals(new HashSet<>(Arrays.asList("enter910")), new HashSet<>(queued()));
    }

    @Test
    public void monitorAndTaskServiceRunInTheForeground() {
        // so that Android doesn't stop them while the app is in the background
        // the manifest's target (Robolectric is handed no manifest)
        app.getApplicationInfo().targetSdkVersion = 28;
        // Both starts go through the platform's service start; the loop builds each captured
        // service with its own intent and runs a start command.
        MonitorService.requestStart(app, false);
        ExecuteService.runTask(app, new Task(-1));
        ShadowLooper.idleMainLooper();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(MonitorService.class.getName()))
                monitor = Robolectric.buildService(MonitorService.class, started).create().startCommand(0, 1);
            else if (started.getComponent().getClassName().equals(ExecuteService.class.getName()))
                assertNotNull(shadowOf(Robolectric.buildService(ExecuteService.class, started).create().startCommand(0, 1).get())
                        .getLastForegroundNotification());
        }
        assertNotNull(shadowOf(monitor.get()).getLastForegroundNotification());
    }

    private static Location fix(double latitude, double longitude, float accuracy, int minute) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAccuracy(accuracy);
        // Fix times grow with the minute argument (2 min is 120,000,000,000 ns); the long literal
        // keeps the product from overflowing int.
        l.setElapsedRealtimeNanos(minute * 60_000_000_000L);
        return l;
    }

    @Test
    public void locationContextHoldsWhileTheFixIsInItsCircle() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        LocationContext home = new LocationContext();
        // A 200 m circle; the fixes below move only in latitude.
        home.setPosition(38.7, -9.1);
        home.setRadius(200);
        profile(911, home);
        startMonitor();
        assertTrue(queued().isEmpty());

        locations.simulateLocation(fix(38.7005, -9.1, 20, 2));    // 56 m from the centre
        idle();
        assertEquals(Arrays.asList("enter911"), queued());
        // 1.1 km away, but too rough for a 200 m circle: the profile stays active
        locations.simulateLocation(fix(38.71, -9.1, 900, 4));
        idle();
        assertEquals(Arrays.asList("enter911"), queued());
        // The same point reported with 30 m accuracy is clearly outside the circle, so the exit
        // task is queued.
        locations.simulateLocation(fix(38.71, -9.1, 30, 6));
        idle();
        assertEquals(Arrays.asList("enter911", "exit911"), queued());
    }
}
