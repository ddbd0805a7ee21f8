/*
 * Keeps the profile state on one handler thread and drives the enter and exit tasks from it. The
 * static entry points either post work to the running instance or, when none runs, start the
 * service with the intent wrapped in an extra that onStartCommand unwraps. onCreate posts
 * startMonitoring, which loads the active data, registers receivers, watches, sensors, location
 * and the registry monitors, then calls evaluate; stopMonitoring undoes all of that. evaluate and
 * onEvent both call refreshContexts first and then compare against profileActive, the per-profile
 * map that getMonitorIds also reads from other threads under its lock.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Telephony;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.fenvolia.taskerm.event.Event;
import com.fenvolia.taskerm.event.EventRegistry;
import com.fenvolia.taskerm.event.media.MusicTrackEventsKt;
import com.fenvolia.taskerm.helper.FeatureFlags;
import com.fenvolia.taskerm.notification.NotificationChannelInfo;
import com.fenvolia.taskerm.securesettings.CustomSettingListener;
import com.fenvolia.taskerm.state.StateBase;
import com.fenvolia.taskerm.state.StateRegistry;
import com.fenvolia.taskerm.util.ContextPermissions;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.DefaultLazyHandlerWorker;
import com.fenvolia.taskerm.util.FileEventType;
import com.fenvolia.taskerm.util.HandlerKt;
import com.fenvolia.taskerm.util.StaticReceivers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Completable;

/**
 * The service that watches the contexts of the enabled profiles of the active data. Time
 * contexts are checked on a minute alarm, app contexts on window changes, the registry's states
 * by their own monitors (which call checkStates) and events by the intents that the receivers hand
 * on (handleIntent and the like), by the registry's events' monitors (handleEventAsync) or by
 * FeatureFlags (phone states, media and volume keys, Bluetooth, NFC, app changes, custom settings,
 * the inbox of sendIntent, the light sensor for %LIGHT). A profile whose
 * contexts all hold becomes active and its enter task runs through ExecuteService; when one stops
 * holding, its exit task runs. An event runs the enter task of each profile whose event matches
 * while the profile's other contexts hold.
 */
public class MonitorService extends MyService {

    /**
     * Log tag. Its hash also serves as the foreground notification's id, so updateNotification
     * replaces that same notification.
     */
    private static final String TAG = "M";
    /**
     * Key of the on/off switch. isEnabled reads it with true as the default, so the monitor runs
     * until the user switches it off.
     */
    private static final String PREF_ENABLED = "monEnabled";
    private static final String ACTION_START = "net.ixletro.android.taskerm.MONITOR_START";
    private static final String ACTION_STOP = "net.ixletro.android.taskerm.MONITOR_STOP";
    private static final String ACTION_RESTART = "net.ixletro.android.taskerm.MONITOR_RESTART";
    /**
     * The command that carries a wrapped intent in EXTRA_INTENT and a profile id in EXTRA_PROFILE
     * on to onIntent.
     */
    private static final String ACTION_HANDLE = "net.ixletro.android.taskerm.MONITOR_HANDLE";
    private static final String ACTION_NOTIFICATION_BUTTON = "net.ixletro.android.taskerm.MONITOR_NBUTTON";
    /** The intent that a window change sends; it carries the package and class of the window. */
    public static final String ACTION_NEW_WINDOW = "net.ixletro.android.tasker.NWINNY";
    /** What NFCTasker sends when it scanned a tag. */
    private static final String ACTION_NFC_TAG = "net.ixletro.android.tasker.NFCTSCN";
    /** What a quick setting tile (DeviceServices) sends when clicked, with its label. */
    private static final String ACTION_TILE_CLICK = "net.ixletro.android.tasker.QSORUM";
    private static final String ACTION_NOTIFICATION_CLICK = "net.ixletro.android.tasker.NOTORUM";
    /**
     * EXTRA_INTENT and EXTRA_PROFILE are read back in onStartCommand; a profile id of -1 means
     * every profile.
     */
    private static final String EXTRA_INTENT = "mi";
    private static final String EXTRA_PLUGIN_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    private static final String EXTRA_PROFILE = "pid";
    /**
     * The Intent Received event code. handleUserIntent stamps it as eventType, and startMonitoring
     * gives such profiles a receiver of their own.
     */
    private static final int EVENT_TYPE_USER_INTENT = 599;
    private static final List<String> STATIC_ACTIONS = Arrays.asList(ACTION_NOTIFICATION_CLICK,
            Intent.ACTION_BOOT_COMPLETED, TelephonyManager.ACTION_PHONE_STATE_CHANGED);

    /**
     * The running service: set in onCreate and cleared first in onDestroy. Callers copy it to a
     * local once, so the check and the use see the same object.
     */
    private static volatile MonitorService instance = null;
    /**
     * Filled by readCell; these stay -1 and null until a registered GSM or LTE cell has been read.
     */
    private static volatile int cellSignal = -1;
    private static volatile int cellServiceState = -1;
    private static volatile String cellId = null;
    /**
     * Most recent cell first, at most MAX_RECENT_CELLS entries, guarded by its own lock because
     * getRecentCells reads it from other threads.
     */
    private static final List<String> recentCells = new ArrayList<>();
    private static final int MAX_RECENT_CELLS = 10;

    /** The monitor's own thread, on which the profiles are checked and sensor callbacks arrive. */
    public static final class ThreadManager {
        /**
         * One worker per service object: onCreate takes its handler and onDestroy quits it.
         */
        private final DefaultLazyHandlerWorker monitorThread = HandlerKt.defaultHandlerWorker("MonitorService");

        public DefaultLazyHandlerWorker getMonitorThread() {
            return monitorThread;
        }
    }

    public final ThreadManager threadManager = new ThreadManager();
    /**
     * The monitor thread's handler. It is null before onCreate, and until then post drops the
     * work.
     */
    private Handler handler;
    /** Phone states, media keys, Bluetooth, NFC, app changes, custom settings and the inbox. */
    private FeatureFlags featureFlags;
    /**
     * Handed to FeatureFlags.listenSecureSettings in startFeatures; stopFeatures removes all of
     * its listeners.
     */
    private CustomSettingListener customSettingListener;
    /** Intents that FeatureFlags' inbox took in; processInboxCode handles them. */
    public final List<Intent> inboxIntents = Collections.synchronizedList(new ArrayList<>());
    /** Bluetooth addresses seen near, with when. */
    private final Map<String, Long> btNear = new HashMap<>();
    /**
     * Registered only while a task uses %LIGHT; its readings go to FeatureFlags.onSensorEvent.
     */
    private SensorEventListener lightListener;
    /** The accelerometer and step counter, while a profile has Shake (3001) or Steps (309). */
    private SensorEventListener motionListener;
    /** How hard a swing is (m/s² beyond gravity), by Shake's sensitivity from Very Low to Very High. */
    private static final float[] SHAKE_FORCE = { 20f, 16f, 12f, 9f, 6f };
    /** How long the swings last (ms), by Shake's duration from Very Short to Very Long. */
    private static final long[] SHAKE_MS = { 300, 600, 1000, 1500, 2000 };
    /** A swing later than this after the last one starts a new shake. */
    private static final long SHAKE_GAP_MS = 400;
    /** Gravity, as the accelerometer's readings show it over time. */
    private float[] gravity;
    /** Each Shake profile's shake so far: the last swing's direction, when the shake began and when the last swing came. */
    private final Map<Integer, long[]> shakes = new HashMap<>();
    /** Each Steps profile's step count when it began counting. */
    private final Map<Integer, Float> stepsFrom = new HashMap<>();
    /** Asks for the fixes of the providers that the location contexts use, while one is enabled. */
    private LocationListener locationListener;
    /** The newest fix of each provider since the monitor started. */
    private final Map<String, Location> fixes = new HashMap<>();
    /** How often a provider is asked for a fix, in milliseconds. */
    private static final long LOCATION_INTERVAL_MS = 60_000L;
    /** The active data that the monitor runs. */
    public TaskerDataStore data;
    /**
     * Each available profile's activity at the last evaluate, with false for inactive ones; its
     * keys also make up getMonitorIds. It is always touched under its own lock, since other
     * threads read it.
     */
    private final Map<Integer, Boolean> profileActive = new HashMap<>();
    /** When each profile last ran its enter task (elapsed realtime), for its cooldown. */
    private final Map<Integer, Long> lastEntered = new HashMap<>();
    /** Event profiles with limited repeats that fired while their other contexts still hold. */
    private final Set<Integer> repeated = new HashSet<>();
    /** The plugin conditions' last answers, by profile id and state code: satisfied or not. */
    private final Map<String, Boolean> pluginAnswers = new HashMap<>();
    /**
     * The two receivers of startMonitoring: index 0 for the plain action filter and index 1 for
     * the filter with data schemes.
     */
    private final List<ReceiverDynamic> receivers = new ArrayList<>();
    /** The receivers of the Intent Received profiles. */
    private final List<ReceiverDynamicUser> userReceivers = new ArrayList<>();
    /** The watches of the file events' files (codes 220 to 230). */
    private final List<FileChangeObserver> fileObservers = new ArrayList<>();
    /**
     * Codes whose registry monitor has been started, so each monitor starts once however many
     * profiles use it; stopMonitoring stops them and clears the set.
     */
    private final Set<Integer> monitoredStates = new HashSet<>();
    /**
     * The same once-per-code bookkeeping for the registry's events.
     */
    private final Set<Integer> monitoredEvents = new HashSet<>();
    /**
     * The package of the last window change, empty until one arrives. App contexts and the Assist
     * event read it.
     */
    private String foregroundPackage = "";
    /** What the notification shows: the active profiles' names, and their enter tasks for its buttons. */
    private volatile String activeNames = "";
    /**
     * Only ever replaced as a whole, so buildNotification can iterate the list it got while
     * updateNotification swaps in a new one.
     */
    private volatile List<String> activeTasks = new ArrayList<>();

