/*
 * Holds the notification listener hook and the Do Not Disturb logic built on it. A running
 * listener service registers itself in the static serviceInterface. From then on it takes first
 * place for reading and setting the interruption filter, for media control and as proof of access.
 * Without it, the code falls back to NotificationManager when policy access is granted on Android
 * M or later. Reads then fall back to the last filter cached through setLastInterruptFilter.
 * Notification posted and removed events are sent as broadcasts restricted to this app's own
 * package. Notifications the app posted itself are filtered out first.
 */
package net.ixletro.android.taskerm;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

public class DoNotDisturbHelper {
	/**
	 * Both arrays hold 15 entries in the same order, so index i here is the label for
	 * categoryNames[i]. For example, index 3 pairs word_error with "err".
	 */
	public static final int[] categoryLabelIds = new int[] {
			R.string.word_alarms,
			R.string.sn_call,
			R.string.word_email,
			R.string.word_error,
			R.string.word_event,
			R.string.pl_message,
			R.string.word_progress,
			R.string.word_promotion_advertising,
			R.string.word_recommendation,
			R.string.word_reminder,
			R.string.bl_services,
			R.string.word_social,
			R.string.pl_status,
			R.string.cn_system,
			R.string.word_transport};

	public static final String[] categoryNames = new String[] {
			"alarm",
			"call",
			"email",
			"err",
			"event",
			"msg",
			"progress",
			"promo",
			"recommendation",
			"reminder",
			"service",
			"social",
			"status",
			"sys",
			"transport"
	};

	/**
	 * Used before Android M. The first three entries match extendedFilterLabelIds, so indices 0 to
	 * 2 mean the same in both lists.
	 */
	private static final int[] basicFilterLabelIds = new int[] {
			R.string.no_interruptions,
			R.string.word_priority,
			R.string.ml_allow_all};

	/**
	 * Chosen on Android M or later, adding alarms, a custom setting and a query entry after the
	 * three basic ones.
	 */
	private static final int[] extendedFilterLabelIds = new int[] {
			R.string.no_interruptions,
			R.string.word_priority,
			R.string.ml_allow_all,
			R.string.word_alarms,
			R.string.an_custom_setting,
			R.string.pl_query};

	/**
	 * Implemented by the service that registers itself through setServiceInterface.
	 */
	public interface NotificationServiceInterface {
		boolean controlMedia(com.fenvolia.taskerm.helper.NamedLevel level);
		com.fenvolia.taskerm.notification.MediaNotification getSuitableForMediaControl();
		int interfaceGetCurrentInterruptFilter();
		void interfaceRequestInterruptFilter(int filter);

	}

	/**
	 * Volatile, so a value set by the service on one thread is seen by callers on any thread. Null
	 * means no service is registered.
	 */
	public static volatile NotificationServiceInterface serviceInterface = null;
	/**
	 * -1 means unknown; interruptFilterName shows it as "unknown". It stays -1 until
	 * setLastInterruptFilter is called.
	 */
	private static volatile int lastInterruptFilter = -1;

	public static void setServiceInterface(NotificationServiceInterface iface) {
		serviceInterface = iface;
	}

	public static boolean hasServiceInterface() {
		return serviceInterface != null;
	}

	/**
	 * A registered service counts as access on any version. Without one, access is possible only
	 * from M onward and needs a granted policy permission.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean hasDndAccess(Context context) {
        if (hasServiceInterface()) return true;
        if (com.fenvolia.taskerm.util.AndroidVersions.isBeforeMarshmallow())return false;
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return false;
        return notificationManager.isNotificationPolicyAccessGranted();
    }

    /**
     * Succeeds only while a service is registered. Otherwise it returns a localized error message.
     */
    public static Result getNotificationListenerRequirement(Context context){
        if (hasServiceInterface()) return new SuccessResult();
        return new MessageError(ResourceStrings.getFormattedString(context, R.string.dc_need_notification_listener));
    }

