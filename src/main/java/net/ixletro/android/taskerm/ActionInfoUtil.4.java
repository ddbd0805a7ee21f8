package net.ixletro.android.taskerm;

import io.reactivex.Single;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.android.internal.telephony.ITelephony;
import com.fenvolia.taskerm.accessibility.AccessibilityCodes;
import com.fenvolia.taskerm.action.ActionRegistry;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.MinApiLevels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static tables and the per-device availability set for actions keyed by int code. ignoredCodes
 * stays null until initAvailability runs.
 */
public class ActionInfoUtil {
    public enum InputType {Normal, CapWords, CapLetters, NumericDecimal, NumericInteger, Password, PhoneNumber, PassCode}

    public static final String[] rebootModes = {"normal", "recovery", "bootloader", "shutdown"};
    public static final String[] componentTypes = {"receiver", "activity", "service"};
    public static final String[] mediaCommands = {"next", "pause", "previous", "toggle", "stop", "play"};
    public static final String[] streamNames = {"call", "system", "ringer", "media", "alarm", "notification"};
    public static final Map<Integer, Integer> actionOrder = new HashMap<>();
    public static final String[] audioEncoders = {"amrn", "amrw", "aac"};
    public static final int[] outputFormatCodes = {2, 1, 3, 4, 3};
    public static final String[] audioSourceNames = {"def", "mic", "callout", "callin", "call"};

    private static final int[] optionCodes = {1, 2, 0, 8};

    private static final int[] colorValues = {
        Color.RED,
        Color.GREEN,
        Color.BLUE,
        Color.YELLOW,
        Color.CYAN,
        Color.MAGENTA,
        0xFFFFA500, // orange
        0xFFFF69B4,
        Color.WHITE};

    private static final int[] actionCodes = {30, 35, 134};

    private static final FlaggedMessage defaultAction;
    private static final FlaggedMessage[] actionDefs;
    private static final Map<Integer, String> actionLabels;
    private static final Map<Integer, String> actionTitles;
    private static final Map<Integer, Integer> groupIds;
    private static final String[] specKeys;

    public static String[] names;
    public static String[] keys;
    public static int[] codes;
    public static int[] values;
    public static int[] indexes;
    public static String[] labels;

    private static Set<Integer> ignoredCodes;
    private static List<Integer> allCodes;
    private static List<Integer> categoryCodes;
    private static Map<Integer, List<Integer>> codeGroups;
    private static String[] actionNames;

    private static boolean gpsChecked;
    private static boolean cameraChecked;
    private static boolean cacheReady;

    public enum AlarmAction {SnoozeCurrent, DisableCurrentOrNext, DisableByLabel, DisableByTime, DisableAny}

    public enum ListOperation {RemoveDuplicates, Reverse, RotateLeft, RotateRight, Shuffle,
                                SortAlphaCasefull, SortAlphaCasefullReverse,
                                SortAlphaCaseless, SortAlphaCaselessReverse,
                                SortLengthShortestFirst, SortLengthLongestFirst,
                                SortNumericInteger, SortNumericFloatingPoint,
                                Squash}

    public static final int getSwitchOption(int type, int controlId) {
        // controlId is not read. type must be 0 to 3, or the array access throws.
        return optionCodes[type];
    }

    public static boolean isEndOfDayTime(Action action) {
        // True only when args 0, 1 and 2 are literals equal to 59, 59 and 23. A variable in any of
        // them gives false, even if it would expand to those values.
        return !action.getIntArg(0).isVariable() &&
            !action.getIntArg(1).isVariable() &&
            !action.getIntArg(2).isVariable() &&
            action.getIntArg(0).getInt() == 59 &&
            action.getIntArg(1).getInt() == 59 &&
            action.getIntArg(2).getInt() == 23;
    }

