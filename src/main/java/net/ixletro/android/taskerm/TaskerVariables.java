/*
 * Resolves, stores and tracks percent-prefixed variables. Global values are strings in one
 * SharedPreferences file from getPrefs. Local ones (names with no uppercase letter) sit in a
 * Bundle the caller passes in. Built-ins listed in VARIABLE_NAMES are read live by
 * getValueOrFallback. replaceVars finds references with VAR_REF_PATTERN and fills each one through
 * getValueOrDefault, which first follows %%-indirection via resolvePrefixedName. Arrays are
 * families of names sharing a base plus a numeric suffix, handled by countIndexed,
 * expandFunctionArgs, insertIndexed and popIndexed. Stores and clears announce changes through
 * broadcastVarIntent, while activeIds records which monitored built-ins are in use.
 */
package net.ixletro.android.taskerm;

import android.app.ActivityManager;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members, so state such as activeIds, the last location fixes and the recorded
 * playing title is shared across the whole process.
 */
public class TaskerVariables {

    /**
     * The percent sign that starts every variable name; storeValueInternal rejects any name that
     * does not begin with it.
     */
    public static final char PERCENT_CHAR = "%".charAt(0);

    /**
     * Indexed by the platform's TelephonyManager SIM state constants 0 to 5 to give %SIMSTATE; any
     * other state is logged and the value falls back.
     */
    private static final String[] SIM_STATES = new String[]{ "unknown", "absent", "pinrequired", "pukrequired", "netlocked", "ready" };

    /**
     * Maps each %VOL* name to the AudioManager stream it reads. getValueOrFallback tests
     * membership here before its index switch, and nameForVolumeStream does the reverse lookup.
     */
    private static final Map<String, Integer> VOLUME_STREAMS = new HashMap<>();

    // order of values below must match that of R.array.variable_names_full
    private final static String VARIABLE_NAMES[] = {
	    "%AIR",
	    "%AIRR",
	    "%BATT",
	    "%BLUE",
	    "%CALS",
	    "%CALTITLE",
	    "%CALDESCR",
	    "%CALLOC",
	    "%CDATE",
	    "%CNAME",
	    "%CNUM",
	    "%CTIME",
	    "%CODATE",
	    "%CODUR",
	    "%CONAME",
	    "%CONUM",
	    "%COTIME",
	    "%CELLID",
	    "%CELLSIG",
	    "%CELLSRV",
	    "%CLIP",
	    "%CPUFREQ",
	    "%CPUGOV",
	    "%DATE",
	    "%DAYM",
	    "%DAYW",
	    "%DEVID",
	    "%DEVMAN",
	    "%DEVMOD",
	    "%DEVPROD",
	    "%DEVTID",
	    "%BRIGHT",
	    "%DTOUT",
	    "%EFROM",
	    "%ECC",
	    "%ESUBJ",
	    "%EDATE",
	    "%ETIME",
	    "%MEMF",
	    "%GPS",
	    "%HEART",
	    "%HTTPR",
	    "%HTTPD",
	    "%HTTPL",
	    "%HUMIDITY",
	    "%IMETHOD",
	    "%INTERRUPT",
	    "%KEYG",
	    "%LAPP",
	    "%FOTO",
	    "%LIGHT",
	    "%LOC",
	    "%LOCACC",
	    "%LOCALT",
	    "%LOCSPD",
	    "%LOCTMS",
	    "%LOCN",
	    "%LOCNACC",
	    "%LOCNTMS",
	    "%MFIELD",
	    "%MTRACK",
	    "%MUTED",
	    "%NIGHT",
	    "%NTITLE",
	    "%PNUM",
	    "%PRESSURE",
	    "%PACTIVE",
	    "%PENABLED",
	    "%ROAM",
	    "%ROOT",
	    "%SCREEN",
	    "%SDK",
	    "%SILENT",
	    "%SIMNUM",
	    "%SIMSTATE",
	    "%SPHONE",
	    "%SPEECH",
	    "%TRUN",
	    "%TNET",
	    "%SMSRF",
	    "%SMSRN",
	    "%SMSRB",
	    "%SMSRD",
	    "%MMSRS",
	    "%SMSRT",
	    "%TEMP",
	    "%TETHER",
	    "%TIME",
	    "%TIMEMS",
	    "%TIMES",
	    "%UIMODE",
	    "%UPS",
	    "%VOICE",
	    "%VOLA",
	    "%VOLC",
	    "%VOLD",
	    "%VOLM",
	    "%VOLN",
	    "%VOLR",
	    "%VOLS",
	    "%WIFII",
	    "%WIFI",
	    "%WIMAX",
	    "%WIN"
	};

    /**
     * Reverse of VARIABLE_NAMES, filled in the static block, so indexOfVarName is a hash lookup.
     * Every numeric id in this class is a position in that array (51 is %LOC, 60 is %MTRACK), so
     * reordering VARIABLE_NAMES shifts all of them.
     */
    public static Map<String, Integer> VARIABLE_INDEXES = new HashMap<>();

    /**
     * Previous fixes kept by updateGpsFix and updateNetworkFix, so they can tell which location
     * variables changed between two fixes.
     */
    private static Location lastGpsFix = null;
    private static Location lastNetworkFix = null;
    /**
     * Added to a GPS fix time to give %LOCTMS. Long.MAX_VALUE means no offset has been set yet,
     * and %LOCTMS then keeps its fallback. It is volatile because setGpsTimeOffset writes it
     * without the class lock.
     */
    private static volatile long gpsTimeOffset = Long.MAX_VALUE;

    /**
     * One slot per built-in, read and written by getIndexedName and setIndexedName; ids outside 0
     * to 103 throw.
     */
    private static String[] indexedValues = new String[VARIABLE_NAMES.length];

    // indexes of built-in variables which need monitoring when used
    private static int MONITORED_IDS[] = {
	    8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
	    39, 40, 44, 59, 63, 60,
	    79, 80, 81, 82, 83, 84,
	    48, 50, 65, 78, 85, 90, 103
    };

    /**
     * Built-in ids that addVarNamesToLists offers when asked for monitored names only, and that
     * isExportedVar tests against; the list is filled in the second static block.
     */
    private static List<Integer> EXPORTED_IDS = new ArrayList<>();

    /**
     * Ids of monitored built-ins currently in use. It is a concurrent set because isActiveId and
     * getActiveIds read it without the class lock.
     */
    private static Set<Integer> activeIds = com.fenvolia.taskerm.util.SystemUtilsKt.newConcurrentSet();

    /**
     * Cached result of isSignatureValid; null until the first call computes it.
     */
    private static Boolean signatureValid = null;

    // title of what Tasker itself is playing, or null
    private static volatile String taskerPlayingTitle = null;

    /**
     * A variable reference is one or more percent signs followed by at least three word
     * characters, where neither the first nor the last of those is an underscore. A full match
     * accepts %abc and rejects %ab and %abc_.
     */
    private static Pattern VAR_PATTERN = Pattern.compile("%+[\\w&&[^_]][\\w0-9]+[\\w0-9&&[^_]]", 0);
    /**
     * The same pattern, optionally followed by one parenthesised argument list with no nested
     * parentheses, as in %arr(1:3).
     */
    private static Pattern VAR_CALL_PATTERN = Pattern.compile("%+[\\w&&[^_]][\\w0-9]+[\\w0-9&&[^_]](\\([^()]*?\\))?", 0);
    /**
     * Also allows up to two leading backslashes, which replaceVars reads as escapes.
     */
    private static Pattern VAR_REF_PATTERN = Pattern.compile("\\\\{0,2}%+[\\w&&[^_]][\\w0-9]+[\\w0-9&&[^_]](\\([^()]*?\\))?", 0);

    static {
	VOLUME_STREAMS.put("%VOLA", AudioManager.STREAM_ALARM);
	VOLUME_STREAMS.put("%VOLC", AudioManager.STREAM_VOICE_CALL);
	VOLUME_STREAMS.put("%VOLM", AudioManager.STREAM_MUSIC);
	VOLUME_STREAMS.put("%VOLN", AudioManager.STREAM_NOTIFICATION);
	VOLUME_STREAMS.put("%VOLR", AudioManager.STREAM_RING);
	VOLUME_STREAMS.put("%VOLS", AudioManager.STREAM_SYSTEM);
	VOLUME_STREAMS.put("%VOLD", AudioManager.STREAM_DTMF);

	// The positions recorded here are the ids used by nameForIndex, by the index switch in
	// getValueOrFallback and by the permission hints.
	for (int ii = 0; ii < VARIABLE_NAMES.length; ii++)
	    VARIABLE_INDEXES.put(VARIABLE_NAMES[ii], ii);
    }

    static {
	// The insertion order is not relied on: isExportedVar only tests membership, and
	// addVarNamesToLists places each id by its label.
	EXPORTED_IDS.add(0);
	EXPORTED_IDS.add(3);
	EXPORTED_IDS.add(8);
	EXPORTED_IDS.add(9);
	EXPORTED_IDS.add(10);
	EXPORTED_IDS.add(11);
	for (int id = 12; id <= 16; id++)
	    EXPORTED_IDS.add(id);
	EXPORTED_IDS.add(17);
	EXPORTED_IDS.add(18);
	EXPORTED_IDS.add(19);
	EXPORTED_IDS.add(20);
	EXPORTED_IDS.add(39);
	EXPORTED_IDS.add(33);
	EXPORTED_IDS.add(34);
	EXPORTED_IDS.add(35);
	EXPORTED_IDS.add(36);
	EXPORTED_IDS.add(37);
	EXPORTED_IDS.add(40);
	EXPORTED_IDS.add(41);
	EXPORTED_IDS.add(42);
	EXPORTED_IDS.add(43);
	EXPORTED_IDS.add(44);
	EXPORTED_IDS.add(46);
	EXPORTED_IDS.add(50);
	EXPORTED_IDS.add(51);
	EXPORTED_IDS.add(52);
	EXPORTED_IDS.add(53);
	EXPORTED_IDS.add(54);
	EXPORTED_IDS.add(55);
	EXPORTED_IDS.add(56);
	EXPORTED_IDS.add(57);
	EXPORTED_IDS.add(58);
	EXPORTED_IDS.add(59);
	EXPORTED_IDS.add(60);
	EXPORTED_IDS.add(63);
	EXPORTED_IDS.add(65);
	EXPORTED_IDS.add(66);
	EXPORTED_IDS.add(67);
	EXPORTED_IDS.add(70);
	EXPORTED_IDS.add(72);
	EXPORTED_IDS.add(76);
	EXPORTED_IDS.add(77);
	EXPORTED_IDS.add(78);
	EXPORTED_IDS.add(85);
	EXPORTED_IDS.add(86);
	for (int id = 79; id <= 84; id++)
	    EXPORTED_IDS.add(id);
	EXPORTED_IDS.add(90);
	EXPORTED_IDS.add(101);
	EXPORTED_IDS.add(92);
	EXPORTED_IDS.add(93);
	EXPORTED_IDS.add(94);
	EXPORTED_IDS.add(95);
	EXPORTED_IDS.add(96);
	EXPORTED_IDS.add(97);
	EXPORTED_IDS.add(98);
	EXPORTED_IDS.add(99);
	EXPORTED_IDS.add(103);
    }

    /**
     * Removes three transient keys from a local-variable bundle; a null bundle is ignored.
     */
    public static void clearTransientExtras(Bundle state) {
        if (state != null) {
            state.remove("%value");
            state.remove("%bpar");
            state.remove("%hide_reason");
        }
    }

    /**
     * Turns a variable name into a Java identifier that VAR_PATTERN would also accept as a name
     * body: at least three characters, word characters only, no leading digit or underscore, and
     * no trailing underscore. Examples: "" becomes "var_" and then "var_a"; "x" becomes "var_x";
     * "1-b" becomes "1_b" and then "a1_b".
     */
    public static final String toJavaIdentifier(String name) {
        if (name.length() < 3) {
            // Short names are padded first. A name that already starts with an underscore only
            // gets "var", so "_x" becomes "var_x" rather than "var__x".
            if (name.startsWith("_")) {
                name = "var" + name;
            } else {
                name = "var_" + name;
            }
        }

        // only letters, digits and underscores (java identifiers also allow various unicode symbols)
        String safe = name.replaceAll("[^\\w0-9_]", "_");

        // must not start with underscore or digit
        char firstChar = safe.charAt(0);
        if (firstChar == '_' || Character.isDigit(firstChar)) {
            safe = "a" + safe;
        }

        // must not end with underscore
        if (safe.charAt(safe.length() - 1) == '_') {
            safe += "a";
        }

        return safe;
    }

    /**
     * Rewrites a single-element array reference as a plain name. %arr(2) becomes %arr2, %arr(<)
     * becomes the name with the highest index, %arr(>) the one with the lowest, and %arr(%i) uses
     * the integer value of %i. The argument text is taken between the last '(' and the final
     * character, so a closing parenthesis is assumed at the end. Any other form, such as a range,
     * comes back unchanged.
     */
    public static String expandArrayIndex(Context ctx, String nameExpr, Bundle localVars) {
        int argsIndex = nameExpr.lastIndexOf("(");

	if (argsIndex != -1) {
	    String argsSpec = nameExpr.substring(argsIndex + 1, nameExpr.length() - 1);
            String base = nameExpr.substring(0, argsIndex);

            Integer index = null;
            // -5 and -6 are the countIndexed modes for the lowest and highest suffix. With %arr1,
            // %arr4 and %arr7 stored, '>' gives 1 and '<' gives 7.
            if (argsSpec.startsWith(">"))       index = countIndexed(ctx, base, -5, localVars);
            else if (argsSpec.startsWith("<"))  index = countIndexed(ctx, base, -6, localVars);
            else if (TextUtils.isDigitsOnly(argsSpec))   index = AppUtil.parseIntOrNull(argsSpec);
            else if (TaskerVariables.matchesVarName(argsSpec)) index = resolveIntArg(ctx, argsSpec, localVars);

            // A null or negative index leaves the expression as it was, so resolveSimpleRef still
            // sees the parentheses and rejects the reference.
            if (index != null && index >= 0)  nameExpr = base + index;
        }

	return nameExpr;
    }

    /**
     * Out-of-range ids are logged and give the placeholder %UNKNOWNVAR instead of throwing.
     */
    public static String nameForIndex(int i) {
        if (i >= VARIABLE_NAMES.length) {
            Logger.error("Variables", "variable index " + i + " too large");
            return "%UNKNOWNVAR";
        }
        if (i < 0) {
            Logger.error("Variables", "variable index " + i + " < 0");
            return "%UNKNOWNVAR";
        }
        return VARIABLE_NAMES[i];
    }

    /**
     * %priority counts as built-in although it is not in VARIABLE_NAMES, so listNonBuiltInNames
     * and getStoredNames leave it out too.
     */
    public static boolean isBuiltInName(String name) {
        return indexOfVarName(name) != -1 || name.equals("%priority");
    }