    /**
     * Success or failure follows hasDndAccess, so a registered service also meets this
     * requirement.
     */
    public static Result getDndAccessRequirement(Context context){
        if (hasDndAccess(context)) return new SuccessResult();
        return new MessageError(ResourceStrings.getFormattedString(context, R.string.dc_need_dnd_access));
    }

	/**
	 * The labels come back in the order of the chosen id array.
	 */
	public static String [] getInterruptFilterNames(Resources res) {
		final int [] labelIds;
		if (AppUtil.isMarshmallowOrLater())
			labelIds = extendedFilterLabelIds;
		else
			labelIds = basicFilterLabelIds;

		return ResourceStrings.getStrings(res, labelIds);
	}

	/**
	 * Values outside the four known constants and -1 come back as their number, so 7 gives "7".
	 */
	public static String interruptFilterName(int filter) {
		switch (filter) {
			case NotificationManager.INTERRUPTION_FILTER_ALARMS:     return "alarms";
			case NotificationManager.INTERRUPTION_FILTER_ALL:        return "all";
			case NotificationManager.INTERRUPTION_FILTER_NONE:       return "none";
			case NotificationManager.INTERRUPTION_FILTER_PRIORITY:   return "priority";
			case -1:                                                 return "unknown";
			default:
				return String.valueOf(filter);
		}
	}

	/**
	 * Only the write is synchronized; getLastInterruptFilter reads the volatile field without
	 * locking.
	 */
	public static synchronized void setLastInterruptFilter(int filter) {

		lastInterruptFilter = filter;
	}

	public static int getLastInterruptFilter() {
		return lastInterruptFilter;
	}

	/**
	 * The order of checks is: the service value unless it is -1, then NotificationManager when on
	 * M or later with access, then the cached last filter. That last value may still be -1.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static int getInterruptFilter(Context context) {

		if (serviceInterface != null) {
			// ask the running service first, -1 means it has no value
			final int filter = serviceInterface.interfaceGetCurrentInterruptFilter();
			Logger.logInfo("NSI", "filter from service: " + filter);
			if (filter != -1) return filter;
		}

		if (AndroidVersions.isMarshmallowOrLater() && hasDndAccess(context)) {
			NotificationManager notificationManager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			return notificationManager.getCurrentInterruptionFilter();
		} else {
			Logger.logInfo("NSI", "return last filter: " + lastInterruptFilter);
			return lastInterruptFilter;
		}
	}

	public static boolean isNotificationFeatureEnabled() {

		// Depends only on whether the Mirror check finds the interruption filter API.
		return Mirror.NotificationListenerApi.hasGetCurrentInterruptionFilter();
	}

	/**
	 * Returns true when the request was handed on, not when the change is confirmed. A filter of
	 * -1 means leave the current setting alone and also counts as success. False only when there
	 * is neither a service nor DND access.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean setInterruptFilter(Context c, int filter) {
		boolean filterSet = false;
		if (filter != -1) {
			if (serviceInterface != null) {
				serviceInterface.interfaceRequestInterruptFilter(filter);
				filterSet = true;
			} else {
				if (hasDndAccess(c)) {
					NotificationManager notificationManager =
							(NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

					notificationManager.setInterruptionFilter(filter);
					filterSet = true;
				} else {
					Logger.logWarning("NSI", "no service interface, notification access service enabled in Android settings?");
				}
			}
		} else {
			filterSet = true; // leave set value where it is
		}

		return filterSet;
	}

	/**
	 * False without a registered service; otherwise the service's own result.
	 */
	public static boolean controlMedia(com.fenvolia.taskerm.helper.NamedLevel nl) {
		if (serviceInterface != null) {
			return serviceInterface.controlMedia(nl);
		} else {
			return false;
		}
	}

	/**
	 * Null without a registered service.
	 */
	public static com.fenvolia.taskerm.notification.MediaNotification getMediaControlNotification() {
		if (serviceInterface != null)
			return serviceInterface.getSuitableForMediaControl();
		else
			return null;
	}