    public static void writeActions(Resources R, boolean includePluginActions, StringBuilder sb) {
        // With plugins requested, only the plugin codes are written, not allCodes as well.
        List<Integer> actionCodes = includePluginActions ? new ArrayList<Integer>() {{
            for (int i = 0; i < ActionLimits.getPluginCount(ActionLimits.PluginType.Action); i++)
                add(ActionLimits.getCodeByIndex(ActionLimits.PluginType.Action, i));
        }} : allCodes;

        for (int c : actionCodes) {
            int args = getSpecMaxArgs(c);
            int gId = getSpecValue(c);

            SpecXmlWriter.appendEventStartTag(sb, "action", c,
                getDisplayName(c),
                args,
                getResourceLabel(R, gId));

            // Actions with arguments get a body and a closing tag; actions without arguments are
            // written self-closing.
            if (args > 0) {
                sb.append(">");
                for (int a = 0; a < args; a++) {
                    int argSpec = getSpecArgValue(c, a);
                    String type = ArgSpec.typeName(argSpec);
                    String choiceType = type;
                    String[] choices = null;

                    // For argument spec 0 the choice type becomes "option" when the action offers
                    // choices, else "valueOrVariable".
                    if (argSpec == 0) {
                        choices = getChoices(R, c, a, null);
                        choiceType = (choices != null) ? "option" : "valueOrVariable";
                    }

                    SpecXmlWriter.appendArgXml(sb, a, getSpecArgLabel(R, c, a),
                        type, choiceType, choices,
                        isMissingValue(c, a), getOption(c, a));
                }
                sb.append("\n" + "</action>" + "\n");
            } else
                sb.append("/>" + "\n");
        }
    }

    public static boolean isMissingValue(int c, int a) {
        int type = getSpecArgValue(c, a);
        // A type 1 argument counts as missing when its option is not set, a type 4 argument when
        // its option is not enabled. Any other type is never missing.
        return type == 1 && !isOptionSet(c, a) ||
            type == 4 && !isOptionEnabled(c, a);
    }

    public static void writeAvailableActions(StringBuilder sb) {
        List<Integer> codeList = new ArrayList<Integer>();
        // Built-in codes come first, then plugin codes in plugin index order. ignoredCodes must
        // already be built, since contains is called on it.
        codeList.addAll(allCodes);
        for (int i = 0; i < ActionLimits.getPluginCount(ActionLimits.PluginType.Action); i++)
            codeList.add(ActionLimits.getCodeByIndex(ActionLimits.PluginType.Action, i));

        for (Integer code : codeList) {
            if (!ignoredCodes.contains(code)) {
                SpecXmlWriter.appendStartTag(sb, "action", code, isCustomCode(code) ? getDisplayName(code) : null);
                sb.append("/>" + "\n");
            }
        }
    }

    public static int getColor(int label) {
        // label indexes colorValues, so it must lie in 0 to 8.
        return colorValues[label];
    }

    public static boolean isListedId(int id) {
        return AppUtil.indexOfInt(id, actionCodes) != -1;
    }

    public static Intent getSettingsIntent(String action) {
        Intent intent = new Intent();
        // The string is used as a class name inside the com.android.settings package, not as an
        // intent action.
        intent.setComponent(new ComponentName("com.android.settings", action));
        return intent;
    }

    public static synchronized boolean isAvailable(int code) {
        // Before initAvailability has run, every code counts as available.
        if (ignoredCodes == null) {
            return true;
        } else {
            return !ignoredCodes.contains(code);
        }
    }

    // check availability that depends on settings or testing, so should be done occasionally
    public static synchronized void checkAvailability(Context c, int code) {
        // Before initAvailability has run there is no set to add to, so nothing is probed.
        if (ignoredCodes == null) {
            return;
        }

        // Once a code is in ignoredCodes it is never probed again here. Only initAvailability with
        // reset builds a fresh set.
        if (ignoredCodes.contains(code)) {
            return;
        }

        // The tethering, WiMAX and status bar checks have no once-only flag. They repeat on every
        // call until one fails and adds its code.
        if (code == 114) {
            if (!Mirror.TetheringApi.canTetherUsb(c))
                ignoredCodes.add(114);
        } else if (code == 113) {
            if (!Mirror.TetheringApi.canTetherWifi(c))
                ignoredCodes.add(113);
        } else if (code == 439) {
            if (!Mirror.WimaxApi.isAvailable(c)) {
                ignoredCodes.add(439);
            }
        } else if (code == 512) {
            if (!Mirror.StatusBarApi.canSetStatusBar(c)) {
                ignoredCodes.add(512);
            }
        } else if (code == 511 && AndroidVersions.isBeforeMarshmallow()) {
            // cacheReady, gpsChecked and cameraChecked limit these probes to one run each. Nothing
            // in this class clears them, not even initAvailability with reset.
            if (!cacheReady) {
                if (!TorchHelper.canUseTorch(c)) {
                    ignoredCodes.add(511);
                }

                cacheReady = true;
            }
        } else if (code == 332) {
            if (!gpsChecked) {
                if (!canToggleGps(c))
                    ignoredCodes.add(332);
                gpsChecked = true;
            }
        } else if (code == 101 && !cameraChecked) {
            if (!TorchHelper.hasCamera(c))
                ignoredCodes.add(101);
            cameraChecked = true;
        }
    }

