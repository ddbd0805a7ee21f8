/*
 * Shared constant data: paths built from the app name, a package prefix and the action strings
 * built from it, key names, and fixed lists of other apps' package names and broadcast actions,
 * grouped in nested classes. picturesDir, folderName and packagePrefix start from the default
 * label and prefix, and refreshPaths resets them from the running app's label and package name.
 * Several groups hold parallel arrays whose entries match by index, so adding to one means adding
 * to its partner at the same position.
 */
package net.ixletro.android.taskerm;

import android.content.Context;


import java.io.File;

public class Constants {

	public static String appLabel = "Tasker";
	/**
	 * Relative to external storage naming, e.g. "DCIM/Tasker" where File.separator is "/".
	 */
	public static String picturesDir = "DCIM" + File.separator + appLabel;
	public static String folderName = appLabel;

	/** The id prefix of the app's shortcuts. */
	public static final String SHORTCUT_ID_PREFIX = "taskershortcut";

	/**
	 * Relative paths, e.g. "configs/auto" and "configs/user" where the separator is "/".
	 */
	public static final String autoConfigsDir = "configs" + File.separator + "auto";
	public static final String userConfigsDir = "configs" + File.separator + "user";

	public static String packagePrefix = "net.ixletro.android.tasker.";

	/**
	 * These finals are computed once, from the packagePrefix value at class load (e.g.
	 * "net.ixletro.android.tasker.runny"). A later refreshPaths does not change them.
	 */
	public static final String actionPreffy		 = packagePrefix + "preffy";
	public static final String actionNoffy		 = packagePrefix + "noffy";
	public static final String actionInoffy		 = packagePrefix + "inoffy";
	public static final String actionStatey		 = packagePrefix + "statey";
	public static final String actionAuthey		 = packagePrefix + "authey";
	public static final String actionRunny		 = packagePrefix + "runny";
	public static final String actionLimmy		 = packagePrefix + "limmy";
	public static final String actionVarry		 = packagePrefix + "varry";
	public static final String actionWidgy		 = packagePrefix + "widgy";
	public static final String actionBlocky		 = packagePrefix + "blocky";
	/** Beside actionBlocky: by number pattern, whether the call receivers show their message (the rule's Info). */
	public static final String actionBlockyInfo = packagePrefix + "blockyinfo";
	public static final String actionFixy		 = packagePrefix + "fixy";

	public static class LicenceKeys {

		static class Placeholders {
			public static final String emptyString = null;
		}


		public static String vddKey				= "vdd";
		public static String idtKey				= "idt";

		public static String vddggppllKey		= "vddggppll";

		public static String lusKey = "lus";

		public static class ProfileDefaults {
			public static final ProjectContext.ItemKind defaultProfile = ProjectContext.ItemKind.Profile;
			
		}

	}

	public static class PackageLists {

		public static class AlarmClockApps {
			public static final String[] alarmClockPackages = {
				"com.android.alarmclock",
				"com.motorola.blur.alarmclock",
				"com.htc.android.worldclock",
				"com.android.deskclock",
				"com.google.android.deskclock",
				"com.sec.android.app.clockpackage",
				"com.placeholderdev.nightclockdonate",
				"com.lge.clock",

				"com.sonyericsson.organizer",

				"com.oneplus.deskclock",

				"com.asus.deskclock",
			};

			/**
			 * Parallel to alarmClockPackages: entry i is package i plus ".ALARM_ALERT", except
			 * entries 5 and 8, which use their own action prefix. Both arrays have 11 entries, so
			 * a new package needs a matching action at the same index.
			 */
			public static final String[] alarmAlertActions = {
				alarmClockPackages[0]+".ALARM_ALERT",
				alarmClockPackages[1]+".ALARM_ALERT",
				alarmClockPackages[2]+".ALARM_ALERT",
				alarmClockPackages[3]+".ALARM_ALERT",
				alarmClockPackages[4]+".ALARM_ALERT",
				"com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT",
				alarmClockPackages[6]+".ALARM_ALERT",
				alarmClockPackages[7]+".ALARM_ALERT",
				"com.sonyericsson.alarm.ALARM_ALERT",
				alarmClockPackages[9]+".ALARM_ALERT",
				alarmClockPackages[10]+".ALARM_ALERT",

			};