	public static boolean isLollipopOrLater() {
		return AppUtil.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * Any version before Nougat counts as legacy mode.
	 */
	public static boolean isLegacyNotificationMode() {
		return !AppUtil.isNougatOrLater();

	}

	public static boolean isMarshmallowOrLater() {
		return isSdkMarshmallowOrLater(AppUtil.getSdkVersion());
	}

	/**
	 * Takes the version as an argument, so values other than the running SDK can be checked.
	 */
	public static boolean isSdkMarshmallowOrLater(int osVersion) {
		return osVersion >= Build.VERSION_CODES.M;
	}

	/**
	 * True for any other package. It is also true for this app's own package when cls is
	 * SceneActivity's canonical name. sendRemovedNotification passes a null cls, so every removal
	 * from this app's own package is ignored.
	 */
	public static final boolean isNotificationFromOtherApp(Context context, String pkg, String cls) {
	    return !pkg.equals(context.getPackageName()) || SceneActivity.class.getCanonicalName().equals(cls);
    }

    /**
     * Any exception while building or sending the broadcast is logged and not rethrown.
     */
    public static void sendRemovedNotification(Context context, String pkg, String title, String text, String subText, String messages, String otherText, final String notCat) {
	    // send event to Tasker
	    try {
            if (isNotificationFromOtherApp(context, pkg, null)) {
                context.sendBroadcast(new Intent("net.ixletro.android.tasker.NREMOM")
                        .setPackage(context.getPackageName())
                        .putExtra("pkg", pkg)
                        .putExtra("android.title", title)
                        .putExtra("android.text", text)
                        .putExtra("android.subText", subText)
                        .putExtra("notOtherText", otherText)
                        .putExtra("android.messages", messages)
                        .putExtra("notCat", notCat)
                );
            } else {
                Logger.logInfo("NSI", "sendRemovedNotification: ignore Tasker notification");
            }
        } catch (Exception e) {
	        Logger.logErrorException("NSI", "sendRemovedNotification error", e);
        }
    }

    public static void sendNewNotification(
    		Context context,
            String pkg,
            String cls,
			String title,
            String text,
            String subText,
            String messages,
            String otherText,
            final String category,
			boolean isNew
    ){
        // Broadcasting is handed to RxUtils.subscribeRunnable instead of being done inline. The
        // lambda captures the arguments, including context.
        if (isNotificationFromOtherApp(context, pkg, cls)) {
			com.fenvolia.taskerm.rx.RxUtils.subscribeRunnable(() -> sendNewNotificationBroadcast(pkg, cls, title, text, subText, otherText, category, messages, isNew, context));
        } else {
            Logger.logInfo("NSI", "sendNewNotification: ignore Tasker notification");
        }
    }

	/**
	 * Only RuntimeException is caught and logged here.
	 */
	private static void sendNewNotificationBroadcast(String pkg, String cls, String title, String text, String subText, String otherText, String category, String messages, boolean isNew, Context context) {
		try {
		    // Like the removal intent, it goes only to this app's receivers. It also carries cls
		    // and notIsNew.
		    final Intent intent = new Intent("net.ixletro.android.tasker.NNORUM")
                    .putExtra("pkg", pkg)
                    .putExtra("cls", cls)
                    .putExtra("android.title", title)
                    .putExtra("android.text", text)
                    .putExtra("android.subText", subText)
                    .putExtra("notOtherText", otherText)
                    .putExtra("notCat", category)
                    .putExtra("android.messages", messages)
                    .putExtra("notIsNew", isNew)
                    ;
            context.sendBroadcast(intent.setPackage(context.getPackageName()));
		} catch(RuntimeException e){
		    Logger.logException("NSI", "sendNewNotificationBroadcast", e);
        }
	}


	/**
	 * Opens the system screen where the user enables notification listener access.
	 */
	public static Intent notificationListenerSettingsIntent() {
		return new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
	}

	/**
	 * Opens the system screen that grants Do Not Disturb policy access, which hasDndAccess checks.
	 */
	public static Intent notificationPolicySettingsIntent() {
		return new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
	}
}