    /**
     * A new array is built on each call, so callers may change it.
     */
    public static int[] getSuppressedIds() {
        return new int[]{820, 427, 333, 323};
    }

    public static Single<Boolean> isFeatureEnabled(Context context) {
        // context is not read; the result is true only when both Mirror checks report support.
        return Single.just(Boolean.valueOf(Mirror.GlobalSettingsApi.hasGetInt() && Mirror.PowerApi.hasPowerSaveMode()));
    }

    public static synchronized void initAvailability(Context c, boolean reset) {
        // Without reset an existing set is kept. With reset a new set replaces it, every check
        // below runs again, and codes added by checkAvailability are dropped.
        if (ignoredCodes != null && !reset)
            return;

        ignoredCodes = new HashSet<Integer>();

        int apiLevel = AppUtil.getSdkVersion();

        final PackageManager pm = c.getPackageManager();

        if (pm != null) {
            Map<Integer, String> codeActions = ActionInfoUtil.getDescriptions();

            for (Map.Entry<Integer, String> ca : codeActions.entrySet()) {
                Intent intent;
                // these two are settings activities addressed by component
                if (ca.getKey() == 251 || ca.getKey() == 257) {
                    // For 251 and 257 the description string is a class name inside the Settings
                    // package. For every other code it is used as the intent action. A code is
                    // ignored when no activity resolves.
                    intent = getSettingsIntent(ca.getValue());
                } else {
                    intent = new Intent(ca.getValue(), null);
                }

                List<ResolveInfo> resolved = pm.queryIntentActivities(intent, 0);

                if (AppUtil.isEmpty(resolved))
                    ignoredCodes.add(ca.getKey());
            }

            // check for apn editing
            {
                Intent apnIntent = new Intent("com.android.internal.telephony.MODIFY_NETWORK_MODE");
                List<ResolveInfo> apnRList = pm.queryBroadcastReceivers(apnIntent, 0);
                if (AppUtil.isEmpty(apnRList))
                    ignoredCodes.add(735);
            }

            // check for media unmounted
            {
                Intent intent = AppUtil.getMediaMountedIntent();
                List<ResolveInfo> resolved = pm.queryBroadcastReceivers(intent, 0);
                if (AppUtil.isEmpty(resolved))
                    ignoredCodes.add(459);
            }

            // check for alarm clocks
            {
                Intent intent = createSetAlarmIntent(c, 0, 0, null, null, 0, false);
                List<ResolveInfo> resolved = pm.queryIntentActivities(intent, 0);
                if (AppUtil.isEmpty(resolved))
                    ignoredCodes.add(566);
            }

            // check for timers
            {
                Intent intent = new Intent("android.intent.action.SET_TIMER");
                List<ResolveInfo> resolved = pm.queryIntentActivities(intent, 0);
                if (AppUtil.isEmpty(resolved))
                    ignoredCodes.add(543);
            }

            // check for recognizer
            {
                Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                List<ResolveInfo> resolved = pm.queryIntentActivities(intent, 0);
                if (AppUtil.isEmpty(resolved))
                    ignoredCodes.add(903);
            }

            // check for APNDroid
            {
                Intent apnIntent = new Intent("com.google.code.apndroid.intent.action.CHANGE_REQUEST");
                List<ResolveInfo> apnActList = pm.queryIntentActivities(apnIntent, 0);
                if (AppUtil.isEmpty(apnActList))
                    ignoredCodes.add(450);
            }

            // check for zoom
            {
                // codeGroups must already hold group 125 here. Every code in that group is ignored
                // when the package is missing.
                if (!PackageUtil.isPackageInstalled(pm, "net.ixletro.android.zoom"))
                    for (int zCode : codeGroups.get(125))
                        ignoredCodes.add(zCode);
            }

            // This runs after the intent queries. A code re-enabled here because its package is
            // installed stays available even if its intent found no handler above. Codes added
            // after this call are not touched by it.
            updatePackageAvailability(pm);
        }

        if (!Wallpapers.isWallpaperAvailable(c))
            ignoredCodes.add(109);

        for (int c1 : AccessibilityCodes.codes) {
            boolean ok = true;

            // An accessibility action is ignored when the service is neither available nor in the
            // disabled state. It is also ignored when the service cannot handle the event type
            // given by the action's default value.
            if (!(MyAccessibilityService.isAvailable() || DisabledFlags.isDisabledState()) ||
                !MyAccessibilityService.isEventTypeSupported(getDefaultValue(c1)))
                ok = false;

            if (!ok)
                ignoredCodes.add(c1);
        }

        if (!BluetoothProfiles.isAvailable(c)) {
            ignoredCodes.add(294);
            ignoredCodes.add(296);
        }

        if (!ShortcutHelper.isShortcutSupported()) {
            ignoredCodes.add(161);
        }

        if (!ScreenCapture.isSupported()) {
            ignoredCodes.add(176);
        }

        if (AppUtil.isOreoOrLater()) {
            ignoredCodes.add(440);
        }

        if (!ProfileChoices.isSupported()) {
            ignoredCodes.add(162);
        }

        if (!CyanogenModCheck.isCyanogenMod()) {
            ignoredCodes.add(157);
            ignoredCodes.add(158);
        }

        if (!AppUtil.isMarshmallowOrLater()) {
            ignoredCodes.add(165);
        }

        if (apiLevel < 19) {
            ignoredCodes.add(166);
        }

        ignoredCodes.addAll(MinApiLevels.actionMinApis().getUnsupportedCodes());

        if (apiLevel >= 21 && apiLevel < 26) {
            ignoredCodes.add(731);
        }
        if (apiLevel < 21) {
            ignoredCodes.add(312);
        }

        if (USBHandler.getUsbManager(c) == null) {
            ignoredCodes.add(156);
        }

        if (apiLevel < 19) {
            ignoredCodes.add(252);
        }

        // 258 is ignored from API 16 upward, and also at any level when there is no vibrator.
        if (apiLevel >= 16) {
            ignoredCodes.add(258);
        }

        // 101 is ignored here when no camera is reported; checkAvailability may still add it later
        // after probing.
        if (Camera.getNumberOfCameras() < 1) {
            ignoredCodes.add(101);
        }

        // checkAvailability runs a further probe for 511, but only before Marshmallow.
        if (!TorchHelper.isSupported() || !TorchHelper.hasTorchService(c)) {
            ignoredCodes.add(511);
        }

        {
            LocationManager lm = (LocationManager) BluetoothCompat.getSystemServiceSafely(c, Context.LOCATION_SERVICE, "ActionSpecs", "initUnavail");
            if (lm == null) {
                ignoredCodes.add(902);
                ignoredCodes.add(332);
            }
        }

        AudioManager am = (AudioManager) BluetoothCompat.getSystemServiceSafely(c, Context.AUDIO_SERVICE, "ActionSpecs", "initUnavail");
        if (am != null) {
            // groupIds maps an action code to an audio stream type. A stream that getStreamVolume
            // rejects with IllegalArgumentException disables its action; a NullPointerException
            // leaves the action available.
            for (int code : groupIds.keySet()) {
                try {
                    am.getStreamVolume(groupIds.get(code));
                } catch (IllegalArgumentException iae) {
                    ignoredCodes.add(code);
                } catch (NullPointerException npe) {
                    // ignore
                }
            }
        } else {
            // Without an AudioManager no stream can be checked, so every volume action is ignored.
            for (int code : groupIds.keySet())
                ignoredCodes.add(code);
        }

        // 151 is ignored on every device, whatever the other checks find.
        ignoredCodes.add(151);

        if (!AppUtil.hasVibrator(c)) {
            ignoredCodes.add(61);
            ignoredCodes.add(62);
            ignoredCodes.add(258);
            ignoredCodes.add(536);
        }

        if (!GridSizes.isSupported())
            ignoredCodes.add(915);

        if (!Shell.isFileInPath("reboot"))
            ignoredCodes.add(59);

        // These six codes are ignored unconditionally on every init.
        ignoredCodes.add(434);
        ignoredCodes.add(428);
        ignoredCodes.add(429);
        ignoredCodes.add(435);
        ignoredCodes.add(437);
        ignoredCodes.add(436);

        boolean hasSMSManager;
        // Catching NoClassDefFoundError covers runtimes where the SMS classes are absent; both SMS
        // codes are then ignored.
        try {
            hasSMSManager = SmsManager.getDefault() != null;
        } catch (NoClassDefFoundError e) {
            hasSMSManager = false;
        }

        if (!hasSMSManager) {
            ignoredCodes.add(42);
            ignoredCodes.add(41);
        }

        ITelephony telephonyService = CellInfoUtil.getTelephonyService(c);

        // 734 needs both a telephony service and system-app status; failing either check ignores
        // it.
        if (telephonyService == null) {
            ignoredCodes.add(734);
        }

        if (!StartupInit.isSystemApp(c)) {
            ignoredCodes.add(734);
        }

        // From API 23 on, 732 is always ignored. Below that it is ignored only when there is no
        // telephony service, tethering is unavailable and the app is not a system app.
        if (apiLevel >= 23 || telephonyService == null && !Mirror.TetheringApi.isTetheringAvailable() && !StartupInit.isSystemApp(c)) {
            ignoredCodes.add(732);
        }
    }