    // --- starting and stopping --------------------------------------------------------------

    /** Whether the user has the monitor switched on. */
    public static boolean isEnabled(Context context) {
        return AppUtil.getPrefs(context).getBoolean(PREF_ENABLED, true);
    }

    public static boolean shouldRun(Context context) {
        return isEnabled(context);
    }

    /**
     * True only while a service object exists in this process; the context is not consulted.
     */
    public static boolean isRunning(Context context) {
        return instance != null;
    }

    /** Switches the monitor on or off for good, and starts or stops it. */
    public static void setRunning(Context context, boolean run) {
        // commit writes synchronously, so the service started or stopped next already reads the
        // new value.
        AppUtil.getPrefs(context).edit().putBoolean(PREF_ENABLED, run).commit();
        if (run) restart(context, true);
        else stop(context);
    }

    /**
     * Every command goes through onStartCommand; a profileId of -1 means the intent is not tied to
     * one profile.
     */
    private static void command(Context context, String action, Intent wrapped, int profileId) {
        Intent i = new Intent(context, MonitorService.class).setAction(action);
        if (wrapped != null) i.putExtra(EXTRA_INTENT, wrapped);
        i.putExtra(EXTRA_PROFILE, profileId);
        // from the background, Android 8 on lets it start only as a foreground service
        ContextPermissions.startForegroundOrServiceWithFlag(context, i, ContextUtils.getTaskerAppVersionCode(context), true);
    }

    /**
     * Starting also turns the switch on; otherwise shouldRun would stop later handled intents from
     * starting the service.
     */
    public static void requestStart(Context context, boolean restart) {
        AppUtil.getPrefs(context).edit().putBoolean(PREF_ENABLED, true).commit();
        command(context, restart ? ACTION_RESTART : ACTION_START, null, -1);
    }

    public static Completable start(Context context, Intent intent) {
        return Completable.fromAction(() -> startWithIntent(context, intent));
    }

    /**
     * Does nothing while the user has the monitor switched off.
     */
    public static void startWithIntent(Context context, Intent intent) {
        if (shouldRun(context)) command(context, ACTION_HANDLE, intent, -1);
    }

    public static void startForIntent(Context context, Intent intent, int profileId) {
        if (shouldRun(context)) command(context, ACTION_HANDLE, intent, profileId);
    }

    /** Stops the service; with forget, it stays off until it is started again. */
    public static void requestStop(Context context, boolean forget) {
        // Without forget the switch stays on, so the next handled intent, or a forced restart,
        // starts the service again.
        if (forget) AppUtil.getPrefs(context).edit().putBoolean(PREF_ENABLED, false).commit();
        context.stopService(new Intent(context, MonitorService.class));
    }

    public static void stop(Context context) {
        requestStop(context, false);
    }

    public static void restart(Context context, boolean force) {
        // Without force, only a running service is restarted; with force, the service is started
        // if needed.
        if (force || isRunning(context)) command(context, ACTION_RESTART, null, -1);
    }

    // --- handing on what happened -----------------------------------------------------------

    public static void handleIntent(Context context, Intent intent, int profileId) {
        if (ExecutePhone.ACTION_SMS_SENT.equals(intent.getAction())) ExecutePhone.textSent(intent);   // a Send SMS may wait for it
        // A local copy, so a concurrent onDestroy can't null the instance between the check and
        // the post.
        MonitorService s = instance;
        // When the service runs, the intent goes straight to its thread. Otherwise the service is
        // started, and it handles the intent through ACTION_HANDLE.
        if (s != null) s.post(() -> s.onIntent(intent, profileId), "handleIntent");
        else startForIntent(context, intent, profileId);
    }

    public static void handleIntentWithId(Context context, Intent intent, int profileId) {
        handleIntent(context, intent, profileId);
    }

    /** An intent that a user profile's Intent Received event asked for. */
    public static void handleUserIntent(Context context, Intent intent, int profileId) {
        // A copy with eventType 599, so onIntent builds the event from the %evtprm extras instead
        // of matching the action.
        Intent wrapped = new Intent(intent).putExtra("eventType", EVENT_TYPE_USER_INTENT);
        handleIntent(context, wrapped, profileId);
    }

    public static void handleOutgoingCall(Context context, Intent intent, int profileId) {
        handleIntent(context, intent, profileId);
    }

    /** An intent that the app sent itself: it goes through the inbox when the monitor runs. */
    public static void sendIntent(Context context, Intent intent, int code) {
        MonitorService s = instance;
        // Queued in FeatureFlags' inbox while the service runs; without a running service, the
        // intent starts the service like a handled one.
        if (s != null && s.featureFlags != null) s.featureFlags.addToInbox(intent, code, true);
        else startForIntent(context, intent, -1);
    }

    public static void sendIntent(Context context, Intent intent, boolean offMainThread) {
        handleIntent(context, intent, -1);
    }

    public static void sendEvent(Context context, Intent intent) {
        handleIntent(context, intent, -1);
    }

    public static void dispatchEvent(Context context, Intent intent, int registrationId) {
        handleIntent(context, intent, registrationId);
    }

    /** The monitor notification's button: on pauses nothing here but refreshes the contexts. */
    public static void onNotificationButton(Context context, boolean pressed) {
        // Sends a command whose only effect is an evaluate on the monitor thread.
        command(context, ACTION_NOTIFICATION_BUTTON, null, -1);
    }

    // --- the cell last seen -----------------------------------------------------------------

    public static int getCellSignal() {
        return cellSignal;
    }

    public static int getCellServiceState() {
        return cellServiceState;
    }

    public static String getCellId() {
        return cellId;
    }

    public static List<String> getRecentCells() {
        // A copy made under the list's lock, so callers can iterate it while readCell changes the
        // original.
        synchronized (recentCells) {
            return new ArrayList<>(recentCells);
        }
    }

    /** The ids of the profiles that the monitor watches. */
    public static int[] getMonitorIds() {
        MonitorService s = instance;
        if (s == null) return new int[0];
        // Every watched profile is listed, active or not, since profileActive holds a key for
        // each; the result is empty while the service isn't running.
        synchronized (s.profileActive) {
            int[] ids = new int[s.profileActive.size()];
            int i = 0;
            for (Integer id : s.profileActive.keySet()) ids[i++] = id;
            return ids;
        }
    }

    // --- the service ------------------------------------------------------------------------

    @Override
    public void onCreate() {
        super.onCreate();
        StartupInit.initContextStatics(this, "MonitorService");
        // The handler must exist before post is used below; until then post drops its work.
        handler = threadManager.getMonitorThread().getHandler();
        featureFlags = new FeatureFlags(this);
        featureFlags.onCreate();
        customSettingListener = new CustomSettingListener(this);
        // Set only after the handler and FeatureFlags exist, so static callers that see the
        // instance can post and use the inbox.
        instance = this;
        RunLog.add(this, RunLog.LogSource.MonitorStatus, RunLog.ServiceState.Start, 0, "MonitorService");
        // startMonitoring is posted first, so the Monitor Start event posted next finds the data
        // loaded and the profiles known.
        post(this::startMonitoring, "onCreate");
        // Monitor Start: once each time the monitor starts
        post(() -> onEvent(new EventContext(307), new Bundle(), -1), "monitor start");
    }

    /**
     * Runs after onCreate for every command. With START_STICKY, Android may recreate the service
     * with a null intent, which then only brings it to the foreground.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // in the foreground, so that Android doesn't stop the monitor in the background
        ContextPermissions.startForegroundCompat(this, TAG.hashCode(), buildNotification());
        // Actions not listed here, ACTION_START among them, only bring the service to the
        // foreground; onCreate has already started monitoring.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            // Work is posted, so it runs on the monitor thread in the order the commands came.
            if (ACTION_RESTART.equals(action)) post(this::restartMonitoring, "restart");
            else if (ACTION_NOTIFICATION_BUTTON.equals(action)) post(this::evaluate, "nbutton");
            else if (ACTION_HANDLE.equals(action)) {
                Intent wrapped = intent.getParcelableExtra(EXTRA_INTENT);
                int pid = intent.getIntExtra(EXTRA_PROFILE, -1);
                if (wrapped != null) post(() -> onIntent(wrapped, pid), "startIntent");
            }
        }
        return START_STICKY;
    }

    /**
     * The instance is cleared first, so from then on the static entry points start a new service
     * instead of posting to this one.
     */
    @Override
    public void onDestroy() {
        instance = null;
        // Teardown is posted to the monitor thread, like everything else that touches the
        // receivers and maps.
        if (handler != null) handler.post(() -> {
            stopMonitoring();
            featureFlags.onDestroy();
            featureFlags.dispose();
        });
        threadManager.getMonitorThread().quit();
        RunLog.add(this, RunLog.LogSource.MonitorStatus, RunLog.ServiceState.Stop, 0, "MonitorService");
        super.onDestroy();
    }