    /**
     * Every global variable lives in this one private preferences file (mode 0), keyed by its full
     * name including the percent sign.
     */
    public static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(Constants.actionVarry, 0);
    }

    /**
     * Stored global names minus the built-ins; array elements are included.
     */
    public static List<String> listNonBuiltInNames(Context ctx) {
        List<String> result = new ArrayList<>();
        for (String name : getPrefs(ctx).getAll().keySet())
            if (!isBuiltInName(name))
                result.add(name);
        return result;
    }

    /**
     * Stores a built-in by its id through the normal store path, so listeners are notified.
     */
    public static synchronized void storeByIndex(Context ctx, int variableIndex, String value) {
        storeValue(ctx, nameForIndex(variableIndex), value, null);
    }

    /**
     * A notifying store with no bundle, so only global names succeed; a local name is logged and
     * dropped.
     */
    public static synchronized void storeValue(Context ctx, String name, String value, String source) {
        storeValueInternal(ctx, name, value, true, null, source);
    }

    /**
     * Validates the arguments, then writes. Null or empty names, null values and names without a
     * leading percent are logged and ignored. Local names go into args through Task.putLocalVar,
     * and a local name with no args bundle is logged. Global names are committed to the
     * preferences file. With notify set, a set event follows the write.
     */
    public static synchronized void storeValueInternal(Context ctx, String name, String value, boolean notify, Bundle args, String source) {
        String sourceStr = (source == null)
                ? "store:"
                : "store: " + source + ": ";

        if (name == null)
            Logger.warn("Variables", sourceStr + "ignoring null key, value " + value);
        else if (name.length() == 0)
            Logger.error("Variables", sourceStr + "ignoring zero-length key, value " + value);
        else if (value == null)
            Logger.warn("Variables", sourceStr + "ignoring key " + name + " with null value");
        else if (name.charAt(0) != PERCENT_CHAR)
            Logger.error("Variables", sourceStr + "ignoring bad key name " + name + ", value " + value);
        else if (isLocalName(name)) {
            if (args == null)
                Logger.error("Variables", sourceStr + "attempt to store local name (" + name + ") with null bundle");
            else {
                Task.putLocalVar(args, name, value);
                if (notify)
                    sendSetIntentWithBundle(ctx, name, args);
            }
        } else {
            // commit is synchronous, so the stored value is already in place when sendSetBroadcast
            // reads it back for the event.
            getPrefs(ctx).edit().putString(name, value).commit();
            if (notify)
                sendSetBroadcast(ctx, name);
        }
    }

    /**
     * Writes valueList as an array: the first item to name1, the second to name2 and so on, into
     * vars for a local name or in one commit to the file for a global name. Nothing is broadcast.
     * Elements above the list's size are not touched, so storing [a, b] over an existing
     * %arr1..%arr3 leaves %arr3 in place.
     */
    public static synchronized void storeList(Context ctx, String name, List<String> valueList, Bundle vars) {
        if (isLocalName(name)) {
            int ii = 1;
            for (String arrayValue : valueList)
                vars.putString(name + String.valueOf(ii++), arrayValue);
        } else {
            SharedPreferences.Editor edit = getPrefs(ctx).edit();
            int ii = 1;
            for (String arrayValue : valueList)
                edit.putString(name + String.valueOf(ii++), arrayValue);
            edit.commit();
        }
    }

    /**
     * Pairs names with values by position. values must have at least as many entries as names, or
     * get throws.
     */
    public static synchronized void putAllToBundle(List<String> names, List<String> values, Bundle b) {
        int ii = 0;
        for (String name : names) {
            String value = values.get(ii++);
            Logger.debug("Variables", "put " + name + " value " + value);
            b.putString(name, value);
        }
    }

    /**
     * Same pairing as putAllToBundle, written to the preferences file in one commit with no
     * notification.
     */
    public static synchronized void storeAllToPrefs(Context ctx, List<String> names, List<String> values) {
        SharedPreferences.Editor edit = getPrefs(ctx).edit();
        int ii = 0;
        for (String name : names)
            edit.putString(name, values.get(ii++));
        edit.commit();
    }

    public static synchronized void clearByIndex(Context ctx, int index) {
        clearVarWithOptions(ctx, nameForIndex(index), true, true, null);
    }

    /**
     * No bundle is passed here. For a local name, only a stored entry of the same name is removed,
     * and an error is logged. For a global name, the entry is removed from the file and a clear is
     * broadcast.
     */
    public static synchronized void clearVar(Context ctx, String name) {
        clearVarWithOptions(ctx, name, true, true, null);
    }

    /**
     * Clears name from vars and from storage with events on, matching the exact name. An empty
     * name clears everything.
     */
    public static synchronized void clearVarWithOptions(Context ctx, String name, boolean eventUpdate, boolean checkEnabled, Bundle vars) {
        clearVarMatching(ctx, name, false,
                true, // stored and local
                true,  // built in
                true, vars, true);
    }

    /**
     * Clears in two stages. The bundle stage runs for a local name, an empty name (meaning
     * everything) or a pattern, and removes entries from localVars. The storage stage runs for a
     * global name, an empty name or a pattern, and removes matching stored names in one commit.
     * Clear events go out only when eventUpdate is set. When clearBuiltIn is false, built-in names
     * are kept out of both the pattern and the exact clear of stored names.
     */
    public static synchronized void clearVarMatching(Context ctx, String name, boolean pattern,
                                                     boolean clearStored, boolean clearBuiltIn, boolean eventUpdate,
                                                     Bundle localVars, boolean clearMatchAll
    ) {
	int nameLen = name.length();
        boolean localName = isLocalName(name);
        SharedPreferences.Editor edit = null;

        if (localName || nameLen == 0 || pattern) {
            // The scene name is taken only when events are wanted. Once the bundle stage has run,
            // a missing scene turns eventUpdate off for the storage stage too, so pattern and
            // empty-name clears broadcast only when there is a scene.
            String sceneName = eventUpdate && localVars != null && localVars.containsKey("%scene_name")
                    ? localVars.getString("%scene_name")
                    : null;

            // events are only sent when there is a scene to report them to
            eventUpdate = eventUpdate && sceneName != null;

            if (nameLen == 0) {
                // zap 'em all!
                if (localVars != null) {
                    // The keys are captured before clear() empties the bundle.
                    Object[] keys = null;
                    if (eventUpdate)
                        keys = localVars.keySet().toArray();
                    localVars.clear();
                    if (keys != null)
                        for (Object key : keys)
                            sendClearIntentWithBundle(ctx, (String) key, localVars);
                }
            } else if (localVars == null) {
                // With no bundle the local value cannot be reached, so a stored entry of the same
                // name is removed instead.
                Logger.error("Variables", "attempt to clear local variable " + name + " with null bundle");
                if (getPrefs(ctx).contains(name))
                    getPrefs(ctx).edit().remove(name).commit();
            } else if (pattern) {
		// The keys are copied to an array first, so removing entries inside the loop does not
		// disturb the iteration.
		Object[] keys = localVars.keySet().toArray();
		for (Object keyObj : keys) {
		    String key = (String) keyObj;
                    if (ConditionEval.matchesPattern(name, key)) {
                        localVars.remove(key);
			if (eventUpdate) {
			    for (String varName : localVars.keySet())
				sendClearIntentWithBundle(ctx, varName, localVars);
			}
		    }
		}
	    } else {
		localVars.remove(name);
		if (eventUpdate)
		    sendClearIntentWithBundle(ctx, name, localVars);
	    }
	}

        // Stored names are cleared for a global name, an empty name or a pattern, even when the
        // pattern itself looks local.
        if (clearStored) {
            // get rid of stored, if (local and pattern) or global
            if (!localName || nameLen == 0 || pattern) {
                SharedPreferences prefs = getPrefs(ctx);

                // An empty name clears every stored name only when clearMatchAll is set, by
                // becoming the pattern "*". Otherwise it falls through to the exact-name branch
                // below.
                boolean clearAll = (nameLen == 0) && clearMatchAll;
                if (clearAll) {
		    name = "*";
		    pattern = true;
 	        }

                if (pattern) {
                    for (String candidate : getStoredNames(ctx, clearBuiltIn, true))
                        if ((name.equals("*") || ConditionEval.matchesPattern(name, candidate))) {
                            // The editor is created on the first match only and committed once at
                            // the end.
                            if (edit == null)
                                edit = prefs.edit();
                            edit.remove(candidate);
                            if (eventUpdate)
                                sendClearIntent(ctx, candidate);
                        }
                } else {
                    if (!clearBuiltIn && isBuiltInName(name))
                        Logger.warn("Variables", "ignoring attempted clear of built-in variable " + name);
                    else if (prefs.contains(name)) {
                        edit = prefs.edit();
                        edit.remove(name);
                        if (eventUpdate)
                            sendClearIntent(ctx, name);
                    }
                }
                if (edit != null)
                    edit.commit();
            }
        }
    }

    /**
     * Gathers the variable names an action uses into varNames, leaving JSON keys out.
     */
    public static synchronized void collectActionVars(Action actions, Set<String> varNames, boolean gatherBuiltIns, boolean gatherParamVar) {
        collectActionVarsDeep(actions, varNames, gatherBuiltIns, gatherParamVar, false);
    }

    /**
     * Scans the action's arguments by type. Type 1 text, and type 0 integers that hold a variable,
     * go through collectTextVars. Type 5 JSON keys are added only when includeKeysFromJsonTexts is
     * set.
     */
    public static synchronized void collectActionVarsDeep(Action actions, Set<String> varNames, boolean gatherBuiltIns, boolean gatherParamVar, boolean includeKeysFromJsonTexts) {
        for (int i = 0; i < actions.getArgCount(); i++) {
            int argType = actions.getArgType(i);
            if (argType == 1) {
                // string argument
                TextParam stringArg = actions.getStringArg(i);
                if (stringArg == null)
                    Logger.warn("Variables", "checkForVars: no string arg " + i);
                else
                    collectTextVars(stringArg.getValue(), varNames, gatherBuiltIns, gatherParamVar);
            } else if (argType == 0) {
                // integer argument
                IntParam iv = actions.getIntArg(i);
                if (iv.isVariable())
                    collectTextVars(iv.getVariable(), varNames, gatherBuiltIns, gatherParamVar);
            } else if (includeKeysFromJsonTexts && argType == 5) {
                // json variable keys not included in default collection because they aren't like real variables, need special processing elsewhere
                actions.addJsonKeys(varNames, i);
            }
        }

        // The left side of a condition is always scanned; the right side is scanned only when
        // isBinaryOp accepts the operator.
        if (actions.hasConditions())
            for (Condition me : actions.getConditions()) {
                collectTextVars(me.getLhs(), varNames, gatherBuiltIns, gatherParamVar);
                if (ConditionEval.isBinaryOp(me.getOperator()))
                    collectTextVars(me.getRhs(), varNames, gatherBuiltIns, gatherParamVar);
            }
    }

    /**
     * Tests whether text refers to varName. With containsStored, plain references are scanned and
     * an array element also counts: for varName %arr, the text "x %arr12" is a hit. Without it,
     * references with argument lists are scanned and only an exact match counts, so "%arr(2)" is a
     * hit for varName %arr(2) but not for %arr.
     */
    public static boolean containsVarName(String value, String varName, boolean containsStored) {
        if (value != null) {
            Pattern p = containsStored
                    ? VAR_PATTERN
                    : VAR_CALL_PATTERN;

            Matcher m = p.matcher(value);
            while (m.find()) {
                String match = m.group();
                // handles name and name(x) case
                if (match.equals(varName))
                    return true;

                if (containsStored) {
                    // will catch name[digits] and name(
                    if (match.startsWith(varName)) {
                        // The index is in range: match starts with varName and is not equal to it,
                        // so it is longer.
                        char followChar = match.charAt(varName.length());
                        if (followChar == '(' || Character.isDigit(followChar))
                            return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Adds every plain reference in text to varNames, filtered as collectPatternVars describes.
     */
    public static void collectTextVars(String text, Set<String> varNames, boolean gatherBuiltIns, boolean gatherParamVar) {
        collectPatternVars(VAR_PATTERN, text, varNames, gatherBuiltIns, gatherParamVar);
    }

    /**
     * Adds each match of p to varNames. A match is skipped if it is a built-in and gatherBuiltIns
     * is false, or if it is a local name and gatherParamVar is false. A null text adds nothing.
     * Example: with both flags false, "%TIME %abc %Total" adds only %Total.
     */
    public static void collectPatternVars(Pattern p, String text, Set<String> varNames, boolean gatherBuiltIns, boolean gatherParamVar) {
        if (text != null) {
            Matcher m = p.matcher(text);
            while (m.find()) {
                String name = m.group();
                // for %par%1 style variable, where we already have the % part, don't add another
                if (name.charAt(0) != PERCENT_CHAR)
                    name = "%" + name;
                if ((gatherBuiltIns || !isBuiltInName(name))
                        &&
                    (gatherParamVar || !isLocalName(name)))
                    varNames.add(name);
            }
        }
    }

    /**
     * Forgets every monitored id; the scanning methods add them back.
     */
    public static synchronized void clearActiveIds() {
        activeIds.clear();
    }

    /**
     * Looks through an action's text arguments and conditions for monitored built-ins, using
     * hasTextVars. With oneIsEnough it stops at the first hit. Otherwise it scans everything, so
     * that each monitored id found is added to activeIds, and it returns whether any was found.
     */
    public static synchronized boolean hasActionVars(Action actions, boolean oneIsEnough) {
        boolean found = false;

        for (int i = 0; i < actions.getArgCount(); i++)
            if (actions.getArgType(i) == 1) {
                TextParam stringArg = actions.getStringArg(i);
                if (stringArg == null) {
                    Logger.warn("Variables", "checkMon(HA,jT): no string arg " + i);
                    continue;
                }
                String text = stringArg.getValue();

                if (text == null)
                    Logger.warn("Variables", "scanForVars: ignoring null string arg");
                else if (hasTextVars(text, oneIsEnough)) {
                    found = true;
                    if (oneIsEnough)
                        break;
                }
            }

        // Conditions are skipped only when a hit is already found and one hit is enough.
        if (!found || !oneIsEnough)
            if (actions.hasConditions())
                for (Condition me : actions.getConditions()) {
                    found |= hasTextVars(me.getLhs(), oneIsEnough);
                    if (ConditionEval.isBinaryOp(me.getOperator()))
                        found |= hasTextVars(me.getRhs(), oneIsEnough);
                    if (found && oneIsEnough)
                        break;
                }

        return found;
    }

    public static boolean hasTextVars(String text, boolean oneIsEnough) {
        return matchesActiveVars(VAR_PATTERN, text, oneIsEnough);
    }

    /**
     * Sets found for each reference to a built-in whose id appears in MONITORED_IDS. With anyCount
     * the scan stops at the first such name without recording it. Otherwise the id goes into
     * activeIds and the scan continues. Example: "%CNAME rang" finds %CNAME, id 9, which is
     * monitored.
     */
    public static boolean matchesActiveVars(Pattern p, String text, boolean anyCount) {
        boolean found = false;
        Matcher m = p.matcher(text);
        while (m.find()) {
            String name = m.group();
            // for %par%1 style variable, where we already have the % part, don't add another
            if (name.charAt(0) != PERCENT_CHAR)
                name = "%" + name;
            if (isBuiltInName(name) && !activeIds.contains(name)) {
                int id = TaskerVariables.indexOfVarName(name);
                if (AppUtil.indexOfInt(id, MONITORED_IDS) != -1) {
                    found = true;
                    if (anyCount)
                        break;
                    activeIds.add(id);
                }
            }
        }
        return found;
    }

    /**
     * Returns the live shared set, not a copy, so callers see later changes.
     */
    public static Set<Integer> getActiveIds() {
        return activeIds;
    }

    public static boolean isActiveId(int id) {
        return activeIds.contains(id);
    }

    /**
     * Tests the whole string, so "%abc" passes while "%abc(1)" and "x%abc" fail.
     */
    public static boolean matchesVarName(String text) {
        return VAR_PATTERN.matcher(text).matches();
    }

    public static boolean matchesCallName(String text) {
        return VAR_CALL_PATTERN.matcher(text).matches();
    }

    /**
     * True only for a call form that actually carries an argument list, such as %arr(1) but not
     * %arr.
     */
    public static boolean isCallWithArgs(String text) {
        return matchesCallName(text) && text.contains("(");
    }

    /**
     * Accepts a plain reference, or a call whose argument is one of these: a count (#), the
     * highest or lowest index (#<, #>), the shortcuts < and >, a content search (#?...), digits,
     * or one variable name. %arr(2) and %arr(%i) pass; %arr(1:3) and %arr() fail.
     */
    public static boolean isSimpleCall(String text) {
        boolean result = false;

        if (matchesCallName(text)) {
            result = true;
            int lparenIndex = text.lastIndexOf("(");
            if (lparenIndex != -1) {
                String argsSpec = text.substring(lparenIndex + 1, text.length() - 1);

                // simple check: counter, bound, numeric value or variable
                result = !TextUtils.isEmpty(argsSpec)
                        &&
                        (argsSpec.equals("#")
                        ||
                        argsSpec.equals("#<")
                        ||
                        argsSpec.equals("#>")
                        ||
                        argsSpec.equals("<")
                        ||
                        argsSpec.equals(">")
                        ||
                        argsSpec.startsWith("#?")
                        ||
                        TextUtils.isDigitsOnly(argsSpec)
                        ||
                        matchesVarName(argsSpec));
            }
        }

        return result;
    }

    /**
     * True when the first reference found is local, so "%abc then %TIME" passes but "%TIME then
     * %abc" does not.
     */
    public static boolean firstVarIsLocal(String text) {
        Matcher m = VAR_PATTERN.matcher(text);
        return m.find() && isLocalName(m.group());
    }

    /**
     * A null-tolerant search for any reference anywhere in s.
     */
    public static boolean containsVarRef(String s) {
        return s != null && VAR_PATTERN.matcher(s).find();
    }

    /**
     * Expands every reference in name against localVars in one pass; unset references stay as
     * written.
     */
    public static synchronized String getValueWithBundle(Context ctx, String name, Bundle localVars) {
        return expandVars(ctx, name, false, localVars);
    }

    /**
     * No bundle is passed, so local references cannot resolve and stay as written, while built-ins
     * and globals are filled in.
     */
    public static synchronized String getValue(Context ctx, String text) {
        // complete string, global vars only, single pass
        return replaceVars(ctx, text, false, false, true, false, null, null);
    }

    /**
     * test is passed on as forMatch, so an unset reference turns into "0" instead of staying in
     * the text; resolveIntArg relies on this.
     */
    public static synchronized String expandVars(Context ctx, String text, boolean test, Bundle localVars) {
        // complete string, all vars, single pass
        return replaceVars(ctx, text, test, false, true, false, null, localVars);
    }

    /**
     * Replaces references in text and returns the result, scanning with VAR_REF_PATTERN and
     * rebuilding the string on each pass. With repeat there are up to five passes. Early passes
     * fill in only plain local and global names and defer built-ins, escaped references and
     * multi-value array calls, so values that themselves contain references are expanded on the
     * next pass. Once a pass changes nothing, the next one becomes the final pass and resolves
     * everything deferred. Without repeat, the single pass is the final one. Null or empty text is
     * returned as it is.
     */
    public static synchronized String replaceVars(Context ctx, String text, boolean forMatch, boolean localOnly, boolean allowParam, boolean repeat, TextFormat.Format format, Bundle localVars) {
	String result = text;
	boolean changed = true;

        int maxIterations;

        if (repeat)
            maxIterations = 5;
        else
            maxIterations = 1;

        // set once something (built-in, multi-value or escaped reference) is left for the final pass
        boolean containedOperat = false;
        boolean reachedMax = false;
        int iteration = 0;
        // The loop runs while passes remain and the last pass either changed or deferred
        // something, as long as no %% indirection has failed.
        while (iteration < maxIterations && ((changed || containedOperat) && !reachedMax))
	{
            // passes count from 1, the pass numbered maxIterations is the final one
            int pass = iteration + 1;
	    // A pass that follows an unchanged pass jumps to the final pass number. Example with
	    // repeat and %a holding "%TIME": pass 1 turns %a into %TIME, pass 2 only defers %TIME, and
	    // the next pass is numbered 5 and reads the clock.
	    if (changed)
		changed = false;
	    else
		pass = maxIterations;

	    try {
        	if (TextUtils.isEmpty(result))
        	    return result;

        	Matcher m = VAR_REF_PATTERN.matcher(result);
		StringBuilder sb = new StringBuilder();

		int lastPos = 0;
		while (m.find()) {
		    int matchStart = m.start();
		    int matchEnd = m.end();

		    sb.append(result.substring(lastPos, matchStart));
		    lastPos = matchEnd;

		    String varString = m.group();
		    char firstChar = varString.charAt(0);
		    String repl = null;

		    // Escapes. Two backslashes emit one backslash, and the reference after them is still
		    // expanded. A single backslash is kept, deferring the reference, until the final pass,
		    // which emits the reference without the backslash: \%abc becomes %abc.
		    if (firstChar == '\\') {
                        char followChar = varString.charAt(1);
                        if (followChar == '\\') {
                            sb.append("\\");
                            varString = varString.substring(2);
                        } else if (pass == maxIterations)
                            repl = varString.substring(1);
                        else
                            containedOperat = true;
		    } else if (isDoublePercentPrefixed(varString)) {
                        // prefix, substring after prefix is not necessarily a valid variable name.  don't add % at start
                        String oldVarString = varString;
			// Indirection. For %%name, the part after the first percent sign is expanded on its
			// own to get the real name, and any argument list is carried over: if %name holds
			// "count", %%name(2) becomes %count(2). A null or invalid result ends all further
			// passes.
			String varName = varString.substring(1);
			String callArgs = null;
			int lparenIndex = varName.indexOf('(');
			if (lparenIndex != -1) {
			    callArgs = varName.substring(lparenIndex, varName.length());
			    varName = varName.substring(0, lparenIndex);
			}
			String resolvedName = replaceVars(ctx, varName, false, localOnly, true, false, null, localVars);
                        if (resolvedName == null) {
                            Logger.warn("Variables", "doReplacements: " + oldVarString.substring(1) + " didn't resolve");
                            repl = result;
                            reachedMax = true;
                            varString = oldVarString;
                        } else {
                            varString = "%" + resolvedName;
                            if (!matchesCallName(varString)) {
                                Logger.warn("Variables", "doReplacements: " + oldVarString.substring(1) + " resolved to invalid variable name " + varString);
                                repl = result;
                                reachedMax = true;
                                varString = oldVarString;
                            } else if (callArgs != null)
                                varString += callArgs;
                        }
                    }

		    // Choosing the replacement: in a local-only scan, non-local names are kept; built-ins
		    // wait for the final pass; calls expand through expandFunctionArgs and their values
		    // are comma-joined; plain names are looked up, and an empty value becomes "0" when
		    // forMatch is set or otherwise leaves the reference in place.
		    if (repl == null) {
			if (localOnly && !isLocalName(varString))
			    repl = varString;
			else if (pass != maxIterations && isBuiltInName(varString))
			    containedOperat = true;
			else if (varString.contains("(")) {
                            // Example: with %arr1=a and %arr2=b, %arr(:) gives [a, b]. It is
                            // deferred on an early pass and joined to "a,b" on the final one.
                            List<String> substValues = expandFunctionArgs(ctx, varString, localVars);
                            if (substValues.size() >= 2 && pass != maxIterations)
                                containedOperat = true;
                            else
                                repl = AppUtil.joinWithSeparatorList(",", substValues);
                        } else {
			    repl = getValueOrDefault(ctx, varString, "", allowParam, localVars);
			    if (TextUtils.isEmpty(repl) || repl.equals(""))
                                repl = forMatch ? "0" : null;
                        }
		    }

		    if (repl == null)
			sb.append(varString);
		    else {
			// In JSON mode each replacement is escaped before it is inserted, so values can sit
			// inside a JSON string.
			if (TextFormat.Format.JSON.equals(format))
                            repl = AppUtil.jsonEscape(repl, false);
			sb.append(repl);
                    }

		    if (repl != null)
			changed = true;
		}

		// No reference matched, so the text is returned unchanged, which also ends the loop.
		if (lastPos == 0)
		    return new String(result);

		// finish copying from last match to end
		sb.append(result.substring(lastPos, result.length()));

		Logger.debug("Variables", "doreplresult: |" + result + "| -> |" + sb.toString() + "|");
                result = sb.toString();
                // iteration takes the pass number, so after the final pass the loop condition
                // fails.
                iteration = pass;
	    } catch (OutOfMemoryError oome) {
		// can't add memory; use what we got
		Logger.warn("Variables", "doReplacements: OOM at " + result);
                // The text from the last completed pass is returned.
                return result;
	    }
        }
	return result;
    }

    /**
     * Expands an array call such as %arr(1:3) into a list of values. The argument text between the
     * first '(' and the last character selects the result: empty or ':' for all elements; # for
     * the count; #< or #> for the highest or lowest index; < or > for the highest or lowest
     * element; #?pattern for the matching indexes; a:, :b or a:b for ranges; or a single index.
     * Each bound can be digits or a variable, resolved by resolveIntArg.
     */
    public static synchronized List<String> expandFunctionArgs(Context ctx, String name, Bundle vars) {
	// just work on the argument list

	int lparenIndex = name.indexOf("(");
	String argsSpec = name.substring(lparenIndex + 1, name.length() - 1).trim();
        String base = name.substring(0, lparenIndex);
	List<String> values = new ArrayList<>();

	int firstIndex, lastIndex;

	// A lastIndex of -1 marks an open end; below it is replaced by the highest index.
	if (argsSpec.length() == 0 || argsSpec.equals(":")) {
	    lastIndex = -1;
	    firstIndex = 1;
	} else if (argsSpec.equals("#")) {
	    // Values below -1 are countIndexed modes and are answered with a single number instead of
	    // elements: -7 counts, -6 gives the highest index and -5 the lowest.
	    firstIndex = lastIndex = -7;
	} else if (argsSpec.equals("#<")) {
	    firstIndex = lastIndex = -6;
	} else if (argsSpec.equals("#>")) {
	    firstIndex = lastIndex = -5;
        } else if (argsSpec.equals("<")) {
            firstIndex = lastIndex = countIndexed(ctx, base, -6, vars);
        } else if (argsSpec.equals(">")) {
            firstIndex = lastIndex = countIndexed(ctx, base, -5, vars);
	} else if (argsSpec.startsWith("#?")) {
	    if (argsSpec.length() == "#?".length()) {
		Logger.warn("Variables", "empty content specifier");
		firstIndex = lastIndex = -1;
	    } else {
		// The pattern is expanded first, then matched against every element. The result is the
		// ascending list of matching indexes, or ["0"] when nothing matches. With %arr1=red,
		// %arr2=blue and %arr3=red, a pattern matching only red gives [1, 3].
		String contentSpec = argsSpec.substring("#?".length());
		List<Integer> matchIndexes = getMatchingIndices(ctx, base, getValueWithBundle(ctx, contentSpec, vars), vars);
		if (matchIndexes.isEmpty())
		    values.add("0");
		else
		    for (Integer matchIndex : matchIndexes)
                        values.add(String.valueOf(matchIndex.intValue()));
		return values;
	    }
	} else if (argsSpec.startsWith(":")) {
	    String indexSpec = argsSpec.substring(1);
            if (TextUtils.isDigitsOnly(indexSpec))
                lastIndex = Integer.parseInt(indexSpec);
            else
                lastIndex = resolveIntArg(ctx, indexSpec, vars);

	    firstIndex = 1;
	} else if (argsSpec.endsWith(":")) {
	    String indexSpec = argsSpec.substring(0, argsSpec.length() - 1);
	    if (TextUtils.isDigitsOnly(indexSpec)) {
		firstIndex = Integer.parseInt(indexSpec);
	    } else {
		firstIndex = resolveIntArg(ctx, indexSpec, vars);
	    }
	    lastIndex = -1;
	} else {
	    int colonSpecIndex = argsSpec.indexOf(":");
	    if (colonSpecIndex != -1) {
		String firstSpec = argsSpec.substring(0, colonSpecIndex);
		String lastSpec = argsSpec.substring(colonSpecIndex + 1);

		if (TextUtils.isDigitsOnly(firstSpec)) {
		    firstIndex = Integer.parseInt(firstSpec);
	        } else {
		    firstIndex = resolveIntArg(ctx, firstSpec, vars);
	        }

		if (TextUtils.isDigitsOnly(lastSpec)) {
		    lastIndex = Integer.parseInt(lastSpec);
	        } else {
		    lastIndex = resolveIntArg(ctx, lastSpec, vars);
	        }
	    } else {
		if (TextUtils.isDigitsOnly(argsSpec)) {
		    lastIndex = Integer.parseInt(argsSpec);
                } else {
		    lastIndex = resolveIntArg(ctx, argsSpec, vars);
                }
		firstIndex = lastIndex;
	    }
	}

	// open-ended range runs to the highest index
	if (lastIndex == -1)
	    lastIndex = countIndexed(ctx, base, -6, vars);

	if (firstIndex != Integer.MAX_VALUE) {
	    if (firstIndex < -1) {
		// Example: with %arr1, %arr2 and %arr5 set, # gives 3, #< gives 5 and #> gives 1.
		int itemCount = countIndexed(ctx, base, firstIndex, vars);
		values.add(String.valueOf(itemCount));
	    } else {
		// Walks from firstIndex to lastIndex in either direction, so %arr(3:1) yields elements 3,
		// 2 and 1. An unset element contributes its own name, such as "%arr2", instead of an empty
		// string.
		for (int itemIndex = firstIndex; firstIndex > lastIndex ? itemIndex >= lastIndex : itemIndex <= lastIndex; itemIndex += firstIndex > lastIndex ? -1 : 1) {
		    String itemName = base + String.valueOf(itemIndex);
		    String itemValue = getValueFromBundleOrStore(ctx, itemName, vars);
		    if (TextUtils.isEmpty(itemValue) || itemValue.equals(""))
                        itemValue = itemName;
                    values.add(itemValue);
		}
	    }
	}

	return values;
    }

    /**
     * Expands spec with test on, so an unset variable reads as "0"; text that is not an integer
     * also gives 0.
     */
    private static int resolveIntArg(Context ctx, String spec, Bundle vars) {
        Integer i = AppUtil.parseIntOrNull(expandVars(ctx, spec, true, vars));
        return i == null ? 0 : i;
    }

    /**
     * Computes the result once and caches it. The default is true. When Kid.isKidApp is false and
     * the package has exactly one signing certificate, the result becomes false if that
     * certificate's hashCode differs from the fixed value. Any failure while reading the package
     * info leaves the result true.
     */
    public static boolean isSignatureValid(Context ctx) {
	if (signatureValid == null) {
	    signatureValid = new Boolean(true);
	    if (!Kid.isKidApp(ctx)) {
		final int tailHash = 362962616;
		PackageManager pm = ctx.getPackageManager();
		try {
		    PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
		    if (info != null && info.signatures != null && info.signatures.length == 1) {
			int sigHash = info.signatures[0].hashCode();
			if (sigHash != tailHash)
			    signatureValid = new Boolean(false);
		    }
		} catch (Exception e) {
		}
	    }
	}
	return signatureValid;
    }

    /**
     * Finds the newest .jpg, by modification time, among the files one level inside the subfolders
     * of DCIM, skipping folders whose names start with a dot. Files directly in DCIM and deeper
     * folders are not examined, and the suffix test is case-sensitive, so only lowercase .jpg
     * counts. Returns null when storage or DCIM is absent or nothing matches.
     */
    private static String findLatestPhotoPath() {
	// looks for newest file ending .jpg within DCIM and returns path or null
	String result = null;
	File storageRoot = AppUtil.getExternalStorageDir();
	if (storageRoot != null) {
	    File top = new File(storageRoot, "DCIM");

	    if (top.exists()) {
		File[] innerFiles = top.listFiles();
		if (innerFiles != null) {
		    long latestTime = 0;
		    for (int i = 0; i < innerFiles.length; i++)	{
			if (innerFiles[i].isDirectory()) {
			    String dirName = innerFiles[i].getName();
			    if (dirName.charAt(0) != '.') {
				File imageDir = new File(top, dirName);
				File[] fileList = imageDir.listFiles();
				if (fileList != null) {
				    for (int j = 0; j < fileList.length; j++)
				    {
					File file = fileList[j];
					String name = file.getName();
					if (file.isFile() && name.endsWith(".jpg")) {
					    if (file.lastModified() > latestTime) {
						latestTime = file.lastModified();
						// The path is built from the folder path after AppUtil.resolveStoragePath,
						// not from the raw File path.
						result = new File(AppUtil.resolveStoragePath(innerFiles[i].toString()), name).toString();
					    }
					}
				    }
				}
			    }
			}
		    }
		}
	    }
	}
	return result;
    }

    /**
     * A raw read with no %% resolution and no built-in lookup. A local name needs a non-null
     * bundle and may give null; an unset global gives "".
     */
    public static synchronized String getStringFromBundleOrStore(Context ctx, String name, Bundle vars) {
	if (isLocalName(name))
	    return vars.getString(name);
	else
	    return getStored(ctx, name);
    }

    /**
     * For a local name, an empty string counts as unset and any non-string value counts as set.
     * For a global name, only presence in the file matters.
     */
    public static synchronized boolean isSetInBundle(Context ctx, String name, Bundle vars) {
	if (isLocalName(name)) {
	    if (vars == null)
		return false;

	    Object value = vars.get(name);
	    if (value instanceof String)
		return !TextUtils.isEmpty((String) value);
	    else
		return value != null;
	} else {
	    return existsStored(ctx, name);
	}
    }

    public static synchronized boolean isSetByIndex(Context ctx, int variableIndex) {
	return existsStored(ctx, nameForIndex(variableIndex));
    }

    public static synchronized boolean existsStored(Context ctx, String name) {
	return getPrefs(ctx).contains(name);
    }

    public static synchronized String getStoredByIndex(Context ctx, int variableIndex) {
	return getStored(ctx, nameForIndex(variableIndex));
    }

    public static synchronized String getStored(Context ctx, String name) {
	return getStoredOrDefault(ctx, name, "");
    }

    /**
     * getString throws ClassCastException when the stored entry is not a string. The entry is then
     * found through getAll and its toString is returned, so a stored integer 5 reads as "5".
     */
    public static synchronized String getStoredOrDefault(Context ctx, String name, String deflt) {
	SharedPreferences prefs = getPrefs(ctx);

	try {
	    return prefs.getString(name, deflt);
	} catch (ClassCastException cce) {
	    Object value = null;
	    for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
		if (entry.getKey().equals(name)) {
		    value = entry.getValue();
		    break;
		}
	    }
	    if (value == null) {
		Logger.warn("Variables", "getStoredValue: " + name + " cce: value null, return default " + deflt);
		return deflt;
	    } else {
		Logger.warn("Variables", "getStoredValue: " + name + ": cce: value is a " + value.getClass().getName() + " (" + value + ")");
		return value.toString();
	    }
	}
    }

    /**
     * Stored names, optionally without built-ins and without names ending in a digit. The digit
     * test looks only at the last character, so with includeArrays false %temp2 is dropped even
     * when no %temp1 exists.
     */
    public static synchronized Set<String> getStoredNames(Context ctx, boolean includeMonitoredVars, boolean includeArrays) {
        Set<String> result = new HashSet<>();
        for (Map.Entry<String, ?> entry : getPrefs(ctx).getAll().entrySet()) {
            String name = entry.getKey();
            if ((includeMonitoredVars || !isBuiltInName(name))
		&&
		(includeArrays || !endsWithDigit(name)))
		result.add(name);
        }
        return result;
    }

    /**
     * Resolves %% indirection, then reads a local name from localVars, or hands a global or
     * built-in name to getValueOrFallback. A failed indirection or a local name missing from the
     * bundle gives deflt.
     */
    public static synchronized String getValueOrDefault(Context ctx, String name, String deflt, boolean allowParam, Bundle localVars) {
        String varName = resolvePrefixedName(ctx, name, localVars, allowParam, "getValueLOrG");
	if (varName == null) {
	    return deflt;
	} else if (isLocalName(varName)) {
	    if (localVars != null && localVars.containsKey(varName))
		return(localVars.getString(varName));
	    else
		return deflt;
	} else {
	    return getValueOrFallback(ctx, varName, deflt);
	}
    }

    /**
     * Value lookup with "" as the default and indirection allowed.
     */
    public static synchronized String getValueFromBundleOrStore(Context ctx, String name, Bundle vars) {
	return getValueOrDefault(ctx, name, "", true, vars);
    }

    public static synchronized String getValueByIndex(Context ctx, int variableIndex) {
	return getValueOrEmpty(ctx, nameForIndex(variableIndex));
    }

    public static synchronized String getValueOrEmpty(Context ctx, String name) {
	return getValueOrFallback(ctx, name, "");
    }

    /**
     * Maps ringer modes to %SILENT text: silent gives "on", vibrate gives "vibrate" and normal
     * gives "off". Any other mode is logged and reads as "off".
     */
    public static String silentModeName(int mode) {
        String result;

	switch (mode){
	case AudioManager.RINGER_MODE_SILENT:  result = "on";      break;
	case AudioManager.RINGER_MODE_VIBRATE: result = "vibrate"; break;
	case AudioManager.RINGER_MODE_NORMAL:  result = "off";     break;
	default:
	    Logger.warn("Variables", "getSilentModeDescr: unknown mode " + mode);
	    result = "off";
	    break;
	}

	return result;
    }

    /**
     * A comma-joined list in a fixed order of wifi, usb and bt. Wifi plus bluetooth gives
     * "wifi,bt"; nothing set gives "".
     */
    public static String connectionTypesDescr(Context ctx, boolean wifi, boolean usb, boolean bluetooth) {
	StringBuilder sb = new StringBuilder();
	if (wifi)
	    sb.append("wifi");
	if (usb) {
	    if (sb.length() > 0)
		sb.append(",");
	    sb.append("usb");
	}

	if (bluetooth) {
	    if (sb.length() > 0)
		sb.append(",");
	    sb.append("bt");
	}

	return sb.toString();
    }

    /**
     * A normal ringer mode is reported as silent when the interruption filter is 2 or 3 (the log
     * calls this priority), so %SILENT then reads "on". Other modes pass through unchanged, and so
     * does normal mode when the filter API is unsupported.
     */
    public static int adjustRingerMode(Context ctx, int ringerMode) {
	if (ringerMode == AudioManager.RINGER_MODE_NORMAL && NotificationListenerInterface.isSupported()) {
	    int interruptFilter = NotificationListenerInterface.getInterruptionFilter(ctx);
	    Logger.debug("Variables", "adjustRingerMode: got filter: " + NotificationListenerInterface.filterName(interruptFilter));

	    if (interruptFilter == 2 || interruptFilter == 3) {
		Logger.debug("Variables", "ringerMode is NORMAL but interrupt filter is PRIORITY, report ON");
		ringerMode = AudioManager.RINGER_MODE_SILENT;
	    }
	}

	return ringerMode;
    }

    /**
     * Gives the live value of a built-in, or the stored string for any other global. A name whose
     * %% indirection fails gives fallback. Each branch returns as soon as it has a value. A branch
     * that cannot get one (no system service, no fix, empty result) drops through to return
     * fallback, and any exception is logged at debug level and also gives fallback.
     */
    public static synchronized String getValueOrFallback(Context ctx, String name, String fallback) {
        if (resolvePrefixedName(ctx, name, null, true, "getValue") == null)
            return fallback;

	String result = fallback;

        int index = indexOfVarName(name);

        try {
            // %LOCPRV is not in VARIABLE_NAMES but is answered here with a fixed value.
            if (name.equals("%LOCPRV")) {
                return "gps";
            } else if (index == 38) { // %MEMF
            	ActivityManager mgr = (ActivityManager) BluetoothCompat.getSystemServiceSafely(ctx, Context.ACTIVITY_SERVICE, "Variables", "getValue/mem");
		if (mgr == null) {
		    Logger.error("Variables", ResourceStrings.getFormattedString(ctx, R.string.err_no_activity_manager));
		} else {
		    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            	    mgr.getMemoryInfo(memInfo);
            	    // Available memory in whole mebibytes, so 1,572,864,000 bytes gives "1500MB".
            	    return Long.toString(memInfo.availMem / (1024 * 1024)) + "MB";
		}
            } else if (index == 49) { // %FOTO
                String photoPath = findLatestPhotoPath();
                if (photoPath != null)
                    return photoPath;
            } else if (VOLUME_STREAMS.containsKey(name)) {
          	// Checked by name instead of index, covering the seven %VOL* variables. A stream the
          	// device lacks throws IllegalArgumentException, which is logged and gives fallback.
          	AudioManager audio = (AudioManager) BluetoothCompat.getSystemServiceSafely(ctx, Context.AUDIO_SERVICE, "Variables", "getValue/vs");

		if (audio == null) {
		    Logger.warn("Variables", ResourceStrings.getFormattedString(ctx, R.string.err_no_audio_manager));
		} else {
		    try {
			return Integer.toString(audio.getStreamVolume(VOLUME_STREAMS.get(name)));
		    } catch (IllegalArgumentException iae) {
			Logger.warn("Variables", "audio stream not present on device: " + name);
		    }
		}
	    } else if (index == 45) { // %IMETHOD
		// The result joins the app label (or the package name), the subtype display name, the mode
		// and the locale with commas, putting "?" in for any empty part.
		InputMethodInfo imi = AppUtil.getCurrentInputMethod(ctx);
		if (imi != null) {
		    PackageManager pm = ctx.getPackageManager();
		    String pkgName = imi.getPackageName();
		    InputMethodSubtype subtype = ((InputMethodManager) BluetoothCompat.getSystemServiceSafely(ctx, Context.INPUT_METHOD_SERVICE, "Variables", "getVal/imm")).getCurrentInputMethodSubtype();
		    CharSequence label = imi.loadLabel(pm);
		    String appNames = label == null ? imi.getPackageName() : label.toString();
		    String mode = subtype.getMode();
		    if (TextUtils.isEmpty(mode))
			mode = "?";

		    String locale = subtype.getLocale();
		    if (TextUtils.isEmpty(locale))
			locale = "?";

		    // try for proper name of method
		    CharSequence x = subtype.getDisplayName(ctx, pkgName, pm.getApplicationInfo(pkgName, 0));
		    String methodName = x == null ? "?" : x.toString();
		    if (TextUtils.isEmpty(methodName))
			methodName = "?";

		    return appNames + "," + methodName + "," + mode + "," + locale;
		}
	    } else if (index == 23) { // %DATE
		return com.fenvolia.taskerm.util.ContextUtils.formatDate(ctx, DateFormatter.now());
            } else if (index == 25) { // %DAYW
                return com.fenvolia.taskerm.util.ContextUtils.getDayOfWeekName(ctx);
            } else if (index == 24) { // %DAYM
                return String.valueOf(DateFormatter.now().get(Calendar.DAY_OF_MONTH));
	    } else if (index == 1) { // %AIRR
	    	// Uses the global settings table when that API is present and the system table
	    	// otherwise; the setting is returned as stored.
	    	ContentResolver resolver = ctx.getContentResolver();
		if (resolver != null) {
		    if (Mirror.GlobalSettingsApi.hasGetInt())
			return Mirror.GlobalSettingsApi.getGlobalString(resolver, "airplane_mode_radios");
		    else
			return android.provider.Settings.System.getString(resolver, "airplane_mode_radios");
		}
	    } else if (index == 0) { // %AIR
		ContentResolver resolver = ctx.getContentResolver();
		if (resolver != null) {
		    // A non-zero setting means airplane mode is on.
		    boolean status = AppUtil.getSystemIntSetting(resolver, "airplane_mode_on") != 0;
		    return onOffName(status);
		}
	    } else if (index == 31) { // %BRIGHT
		ContentResolver resolver = ctx.getContentResolver();
            	if (resolver != null)
		    return String.valueOf(AppUtil.getSystemIntSetting(resolver, "screen_brightness"));
	    } else if (index == 32) { // %DTOUT
		// Example: a timeout of 30000 ms gives "30".
		ContentResolver resolver = ctx.getContentResolver();
            	if (resolver != null) {
		    // stored as ms
		    return String.valueOf(AppUtil.getSystemIntSetting(resolver, "screen_off_timeout") / 1000);
                }
            } else if (index == 39) { // %GPS
                LocationManager lm = (LocationManager) BluetoothCompat.getSystemServiceSafely(ctx, Context.LOCATION_SERVICE, "Variables", "getValue/gps");
		if (lm == null) {
		    Logger.error("Variables", ResourceStrings.getFormattedString(ctx, R.string.err_no_location_manager));
		} else {
		    return onOffName(LocationContext.isProviderEnabled(lm, LocationManager.GPS_PROVIDER));
		}
	    } else if (index == 70) { // %SCREEN
		return onOffName(MonitorService.isRunning(ctx));
	    } else if (index == 72) { // %SILENT
		AudioManager audio = (AudioManager) BluetoothCompat.getSystemServiceSafely(ctx, Context.AUDIO_SERVICE, "Variables", "getValue/sm");
		if (audio == null) {
		    Logger.warn("Variables", ResourceStrings.getFormattedString(ctx, R.string.err_no_audio_manager));
		} else {
		    int mode = audio.getRingerMode();
		    // adjustRingerMode may turn a normal mode into silent while interruptions are
		    // filtered.
		    mode = adjustRingerMode(ctx, mode);
		    return TaskerVariables.silentModeName(mode);
		}
	    } else if (index == 46) { // %INTERRUPT
		int mode = NotificationListenerInterface.getInterruptionFilter(ctx);
		// -1 means the filter could not be read, which leaves the fallback.
		if (mode != -1)
		    return NotificationListenerInterface.filterName(mode);
	    } else if (index == 71) { // %SDK
		return String.valueOf(AppUtil.getSdkVersion());
	    } else if (index == 26) { // %DEVID
		return Build.ID;
	    } else if (index == 30) { // %DEVTID
		TelephonyManager tm = (TelephonyManager) BluetoothCompat.getSystemServiceSafely(ctx, Context.TELEPHONY_SERVICE, "Variables", "getVal/tid");
		if (tm != null) {
		    // From Oreo on, the IMEI is read, falling back to the MEID; earlier releases use
		    // getDeviceId. A null from these calls is returned as null, while a SecurityException
		    // from a missing permission ends in the fallback.
		    if (com.fenvolia.taskerm.util.AndroidVersions.isOreoOrLater()) {
			result = tm.getImei();
			if (result == null)
			    result = tm.getMeid();
			return result;
		    } else
			return tm.getDeviceId();
		}
	    } else if (index == 27) { // %DEVMAN
		return Build.MANUFACTURER;
	    } else if (index == 28) { // %DEVMOD
		return Build.MODEL;
	    } else if (index == 29) { // %DEVPROD
		return Build.PRODUCT;
	    } else if (index == 69) { // %ROOT
		if (StartupInit.isRooted(ctx))
		    return "yes";
		return "no";
	    } else if (index == 91) { // %UPS
		// Seconds since boot, including time spent asleep.
		return Long.toString(SystemClock.elapsedRealtime() / 1000);
	    } else if (index == 89) { // %TIMES
		// as seconds
		return Long.toString(System.currentTimeMillis() / 1000);
	    } else if (index == 88) { // %TIMEMS
		return Long.toString(System.currentTimeMillis());
	    } else if (index == 18) { // %CELLSIG
	    	return String.valueOf(MonitorService.getCellSignal());
	    } else if (index == 19) { // %CELLSRV
                // The service state is shifted by one, so a state of -1 picks the first entry of
                // the string array.
                return ResourceStrings.getStringArray(ctx, R.array.cell_service_states_var)[MonitorService.getCellServiceState() + 1];
	    } else if (index == 17) { // %CELLID
		String cellId = MonitorService.getCellId();
		if (cellId != null)
		    return cellId;
	    } else if (index == 101) { // %WIFI
	    	WifiManager wm = (WifiManager) BluetoothCompat.getSystemServiceSafely(ctx, Context.WIFI_SERVICE, "Variables", "getVal/wifi");
		if (wm == null) {
		    Logger.error("Variables", ResourceStrings.getFormattedString(ctx, R.string.err_no_wifi_manager));
		} else {
		    // Only the fully enabled state counts as on; a wifi radio that is still enabling or
		    // disabling reads as off.
		    boolean wifiEnabled = wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
		    return onOffName(wifiEnabled);
		}
	    } else if (index == 102) { // %WIMAX
		// %WIMAX is on only when the reported state is 3; when the API is absent the value falls
		// back.
		if (Mirror.WimaxApi.isAvailable(ctx))
		    return onOffName(Mirror.WimaxApi.getWimaxState(ctx) == 3);
	    } else if (index == 100) { // %WIFII
	    	// Produces a text report. When connected, it lists the SSID, the BSSID, the IP
	    	// address, a signal level from 0 to 9, the link speed and, if available, the channel.
	    	// Otherwise it gives a similar block for each scan result, separated by blank lines. A
	    	// missing wifi manager returns the error message itself as the value.
	    	WifiManager wm = (WifiManager) BluetoothCompat.getSystemServiceSafely(ctx, Context.WIFI_SERVICE, "Variables", "getVal/wifii");
		if (wm == null) {
		    return ResourceStrings.getFormattedString(ctx, R.string.err_no_wifi_manager);
		}

		ConnectivityManager cm = (ConnectivityManager) BluetoothCompat.getSystemServiceSafely(ctx, Context.CONNECTIVITY_SERVICE, "Variables", "getVal/wifii");
		NetworkInfo niWifi = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean connected = niWifi == null ? false : niWifi.isConnected();

		if (connected) {
		    WifiInfo info = wm.getConnectionInfo();
		    if (info == null) {
			Logger.warn("Variables", "CM reports Wifi connection, but no info");
			return result;
		    }
		    result = ">>> CONNECTION <<<\n\n" + info.getSSID() + "\n\nMac: " + info.getBSSID()
			    + "\nIP : " + AppUtil.formatIpAddress(info.getIpAddress())
			    + "\nSig: " + WifiManager.calculateSignalLevel(info.getRssi(), 10)
			    + "\nSpd: " + info.getLinkSpeed() + "Mbps";

		    if (Mirror.WifiFrequencyApi.hasGetFrequency())
			return result + "\nChl: " + Integer.toString(AppUtil.frequencyToChannel((float) Mirror.WifiFrequencyApi.getFrequency(info)));

                    return result;
		} else {
		    // no connection, return a scan
		    List<ScanResult> wifiList = wm.getScanResults();
		    if (wifiList == null) {
			return result;
		    }

		    result = ">>> SCAN <<<\n\n";
		    int ii = 0;
		    for (ScanResult sr : wifiList) {
			if (ii > 0)
			    result += "\n\n";
			result += sr.SSID + "\nMac: " + sr.BSSID + "\nCap: " + sr.capabilities
				+ "\nSig: " + WifiManager.calculateSignalLevel(sr.level, 10)
				+ "\nChl: " + Integer.toString(AppUtil.frequencyToChannel((float) sr.frequency));
			ii++;
		    }
		    return result;
		}
	    } else if (index == 3) { // %BLUE
		BluetoothAdapter ba;

		// On the main thread, or when the default adapter is not to be used, the adapter comes
		// from BluetoothProfiles.getAdapter. Off the main thread the default adapter is tried
		// first. If that fails, a Looper is prepared for this thread before getAdapter is tried.
		if (!BluetoothProfiles.useDefaultAdapter() || AppUtil.isMainThread()) {
		    ba = BluetoothProfiles.getAdapter(ctx);
		} else {
		    ba = BluetoothProfiles.getDefaultAdapter();
		    Logger.debug("Variables", "have adapter: " + (ba != null));

		    if (ba == null) {
			// adapter lookup needs a Looper on this thread
			Logger.debug("Variables", "bt: prepare looper, Android bug workaround");
			if (Looper.myLooper() == null)
			    Looper.prepare();
			ba = BluetoothProfiles.getAdapter(ctx);
		    }
		}

		if (ba == null) {
		    Logger.error("Variables", ResourceStrings.getFormattedString(ctx, R.string.err_no_bluetooth));
		} else {
		    boolean enabled = ba.isEnabled();

		    // .isEnabled returns true if turning off
		    if (enabled && ba.getState() == BluetoothAdapter.STATE_TURNING_OFF)
			enabled = false;

		    return onOffName(enabled);
		}
            } else if (index == 47) { // %KEYG
                if (KeyguardState.isAvailable(ctx)) {
                    return onOffName(KeyguardState.isLocked());
                } else {
                    Logger.error("Variables", ResourceStrings.getFormattedString(ctx, R.string.err_no_keyguard_manager));
                }
	    } else if (index == 77) { // %TRUN
		String state = ExecuteService.getRunningTaskNames();
		if (!TextUtils.isEmpty(state))
		    return state;
	    } else if (index == 87) { // %TIME
		return DateFormatter.formatTimeOfDay(DateFormatter.now());
	    } else if (index == 20) { // %CLIP
                return com.fenvolia.taskerm.clipboard.ClipboardHelper.get(ctx).getText();
	    } else if (index == 48) { // %LAPP
		return com.fenvolia.taskerm.util.VariableValueUtil.getLastApp(ctx);
	    } else if (index == 51 || index == 56) { // %LOC, %LOCN
		// %LOC and %LOCN share this branch: the index picks GPS or network as the provider, and
		// LocationContext.formatLatLong formats the fix.
		Location loc = LocationContext.getLastFix(ctx, index == 51 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
		if (loc != null)
		    return LocationContext.formatLatLong(loc);
            } else if (index == 52 || index == 57) { // %LOCACC, %LOCNACC
		Location loc = LocationContext.getLastFix(ctx, index == 52 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER);
                if (loc != null) {
                    // GPS accuracy is rounded to two places by ConditionEval.roundTo. Network
                    // accuracy is truncated to whole metres, so 12.9 gives "12".
                    if (index == 52)
                        return String.valueOf(ConditionEval.roundTo(loc.getAccuracy(), 2));
                    return Integer.toString((int) loc.getAccuracy());
                }
	    } else if (index == 53) { // %LOCALT
		Location loc = LocationContext.getLastFix(ctx, LocationManager.GPS_PROVIDER);
		if (loc != null)
		    return String.valueOf(loc.getAltitude());
	    } else if (index == 54) { // %LOCSPD
		Location loc = LocationContext.getLastFix(ctx, LocationManager.GPS_PROVIDER);
		if (loc != null)
		    return String.valueOf(loc.getSpeed());
	    } else if (index == 68) { // %ROAM
		TelephonyManager tm = (TelephonyManager) BluetoothCompat.getSystemServiceSafely(ctx, Context.TELEPHONY_SERVICE, "Variables", "getVal/roam");
		return onOffName(tm != null && tm.isNetworkRoaming());
	    } else if (index == 75) { // %SPHONE
		AudioManager audio = (AudioManager) BluetoothCompat.getSystemServiceSafely(ctx, Context.AUDIO_SERVICE, "Variables", "getVal/sp");
		return onOffName(audio != null && audio.isSpeakerphoneOn());
	    } else if (index == 61) { // %MUTED
		AudioManager audio = (AudioManager) BluetoothCompat.getSystemServiceSafely(ctx, Context.AUDIO_SERVICE, "Variables", "getVal/mute");
		return onOffName(audio != null && audio.isMicrophoneMute());
	    } else if (index == 64) { // %PNUM
		TelephonyManager tm = (TelephonyManager) BluetoothCompat.getSystemServiceSafely(ctx, Context.TELEPHONY_SERVICE, "Variables", "getVal/pn");
		if (tm != null)
		    return tm.getLine1Number();
	    } else if (index == 22) { // %CPUGOV
		String govName = CpuFreqUtil.getGovernor(0);
		if (!TextUtils.isEmpty(govName))
		    return govName;
	    } else if (index == 74) { // %SIMSTATE
		TelephonyManager tm = (TelephonyManager) BluetoothCompat.getSystemServiceSafely(ctx, Context.TELEPHONY_SERVICE, "Variables", "getVal/sm");
		if (tm != null) {
		    int state = tm.getSimState();
		    // Guards the array index; an unexpected state is logged and the value falls back.
		    if (state >= 0 && state < SIM_STATES.length)
			return SIM_STATES[state];
		    else
			Logger.warn("Variables", "bad sim state: " + state);
		}
	    } else if (index == 73) { // %SIMNUM
		TelephonyManager tm = (TelephonyManager) BluetoothCompat.getSystemServiceSafely(ctx, Context.TELEPHONY_SERVICE, "Variables", "getVal/sn");
		if (tm != null) {
		    String simSerialNumber = tm.getSimSerialNumber();
		    if (simSerialNumber != null)
			return simSerialNumber;
		}
	    } else if (index == 62) { // %NIGHT
		UiModeManager uiModeManager = (UiModeManager) BluetoothCompat.getSystemServiceSafely(ctx, Context.UI_MODE_SERVICE, "Variables", "getVal/nm");
		// Modes other than yes and no, such as automatic, read as "auto".
		int nightMode = uiModeManager.getNightMode();
		if (nightMode == UiModeManager.MODE_NIGHT_YES)
		    return onOffName(true);
		else if (nightMode == UiModeManager.MODE_NIGHT_NO)
		    return onOffName(false);
		else
		    return "auto";
	    } else if (index == 90) { // %UIMODE
                UiModeManager uiModeManager = (UiModeManager) BluetoothCompat.getSystemServiceSafely(ctx, Context.UI_MODE_SERVICE, "Variables", "getVal/uim");
                // Mode types not listed, including the normal type, read as "normal".
                switch (uiModeManager.getCurrentModeType()) {
                    case Configuration.UI_MODE_TYPE_UNDEFINED: return "undef";
                    case Configuration.UI_MODE_TYPE_DESK:      return "desk";
                    case Configuration.UI_MODE_TYPE_CAR:       return "car";
                    case Configuration.UI_MODE_TYPE_TELEVISION:return "tv";
                    case Configuration.UI_MODE_TYPE_APPLIANCE: return "appliance";
                    case Configuration.UI_MODE_TYPE_WATCH:     return "watch";
                    default:                                   return "normal";
                }
	    } else if (index == 21) { // %CPUFREQ
                return String.valueOf(CpuFreqUtil.getCurFreq(0));
	    } else if (index == 55) { // %LOCTMS
		Location loc = LocationContext.getLastFix(ctx, LocationManager.GPS_PROVIDER);
		if (loc != null) {
		    // The volatile field is read once into a local so the test and the use see the same
		    // value. Example: a fix time of 5,000,000 ms with an offset of 3,000 ms gives "5003".
		    long offset = gpsTimeOffset;
		    if (offset != Long.MAX_VALUE) {
			long locTime = loc.getTime();
			long adjusted = locTime + offset;
			Logger.debug("Variables", "curtime: " + System.currentTimeMillis() + " loctime " + locTime + " offset " + offset + " adjusted " + adjusted);
			return String.valueOf(adjusted / 1000);
		    } else {
			Logger.debug("Variables", "not setting %LOCTMS, offset not yet known");
		    }
		}
            } else if (index == 58) { // %LOCNTMS
		Location loc = LocationContext.getLastFix(ctx, LocationManager.NETWORK_PROVIDER);
		if (loc != null)
		    return String.valueOf(loc.getTime() / 1000);
	    } else if (index == 4) { // %CALS
                // Calendar names, one per line.
                Map<String, String> vals = DateFormatter.getCalendarNameMap(ctx.getContentResolver(), -1, true, true);
		if (vals != null)
		    return AppUtil.joinList(AppUtil.toArrayList(vals.keySet()), '\n');
	    } else if (index == 5 || index == 6 || index == 7) { // %CALTITLE, %CALDESCR, %CALLOC
		// Only the first event in progress now is used, with the time passed in seconds. A null
		// field reads as an empty string, not as the fallback.
		List<CalendarEvent> calEvents = DateFormatter.getCurrentEventsAllSources(ctx, System.currentTimeMillis() / 1000);
                if (AppUtil.isEmpty(calEvents))
                    return result;
                CalendarEvent entry = calEvents.get(0);
                String entityField;
                if (index == 5) {
                    entityField = entry.title;
                } else if (index == 6) {
                    entityField = entry.description;
                } else {
                    entityField = entry.location;
                }
                if (entityField == null)
                    entityField = "";
                return entityField;
            } else if (index == 2) { // %BATT
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);

		// Registering a null receiver for the sticky battery broadcast returns its last intent
		// without leaving a registration behind.
		Intent batteryIntent = ctx.registerReceiver(null, filter, null, null);
		if (batteryIntent == null)
		    Logger.error("Variables", "null intent from register battery changed receiver");
		else
		    return Integer.toString(AppUtil.getBatteryPercent(batteryIntent.getExtras()));
            } else {
		// Every other name is read from the preferences file, including user globals and built-ins
		// without a branch here.
		String stored = getStoredOrDefault(ctx, name, fallback);
		// an unset %TNET is taken from the modem's build properties
		if (stored != fallback || index != 78)
		    return stored;

		// Reached only for %TNET with nothing stored: getString returns the fallback object itself
		// when the key is absent, and the identity test above detects that. Each modem property is
		// then read with getprop, allowing at most three seconds each. The first command that
		// exits with 0 and gives any output wins; if none does, the fallback is returned.
		String modemBuildProps[] = {"gsm.sim.operator.alpha",
			"1.gsm.sim.operator.alpha",
			"2.gsm.sim.operator.alpha"};
		for (String propName : modemBuildProps) {
		    List<String> cmdResults = new ArrayList<>();
		    if (Shell.runCommandSync(false, 3000L, new String[]{"getprop " + propName}, cmdResults, null) == 0 && cmdResults.size() > 0)
			return cmdResults.get(0);
		}
		return stored;
            }
        } catch (Exception e) {
            Logger.debug("Variables", "getValue: variable: " + name, e);
        }

	return result;
    }

    /**
     * -1 for names not in the table, including %priority and %LOCPRV.
     */
    public static int indexOfVarName(String name) {
        Integer index = VARIABLE_INDEXES.get(name);
        return index == null ? -1 : index;
    }

    /**
     * Unknown names give -1, which is not in EXPORTED_IDS.
     */
    public static boolean isExportedVar(String name) {
        return EXPORTED_IDS.contains(indexOfVarName(name));
    }

    /**
     * Reverse lookup of VOLUME_STREAMS by linear search; returns null when no %VOL* variable uses
     * the stream.
     */
    public static String nameForVolumeStream(int id) {
	for (String name : VOLUME_STREAMS.keySet())
	    if (VOLUME_STREAMS.get(name) == id)
		return name;
	return null;
    }

    /**
     * Stored non-built-in, non-array names, plus any extraNames not already present (compared
     * case-sensitively), ordered by sortUserVars.
     */
    public static synchronized ArrayList<String> sortedVarNames(Context ctx, List<String> extraNames) {
	ArrayList<String> result = new ArrayList<>();
        Set<String> nonMonitored = TaskerVariables.getStoredNames(ctx, false, false);
        result.addAll(nonMonitored);   // fill from back of list
        if (extraNames != null)
            for (int index = extraNames.size() - 1; index >= 0; index--) {
                String name = extraNames.get(index);
                if (!nonMonitored.contains(name)) // no case normalisation
                    result.add(0, name);
            }
        sortUserVars(result);
        return result;
    }

    /**
     * Fills two parallel lists, display labels and their ids, and keeps the labels in ascending
     * compareTo order by inserting each one after every entry that is not greater. With
     * monitoredOnly, only EXPORTED_IDS are added. Labels come from R.array.variable_names_full, so
     * that array's order must match VARIABLE_NAMES. indexList must not be null.
     */
    public static void addVarNamesToLists(Context ctx, List<String> nameList, List<Integer> indexList, boolean monitoredOnly) {
    	// monitored or all
        if (nameList == null)
            nameList = new ArrayList<>();

	String[] fullNames = ResourceStrings.getStringArray(ctx, R.array.variable_names_full);
	if (monitoredOnly) {
	    for (int ii = 0; ii < EXPORTED_IDS.size(); ii++) {
		int id = EXPORTED_IDS.get(ii);
		String name = fullNames[id];
		int jj;
		// A linear scan finds the insert position; equal labels keep their arrival order.
		for (jj = 0; jj < nameList.size() && nameList.get(jj).compareTo(name) <= 0; jj++)
		    ;
		nameList.add(jj, name);
		indexList.add(jj, id);
	    }
	} else
	    for (int ii = 0; ii < fullNames.length; ii++) {
		String name = fullNames[ii];
		int jj;
		for (jj = 0; jj < nameList.size() && nameList.get(jj).compareTo(name) <= 0; jj++)
		    ;
		nameList.add(jj, name);
		indexList.add(jj, ii);
	    }
    }

    /**
     * Whether a built-in can work on this device. %WIN needs the accessibility service. %NTITLE
     * needs that service or the notification listener. %VOICE depends on ActionInfoUtil,
     * %INTERRUPT on the filter API, and six sensor variables on their matching sensor. Every other
     * id is supported.
     */
    public static boolean isVarSupported(Context ctx, int id) {
	if (id == 103)       // %WIN
	    return MyAccessibilityService.isAvailable() || AccessibilityHelper.isActive();
	else if (id == 63)   // %NTITLE
	    return MyAccessibilityService.isAvailable() || AccessibilityHelper.isActive() || NotificationListenerInterface.isEnabled();
	else if (id == 92)   // %VOICE
	    return ActionInfoUtil.isAvailable(903);
	else if (id == 46)   // %INTERRUPT
	    return NotificationListenerInterface.isSupported();
	else if (id == 50)   // %LIGHT
	    return AppUtil.hasSensor(ctx, Sensor.TYPE_LIGHT);
	else if (id == 65)   // %PRESSURE
	    return AppUtil.hasSensor(ctx, Sensor.TYPE_PRESSURE);
	else if (id == 85)   // %TEMP
	    return AppUtil.hasSensor(ctx, Sensor.TYPE_AMBIENT_TEMPERATURE);
	else if (id == 40)   // %HEART
	    return AppUtil.hasSensor(ctx, Sensor.TYPE_HEART_RATE);
	else if (id == 44)   // %HUMIDITY
	    return AppUtil.hasSensor(ctx, Sensor.TYPE_RELATIVE_HUMIDITY);
	else if (id == 59)   // %MFIELD
	    return AppUtil.hasSensor(ctx, Sensor.TYPE_MAGNETIC_FIELD);
        else
	    return true;
    }

    /**
     * Reports a built-in's change by its id; the value sent is read from the preferences file.
     */
    public static void sendSetIntent(Context ctx, int id) {
        String varName = nameForIndex(id);
        broadcastVarIntent(ctx, "net.ixletro.android.tasker.VSETUM", varName, null);
    }

    public static void sendSetIntentWithBundle(Context ctx, String varName, Bundle localVars) {
        broadcastVarIntent(ctx, "net.ixletro.android.tasker.VSETUM", varName, localVars);
    }

    public static void sendSetBroadcast(Context ctx, String varName) {
        broadcastVarIntent(ctx, "net.ixletro.android.tasker.VSETUM", varName, null);
    }

    public static void sendClearIntentByIndex(Context ctx, int id) {
        sendClearIntent(ctx, nameForIndex(id));
    }

    public static void sendClearIntent(Context ctx, String varName) {
        broadcastVarIntent(ctx, "net.ixletro.android.tasker.VCLEARUM", varName, null);
    }

    public static void sendClearIntentWithBundle(Context ctx, String varName, Bundle localVars) {
        broadcastVarIntent(ctx, "net.ixletro.android.tasker.VCLEARUM", varName, localVars);
    }

    /**
     * Sends a set or clear intent for one variable. A local name is sent only when its bundle
     * carries %scene_name, and then the scene name goes along as "sc". The intent holds the name
     * and its current value, taken from the bundle or the file, and is sent through
     * MonitorService. Names that are not built-in are also broadcast within this package, carrying
     * only the name.
     */
    private static void broadcastVarIntent(Context ctx, String intentAction, String varName, Bundle localVars) {
        boolean localName = isLocalName(varName);
        // local variables are only reported for scenes
        if (localName && (localVars == null || !localVars.containsKey("%scene_name")))
            return;

        Intent intent = new Intent(intentAction);
        intent.putExtra("vname", varName);
        // the value as it is now: the monitor may take the intent after a later change
        intent.putExtra("vvalue", localName ? localVars.getString(varName) : getPrefs(ctx).getString(varName, null));

        if (localName) {
            String sceneName = localVars.getString("%scene_name");
            if (sceneName != null)
                intent.putExtra("sc", sceneName);
        }

        MonitorService.sendIntent(ctx, intent, -1);

        if (!isBuiltInName(varName)) {
            Intent packageIntent = new Intent(intentAction);
            packageIntent.setPackage(ctx.getPackageName());
            packageIntent.putExtra("vname", varName);

            ctx.sendBroadcast(packageIntent);
        }
    }

    /**
     * Shows a short message when a variable's data source is not running. %WIN needs the
     * accessibility service, and so does %NTITLE when the notification listener is not required.
     * %NTITLE and %MTRACK need the listener when it is required.
     */
    public static void warnIfServiceNotRunning(Context context, int varIndex) {
        boolean needToWarnAboutAccessibilityService =
                varIndex == 103
                        ||
                        (varIndex == 63 && !NotificationListenerInterface.isListenerRequired());
        if (needToWarnAboutAccessibilityService && !MyAccessibilityService.isConnected(context))
            AppUtil.showShortMessageRes(context, R.string.f_access_server_not_running);

        boolean needToWarnAboutNotificationListenerService =
                varIndex == 63 || varIndex == 60;
        if (needToWarnAboutNotificationListenerService && NotificationListenerInterface.isListenerRequired() && !NotificationListenerInterface.isRunning())
            AppUtil.showShortMessageRes(context, R.string.f_notification_service_not_running);
    }

    /**
     * Compares the latest GPS fix with the previous one and announces the location variables that
     * changed. The first fix announces %LOC and %LOCACC, plus %LOCALT and %LOCSPD when present.
     * Later fixes are compared only when their time differs, and then %LOCTMS is always announced.
     * A null fix is stored too, so the next real fix counts as a first fix again.
     */
    public static synchronized void updateGpsFix(Context ctx) {
	Location newFix = LocationContext.getLastFix(ctx, LocationManager.GPS_PROVIDER);
	if (newFix == null) {
	    Logger.debug("Variables", "got null fix from location manager for GPS");
	} else if (lastGpsFix == null) {
            sendSetIntent(ctx, 51);
            sendSetIntent(ctx, 52);
            if (newFix.hasAltitude())
                sendSetIntent(ctx, 53);
            if (newFix.hasSpeed())
                sendSetIntent(ctx, 54);
        } else if (newFix.getTime() != lastGpsFix.getTime()) {
            // new fix, and we have old fix
            sendSetIntent(ctx, 55);
            if (lastGpsFix.getAccuracy() != newFix.getAccuracy())
                sendSetIntent(ctx, 52);
            if (lastGpsFix.getLatitude() != newFix.getLatitude() || lastGpsFix.getLongitude() != newFix.getLongitude())
                sendSetIntent(ctx, 51);
            if (newFix.getAltitude() != lastGpsFix.getAltitude())
                sendSetIntent(ctx, 53);
            if (newFix.getSpeed() != lastGpsFix.getSpeed())
                sendSetIntent(ctx, 54);
        }
        lastGpsFix = newFix;
    }

    /**
     * Network counterpart of updateGpsFix. The first fix announces only %LOCN. A later fix with a
     * new time announces %LOCNTMS, plus whichever of accuracy and position changed.
     */
    public static synchronized void updateNetworkFix(Context ctx) {
	Location newFix = LocationContext.getLastFix(ctx, LocationManager.NETWORK_PROVIDER);
        if (newFix == null) {
            Logger.debug("Variables", "got null fix from location manager for net");
        } else if (lastNetworkFix == null) {
            sendSetIntent(ctx, 56);
	} else if (newFix.getTime() != lastNetworkFix.getTime()) {
            // new fix, and we have old fix
            sendSetIntent(ctx, 58);
            if (lastNetworkFix.getAccuracy() != newFix.getAccuracy())
                sendSetIntent(ctx, 57);
            if (lastNetworkFix.getLatitude() != newFix.getLatitude() || lastNetworkFix.getLongitude() != newFix.getLongitude())
                sendSetIntent(ctx, 56);
        }
        lastNetworkFix = newFix;
    }

    /**
     * %CLIP counts as enabled when its id is active; a store, if one is given, has the final say
     * through checkEnabled.
     */
    public static boolean isVarEnabled(Context ctx, TaskerDataStore store) {
        boolean enabled = isActiveId(20);
        return store == null ? enabled : store.checkEnabled(ctx, enabled);
    }

    /**
     * True if any id from %SMSRF through %SMSRT is active.
     */
    public static boolean anyMonitorIdInRange79to84() {
        for (int ii = 79; ii <= 84; ii++)
            if (isActiveId(ii))
                return true;
        return false;
    }

    /**
     * True if any id from %CODATE through %COTIME is active.
     */
    public static boolean anyMonitorIdInRange12to16() {
        for (int ii = 12; ii <= 16; ii++)
            if (isActiveId(ii))
                return true;
        return false;
    }

    /**
     * A volatile write made without the class lock; the %LOCTMS branch reads it.
     */
    public static void setGpsTimeOffset(long offset) {
        gpsTimeOffset = offset;
    }

    public static synchronized void putVarNamesExtra(Context ctx, TaskerDataStore top, Task task, Intent intent, Collection<String> extraNames) {
        intent.putStringArrayListExtra("dvn", collectVarNamesForIntent(ctx, top, -2, task, extraNames));
    }

    /**
     * Builds the sorted list of names for an intent. It combines the names from root at the given
     * level, the names in the invoking task's scope and in its own actions when a task is given,
     * and extraNames. A null root or context gives an empty list.
     */
    public static synchronized ArrayList<String> collectVarNamesForIntent(Context ctx, TaskerDataStore root, int level, Task invokingTask, Collection<String> extraNames) {
        if (root == null || ctx == null)
            return new ArrayList<>();

        Set<String> varNames = root.getVarNames(ctx.getPackageManager(), level, false);
        if (invokingTask != null) {
            root.addVarNames(ctx, invokingTask.getScope(), level, varNames);
            invokingTask.collectVarNames(false, varNames, true, false, true);
        }

       if (extraNames != null)
            for (String varName : extraNames)
                varNames.add(varName);

        ArrayList<String> varNameList = AppUtil.toArrayList(varNames);
        sortUserVars(varNameList);
	return varNameList;
    }

    /**
     * Start of the trailing digit run, or -1 when the name does not end in a digit: "%arr12" gives
     * 4, "%arr" gives -1, and an all-digit name gives 0.
     */
    private static int trailingDigitStart(String name) {
        int index = name.length();
        while (index >= 1 && Character.isDigit(name.charAt(index-1)))
            index--;
        return index == name.length() ? -1 : index;
    }

    /**
     * Natural order for array names. When both names end in digits that start at the same position
     * after an identical stem, the suffixes compare as numbers, so %arr2 sorts before %arr10.
     * Otherwise, or when a suffix is too long for a long, the names compare case-insensitively.
     */
    private static int compareNatural(String name1, String name2) {
        int c = 0;
        try {
            // compare 2 names naturally (numbers at end are compared numerically)

            int digStart1 = trailingDigitStart(name1);
            int digStart2 = trailingDigitStart(name2);

            if (digStart1 == -1 || digStart2 == -1 || digStart1 != digStart2 || !name1.substring(0, digStart1).equals(name2.substring(0, digStart2)))
                c = name1.compareToIgnoreCase(name2);
            else {
                String num1 = name1.substring(digStart1);
                String num2 = name2.substring(digStart2);
                Long l1 = new Long(num1);
                Long l2 = new Long(num2);
                c = l1.compareTo(l2);
            }
        } catch (NumberFormatException nfe) {
            Logger.debug("Variables", "compareNatural: a: " + name1 + " b: " + name2, nfe);
            c = name1.compareToIgnoreCase(name2);
        }
        return c;
    }

    /**
     * Orders local names first, compared naturally; then built-ins, compared case-insensitively;
     * then other globals, compared naturally. Example: [%Total, %TIME, %x, %item10, %item2]
     * becomes [%item2, %item10, %x, %TIME, %Total].
     */
    private static void sortUserVars(List<String> varNames) {
        // sort alphabetically, matching numeric parts numerically if the stem is the same
        AppUtil.sortSafely(varNames, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int c = 0;
                boolean aIsPar = isLocalName(a);
                boolean bIsPar = isLocalName(b);
                if (aIsPar && bIsPar) // locals sort to start
                    c = compareNatural(a, b);
                else if (aIsPar)
                    c = -1;
                else if (bIsPar)
                    c = 1;
                else {
                    // neither is local, keep built-ins separated out
                    boolean aIsBuiltIn = isBuiltInName(a);
                    boolean bIsBuiltIn = isBuiltInName(b);
                    if (aIsBuiltIn && bIsBuiltIn)
                        c = a.compareToIgnoreCase(b);
                    else if (aIsBuiltIn)
                        c = -1;
                    else if (bIsBuiltIn)
                        c = 1;
                    else
                        c = compareNatural(a, b);
                }
                return c;
            }
        }, "Variables", "doUserVarSort");
    }

    /**
     * Equivalent to setTaskerPlaying with isTasker true and no notification.
     */
    public static synchronized void resetTaskerPlaying(Context ctx) {
        setTaskerPlaying(ctx, true, null, null, false);
    }

    /**
     * Keeps %MTRACK in step with taskerPlayingTitle. With isTasker, %MTRACK is cleared only if it
     * still holds the recorded title, and the record is then dropped. Otherwise the recorded
     * title, if any, is written back to %MTRACK, or else %MTRACK is cleared. A notification with
     * contentTitle is shown when requested.
     */
    public static synchronized void setTaskerPlaying(Context ctx, boolean isTasker, String contentTitle, String contentText, boolean notificationOfTitle) {
	Logger.debug("Variables", "cpt: Tasker ? " + isTasker + ", taskerPlaying: " + taskerPlayingTitle);

	if (isTasker) {
	    if (isSetByIndex(ctx, 60) && taskerPlayingTitle != null && taskerPlayingTitle.equals(getStoredByIndex(ctx, 60))) {
		Logger.debug("Variables", "playing t currently, clear");
		clearByIndex(ctx, 60);
	    }
	    taskerPlayingTitle = null;
	} else {
	    if (taskerPlayingTitle != null) {
		Logger.debug("Variables", "not tasker, have TT, record it");
		setTaskerPlayingByName(ctx, taskerPlayingTitle);
	    } else {
                clearByIndex(ctx, 60);
            }

	    if (notificationOfTitle && contentTitle != null)
		com.fenvolia.taskerm.notification.StatusBarNotificationsKt.showNotification(contentTitle, false, contentText);
	}
    }

    public static synchronized void setTaskerPlayingByName(Context ctx, String title) {
        setTaskerTitle(ctx, title, true, null, false);
    }

    /**
     * Stores title in %MTRACK with notification. With isActive it also becomes the recorded title;
     * otherwise a notification may be shown instead.
     */
    public static synchronized void setTaskerTitle(Context ctx, String title, boolean isActive, String contentTitle, boolean notificationOfTitle) {
	Logger.debug("Variables", "rpt: got title " + title);
	storeByIndex(ctx, 60, title);

	if (isActive)
	    taskerPlayingTitle = title;
	else if (notificationOfTitle && contentTitle != null)
            com.fenvolia.taskerm.notification.StatusBarNotificationsKt.showNotification(contentTitle, true, title);
    }

    /**
     * Removes the final run of digits, so "%arr12" becomes "%arr".
     */
    public static String stripTrailingDigits(String name) {
        return name.replaceFirst("[0-9]+$", "");
    }

    /**
     * The number formed by the trailing digits, so "%arr12" gives 12. Within this class it is
     * called only with names from listIndexedNames, which end in a non-zero number.
     */
    public static int trailingDigitsValue(String name) {
        return AppUtil.parseIntOrNull(name.substring(stripTrailingDigits(name).length()));
    }

    /**
     * Checks only the last character; null gives false.
     */
    public static boolean endsWithDigit(String name) {
	if (name == null)
	    return false;
	char ch = name.charAt(name.length() - 1);
	return ch >= '0' && ch <= '9';
    }

    /**
     * Same result as stripTrailingDigits.
     */
    public static String stripTrailingDigitsAlt(String name) {
	return name.replaceFirst("[0-9]+$", "");
    }

    /**
     * Values of an array in index order, with null for each gap: %arr1=a and %arr3=c give [a,
     * null, c].
     */
    public static synchronized List<String> getValuesForList(Context ctx, String name, Bundle extraInfo) {
        List<String> list = getIndexedValues(ctx, name, extraInfo);

	for (int ii = 0; ii < list.size(); ii++) {
	    String varName = list.get(ii);
	    if (varName != null)
		list.set(ii, getStringFromBundleOrStore(ctx, varName, extraInfo));
	}

        return list;
    }

    /**
     * Element names in natural order, with a null inserted for each missing index: %arr1 and %arr3
     * give ["%arr1", null, "%arr3"].
     */
    public static synchronized List<String> getIndexedValues(Context ctx, String name, Bundle extraInfo) {
	List<String> results = new ArrayList<>();

        List<String> allNames = listIndexedNames(ctx, name, true, extraInfo);
        int expectedPos = 1;
        for (String varName : allNames) {
            int pos = trailingDigitsValue(varName);
            // fill gaps in the index sequence
            while (expectedPos < pos) {
                results.add(null);
                expectedPos++;
            }
            results.add(varName);
            expectedPos++;
        }

        return results;
    }

    /**
     * Names made of base followed by a non-zero integer suffix. They come from vars for a local
     * base, which then must be non-null, or from the file for a global base. %arr0 and %arrx are
     * left out, and an empty base gives an empty list.
     */
    public static synchronized List<String> listIndexedNames(Context ctx, String name, boolean sort, Bundle vars) {
        List<String> result = new LinkedList<>();
	if (TextUtils.isEmpty(name))
	    return result;

	int nameLen = name.length();

        Set<String> vn;
        if (isLocalName(name))
            vn = vars.keySet();
	else
	    vn = getPrefs(ctx).getAll().keySet();

	for (String candidate : vn) {
	    if (candidate != null && candidate.length() > nameLen && candidate.startsWith(name)) {
		String suffix = candidate.substring(nameLen);
		Integer countVal = AppUtil.parseIntOrNull(suffix);
		if (countVal != null && countVal != 0)
		    result.add(candidate);
	    }
	}

        if (sort)
            sortNaturally(result);

	return result;
    }

    public static void sortNaturally(List<String> vars) {
	AppUtil.sortSafely(vars, new Comparator<String>() {
		@Override
		public int compare(String a, String b) {
		    return compareNatural(a, b);
		}
	    }, "Variables", "sortVarNamesNatural");
    }

    /**
     * Removes every element that listIndexedNames finds and returns how many there were. Nothing
     * is broadcast, and %arr0 is kept.
     */
    public static synchronized int clearIndexedVars(Context ctx, String name, Bundle vars) {
        List<String> indexedNames = listIndexedNames(ctx, name, false, vars);
        if (indexedNames.size() > 0) {
            if (isLocalName(name)) {
                for (String varName : indexedNames) {
                    vars.remove(varName);
                }
            } else {
                SharedPreferences.Editor edit = getPrefs(ctx).edit();
                for (String varName : indexedNames) {
                    edit.remove(varName);
                }
                edit.commit();
            }
        }
	return indexedNames.size();
    }

    /**
     * Puts name at position index and shifts existing elements up one. index is clamped to one
     * past the highest, so inserting at 9 into a three-element array writes index 4. With insert
     * set, the shift stops at the first empty slot: %arr1=a and %arr2=b with x inserted at 1 give
     * x, a, b. Without it, every slot up to one past the old highest moves, gaps included. One set
     * event is sent for the written element.
     */
    public static synchronized void insertIndexed(Context ctx, String base, int index, String name, boolean insert, Bundle vars) {
        int currentCount = countIndexed(ctx, base, -6, vars);
        if (index > currentCount)
            index = currentCount + 1;

        SharedPreferences prefs = null;
        SharedPreferences.Editor edit = null;

        boolean localBase = isLocalName(base);
        if (!localBase) {
            prefs = getPrefs(ctx);
            edit = prefs.edit();
        }

        int varIndex = index;
        // name carries the value displaced from the previous slot. With insert, a null carried
        // value means the gap has been filled and the loop ends.
        while ((insert && name != null) || (!insert && varIndex <= (currentCount + 1))) {
            String varName = base + String.valueOf(varIndex);
            String newName;
            if (localBase) {
                newName = vars.getString(varName);
                if (name == null)
                    vars.remove(varName);
                else
                    vars.putString(varName, name);
            } else {
                newName = prefs.getString(varName, null);
                if (name == null)
                    edit.remove(varName);
                else
                    edit.putString(varName, name);
            }
            name = newName;
            varIndex++;
        }

        if (!localBase)
            edit.commit();

        sendSetIntentWithBundle(ctx, base + index, vars);
    }

    /**
     * Removes the element at index and moves each later element down a slot, removing the old last
     * one. index is clamped to the highest index. When toVar is non-empty it receives the popped
     * value, or is cleared when the element was unset. Example: %arr1=a, %arr2=b and %arr3=c,
     * popped at 2, leave %arr1=a and %arr2=c, with b in toVar.
     */
    public static synchronized void popIndexed(Context ctx, String base, int index, String toVar, Bundle vars) {
	int currentCount = countIndexed(ctx, base, -6, vars);
	if (index > currentCount)
	    index = currentCount;

	String currentName = base + String.valueOf(index);
	boolean localBase = isLocalName(base);

	String poppedName;
	String lastName = null;

	if (localBase) {
	    poppedName = vars.getString(currentName);
	    vars.remove(currentName);

	    while (index < currentCount) {
		String newName = base + String.valueOf(index + 1);
		String previousName = base + String.valueOf(index);
		String value = vars.getString(newName);
		if (value == null)
		    vars.remove(previousName);
		else
		    vars.putString(previousName, value);
		lastName = newName;
		index++;
	    }
	    if (lastName != null)
		vars.remove(lastName);
	} else {
	    SharedPreferences prefs = getPrefs(ctx);
	    SharedPreferences.Editor edit = prefs.edit();

	    poppedName = prefs.getString(currentName, null);
	    edit.remove(currentName);

	    while (index < currentCount) {
		String newName = base + String.valueOf(index + 1);
		String previousName = base + String.valueOf(index);
		String value = prefs.getString(newName, null);
		if (value == null)
		    edit.remove(previousName);
		else
		    edit.putString(previousName, value);
		lastName = newName;
		index++;
	    }

	    if (lastName != null)
		edit.remove(lastName);
	    edit.commit();
	}

	if (toVar.length() > 0) {
	    if (poppedName == null)
		clearVarWithOptions(ctx, toVar, false, true, vars);
	    else
		storeValueInternal(ctx, toVar, poppedName, true, vars, "popArray");
	}

	sendSetIntentWithBundle(ctx, base, vars);
    }

    /**
     * Values of the listed elements in listing order, with no gaps. With remove, the elements are
     * deleted too, in one commit for a global base.
     */
    public static synchronized List<String> takeIndexedValues(Context ctx, String base, boolean sort, boolean remove, Bundle vars)  {
	List<String> values = new LinkedList<>();

	List<String> names = listIndexedNames(ctx, base, sort, vars);

	boolean localBase = TaskerVariables.isLocalName(base);
	SharedPreferences prefs = localBase ? null : getPrefs(ctx);
	SharedPreferences.Editor edit = prefs != null && remove ? prefs.edit() : null;

	for (String name : names) {
	    if (localBase) {
		values.add(vars.getString(name));
		if (remove)
		    vars.remove(name);
	    } else {
		values.add(prefs.getString(name, null));
		if (remove)
		    edit.remove(name);
	    }
	}

	if (edit != null)
	    edit.commit();

	return values;
    }

    /**
     * Ascending indexes of the elements whose value ConditionEval.matchesPattern matches against
     * value. Unlike listIndexedNames, index 0 is included. A local base with no bundle gives an
     * empty list.
     */
    public static synchronized List<Integer> getMatchingIndices(Context ctx, String varBase, String value, Bundle vars)  {
	List<Integer> matches = new ArrayList<>();
	SharedPreferences prefs = getPrefs(ctx);

        int baseNameLen = varBase.length();
        boolean localBase = isLocalName(varBase);

	Set<String> names = localBase
            ?
                vars == null ? null : vars.keySet()
            :
                prefs.getAll().keySet();

        if (names != null) {
            for (String vn : names)
                if (vn.length() > baseNameLen && vn.startsWith(varBase)) {
                    String suffix = vn.substring(baseNameLen);
                    Integer countVal = AppUtil.parseIntOrNull(suffix);
                    if (countVal != null) { // can be 0!
                        String compareVal = localBase ? vars.getString(vn) : prefs.getString(vn, null);
                        if (ConditionEval.matchesPattern(value, compareVal))
                            matches.add(countVal);
                    }
                }

            Collections.sort(matches);
        }
	return matches;
    }

    /**
     * Scans the names made of base followed by an integer. startCount selects the answer: -5 gives
     * the lowest index, -6 the highest, and any other value the number of such names. Example:
     * %arr0, %arr1 and %arr4 give a lowest of 0, a highest of 4 and a count of 3. A global base
     * reads the preferences file; a local base needs vars.
     */
    public static synchronized int countIndexed(Context ctx, String base, int startCount, Bundle vars) {
        boolean localBase = isLocalName(base);
        int result = startCount == -5 ? Integer.MAX_VALUE: 0;
        if ((localBase && vars != null) || !localBase) { // must check before getAll
            int baseNameLen = base.length();
            for (String candidate : localBase ? vars.keySet() : getPrefs(ctx).getAll().keySet()) {
                if (candidate.length() > baseNameLen && candidate.startsWith(base)) {
                    String suffix = candidate.substring(baseNameLen);
                    Integer countVal = AppUtil.parseIntOrNull(suffix);
                    if (countVal != null) {
                        if (startCount == -5) {
                            if (countVal < result)
                                result = countVal;
                        } else if (startCount == -6) {
                            if (countVal > result)
                                result = countVal;
                        } else {
                            result++;
                        }
                    }
                }
            }

            if (startCount == -5 && result == Integer.MAX_VALUE)
                // special handling when there are no indexed items
                result = 0;
        }

	return result;
    }

    /**
     * A name is local when it has no uppercase letter and is not a percent sign followed only by
     * digits. %abc and %a1 are local; %Abc, %ABC and %1 are not, and neither is a bare %.
     */
    public static boolean isLocalName(String varName) {
	if (varName == null) {
	    Logger.warn("Variables", "ilvn: null name");
	    return false;
	}

	int digitCount = 0;
	for (int ii = 0; ii < varName.length(); ii++) {
	    char ch = varName.charAt(ii);
	    if (Character.isUpperCase(ch))
		return false;
	    else if (Character.isDigit(ch))
		digitCount++;
	}
	// a % followed only by digits is not a local name
	return digitCount != varName.length() - 1;
    }

    /**
     * Makes each local reference global by uppercasing its first lowercase letter, leaving the
     * rest and any argument list alone: "%arr(%i)" becomes "%Arr(%i)". Text with no reference is
     * returned as it is.
     */
    public static String capitalizeLocalNames(String s) {
	if (TextUtils.isEmpty(s))
	    return s;

        Matcher m = TaskerVariables.VAR_CALL_PATTERN.matcher(s);
        int lastPos = 0;
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            int matchStart = m.start();
            int matchEnd = m.end();

            sb.append(s.substring(lastPos, matchStart));
            lastPos = matchEnd;

            String varString = m.group();
            if (TaskerVariables.isLocalName(varString)) {
                StringBuilder newVarString = new StringBuilder();
                boolean firstCharCapitalised = false;
                for (int ii = 0; ii < varString.length(); ii++) {
                    char ch = varString.charAt(ii);
                    if (!firstCharCapitalised && Character.isLowerCase(ch)) {
                        ch = Character.toUpperCase(ch);
                        firstCharCapitalised = true;
                    }
                    newVarString.append(ch);
                }
                sb.append(newVarString.toString());
            } else
                sb.append(varString);
        }

        if (lastPos == 0)
            return s;

        sb.append(s.substring(lastPos, s.length()));
        return sb.toString();
    }

    /**
     * The number of monitored ids currently active.
     */
    public static synchronized int getActiveCount() {
	return activeIds == null ? 0 : activeIds.size();
    }

    /**
     * With checkOnly, the action is only scanned for monitored built-ins, whose ids go into
     * activeIds, and vars is left untouched; otherwise names are collected into vars.
     */
    public static synchronized void collectOrCheckActionVars(Action actions, boolean checkOnly, Set<String> vars, boolean gatherBuiltIns, boolean gatherParamVar) {
        collectOrCheckActionVarsFull(actions, checkOnly, vars, gatherBuiltIns, gatherParamVar, false);
    }

    public static synchronized void collectOrCheckActionVarsFull(Action actions, boolean checkOnly, Set<String> vars, boolean gatherBuiltIns, boolean gatherParamVar, boolean includeJsonTextKeys) {
        if (checkOnly)
            TaskerVariables.hasActionVars(actions, false);
        else
            TaskerVariables.collectActionVarsDeep(actions, vars, gatherBuiltIns, gatherParamVar, includeJsonTextKeys);
    }

    /**
     * The variables in a scene element's text parameters and variable-valued number parameters.
     */
    public static synchronized void collectElementVariables(SceneElement element, boolean checkOnly, Set<String> vars, boolean gatherBuiltIns, boolean gatherParamVar) {
        // Text parameters are always scanned; number parameters are scanned only when they hold a
        // variable.
        for (int i = 0; i < element.getParamCount(); i++) {
            ElementParam param = element.getParam(i);
            if (param instanceof TextParam)
                collectOrCheckTextVars(((TextParam) param).getValue(), checkOnly, vars, gatherBuiltIns, gatherParamVar);
            else if (param instanceof IntParam && ((IntParam) param).isVariable())
                collectOrCheckTextVars(((IntParam) param).getVariable(), checkOnly, vars, gatherBuiltIns, gatherParamVar);
        }
    }

    /**
     * Text counterpart of collectOrCheckActionVars: checkOnly scans for monitored built-ins, and
     * otherwise names are collected.
     */
    public static synchronized void collectOrCheckTextVars(String text, boolean checkOnly, Set<String> vars, boolean gatherBuiltIns, boolean gatherParamVar) {
        if (checkOnly)
            TaskerVariables.hasTextVars(text, false);
        else
            TaskerVariables.collectTextVars(text, vars, gatherBuiltIns, gatherParamVar);
    }

    /**
     * Resolves %% indirection and a single-element index first, so %%p and %arr(2) are tested as
     * the names they point to. A range or a failed resolution gives false. Without a bundle only
     * the preferences file is consulted; with one, local names are tested in the bundle. A
     * built-in also counts as set when its live value is non-null.
     */
    public static synchronized boolean isVarSet(Context ctx, String name, Bundle vars) {
        String resolvedName = resolvePrefixedName(ctx, name, vars, true, "isSet");
        String varName = resolvedName == null ? null : TaskerVariables.resolveSimpleRef(ctx, resolvedName, vars, "var/isset");
        if (varName == null)
            return false;

        boolean set = vars == null
                ? TaskerVariables.existsStored(ctx, varName)
                : TaskerVariables.isSetInBundle(ctx, varName, vars);

        return set || (isBuiltInName(varName) && getValueOrFallback(ctx, varName, null) != null);
    }

    public static synchronized String getIndexedName(int id) { return indexedValues[id]; }

    public static synchronized void setIndexedName(int id, String name) {
        indexedValues[id] = name;
    }

    /**
     * Throws on an empty string.
     */
    public static String dropFirstChar(String s) {
        return s.substring(1);
    }

    /**
     * Turns %arr(2) or %arr(%i) into the element name through expandArrayIndex. Parentheses left
     * afterwards, as with %arr(1:3), mean more than one element, which is logged and gives null. A
     * plain name comes back unchanged.
     */
    public static String resolveSimpleRef(Context ctx, String s, Bundle localVars, String errorPrefix) {
	if (TaskerVariables.isCallWithArgs(s)) {
            s = TaskerVariables.expandArrayIndex(ctx, s, localVars);
        }

        if (TaskerVariables.isCallWithArgs(s)) {
            // parens left after expansion means an array reference that isn't a single element
            Logger.warn("Variables", "rsir: " + errorPrefix + ": complex array reference: " + s);
            s = null;
        }
        return s;
    }

    /**
     * Adds a FeatureVar match for each built-in whose name, label, or name without the percent
     * sign matches the filter text. Labels are matched by position, so the label array must follow
     * VARIABLE_NAMES.
     */
    public static void addFeatureVars(Context ctx, FilterContext filterData, List<ContextMatch> matches) {
        String[] labels = ResourceStrings.lookupStringArray(ctx.getResources(), R.array.variable_names_full);
        String[] vars = VARIABLE_NAMES;

        for (int ii = 0; ii < vars.length; ii++) {
            String var = vars[ii];
            String justName = var.substring("%".length());
            String label = labels[ii];
            if (filterData.matchesText(var) || filterData.matchesText(label) || filterData.matchesText(justName)) {
                ContextMatch cm = new ContextMatch(ContextMatch.MatchType.FeatureVar, label + " [" + var + "]", true, null);
                matches.add(cm);
            }
        }
    }

    /**
     * If the field holds only a lone percent sign, it is replaced by varName and the cursor moves
     * to the end; otherwise varName replaces the current selection.
     */
    public static void insertVarIntoText(Context ctx, String varName, EditText editText) {
        Editable editableText = editText.getText();
        String firstCharText = editableText.toString();
        if (firstCharText.length() == 1 && firstCharText.startsWith("%")) {
            editableText.replace(0, 1, "");
            editText.append(varName);
            // focus and cursor to end
            AppUtil.moveCursorToEnd(editText);
        } else {
            AppUtil.replaceSelectedText(ctx, editText, varName);
        }
    }

    /**
     * Does nothing when the field already has focus, leaving the cursor where it is.
     */
    public static void focusAndCursorEnd(EditText editText) {
        if (!editText.hasFocus()) {
            editText.requestFocus();
            AppUtil.moveCursorToEnd(editText);
        }
    }

    /**
     * True for names that start with two percent signs, the mark of indirection.
     */
    public static boolean isDoublePercentPrefixed(String varName) {
        return varName != null && varName.length() > 1 && varName.charAt(0) == PERCENT_CHAR && varName.charAt(1) == PERCENT_CHAR;
    }

    /**
     * Follows %% indirection: the name after its first percent sign is expanded and a percent sign
     * is put in front, so %%ptr with %ptr holding "count" gives %count. The result is rejected,
     * giving null, when it repeats the previous step, is not a valid name or call, or is a
     * built-in. A name without %% comes back unchanged.
     */
    public static synchronized String resolvePrefixedName(Context ctx, String name, Bundle localVars, boolean globalsOnly, String errorPrefix) {
        boolean changed = false;
        String last = null;
        String with = name;
        while (isDoublePercentPrefixed(with)) {
            with = TaskerVariables.getValueWithBundle(ctx, name.substring(1), localVars);
            if (with != null) {
                with = "%" + with;
                if (with.equals(last)) {
                    Logger.logConditional("Variables", globalsOnly, errorPrefix + ": " + name + ": stuck in loop at " + with);
                    with = null;
                } else if (!TaskerVariables.matchesCallName(with)) {
                    Logger.logConditional("Variables", globalsOnly, errorPrefix + ": " + name + ": invalid variable name at " + with);
                    with = null;
                } else if (isBuiltInName(with)) {
                    Logger.logConditional("Variables", globalsOnly, errorPrefix + ": " + name + ": refusing to modify built-in variable "+ with);
                    with = null;
                } else {
                    last = with;
                }
            }
            changed = true;
        }
        if (changed)
            Logger.debug("Variables", "prefix resolution: |" + name + "| -> |" + with + "|");
        return with;
    }

    /**
     * Registers receiver for both the set and clear actions that broadcastVarIntent sends.
     */
    public static void registerVarReceiver(Context ctx, BroadcastReceiver receiver) {
        IntentFilter vsetFilter = new IntentFilter();
        vsetFilter.addAction("net.ixletro.android.tasker.VSETUM");
        vsetFilter.addAction("net.ixletro.android.tasker.VCLEARUM");
        ctx.registerReceiver(receiver, vsetFilter);
    }

    /**
     * Drops the caller entries up to and including the first %callerN whose value starts with
     * oldCaller, then renumbers the rest from %caller1. With %caller1=A, %caller2=B, %caller3=C
     * and oldCaller B, only %caller1=C remains. Nothing changes when no entry matches or an
     * argument is null.
     */
    public static void removeCallerBelow(String oldCaller, Bundle b) {
        if (b == null || oldCaller == null)
            return;

        String callerTag = "%caller";
        int callerCount = 1;

        while (true) {
            String varName = callerTag + String.valueOf(callerCount);
            if (!b.containsKey(varName)) {
                callerCount = -1;
                break;
            }

            String varValue = b.getString(varName);
            if (varValue != null && varValue.startsWith(oldCaller))
                break;

            callerCount++;
        }

        if (callerCount != -1) {
            // found it, move the ones after it down
            int fromCount = callerCount + 1;
            int toCount = 1;
            String varName;
            while (b.containsKey(varName = callerTag + String.valueOf(fromCount++)))
                b.putString(callerTag + String.valueOf(toCount++), b.getString(varName));

            while (b.containsKey(varName = callerTag + String.valueOf(toCount++)))
                b.remove(varName);
        }
    }

    /**
     * Writes topCaller, if given, as %caller1 and the callStack entries after it, then removes
     * leftover numbered entries from an earlier, longer stack.
     */
    public static void putCallerStack(String topCaller, List<String> callStack, Bundle b) {
        if (b == null)
            return;

        int callerCount = 1;
        String callerTag = "%caller";

        if (topCaller != null)
            b.putString(callerTag + String.valueOf(callerCount++), topCaller);

        if (callStack != null)
            for (String caller : callStack)
                b.putString(callerTag + String.valueOf(callerCount++), caller);

        clearCallerFrom(b, callerCount);
    }

    /**
     * Removes %callerN from callerCount upward, stopping at the first number that is not present.
     */
    public static void clearCallerFrom(Bundle b, int callerCount) {
        if (b != null) {
            while (true) {
                String varName = "%caller" + String.valueOf(callerCount++);
                if (!b.containsKey(varName))
                    break;

                b.remove(varName);
            }
        }
    }

    /**
     * Gives "first=second", or just first when second is null or empty.
     */
    public static String joinKeyValue(String first, String second) {
        return TextUtils.isEmpty(second)
                ? first
                : first + "=" + second;
    }

    /**
     * Reads %caller1, %caller2 and so on until a number is missing. Returns null, not an empty
     * list, when there are none.
     */
    public static List<String> getCallerStack(Bundle b) {
        List<String> result = null;
        if (b != null) {
            String callerTag = "%caller";
            int callerCount = 1;

            while (true) {
                String varName = callerTag + String.valueOf(callerCount++);
                if (!b.containsKey(varName))
                    break;

                if (result == null)
                    result = new ArrayList<>();

                String varValue = b.getString(varName);
                result.add(varValue);
            }
        }
        return result;
    }

    /**
     * Writes each element through toString as listBase1, listBase2 and so on; a null element
     * removes its slot instead. traceTag only prefixes the log line.
     */
    public static void extractCollectionValues(String traceTag, String listBase, Collection<?> al, Bundle b) {
        if (al != null) {
            Logger.debug("Variables", traceTag + "var: " + listBase + " extract array list values");
            int ii = 0;
            for (Object obj : al) {
                String subName = listBase + String.valueOf(++ii);
                if (obj == null)
                    b.remove(subName);
                else
                    b.putString(subName, obj.toString());
            }
        }
    }

    /**
     * Does the same for any array, primitive ones included, through reflection; Array.get boxes
     * primitives, so toString gives their text.
     */
    public static void extractArrayValues(String traceTag, String arrayBase, Object oa, Bundle b) {
        if (oa != null) {
            int arrayLen = Array.getLength(oa);
            for (int ii = 0; ii < arrayLen; ii++) {
                String subName = arrayBase + String.valueOf(ii + 1);
                Object obj = Array.get(oa, ii);
                if (obj == null)
                    b.remove(subName);
                else
                    b.putString(subName, obj.toString());
            }
        }
    }

    /**
     * The cast checks only that oob is an ArrayList, since generic types are erased. Any other
     * type is logged and skipped, and a null oob passes the cast and is skipped too.
     */
    public static void extractStringListValues(String traceTag, String listBase, Object oob, Bundle b) {
        ArrayList<String> ss;
        try {
            ss = (ArrayList<String>) oob;
        } catch (Exception e) {
            Logger.warn("Variables", "funcTag: arraylist is not string-based: " + listBase);
            ss = null;
        }

        if (ss != null) {
            Logger.debug("Variables", traceTag + "var: " + listBase + " extract string array list values");
            for (int ii = 0; ii < ss.size(); ii++) {
                String subName = listBase + String.valueOf(ii + 1);
                String s = ss.get(ii);
                if (s == null)
                    b.remove(subName);
                else
                    b.putString(subName, s);
            }
        }
    }

    /**
     * Adds the text "<variable word> %NAME" to the list under each permission key in h.
     */
    private static void addPermissionHint(Context ctx, HashMap<String, List<String>> h, int id, String... permissions) {
        String desc = ResourceStrings.getFormattedString(ctx, R.string.word_variable) + " " + TaskerVariables.nameForIndex(id);
        for (String permission : permissions)
            AppUtil.addToListMap(h, permission, desc);
    }

    /**
     * Adds the permission hints for built-in id to h, which is created when null, and returns it.
     * Calendar, phone state, contacts, location, body sensor and SMS permissions are grouped by
     * id, and ids not listed add nothing. %CLIP adds clipboard permissions only on Q and later.
     */
    public static HashMap<String, List<String>> getPermissionHints(Context ctx, HashMap<String, List<String>> h, int id) {
	if (h == null)
	    h = new HashMap<>();

        switch (id) {
            case 20: // %CLIP
                if (com.fenvolia.taskerm.util.AndroidVersions.isQOrLater())
                    addPermissionHint(ctx, h, id, com.fenvolia.taskerm.util.PermissionUtil.getClipboardPermissions());
                break;

            case 4:
            case 5:
            case 6:
            case 7:
                addPermissionHint(ctx, h, id, "android.permission.READ_CALENDAR");
                break;

            case 8:
            case 10:
            case 11:
            case 30:
            case 64:
            case 73:
                addPermissionHint(ctx, h, id, "android.permission.READ_PHONE_STATE");
                break;

            case 9:
                addPermissionHint(ctx, h, id, "android.permission.READ_PHONE_STATE", "android.permission.READ_CONTACTS");
                break;

            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                addPermissionHint(ctx, h, id, "android.permission.READ_CONTACTS");
                break;

            case 17:
                addPermissionHint(ctx, h, id, "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
                break;

            case 40:
                addPermissionHint(ctx, h, id, "android.permission.BODY_SENSORS");
                break;

            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
                addPermissionHint(ctx, h, id, "android.permission.ACCESS_FINE_LOCATION");
                break;

            case 56:
            case 57:
            case 58:
            case 78:
                addPermissionHint(ctx, h, id, "android.permission.ACCESS_COARSE_LOCATION");
                break;

            case 79:
            case 81:
            case 82:
            case 83:
            case 84:
                addPermissionHint(ctx, h, id, "android.permission.RECEIVE_SMS", "android.permission.READ_SMS");
                break;

            case 80:
                addPermissionHint(ctx, h, id, "android.permission.RECEIVE_SMS", "android.permission.READ_CONTACTS");
                break;

            default:
                break;
        }

	return h;
    }

    public static String onOffName(boolean v) {
	return v ? "on" : "off";
    }

    public static boolean isCallInVar(int id) {
	// %CDATE, %CNAME, %CNUM, %CTIME
	return id == 10 || id == 8 || id == 11 || id == 9;
    }

}
