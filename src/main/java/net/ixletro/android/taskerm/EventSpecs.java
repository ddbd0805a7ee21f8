/*
 * Holds the static catalogue of trigger events: buildEventSpecs joins the specs from EventRegistry
 * with a built-in table, and the class initializer indexes them by code and by category number
 * into lists and maps that the lookups here read. Locale-dependent state is filled later.
 * loadEventNames must run before any method that reads event names, and sortEventsByName reorders
 * the category list and the per-category lists in place. refreshDisabledEvents builds the set of
 * events the device cannot support. Ids of 10000 and up are plugin events, answered by one shared
 * spec and by ActionLimits rather than by the tables.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.fenvolia.taskerm.event.EventRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventSpecs {

	/**
	 * Maps each category number to its label string resource. Its keys, not the specs, decide
	 * which categories exist, and every spec's group must be one of them or the static initializer
	 * fails. Category 999 holds events shown as removed, and 75 holds plugins.
	 */
	public static final Map<Integer, Integer> categoryLabels = new HashMap<>();

	/**
	 * One spec shared by every plugin event id (10000 and up), since getSpec returns it for all of
	 * them. Any per-plugin detail has to come from ActionLimits instead. It sits in category 75
	 * and carries three argument groups.
	 */
	private static final EventSpec pluginEventSpec = new EventSpec(10000, -1, 75, "plugin", null, null, false, false,
			5,
			R.string.pl_configuration, "", 0, 1,
			R.string.pl_package, "", 0, 1,
			R.string.pl_name, "", 0);

	/**
	 * Specs from EventRegistry come first, then the built-in table, so registry events take the
	 * lowest indexes in eventSpecs and eventNames. Each built-in entry gives code, label string,
	 * category, a tag, an intent action or null, one more value, two flags, then groups of four
	 * values per argument that EventSpec interprets.
	 */
	public static EventSpec[] buildEventSpecs() {
		EventSpec[] eventSpecs = new EventSpec[]{new EventSpec(203, R.string.en_battery_changed, 80, "battery_changed", "android.intent.action.BATTERY_CHANGED", null, true, false),
				new EventSpec(205, R.string.en_battery_full, 80, null, "android.intent.action.BATTERY_CHANGED", null, true, false),
				new EventSpec(206, R.string.en_battery_overheating, 80, null, "android.intent.action.BATTERY_CHANGED", null, true, false),
				new EventSpec(305, R.string.en_alarm_alert, 10, "alarm", null, null, true, true, 1, R.string.pl_label, "t", 0),
				new EventSpec(306, R.string.en_alarm_done, 10, "alarm_done", null, null, true, true),
				new EventSpec(300, R.string.en_date_set, 10, null, "android.intent.action.DATE_CHANGED", null, true, true),
				new EventSpec(302, R.string.en_time_set, 10, "date_set", "android.intent.action.TIME_SET", null, true, false),
				new EventSpec(304, R.string.en_timezone_set, 10, null, "android.intent.action.TIMEZONE_CHANGED", null, true, false),
				new EventSpec(210, R.string.en_screen_off, 20, null, "android.intent.action.SCREEN_OFF", null, true, false),
				new EventSpec(208, R.string.en_screen_on, 20, "screen_on", "android.intent.action.SCREEN_ON", null, true, false),
				new EventSpec(1000, R.string.en_user_present, 20, "user_present", "android.intent.action.USER_PRESENT", null, true, false),
				new EventSpec(230, R.string.en_file_attrib_change, 30, "file", null, null, false, false, 1, R.string.pl_file, "f", 0),
				new EventSpec(224, R.string.en_file_closed, 30, "file", null, null, false, false, 1, R.string.pl_file, "f", 0),
				new EventSpec(228, R.string.en_file_deleted, 30, "file", null, null, false, false, 1, R.string.pl_file, "f", 0),
				new EventSpec(222, R.string.en_file_modified, 30, "file", null, null, false, false,
						1, R.string.pl_file, "f", 0,
						1, R.string.pl_event, "fme", 0),
				new EventSpec(220, R.string.en_file_moved, 30, "file", null, null, false, false, 1, R.string.pl_file, "f", 0),
				new EventSpec(226, R.string.en_file_opened, 30, "file", null, null, false, false, 1, R.string.pl_file, "f", 0),
				new EventSpec(3000, R.string.en_accelerometer_gesture, 50, "accelerometer_gesture", null, null, false, false,
						1, R.string.pl_name, "", 0,
						1, R.string.pl_pattern, "acc", 0),
				new EventSpec(3001, R.string.en_shake, 50, "shake", null, null, false, false,
						0, R.string.pl_axis, "", 0,
						0, R.string.pl_sensitivity, "", 0,
						0, R.string.pl_duration, "", 0),
				new EventSpec(309, R.string.en_steps, 50, "steps", null, null, false, false, 0, R.string.pl_number, "1:999999:1", 0),
				new EventSpec(2003, R.string.en_missed_call, 70, "missed_call", "net.ixletro.android.tasker.MCALLMYUM", null, true, false, 1, R.string.pl_caller, "p", 1),
				new EventSpec(4, R.string.en_phone_idle, 70, "phone_idle", "android.intent.action.PHONE_STATE", null, true, false),
				new EventSpec(2, R.string.en_phone_offhook, 70, "phone_offhook", "android.intent.action.PHONE_STATE", null, true, false),
				new EventSpec(6, R.string.en_phone_ringing, 70, "phone_ringing", "android.intent.action.PHONE_STATE", null, true, false, 1, R.string.pl_caller, "p", 1),
				new EventSpec(8, R.string.en_received_data_sms, 70, "received_data_sms", "android.intent.action.DATA_SMS_RECEIVED", "sms", true, false,
						1, R.string.pl_sender, "sms", 1,
						0, R.string.pl_port, "0:65535:?", 1,
						1, R.string.pl_data, "t:3", 0),
				new EventSpec(7, R.string.en_received_sms, 70, "received_sms", "net.ixletro.android.tasker.SMSUM", null, false, false,
						0, R.string.pl_type, "", 0,
						1, R.string.pl_sender, "sms", 1,
						1, R.string.pl_content, "t", 0,
						1, R.string.pl_sim_card, "simc:1:?", 0),
				new EventSpec(2010, R.string.en_sms_failure, 70, "sms_failure", null, null, false, false, 1, R.string.pl_recipient, "sms", 1),
				new EventSpec(2005, R.string.en_sms_success, 70, "sms_success", null, null, false, false, 1, R.string.pl_recipient, "sms", 1),
				new EventSpec(215, R.string.en_button_camera, 40, "camera_button", "android.intent.action.CAMERA_BUTTON", null, true, true),
				new EventSpec(216, R.string.en_button_search_long, 40, "button_search_long", "android.intent.action.SEARCH_LONG_PRESS", null, true, false),
				new EventSpec(134, R.string.en_media_mounted, 40, "media_mounted", "android.intent.action.MEDIA_MOUNTED", "file", true, false,
						1, R.string.pl_card_title, "t", 0,
						0, R.string.pl_frequency, "", 0),
				new EventSpec(136, R.string.en_media_removed, 40, "media_removed", "android.intent.action.MEDIA_REMOVED", "file", true, false),
				new EventSpec(135, R.string.en_media_unmounted, 40, "media_unmounted", "android.intent.action.MEDIA_UNMOUNTED", "file", true, false),
				new EventSpec(599, R.string.en_intent_received, 90, "intent_received", null, null, true, true,
						1, R.string.pl_action, "t:1:?", 0,
						0, R.string.pl_cat, "", 0,
						0, R.string.pl_cat, "", 0,
						1, R.string.pl_scheme, "t:1:?", 0,
						1, R.string.pl_mime_type, "mime:1:?", 0),
				new EventSpec(411, R.string.en_boot_completed, 90, "boot_completed", "android.intent.action.BOOT_COMPLETED", null, false, true),
				new EventSpec(413, R.string.en_shutdown, 90, "shutdown", "android.intent.action.ACTION_SHUTDOWN", null, true, true),
				new EventSpec(422, R.string.en_device_storage_low, 90, null, "android.intent.action.DEVICE_STORAGE_LOW", null, true, true),
				new EventSpec(429, R.string.en_locale_changed, 90, null, "android.intent.action.LOCALE_CHANGED", null, true, false),
				new EventSpec(450, R.string.en_new_package, 90, "new_package", "android.intent.action.PACKAGE_ADDED", "package", true, false,
						1, R.string.pl_name, "pkgLabel", 0,
						1, R.string.pl_package, "pkgName", 0),
				new EventSpec(453, R.string.en_package_updated, 90, "package_updated", "android.intent.action.PACKAGE_ADDED", "package", true, false,
						1, R.string.pl_name, "pkgLabel", 0,
						1, R.string.pl_package, "pkgName", 0),
				new EventSpec(451, R.string.en_package_removed, 90, "package_removed", "android.intent.action.PACKAGE_REMOVED", "package", true, false,
						1, R.string.pl_package, "pkgName", 0),
				new EventSpec(307, R.string.en_monitor_start, 95, "monitor_start", null, null, false, false),
				new EventSpec(303, R.string.en_timer_change, 95, "timer_change", "net.ixletro.android.tasker.TIMERY", null, true, false,
						1, R.string.pl_task, "m", 0,
						0, R.string.pl_type, "", 0),
				new EventSpec(460, R.string.en_wallpaper_changed, 90, null, "android.intent.action.WALLPAPER_CHANGED", null, true, false),
				new EventSpec(3060, R.string.en_variable_cleared, 100, "variable_cleared", null, null, false, false,
						1, R.string.pl_variable, "var", 0,
						3, R.string.pl_user_vars_only, "", 0),
				new EventSpec(3050, R.string.en_variable_set, 100, "variable_set", null, null, false, false,
						1, R.string.pl_variable, "var", 0,
						1, R.string.pl_value, "t", 0,
						3, R.string.pl_user_vars_only, "", 0),
				new EventSpec(462, R.string.en_button_view_clicked, 105, "button_view_clicked", "net.ixletro.android.tasker.ACCESSY", null, true, false,
						1, R.string.pl_label, "t", 0,
						0, R.string.pl_button_type, "", 0,
						0, R.string.pl_click_length, "", 0,
						0, R.string.pl_new_button_state, "", 0),
				new EventSpec(201, R.string.en_assist, 105, "assist", null, null, true, false, 2, R.string.pl_app, "", 0),
				new EventSpec(3071, R.string.en_zoom_click, 105, "zoom_click", "net.ixletro.android.zoom.ACTION_CLICK", "widget", true, false,
						1, R.string.pl_widget_name, "t", 0,
						1, R.string.pl_element_name, "t", 0),
				new EventSpec(463, R.string.en_new_window, 105, "new_window", "net.ixletro.android.tasker.NWINNY", null, true, false,
						1, R.string.pl_label, "t", 0,
						0, R.string.pl_window_type, "", 0),
				new EventSpec(461, R.string.en_new_notification, 105, "new_notification", "net.ixletro.android.tasker.NNORUM", null, true, false,
						2, R.string.pl_owner_application, "", 0,
						1, R.string.pl_title, "t", 0,
						1, R.string.pl_text, "t", 0,
						1, R.string.pl_subtext, "t", 0,
						1, R.string.pl_messages, "t", 0,
						1, R.string.pl_other_text, "t", 0,
						1, R.string.pl_cat, "ncat", 0,
						3, R.string.pl_new_only, "true", 0),
				new EventSpec(464, R.string.en_notification_removed, 105, "notification_removed", "net.ixletro.android.tasker.NREMOM", null, true, false,
						2, R.string.pl_owner_application, "", 0,
						1, R.string.pl_title, "t", 0,
						1, R.string.pl_text, "t", 0,
						1, R.string.pl_subtext, "t", 0,
						1, R.string.pl_other_text, "t", 0,
						1, R.string.pl_cat, "ncat", 0),
				new EventSpec(2000, R.string.en_notification_clicked, 105, "notification_clicked", "net.ixletro.android.tasker.NOTORUM", null, false, false,
						2, R.string.pl_owner_application, "", 0,
						1, R.string.pl_title, "t", 0),
				new EventSpec(2050, R.string.en_quick_setting_clicked, 90, "quick_setting_clicked", "net.ixletro.android.tasker.QSORUM", null, false, false,
						1, R.string.pl_label, "t", 0),

				new EventSpec(2075, R.string.en_custom_setting, 90, "custom_setting", null, null, false, false,
						0, R.string.pl_type, "", 0,
						1, R.string.pl_name, "sset", 0,
						1, R.string.pl_value, "t", 0),
				new EventSpec(2076, R.string.en_nfc_tag, 45, "nfc_tag", null, null, false, false,
						1, R.string.pl_id, "nfctid", 0,
						1, R.string.pl_content, "nfctcont", 0),
				new EventSpec(2079, R.string.en_volume_long_press, 40, "volume_long_press", null, null, false, false,
						0, R.string.pl_type, "", 0,
						1, R.string.pl_additional_time_check_help, "buttprsti", 0),
				new EventSpec(425, R.string.en_email_received, 110, "received_email", null, "email", true, true,
						1, R.string.pl_from, "t", 1,
						1, R.string.pl_subject, "t", 0,
						1, R.string.pl_receiving_account, "t", 1),
				new EventSpec(446, R.string.en_gentlealarm, 110, "gentle_alarm", null, null, true, false,
						0, R.string.pl_event, "", 0,
						1, R.string.pl_name, "t", 0,
						1, R.string.pl_message, "t", 0,
						1, R.string.pl_profile, "t", 0,
						0, R.string.pl_type, "", 0),
				new EventSpec(428, R.string.en_kaloer_clock, 110, "kaloer_clock", null, null, true, false,
						0, R.string.pl_event, "", 0,
						1, R.string.pl_name, "t", 0),
				new EventSpec(448, R.string.en_notifymyandroid, 110, "notifymyandroid", "com.usk.app.notifymyandroid.NEW_NOTIFICATION", null, true, false,
						1, R.string.pl_app, "t", 0,
						1, R.string.pl_event, "t", 0,
						1, R.string.pl_description, "t", 0,
						1, R.string.pl_url, "t", 0),
				new EventSpec(444, R.string.en_pomodroido, 110, "pomodroido", null, null, true, false, 0, R.string.pl_event, "", 0),
				new EventSpec(445, R.string.en_radardroid, 110, "radardroid", null, null, true, false, 0, R.string.pl_event, "", 0),
				new EventSpec(447, R.string.en_redditnotify, 110, "redditnotify", null, null, true, false,
						0, R.string.pl_event, "", 0,
						0, R.string.pl_number, "", 0,
						1, R.string.pl_message, "t", 0),
				new EventSpec(424, R.string.en_screebl, 110, "screebl", Constants.ScreenControlApps.orientationIntent, null, true, false, 0, R.string.pl_within_range, "", 0),
				new EventSpec(426, R.string.en_widgetlocker, 110, "widgetlocker", null, null, true, false, 0, R.string.pl_event, "", 0),
				new EventSpec(427, R.string.en_openwatch, 110, "openwatch", null, null, true, false, 0, R.string.pl_event, "", 0)};
		// A code present in both sources stays twice in the array; the static block then keeps the
		// later, built-in spec in specsById.
		List<EventSpec> newEventSpecs = new ArrayList<>();
		newEventSpecs.addAll(EventRegistry.getAllEvents().getSpecs());
		newEventSpecs.addAll(Arrays.asList(eventSpecs));
		return newEventSpecs.toArray(new EventSpec[0]);
	}


	/**
	 * Category number to the theme attribute of its icon, read by getCategoryIcon.
	 */
	private static final Map<Integer, Integer> categoryIcons = new HashMap<>();
	/**
	 * Must be initialized before the static block below indexes it, because static initializers
	 * run in textual order.
	 */
	private static final EventSpec[] eventSpecs = buildEventSpecs();

	/**
	 * Exact class names of clicked views mapped to a view type number, so a subclass not listed
	 * here gets 99 from getViewType.
	 */
	private static Map<String, Integer> viewTypeByClass = new HashMap<>();
	/**
	 * Null until refreshDisabledEvents first runs, and while null isEventSupported treats every
	 * event as supported. It is read and replaced under the class lock by the two synchronized
	 * methods.
	 */
	private static Set<Integer> disabledEvents = null;

	/**
	 * Every spec code in eventSpecs order; the XML writers walk it, so plugin codes must be added
	 * separately.
	 */
	private static List<Integer> eventIds = new ArrayList<>();
	/**
	 * Category numbers in display order. The list is filled from the unordered key set of
	 * categoryLabels and later reordered by sortEventsByName, so index-based calls such as
	 * getCategoryAt depend on that order.
	 */
	private static List<Integer> categoryIds = new ArrayList<>();
	private static Map<Integer, EventSpec> specsById = new HashMap<>();
	/**
	 * Per-category lists of codes, one for every labelled category even when no spec uses it;
	 * category 75 is answered from ActionLimits instead of its list.
	 */
	private static Map<Integer, List<Integer>> eventIdsByCategory = new HashMap<>();
	/**
	 * Localized labels, index-aligned with eventSpecs; null until loadEventNames runs.
	 */
	private static String[] eventNames = null;


	static {
		// Lookups match the exact name, so image and compound button classes need their own
		// entries even though Button and TextView are listed.
		viewTypeByClass.put("android.widget.ImageButton", 2);
		viewTypeByClass.put("android.widget.ImageView", 2);
		viewTypeByClass.put("android.widget.ToggleButton", 3);
		viewTypeByClass.put("android.widget.CompoundButton", 3);
		viewTypeByClass.put("android.widget.CheckBox", 4);
		viewTypeByClass.put("android.widget.Button", 1);
		viewTypeByClass.put("android.widget.TextView", 5);
		viewTypeByClass.put("com.android.launcher2.BubbleTextView", 6);

		categoryLabels.put(10, R.string.cn_datetime);
		categoryLabels.put(20, R.string.cn_display);
		categoryLabels.put(30, R.string.cn_file);
		categoryLabels.put(40, R.string.cn_hardware);
		categoryLabels.put(45, R.string.cn_net);
		categoryLabels.put(50, R.string.cn_sensor);
		categoryLabels.put(70, R.string.cn_phone);
		categoryLabels.put(75, R.string.cn_plugin);
		categoryLabels.put(80, R.string.cn_power);
		categoryLabels.put(90, R.string.cn_system);
		categoryLabels.put(100, R.string.cn_variable);
		categoryLabels.put(95, R.string.cn_tasker);
		categoryLabels.put(105, R.string.cn_ui);
		categoryLabels.put(110, R.string.cn_third_party);
		categoryLabels.put(999, R.string.blank);
		categoryLabels.put(120, R.string.cn_app);
		categoryLabels.put(130, R.string.cn_media);

		categoryIcons.put(20, R.attr.iconDisplay);
		categoryIcons.put(30, R.attr.iconDir);
		categoryIcons.put(40, R.attr.iconComputer);
		categoryIcons.put(45, R.attr.iconNetwork);
		categoryIcons.put(50, R.attr.iconSensor);
		categoryIcons.put(70, R.attr.iconPhone);
		categoryIcons.put(75, R.attr.iconPlugin);
		categoryIcons.put(80, R.attr.iconBattery);
		categoryIcons.put(90, R.attr.iconAndroid);
		categoryIcons.put(95, R.attr.iconAction);
		categoryIcons.put(100, R.attr.iconVariable);
		categoryIcons.put(110, R.attr.iconThirdParty);
		categoryIcons.put(10, R.attr.iconContextTime);
		categoryIcons.put(105, R.attr.iconHandy);
		categoryIcons.put(120, R.attr.iconContextApp);
		categoryIcons.put(130, R.attr.iconCamera);

		// An empty list is created for each labelled category before indexing, so the loop below
		// finds a list for any spec whose group is labelled.
		for(int category: categoryLabels.keySet()) {
			categoryIds.add(category);
			eventIdsByCategory.put(category, new ArrayList<>());
		}

		// Indexes in array order: eventIds keeps every code including repeats, while specsById
		// keeps the last spec per code. A group missing from categoryLabels makes get return null,
		// and the add then throws during class initialization.
		for(int i = 0; i < eventSpecs.length; i++) {
			EventSpec eventSpec = eventSpecs[i];
			specsById.put(eventSpec.code, eventSpec);
			eventIds.add(eventSpec.code);
			eventIdsByCategory.get(eventSpec.getGroup()).add(eventSpec.code);

		}

	}

	/**
	 * Resolves every spec's label once for the context's locale. getEventName, sorting, search and
	 * the name lookups read this array, so it must run first. The strings do not follow a later
	 * locale change until it runs again.
	 */
	public static void loadEventNames(Context context) {
		eventNames = new String[eventSpecs.length];
		for(int i = 0; i < eventSpecs.length; i++) {
            eventNames[i] = ResourceStrings.getFormattedString(context, eventSpecs[i].getLabelResId());
		}
	}

	/**
	 * Returns the broadcast actions to listen for. Most events use the one fixed action of their
	 * spec. The alarm events take lists from the alarm app constants, and the email event gets one
	 * action per mail package. Several third-party events pick one action by the int value of
	 * argument 0, so a value of 2 for event 426 selects widgetLockerIntents[2].
	 */
	public static String[] getIntentActions(EventContext eventContext) {
		String[] actionsForKeys;
		switch (eventContext.getEventCode()) {
		case 305:
			actionsForKeys = Constants.PackageLists.AlarmClockApps.alarmAlertActions;
			break;
		case 306:
			actionsForKeys = Constants.PackageLists.AlarmClockApps.alarmDoneActions;
			break;
		// Each package name gets the suffix appended, so p becomes p.intent.action.EMAIL_RECEIVED;
		// getEmailPackageFromAction reverses this.
		case 425:
			actionsForKeys = new String[Constants.EmailApps.k9Packages.length];
			int i=0;
			for (String email: Constants.EmailApps.k9Packages) {
				actionsForKeys[i] = email + ".intent.action.EMAIL_RECEIVED";
				i++;
			}
			break;

		case 426:
		actionsForKeys = new String[] {Constants.WidgetLockerIntents.widgetLockerIntents[eventContext.getIntArg(0).getIntValue()]};
		break;
		case 427:
			actionsForKeys = new String[] {Constants.OpenWatchIntents.openWatchIntents[eventContext.getIntArg(0).getIntValue()]};
			break;
		case 428:
			actionsForKeys = new String[] {Constants.KaloerClockIntents.kaloerIntents[eventContext.getIntArg(0).getIntValue()]};
			break;
		case 447:
			actionsForKeys = new String[] {Constants.RedditIntents.redditIntents[eventContext.getIntArg(0).getIntValue()]};
			break;
		case 448:
			actionsForKeys = new String[] {"com.usk.app.notifymyandroid.NEW_NOTIFICATION"};
			break;
		case 445:
			actionsForKeys = new String[] {"com.ventel.android.radardroid.action.STATUS_CHANGED"};
			break;
        case 444:
            actionsForKeys = new String[] {Constants.PomodroidoIntents.pomodroidoIntents[eventContext.getIntArg(0).getIntValue()]};
            break;
        case 446:
            actionsForKeys = new String[] {Constants.GentleAlarmIntents.gentleAlarmIntents[eventContext.getIntArg(0).getIntValue()]};
            break;
        // The default reads specsById directly rather than getSpec, so it covers built-in codes,
        // not plugin ids.
        default:
			actionsForKeys = new String[] {specsById.get(eventContext.getEventCode()).getIntentAction()};

			break;

		}

		return actionsForKeys;
	}

	/**
	 * The kind (argument 0) of an app's event that this received intent action stands for, as
	 * getIntentActions chose the action from it; -1 for events whose kind no intent picks.
	 */
	public static int getIntentKind(int id, String action) {
		String[] kinds = id == 426 ? Constants.WidgetLockerIntents.widgetLockerIntents : id == 427 ? Constants.OpenWatchIntents.openWatchIntents
				: id == 428 ? Constants.KaloerClockIntents.kaloerIntents : id == 447 ? Constants.RedditIntents.redditIntents
				: id == 444 ? Constants.PomodroidoIntents.pomodroidoIntents : id == 446 ? Constants.GentleAlarmIntents.gentleAlarmIntents : null;
		// For example, id 427 with an action equal to openWatchIntents[1] yields 1.
		return kinds == null ? -1 : AppUtil.findStringIndex(action, kinds);
	}

	/**
	 * Plugin ids all share pluginEventSpec. Other ids come from specsById and give null when
	 * unknown, so the wrappers below need a valid code.
	 */
	public static EventSpec getSpec(int eventId) {
        if(isPluginEvent(eventId))
            return pluginEventSpec;
        else
            return specsById.get(eventId);
    }

    public static int getArgCount(int id) {
        return getSpec(id).getCount();
    }

    /**
     * Returns the spec's category number; getEventName compares it with 999.
     */
    public static int getPriority(int id) {
        return getSpec(id).getGroup();
    }

    public static int getArgType(int id, int a) {
        return getSpec(id).getType(a);
    }

    public static String getArgName(int id, int a) {
        return getSpec(id).getName(a);
    }

    /**
     * The spec's getFlags value for argument a is used as the string resource of its label.
     */
    public static String getArgLabel(Resources r, int i, int a) {
        return ResourceStrings.lookupString(r, getSpec(i).getFlags(a));
    }

    /**
     * c is a position in categoryIds, so the answer changes after sortEventsByName.
     */
    public static int getCategoryAt(int c) {return categoryIds.get(c);}

    public static int getEventIdInCategory(int c, int eix) {
		// Both indexes are positions: c into the ordered category list and eix into that
		// category's events.
		int category = categoryIds.get(c);
		// plugin events are listed by ActionLimits
		if(category == 75)
			return ActionLimits.getCodeByIndex(ActionLimits.PluginType.Event, eix);
		return eventIdsByCategory.get(category).get(eix);
	}
    /**
     * Counts the same lists that getEventIdInCategory reads, taking the plugin count from
     * ActionLimits so the two agree for category 75.
     */
    public static int getEventCountInCategory(int i) {
		int category = categoryIds.get(i);
		if(category == 75) {
			return ActionLimits.getPluginCount(ActionLimits.PluginType.Event);
		}
        return eventIdsByCategory.get(category).size();
    }

    public static String getEventTag(int id) {
        return getSpec(id).getFileName();
    }

    public static String getEventName(int id) {
        // Built-in names come from a scan of eventSpecs, where the last matching code wins, and
        // need loadEventNames to have run.
        if (id < 10000) {
			String name = null;
			for(int i = 0; i < eventSpecs.length; i++) {
				if(eventSpecs[i].getCode() == id)
					name = eventNames[i];
			}
			// Codes in category 999 get a "[REMOVED] " prefix before the name.
			if (getPriority(id) == 999)
                return "[REMOVED] " + name;
            else
                return name;
        }
        else {
			// Ids of 10000 and up take their name from the plugin registry in ActionLimits.
			return ActionLimits.getPluginNameByCode(ActionLimits.PluginType.Event, id);
		}
    }

	public static boolean isRepeatable(int id) {
		return getSpec(id).isRepeatable();
	}

	public static boolean isConfigurable(int id) {
		// Plugin ids report false before their shared spec is consulted.
		if(isPluginEvent(id))
			return false;
        return getSpec(id).isConfigurable();
    }

    /**
     * c is a category number here, not a position as in getCategoryAt.
     */
    public static String getCategoryLabel(Resources r, int c) {return ResourceStrings.lookupString(r, categoryLabels.get(c));}

	public static String getEventKey(int id) {return getSpec(id).getKey();}

	/**
	 * Collects the codes of specs in specsById whose isConfigurable is false; plugin codes from
	 * ActionLimits are not scanned.
	 */
	public static Set<Integer> getEnabledEventIds() {
		Set<Integer> ids = new HashSet<>();
		for(Map.Entry<Integer, EventSpec> specEntry: specsById.entrySet()){
			EventSpec spec = specEntry.getValue();
			if(!spec.isConfigurable())
				ids.add(specEntry.getKey());
		}
		return ids;
	}

	/**
	 * Reports one fewer than categoryIds holds, so a caller iterating positions below this count
	 * never reaches the last entry in the current order.
	 */
	public static int getCategoryCount() {
		return categoryIds.size() - 1;
	}

	/**
	 * Names the receiver class for the events handled by one: 2000, and the phone state events 2,
	 * 4 and 6. Every other id gets null.
	 */
	public static String getReceiverClassName(int id) {
		switch(id) {
		case 2000:
			return ReceiverStaticNotification.class.getName();
		case 2:
		case 4:
		case 6:
			return ReceiverStaticPhoneState.class.getName();
		default:
			return null;
		}
	}

    /**
     * c is a category number; the map value is unboxed to int.
     */
    public static int getCategoryIcon(int c) {
		return categoryIcons.get(c);
	}

	public static boolean hasEventSpec(int id) {
		return specsById.containsKey(id);
	}

	/**
	 * Synchronized with refreshDisabledEvents, so a caller never sees the set while it is being
	 * rebuilt.
	 */
	public static synchronized boolean isEventSupported(int id) {
		return disabledEvents == null || !disabledEvents.contains(id);
	}

	/**
	 * Rebuilds only when no set exists yet or force is true. A new set is assigned and then filled
	 * under the class lock, so isEventSupported callers see either the old state or the complete
	 * new one.
	 */
	public static synchronized void refreshDisabledEvents(Context context, boolean force) {
		if(disabledEvents == null || force) {

			disabledEvents = new HashSet<>();


			int sdk = AppUtil.getSdkVersion();

			// Without a package manager all package checks are skipped, so the alarm, third-party
			// app and SMS events stay enabled.
			PackageManager pm = context.getPackageManager();

			if (pm != null) {
				boolean alarmAppFound = false;
				// One installed package from the alarm list is enough to keep both alarm events.
				for (String alarmPackage : Constants.PackageLists.AlarmClockApps.alarmClockPackages) {
					if (PackageUtil.isInstalled(pm, alarmPackage)) {
                        Logger.logInfo("EventSpecs", "alarm package:" + alarmPackage);
						alarmAppFound = true;
						break;
					}
				}
				if (!alarmAppFound) {
                    Logger.logInfo("EventSpecs", "no known alarm package found");

					disabledEvents.add(305);
					disabledEvents.add(306);
				}

				// Must follow the assignment above, since it adds to and removes from the current
				// disabledEvents set.
				updateDisabledForPackages(pm);
				
				if (!AppUtil.hasSmsMmsProviders(pm))
                    disabledEvents.add(7);
					
				
			}
			
        	
        	if (!NotificationListenerInterface.isEnabled())
        		disabledEvents.add(464);
        	

			if (!ProfileChoices.isSupported())
				disabledEvents.add(2050);

        	if (sdk < 19)
	        	disabledEvents.add(8);

        	// Sensor checks by number: 1 gates the gesture and shake events, 19 the step event.
        	if (!AppUtil.hasSensor(context, 1)) {
        		disabledEvents.add(3000);
	        	disabledEvents.add(3001);
        	}
        	if (!AppUtil.hasSensor(context, 19))
	        	disabledEvents.add(309);

        	// events that depend on the accessibility service
        	if ((!MyAccessibilityService.isAvailable() || !MyAccessibilityService.isAccessibilityAvailable(context)) && !AccessibilityHelper.isActive()) {
				// Event 461 can also work through a notification listener, so it is disabled only
				// when that is unsupported too. 2000, 463 and 462 depend on accessibility alone.
				if(!NotificationListenerInterface.isSupported())
					disabledEvents.add(461);
				disabledEvents.add(2000);
				disabledEvents.add(463);
				disabledEvents.add(462);
        	}

			// Adds every id the API level table marks as unsupported, whatever the checks above
			// decided.
			disabledEvents.addAll(com.fenvolia.taskerm.util.MinApiLevels.eventMinApis().getUnsupportedApis());

        }
   }



	/**
	 * Event 461 needs accessibility only while the notification listener is off.
	 * needsNotificationListener covers the opposite case, so for a given listener state exactly
	 * one of the two is true for 461.
	 */
	public static boolean needsAccessibility(EventContext eventContext) {
		int id = eventContext.getEventCode();
		return (id == 461 && !NotificationListenerInterface.isEnabled()) ||
                id == 463 ||
                id == 462 ||
				id == 2000;
	}



	public static boolean needsNotificationListener(int eventId) {
		return (eventId == 461 && NotificationListenerInterface.isEnabled()) ||
				eventId == 464;
	}

	/**
	 * Null and unlisted class names both give 99.
	 */
	public static int getViewType(String v) {
		return v == null || !viewTypeByClass.containsKey(v) ? 99 : viewTypeByClass.get(v);
	}

	/**
	 * Picks option labels for argument a of event id. Most cases choose an array resource, while
	 * event 303's argument 1 builds labels from TaskTimer. When the switch chose nothing,
	 * EventRegistry resolves a resource; null means the argument has no fixed options.
	 */
	public static String[] getArgOptions(Resources resources, int id, int a, EventContext eventContext) {
       String[] argOptions = null;
       int labelsId = -1;
       switch(id) {
			case 462:
				// Any position other than 1 or 2 falls to the button states list.
				if(a == 1)
					labelsId = R.array.button_types;
				else if(a == 2)
					labelsId = R.array.button_click_length;
				else
					labelsId = R.array.button_states;
				break;
        	case 3001:
        		if (a == 2)
        			labelsId = R.array.five_lengths;
        		else if(a == 0)
					labelsId = R.array.axis;
				else
					labelsId = R.array.five_grades;
        		break;
			case 303:
				if (a == 1)
					argOptions = TaskTimer.getStateLabels(resources);
				break;
			case 599:
				if (a == 1 || a == 2)
					labelsId = R.array.android_intent_categories;
				break;
			case 463:
			    labelsId = R.array.window_types;
				break;
			case 2075:
				labelsId = R.array.secure_settings_sources;
				break;
			case 424:
				labelsId = R.array.yes_no;
				break;
			case 426:
					labelsId = R.array.widgetlocker_event_actions;
				break;
			case 446:
				if(a == 0)
					labelsId = R.array.gentle_alarm_events;
				else
					labelsId = R.array.gentle_alarm_types;
				break;
			case 447:
				if(a == 0)
					labelsId = R.array.redditnotify_event_actions;
				break;
			case 444:
			case 445:
				labelsId = R.array.pomodroido_event_actions;
				break;
			case 427:
				labelsId = R.array.openwatch_event_actions;
				break;
			case 428:
				labelsId = R.array.kaloer_clock_event_actions;
				break;
			case 2079:
				if (a == 0)
					labelsId = R.array.volume_long_press_sources;
				break;
			case 7:
				labelsId = R.array.message_types;
				break;

       }
       
       // Also reached by listed events whose argument position matched no branch, such as 303 with
       // a other than 1.
       if (labelsId == -1 && argOptions == null)
    	   labelsId = EventRegistry.getAllEvents().resolveResId(id, resources, a, eventContext);

	   // Labels built in code are returned directly, without a resource lookup.
	   if(argOptions != null)
			return argOptions;

       if (labelsId != -1) 
           argOptions = ResourceStrings.lookupStringArray(resources, labelsId);

       return argOptions;
	}

	/**
	 * Returns flag values the event's settings call for. For 462 the result follows the click
	 * length in argument 2: 1 gives 1, 2 gives 2, and any other value, such as 0, gives 3, which
	 * equals 1 | 2. Events not listed get 0.
	 */
	public static int getRequiredPermissionFlags(EventContext eventContext) {
		int id = eventContext.getEventCode();
		switch(id) {
			case 462:
				int clickLength = eventContext.getIntArg(2).getIntValue();
				if (clickLength == 1)
					return 1;
				else if (clickLength == 2)
					return 2;
				else
					return 3;
			case 461:
				return 64;
			case 463:
				return 32;
			case 2000:
				return 1;
		}
		return 0;
	}

	/**
	 * Returns the position of a category number in the current order, or -1 when it is not listed.
	 */
	public static int indexOfCategory(int category) {
		return categoryIds.indexOf(category);
	}

	/**
	 * Reorders categoryIds through TaskSorter, then sorts each category's codes by localized name,
	 * ignoring case. It reads getEventName, so loadEventNames must have run, and it needs calling
	 * again after names are reloaded.
	 */
	public static void sortEventsByName(Context context) {
		TaskSorter.sortWithPriority(context, 110, 999, categoryIds, categoryLabels);
		for(List<Integer> categoryEvents: eventIdsByCategory.values()) {
			Collections.sort(categoryEvents, new Comparator() {
				@Override
				public int compare(Object obj1, Object obj2) {
					return compareEventIds((Integer) obj1, (Integer) obj2);
				}

				public int compareEventIds(Integer id1, Integer id2) {
					String name1 = EventSpecs.getEventName(id1);
					String name2 = EventSpecs.getEventName(id2);

					return name1.compareToIgnoreCase(name2);
				}
			});

		}
	}

	/**
	 * Attribute names shared by the XML writers below.
	 */
	private final static String
			fieldCat = "catNameLocal",
			fieldName = "nameLocal";

	/**
	 * Writes an opening tag without closing it, so the caller appends either > followed by
	 * children, or />. catNameLocal is written only for a non-null category.
	 */
	public static void appendEventStartTag(StringBuilder sb, String tag, int id, String name, int argCount, String category) {
		sb.append("<").append(tag).append(" ");
		sb.append("code").append("=\"").append(id).append("\"").append(" ");
		sb.append(fieldName).append("=\"").append(name).append("\"").append(" ");
		if (category != null)
			sb.append(fieldCat).append("=\"").append(category).append("\" ");
		sb.append("argCount").append("=\"").append(argCount).append("\"");
	}

	/**
	 * The fourth parameter becomes the dataType attribute and the fifth, when not null,
	 * contentType. With options it emits numbered option children, so labels A and B give num 0
	 * and num 1 and then a closing arg tag. With null options the element closes itself.
	 */
	public static void appendArgXml(StringBuilder sb, int index, String name, String argValueType, String dataType, String[] argOptions, boolean optional, PackageChecks.PrivacyLevel privacyLevel) {
		sb.append("\n\t").append("<").append("arg").append(" ");
		sb.append("num").append("=\"").append(index).append("\" ");
		sb.append(fieldName).append("=\"").append(name).append("\" ");
		sb.append("dataType").append("=\"").append(argValueType).append("\" ");
		sb.append("optional").append("=\"").append(optional).append("\" ");
		sb.append("privacy").append("=\"").append(privacyLevel.toString().toLowerCase()).append("\"");
		if (dataType != null)
			sb.append(" ").append("contentType").append("=\"").append(dataType).append("\"");
		if (argOptions == null) {
			sb.append("/>");
		} else {
			sb.append(">\n");
			int argIndex = 0;
			for(String option: argOptions) {
				sb.append("\t\t<").append("option").append(" ");
				sb.append("num").append("=\"").append(argIndex).append("\" ");
				sb.append("labelLocal").append("=\"").append(option).append("\"");
				sb.append("/>\n");
				argIndex++;
			}
			sb.append("\t</").append("arg").append(">");
		}
    }

	/**
	 * Lists built-in codes and then every plugin code from ActionLimits, each as a self-closing
	 * event element carrying only its code.
	 */
	public static void appendAllEventsXml(StringBuilder sb) {
		List<Integer> allIds = new ArrayList<>();
		allIds.addAll(eventIds);
		for(int limit = 0; limit < ActionLimits.getPluginCount(ActionLimits.PluginType.Event); limit++)
			allIds.add(ActionLimits.getCodeByIndex(ActionLimits.PluginType.Event, limit));
		for(int id: allIds) {
			appendTagStart(sb, "event", id, null);
			sb.append("/>\n");
		}
	}

    public static void appendTagStart(StringBuilder sb, String tag, int code, String name) {
        sb.append("<").append(tag).append(" ").append("code").append("=\"").append(code).append("\"");
		if(name != null)
			sb.append(' ').append(fieldName).append("=\"").append(name).append("\"");
    }

	/**
	 * Writes the full description of built-in events only. For an argument of type 0, the content
	 * type is option when getArgOptions finds labels and valueOrVariable when not; other types use
	 * their type name for both attributes. The optional attribute carries isArgLiteral's result.
	 */
	public static void appendEventsXml(Resources r, StringBuilder sb) {
		for (int id : eventIds) {
			int argCount = getArgCount(id);
			int priority = getPriority(id);

			appendEventStartTag(sb, "event", id, getEventName(id), argCount, getCategoryLabel(r, priority));
			if (argCount > 0) {
				sb.append(">");
				for (int i = 0; i < argCount; i++) {
					int argDataType = getArgType(id, i);
					String[] argOptions = null;
					String dataType = ArgSpec.typeName(argDataType), argValueType;
					if(argDataType == 0) {
						// No event context exists here, so null passes on to EventRegistry for
						// events the switch does not handle.
						argOptions = getArgOptions(r, id, i, null);
						if (argOptions != null)
							argValueType = "option";
						else
							argValueType = "valueOrVariable";
					}
					else
						argValueType = dataType;
					appendArgXml(sb, i, getArgLabel(r, id, i), dataType, argValueType, argOptions, isArgLiteral(id, i), getArgPrivacy(id, i));
				}
				sb.append("\n</event>\n");
			} else
				sb.append("/>\n");
		}
	}

	/**
	 * Updates the existing set in place by adding or removing ids, so disabledEvents must already
	 * be non-null. Any of the three gentle alarm packages enables 446.
	 */
	public static void updateDisabledForPackages(PackageManager pm) {
		if (PackageUtil.hasPackage(pm, "com.mobitobi.android.gentlealarm", 75) ||
			PackageUtil.hasPackage(pm, "com.mobitobi.android.gentlealarmbeta", 75) ||
			PackageUtil.hasPackage(pm, "com.mobitobi.android.gentlealarmtrial", 75))
			disabledEvents.remove(446);
		else
			disabledEvents.add(446);

		updateDisabledForPackage(pm, Constants.EmailApps.k9Packages, 425);
		updateDisabledForPackage(pm, Constants.ScreenControlApps.screenControlPackages, 424);

		// Parallel to ids below: the package at each position enables the event at the same
		// position, so an entry added to one array needs its partner at the same index.
		String[] packages = new String[] {
				"net.ixletro.android.zoom",
				"com.teslacoilsw.widgetlocker",
				"net.artifix.pomodroido",
				"com.ventel.android.radardroid2",
				"com.smartmadsoft.openwatch",
				"org.kaloersoftware.kaloerclock",
				"com.gray101.redditnotify",
				"com.usk.app.notifymyandroid"
		};
		int[] ids = new int[] {
				3071,
				426,
				444,
				445,
				427,
				428,
				447,
				448,

		};
		int i = 0;
		for(String thirdPartyPackage: packages) {
			if (!PackageUtil.isInstalled(pm, thirdPartyPackage))
				disabledEvents.add(ids[i]);
			else
				disabledEvents.remove(ids[i]);
			i++;
		}
	}

	/**
	 * Enables eventId when any of the packages is installed and disables it otherwise.
	 */
	public static void updateDisabledForPackage(PackageManager pm, String[] packages, int eventId) {
		if (PackageUtil.anyInstalled(pm, packages))
			disabledEvents.remove(eventId);
		else
			disabledEvents.add(eventId);
	}


	/**
	 * The position of the first installed alarm package also picks its done action, so the two
	 * constant arrays have to stay aligned. Returns null when no listed package is installed.
	 */
	public static Intent getAlarmIntent(PackageManager pm) {
		Intent intent = null;
		int which = PackageUtil.indexOfInstalled(pm, Constants.PackageLists.AlarmClockApps.alarmClockPackages);
		if (which != -1)
			intent = new Intent(Constants.PackageLists.AlarmClockApps.alarmDoneActions[which]);
		return intent;
	}

	/**
	 * Reads comma-separated values as x, y, z triples, so "1,2,3,4,5,6" adds 1 and 4 to x, 2 and 5
	 * to y, and 3 and 6 to z. It returns false when a value is not a number or the count is not a
	 * multiple of three. Values added before the failure stay in the lists.
	 */
	public static boolean parseGestureData(String data, List<Float> xpoints, List<Float> ypoints, List<Float> zpoints) {
		boolean success = false;
		String[] c = data.split(",");
		int cSize = c.length;
		// A string made only of commas splits to no items and is logged rather than parsed.
		if (cSize > 0) {
			try {
				for(int i=0; i<c.length; i+=3) {
					xpoints.add(new Float(c[i].trim()));
					ypoints.add(new Float(c[i+1].trim()));
					zpoints.add(new Float(c[i+2].trim()));
				}
				success = true;
			}
			catch(ArrayIndexOutOfBoundsException e) {
                Logger.logException("EventSpecs", "parseGestureData", e);
			}
			catch(NumberFormatException e) {
                Logger.logException("EventSpecs", "parseGestureData", e);
			}
		}
		else
            Logger.logInfo("EventSpecs", "parseGestureData: no items");
		return success;
	}

	public static int getArgDataType(int id, int a) {
        // Derives a number from the argument's name string through ArgSpec; plugin ids use the
        // shared spec.
        return ArgSpec.getVersion(getSpec(id).getName(a));
	}

    public static boolean isArgSensitive(int id, int a) { return ArgSpec.isVisible(getSpec(id).getName(a)); }

    public static boolean isArgLiteral(int id, int a) {
		// True for type 1 arguments unless isArgFile holds.
		return getArgType(id, a) == 1 && !isArgFile(id, a);
	}

	public static boolean isArgFile(int id, int a) {
        // Every argument of 3000 counts, as does argument 1 of 2075, plus any argument whose name
        // string is f, as the file events use.
        return id == 3000 || (id == 2075 && a == 1) || getArgName(id, a).equals("f");
	}

	public static PackageChecks.PrivacyLevel getArgPrivacy(int id, int a) { return getSpec(id).getAccess(a); }

	public static boolean isEmailReceivedAction(String action) {
		return getEmailPackageFromAction(action) != null;
	}

	/**
	 * Maps an action built by getIntentActions for event 425 back to its package, so
	 * p.intent.action.EMAIL_RECEIVED gives p; any other action gives null.
	 */
	public static String getEmailPackageFromAction(String action) {
		for (String emailApp : Constants.EmailApps.k9Packages) {
			if (action.equals(emailApp + ".intent.action.EMAIL_RECEIVED"))
				return emailApp;
		}
		return null;
	}

	public static String formatArgValue(Resources r, int id, int a, int arg) {
		// Only the number is used: resources, id and a play no part, so 7 gives "7".
		String tag = Integer.toString(arg);
		return tag;
	}

	/**
	 * Hides events in category 999 and sorts the rest in String's case-sensitive order, unlike the
	 * case-insensitive sortEventsByName.
	 */
	public static List<String> getVisibleEventNames() {
		List<String> names = new ArrayList<>();
		int i = 0;
		for (String name : eventNames) {
			if (eventSpecs[i].getGroup() != 999)
				names.add(name);
			i++;
		}
		Collections.sort(names);
		return names;
	}

	/**
	 * Tries an exact built-in name first, then plugin labels from ActionLimits; null or unmatched
	 * names give -1.
	 */
	public static int getEventIdByName(String name) {
		int evtId = -1;
		if(name != null){
			int i = AppUtil.findStringIndex(name, eventNames);
			if (i != -1)
				evtId =	eventSpecs[i].getCode();
			else if(ActionLimits.hasPluginLabel(ActionLimits.PluginType.Event, name))
				evtId = ActionLimits.getCodeByLabel(ActionLimits.PluginType.Event, name);
		}
		return evtId;
	}

	public static void search(Context c, FilterContext context, boolean showDisabled, List<ContextMatch> matches) {
		// The name and spec arrays are passed together as aligned lists, and plugin matches are
		// added after the built-in ones.
		HelpArgTable.loadHelpItems(c, context, ContextMatch.MatchType.FeatureEvent, eventNames, "eh", eventSpecs, showDisabled, matches);
		ActionLimits.addPluginListItems(c, context, ActionLimits.PluginType.Event, ContextMatch.MatchType.FeatureEventPlugin, matches);
	}

	public static List<String> getEventNameMatches(String target) {
		// Built-in names containing the target and plugin labels are sorted together. Registry and
		// extension matches are added after that sort, so their placement is left to those calls.
		List<String> matches = AppUtil.filterContaining(eventNames, target);
		ActionLimits.collectMatchingLabels(ActionLimits.PluginType.Event, target, matches);
		ActionLimits.sortByLabel(ActionLimits.PluginType.Event, matches);
		EventRegistry.matchEvents(target, matches);
		com.fenvolia.taskerm.util.TaskerExtensions.addMatchingSorted(matches, target, eventNames);
		return matches;
	}

	/**
	 * Minimum and maximum come from the argument's name string, such as "1:999999:1" for the step
	 * event. specsById is read directly, so plugin ids have no entry here.
	 */
	public static int getArgMinimum(int id, int a) { return ArgSpec.getIntValue(specsById.get(id).getName(a)); }
    public static int getArgMaximum(int id, int a) {
        return ArgSpec.getMaxValue(specsById.get(id).getName(a));
    }
    public static int getArgDataTypeByName(int id, int a) {
        return ArgSpec.getDefaultValue(getArgName(id, a));
    }

    /**
     * Plugin codes start at 10000; getEventName uses the same boundary.
     */
    public static boolean isPluginEvent(int eventId) {
		return eventId >= 10000;
	}
}
