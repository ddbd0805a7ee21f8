/*
 * A test helper for monitor tests. It clears the active data's profiles, adds profiles whose enter
 * task carries a known name, and starts MonitorService with or without its start commands. It then
 * waits, by running every looper and waiting on finished Rx work, until a named task shows as
 * running in ExecuteService. Tests call start, optionally commands, then await, and stop at the
 * end, since the active data and running tasks outlive a test.
 */
package com.fenvolia.taskerm.monitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ContextItem;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.MonitorService;
import net.ixletro.android.taskerm.Task;
import net.ixletro.android.taskerm.TaskerDataStore;
import net.ixletro.android.taskerm.TaskerProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * Test harness: profiles in the active data, whose enter tasks are named, the monitor service
 * that watches them, and a wait for its threads (loopers and Rx background work) until a task of
 * a profile is queued.
 */
public final class MonitorHarness {
    /**
     * Each finished Rx task adds an entry, so await can wake as soon as background work ends
     * instead of sleeping for the whole interval.
     */
    private static final LinkedBlockingQueue<Object> backgroundDone = new LinkedBlockingQueue<>();

    static {
        // Every runnable Rx schedules is wrapped. The offer is in finally, so work that throws
        // still wakes a waiting await. Being static, the handler is set once, when the class
        // loads, and covers all Rx work after that.
        RxJavaPlugins.setScheduleHandler(r -> () -> {
            try {
                r.run();
            } finally {
                backgroundDone.offer(r);
            }
        });
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final TaskerDataStore data = TaskerDataStore.getActiveData(app);
    private ServiceController<MonitorService> controller;
    public MonitorService service;

    public MonitorHarness() {
        // Profiles or tasks left by an earlier test could otherwise make a task show as queued.
        for (Integer id : data.getProfileIds()) data.deleteProfile(id);
        ExecuteService.stopAll(app);
    }

    /** A profile with these contexts whose enter task has this name. */
    public TaskerProfile profile(String enterTask, ContextItem... contexts) {
        Task enter = new Task(-1);
        enter.setName(enterTask);
        // The enter task holds one Variable Set action (547), so it has something to run. Its name
        // is what queued() looks for.
        enter.addAction(new Action(547));
        data.addTask(enter);
        // IDs start at 1000 and rise with the profile count, for example 1000 and then 1001. They
        // stay distinct while profiles are only added.
        TaskerProfile p = new TaskerProfile(1000 + data.profileCount());
        for (ContextItem c : contexts) p.addContext(c);
        // Slot 0 holds the enter task, the one that runs when the contexts match.
        p.setTaskSlot(0, enter.getId());
        data.addProfile(p, 0);
        return p;
    }

    /** A light sensor named "Light" on the device. */
    public Sensor lightSensor() {
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(light).setName("Light");
        // Registering the sensor with the shadow SensorManager lets the monitor find it by type
        // and name.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(light);
        return light;
    }

    /** The sensor reports this reading to its listeners. */
    public void sense(Sensor sensor, float value) {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Every reading carries the same timestamp of 1, so only the value tells two readings
        // apart.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{value}).setTimestamp(1).build());
    }

    public MonitorService start() {
        // Only onCreate runs here. The start intents are delivered later through commands().
        controller = Robolectric.buildService(MonitorService.class).create();
        service = controller.get();
        idle();
        return service;
    }

    /** Hands the running monitor the commands that the app started it with, as Android does. */
    public void commands() {
        // The loop drains every started-service intent the shadow recorded. Those for
        // MonitorService are delivered to the running controller with start ID 1, and the rest are
        // discarded.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(MonitorService.class.getName())) controller.withIntent(i).startCommand(0, 1);
        idle();
    }

    public void stop() {
        // The controller is null if start() was never called, and then there is no monitor to
        // destroy.
        if (controller != null) destroy(controller);
        idle();
        ExecuteService.stopAll(app);
        // the active data outlives the test
        for (Integer id : data.getProfileIds()) data.deleteProfile(id);
    }

    /** Destroys the monitor and waits for its thread, so that its clean-up ends inside the test. */
    public static void destroy(ServiceController<MonitorService> monitor) {
        // The thread is taken before destroy, so the join below has it to wait on.
        Thread thread = monitor.get().threadManager.getMonitorThread().getLooper().getThread();
        monitor.destroy();
        try {
            // The wait is capped at 5 seconds. On interrupt, the flag is restored rather than
            // lost.
            thread.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs every looper until none has work left. */
    public static void idle() {
        // Work run on one looper can post to another, so rounds repeat until a whole round finds
        // every looper idle. After 20 rounds it returns even if some are still busy.
        for (int round = 0; round < 20; round++) {
            boolean busy = false;
            for (Looper l : ShadowLooper.getAllLoopers()) {
                ShadowLooper s = shadowOf(l);
                if (!s.isIdle()) {
                    busy = true;
                    s.idle();
                }
            }
            if (!busy) return;
        }
    }

    public static boolean queued(String task) {
        // Wrapping both sides in commas matches only a whole name, so "Light" does not match
        // "Lights".
        return ("," + ExecuteService.getRunningTaskNames() + ",").contains("," + task + ",");
    }

    /** Runs the loopers and waits on the background work that ends, until the task is queued (5 s at most). */
    public static boolean awaitQueued(String task) {
        return await(() -> queued(task));
    }

    public static boolean await(BooleanSupplier condition) {
        // The condition is checked after every idle. Between checks the poll waits up to 50 ms, or
        // less if Rx work ends first. The call gives false after 5 seconds or on interrupt.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                backgroundDone.poll(50, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
