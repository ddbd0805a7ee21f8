/*
 * Keeps a process-wide registry of installed plugin apps, split into action, condition and event
 * types, and turns it into intents that edit or fire them. init asks the package manager for the
 * activities that handle each type's edit action. It filters and sorts them, then fills four
 * static maps whose per-type arrays share one index: resolve info, label, hash-based code and
 * label-based old code. Most other methods translate between codes, indices, package/class pairs
 * and delimiter-joined names through those arrays. invalidate marks the arrays stale so the next
 * init rebuilds them. The remaining methods clean up bundles and variables that plugins return,
 * encode variable specs and build search entries for known plugins.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * All state is static and guarded by the class lock through synchronized methods; lookups assume
 * init has already filled the maps for the type they read.
 */
public class ActionLimits {

	/**
	 * The ordinal of each constant indexes EDIT_ACTIONS, TYPE_NAMES, CODE_OFFSETS and the three
	 * *_BY_TYPE tables, so the order of the constants must match the order of those arrays.
	 */
	public enum PluginType {
		Action,
		Condition,
		Event
	};

	/** The plugin types under the name some callers use. */
	public static final class Kind {
		public static final PluginType Action = PluginType.Action;
		public static final PluginType Condition = PluginType.Condition;
		public static final PluginType Event = PluginType.Event;
		private Kind() {}
	}

	/**
	 * One edit intent action per PluginType ordinal: init queries activities for each, and
	 * getEditIntent reuses it as the action of the edit intent.
	 */
	final private static String [] EDIT_ACTIONS = {
		"com.twofortyfouram.locale.intent.action.EDIT_SETTING",
		"com.twofortyfouram.locale.intent.action.EDIT_CONDITION",
		"net.ixletro.android.tasker.ACTION_EDIT_EVENT"
		};

	final private static String [] TYPE_NAMES = {
		"action", 
		"condition", 
		"event"
		};

	/**
	 * Added to every code of the type by calcPluginCode and nameToCode; Action and Condition share
	 * the same offset, so their codes can coincide and every lookup must pass the type.
	 */
	final static private int [] CODE_OFFSETS = {
		1000,
		1000,
		10000
	};
	
	/**
	 * init replaces these four maps together, and for each type their arrays are aligned: position
	 * i in each describes the same edit activity.
	 */
	private static Map<PluginType, List<ResolveInfo>> resolveInfos = null;
	private static Map<PluginType, String []> pluginLabels = null;
	private static Map<PluginType, int []> pluginCodes = null;
	private static Map<PluginType, int []> oldPluginCodes = null;
	/**
	 * Starts true so the first init loads; invalidate sets it again and init clears it after a
	 * rebuild.
	 */
	private static boolean needsReload = true;

	// sort-of-encoded plugin names are a package and class name separated by this
	private static final String DELIMITER = Pattern.quote("\\n***\\n*!&$*;");

	// Plugin labels for known but not installed plugins

	final private static String [] AUTO_PLUGIN_LABELS = {
		"AutoCast",
		"AutoInput",
		"AutoNotification",
		"AutoShortcut",
		"Bluetooth Connect",
		"DashClock",
		"FolderSync",
		"Google Voice Settings",
		"Minimalistic Text",
		"MTK Control",
		"NFC Plugin",
		"Screenshot Easy",
		"Secure Settings",
		"Send/Expect",
		"Servers Ultimate",
		"Synchronize Ultimate",
		"Synker",
		"Task Light",
		"TouchTask",
		"UDP Sender",
		"Wol Wake on Lan Wan",
		};
	/**
	 * Parallel to AUTO_PLUGIN_LABELS and PLUGIN_URLS: entry i of each describes the same known
	 * plugin, and addPluginListItems and getPluginUrl index them together.
	 */
	final private static int [] AUTO_PLUGIN_DESCR_IDS = {
		R.string.plug_descr_autocast,
		R.string.plug_descr_autoinput,
		R.string.plug_descr_autonotification,
		R.string.plug_descr_autoshortcut,
		R.string.plug_descr_btconnect,
		R.string.plug_descr_dashclock,
		R.string.plug_descr_foldersync,
		R.string.plug_descr_gvsettings,
		R.string.plug_descr_mintext,
		R.string.plug_descr_mtkcontrol,
		R.string.plug_descr_nfc,
		R.string.plug_descr_screenshot_easy,
		R.string.plug_descr_securesettings,
		R.string.plug_descr_sendexpect,
		R.string.plug_descr_servers_ultimate,
		R.string.plug_descr_synchronize_ultimate,
		R.string.plug_descr_synker,
		R.string.plug_descr_task_light,
		R.string.plug_descr_touchtask,
		R.string.plug_descr_udpsender,
		R.string.plug_descr_lanwan,
	};
	final private static String [] PLUGIN_URLS = {
		"https://play.google.com/store/apps/details?id=com.fenvolia.autocast",
		"https://play.google.com/store/apps/details?id=com.fenvolia.autoinput",
		"https://play.google.com/store/apps/details?id=com.fenvolia.autonotification",
		"https://play.google.com/store/apps/details?id=com.fenvolia.autoshortcut",
		"http://code.google.com/p/a2dp-connect/",
		"https://play.google.com/store/apps/details?id=net.nurik.roman.dashclock",
		"http://www.tacit.dk/foldersync",
		"http://steelgirderdev.com/steelgirderdev/gvsettings.html",
		"http://wiki.plugin-author.example/tiki-index.php",	
		"https://play.google.com/store/apps/details?id=pt.joaormf.mtkcontrol",
		"https://play.google.com/store/apps/details?id=se.badaccess.locale.nfc",
		"https://play.google.com/store/apps/details?id=com.icecoldapps.screenshoteasy",
		"http://securesettings.intangibleobject.com/",	
		"https://play.google.com/store/apps/details?id=com.asif.plugin.sendexpect",	
		"https://play.google.com/store/apps/details?id=com.icecoldapps.serversultimate",	
		"https://play.google.com/store/apps/details?id=com.icecoldapps.synchronizeultimate",	
		"http://www.afterhoursdevelopers.com/applications/android/synker-android-sync-widget",	
		"https://play.google.com/store/apps/details?id=com.devuni.flashlight.tasklight",
		"https://play.google.com/store/apps/details?id=com.balda.touchtask",
		"https://play.google.com/store/apps/details?id=com.hastarin.android.udpsender",
		"https://play.google.com/store/apps/details?id=com.benfinnigan.wol",
	};

	/**
	 * Same parallel layout as the first group: label, description and link arrays must have equal
	 * length and order.
	 */
	final private static String [] ACTION_LABELS = {
		"AutoRemote",
		"AutoShare",
		"Twilight",	
	};
	final private static int [] ACTION_DESCR_IDS = {
		R.string.plug_descr_autoremote,
		R.string.plug_descr_autoshare,
		R.string.plug_descr_twilight,
	};
	final private static String [] ACTION_URLS = {
		"https://play.google.com/store/apps/details?id=com.fenvolia.autoremote",
		"https://play.google.com/store/apps/details?id=com.fenvolia.autoshare",
		"https://play.google.com/store/apps/details?id=com.terdelle.twilight",
	};
	
	// Extra labels
	
	final private static String [] EXTRA_LABELS = {
		"Aqua Mail",
		"Synchronize Ultimate",
	};
	final private static int [] EXTRA_DESCR_IDS = {
		R.string.plug_descr_aquamail,
		R.string.plug_descr_synchronize_ultimate,
	};
	final private static String [] EXTRA_URLS = {
		"https://play.google.com/store/apps/details?id=org.kman.AquaMail",
		"https://play.google.com/store/apps/details?id=com.icecoldapps.synchronizeultimate"
	};