    // package availability testing
    public static void updatePackageAvailability(PackageManager pm) {
        // flashlight
        if (PackageUtil.isPackageInstalled(pm, "com.teslacoilsw.flashlight") ||
            PackageUtil.isPackageInstalled(pm, "com.teslacoilsw.flashlightDonate"))
            ignoredCodes.remove(444);
        else
            ignoredCodes.add(444);

        // juice defender
        if (PackageUtil.isPackageInstalled(pm, "com.latedroid.juicedefender") ||
            PackageUtil.isPackageInstalled(pm, "com.latedroid.juicedefender.beta")) {
            // Each branch removes as well as adds, so a later call can re-enable these actions
            // once the package appears. ignoredCodes must already exist when this runs.
            ignoredCodes.remove(395);
            ignoredCodes.remove(456);
        } else {
            ignoredCodes.add(456);
            ignoredCodes.add(395);
        }

        // gentle alarm
        if (PackageUtil.hasMinVersion(pm, "com.mobitobi.android.gentlealarm", 75) ||
            PackageUtil.hasMinVersion(pm, "com.mobitobi.android.gentlealarmbeta", 75) ||
            PackageUtil.hasMinVersion(pm, "com.mobitobi.android.gentlealarmtrial", 75)) {
            ignoredCodes.remove(911);
        }
        else
            ignoredCodes.add(911);

        // codes and packages are paired by position and both hold ten entries. A new package needs
        // its code at the same index, or the loop indexes past the shorter array.
        int[] codes = {458, 442, 558, 555, 643, 371, 556, 553, 599, 568};
        String[] packages = {"com.teslacoilsw.widgetlocker", "com.lslk.sleepbot", "org.damazio.notifier",
                             "mobi.beyondpod", "ocs.android.pro", "com.timsu.astrid", "com.grazerss",
                             "com.zegoggles.smssync", "com.lakeridge.DueToday", "com.dailyroads.v",
        };
        for (int p = 0; p < codes.length; p++)
            if (!PackageUtil.isPackageInstalled(pm, packages[p]))
                ignoredCodes.add(codes[p]);
            else
                ignoredCodes.remove(codes[p]);
    }