    /**
     * The monitor's notification: the active profiles, a button that checks the contexts again
     * and one that runs each active profile's named enter task (ReceiverStaticInternal's MNUM).
     */
    private Notification buildNotification() {
        // Creating the channel on every build makes sure it exists before the builder refers to
        // it.
        new NotificationChannelInfo("monitor", "Monitor", "Active profiles, while the monitor runs.", NotificationManager.IMPORTANCE_LOW).createChannel(this);
        // Ongoing, so the user can't swipe it away while the service runs in the foreground.
        Notification.Builder builder = new Notification.Builder(this, "monitor").setSmallIcon(ContextUtils.getDefaultStatusBarIcon(this))
                .setContentTitle(getString(R.string.app_name)).setContentText(activeNames).setOngoing(true)
                .addAction(new Notification.Action.Builder(null, "Refresh", notificationButton(1, null)).build());
        // One more button for each named enter task of an active profile.
        for (String task : activeTasks)
            builder.addAction(new Notification.Action.Builder(null, task, notificationButton(2, task)).build());
        return builder.build();
    }

    /**
     * Each task button carries the task's name as the authority of a task: URI. Intents that
     * differ in data make different PendingIntents, so buttons that share request code 2 stay
     * apart.
     */
    private PendingIntent notificationButton(int type, String task) {
        Intent press = new Intent("net.ixletro.android.tasker.MNUM").setClass(this, ReceiverStaticInternal.class).putExtra("type", type);
        if (task != null) press.setData(new Uri.Builder().scheme("task").authority(task).build());
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing match; recent Android requires a
        // mutability flag, here FLAG_IMMUTABLE.
        return PendingIntent.getBroadcast(this, type, press, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The notification follows the active profiles. */
    private void updateNotification() {
        List<String> names = new ArrayList<>(), tasks = new ArrayList<>();
        for (TaskerProfile p : profiles()) {
            synchronized (profileActive) {
                if (!Boolean.TRUE.equals(profileActive.get(p.getProfileId()))) continue;
            }
            // An unnamed profile shows as its id, for example "#12".
            names.add(p.hasName() ? p.getName() : "#" + p.getProfileId());
            // Only slot 0, the enter task, becomes a button, and only when it has a name.
            Task t = p.hasTaskSlot(0) ? data.getTask(p.getTaskSlot(0)) : null;
            if (t != null && t.hasName()) tasks.add(t.getName());
        }
        String text = android.text.TextUtils.join(", ", names);
        // Nothing is posted when the names and tasks are unchanged; evaluate calls this every
        // time.
        if (text.equals(activeNames) && tasks.equals(activeTasks)) return;
        activeNames = text;
        activeTasks = tasks;
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id as the foreground notification, so this replaces it.
        if (nm != null) nm.notify(TAG.hashCode(), buildNotification());
    }

    /** Runs r on the monitor's thread. */
    public void post(Runnable r, String from) {
        // Before onCreate has built the handler, the runnable is dropped, not queued.
        if (handler == null) return;
        handler.post(() -> {
            // Any throwable is logged with the caller's label, so one failing profile or helper
            // doesn't end the monitor thread.
            try {
                r.run();
            } catch (Throwable t) {
                Logger.logThrowable(TAG, from, t);
            }
        });
    }

    /**
     * A fresh list on every call, holding only the loaded data's profiles that report available;
     * it is empty until startMonitoring sets data.
     */
    private List<TaskerProfile> profiles() {
        List<TaskerProfile> list = new ArrayList<>();
        if (data == null) return list;
        for (Integer id : data.getProfileIds()) {
            TaskerProfile p = data.getProfile(id);
            if (p != null && p.isAvailable()) list.add(p);
        }
        return list;
    }

    /** The profiles stay as active as they were: a restart runs no enter task again. */
    private void restartMonitoring() {
        Map<Integer, Boolean> was;
        synchronized (profileActive) {
            // A snapshot taken before stopMonitoring clears the map.
            was = new HashMap<>(profileActive);
        }
        stopMonitoring();
        synchronized (profileActive) {
            // Restored before startMonitoring, whose putIfAbsent keeps these values. evaluate then
            // sees no change for still-active profiles and runs no enter task, while profiles that
            // are now gone get their exit task there.
            profileActive.putAll(was);
        }
        startMonitoring();
    }

    private void startMonitoring() {
        // The data is loaded anew, so a restart picks up edited profiles.
        data = TaskerDataStore.getActiveData(this);
        Set<String> actions = new HashSet<>();
        // The minute alarm's action is always received; in onIntent it triggers evaluate.
        actions.add(TimeContext.ALARM_ACTION);
        // what Android sends with data (file:, package:, email:, sms:) passes only a filter of the event's scheme
        IntentFilter withData = new IntentFilter();
        for (TaskerProfile p : profiles()) {
            synchronized (profileActive) {
                // New profiles start as inactive; values restored by restartMonitoring are kept.
                profileActive.putIfAbsent(p.getProfileId(), false);
            }
            for (int i = 0; i < p.getContextCount(); i++) {
                ContextItem ci = p.getContext(i);
                if (ci instanceof EventContext) {
                    // the manifest's receivers take the notification click, the boot and the phone's
                    // state and hand them on: a receiver of the monitor's own would take them twice
                    for (String a : EventSpecs.getIntentActions((EventContext) ci))
                        if (a != null && !STATIC_ACTIONS.contains(a)) actions.add(a);
                    // Starts the event's registry monitor once per code and tells it about this
                    // profile.
                    startEvent(p, (EventContext) ci);
                    int code = ((EventContext) ci).getEventCode();
                    if (code == EVENT_TYPE_USER_INTENT) listenForUserIntent(p, (EventContext) ci);
                    // The text-received event (code 7) also needs the SMS broadcast, which
                    // onReceived turns into that event.
                    if (code == 7) actions.add(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
                    // All events with a data scheme share the second filter, so its scheme list is
                    // the union of their schemes and its actions the union of their actions.
                    if (EventSpecs.getEventKey(code) != null) {
                        for (String a : EventSpecs.getIntentActions((EventContext) ci)) withData.addAction(a);
                        withData.addDataScheme(EventSpecs.getEventKey(code));
                    }
                    // A file event with a path gets a watch of its own; the mask depends on
                    // whether the path is a directory at this moment.
                    String path = ((EventContext) ci).getStringArg(0).getText();
                    if ("file".equals(EventSpecs.getEventTag(code)) && !android.text.TextUtils.isEmpty(path)) {
                        FileChangeObserver watch = new FileChangeObserver(this, path, code, FileChangeObserver.eventCodeToMask(code, new java.io.File(path).isDirectory()), p.getProfileId());
                        watch.startWatching();
                        fileObservers.add(watch);
                    }
                } else if (ci instanceof StateContext) {
                    startState(p, (StateContext) ci);
                }
            }
        }
        // FeatureFlags learns which event codes have profiles; stopFeatures resets this to null.
        FeatureFlags.setEventIds(new HashSet<>(getEventProfileIds().keySet()));
        // The Bluetooth connection actions are added only when a profile watches event 2080;
        // device-found is always received, for the near list.
        if (hasEventCode(2080)) {
            actions.add(BluetoothDevice.ACTION_ACL_CONNECTED);
            actions.add(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        }
        actions.add(BluetoothDevice.ACTION_FOUND);
        IntentFilter filter = new IntentFilter();
        for (String a : actions) filter.addAction(a);
        // Both filters get a ReceiverDynamic, numbered by its index in receivers, and each is
        // handed with its filter to FeatureFlags.
        for (IntentFilter f : new IntentFilter[] { filter, withData }) {
            ReceiverDynamic receiver = new ReceiverDynamic(false, null, f, receivers.size());
            featureFlags.getDynamicReceiverFilter(receiver, f);
            receivers.add(receiver);
        }
        StaticReceivers.registerReceivers(this);
        startFeatures();
        startLocation();
        Logger.logInfo(TAG, "monitoring " + profileActive.size() + " profiles, " + actions.size() + " intent actions");
        // The first check runs before any plugin has answered, so plugin conditions keep their
        // stored state until the answers come in and trigger evaluate again.
        evaluate();
        queryPlugins();
    }

    /**
     * Asks the plugin of each plugin condition whether it holds, with the settings that its edit
     * screen saved; it answers with the broadcast's result: 16 satisfied, 17 not, 18 unknown.
     */
    private void queryPlugins() {
        ActionLimits.init(this);
        for (TaskerProfile p : profiles())
            for (StateContext sc : statesOf(p)) {
                // Only plugin conditions whose plugin intent can be built get a query.
                Intent query = StateNames.isPlugin(sc.getCode()) ? ActionLimits.getPluginIntent(this, ActionLimits.PluginType.Condition, sc.getCode(), null) : null;
                if (query == null) continue;
                Bundle settings = sc.getPluginArg(0).toBundle(this, new Bundle(), "plugin");
                settings.remove("net.ixletro.android.tasker.subbundled");
                query.putExtra(EXTRA_PLUGIN_BUNDLE, settings);
                // The answer key, for example "12:300" for profile 12 and condition code 300;
                // refreshContexts reads it back.
                String key = p.getProfileId() + ":" + sc.getCode();
                // An ordered broadcast that starts with result 18. The plugin's receiver sets the
                // result, and this final receiver runs on the monitor thread through handler.
                sendOrderedBroadcast(query, null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Unknown (18) and any other code leave the stored answer alone.
                        if (getResultCode() != 16 && getResultCode() != 17) return;
                        Boolean was = pluginAnswers.put(key, getResultCode() == 16);
                        // Only a first answer or a changed one triggers evaluate, so repeated same
                        // answers cost nothing.
                        if (was == null || was != (getResultCode() == 16)) evaluate();
                    }
                }, handler, 18, null, null);
            }
    }

    /** Intent Received: a receiver of the profile's own, for its action, categories, scheme and mime type. */
    private void listenForUserIntent(TaskerProfile p, EventContext ec) {
        IntentFilter filter = new IntentFilter();
        // Argument 0 is the action, 1 and 2 are category choices (0 meaning none), 3 the scheme
        // and 4 the mime type.
        if (!android.text.TextUtils.isEmpty(ec.getStringArg(0).getText())) filter.addAction(ec.getStringArg(0).getText());
        for (int i = 1; i <= 2; i++)
            if (ec.getIntArg(i).getValue() > 0) filter.addCategory(ActionInfoUtil.getChoiceName(ec.getIntArg(i).getValue()));
        if (!android.text.TextUtils.isEmpty(ec.getStringArg(3).getText())) filter.addDataScheme(ec.getStringArg(3).getText());
        try {
            // A malformed type is logged, and the receiver is then registered without a type.
            if (!android.text.TextUtils.isEmpty(ec.getStringArg(4).getText())) filter.addDataType(ec.getStringArg(4).getText());
        } catch (IntentFilter.MalformedMimeTypeException e) {
            Logger.logWarning(TAG, "Intent Received: bad mime type " + ec.getStringArg(4).getText());
        }
        // The receiver is registered with the monitor thread's handler, so its onReceive runs
        // there.
        ReceiverDynamicUser receiver = new ReceiverDynamicUser(false, p);
        // other apps send these intents
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(receiver, filter, null, handler, Context.RECEIVER_EXPORTED);
        else registerReceiver(receiver, filter, null, handler);
        userReceivers.add(receiver);
    }

    /** FeatureFlags' listeners, the light sensor while a task uses %LIGHT, the motion sensors while a profile has Shake or Steps. */
    private void startFeatures() {
        featureFlags.startListening();
        featureFlags.startBtNearListening();
        MusicTrackEventsKt.startMonitoring(featureFlags);
        featureFlags.startKeyListening();
        // Volume listening only from Android 8 (API 26), matching the same test in stopFeatures.
        if (Build.VERSION.SDK_INT >= 26) featureFlags.startVolumeListening();
        if (data != null) featureFlags.listenSecureSettings(data, customSettingListener);
        // The active ids are cleared, then every enter and exit task's actions go through
        // hasActionVars before %LIGHT is looked up below.
        TaskerVariables.clearActiveIds();
        for (TaskerProfile p : profiles())
            for (int slot = 0; slot < 2; slot++) {
                Task t = (p.hasTaskSlot(slot) && data != null) ? data.getTask(p.getTaskSlot(slot)) : null;
                if (t != null)
                    for (int i = 0; i < t.actionCount(); i++) TaskerVariables.hasActionVars(t.getAction(i), false);
            }
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor light = (sm == null) ? null : sm.getDefaultSensor(Sensor.TYPE_LIGHT);
        // The light listener is made only if the device has the sensor and %LIGHT's id is active.
        if (light != null && TaskerVariables.isActiveId(TaskerVariables.indexOfVarName("%LIGHT"))) {
            lightListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    featureFlags.onSensorEvent(event);
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            };
            // Callbacks are delivered on the monitor thread's handler.
            sm.registerListener(lightListener, light, SensorManager.SENSOR_DELAY_NORMAL, handler);
        }
        // Each motion sensor is asked for only when a profile watches its event: Shake (3001) or
        // Steps (309).
        Sensor accelerometer = (sm == null || !hasEventCode(3001)) ? null : sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor steps = (sm == null || !hasEventCode(309)) ? null : sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // Without either sensor no motion listener is made, and stopFeatures then has nothing to
        // unregister.
        if (accelerometer == null && steps == null) return;
        motionListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                onMotion(event);
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        // The accelerometer uses the faster game rate, so short swings are sampled; the step
        // counter uses the normal rate.
        if (accelerometer != null) sm.registerListener(motionListener, accelerometer, SensorManager.SENSOR_DELAY_GAME, handler);
        if (steps != null) sm.registerListener(motionListener, steps, SensorManager.SENSOR_DELAY_NORMAL, handler);
    }

    /**
     * Shake: swings to and fro on the profile's axis (Left-Right, Back-Front, Up-Down: x, y, z of a
     * phone lying flat), each as hard as its sensitivity asks, for its duration. Steps: the
     * profile's number of steps since it began counting. Either runs the profile, which begins again.
     */
    private void onMotion(SensorEvent event) {
        boolean shake = event.sensor.getType() == Sensor.TYPE_ACCELEROMETER;
        if (shake) {
            // The first reading seeds gravity, so the force starts near zero instead of counting
            // all of gravity as a swing.
            if (gravity == null) gravity = event.values.clone();
            // A low-pass filter: gravity moves a tenth of the way toward each reading. Starting at
            // 0 with a reading of 20, gravity becomes 2 and the force is 18.
            for (int i = 0; i < 3; i++) gravity[i] = 0.9f * gravity[i] + 0.1f * event.values[i];
        }
        // Sensor timestamps are in nanoseconds; shakes are timed in milliseconds.
        long now = event.timestamp / 1_000_000L;
        for (TaskerProfile p : profiles()) {
            EventContext ec = p.getEventContext();
            // Only profiles whose event is this sensor's code; their other contexts are checked
            // later by onEvent.
            if (ec == null || ec.getEventCode() != (shake ? 3001 : 309)) continue;
            int id = p.getProfileId();
            EventContext occurred = new EventContext(ec.getEventCode());
            if (shake) {
                // Arguments are clamped to the arrays' ranges: axis 0..2, sensitivity and duration
                // 0..4.
                int axis = Math.max(0, Math.min(2, ec.getIntArg(0).getValue()));
                int sensitivity = Math.max(0, Math.min(4, ec.getIntArg(1).getValue()));
                int duration = Math.max(0, Math.min(4, ec.getIntArg(2).getValue()));
                float force = event.values[axis] - gravity[axis];
                // A force of 18 passes sensitivity 1 (16) but not Very Low (20).
                if (Math.abs(force) < SHAKE_FORCE[sensitivity]) continue;
                long direction = force > 0 ? 1 : -1;
                long[] swings = shakes.get(id);
                // With no shake yet, or the last swing over 400 ms old, this swing starts a new
                // shake and records its direction, start and last swing time.
                if (swings == null || now - swings[2] > SHAKE_GAP_MS) {
                    shakes.put(id, new long[] { direction, now, now });
                    continue;
                }
                // A reading in the same direction belongs to the same swing and doesn't refresh
                // its time, so a push held for over 400 ms starts over.
                if (swings[0] == direction) continue;
                swings[0] = direction;
                swings[2] = now;
                // The shake fires at the first direction change at least SHAKE_MS after it began.
                // With Very Short (300 ms), swings at 0, 150 and 320 ms fire at 320.
                if (now - swings[1] < SHAKE_MS[duration]) continue;
                // Removed, so the next swing begins a new shake; the occurred event copies the
                // profile's three arguments.
                shakes.remove(id);
                for (int i = 0; i < 3; i++) occurred.setIntArg(i, ec.getIntArg(i).getValue());
            } else {
                Float from = stepsFrom.get(id);
                // The step counter reports a running total, so the first reading only sets where
                // counting starts.
                if (from == null) stepsFrom.put(id, event.values[0]);
                // Starting from 1000 with a target of 50, a reading of 1040 waits; 1052 fires with
                // 52 steps and makes 1052 the new start.
                if (from == null || event.values[0] - from < ec.getIntArg(0).getValue()) continue;
                stepsFrom.put(id, event.values[0]);
                occurred.setIntArg(0, Math.round(event.values[0] - from));
            }
            // Posted with the profile's id, so onEvent checks only this profile.
            post(() -> onEvent(occurred, new Bundle(), id), "motion");
        }
    }

    /**
     * Undoes startFeatures and clears the motion state, so after a restart gravity, shakes and
     * steps are measured afresh.
     */
    private void stopFeatures() {
        featureFlags.stopListening();
        featureFlags.stopBtNearListening();
        MusicTrackEventsKt.stopMonitoring();
        featureFlags.updateKeyListening(false);
        if (Build.VERSION.SDK_INT >= 26) featureFlags.updateVolumeListening(false);
        featureFlags.stopNetworkCallback();
        customSettingListener.removeAllListeners();
        FeatureFlags.setEventIds(null);
        if (lightListener != null) {
            SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (sm != null) sm.unregisterListener(lightListener);
            lightListener = null;
        }
        if (motionListener != null) {
            SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (sm != null) sm.unregisterListener(motionListener);
            motionListener = null;
        }
        gravity = null;
        shakes.clear();
        stepsFrom.clear();
    }

    /** Fixes from GPS and/or the network, as the enabled profiles' location contexts use them. */
    private void startLocation() {
        boolean gps = false, net = false;
        for (TaskerProfile p : profiles())
            for (int i = 0; i < p.getContextCount(); i++)
                if (p.getContext(i) instanceof LocationContext) {
                    gps |= ((LocationContext) p.getContext(i)).usesGps();
                    net |= ((LocationContext) p.getContext(i)).usesNet();
                }
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Without a location manager, or without any context that uses a provider, no listener is
        // made.
        if (lm == null || !(gps || net)) return;
        // Fixes arrive on the handler's looper and are posted again. Each is stored by provider,
        // updates the GPS or network variables and triggers evaluate.
        locationListener = fix -> post(() -> {
            synchronized (fixes) {
                fixes.put(fix.getProvider(), fix);
            }
            if (LocationManager.GPS_PROVIDER.equals(fix.getProvider())) TaskerVariables.updateGpsFix(this);
            else TaskerVariables.updateNetworkFix(this);
            evaluate();
        }, "location fix");
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            // Only the providers that some context uses are asked.
            if (provider.equals(LocationManager.GPS_PROVIDER) ? !gps : !net) continue;
            try {
                // Every 60 s, with no minimum distance.
                lm.requestLocationUpdates(provider, LOCATION_INTERVAL_MS, 0f, locationListener, handler.getLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                // A missing permission or provider is logged and that provider is skipped; the
                // other one may still deliver fixes.
                Logger.logWarning(TAG, "no " + provider + " fixes: " + e.getMessage());
            }
        }
    }

    private void stopLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm != null && locationListener != null) lm.removeUpdates(locationListener);
        locationListener = null;
        synchronized (fixes) {
            // Old fixes are dropped, so after a restart the location contexts wait for new ones.
            fixes.clear();
        }
    }

    /**
     * Whether the newest fix of the context's providers lies in its circle; null while there is
     * none. A fix counts only where the circle is at least twice its accuracy, as LocSelect sizes
     * the circles from a fix.
     */
    private Boolean inCircle(LocationContext lc) {
        Location newest = null;
        synchronized (fixes) {
            for (Map.Entry<String, Location> f : fixes.entrySet()) {
                Location fix = f.getValue();
                // A fix counts only for a provider the context uses, and only when twice its
                // accuracy fits the radius: in a 200 m circle, 80 m passes and 120 m does not. A
                // fix without accuracy always counts.
                if (!LocationContext.usesProvider(lc, f.getKey()) || (fix.hasAccuracy() && fix.getAccuracy() * 2f > lc.getRadius())) continue;
                // Among the fixes that remain, the newest by elapsed realtime wins.
                if (newest == null || fix.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos()) newest = fix;
            }
        }
        // Null leaves the context's state as it was.
        return newest == null ? null : lc.contains(newest);
    }

    private void stopMonitoring() {
        // Receivers, watches and listeners are removed before the registry monitors are told.
        for (ReceiverDynamic r : receivers) AppUtil.unregisterReceiverSafe(this, r);
        receivers.clear();
        for (ReceiverDynamicUser r : userReceivers) AppUtil.unregisterReceiverSafe(this, r);
        userReceivers.clear();
        for (FileChangeObserver watch : fileObservers) watch.stopWatching("monitor stops");
        fileObservers.clear();
        StaticReceivers.unregisterReceivers(this);
        stopFeatures();
        stopLocation();
        // While data still holds the profiles, each profile's registry states and event get
        // onTriggered, mirroring the isTriggered calls of startState and startEvent.
        for (TaskerProfile p : profiles())
            for (StateContext sc : statesOf(p)) {
                StateBase<?, ?, ?, ?, ?> base = StateRegistry.getState(sc.getCode());
                if (base != null) base.onTriggered(this, p, sc);
            }
        for (TaskerProfile p : profiles()) {
            EventContext ec = p.getEventContext();
            Event<?, ?, ?, ?> event = (ec == null) ? null : EventRegistry.getEvent(ec.getEventCode());
            if (event != null) event.onTriggered(this, p, ec);
        }
        // Then each started monitor is disabled and stopped, once per code.
        for (Integer code : monitoredEvents) {
            Event<?, ?, ?, ?> event = EventRegistry.getEvent(code);
            if (event != null) {
                event.setEnabled(false);
                event.stopMonitor(this);
            }
        }
        monitoredEvents.clear();
        for (Integer code : monitoredStates) {
            StateBase<?, ?, ?, ?, ?> base = StateRegistry.getState(code);
            if (base != null) {
                base.setEnabled(false);
                base.stopMonitor(this);
            }
        }
        monitoredStates.clear();
        // Clearing the map means a plain stop forgets which profiles were active;
        // restartMonitoring restores them from its snapshot.
        synchronized (profileActive) {
            profileActive.clear();
        }
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The pending minute alarm is cancelled; the next evaluate schedules it again.
        if (am != null) TimeContext.cancelAlarms(am);
    }

    /**
     * Only the StateContext entries, in context order.
     */
    private static List<StateContext> statesOf(TaskerProfile p) {
        List<StateContext> list = new ArrayList<>();
        for (int i = 0; i < p.getContextCount(); i++)
            if (p.getContext(i) instanceof StateContext) list.add((StateContext) p.getContext(i));
        return list;
    }

    /** A state of the registry: its monitor is switched on and told of this profile's state. */
    private void startState(TaskerProfile p, StateContext sc) {
        // Codes the registry doesn't know get no monitor.
        StateBase<?, ?, ?, ?, ?> base = StateRegistry.hasState(sc.getCode()) ? StateRegistry.getState(sc.getCode()) : null;
        if (base == null) return;
        // add returns true only for the first profile with this code, so the monitor starts once.
        if (monitoredStates.add(sc.getCode())) {
            base.setEnabled(true);
            base.startMonitor(this);
        }
        // Every profile with the code is reported, not just the first one.
        base.isTriggered(this, p, sc);
    }

    /** An event of the registry: its monitor is switched on and told of this profile's event. */
    private void startEvent(TaskerProfile p, EventContext ec) {
        Event<?, ?, ?, ?> event = EventRegistry.getEvent(ec.getEventCode());
        if (event == null) return;
        // The same once-per-code start as in startState.
        if (monitoredEvents.add(ec.getEventCode())) {
            event.setEnabled(true);
            event.startMonitor(this);
        }
        event.isTriggered(this, p, ec);
    }

    /** A registry state's monitor saw a change: the states of that code are checked again. */
    public void checkStates(Integer code) {
        // The code only labels the log; every profile is checked.
        post(this::evaluate, "checkStates " + code);
    }

    public void handleChange(int code, boolean changed) {
        // An unchanged report triggers nothing.
        if (changed) checkStates(code);
    }

    /** Whether an enabled profile watches the event with this code. */
    public boolean hasActiveLocationTask(int eventCode) {
        // Looks only at each profile's event context, as getEventContext returns it.
        for (TaskerProfile p : profiles()) {
            EventContext ec = p.getEventContext();
            if (ec != null && ec.getEventCode() == eventCode) return true;
        }
        return false;
    }

    /** Whether an enabled profile watches the event with this code. */
    public boolean hasEventCode(int eventCode) {
        return hasActiveLocationTask(eventCode);
    }

    /** Whether an enabled profile has a state with this code. */
    public boolean hasStateCode(int stateCode) {
        for (TaskerProfile p : profiles())
            if (!p.getStatesWithCode(stateCode).isEmpty()) return true;
        return false;
    }

    /**
     * Runs on the monitor thread, not on a thread of its own.
     */
    public void runInBackground(Runnable r, String from) {
        post(r, from);
    }

    /** Event codes, each with the ids of the enabled profiles that watch it. */
    public Map<Integer, List<Integer>> getEventProfileIds() {
        // Built fresh from the available profiles; each profile adds its id once, under its
        // event's code.
        Map<Integer, List<Integer>> map = new HashMap<>();
        for (TaskerProfile p : profiles()) {
            EventContext ec = p.getEventContext();
            if (ec == null) continue;
            List<Integer> ids = map.get(ec.getEventCode());
            if (ids == null) map.put(ec.getEventCode(), ids = new ArrayList<>());
            ids.add(p.getProfileId());
        }
        return map;
    }

    /** State codes, each with the ids of the enabled profiles that have it. */
    public Map<Integer, List<Integer>> getStateProfileIds() {
        Map<Integer, List<Integer>> map = new HashMap<>();
        for (TaskerProfile p : profiles())
            for (StateContext sc : statesOf(p)) {
                List<Integer> ids = map.get(sc.getCode());
                if (ids == null) map.put(sc.getCode(), ids = new ArrayList<>());
                // A profile with two states of one code is listed once.
                if (!ids.contains(p.getProfileId())) ids.add(p.getProfileId());
            }
        return map;
    }

    /** An event that the helpers saw, handled on the monitor's thread. */
    public void handleEvent(int code, EventContext occurred, Bundle extras) {
        // Calls onEvent directly, with no post, for every profile; a null bundle becomes an empty
        // one.
        onEvent(occurred, (extras == null) ? new Bundle() : extras, -1);
    }

    /** An event of the registry occurred; a monitor of one profile (Any Sensor, Logcat Entry) passes its id as the code. */
    public void handleEventAsync(int code, EventContext occurred, Bundle extras) {
        // code doubles as the only profile id to check; -1 checks every profile.
        post(() -> onEvent(occurred, extras, code), "event " + occurred.getEventCode());
    }

    /** The receivers that the monitor registered, each with its filter and id. */
    public List<ReceiverDynamic> getDynamicReceivers() {
        // The live list, not a copy; it changes when the monitor restarts.
        return receivers;
    }

    /** The Phone Ringing event (code 6) with the caller's number. */
    public EventContext createCallEvent(String number) {
        EventContext event = new EventContext(6);
        event.setStr(0, (number == null) ? "" : number);
        return event;
    }

    /** Sets the built-in variable with this index. */
    public void setVariable(int index, String value, boolean notify) {
        TaskerVariables.storeValueInternal(this, TaskerVariables.nameForIndex(index), value, notify, null, "monitor");
    }

    /** A media key came in while a profile has the media button state (105): it is checked again. */
    public void onKeyEvent(KeyEvent event) {
        Logger.debug(TAG, "key " + event.getKeyCode() + " action " + event.getAction());
        checkStates(105);
    }

    /** A (debounced) light sensor reading: %LIGHT gets its value in lux. */
    public void processSensorEvent(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_LIGHT) return;
        // Lux is rounded to a whole number: 123.6 becomes "124".
        setVariable(TaskerVariables.indexOfVarName("%LIGHT"), String.valueOf(Math.round(event.values[0])), true);
    }

    /** The inbox has new intents: each is handled on the monitor's thread. */
    public void processInboxCode(int code) {
        post(() -> {
            // The list is copied and emptied under its lock, then handled outside it, so
            // FeatureFlags can keep adding while these run; intents added meanwhile wait for the
            // next call.
            List<Intent> intents;
            synchronized (inboxIntents) {
                intents = new ArrayList<>(inboxIntents);
                inboxIntents.clear();
            }
            // Each intent goes through onIntent for all profiles.
            for (Intent i : intents) onIntent(i, -1);
        }, "inbox " + code);
    }

    /** Bluetooth devices that a scan found near: they are noted, and the states checked again. */
    public Completable checkBtNear(List<BluetoothDevice> devices, int source, String from) {
        return Completable.fromAction(() -> {
            // The wall-clock time of this scan, the same for every device in it.
            long now = System.currentTimeMillis();
            synchronized (btNear) {
                for (BluetoothDevice d : devices) btNear.put(d.getAddress(), now);
            }
            Logger.debug(TAG, from + ": " + devices.size() + " Bluetooth devices near, source " + source);
            // The check is posted; the Completable itself only does the bookkeeping.
            post(this::evaluate, from);
        });
    }

    // --- what happened ----------------------------------------------------------------------

    private void onIntent(Intent intent, int profileId) {
        // The order of the tests matters: most branches return once they have handled the intent,
        // so later tests see only what is left.
        String action = intent.getAction();
        // The minute alarm only rechecks the contexts; evaluate then sets the next alarm.
        if (TimeContext.ALARM_ACTION.equals(action)) {
            evaluate();
            return;
        }
        // A window change records the package and rechecks. There is no return, so the intent goes
        // on through the checks below.
        if (ACTION_NEW_WINDOW.equals(action)) {
            String pkg = intent.getStringExtra("pkg");
            if (pkg != null) {
                foregroundPackage = pkg;
                evaluate();
                // The app change is reported only when some profile has event 2078, as setEventIds
                // registered it.
                if (FeatureFlags.Companion.hasEventId(2078)) featureFlags.reportAppChanged(pkg);
            }
        }
        // From here on, extras is never null.
        Bundle extras = (intent.getExtras() == null) ? new Bundle() : intent.getExtras();
        // A found device goes to FeatureFlags for the near list, and handling ends.
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice found = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (found != null) featureFlags.publishBtDevice(found);
            return;
        }
        // A non-null answer is reported together with the intent's device; handling then goes on.
        Boolean btConnected = (action == null) ? null : featureFlags.getBtConnectionState(action, extras);
        if (btConnected != null)
            featureFlags.reportBluetoothConnection(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE), btConnected);
        // Needs a data URI, since the path comes from it.
        if ("net.ixletro.android.tasker.FCHANGUM".equals(action) && intent.getData() != null) {
            // FileChangeObserver: the watched file (or a directory's changed child) had its event
            EventContext changed = new EventContext(intent.getIntExtra("sEventType", -1));
            // When several kind bits are set, argument 1 ends up with the last matching
            // FileEventType in declaration order.
            changed.setStr(0, intent.getData().getPath());
            // File Modified's event: the kind of change that the watch saw
            if (changed.getEventCode() == 222)
                for (FileEventType kind : FileEventType.values())
                    if ((extras.getInt("fileeven") & kind.getValue()) != 0) changed.setStr(1, kind.name());
            onEvent(changed, extras, profileId);
            return;
        }
        if (ACTION_NFC_TAG.equals(action)) {
            ArrayList<EventContext> occurred = new ArrayList<>();
            // FeatureFlags fills the list with the events the tag yields, and each is handled on
            // its own.
            featureFlags.addNfcEvent(occurred, extras);
            for (EventContext ec : occurred) onEvent(ec, extras, profileId);
            return;
        }
        // what the app sends itself: a variable set or cleared (TaskerVariables), a custom setting changed (FeatureFlags)
        int sent = "net.ixletro.android.tasker.VSETUM".equals(action) ? 3050 : "net.ixletro.android.tasker.VCLEARUM".equals(action) ? 3060
                : "net.ixletro.android.tasker.CUSSETCHNG".equals(action) ? 2075 : -1;
        // -1 means none of the three actions.
        if (sent != -1) {
            // With no profile watching the code, the intent is dropped here.
            if (!hasEventCode(sent)) return;
            EventContext occurred = new EventContext(sent);
            setSentArgs(occurred, extras);
            // For a set, argument 1 is the new value from the extras, or else the variable's
            // current value.
            if (sent == 3050) occurred.setStr(1, extras.getString("vvalue", TaskerVariables.getValue(this, extras.getString("vname", ""))));
            onEvent(occurred, extras, profileId);
            return;
        }
        // When FeatureFlags returns true, it has taken the intent and handling ends here.
        if (action != null && featureFlags.getEventsFor(action, extras)) return;
        if (ACTION_TILE_CLICK.equals(action)) {
            EventContext clicked = new EventContext(2050);
            clicked.setStr(0, extras.getString("label", ""));
            onEvent(clicked, extras, profileId);
            return;
        }
        // From here on, an eventType extra names the event directly, as handleUserIntent and other
        // senders put it.
        int eventType = extras.getInt("eventType", -1);
        if (eventType == 9996) eventType = 201;  // AssistHandler's request: the Assist event
        if (eventType == 9982) {
            // a plugin asks to be queried again (ReceiverStaticInternal, ServiceRequestQuery)
            queryPlugins();
            return;
        }
        if (eventType == 9992 || eventType == 9991 || eventType == 9990) {
            // the clock, date or time zone changed: the time contexts and the minute alarm follow
            evaluate();
            return;
        }
        if (eventType != -1) {
            EventContext occurred = new EventContext(eventType);
            // the event's values, named %evtprm1.. as EventContext.buildExtras names them
            for (int i = 0; EventSpecs.getSpec(eventType) != null && i < EventSpecs.getArgCount(eventType); i++) {
                // A missing value leaves the argument at its default. For example, "%evtprm2" =
                // "-5" on an integer argument sets -5, while "5.0" is no integer and is skipped.
                String v = extras.getString("%evtprm" + (i + 1));
                if (v == null) continue;
                // Type 2 is an app argument, 1 a string and 0 an integer; arguments of other types
                // are not filled.
                int type = EventSpecs.getArgType(eventType, i);
                if (type == 2) occurred.setAppArg(i, v, "", v);
                else if (type == 1) occurred.setStr(i, v);
                else if (type == 0 && v.matches("-?\\d+")) occurred.setIntArg(i, Integer.parseInt(v));
            }
            if (eventType == 201) {
                // the app that the assist was asked for, else the app in front
                Bundle assist = extras.getBundle("eventExt");
                String pkg = (assist == null) ? null : assist.getString(Intent.EXTRA_ASSIST_PACKAGE);
                if (pkg == null) pkg = foregroundPackage;
                // foregroundPackage starts empty, so until a window change arrives no app is set.
                if (!pkg.isEmpty()) occurred.setAppArg(0, pkg, "", pkg);
            }
            onEvent(occurred, extras, profileId);
            return;
        }
        // Without an action nothing more can match; onReceived handles the few actions whose
        // extras become arguments.
        if (action == null || onReceived(intent, extras, profileId)) return;
        // A set, so each matching code fires once even when several profiles share it; onEvent
        // then checks every profile.
        Set<Integer> codes = new HashSet<>();
        for (TaskerProfile p : profiles()) {
            EventContext ec = p.getEventContext();
            if (ec == null) continue;
            for (String a : EventSpecs.getIntentActions(ec))
                if (action.equals(a)) codes.add(ec.getEventCode());
        }
        for (Integer code : codes) {
            // the battery's events share its broadcast: Full and Overheating only while it is so
            if (code == 205 && extras.getInt(BatteryManager.EXTRA_STATUS) != BatteryManager.BATTERY_STATUS_FULL
                    || code == 206 && extras.getInt(BatteryManager.EXTRA_HEALTH) != BatteryManager.BATTERY_HEALTH_OVERHEAT) continue;
            EventContext occurred = new EventContext(code);
            // The action selects argument 0 when the code's spec ties actions to kinds; -1 leaves
            // the argument unset.
            int kind = EventSpecs.getIntentKind(code, action);
            if (kind != -1) occurred.setIntArg(0, kind);
            // Called after argument 0 is set, since setSentArgs reads it for code 447.
            setSentArgs(occurred, extras);
            onEvent(occurred, extras, profileId);
        }
    }

    /**
     * The events whose arguments come with what Android, K-9 or a sent text's result (SMSEY, from
     * ReceiverStaticInternal) sends: a card's path, a package, a mail, a text, a data text, the
     * recipient of a sent text. False for other intents.
     */
    private boolean onReceived(Intent intent, Bundle extras, int profileId) {
        String action = intent.getAction();
        Uri uri = intent.getData();
        // EXTRA_REPLACING marks an app update.
        boolean replacing = extras.getBoolean(Intent.EXTRA_REPLACING);
        EventContext occurred;
        // action is non-null here, since onIntent returns before calling this when there is no
        // action.
        switch (action) {
            case Intent.ACTION_MEDIA_MOUNTED:
                occurred = new EventContext(134);
                occurred.setStr(0, (uri == null) ? "" : uri.getPath());
                break;
            case Intent.ACTION_MEDIA_UNMOUNTED:
                occurred = new EventContext(135);
                break;
            case Intent.ACTION_MEDIA_REMOVED:
                occurred = new EventContext(136);
                break;
            case Intent.ACTION_PACKAGE_ADDED:
                // The package is the URI's scheme-specific part: package:a.b gives a.b.
                String added = (uri == null) ? "" : uri.getSchemeSpecificPart(), label = PackageUtil.getAppLabel(this, added);
                // An update (453) and a new install (450) are different events.
                occurred = new EventContext(replacing ? 453 : 450);
                // Argument 0 is the label, falling back to the package name, and argument 1 is the
                // package name.
                occurred.setStr(0, (label == null) ? added : label);
                occurred.setStr(1, added);
                break;
            case Intent.ACTION_PACKAGE_REMOVED:
                // an update removes the old version first
                if (replacing) return true;
                occurred = new EventContext(451);
                occurred.setStr(0, (uri == null) ? "" : uri.getSchemeSpecificPart());
                break;
            case Telephony.Sms.Intents.SMS_RECEIVED_ACTION:
            case Telephony.Sms.Intents.DATA_SMS_RECEIVED_ACTION:
                // A multipart text arrives as several parts from one sender.
                SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                // An empty or unreadable message is consumed without an event.
                if (parts == null || parts.length == 0 || parts[0] == null) return true;
                if (action.equals(Telephony.Sms.Intents.DATA_SMS_RECEIVED_ACTION)) {
                    occurred = new EventContext(8);
                    occurred.setStr(0, parts[0].getOriginatingAddress());
                    // The data message's port comes from the intent's URI; it is -1 without a URI.
                    occurred.setIntArg(1, (uri == null) ? -1 : uri.getPort());
                    // The user data is read as UTF-8.
                    occurred.setStr(2, new String(parts[0].getUserData(), StandardCharsets.UTF_8));
                } else {
                    // The parts' bodies are joined in order into one text.
                    StringBuilder body = new StringBuilder();
                    for (SmsMessage part : parts) body.append(part.getMessageBody());
                    occurred = new EventContext(7);
                    occurred.setIntArg(0, 1);   // SMS, of message_types
                    occurred.setStr(1, parts[0].getOriginatingAddress());
                    occurred.setStr(2, body.toString());
                }
                break;
            case ExecutePhone.ACTION_SMS_SENT:
                // rcvres holds the send result: OK gives event 2005, anything else 2010.
                occurred = new EventContext(extras.getInt("rcvres") == Activity.RESULT_OK ? 2005 : 2010);
                occurred.setStr(0, extras.getString(ExecutePhone.EXTRA_RECIPIENT, ""));   // the recipient, as Send SMS puts it
                break;
            default:
                // Other actions return false, so onIntent goes on to match them by action.
                if (!EventSpecs.isEmailReceivedAction(action)) return false;
                // Email extras are named after the sending app's package: a.b gives
                // "a.b.intent.extra.FROM".
                String extra = EventSpecs.getEmailPackageFromAction(action) + ".intent.extra.";
                occurred = new EventContext(425);
                occurred.setStr(0, extras.getString(extra + "FROM", ""));
                occurred.setStr(1, extras.getString(extra + "SUBJECT", ""));
                occurred.setStr(2, extras.getString(extra + "ACCOUNT", ""));
        }
        // Every case that reaches this point yields exactly one event.
        onEvent(occurred, extras, profileId);
        return true;
    }

    /** What MyAccessibilityService and ReceiverStaticNotification send with a click, a window or a notification click. */
    private static void setSentArgs(EventContext occurred, Bundle extras) {
        // The first string of strgns is the label or title; it is empty when absent.
        String[] texts = extras.getStringArray("strgns");
        String label = (texts == null || texts.length == 0 || texts[0] == null) ? "" : texts[0];
        // Codes without a case keep the arguments they already have.
        switch (occurred.getEventCode()) {
            case 462:   // label, button type, click length (the accessibility event: 1 click, 2 long click), new state
                occurred.setStr(0, label);
                occurred.setIntArg(1, EventSpecs.getViewType(extras.getString("cls")));
                occurred.setIntArg(2, extras.getInt("acct"));
                occurred.setIntArg(3, extras.getBoolean("ckd") ? 2 : 1);
                break;
            case 463:   // title, window type (activity or dialog)
                occurred.setStr(0, label);
                occurred.setIntArg(1, extras.getBoolean("fscr") ? 1 : 2);
                break;
            case 2000:  // owner app, title
                String pkg = extras.getString("pkg", "");
                occurred.setAppArg(0, pkg, null, pkg);
                occurred.setStr(1, extras.getString("title", ""));
                break;
            case 447:   // RedditNotify: the kind that the action gave, its count or total, the new messages
                // Argument 0, set from the action's kind before this call, indexes both extras
                // tables.
                int kind = occurred.getIntArg(0).getValue();
                occurred.setIntArg(1, extras.getInt(Constants.RedditIntents.redditCountExtras[kind]));
                String messages = Constants.RedditIntents.redditNewMessageExtras[kind];
                // A kind without a new-messages extra leaves argument 2 alone.
                if (messages != null) occurred.setStr(2, extras.getString(messages, ""));
                break;
            case 424:   // Screebl: within range, 1 yes, 0 no
                occurred.setIntArg(0, extras.getBoolean(Constants.ScreenControlApps.inRangeIntent) ? 1 : 0);
                break;
            case 3050:  // variable (TaskerVariables' VSETUM and VCLEARUM)
            case 3060:
                occurred.setStr(0, extras.getString("vname", ""));
                break;
            case 2075:  // setting type, name, value (FeatureFlags' CUSSETCHNG)
                occurred.setIntArg(0, extras.getInt("stttyp"));
                occurred.setStr(1, extras.getString("sttname", ""));
                occurred.setStr(2, extras.getString("stvalue", ""));
                break;
            case 303:   // the timer's task, its change (TaskTimer's TIMERY)
                occurred.setStr(0, extras.getString("name", ""));
                occurred.setIntArg(1, extras.getInt("amt"));
                break;
            case 464:   // owner app, title, text, subtext, other text, category (DoNotDisturbHelper's NREMOM)
                String owner = extras.getString("pkg", "");
                occurred.setAppArg(0, owner, null, owner);
                occurred.setStr(1, extras.getString("android.title", ""));
                occurred.setStr(2, extras.getString("android.text", ""));
                occurred.setStr(3, extras.getString("android.subText", ""));
                occurred.setStr(4, extras.getString("notOtherText", ""));
                occurred.setStr(5, extras.getString("notCat", ""));
                break;
        }
    }

    /** Runs the enter task of each profile whose event matches, while its other contexts hold. */
    private void onEvent(EventContext occurred, Bundle extras, int onlyProfileId) {
        // States are recomputed first, so othersHold judges the profile's other contexts as they
        // are now.
        refreshContexts();
        for (TaskerProfile p : profiles()) {
            // -1 means every profile; any other value means only that id.
            if (onlyProfileId != -1 && p.getProfileId() != onlyProfileId) continue;
            EventContext ec = p.getEventContext();
            if (ec == null) continue;
            if (!ec.matches(occurred, this, getContentResolver(), extras)) continue;
            if (!othersHold(p, ec)) {
                // Other contexts that don't hold reset the repeat limit, so the event may fire
                // again once they hold.
                repeated.remove(p.getProfileId());
                continue;
            }
            // limit repeats: once while the other contexts hold
            if (p.getRepeatType() == 1 && !repeated.add(p.getProfileId())) continue;
            // Checked last, since coolingDown stamps the time whenever it lets a profile through.
            if (coolingDown(p)) continue;
            ec.touchLastTime();
            Bundle built = occurred.buildExtras(getResources());
            // The event's own values, plus any extras named like variables: an extra "%evtprm1" =
            // "abc" arrives as that string.
            Bundle vars = (built == null) ? new Bundle() : built;
            for (String key : extras.keySet()) {
                Object v = extras.get(key);
                if (key.startsWith("%") && v != null) vars.putString(key, v.toString());
            }
            // Events run only the enter task; they have no exit.
            runSlot(p, 0, vars);
        }
    }

    /**
     * except is compared by identity; a profile with no other contexts holds.
     */
    private static boolean othersHold(TaskerProfile p, ContextItem except) {
        for (int i = 0; i < p.getContextCount(); i++) {
            ContextItem ci = p.getContext(i);
            if (ci != except && !ci.isActive()) return false;
        }
        return true;
    }

    /** Works out each context's state now; events hold only at the moment they occur. */
    private void refreshContexts() {
        Calendar now = Calendar.getInstance();
        for (TaskerProfile p : profiles()) {
            for (int i = 0; i < p.getContextCount(); i++) {
                ContextItem ci = p.getContext(i);
                // All time contexts compare against the same Calendar, so they all see one
                // instant.
                if (ci instanceof TimeContext) ci.setActive(((TimeContext) ci).matches(now));
                else if (ci instanceof DateNames) {
                    ((DateNames) ci).matches(now);
                    // DateNames and AppSelectState mark themselves in matches, and the mark
                    // becomes the active state.
                    ci.setActive(ci.isMarked());
                }
                else if (ci instanceof AppSelectState) {
                    AppSelectState app = (AppSelectState) ci;
                    // App contexts test the package of the last window change.
                    app.matches(this, foregroundPackage, null);
                    ci.setActive(app.isMarked());
                } else if (ci instanceof StateContext && StateNames.isPlugin(((StateContext) ci).getCode())) {
                    Boolean holds = pluginAnswers.get(p.getProfileId() + ":" + ((StateContext) ci).getCode());
                    // Without an answer yet, the context keeps its previous state. The answer is
                    // flipped for an inverted context, so "not satisfied" holds when inverted.
                    if (holds != null) ci.setActive(holds != ((StateContext) ci).isInverted());
                } else if (ci instanceof StateContext) {
                    StateContext sc = (StateContext) ci;
                    StateBase<?, ?, ?, ?, ?> base = StateRegistry.hasState(sc.getCode()) ? StateRegistry.getState(sc.getCode()) : null;
                    // Registry states answer through checkState, flipped when inverted; codes the
                    // registry doesn't know keep their state.
                    if (base != null) ci.setActive(base.checkState(this, sc) != sc.isInverted());
                } else if (ci instanceof LocationContext) {
                    Boolean in = inCircle((LocationContext) ci);
                    if (in != null) ci.setActive(in);
                } else if (ci instanceof EventContext) ci.setActive(false);
            }
        }
        // The cell is read on every refresh, so the cell values follow the checks.
        readCell();
    }

    /** Checks every profile, running enter and exit tasks where the state changed. */
    private void evaluate() {
        refreshContexts();
        // The profiles available now; any id in profileActive that isn't among them has been
        // switched off or removed.
        Set<Integer> watched = new HashSet<>();
        for (TaskerProfile p : profiles()) watched.add(p.getProfileId());
        List<TaskerProfile> gone = new ArrayList<>();
        synchronized (profileActive) {
            // remove returns the old value, so only profiles that were active join gone; inactive
            // ones are just dropped from the map.
            for (Integer id : new ArrayList<>(profileActive.keySet()))
                if (!watched.contains(id) && profileActive.remove(id) && data != null && data.getProfile(id) != null)
                    gone.add(data.getProfile(id));
        }
        // a profile switched off while active leaves
        for (TaskerProfile p : gone) runSlot(p, 1, new Bundle());
        for (TaskerProfile p : profiles()) {
            // Event profiles aren't tracked as active; here they only reset their repeat limit
            // when their other contexts stop holding.
            if (p.getEventContext() != null) {
                if (!othersHold(p, p.getEventContext())) repeated.remove(p.getProfileId());
                continue;
            }
            boolean active = p.isActive();
            Boolean was;
            synchronized (profileActive) {
                // put returns the old value; a profile new to the map counts as having been
                // inactive.
                was = profileActive.put(p.getProfileId(), active);
            }
            if (was == null) was = false;
            // Example: a 30 s cooldown that began 10 s ago keeps the profile inactive, and a later
            // evaluate, at the latest on the next minute alarm, tries again.
            if (active && !was && coolingDown(p)) {
                // it becomes active when the cooldown has ended
                synchronized (profileActive) {
                    profileActive.put(p.getProfileId(), false);
                }
            } else if (active && !was) runSlot(p, 0, new Bundle());
            else if (!active && was) runSlot(p, 1, new Bundle());
        }
        // Both run on every check, so the notification follows the profiles and the minute alarm
        // is always renewed.
        updateNotification();
        scheduleNextMinute();
    }

    /** Whether the profile's cooldown since it last ran its enter task still lasts; if not, it starts again now. */
    private boolean coolingDown(TaskerProfile p) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastEntered.get(p.getProfileId());
        // The cooldown's seconds are turned into ms: 30 s against 10 000 ms elapsed is still
        // cooling down.
        if (p.hasCooldown() && last != null && now - last < p.getCooldownSeconds() * 1000L) return true;
        // Stamped only when the profile may run, so a blocked attempt doesn't extend the cooldown.
        lastEntered.put(p.getProfileId(), now);
        return false;
    }

    private void scheduleNextMinute() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (am == null) return;
        Calendar next = Calendar.getInstance();
        // The next whole minute: at 10:15:42.300 the alarm is set for 10:16:00.000.
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        next.add(Calendar.MINUTE, 1);
        TimeContext.scheduleAlarm(this, am, next.getTimeInMillis());
    }

    private void runSlot(TaskerProfile p, int slot, Bundle vars) {
        // Logged even when the slot has no task.
        RunLog.add(this, RunLog.LogSource.Profile, slot == 0 ? TaskerProfile.ProfileState.Active : TaskerProfile.ProfileState.Inactive,
                p.getProfileId(), p.hasName() ? p.getName() : String.valueOf(p.getProfileId()));
        if (!p.hasTaskSlot(slot) || data == null) return;
        Task t = data.getTask(p.getTaskSlot(slot));
        if (t == null) return;
        // The task runs with the profile's priority.
        t = t.copy();
        t.setPriority(p.getPriority());
        Logger.logInfo(TAG, "profile " + p.getProfileId() + (slot == 0 ? " enter" : " exit") + ": task " + t.getLabelOrId());
        // %caller1 names the slot and the profile, for example "profile=enter:12".
        vars.putString("%caller1", "profile=" + (slot == 0 ? "enter" : "exit") + ":" + p.getProfileId());
        ExecuteService.executeTask(this, t, 0, -1, -1, -1, null, null, "profile", vars);
    }

    /** The serving cell, where the app may read it. */
    private void readCell() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) return;
            // getAllCellInfo may return null, which leaves the last values in place.
            List<CellInfo> cells = tm.getAllCellInfo();
            if (cells == null) return;
            for (CellInfo ci : cells) {
                // Only a registered (serving) cell counts, and the loop returns at the first one.
                if (!ci.isRegistered()) continue;
                String id = null;
                if (ci instanceof CellInfoGsm) {
                    CellInfoGsm g = (CellInfoGsm) ci;
                    // Ids take the form "GSM:cid.lac" or "LTE:ci.tac", for example "GSM:1234.56".
                    id = "GSM:" + g.getCellIdentity().getCid() + "." + g.getCellIdentity().getLac();
                    cellSignal = g.getCellSignalStrength().getLevel();
                } else if (ci instanceof CellInfoLte) {
                    CellInfoLte l = (CellInfoLte) ci;
                    id = "LTE:" + l.getCellIdentity().getCi() + "." + l.getCellIdentity().getTac();
                    cellSignal = l.getCellSignalStrength().getLevel();
                }
                if (id != null) {
                    cellId = id;
                    cellServiceState = 0;
                    synchronized (recentCells) {
                        // A known id moves to the front, so the list has no duplicates; past ten
                        // entries the oldest drop off.
                        recentCells.remove(id);
                        recentCells.add(0, id);
                        while (recentCells.size() > MAX_RECENT_CELLS) recentCells.remove(recentCells.size() - 1);
                    }
                }
                // A registered cell of another kind sets nothing, but still ends the search.
                return;
            }
        } catch (SecurityException e) {
            // no location permission: the cell stays unknown
        }
    }
}