	/**
	 * Indexed by PluginType ordinal: Action selects the first group, Condition the second and
	 * Event the third; the three *_BY_TYPE tables must list their groups in this same order.
	 */
	final private static String [][] LABELS_BY_TYPE = {
		AUTO_PLUGIN_LABELS,
		ACTION_LABELS,
		EXTRA_LABELS,
	};

	final private static int [][] DESCR_IDS_BY_TYPE = {
		AUTO_PLUGIN_DESCR_IDS,
		ACTION_DESCR_IDS,
		EXTRA_DESCR_IDS,
	};

	final private static String [][] URLS_BY_TYPE = {
		PLUGIN_URLS,
		ACTION_URLS,
		EXTRA_URLS,
	};

	/**
	 * Uses the broadcast receiver path rather than services.
	 */
	public static Intent getPluginIntent(Context context, PluginType type, int pluginCode, Bundle varSet) {
		return getPluginIntent(context, type, pluginCode, varSet, false);
	}

	/**
	 * Builds an explicit intent that fires an action or queries a condition or event of the plugin
	 * behind pluginCode; returns null when the code is unknown, the tables are unloaded, or the
	 * plugin's package does not offer exactly one component.
	 */
	public static synchronized Intent getPluginIntent(Context context, PluginType type, int pluginCode, Bundle varSet, boolean useConfig) {
		Intent intent = null;
		// Maps the saved code to an index into the arrays built by init; -1 means the plugin is
		// gone or the tables are stale.
		int plugIndex = indexOfCode(type, pluginCode, true); 
		if (plugIndex == -1)
			Logger.logWarning("Plugin", "getPluginIntent: unknown code: " + pluginCode);
		else {
			if (resolveInfos == null)
				Logger.logWarning("Plugin", "getPluginIntent: null appInfo");
			else {
				PackageManager pm = context.getPackageManager();

				// start dependent on type
				
				Intent receiverIntent;
				switch (type) {
				case Action:
					// An Action may name its own fire action in varSet; otherwise the default fire
					// action is used. Conditions and events share the query action.
					boolean hasCommand = varSet != null
							&& varSet.containsKey("com.twofortyfouram.locale.intent.extra.ACTION_FIRE");
					receiverIntent = new Intent(
							hasCommand ?
									varSet.getString("com.twofortyfouram.locale.intent.extra.ACTION_FIRE") : 
										"com.twofortyfouram.locale.intent.action.FIRE_SETTING");
					break;
				case Condition:
				case Event:
					receiverIntent = new Intent("com.twofortyfouram.locale.intent.action.QUERY_CONDITION");
					break;
				default:
					Logger.logError("Plugin", "getReceiverIntent: called unhandled type " + type);
					return null;
				}
					
				String pkg = getPackageName(type, plugIndex);
				
				List <ResolveInfo> infos = null;
				
				// get us a list
				
				try {
					// useConfig switches the lookup from broadcast receivers to services, and the
					// same flag later picks serviceInfo over activityInfo.
					if (!useConfig)
						infos = pm.queryBroadcastReceivers(receiverIntent, 0);
					else 
						infos = pm.queryIntentServices(receiverIntent, 0);
				}
				catch (Exception e) {
					Logger.logException("Plugin", "getReceiverIntent:" + pkg, e);
				}
				
				if (AppUtil.isEmpty(infos)) {
					if (!useConfig)
						Logger.logWarning("Plugin", "no receivers for package " + pkg + ", ignoring");
				}
				else {
					Intent match = null;
					int count = 0;
					// Only components in the plugin's own package are considered. count includes
					// components skipped for permission or export, so a package with two receivers
					// yields null even if just one of them qualifies.
					for (ResolveInfo info: infos) {
						ComponentInfo ci = (!useConfig) ? info.activityInfo : info.serviceInfo;
						if (ci.packageName.equals(pkg)) {
							String requiredPerm = (!useConfig) ? info.activityInfo.permission : info.serviceInfo.permission;
							ComponentName cn = new ComponentName(ci.packageName, ci.name);
							if (!PackageUtil.isInstalledInternally(pm, ci.packageName)) 
								Logger.logWarning("Plugin", "warning: plugin package " + ci.packageName + " is not installed internally");
							// Skips a component whose declared permission this process lacks; the
							// pid and uid checked are this process's own.
							if (!TextUtils.isEmpty(requiredPerm)
							&& context.checkPermission(
									requiredPerm, 
									android.os.Process.myPid(),
									android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED)
								Logger.logWarning("Plugin", "receiver " + ci.name + " requires permission " + requiredPerm + " which we don't have");
							else if ((!useConfig) && !PackageUtil.isReceiverExported(pm, cn))
								Logger.logWarning("Plugin", "receiver " + ci.name + " not exported");
							else {
								// The same intent object is reused for each accepted component, so
								// match always refers to it; only the single-component case below
								// returns it.
								receiverIntent.setComponent(new ComponentName(pkg, ci.name));
								receiverIntent.addFlags(Intent.FLAG_FROM_BACKGROUND);
								VariableUtils.PluginIntentHelper.addCapabilities(receiverIntent, 254);
								match = receiverIntent;
							}

							if (match != null) {
								// The plugin app's targetSdkVersion is sent along as an extra.
								int targetSDK = ci.applicationInfo.targetSdkVersion;
								match.putExtra("net.ixletro.android.tasker.EXTRA_TARGET_API", targetSDK);
							}
							
							count++;
						}
					}
					
					// Exactly one component from the package is required; zero or several leave
					// intent null.
					if (count > 1)
						Logger.logWarning("Plugin", "multiple receivers for package " + pkg + ", ignoring");
					else
						intent = match;
				}
				
				// As with the empty-list case, this is logged only on the broadcast path.
				if ((intent == null) && (!useConfig))
					Logger.logWarning("Plugin", "no acceptable receiver for package " + pkg);
			}
		}

		return intent;
	}

	// name in base form (not 'encoded')
	private static synchronized String getPluginLabel(PluginType type, int index) {
		return pluginLabels.get(type)[index];   
	}
	
	/**
	 * On a miss, calls invalidate so that the next init rescans installed plugins, then returns
	 * the placeholder label.
	 */
	public static synchronized String getLabelByCode(PluginType type, int code) {
		int index = indexOfCode(type, code, true);
		if (index == -1) {
			Logger.logWarning("Plugin", "getIndexByCode: no match: type: " + type + " code " + code);
			invalidate();
			Logger.logWarning("Plugin", "glbc: code: " + code);
			return "*Unknown Plugin*";
		} 
		else 
			return getPluginLabel(type, index);
	}

	/**
	 * Same lookup as getLabelByCode for icons; a miss also invalidates the tables and returns
	 * null.
	 */
	public static synchronized Drawable getIconByCode(PluginType type, PackageManager pm, int code) {
		int index = indexOfCode(type, code, true);
		if (index == -1) {
			Logger.logWarning("Plugin", "getIconByCode: no match: type: " + type + " code " + code);
			invalidate();
			return null;
		} else
			return getPluginIcon(type, pm, index);
	}

	/**
	 * Same scan as indexOfCode, but over the label-based old codes; verbose only controls whether
	 * misses are logged.
	 */
	private final static synchronized int indexOfOldCode(PluginType type, int code, boolean verbose) {
		if (oldPluginCodes == null) {
			Logger.logConditional("Plugin", verbose,
					"getIndexByOldCode: old pluginCodes null, type " + type);
		} else if (oldPluginCodes.get(type) == null) {
			Logger.logConditional("Plugin", verbose,
					"getIndexByOldCode: no old pluginCodes, type " + type);
		} else {
			for (int i = 0; i < oldPluginCodes.get(type).length; i++) {
				if (oldPluginCodes.get(type)[i] == code)
					return i;
			}
		}	

		return -1;
	}

	/**
	 * Linear scan over the current codes for the type. The first match wins, so two plugins with
	 * equal codes resolve to the lower index. Returns -1 when the tables are missing or the code
	 * is absent.
	 */
	private final static synchronized int indexOfCode(PluginType type, int code, boolean verbose) {
		if (pluginCodes == null) {
			Logger.logConditional("Plugin", verbose,
					"getIndexByCode: pluginCodes null, type " + type);
		} else if (pluginCodes.get(type) == null) {
			Logger.logConditional("Plugin", verbose,
					"getIndexByCode: no pluginCodes type " + type);
		} else {
			for (int i = 0; i < pluginCodes.get(type).length; i++) {
				if (pluginCodes.get(type)[i] == code)
					return i;
			}
			
			Logger.logConditional("Plugin", 
					verbose,
					"non-existing plugin code type " + type + ": " + code);
		}

		return -1;
	}

	/**
	 * Collects every index whose label equals the given one exactly; labels need not be unique, so
	 * callers get a list, empty when nothing matches.
	 */
	private final static synchronized List<Integer> indicesByLabel(PluginType type, String label) {
		List<Integer> matches = new LinkedList<Integer>();
		if (pluginLabels == null) {
			Logger.logWarning("Plugin", 
					"getIndicesByLabel: pluginLabels null, type " + type);
		} else if (pluginLabels.get(type) == null) {
			Logger.logWarning("Plugin", 
					"getIndicesByLabel: no pluginLabels, type " + type);
		} else {
			for (int i = 0; i < pluginLabels.get(type).length; i++) 
				if (pluginLabels.get(type)[i].equals(label)) 
					matches.add(Integer.valueOf(i));
		}
		return matches;
	}

	/**
	 * Returns 1000 when the type has no code array; an index outside the array throws.
	 */
	public final static synchronized  int getCodeByIndex(PluginType type, int index) {
		if (pluginCodes.get(type) == null) {
			Logger.logWarning("Plugin", "getCodeByIndex: null pluginCodes");
			return 1000;
		} else
			return pluginCodes.get(type)[index];
	}

	public static synchronized void invalidate() {
		needsReload = true;
	}
		
	/**
	 * Returns the edit activity class names for the package in label order, or null rather than an
	 * empty list when there are none.
	 */
	public static synchronized List<String> getEditClassNames(PluginType type, String pkg) {
		List<String> ids = null;

		List<ResolveInfo> infos = getResolveInfosForPackage(type, pkg);
		if (infos != null) {
			for (ResolveInfo info: infos) {
	        	if (info.activityInfo.name != null) {
	        		if (ids == null)
	        			ids = new LinkedList<String>();
	        		ids.add(info.activityInfo.name);
	        	}
	        }
		}
		
		return ids;
	}

	/**
	 * Filters the type's resolve infos by package and keeps label order; returns null when nothing
	 * matches. Requires init to have run.
	 */
	public static synchronized List<ResolveInfo> getResolveInfosForPackage(PluginType type, String pkg) {
		List<ResolveInfo> infos = null;

        for (ResolveInfo rInfo: resolveInfos.get(type)) {
        	if (pkg.equals(rInfo.activityInfo.packageName)) {
        		if (infos == null)
        			infos = new LinkedList<ResolveInfo>();
        		infos.add(rInfo);
        	}
        }
		
		return infos;
	}

	/**
	 * Rebuilds all tables only when needsReload is set. Returns false when the cached tables were
	 * kept, and true when they were rebuilt or no package manager was available.
	 */
	public static synchronized boolean init(Context context) {
		Logger.logInfo("Plugin", "Plugin.init on thread " + Thread.currentThread().getName());

		PackageManager pm = context.getPackageManager();
		boolean wasInvalid = true;
		if (pm == null) 
			Logger.logWarning("Plugin", "init: no package manager"); 
		else if (needsReload) {
			Logger.logInfo("Plugin", "reload plugin data");
		
			resolveInfos = new HashMap<PluginType, List<ResolveInfo>>();
			pluginLabels = new HashMap<PluginType, String[]>();
			pluginCodes = new HashMap<PluginType, int[]>();
			oldPluginCodes = new HashMap<PluginType, int[]>();
	
			for (PluginType type: PluginType.values()) {
				// Each type's edit action finds the edit activities of that type's plugins.
				List<ResolveInfo> infos = pm.queryIntentActivities(new Intent(EDIT_ACTIONS[type.ordinal()]), 0);
				
				// Sorting by label fixes the index order that every later lookup and the log line
				// rely on; null labels sort as empty strings.
				Collections.sort(infos, new Comparator<ResolveInfo>() {
					@Override
					public int compare(ResolveInfo lhs, ResolveInfo rhs) {
						return compareLabels(lhs, rhs);
					}
					public int compareLabels(ResolveInfo lhs, ResolveInfo rhs) {
						String labelL = AppUtil.nullToEmpty(lhs.loadLabel(pm));
						String labelR = AppUtil.nullToEmpty(rhs.loadLabel(pm));
						return labelL.compareTo(labelR);
					}
				});
				
				if (infos == null) {
					infos = new ArrayList<ResolveInfo>();
					Logger.logInfo("Plugin", "no plugins found");
				}
	
				// Drops entries that have no label or whose edit activity is not exported; the i--
				// after remove keeps the loop from skipping the element that shifts into slot i.
				// The debuggable and install-location checks only log.
				for (int i=0; i < infos.size(); i++) {
					ActivityInfo info = infos.get(i).activityInfo;
					boolean ok = true;
					CharSequence label = info.loadLabel(pm);
					if ((label == null) || (label.toString() == null) || (label.toString().length() == 0)) {
						Logger.logWarning("Plugin", "skipping plugin with null or empty label for " + info.packageName);
						ok = false;
					} else if (!PackageUtil.isActivityExported(pm, new ComponentName(info.packageName, info.name))) {
						Logger.logInfo("Plugin", "skipping plugin with unexported edit activity" + info.packageName);
						ok = false;
					}
					
					if (PackageUtil.isDebuggable(pm, info.packageName))
						Logger.logInfo("Plugin", "warning: plugin package " + info.packageName + " is debuggable");
					if (!PackageUtil.isInternalOnly(pm, info.packageName))
						Logger.logInfo("Plugin", "warning: plugin package " + info.packageName + " has Manifest install location not internalOnly");
					
					if (!ok) {
						infos.remove(i);
						i--;
					}
				}
				// The arrays go into the maps before they are filled, which works because the maps
				// hold these same array objects; all four follow the order of infos.
				String [] labels = new String[infos.size()];
				int [] codes = new int[infos.size()];
				int [] oldCodes = new int[infos.size()];
				
				pluginLabels.put(type, labels);
				pluginCodes.put(type, codes);
				oldPluginCodes.put(type, oldCodes);
				resolveInfos.put(type, infos);
				for (int i=0; i < infos.size(); i++) {
					ResolveInfo info = infos.get(i);
					labels[i] = info.activityInfo.loadLabel(pm).toString();
					// Each plugin gets two codes: an old one from its label alone, which lets
					// setMetaData map codes saved that way, and a current one from its package and
					// class.
					oldCodes[i] = nameToCode(type, labels[i]);
					codes[i] = calcPluginCode(
							type, 
							info.activityInfo.packageName,
							info.activityInfo.name);
				}
			
				String msg = TYPE_NAMES[type.ordinal()] + ": ";
				for (int i=0; i < getPluginCount(type); i++)
					msg += (i == 0 ? "" : ", ") + 
						"PLUG " + labels[i] + " (" +
							codes[i] + "/" + oldCodes[i] + ")";
				if (msg.length() > 0)
					Logger.logInfo("Plugin", msg);
			}
	
			needsReload = false;
		}
		else
			wasInvalid = false;
		return wasInvalid;
	}
	
	/**
	 * Turns the result of a plugin's edit activity into a flat bundle; a null intent or one
	 * without extras yields an empty bundle, never null.
	 */
	public static Bundle getResultBundle(Intent result) {
		Bundle varsReturned = null;
		
		if (result == null)
			Logger.logInfo("Plugin", "onActivityResult: null intent back");
		
		// get returned extras
		
		Bundle resultExtras = result != null ? result.getExtras() : null;

		if (resultExtras == null)
			varsReturned = new Bundle();
		else {
			Logger.logInfo("Plugin", "plugin: has extras");
			varsReturned = resultExtras;
			// Values nested under the bundle extra are merged into the top level, the nested key
			// is removed, and the subbundled flag is set to record that layout.
			if (varsReturned.containsKey("com.twofortyfouram.locale.intent.extra.BUNDLE")) {
				Logger.logInfo("Plugin", "deconstruct com.twofortyfouram.locale.intent.extra.BUNDLE");
				Bundle tmp = varsReturned.getBundle("com.twofortyfouram.locale.intent.extra.BUNDLE");
				if (tmp == null)
					Logger.logWarning("Plugin", "com.twofortyfouram.locale.intent.extra.BUNDLE value is null");
				else {
					// putAll can throw when the nested bundle holds a class this app cannot load;
					// the error is logged and the merge skipped.
					try {
						varsReturned.putAll(tmp);
					} catch (Throwable e1) { 		
						Logger.logError("Plugin", 
						"com.twofortyfouram.locale.intent.extra.BUNDLE contains invalid class. Please contact plugin's developer with this error: " + 
						e1.getMessage());
					}
				}
				varsReturned.remove("com.twofortyfouram.locale.intent.extra.BUNDLE");
				varsReturned.putBoolean("net.ixletro.android.tasker.subbundled", true);
			}
			
			// Sanitize plugin bundle: null values become "<null>", the reserved key "class" is removed
			try {
				// Keys are collected in a first pass and changed afterwards, because removing or
				// replacing entries while iterating keySet would break the iterator. Example:
				// {class: x, a: null, b: "y"} ends as {a: "<null>", b: "y"}.
				Set<String> keys = varsReturned.keySet();
				
				if (null != keys  &&  !keys.isEmpty())
				{
					Iterator<String> iter = keys.iterator();
					List<String> keysToFix = new ArrayList<String>();
					List<String> keysToRemove = new ArrayList<String>();
					
					if (null != iter)
					{
						while (iter.hasNext())
						{
							String key = iter.next();
							Object obj = varsReturned.get(key);
							
							if (key.equals("class"))
								keysToRemove.add(key);
							else if (null == obj)
								keysToFix.add(key);
						}
					}
					
					for (String keyToFix : keysToFix)
					{
						varsReturned.remove(keyToFix);
						varsReturned.putString(keyToFix, "<null>");
					}
					
					for (String keyToFix : keysToRemove)
					{
						varsReturned.remove(keyToFix);
						Logger.logWarning("Plugin", "removed reserved key '" + keyToFix + "'");
					}
				}
			} catch (Exception e)
			{
				Logger.logError("Plugin", "exception iterating plugin bundle: " + e.toString());
			}
			
			AppUtil.logBundle("processed plugin bundle", varsReturned);
		}	
		
		return varsReturned;
	}

	/**
	 * Builds the explicit intent that opens a plugin's edit activity. Returns null for an unknown
	 * code, a disabled app or a disabled activity; a missing icon is only logged.
	 */
	public static synchronized Intent getEditIntent(PackageManager pm, PluginType type, int pluginCode, String callingAppName) {
		List<ResolveInfo> resolveInfo = resolveInfos.get(type);
		int plugIndex = indexOfCode(type, pluginCode, true);
		Intent i = null;
		if (plugIndex == -1)
			Logger.logWarning("Plugin", "getEditIntent: unknown code: " + pluginCode);
		else if (resolveInfo == null)
			Logger.logWarning("Plugin", "getEditIntent: null appInfoEdit");
		else {
			ResolveInfo info = resolveInfo.get(plugIndex);
			ComponentName cn = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
			if (!PackageUtil.hasIcon(pm, cn)) 
				Logger.logInfo("Plugin", "getEditIntent: activity has no icon: " + cn);
			if (!PackageUtil.isAppEnabled(pm, cn.getPackageName())) 
				Logger.logWarning("Plugin", "getEditIntent: application not enabled: " + cn.getPackageName());
			else if (!PackageUtil.isActivityEnabled(pm, cn)) 
				Logger.logWarning("Plugin", "getEditIntent: activity not enabled: " + cn);
			else {
				i = new Intent(EDIT_ACTIONS[type.ordinal()]);
				i.setComponent(cn);
				// The breadcrumb extra carries the caller's app name.
				i.putExtra("com.twofortyfouram.locale.intent.extra.BREADCRUMB", callingAppName);
				VariableUtils.PluginIntentHelper.addCapabilities(i, 254);
			}
		}
		return i;
	}

    /**
     * Finds the current code of the edit activity named editClass, limited to pkg unless pkg is
     * null; the first match in label order wins, and every miss returns -1.
     */
    public static synchronized int getCodeByEditClass(PluginType type, String pkg, String editClass) {
			if (editClass == null)
				Logger.logWarning("Plugin", "editClassNameToCode: ignoring null name");
			else {
				List<ResolveInfo> resolveInfo = resolveInfos.get(type);
				if (resolveInfo == null)
					Logger.logWarning("Plugin", "editClassNameToCode: null appInfoEdit");
				else {
					int index = 0;
					for (ResolveInfo info : resolveInfo) {
						if ((pkg == null || pkg.equals(info.activityInfo.packageName))
						&& info.activityInfo.name.equals(editClass))
							return getCodeByIndex(type, index);
						index++;
					}
				}
			}
			
    	switch (type) {
    	case Action: 
    		return -1;
    	case Condition: 
    		return -1;
    	case Event: 
    		return -1;
    	default:
    		return -1;
    	}
    }
		
	/**
	 * Builds the full fire intent only to test it, so the same permission, export and
	 * single-receiver rules apply.
	 */
	public synchronized static boolean canLaunchPlugin(Context context, PluginType type, int code) {
		Intent intent = getPluginIntent(context, type, code, null);
		return (intent != null);
	}

	/**
	 * Measures the bundle's parceled size in bytes; true only below 100000. recycle returns the
	 * Parcel to its pool.
	 */
	public static boolean isBundleSizeOk(Bundle bundle) {
		final int limit = 100000;
		
		Parcel parcel = Parcel.obtain();
		bundle.writeToParcel(parcel, 0);
		boolean withinLimit = parcel.dataSize() < limit;
		parcel.recycle();
		return withinLimit;
	}

	/**
	 * Placeholder breadcrumb: only whether an intent results matters here.
	 */
	public static boolean canEditPlugin(PackageManager pm, PluginType type, int code) {
		return getEditIntent(pm, type, code, "test") != null;
	}

	// prefix is just for logging
	public static Bundle validateReturnedVars(String prefix, Bundle varsReturned) {
		// Keeps only valid string variables from the plugin's variables bundle and expands arrays
		// and lists into indexed entries; returns null when nothing valid remains.
		Bundle varsChecked = VariableUtils.PluginIntentHelper.getVariablesBundle(varsReturned);
		if (varsChecked != null) {
			// Iterates over a copy of the keys, so removals and the indexed entries added below
			// don't disturb the loop.
			for (Object o: varsChecked.keySet().toArray()) {
				String varName = (String)o;
				boolean varOK = true;
				
				if (!VariableUtils.isValidVariableName(varName)) {
					Logger.logWarning("Plugin", varName + ": invalid variable name");
					varOK = false;
				} else {
					Object oVal = varsChecked.get(varName);
					if (oVal == null) {
						Logger.logWarning("Plugin", prefix + ": " + varName + ": null value");
						varOK = false;
					} 
					else if (oVal.getClass() == String.class) {
						// fine		
					} else if (oVal.getClass() == String[].class) {
						// The array is spread into numbered keys and the original key is then
						// dropped by the varOK check; e.g. arr=["a","b"] becomes arr1="a" and
						// arr2="b".
						putStringArrayVars("getReturnedVars: ", varName, (String[])oVal, varsChecked);
						varOK = false;
					} else if (oVal.getClass() == ArrayList.class) {
						TaskerVariables.extractStringListValues("getReturnedVars: ", varName, oVal, varsChecked);
						varOK = false;
					} else {
						Logger.logWarning("Plugin", varName + ": bad class");
						varOK = false;
					}
				}
				
				if (!varOK)
					varsChecked.remove(varName);
			}

			if (varsChecked.size() == 0) {
				Logger.logWarning("Plugin", "no valid variables specified");
				varsChecked = null;
			}
		}
		return varsChecked;
	}

	/**
	 * Writes element i under varName followed by i+1, so numbering starts at 1. A null element
	 * removes that indexed key instead; e.g. ["a", null, "c"] for x sets x1 and x3 and removes x2.
	 */
	private static void putStringArrayVars(String prefix, String varName, String that[], Bundle bundle) {
		Logger.logInfo("Plugin", prefix + "var: " + varName + " extract string array values");
		for (int i = 0; i < that.length; i++) {
			String suffix = varName + String.valueOf(1 + i);
			if (that[i] == null)
				bundle.remove(suffix);
			else
				bundle.putString(suffix, that[i]);
		}
	}

	/**
	 * Indexes the known-plugin tables for the type, not the installed plugins; nothing checks the
	 * bounds.
	 */
	public static String getPluginUrl(PluginType type, int index) {
		return URLS_BY_TYPE[type.ordinal()][index];
	}

	public static String[] getLabelsForType(PluginType type) {
		return LABELS_BY_TYPE[type.ordinal()];
	}

	public static String[] getDescriptions(Resources res, PluginType type) {
		return ResourceStrings.getStrings(res, DESCR_IDS_BY_TYPE[type.ordinal()]);
	}

	/**
	 * Wraps getEditIntent for an activity: shows an error when the plugin can't be edited,
	 * otherwise adds argument flags and the list of local variables the plugin may use.
	 */
	public static Intent createEditIntent(Activity a, PluginType type, FlagParam fp, 
			int plugCode,  ArrayList<String> loadedVNs) {
		Intent intent = ActionLimits.getEditIntent(a.getPackageManager(), type, plugCode,  
    			a.getString(R.string.app_name));
    	if (intent == null) 
    		AppUtil.showErrorRes(a, R.string.err_missing_plugin);
    	else {
	    	if (fp.hasFlags()) {
	    		VariableUtils.PluginIntentHelper.applyFlags(fp.getFlags());
	    		intent.putExtras(fp.toBundle(null, null, null));
	    	}

    		// need to know which variables are about to exist
    		if (!AppUtil.isEmpty(loadedVNs)) {
        		
            	// remove non-local vars
            	// and decode local ones encoded as option=%var
        		for (int i = loadedVNs.size() - 1 ; i >= 0; i--) {
        			// Walks backwards so that removing entry i does not shift entries still to be
        			// visited. Encoded entries are turned back into the bare name and non-local
        			// names are dropped; the caller's list changes in place.
        			String varName = loadedVNs.get(i);
        			boolean warned = false;
        			if (hasVarPrefix(varName)) {
        				varName = extractVarName(varName);
        				warned = true;
        			}
        			if (!TaskerVariables.isLocalName(varName))
        				loadedVNs.remove(i);
        			else if (warned)
        				loadedVNs.set(i, varName);
        		}

    			VariableUtils.setRelevantVariables(intent, AppUtil.toStringArray(loadedVNs));
    		}
    	}
		return intent;
	}

	/**
	 * Takes the text from the last percent sign up to, but not including, the final character.
	 * Example: "key (%abc)" has its last % at 5 and length 10, so substring(5, 9) gives "%abc",
	 * which undoes encodeVarSpec. Without a percent sign the input comes back unchanged.
	 */
	public static String extractVarName(String encodedSpecifier) {
		String varName = encodedSpecifier;
		int percentIndex = encodedSpecifier.lastIndexOf("%");
		if (percentIndex == -1)
			Logger.logWarning("Plugin", "bad encoded plugin var " + encodedSpecifier);
		else 
			varName = encodedSpecifier.substring(
				percentIndex, encodedSpecifier.length() - 1);
		return varName;
	}

	/**
	 * True only when the character occurs after position 0, so a name that begins with it counts
	 * as plain, while "key (%abc)" counts as encoded.
	 */
	public static boolean hasVarPrefix(String varNameOrEncoded) {
		int percentIndex = varNameOrEncoded.indexOf(TaskerVariables.PERCENT_CHAR);
		return percentIndex > 0;
	}

	/**
	 * Reads "var\noption" from specification and returns "optionKey: option (var)", or "optionKey
	 * (var)" when there is no option line; returns null when the first line is not a local
	 * variable name. Example: key "Out" and spec "%res\nResult" give "Out: Result (%res)" if
	 * "%res" passes isLocalName.
	 */
	public static String encodeVarSpec(PluginType type, String optionKey, String specification) {
		String plugVar = null;
		String plugOption = null;
			
		String [] components = specification.split("\n");
		if ((components == null) || (components.length < 1)) {
			// plugVar and plugOption both null
		} else {
			plugVar = components[0];
			if (components.length > 1)
				plugOption = components[1];
		}
		
		if (plugVar != null) {
			if (TaskerVariables.isLocalName(plugVar)) {
				if (plugOption != null)
					plugVar = optionKey + ": " + plugOption + " (" + plugVar + ")";
				else
					plugVar = optionKey + " (" + plugVar + ")";
			} else {
				Logger.logWarning("Plugin", "encodePluginVarSpec: not a local var: " + plugVar);
				plugVar = null;
			}
		} else {
			Logger.logWarning("Plugin", "encodePluginVarSpec: bad plugin relevant var spec: " + specification);
			plugVar = null;
		}
		
		return plugVar;
	}

	// return intent to start when action/event complete
    public static Intent createPluginFinishedIntent(Context c, int actionID) {
        // Targets this app's always-on receiver; the action ID travels as the URI "actionid:<id>",
        // which getIdFromIntent parses back.
        Intent rm = new Intent("net.ixletro.android.tasker.ACTION_PLUGIN_FINISHED");
        rm.setClassName(c.getPackageName(), ReceiverStaticAlwaysOn.class.getName());
        rm.setData(Uri.parse("actionid:" + actionID));
        return rm;
    }

	/**
	 * Applies the plugin's returned variables to localVars: strings are set, arrays and lists
	 * become indexed entries, and a null value deletes the simple variable or, if there is none,
	 * its indexed ones. Invalid names and other value types are skipped.
	 */
	public static void getReturnedVars(Bundle extras, Bundle localVars) {
		extras = VariableUtils.PluginIntentHelper.getVariablesBundle(extras);
		if (extras != null) {
			for (String varName: extras.keySet()) {
				if (!VariableUtils.isValidVariableName(varName)) {
					Logger.logWarning("Plugin", "getReturnedVars: invalid variable name: " + varName);
					continue;
				}
				
				Object oVal = extras.get(varName);
				if (oVal == null) {
					if (localVars.containsKey(varName)) {
						Logger.logInfo("Plugin", "getReturnedVars: var: " + varName + " null, delete from local vars");
						localVars.remove(varName);
					} else {
						Logger.logInfo("Plugin", "getReturnedVars: var: " + varName + " null, no simple value, try delete array indices");
						TaskerVariables.clearIndexedVars(null, varName, localVars);
					}
				}
				else { 
					if (oVal.getClass() == String.class) {
						String val = (String)oVal;
						Logger.logInfo("Plugin", "getReturnedVars: var: " + varName + " set: " + val);
						localVars.putString(varName, val);
					} else if (oVal.getClass() == String[].class) {
						putStringArrayVars("getReturnedVars: ", varName, (String[])oVal, localVars);
					} else if (oVal.getClass() == ArrayList.class) {
						TaskerVariables.extractStringListValues("Plugin/getReturnedVars: ", 
								varName, oVal, localVars);
					} else
						Logger.logWarning("Plugin", "getReturnedVars: var: " + varName + ": value not a string");
				}
			}	
		}
		
	}

    /**
     * Reads the number after "actionid:", so "actionid:42" gives 42; returns Integer.MAX_VALUE
     * when the data, its scheme-specific part or a parsable number is missing.
     */
    public static int getIdFromIntent(Intent intent) {
        // get ID
        int rid = Integer.MAX_VALUE;
        Uri u = intent.getData();
        if (u == null)
            Logger.logWarning("Plugin", "getIDFromIntent: no data in intent");
        else {
            String id = u.getSchemeSpecificPart();
            if (id == null)
                Logger.logWarning("Plugin", "getIDFromIntent: no ID in uri: " + u);
            else {
                Integer _id = AppUtil.parseIntOrNull(id);
                if (_id == null)
                    Logger.logWarning("Plugin", "getIDFromIntent: bad ID: " + id);
                else
                    rid = _id;
            }
        }
        return rid;
    }    

	/**
	 * Adds search entries first for known plugins whose label or description matches, each tagged
	 * installed or not installed, then for installed plugins not already listed. descrs must line
	 * up with knownLabels index by index.
	 */
	public static void addPluginListItems(Context context, FilterContext fc, 
			PluginType type, ContextMatch.MatchType matchType, List<ContextMatch> entries) {
		String [] knownLabels = getLabelsForType(type);
		String [] descrs = getDescriptions(context.getResources(), type);
		Set<String> addedNames = new HashSet<String>();
		String [] installedNames = pluginLabels.get(type);

		for (int i = 0; i < knownLabels.length; i++) {
			if (fc.matchesText(knownLabels[i]) ||
				fc.matchesText(descrs[i])) {
				// A plugin counts as installed when its label exactly equals a loaded plugin
				// label.
				String suffix = " (" + ResourceStrings.getFormattedString(context,
				        (AppUtil.findStringIndex(knownLabels[i], installedNames) == -1) ?
				        		R.string.plugin_not_installed :
				        		R.string.plugin_installed
				        		) + ")";
				ContextMatch cm = new ContextMatch(
						matchType,
						knownLabels[i] + suffix,
						true,
						null);
				cm.details = descrs[i];
				entries.add(cm);
				addedNames.add(knownLabels[i]);
			}
		}
		
		// Null when init has not loaded this type.
		if (installedNames != null) {
			for (int i = 0; i < installedNames.length; i++) {
				String label = installedNames[i];
				if (!addedNames.contains(label)) {
					if (fc.matchesText(label)) {
						ContextMatch cm = new ContextMatch(
								matchType,
								label + " (" + 
								ResourceStrings.getFormattedString(context,
										R.string.plugin_installed
										) + ")",
								true,
								null);
						entries.add(cm);
					}
				}
			}
		}
	}
	
	// unencode the var spec into 0: var name, 1: display name, 2: extra options if present
	// null if bad
	public static String[] parseVarSpec(String encoded) {
		int firstReturn = encoded.indexOf('\n');
		String[] components = null;
		if (firstReturn == -1) 
			Logger.logWarning("Plugin", "bad var spec: no newline" + encoded);
		else if (firstReturn == encoded.length())
			Logger.logWarning("Plugin", "bad var spec: no label" + encoded);
		else {
			String varName = encoded.substring(0, firstReturn);
			encoded = encoded.substring(firstReturn + 1);
			String label = null;
			String extraOptions = null;
			int componentCount = 0;
			
			int secondReturn = encoded.indexOf('\n');
			if (secondReturn == -1) {
				Logger.logWarning("Plugin", "bad var spec: no newline" + encoded);
			}
			else {
				label = encoded.substring(0, secondReturn);
				componentCount = 2;
				if (encoded.length() > secondReturn) {
					extraOptions = encoded.substring(secondReturn + 1);
					componentCount = 3;
				}
			}
			
			if (componentCount > 0) {
				components = new String[componentCount];
				components[0] = varName;
				components[1] = label;
				if (componentCount > 2)
					components[2] = extraOptions;
			}
		}
		
		return components;
	}

	/**
	 * Renders each relevant variable spec as HTML: name in bold, label on the next line, extra
	 * options in italics, with paragraph breaks between specs. The result is appended to the view,
	 * after a blank line when the view already has text.
	 */
	public static void showVarSpecs(TextView tv, Bundle b) {
		String [] varSpecs = VariableUtils.getRelevantVariables(b);
		
		if (varSpecs.length > 0) {
			StringBuilder html = new StringBuilder();
			
			for (String spec : varSpecs) {
				if (html.length() > 0)
					html.append("<P/>");
				
				String [] specComponents = parseVarSpec(spec);
				if (specComponents != null) {
					html.append("<b>");
					html.append(specComponents[0]);
					html.append("</b><br>");
					html.append(specComponents[1]);
					if (specComponents.length > 2) {
						html.append("<br>");
						html.append("<i>");
						html.append(specComponents[2]);
						html.append("</i>");
					}
				}
			}

			CharSequence current = tv.getText();
			if (current != null) {
				CharSequence separator = "\n\n";
				if (current.length() > 0)
					tv.append(separator);
			}
			tv.append(Html.fromHtml(html.toString()));
		}
	}

	/**
	 * Styles a plugin argument's label by the argument's flags (FlagParam.getIconInfo), read as a
	 * typeface style: bold, italic, both or, with neither bit, normal.
	 */
	public static void styleLabel(TextView tv, int flags) {
		// Only the two low style bits are kept; e.g. flags 6 & 3 gives 2, italic.
		tv.setTypeface(Typeface.defaultFromStyle(flags & Typeface.BOLD_ITALIC));
	}

	/**
	 * Splits a delimiter-joined package/class name and reports whether that exact edit activity is
	 * loaded; a name that doesn't split into exactly two parts gives false.
	 */
	public static synchronized boolean hasPluginLabel(PluginType type, String encodedPackage) {
		String[] components = splitPluginName(encodedPackage);
		if (components == null) {
			Logger.logWarning("Plugin", "hfc: unknown label type " + type + " / " + encodedPackage);
			return false;
		} else
			return getIndexByPackageAndClass(type, components[0], components[1]) != -1;
	}


	private static synchronized String getEncodedPluginName(PluginType type, int index) {
		return joinPluginName(getPackageName(type, index), getEditClassName(type, index));
	}
	
	public static synchronized String getPluginNameByCode(PluginType type, int pluginCode) {
		int index = indexOfCode(type, pluginCode, true);
		if (index == -1) {
			Logger.logWarning("Plugin", "gflc: type + " + type + " unknown code: " +pluginCode);
			// Unknown codes get a joined placeholder made of "pkg" and "cls" rather than null, so
			// callers can still split the result.
			return joinPluginName("pkg", "cls");
		} else
			return getEncodedPluginName(type, index);
	}

	/**
	 * Returns -1 when the name is malformed or no loaded plugin has that package and class.
	 */
	public static synchronized int getCodeByLabel(PluginType type, String encodedPackage) {
		String[] components = splitPluginName(encodedPackage);
		if (components == null) {
			Logger.logWarning("Plugin", "flc: unknown label type " + type + " / " + encodedPackage);
			return -1;
		} else {
			int index = getIndexByPackageAndClass(type, components[0], components[1]);
			if (index == -1)
				return -1;
			return getCodeByIndex(type, index);
		}
	}

	/**
	 * Same as getPluginNameOrDefault, returning the placeholder label for unknown names.
	 */
	public static synchronized String getPluginName(PluginType type, String savedName) {
		return getPluginNameOrDefault(type, savedName, false);
	}

	public static synchronized String getPluginNameOrDefault(
			PluginType type, String savedName, boolean defaultToName) {
		// Maps a saved joined name to the plugin's display label; an unknown or malformed name
		// gives savedName when defaultToName is set, otherwise the placeholder.
		String[] nameComponents = splitPluginName(savedName);
		String unknown = defaultToName ? savedName : "*Unknown Plugin*";
		if (nameComponents == null) {
			Logger.logInfo("Plugin", "fltl: type: " + type + ": bad fl: " + savedName);
			return unknown;
		} 
		else 
			return getLabelByPackageAndClass(type, nameComponents[0], nameComponents[1], unknown);
	}

	/**
	 * Detects a joined package/class name by the same delimiter text that joinPluginName inserts.
	 */
	public static boolean isEncodedName(String name) {
		return name.contains("\\n***\\n*!&$*;");
	}

	private static String[] splitPluginName(String encoded) {
		// Splits on the quoted delimiter; anything other than exactly two parts, such as a name
		// with no delimiter, yields null.
		String [] nameComponents = encoded.split(DELIMITER);
		if ((nameComponents == null) || (nameComponents.length != 2))
			return null;
		else
			return nameComponents;
	}

	private static String joinPluginName(String pkg, String cls) {
		return pkg + "\\n***\\n*!&$*;" + cls;
	}
	
	// Utility	
	
	public synchronized static int calcPluginCode(PluginType type, String pkg, String cls) {
		// Hashes the type's first letter, the package and the class joined by dots, e.g.
		// "A.pkg.Cls" for an Action, so the code follows identity, not label. A negative hash is
		// made positive, then the type offset is added but capped at Integer.MAX_VALUE. A hash of
		// -5 for an Event gives 5 + 10000 = 10005, while Integer.MAX_VALUE - 3 gains only 3.
		String s = 
			type.toString().substring(0, 1) + "." +
			pkg + "." +
			cls;
		int code = AppUtil.javaHashCode(s);
		int maxCode = Integer.MAX_VALUE;
		int extra = CODE_OFFSETS[type.ordinal()];
		if (code < 0)
			code = Math.abs(code);
		// add the offset, capped so the code doesn't overflow
		code = code + Math.min(maxCode - code, extra); 
		Logger.logInfo("Plugin", "PLUG: calcCode: " + type + ": " + pkg + "/" + cls +
				" -> " + code +
				" in " + Thread.currentThread().getName());
		return code;
	}

	public synchronized static int nameToCode(PluginType type, String name) {
		int code = 0;
		if (name == null)
			Logger.logWarning("Plugin", "nameToCode: type " + type + " null name");
		else {
			// Old-style code from the label alone: positionalCharSum plus the type offset. A null
			// name gives 0.
			code = AppUtil.positionalCharSum(name) + CODE_OFFSETS[type.ordinal()];
		}

		return code;
	}

	public static synchronized String getPackageName(PluginType type, int index) {
		// Nothing checks the bounds or nulls here: the index must come from this type's loaded
		// arrays.
		return resolveInfos.get(type).get(index).activityInfo.packageName;
	}

	public static synchronized int getPluginCount(PluginType type) {
		// Returns 0 when init hasn't loaded the type, so loops bounded by this count do nothing.
		if (pluginLabels == null) {
			Logger.logWarning("Plugin", "noPlugins: null pluginLabels");
			return 0;
		} else if (pluginLabels.get(type) == null) {
			Logger.logWarning("Plugin", "noPlugins: null pluginLabels (" + type + ")");
			return 0;
		}
		return pluginLabels.get(type).length;
	}	
	
	public static synchronized List <String> getPluginPackages(PluginType type) {
		// Distinct packages, ordered by the label order of each package's first plugin; a package
		// with several edit activities appears once.
		List <String> packages = new ArrayList<String>();
		if (pluginLabels == null)
			Logger.logWarning("Plugin", "getPluginPackages: null pluginLabels");
		else {
			for (int i = 0; i < getPluginCount(type); i++) {
				String pkg = getPackageName(type, i);
				if (!packages.contains(pkg))
					packages.add(pkg);
			}
		}
		return packages;
	}
	
	public static synchronized int getPackageCount(PluginType type){
		return getPluginPackages(type).size();
	}

	public static synchronized Drawable getPluginIcon(PluginType type, PackageManager pm, int index) {
	   ResolveInfo info = resolveInfos.get(type).get(index);
	   Drawable icon = info.activityInfo.loadIcon(pm);
	   // Falls back to the resolve info's icon when the activity has none.
	   if (icon == null)
		   icon = info.loadIcon(pm);
	   return icon;
	}

	public static synchronized void sortByLabel(final PluginType type, List<String> displayTextList) {
		
		// Sorts in place, case-insensitively: joined names compare by their resolved label and
		// other strings compare as they are; joined names that no longer resolve compare as the
		// placeholder label.
		Collections.sort(displayTextList, new Comparator<String>() {
			@Override
		    public int compare(String lhs, String rhs) {
		        return compareStrings(lhs, rhs);
		    }
		  
		    public int compareStrings(String lhs, String rhs) {
		        String labelL = ((ActionLimits.isEncodedName(lhs)) ? 
		        		getPluginName(type, lhs): lhs);
		        String labelR = ((ActionLimits.isEncodedName(rhs)) ? 
		        		getPluginName(type, rhs) : rhs);
		        return labelL.compareToIgnoreCase(labelR);
		    }
		});
		
	}
	
	public static synchronized String getEditClassName(PluginType type, int index) {
		return resolveInfos.get(type).get(index).activityInfo.name;
	}

	public static synchronized String getLabelByPackageAndClass(PluginType type, String pkg, String cls, String unknown) {
		// Returns the caller's unknown value, not a fixed placeholder, when no loaded plugin
		// matches.
		int index = getIndexByPackageAndClass(type, pkg, cls);
		if (index == -1) {
			Logger.logWarning("Plugin", "glpe: unknown pkg/cls: " + pkg + " / " + cls);
			return unknown;
		}
		else
			return getPluginLabel(type, index);
	}

	public static synchronized int getIndexByPackageAndClass(PluginType type, String pkg, String cls) {
		// First index whose package and class both equal the given ones; -1 when none match or
		// init never ran.
		int r = -1;
		if (resolveInfos == null)
			Logger.logError("Plugin", "getIndexByPackageAndEditClass: no appInfo");
		else {
			List<ResolveInfo> resolveInfo = resolveInfos.get(type);	
			if (resolveInfo != null) {
				for (int i = 0; i < resolveInfo.size(); i++) {
					ResolveInfo info = resolveInfo.get(i);
					if ((info.activityInfo.packageName != null)
					&& info.activityInfo.packageName.equals(pkg)) {
						if ((info.activityInfo.name != 
								null) 
							&& (info.activityInfo.name.equals(cls))) {
							r = i;
							break;
						}
					} 
				}
			}
		}
		return r;
	}

	public static int getVersionCode() {
		return 3600;
	}

	// common
	
	public static synchronized int setMetaData(ElementHost e, int code, PluginType type) {
		// Reconciles a saved plugin element's code with its stored package and class (args 1 and 2
		// for every current type). It fills in whichever is missing, writes the arguments back and
		// returns the possibly new code.
		int pkgInd;
		int clsInd = 2;
		
		switch (type) {
		case Action: 
		case Condition: 
		case Event: 
			pkgInd = 1;
			break;
		default:
			pkgInd = 0;
			clsInd = 0;
			break;
		}

		String pkg = e.getArg(pkgInd).getString();
		String cls = e.getArg(clsInd).getString();
		
		Logger.logInfo("Plugin", "PLUG setMetaData: start: type: " + type.toString() + " code: " + code + " pkg: " + pkg + " clsOrLabel: " + cls);

		// With no package, cls is treated as a display label; if that is empty too, the code is
		// matched against the old and current codes.
		if (TextUtils.isEmpty(pkg)) {
			if (!TextUtils.isEmpty(cls)) {
				List<Integer> indicies = indicesByLabel(type, cls);
				if (indicies.size() > 0) {
					// Only a single matching label is used; when several match, package, class and
					// code stay as they were.
					if (indicies.size() > 1) 
						Logger.logInfo("Plugin", "PLUG setMetaData: multiple entries found for label " + cls + ", using first");
					else {
						String label = cls;
						// A failed lookup keeps whatever was assigned before the failure; the
						// exception is only logged.
						try {
							int index = indicies.get(0);
							pkg = getPackageName(type, index);
							cls = getEditClassName(type, index);
							code = getCodeByIndex(type, index);
							Logger.logInfo("Plugin", "PLUG setMetaData: derived pkg/cls/code from label " + label);
						} catch (Exception exc) {
							Logger.logErrorException("Plugin", "setMetaData, from multiple entries " + label, exc);
						}
					}
				} else {
					Logger.logWarning("Plugin", "PLUG setMetaData: no label found: " + cls);
				}
			} else {
				// worst case: derive from code
				Logger.logInfo("Plugin", "PLUG setMetaData: no package or label, derive from code");
				// Old label-based codes are checked first. The index found there also indexes the
				// current arrays, so the saved code is swapped for the current one.
				if (isKnownCode(type, code)) {
					// old code
					int oldCode = code;
					try {
						int oldIndex = indexOfOldCode(type, code, true);
						pkg = getPackageName(type, oldIndex);
						cls = getEditClassName(type, oldIndex);
						code = getCodeByIndex(type, oldIndex); 
						Logger.logInfo("Plugin", "PLUG setMetaData: derived pkg/cls/code from old code " + oldCode);
					} catch (Exception exc) {
						Logger.logErrorException("Plugin", "setMetaData, from oldCode " + oldCode, exc);
					}
				}
				else if (hasPluginCode(type, code)) {
					// something that looks like a new code but doesn't have package info
					try {
						int index = indexOfCode(type, code, true);
						pkg = getPackageName(type, index);
						cls = getEditClassName(type, index);
						Logger.logInfo("Plugin", "PLUG setMetaData: turned out to be new code without pkg, added pkg/cls");
					} catch (Exception exc) {
						Logger.logErrorException("Plugin", "setMetaData, from code " + code, exc);
					}
				} else 
					Logger.logInfo("Plugin", "PLUG setMetaData: " + "not old or new code");
			}
		} else {
			// With a package but an unknown code, the code is recovered from package and class.
			// Failing that, cls is read as a label and the first plugin with that label supplies
			// class and code, while the package is kept.
			if (!hasPluginCode(type, code)) {
				Logger.logInfo("Plugin", "PLUG setMetaData: unknown code " + code);
				if (TextUtils.isEmpty(cls))
					Logger.logWarning("Plugin", "PLUG setMetaData: unknown code " + code + " and no label, I surrender");
				else {
					int index = getIndexByPackageAndClass(type, pkg, cls);
					Logger.logInfo("Plugin", "index: " + index);
					if (index != -1) {
						try {
							code = getCodeByIndex(type, index);
							Logger.logInfo("Plugin", "PLUG setMetaData: derived code " + code + " from pkg/class" + pkg + " / " + cls);
						} catch (Exception exc) {
							Logger.logErrorException("Plugin", "setMetaData, from names " + pkg + "/" + cls, exc);
						}
					} else {
						List<Integer> indicies = indicesByLabel(type, cls);
						if (indicies.size() > 0) {
							String label = cls;
							try {
								cls = getEditClassName(type, indicies.get(0));
								code = getCodeByIndex(type, indicies.get(0));
								Logger.logInfo("Plugin", "PLUG setMetaData: derived cls / code from pkg / label");
							} catch (Exception exc) {
								Logger.logErrorException("Plugin", "setMetaData, from names2 " + label, exc);
							}
						}
					}
				}
			}
		}

		// The arguments are rewritten even when nothing was derived.
		e.setStringArg(pkgInd, pkg);
		e.setStringArg(clsInd, cls);
		Logger.logInfo("Plugin", 
				"PLUG setMetaData: end: type: " + type.toString() + 
				" code: " + code + 
				" pkg: " + pkg + 
				" cls: " + cls + 
				" label: " + getLabelByCode(type, code));

		return code;
	}

	public static synchronized boolean hasPluginCode(PluginType type, int code) {
		// Quiet lookup: misses are not logged.
		return indexOfCode(type, code, false) != -1;
	}
	
	// true if the code is an old-style (label based) plugin code
	public static synchronized boolean isKnownCode(PluginType type, int code) {
		return indexOfOldCode(type, code, false) != -1;
	}

	// Queries
	
 	public static synchronized void collectMatchingLabels(PluginType type, String kwd, List<String> matches) {
		// Case-insensitive substring match on display labels; the match adds the joined
		// package/class name at the same index, not the label.
		kwd = kwd.toLowerCase();
	
		String[] encodedLabels = buildPluginLabels(type);
		
		String [] labels = getPluginLabels(type);
		
		for (int i = 0; i < labels.length; i++) {
			if (labels[i].toLowerCase().contains(kwd)) 
				matches.add(encodedLabels[i]);
		}
	}

 	private static String[] getPluginLabels(PluginType type) {
		if (pluginLabels.get(type) == null) {
			Logger.logWarning("Plugin", "getPluginLabels: null");
			return new String[0];
		} else
			return pluginLabels.get(type);
	}
 	/**
 	 * Joined names for every loaded plugin of the type, in the same order as the labels.
 	 */
 	private static String [] buildPluginLabels(PluginType type) {
		if (pluginLabels.get(type) == null) {
			Logger.logWarning("Plugin", "getPluginLabels: null");
			return new String[0];
		} else {
			String [] encoded = new String[pluginCodes.get(type).length];
			for (int i = 0; i < encoded.length; i++) 			
				encoded[i] = getEncodedPluginName(type, i);
			
			return encoded;
		}
	}
}