    public static String getSceneGroup551() {
        return "Scene Group " + BuiltinScenes.sceneNameFor551();
    }

    public static String getSceneGroup550() {
        return "Scene Group " + BuiltinScenes.sceneNameFor550();
    }

    public static String getSceneGroup941() {
        return "Scene Group " + BuiltinScenes.sceneNameFor941();
    }

    public static String getSceneGroup552() {
        return "Scene Group " + BuiltinScenes.sceneNameFor552();
    }

    public static String getSceneGroup436() {
        return "Scene Group " + BuiltinScenes.sceneNameFor436();
    }

    public static String getSceneGroup595() {
        return "Scene Group " + BuiltinScenes.sceneNameFor595();
    }

    public static String getSceneGroup15() {
        return "Scene Group " + BuiltinScenes.sceneNameFor15();
    }

    public static String getSceneGroupLabel(String sceneName, boolean separate) {
        // A separate scene gets no group, so the result is null.
        if (!separate)
            return "Scene Group " + sceneName;
        else
            return null;
    }

    public static String getShellName(int profileHash) {
        return "Shell" + profileHash;
    }

    public static String getEasyActionName(int hash) {
        return "EasyAction" + hash;
    }

    public static String getKillAppName(int hash) {
        return "KillApp" + hash;
    }

