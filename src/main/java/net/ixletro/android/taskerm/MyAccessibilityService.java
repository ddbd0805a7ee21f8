/*
 * An accessibility service that keeps its connected instance in a static field so static helpers
 * can report readiness, check permission and run global actions through it. Static setters store
 * the event-type mask and extra-flag choice and reapply them to the live instance; before any
 * connection they are only stored and take effect when onServiceConnected applies them. Connecting
 * posts an enabled marker on the event bus and registers a state listener; the first disabled
 * callback or onUnbind clears things and posts a disabled marker. Incoming events from sources the
 * filter allows are turned into intents: notification changes are posted, clicks go out as
 * package-limited ordered broadcasts, and window changes go to MonitorService.
 */
package net.ixletro.android.taskerm;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.fenvolia.taskerm.accessibility.AccessibilityServiceToggle;
import com.fenvolia.taskerm.helper.AccessibilityWatcher;
import com.fenvolia.taskerm.rx.EventBusRx;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.ContextPermissions;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MyAccessibilityService extends android.accessibilityservice.AccessibilityService {
    /**
     * Used as the tag for every log call here, and as the tag passed to stopForegroundWithTag in
     * onDestroy.
     */
    public static String logTag = "MAS";

    /**
     * Covers only four raw event type values and is used purely for readable names; it is filled
     * once by the static block below.
     */
    private static Map<Integer, String> eventTypeNames = new HashMap<>();

    static {
        eventTypeNames.put(64, "NOTIFICATION_STATE_CHANGED");
        eventTypeNames.put(1, "VIEW_CLICKED");
        eventTypeNames.put(2, "VIEW_LONG_CLICKED");
        eventTypeNames.put(32, "WINDOW_STATE_CHANGED");
    }

    /**
     * Example: 32 gives "WINDOW_STATE_CHANGED", while any key not in the map gives "UNKNOWN".
     */
    public static String getEventTypeName(int n) {
        if (eventTypeNames.containsKey(n)) return eventTypeNames.get(n);
        return "UNKNOWN";
    }

    public static void initialize(Context context) {

    }

    public static boolean isAvailable() {

        return true;
    }

    /**
     * The platform global-action check runs before the per-type SDK check, and each failure is
     * logged as prefix plus reason only when verbose is true.
     */
    public static boolean isFeatureSupported(int eventType, boolean verbose, String prefix) {
        if (!Mirror.AccessibilityApi.hasPerformGlobalAction()) {
            Logger.logConditional(logTag, verbose, prefix + "no API");
            return false;
        }

        if (isEventTypeSupported(eventType))
            return true;
        else {
            Logger.logConditional(logTag, verbose, prefix + "unsupported");
            return false;
        }
    }

    /**
     * Adds a third condition after feature support: a connected instance. A supported type with no
     * bound service logs the "no instance" message and returns false.
     */
    public static boolean isReadyForAction(int eventType, boolean verbose, String prefix) {

        if (isFeatureSupported(eventType, verbose, prefix)) {
            if (instance != null)
                return true;
            else {
                Logger.logConditional(logTag, verbose, prefix + "no instance, accessibility service disabled ?");
                return false;
            }
        }

        return false;
    }

    /**
     * The prefix carries the event type into every log line, and verbose is forced on so any
     * failed precondition is reported before false is returned.
     */
    public static boolean runGlobalAction(int eventType) {

        final String prefix = "performGlobalAction: " + eventType + ": ";

        if (isReadyForAction(eventType, true, prefix)) {
            if (Mirror.AccessibilityApi.performGlobalAction(instance, eventType)) {
                return true;
            } else {
                Logger.warn(logTag, "performGlobalAction: failed");
            }
        }
        return false;
    }

    /**
     * Set in onServiceConnected and cleared in onUnbind; null means no service is bound, which
     * isConnected and isReadyForAction both rely on.
     */
    private static AccessibilityService instance = null;

    private static AccessibilityManager getAccessibilityManager(Context context) {
        return (AccessibilityManager) BluetoothCompat.getSystemServiceSafely(context, Context.ACCESSIBILITY_SERVICE, logTag, "getMan");
    }

    /**
     * Availability here means only that the system accessibility manager could be obtained, not
     * that this service is enabled.
     */
    public static boolean isAccessibilityAvailable(Context context) {
        return getAccessibilityManager(context) != null;
    }

    /**
     * Written into info.eventTypes and 0 until setEventTypes is called. Each setter stores first
     * and then reapplies, so a call with no instance only logs and the value is used at the next
     * connect.
     */
    private static int eventTypeMask = 0;

    public static void setEventTypes(int eventTypeMask) {
        MyAccessibilityService.eventTypeMask = eventTypeMask;
        applyServiceInfo(instance, "sa");
    }

    private static boolean useExtraFlags = false;

    public static void setUseExtraFlags(boolean v) {
        useExtraFlags = v;
        applyServiceInfo(instance, "sa");
    }

    /**
     * Synchronized on the class, so setter calls racing with onServiceConnected apply one complete
     * info at a time. A fresh info replaces the whole previous config, and null packageNames means
     * events from all packages.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private synchronized static void applyServiceInfo(AccessibilityService service, String reason) {

        if (service == null) {
            Logger.debug(logTag, "setInfo: " + reason + ": no service");
            return;
        }

        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        int flags = 1;
        if (useExtraFlags)
            if (AndroidVersions.isOreoOrLater()) {
                // With useExtraFlags on and Oreo or later, flags becomes 1 | 512 = 513; otherwise
                // it stays 1.
                flags = flags | 512; // FLAG_REQUEST_FINGERPRINT_GESTURES 512
            }
        info.eventTypes = eventTypeMask;
        info.flags = flags;
        info.feedbackType = 16; // FEEDBACK_GENERIC
        info.packageNames = null;
        service.setServiceInfo(info);
    }

    /**
     * Success exactly when a service instance is connected, so this tracks binding, not a separate
     * permission check.
     */
    public static Result checkPermission(Context ctx) {
        return isConnected(ctx)
                ? new SuccessResult()
                : new MessageError("no permission to access accessibility");
    }

    public static boolean isConnected(Context context) {
        return instance != null;
    }

    /**
     * NO_HISTORY keeps the settings screen out of the back stack once the user leaves it.
     */
    public static Intent createAccessibilitySettingsIntent() {
        return new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    public static void openAccessibilitySettings(Activity activity) {
        AppUtil.startActivitySafely(activity, createAccessibilitySettingsIntent());
    }

    public static boolean isEventTypeSupported(int eventType) {
        return FeatureSupport.isSupported(eventType, AppUtil.getSdkVersion());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        helper.onCreate();
    }

    /**
     * Foreground state is stopped and the helper disposed before super.onDestroy runs.
     */
    @Override
    public void onDestroy() {
        ContextPermissions.stopForegroundWithTag(this, logTag);
        helper.dispose();
        super.onDestroy();
    }

    /**
     * Created during construction with this service, so it already exists when onCreate forwards
     * to it.
     */
    private AccessibilityWatcher helper = new AccessibilityWatcher(this);

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        // Package and class names are turned from null into "" so the string comparisons below
        // never see null.
        final int eventType = event.getEventType();
        final String pkg = AppUtil.nullToEmpty(event.getPackageName());
        final String cls = AppUtil.nullToEmpty(event.getClassName());

        if (!NotificationListenerInterface.isEnabledFor(this, pkg, cls)) {
            // events from this source are ignored
        } else {

            final List<CharSequence> sourceTexts = event.getText();
            switch (eventType) {

                // Notification changes are dropped while paused; the title comes from
                // getNotificationTitle and the remaining fields are passed as null.
                case 64:
                    if (!NotificationListenerInterface.isPaused()) {
                        NotificationListenerInterface.postEvent(this, pkg, cls, getNotificationTitle(event.getParcelableData(), sourceTexts), null, null, null, null, null, true);
                    }
                    break;

                case 1:
                case 2:
                {
                    // Only plain clicks qualify, not long clicks, and only on status-bar
                    // notification items: two older class names, or on SDK 18 and later a
                    // FrameLayout from the system UI package.
                    if ((eventType == AccessibilityEvent.TYPE_VIEW_CLICKED)
                            && ((cls.equals("com.android.server.status.LatestItemView")) || (cls.equals("com.android.systemui.statusbar.LatestItemView"))
                            ||
                            ((AppUtil.getSdkVersion() >= 18) && "android.widget.FrameLayout".equals(cls) && "com.android.systemui".equals(pkg))
                    ))
                    {
                        Parcelable p = event.getParcelableData();
                        String otherPack = getTargetPackage(p);
                        Logger.debug(logTag, "xxx:targetpackage " + otherPack);

                        // skip notifications that belong to this app
                        if (!otherPack.equals(this.getPackageName()))
                        {
                            Intent i1 = new Intent("net.ixletro.android.tasker.NOTORUM");
                            // Limiting the intent to this package keeps the ordered broadcast
                            // inside this app.
                            i1.setPackage(this.getPackageName());

                            // broadcast the notification's title and package

                            String notTitle = getNotificationTitle(p, sourceTexts);
                            i1.putExtra("title", notTitle);
                            i1.putExtra("pkg", otherPack);
                            sendOrderedBroadcast(i1, null);
                        }
                    }

                    // Every click or long click from an allowed source gets this broadcast,
                    // whether or not the status-bar branch above also fired.
                    Intent i = new Intent("net.ixletro.android.tasker.ACCESSY");
                    i.setPackage(this.getPackageName());
                    i.putExtra("acct", eventType);
                    i.putExtra("cls", cls);
                    i.putExtra("strgns",  toStringArray(sourceTexts));
                    i.putExtra("ckd", event.isChecked());
                    sendOrderedBroadcast(i, null);
                    break;
                }

                case 32:
                {
                        // No package is set on this intent; it is handed to
                        // MonitorService.sendIntent, and pkg and cls are the raw event values,
                        // which may be null, not the "" versions.
                        Intent i = new Intent("net.ixletro.android.tasker.NWINNY");
                        i.putExtra("strgns",  toStringArray(sourceTexts));
                        i.putExtra("fscr", event.isFullScreen());
                        i.putExtra("pkg", event.getPackageName());
                        i.putExtra("cls", event.getClassName());
                        helper.logDebug("winsource: " + event.getPackageName() + " / " + event.getClassName());
                        MonitorService.sendIntent(this, i, -1);
                        break;
                }

                default:
                      break;

            }
        }
    }

    @Override
    public void onInterrupt() {
        Logger.debug(logTag, "interrupt");
    }

    /**
     * Non-null only between connect and the first disabled callback or unbind, so it acts as the
     * guard that makes the disabled marker post once.
     */
    private AccessibilityManager.AccessibilityStateChangeListener stateListener = null;

    @Override
    public synchronized void onServiceConnected() {

        Logger.debug(logTag, "onServiceConnected");

        if (instance != null)
            Logger.debug(logTag, "onServiceConnected: hmm, already have an instance");
        // A new connection replaces any earlier instance, which is only logged.
        instance = this;

        // Pushes the mask and flags stored by the static setters before this connection.
        applyServiceInfo(this, "osc");

        AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        stateListener = new AccessibilityManager.AccessibilityStateChangeListener() {

            @Override
            public void onAccessibilityStateChanged(boolean b) {
                // The listener is removed on the first disabled state or at unbind, so
                // Disconnected is posted once for each connection.
                if (!b) {
                    manager.removeAccessibilityStateChangeListener(this);
                    stateListener = null;
                    notifyAccessibilityDisabled();
                }
            }
        };
        manager.addAccessibilityStateChangeListener(stateListener);

        helper.getPublisher();

        // Posted after the instance is set and info applied, so a listener reacting to it sees
        // isConnected return true.
        EventBusRx.post(new AccessibilityServiceToggle.EnabledMarker());
    }

    protected void notifyAccessibilityDisabled() {
        EventBusRx.post(new AccessibilityServiceToggle.DisabledMarker());
    }

    @Override
    public synchronized boolean onUnbind(Intent intent) {
        Logger.debug(logTag, "unbind");
        if (instance == null)
            Logger.warn(logTag, "onUnbind: hmm, no instance");
        // Cleared unconditionally so static callers stop using this service once it is unbound.
        instance = null;
        if (stateListener != null) {
            AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
            manager.removeAccessibilityStateChangeListener(stateListener);
            stateListener = null;
            notifyAccessibilityDisabled();
        }
        // Returning false means the system will not call onRebind for this service.
        return false;
    }

    /**
     * A null or non-Notification parcelable throws inside the try, from the cast or the
     * contentIntent access; the exception is logged and the result becomes "".
     */
    private String getTargetPackage(Parcelable p) {
        Notification n;
        String pack;

        try {
            if (p != null) {
                Logger.debug(logTag, p.toString());
            }
            n = (Notification) p;
            if (Mirror.PendingIntentPackageApi.hasGetTargetPackage()) {
                pack = Mirror.PendingIntentPackageApi.getTargetPackage(n.contentIntent);
            } else {
                // fall back to the creator package
                pack = Mirror.PendingIntentPackageApi.getCreatorPackage(n.contentIntent);
            }
        } catch (Exception e) {
            Logger.debug(logTag, e.toString());
            pack = null;
        }
        // Null is normalized to "" so callers can call equals on the result directly.
        if (pack == null) pack = "";

        if (TextUtils.isEmpty(pack)) {
            Logger.debug(logTag, "getTargetPack: failed");
        }

        return pack;
    }

    /**
     * The title is the first event text; if that is absent or empty it falls back to the ticker
     * text. Example: texts ["", "x"] skip to the ticker, and if that throws, title stays "" and is
     * returned.
     */
    private String getNotificationTitle(Parcelable p, List<CharSequence> sourceTexts) {
        String title = null;

        if (!AppUtil.isEmpty(sourceTexts)) {
            title = sourceTexts.get(0).toString();
            Logger.debug(logTag, "use first text for notification title ");
        }

        if (TextUtils.isEmpty(title)) {
            Logger.debug(logTag, "no first text, try notification ticker");
            try {
                title = ((Notification) p).tickerText.toString();
            } catch (Exception e) {
                Logger.debug(logTag, e.toString());
            }
        }
        // Only reached as null when there were no texts and the ticker lookup failed; the result
        // is never null.
        if (title == null) {
            Logger.debug(logTag, "failed to get ticker text");
            title = "";
        } else
            Logger.debug(logTag, "got title: " + title);
        return (title);
    }

    /**
     * A null list gives an empty array and null elements become "", e.g. ["a", null] gives {"a",
     * ""}.
     */
    public String[] toStringArray(List<CharSequence> strings) {
        int i = 0;
        String[] array;

        if (strings == null) {
            array = new String[]{};
        } else {
            array = new String[strings.size()];
            for (final CharSequence s : strings) {
                array[i++] = (s == null ? "" : s.toString());
            }
        }

        return array;
    }

}
