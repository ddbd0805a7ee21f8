/*
 * Holds the running listener in a static field that the service sets on connect and clears on
 * disconnect, and answers status questions from it. Raises the Notification event by packing a
 * notification's texts into an intent sent through a throttled sender. Wraps NotificationManager's
 * interruption filter calls, guarding them by API level and policy access. Also gives result
 * objects and settings intents for listener and Do Not Disturb access.
 */
package net.ixletro.android.taskerm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvolia.taskerm.notification.ThrottledNotificationSender;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

/**
 * What the app knows of its notification listener (NotificationListenerService) and of the Do
 * Not Disturb mode that the listener's access lets it read and set. Android binds the listener
 * only while the user has it enabled, so a connected listener is an enabled one.
 */
public class NotificationListenerInterface {

    /** The Notification event, which each posted notification raises. */
    public static final int EVENT_NOTIFICATION = 461;
    /**
     * Volatile so that a change made by the service's callbacks is seen at once by readers on
     * other threads.
     */
    private static volatile NotificationListenerService instance = null;

    static void onConnected(NotificationListenerService service) {
        instance = service;
    }

    static void onDisconnected(NotificationListenerService service) {
        // Only the instance that connected may clear the field, so a late disconnect of an old
        // service leaves a newer one in place.
        if (instance == service) instance = null;
    }

    /** The connected listener, or null. */
    public static NotificationListenerService getInstance() {
        return instance;
    }

    /** Interruption filters came with Marshmallow. */
    public static boolean isSupported() {
        return isSupported(Build.VERSION.SDK_INT);
    }

    public static boolean isSupported(int sdkVersion) {
        return sdkVersion >= Build.VERSION_CODES.M;
    }

    public static boolean isRunning() {
        return instance != null;
    }

    public static boolean isEnabled() {
        return isRunning();
    }

    /** From Jelly Bean MR2 on, notification titles come from the listener, not accessibility. */
    public static boolean isListenerRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** While the listener runs it reports notifications itself, so the accessibility service doesn't. */
    public static boolean isPaused() {
        return isRunning();
    }

    /** The app's own notifications raise no event. */
    public static boolean isEnabledFor(Context context, String pkg, String cls) {
        // A null package raises nothing either.
        return pkg != null && !pkg.equals(context.getPackageName());
    }

    /**
     * Raises the Notification event with what the notification said; the values become the
     * event's local variables.
     */
    public static void postEvent(Context context, String pkg, String cls, String title, String text, String subText,
                                 String bigText, String category, String key, boolean fromAccessibility) {
        Intent i = new Intent("net.ixletro.android.tasker.NNORUM").setPackage(context.getPackageName());
        i.putExtra("eventType", EVENT_NOTIFICATION);
        i.putExtra("pkg", pkg);
        i.putExtra("cls", cls);
        // Package and title always go in, as empty strings when null, as the first two event
        // parameters; the title also goes in as %ntitle.
        i.putExtra("%evtprm1", AppUtil.nullToEmpty(pkg));
        i.putExtra("%evtprm2", AppUtil.nullToEmpty(title));
        i.putExtra("%ntitle", AppUtil.nullToEmpty(title));
        // The other texts go in only when present, so a missing one leaves its extra out rather
        // than empty.
        if (text != null) i.putExtra("%evtprm3", text);
        if (subText != null) i.putExtra("%evtprm4", subText);
        if (bigText != null) i.putExtra("%evtprm5", bigText);
        if (category != null) i.putExtra("%evtprm6", category);
        if (key != null) i.putExtra("%evtprm7", key);
        // Tells the receiver whether the accessibility service, rather than the listener, saw the
        // notification.
        i.putExtra("acc", fromAccessibility);
        // to the monitor's receiver for the event's action, held back while the app's throttle (Get Throttled Notifications) lasts
        new ThrottledNotificationSender(context.getApplicationContext()).sendThrottled(pkg, i);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static int getInterruptionFilter(Context context) {
        NotificationManager nm = manager(context);
        // Before Marshmallow, or without the system service, the answer is
        // INTERRUPTION_FILTER_UNKNOWN, and the manager is not asked.
        return (nm == null || !isSupported()) ? NotificationManager.INTERRUPTION_FILTER_UNKNOWN : nm.getCurrentInterruptionFilter();
    }

    public static int getCurrentMode(Context context) {
        return getInterruptionFilter(context);
    }

    public static boolean isPolicyAccessGranted(Context context) {
        NotificationManager nm = manager(context);
        // In this order the access query runs only on versions that have it and with a manager
        // present.
        return isSupported() && nm != null && nm.isNotificationPolicyAccessGranted();
    }

    /** Sets the filter where the app has the access for it. */
    public static boolean setInterruptionFilter(Context context, int filter) {
        // The access check also proves the manager is non-null for the call below. UNKNOWN is not
        // a mode that can be set, so it is refused.
        if (!isPolicyAccessGranted(context) || filter == NotificationManager.INTERRUPTION_FILTER_UNKNOWN) return false;
        manager(context).setInterruptionFilter(filter);
        return true;
    }

    /** Sets the mode; false when the app lacks the access that it needs for that. */
    public static boolean isListenerEnabled(Context context, int mode) {
        // Delegates to setInterruptionFilter, so it has the same checks and the same result.
        return setInterruptionFilter(context, mode);
    }

    public static String filterName(int filter) {
        // Any value outside the four known filters, UNKNOWN included, is named unknown.
        switch (filter) {
            case NotificationManager.INTERRUPTION_FILTER_ALL: return "all";
            case NotificationManager.INTERRUPTION_FILTER_PRIORITY: return "priority";
            case NotificationManager.INTERRUPTION_FILTER_NONE: return "none";
            case NotificationManager.INTERRUPTION_FILTER_ALARMS: return "alarms";
            default: return "unknown";
        }
    }

    public static String getModeName(int mode) {
        return filterName(mode);
    }

    public static Result runningSimpleResult(Context context) {
        return isRunning() ? new SuccessResult() : new MessageError("notification listener not running");
    }

    public static Result doNotDisturbSimpleResult(Context context) {
        return isPolicyAccessGranted(context) ? new SuccessResult() : new MessageError("no access to Do Not Disturb");
    }

    public static Intent getSettingsIntent() {
        // FLAG_ACTIVITY_NEW_TASK lets these be started from a context that is not an activity,
        // such as a service.
        return new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent getSettingsIntentDoNotDisturb() {
        return new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