    public static String getPluginName(long idHash) {
        return "Plugin" + idHash;
    }

    public static String getAccessibilityGlobalName(long idHash) {
        return "AccessibilityGlobal" + idHash;
    }

    public static boolean isPluginName(String groupName) {
        // Matches names built by getPluginName; a null groupName throws.
        return groupName.startsWith("Plugin");
    }

    public static boolean isProxyAction(int code) {
        switch (code) {
            case 113:
            case 136:
            case 177:
            case 235:
            case 256:
            case 258:
            case 259:
            case 427:
            case 808:
            case 810:
            case 812:
            case 820:
            case 822:
                return true;

            case 333:
                // 333 counts as a proxy action only below API 17.
                return AppUtil.getSdkVersion() >= 17 ? false : true;

            default:
                return false;
        }
    }

    // name of the group the action runs in, or null if it needs none
    public static String getActionGroupName(Context ctx, Action action, Bundle vars, int actionIndex) {
        int code = action.getCode();

        // Custom, accessibility-global, feature and proxy checks all run before the switch, and
        // the first match decides. Names built from actionIndex give each action its own group,
        // while fixed names such as "Proxy Group" are shared.
        if (isCustomCode(code))
            return getPluginName(actionIndex);

        if (AccessibilityCodes.isGlobalAction(code))
            return getAccessibilityGlobalName(actionIndex);

        if (isFeatureAction(action))
            return "Proxy Group";

        if (isProxyAction(action.getCode()))
            return "Proxy Group";

        switch (code) {
            case 15:
                return getSceneGroup15();
            case 18:
                return getKillAppName(actionIndex);
            case 47:
                // Mode 2 runs in the proxy group. Otherwise arg 0 is expanded with vars to a scene
                // name, and a true arg 7 means no group at all.
                return action.getMode() == 2 ? "Proxy Group" : getSceneGroupLabel(VariableExpander.getValueWithBundle(ctx, action.getStringArg(0).getValue(), vars), action.getBoolArg(7).isTrue());
            case 101:
            case 134:
            case 176:
                return "Proxy Group";
            case 123:
                return getShellName(actionIndex);
            case 129:
            case 131:
                // A script that uses dialogs goes to the shared proxy group. One without dialogs
                // gets its own group per action index.
                if (JavascriptBridge.scriptHasDialogs(JavascriptBridge.getScriptFromAction(ctx, action, vars))) {
                    return "Proxy Group";
                } else {
                    Logger.logInfo("ActionSpecs", "non-proxy");
                    return getJsiName(actionIndex);
                }
            case 173:
                return "Proxy Group";
            case 436:
                return getSceneGroup436();
            case 445:
                return "Music";
            case 550:
                return getSceneGroup550();
            case 551:
                return getSceneGroup551();
            case 552:
                return getSceneGroup552();
            case 559:
            case 699:
                return "Speech Group";
            case 595:
                return getSceneGroup595();
            case 902:
                return "Fix Group";
            case 941:
                return getSceneGroup941();
            default:
                // Registry actions get a group per action index; any other code needs none.
                return (ActionRegistry.getInstance().getByCode(code) != null) ? getEasyActionName(actionIndex) : null;
        }
    }