			/**
			 * Same index order and the same two exceptions as alarmAlertActions, with
			 * ".ALARM_DONE".
			 */
			public static final String[] alarmDoneActions = {
				alarmClockPackages[0]+".ALARM_DONE",
				alarmClockPackages[1]+".ALARM_DONE",
				alarmClockPackages[2]+".ALARM_DONE",
				alarmClockPackages[3]+".ALARM_DONE",
				alarmClockPackages[4]+".ALARM_DONE",
				"com.samsung.sec.android.clockpackage.alarm.ALARM_DONE",
				alarmClockPackages[6]+".ALARM_DONE",
				alarmClockPackages[7]+".ALARM_DONE",
				"com.sonyericsson.alarm.ALARM_DONE",
				alarmClockPackages[9]+".ALARM_DONE",
				alarmClockPackages[10]+".ALARM_DONE",

			};
		}

		public static class AndroidVersions {
			public static final String[] androidVersionNames = {
				"5.0 / Lollipop",
				"5.1 / Lollipop",
				"6.0 / Marshmallow",
				"7.0 / Nougat",
				"7.1 / Nougat",
				"8.0 / Oreo",
				"8.1 / Oreo",
				"9.0 / Pie",
			};

			/**
			 * Parallel to androidVersionNames: 8 entries each, and the name at i matches the API
			 * level at i, e.g. index 7 pairs "9.0 / Pie" with 28.
			 */
			public static final int[] androidApiLevels = {
				21,
				22,
				23,
				24,
				25,
				26,
				27,
				28,
			};
		}

		public static String dataKey = "data";

		public static String shortKeyA = "a";
		public static String shortKeyK = "k";

		public static String appKey = "app";

	}

	public static class Settings2 {
		/**
		 * Stored as ordinals, so these values shift if the enums' constants are reordered.
		 */
		public static final int containsMode = FilterContext.MatchType.Contains.ordinal();
		public static final int alwaysMode = TimeContext.RunPolicy.Always.ordinal();;

		public static class KidFlags {
			public static int getKidFlag(Context context) {
				// 0 for the kid app, 1 otherwise.
				return Kid.isKidApp(context) ? 0 : 1;
			}
		}
		
		public static class Defaults {
			/**
			 * Also an ordinal, tied to the order of the SortOrder constants.
			 */
			public static final int userLevel = TaskerProfile.SortOrder.User.ordinal();
			/**
			 * The UI is hardware accelerated unless the user turns it off.
			 */
			public static final boolean hardwareAccel = true;
			/**
			 * Computed once when the class initializes, from the theme then in effect; a later
			 * theme change does not update it.
			 */
			public static final boolean enabled = ThemeUtils.isLightThemeNow();
			
			static class ThemeDefaults {
				/**
				 * Tangerine before Pie and Auto from Pie on, stored as the enum ordinal and fixed
				 * at class initialization.
				 */
				public static final int defaultTheme = (com.fenvolia.taskerm.util.AndroidVersions.isBeforePie() ? ThemeUtils.ThemeType.Tangerine : ThemeUtils.ThemeType.Auto).ordinal();			
			}
		}
	}

	static class EmailApps {
		public static final String[] k9Packages = {
			"com.fsck.k9",
			"com.kaitenmail",
			"org.sampledev.k9ForPureWidget",
		};
	}

	static class GrazerIntents {
		public static final String[] grazerIntents = {
			"com.grazerss.SYNC",
			"com.grazerss.CANCEL_SYNC",
			"com.grazerss.UP_SYNC",
		};

	}

	static class DailyRoadsIntents {
		
		public static final String[]  dailyRoadsIntents = {
			"com.dailyroads.intent.action.START_VIDEO",
			"com.dailyroads.intent.action.STOP_VIDEO",
			"com.dailyroads.intent.action.RETAIN_VIDEO",
			"com.dailyroads.intent.action.START_PHOTO",
			"com.dailyroads.intent.action.STOP_PHOTO",
			"com.dailyroads.intent.action.STOP_APP",
		};
	}

	static class OpenWatchIntents {

		public static final String[]  openWatchIntents = {
			"com.smartmadsoft.openwatch.command.BUTTON_PLAYPAUSE",
			"com.smartmadsoft.openwatch.command.BUTTON_FF",
			"com.smartmadsoft.openwatch.command.BUTTON_RW",
			"com.smartmadsoft.openwatch.command.BUTTON_VOLUME_UP",
			"com.smartmadsoft.openwatch.command.BUTTON_VOLUME_DOWN",
		};

	}

	static class KaloerClockIntents {
		
		public static final String[]  kaloerIntents = {
			"org.kaloersoftware.kaloerclock.intents.ALARM_STARTED",
			"org.kaloersoftware.kaloerclock.intents.ALARM_DISMISSED",
			"org.kaloersoftware.kaloerclock.intents.ALARM_SNOOZED",

		};
		
	}

