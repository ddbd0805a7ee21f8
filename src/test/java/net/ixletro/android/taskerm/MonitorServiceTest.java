package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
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
        if (monitor != null) monitor.destroy();
        for (int id : profileIds) data.deleteProfile(id);
        for (int id : taskIds) data.deleteTask(id);
        ExecuteService.stopAll(app);
    }

    private int task(String name) {
        Task t = new Task(-1);
        t.setName(name);
        t.addAction(new Action(548));
        data.addTask(t);
        taskIds.add(t.getId());
        return t.getId();
    }

    private TaskerProfile profile(int id, ContextItem... contexts) {
        TaskerProfile p = new TaskerProfile(id);
        for (ContextItem c : contexts) p.addContext(c);
        p.setTaskSlot(TaskerProfile.ENTER_SLOT, task("enter" + id));
        p.setTaskSlot(TaskerProfile.EXIT_SLOT, task("exit" + id));
        data.addProfile(p, 0);
        profileIds.add(id);
        return p;
    }

    private MonitorService startMonitor() {
        monitor = Robolectric.buildService(MonitorService.class).create();
        idle();
        return monitor.get();
    }

    /** Lets the monitor's threads (receivers, inbox, monitor) work off what they were handed. */
    private static void idle() {
        for (int round = 0; round < 3; round++)
            for (Looper l : ShadowLooper.getAllLoopers()) shadowOf(l).idle();
    }

    private static List<String> queued() {
        String names = ExecuteService.getRunningTaskNames();
        return names.isEmpty() ? new ArrayList<>() : Arrays.asList(names.split(","));
    }

    private static int hour(int offset) {
        return (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + offset + 24) % 24;
    }

    private static DateNames weekday(int offset) {
        DateNames day = new DateNames();
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        day.setSets(null, new HashSet<>(Arrays.asList((today - 1 + offset + 7) % 7 + 1)), null);
        return day;
    }

    @Test
    public void timeAndDayContextsRunEnterTaskThenExitTaskOnTheMinuteAlarm() {
        TimeContext now = new TimeContext();
        now.setFrom(hour(-1), 0);
        now.setTo(hour(1), 59);
        profile(901, now, weekday(0));
        profile(906, weekday(3));
        startMonitor();
        assertEquals(Arrays.asList("enter901"), queued());
        assertEquals(ExecuteService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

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
        assertTrue(queued().isEmpty());

        MonitorService.sendIntent(app, new Intent(MonitorService.ACTION_NEW_WINDOW)
                .putExtra("pkg", "com.example.mail").putExtra("cls", "com.example.mail.Inbox"), -1);
        idle();
        assertEquals(Arrays.asList("enter902"), queued());

        MonitorService.sendIntent(app, new Intent(MonitorService.ACTION_NEW_WINDOW)
                .putExtra("pkg", "com.example.other"), -1);
        idle();
        assertEquals(Arrays.asList("enter902", "exit902"), queued());
    }

    @Test
    public void stateOfTheRegistryActivatesWhileItHolds() {
        RuntimeEnvironment.setQualifiers("+notnight");
        profile(903, new StateContext(188));
        MonitorService service = startMonitor();
        assertTrue(queued().isEmpty());

        RuntimeEnvironment.setQualifiers("+night");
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
        profile(905, new EventContext(208), never);
        startMonitor();
        assertTrue(queued().isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(Arrays.asList("enter904"), queued());
    }
}