    public static String getJsiName(int idHash) {
        return "JSI" + idHash;
    }

    public static void sortActionGroups(Context context) {
        TaskSorter.sortWithPriority(context, 130, 140, ActionInfoUtil.categoryCodes, ActionInfoUtil.actionOrder);
        for (List<Integer> codeList : codeGroups.values()) {
            // custom actions first, then by display name
            Collections.sort(codeList, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    boolean ap = isCustomAction(a);
                    boolean bp = isCustomAction(b);
                    if (bp && !ap) {
                        return -1;
                    }
                    if (ap && !bp) {
                        return 1;
                    }
                    String as = ActionInfoUtil.getDisplayName(a);
                    String bs = ActionInfoUtil.getDisplayName(b);

                    return as.compareToIgnoreCase(bs);
                }
            });
        }
    }

    // toggles GPS twice and reports whether the provider state changed in between
    private static boolean canToggleGps(Context context) {
        LocationManager manager = (LocationManager) BluetoothCompat.getSystemServiceSafely(context, Context.LOCATION_SERVICE, "ActionSpecs", "testGPS");
        Intent intent = AppUtil.getGpsToggleIntent();
        intent.setData(Uri.parse("3"));
        boolean canToggle = false;
        // Without a LocationManager no broadcast is sent and the result is false.
        if (manager != null) {
            boolean wasEnabled = LocationProviders.isEnabled(manager, "gps");
            try {
                context.sendBroadcast(intent);
            } catch (Exception e) {
                Logger.logException("ActionSpecs", "testGPS", e);
            }
            try {
                // Blocks the calling thread for a second before the provider state is read again.
                // If interrupted, the check goes on at once with whatever state it reads.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                Logger.logException("ActionSpecs", "testGPS", e);
            }
            if (wasEnabled != LocationProviders.isEnabled(manager, "gps")) {
                Logger.logInfo("ActionSpecs", "value changed, we can toggle GPS");
                canToggle = true;
            }
            // The second broadcast is sent whether or not the state changed, to undo the first
            // toggle.
            context.sendBroadcast(intent);
        }
        return canToggle;
    }

    public static List<String> getActionNames() {
        List<String> nameList = new ArrayList<String>();
        int i = 0;
        for (String name : actionNames) {
            // actionNames and actionDefs are parallel by index. Category 140 is left out, and the
            // rest are sorted in natural String order, which is case-sensitive.
            if (actionDefs[i].getCategory() != 140) {
                nameList.add(name);
            }
            i++;
        }
        Collections.sort(nameList);
        return nameList;
    }

    public static boolean isCustomAction(int actionCode) {
        return getSpecValue(actionCode).intValue() == 102 &&
            !ActionInfoUtil.isMediaCode(actionCode);
    }

    public static boolean isSpecialOption(int actionCode, int argIndex) {
        // Arg 0 of any action enabled by default qualifies, except for 323, plus three fixed code
        // and argument pairs.
        return (actionCode != 323) && isEnabledByDefault(actionCode) && argIndex == 0 ||
            (actionCode == 65) && (argIndex == 2) ||
            (actionCode == 58) && (argIndex == 5) ||
            (actionCode == 57) && (argIndex == 5);
    }

    public static boolean isFirstArgNumber(Action a, int slot) {
        if (a.getArgCount() > 0 && slot == 0 &&
            a.getArgType(slot) == 2)
            return true;
        return false;
    }

    public static boolean isFirstArgMessage(Action a, int slot) {
        if (a.getArgCount() > 0 && slot == 0 &&
            a.getArgType(slot) == 1 &&
            getOptionText(a.getCode(), slot).equals("m"))
            return true;
        return false;
    }

    public static int getInputTypeFlags(InputType inputType) {
        int it = android.text.InputType.TYPE_CLASS_TEXT |
            android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

        switch (inputType) {
        case Normal:
            break;
        case PassCode:
            // PassCode has no break. It swaps the text class for the number class, then falls into
            // CapWords and picks up the cap-words flag as well. A case inserted between these two
            // would change what PassCode returns.
            it = android.text.InputType.TYPE_CLASS_NUMBER;
        case CapWords:
            it |= android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS;
            break;
        case CapLetters:
            it = android.text.InputType.TYPE_CLASS_TEXT |
                android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
            break;
        case NumericDecimal:
            it = android.text.InputType.TYPE_CLASS_NUMBER |
                android.text.InputType.TYPE_NUMBER_FLAG_SIGNED |
                android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL;
            break;
        case NumericInteger:
            it = android.text.InputType.TYPE_CLASS_NUMBER |
                android.text.InputType.TYPE_NUMBER_FLAG_SIGNED;
            break;
        case Password:
            it = android.text.InputType.TYPE_CLASS_TEXT |
                android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD;
            break;
        case PhoneNumber:
            it = android.text.InputType.TYPE_CLASS_PHONE;
            break;
        default:
            break;
        }
        return it;
    }

    public static boolean hasIndex(int actionCode) {
        return getSecondaryCode(actionCode) != -1;
    }

    public static boolean matchesIndex(int actionCode, int secondaryCode) {
        return getSecondaryCode(actionCode) == secondaryCode;
    }

    public static boolean containsArgValue(String value, int actionCode, int argIndex) {
        for (String name : getArgNames(actionCode, argIndex)) {
            if (name != null && name.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static String[] getArgNames(int actionCode, int argIndex) {
        // For 551 either built-in layout scene name matches. Other codes give a single entry that
        // may be null, which containsArgValue skips.
        return (actionCode == 551) ? new String[]{BuiltinScenes.iconGridSceneName(), BuiltinScenes.standardSceneName()} : new String[]{getArgName(actionCode, argIndex)};
    }

    public static String getArgName(int actionCode, int argIndex) {
        switch (actionCode) {
            case 15:
                return (argIndex == 6) ? BuiltinScenes.sceneNameFor15() : null;
            case 436:
                return (argIndex == 4) ? BuiltinScenes.sceneNameFor436() : null;
            case 595:
                return (argIndex == 5) ? BuiltinScenes.sceneNameFor595() : null;
            case 941:
                return (argIndex == 1) ? BuiltinScenes.sceneNameFor941() : null;
            case 550:
                return (argIndex == 3) ? BuiltinScenes.sceneNameFor550() : null;
            case 551:
                return (argIndex == 2) ? BuiltinScenes.sceneNameFor551() : null;
            case 552:
                return (argIndex == 6) ? BuiltinScenes.sceneNameFor552() : null;
        }
        return null;
    }

    public static Scene getSceneIcon(Context context, String sceneName) {
        if (sceneName.equals(BuiltinScenes.iconGridSceneName())) {
            // Unknown names give null. sceneName must be non-null.
            return BuiltinScenes.createLayoutScene(context, SceneLayout.LayoutStyle.IconGrid, 3);

        } else if (sceneName.equals(BuiltinScenes.standardSceneName())) {
            return BuiltinScenes.createLayoutScene(context, SceneLayout.LayoutStyle.Standard, -1);
        } else if (sceneName.equals(BuiltinScenes.sceneNameFor15())) {
            return BuiltinScenes.createSceneFor15(context);
        } else if (sceneName.equals(BuiltinScenes.sceneNameFor550())) {
            return BuiltinScenes.createSceneFor550(context);
        } else if (sceneName.equals(BuiltinScenes.sceneNameFor941())) {
            return BuiltinScenes.createSceneFor941(context);
        } else if (sceneName.equals(BuiltinScenes.sceneNameFor552())) {
            return BuiltinScenes.createSceneFor552(context);
        } else if (sceneName.equals(BuiltinScenes.sceneNameFor595())) {
            return BuiltinScenes.createSceneFor595(context, true);
        } else if (sceneName.equals(BuiltinScenes.sceneNameFor436())) {
            return BuiltinScenes.createSceneFor436(context);
        } else {
            return null;
        }
    }
}