	static class ScreenControlApps {
		public static final String[] screenControlPackages = {
			"com.keyes.screebl.full",
			"org.example.totalscreencontrol",
			"org.example.totalscreen.trial",
		};

		/**
		 * Both strings are built from the first package, so reordering screenControlPackages
		 * changes them.
		 */
		public static final String orientationIntent = screenControlPackages[0]+".api.intent.cmd.BROADCAST_ORIENTATION_STATE";
		public static final String inRangeIntent = screenControlPackages[0]+".api.extra.IN_RANGE_STATUS";

	}

	static class MusicControlApps {
		public static final String[] musicControlPackages = {
			"cz.jhg.musiccontrolwidget",
			"com.batescorp.notificationmediacontrols.alpha",
		};

		/**
		 * Built from the first package in musicControlPackages.
		 */
		public static final String trackInfoIntent = musicControlPackages[0]+".TRACK_INFO";
	}

	static class RootApps {
		public static final String[] rootAppPackages = {
			"com.exampledev.superuser",
			"com.sampleuser.magisk",
			"com.lbe.security.miui"
		};

	}

	static class OcsIntents {
		
		public static final String[] ocsIntents = {
			"ocs.android.pro.SET_AVAILABILITY",
			"ocs.android.pro.LOGIN",
			"ocs.android.pro.LOGOUT",
		};	

		public static final String[] ocsStatuses = {
			"AVAILABLE",
			"BUSY",
			"AWAY",
			"OFFLINE",
		};
	}

	static class PomodroidoIntents {
		
		public static final String[] pomodroidoIntents = {
			"net.artifix.pomodroido.intent.STARTED",
			"net.artifix.pomodroido.intent.ENDED",
		};		
	}

	static class RedditIntents {
		
		public static final String[] redditIntents = {
			"com.demouser.redditnotify.intents.inboxchanged",
			"com.demouser.redditnotify.intents.modmailchanged",
			"com.demouser.redditnotify.intents.karmachanged.link",
			"com.demouser.redditnotify.intents.karmachanged.comment",
		};		

		/**
		 * Parallel to redditIntents: the count extra at i belongs to the intent at i.
		 */
		public static final String[] redditCountExtras = {
			"com.demouser.redditnotify.intents.inboxchanged.count",
			"com.demouser.redditnotify.intents.modmailchanged.count",
			"com.demouser.redditnotify.intents.karmachanged.link.total",
			"com.demouser.redditnotify.intents.karmachanged.comment.total",
		};

		/**
		 * Also parallel to redditIntents; the last two intents have no new-messages extra, marked
		 * by null.
		 */
		public static final String[] redditNewMessageExtras = {
			"com.demouser.redditnotify.intents.inboxchanged.new.messages",
			"com.demouser.redditnotify.intents.modmailchanged.new.messages",
			null,
			null,
		};

	}

	static class GentleAlarmIntents {
		
		public static final String[] gentleAlarmIntents = {
			"com.mobitobi.android.gentlealarm.ALARM_BEGIN",
			"com.mobitobi.android.gentlealarm.ALARM_SNOOZED",
			"com.mobitobi.android.gentlealarm.ALARM_DISMISSED",
		};	

		public static final String[] gentleAlarmTypes = {
			"MAINALARM",
			"PREALARM",
			"SNOOZE",
			"SAFEALARM",
		};

	}

	static class AstridIntents {
		
		public static final String[] astridSyncIntents = {
			"com.todoroo.astrid.gtasks.SYNC",
			"com.todoroo.astrid.producteev.SYNC",
			"com.todoroo.astrid.actfm.SYNC",
		};		
	}

	static class WidgetLockerIntents {
		public static final String[] widgetLockerIntents = {
			"com.teslacoilsw.widgetlocker.intent.LOCKED",
			"com.teslacoilsw.widgetlocker.intent.UNLOCKED",
			"com.teslacoilsw.widgetlocker.intent.HIDDEN",
		};		
	}

	public static void refreshPaths(Context context) {
		// The label is sanitized before it becomes part of a folder path.
		String appName = AppUtil.sanitizeName(PackageUtil.getAppLabel(context));

		picturesDir = "DCIM" + File.separator + appName;
		folderName = appName;
		// The package name is used as is, with no trailing dot, unlike the initial packagePrefix
		// value.
		packagePrefix = context.getPackageName();
	}
}
