/*
 * Describes every automation action the app knows, and answers lookups about them from static
 * tables. While the class loads, getActionSpecs merges accessibility specs, registry tags and the
 * built-in array into actionDefs. A static block then indexes each spec by code and files the
 * codes into per-category lists, which getSpec, getCategoryCodes and writeActions read.
 * initLocalizedNames must run before name lookups such as getName, getCode(String), getActionNames
 * and search, because actionNames starts out null. init must run before writeAvailableActions or
 * updatePackageAvailability, because ignoredCodes starts out null. getFieldLabels supplies chooser
 * labels per argument, and setupScene fills the built-in dialog scenes behind the popup, menu,
 * query and button actions.
 */
package net.ixletro.android.taskerm;

import io.reactivex.Single;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.provider.AlarmClock;
import android.text.TextUtils;

import com.android.internal.telephony.ITelephony;
import com.fenvolia.taskerm.accessibility.AccessibilityActions;
import com.fenvolia.taskerm.accessibility.AccessibilityCodes;
import com.fenvolia.taskerm.action.ActionRegistry;
import com.fenvolia.taskerm.securesettings.SettingsTable;
import com.fenvolia.taskerm.securesettings.SettingsTable;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.MinApiLevels;
import com.fenvolia.taskerm.util.PermissionRequester;
import com.fenvolia.taskerm.util.TaskerExtensions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static lookup tables for actions, all filled once when the class loads. Later code relies on the
 * order in which those fields are set.
 * <p>
 * Holds the built-in action spec table and the labels for recorder output formats. Everything here
 * is static, so there is no per-instance state to set up before use.
 * <p>
 * Maps an action code plus argument index ("adapter") to the label list a chooser shows. Most
 * arrays here are shared statics, so the same instance reaches every caller.
 * <p>
 * Static tables and the per-device availability set for actions keyed by int code. ignoredCodes
 * stays null until init runs.
 */
public class ActionInfoUtil {
    /**
     * Label ids for the list operations that argument 1 of code 369 offers. The fourteen entries
     * match the fourteen ListOperation constants one for one, by name and by order.
     */
    public static final int[] listActionLabelIds = new int[] { R.string.ml_remove_duplicates, R.string.ml_reverse,
            R.string.ml_rotate_left, R.string.ml_rotate_right, R.string.word_shuffle,
            R.string.ml_sort_alpha_caseful, R.string.ml_sort_alpha_caseful_reverse,
            R.string.ml_sort_alpha_caseless, R.string.ml_sort_alpha_caseless_reverse,
            R.string.ml_sort_by_length_shortest_first, R.string.ml_sort_by_length_longest_first,
            R.string.ml_sort_numeric_integer, R.string.ml_sort_numeric_float, R.string.word_squash };
    /**
     * Keyword names for the four reboot types. The chooser for code 59 in getFieldLabels reads
     * R.array.reboot_choices, not this array.
     */
    public static final String[] REBOOT_TYPE_NAMES = { "normal", "recovery", "bootloader", "shutdown" };
    /**
     * Keyword names for the three kinds of intent target. Argument 9 of code 877 takes its chooser
     * labels from R.array.intent_targets instead.
     */
    public static final String[] INTENT_TARGET_NAMES = { "receiver", "activity", "service" };
    public static final String[] MEDIA_ACTIONS = { "next", "pause", "previous", "toggle", "stop", "play" };
    /**
     * Six stream keyword names. The stream choosers in getFieldLabels use
     * R.array.array_sound_streams, not this array.
     */
    public static final String[] STREAM_NAMES = { "call", "system", "ringer", "media", "alarm", "notification" };
    /**
     * Eight hardware button keyword names. The chooser for code 703 reads R.array.button_choices
     * instead.
     */
    public static final String[] BUTTON_NAMES = { "back", "call", "camera", "endcall", "menu", "volup", "voldown", "search" };
    /**
     * Five D-pad keyword names. Argument 0 of code 701 is labelled from R.array.dpad_choices.
     */
    public static final String[] DPAD_DIRECTION_NAMES = { "up", "down", "left", "right", "press" };
    /**
     * getFieldLabels returns this array as it is for argument 1 of code 191, so the degree chooser
     * shows these digit strings untranslated.
     */
    public static final String[] ROTATE_DEGREE_NAMES = { "45", "90", "135", "180" };

    // category code -> category label string id
    public static final Map<Integer, Integer> actionOrder = new HashMap<Integer, Integer>();

    public static final int[] modeValues = { 1, 2, 3 };

    /**
     * Keywords for the three recorder codecs. audioFormatLabels holds their display labels in the
     * same order.
     */
    public static final String[] AUDIO_CODEC_NAMES = { "amrn", "amrw", "aac" };
    /**
     * Five entries, lined up index for index with outputFormatNames and fileExtensions. The fifth
     * entry repeats the third, just as those two arrays repeat AMR Narrowband and amr in their
     * last slot.
     */
    public static final int[] audioFormatCodes = { 2, 1, 3, 4, 3 };
    /**
     * getFieldLabels returns this array as it is for argument 4 (format) of code 455, so these
     * labels are not translated.
     */
    public static final String[] outputFormatNames = { "MP4", "3GPP", "AMR Narrowband", "AMR Wideband", "AMR Narrowband" };
    /**
     * Four format keywords, one fewer than outputFormatNames, which ends with a repeated AMR
     * Narrowband entry.
     */
    public static final String[] AUDIO_FORMAT_NAMES = { "mp4", "3gpp", "amrn", "amrw" };
    /**
     * File extensions that match outputFormatNames by index. For example, index 3 (AMR Wideband)
     * pairs with awb, and indexes 2 and 4 both give amr.
     */
    public static final String[] fileExtensions = { "mp4", "3gp", "amr", "awb", "amr" };
    /**
     * Five audio source keywords. Argument 1 of code 455 is labelled from
     * R.array.audio_record_sources instead.
     */
    public static final String[] AUDIO_SOURCE_NAMES = { "def", "mic", "callout", "callin", "call" };

    /**
     * Only getSwitchOption reads this array, and it indexes it directly by type, so the valid
     * types are 0 to 3.
     */
    private static final int[] optionCodes = { 1, 2, 0, 8 };

    /**
     * Opaque ARGB colours, each with alpha byte ff. getColor indexes this array directly, so
     * labels run from 0 to 8.
     */
    private static final int[] colorValues = { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00, 0xff00ffff, 0xffff00ff, 0xffffa500,
            0xffff69b4, 0xffffffff };
    /**
     * getFieldLabels returns this array as it is for argument 3 of code 455. Its order matches
     * AUDIO_CODEC_NAMES: amrn, amrw, aac.
     */
    private static final String[] audioFormatLabels = { "AMR Narrowband", "AMR Wideband", "AAC" };

    /**
     * The codes of Wait (30), Wait Until (35) and the query action (134) in the spec table.
     * isListedId tests whether a code is among them.
     */
    private static final int[] actionCodes = { 30, 35, 134 };

    /**
     * getSpec returns this spec for any plugin code (1000 or above) that has no entry of its own.
     * It sits in category 100 and has four arguments. Its timeout spec string is built once, at
     * class load, from ActionLimits.getVersionCode().
     */
    private static final FlaggedMessage defaultAction = new FlaggedMessage(1000, -1, 100, 4, "plugin", new Object[] {
            5, R.string.pl_configuration, "", 0, 1, 1,
            R.string.pl_package, "", 0, 0, 1,
            R.string.pl_name, "", 0, 0, 0,
            R.string.pl_timeout_seconds, "0:" + ActionLimits.getVersionCode() + ":0", 0, 0 } );

    /**
     * Built once during class initialisation, before either static block runs. Position i in this
     * array is the index stored in codeIndexes and also the index of the matching name in
     * actionNames, so all three must stay in step.
     */
    static private final FlaggedMessage[] actionDefs = getActionSpecs();

    // category code -> icon attribute
    private static final Map<Integer, Integer> altCodes = new HashMap<>();

    /**
     * getCodeName reads this map. The static block compares its size with the number of specs that
     * pass isFlag1Or2Set with flag 1 clear. A mismatch only logs a warning, and the check never
     * looks at which codes are present.
     */
    private static final Map<Integer, String> actionLabels = new HashMap<>(); // initialised further below
    /**
     * Keyed by action code, each value is an intent action string, except for 251 and 257, whose
     * values are activity class names that init wraps with getSettingsIntent. getDescriptions
     * returns this map itself, so callers share it and can change it.
     */
    private static final Map<Integer, String> actionTitles = new HashMap<>();
    /**
     * Maps each volume action code to the int that init passes to AudioManager.getStreamVolume. If
     * that call throws IllegalArgumentException, the code is marked unavailable for this device.
     */
    private static final Map<Integer, Integer> groupIds = new HashMap<>();
    static {
        // action code -> android system setting name
        actionLabels.put(808, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
        actionLabels.put(810, android.provider.Settings.System.SCREEN_BRIGHTNESS);
        actionLabels.put(822, android.provider.Settings.System.ACCELEROMETER_ROTATION);
        actionLabels.put(136, android.provider.Settings.System.SOUND_EFFECTS_ENABLED);
        actionLabels.put(177, android.provider.Settings.System.HAPTIC_FEEDBACK_ENABLED);
        actionLabels.put(812, android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
        actionLabels.put(820, android.provider.Settings.System.STAY_ON_WHILE_PLUGGED_IN);
        actionLabels.put(427, android.provider.Settings.Global.WIFI_SLEEP_POLICY);
        actionLabels.put(259, "notification_light_pulse");

        // action code -> settings screen intent action
        actionTitles.put(200, "android.settings.SETTINGS");
        actionTitles.put(236, "android.settings.ACCESSIBILITY_SETTINGS");
        actionTitles.put(199, "android.settings.ADD_ACCOUNT_SETTINGS");
        actionTitles.put(201, "android.settings.AIRPLANE_MODE_SETTINGS");
        actionTitles.put(202, "android.settings.APN_SETTINGS");
        actionTitles.put(216, "android.settings.APPLICATION_SETTINGS");
        // 251 and 257 are class names inside the settings package, not intent actions, so init
        // builds their intents through getSettingsIntent rather than new Intent(action).
        actionTitles.put(251, "com.android.settings.BatteryInfo");
        actionTitles.put(205, "android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
        actionTitles.put(198, "android.settings.DEVICE_INFO_SETTINGS");
        actionTitles.put(959, "android.settings.DREAM_SETTINGS");
        actionTitles.put(218, "android.settings.BLUETOOTH_SETTINGS");
        actionTitles.put(220, "android.settings.DATA_ROAMING_SETTINGS");
        actionTitles.put(203, "android.settings.DATE_SETTINGS");
        // Codes 197 and 205 share one intent action, so init always marks them available or
        // unavailable together.
        actionTitles.put(197, "android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
        actionTitles.put(222, "android.settings.DISPLAY_SETTINGS");
        actionTitles.put(210, "android.settings.INPUT_METHOD_SETTINGS");
        actionTitles.put(204, "android.settings.INTERNAL_STORAGE_SETTINGS");
        actionTitles.put(224, "android.settings.LOCALE_SETTINGS");
        actionTitles.put(208, "android.settings.LOCATION_SOURCE_SETTINGS");
        actionTitles.put(226, "android.settings.MANAGE_APPLICATIONS_SETTINGS");
        actionTitles.put(227, "android.settings.MEMORY_CARD_SETTINGS");
        actionTitles.put(228, "android.settings.NETWORK_OPERATOR_SETTINGS");
        actionTitles.put(237, "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        actionTitles.put(956, "android.settings.NFC_SETTINGS");
        actionTitles.put(958, "android.settings.NFC_PAYMENT_SETTINGS");
        actionTitles.put(957, "android.settings.NFCSHARING_SETTINGS");
        actionTitles.put(257, "com.android.settings.fuelgauge.PowerUsageSummary");
        actionTitles.put(238, "android.settings.PRIVACY_SETTINGS");
        actionTitles.put(239, "android.settings.ACTION_PRINT_SETTINGS");
        actionTitles.put(229, "android.settings.QUICK_LAUNCH_SETTINGS");
        actionTitles.put(231, "android.search.action.SEARCH_SETTINGS");
        actionTitles.put(230, "android.settings.SECURITY_SETTINGS");
        actionTitles.put(232, "android.settings.SOUND_SETTINGS");
        actionTitles.put(211, "android.settings.SYNC_SETTINGS");
        actionTitles.put(234, "android.settings.USER_DICTIONARY_SETTINGS");
        actionTitles.put(212, "android.settings.WIFI_IP_SETTINGS");
        actionTitles.put(206,"android.settings.WIFI_SETTINGS");
        actionTitles.put(214, "android.settings.WIRELESS_SETTINGS");

        // Eight volume codes, matching the eight volume-level actions in the spec table: alarm,
        // ringer, notification, call, music, system, dtmf and Bluetooth voice.
        groupIds.put(307, 3);
        groupIds.put(304, 2);
        groupIds.put(308, 1);
        groupIds.put(306, 0);
        groupIds.put(309, 8);
        groupIds.put(305, 5);
        groupIds.put(303, 4);
        groupIds.put(311, 6);
    };

    /**
     * Six filter keywords, in the same order as the six labels getFieldLabels returns for argument
     * 0 of code 185.
     */
    public static String[] IMAGE_FILTER_NAMES = { "bw", "eblue", "egreen", "ered", "grey", "alpha" };

    // white balance values
    public static String[] resourceNames = {
        "auto", "cloudy-daylight", "daylight", "fluorescent", "incandescent", "shade", "twilight",
        "warm-fluorescent" };

    /**
     * Eight labels parallel to resourceNames, the white balance keywords. They are returned for
     * argument 7 of code 101.
     */
    public static int[] whiteBalanceLabelIds= {
        R.string.ml_auto, R.string.ml_cloudy, R.string.ml_daylight, R.string.ml_flourescent,
        R.string.ml_incandescent, R.string.ml_shade, R.string.ml_twilight, R.string.ml_warm_flourescent };

    /**
     * Flash mode keywords. argCounts holds their labels index for index.
     */
    public static String[] ARG_TYPES = { "auto", "off", "on", "red-eye", "torch" };

    /**
     * Six focus mode keywords, parallel to focusModeLabelIds.
     */
    public static String[] focusModeNames = {
        "auto", "fixed", "macro", "infinity", "edof", "continuous-picture" };

    /**
     * Labels for argument 9 of code 101, one for each entry of focusModeNames.
     */
    public static int[] focusModeLabelIds = {
            R.string.ml_auto, R.string.ml_fixed, R.string.pl_focus_macro, R.string.word_infinity, R.string.pl_edof, R.string.pl_continuous };

    // labels for ARG_TYPES (flash modes), in the same order
    public static int[] argCounts = { R.string.ml_auto, R.string.word_off, R.string.word_on, R.string.ml_red_eye, R.string.an_torch };

    /**
     * Sixteen scene mode keywords, index for index with sceneModeLabelIds.
     */
    public static String[] sceneModeNames = {
        "auto", "action", "barcode", "beach", "candlelight", "fireworks", "landscape", "night",
        "night-portrait", "party", "portrait", "snow", "sports", "steady-photo", "sunset", "theatre" };

    /**
     * Labels for argument 6 of code 101, parallel to sceneModeNames.
     */
    public static int[] sceneModeLabelIds = {
        R.string.ml_auto, R.string.word_action, R.string.ml_barcode, R.string.ml_beach,
        R.string.ml_candlelight, R.string.ml_fireworks, R.string.ml_landscape, R.string.ml_night,
        R.string.ml_night_portrait, R.string.ml_party, R.string.ml_portrait, R.string.ml_snow,
        R.string.ml_sports, R.string.ml_steady, R.string.ml_sunset, R.string.ml_theatre };

    // value conversion function names
    public static String[] CONVERT_MODE_NAMES = {
        "byteToKbyte", "byteToMbyte", "byteToGbyte",
        "datetimeToSec", "secToDatetime", "secToDatetimeM", "secToDatetimeL",
        "htmlToText",
        "celsToFahr", "fahrToCels",
        "centToInch", "inchToCent", "metreToFeet", "feetToMetre",
        "kgToPound", "poundToKg",
        "kmToMile", "mileToKm",
        "urlDecode", "urlEncode",
        "binToDec", "decToBin",
        "hexToDec", "decToHex",
        "base64encode", "base64decode",
        "toMd5", "toSha1",
        "toLowerCase", "toUpperCase", "toUpperCaseFirst",
    };

    /**
     * Labels for argument 0 of code 667. The three entries match the three FormatMode constants:
     * raw, formatted, URI formatted.
     */
    private static int[] listChoiceIds = {
            R.string.ml_raw, R.string.ml_formatted, R.string.ml_uri_formatted
    };

    /**
     * Labels for argument 0 of code 175. The first two match the PowerMode constants, and the
     * third is a toggle.
     */
    private static int[] gestureChoiceIds = {
            R.string.ml_format_normal, R.string.ml_battery_saver, R.string.verb_toggle
    };

    /**
     * Labels for argument 0 of code 165, served through getLogLevels. The five entries match the
     * five AlarmAction constants in order.
     */
    private static int[] groupCodes = {
            R.string.ml_snooze, R.string.ml_disable_current, R.string.ml_disable_by_label, R.string.ml_disable_by_time, R.string.ml_disable_any,
    };

    /**
     * Codes judged unusable on this device. init creates and fills the set, markUsed only adds to
     * it, and updatePackageAvailability both adds and removes.
     */
    private static Set<Integer> ignoredCodes = null;
    /**
     * Every code in actionDefs, in array order. A code that comes from more than one source
     * appears once per occurrence. writeActions iterates this list itself when plugin actions are
     * not requested, and writeAvailableActions copies it.
     */
    private static List<Integer> allCodes = new ArrayList<>();
    /**
     * Category codes, first in the hash map order of actionOrder and later in the order set by
     * sortActionGroups. categoryCodeAt, categoryIndexOf and getCategoryCodes address this list by
     * position.
     */
    private static List<Integer> categoryCodes = new ArrayList<>();
    /**
     * Maps an action code to its position in actionDefs. If a code appears twice, the later
     * position wins, because each put overwrites the earlier one.
     */
    private static Map<Integer, Integer> codeIndexes = new HashMap<>();
    /**
     * All action codes, grouped by category code. sortActionGroups sorts each list in place, and
     * getSubtypes hands out the category-125 list itself.
     */
    private static Map<Integer, List<Integer>> codesByGroup = new HashMap<>();
    /**
     * Per category, the codes whose spec passes isFlag1Or2Set. getCategoryCodes serves these lists
     * for mode 0.
     */
    private static Map<Integer, List<Integer>> enabledCodesByCategory = new HashMap<>();
    /**
     * Per category, the codes whose spec fails isFlag1Or2Set. getCategoryCodes serves these lists
     * for mode 1.
     */
    private static Map<Integer, List<Integer>> disabledCodesByCategory = new HashMap<>();

    /**
     * Localised names, index for index with actionDefs. The field is null until initLocalizedNames
     * runs, so getName for a built-in code throws NullPointerException before then.
     */
    private static String[] actionNames = null;

    // intent categories, first entry means none
    private static String[] choiceNames = {
            null,
            Intent.CATEGORY_DEFAULT,
            Intent.CATEGORY_ALTERNATIVE,
            Intent.CATEGORY_BROWSABLE,
            Intent.CATEGORY_CAR_DOCK,
            Intent.CATEGORY_DESK_DOCK,
            Intent.CATEGORY_HOME,
            Intent.CATEGORY_INFO,
            Intent.CATEGORY_LAUNCHER,
            Intent.CATEGORY_PREFERENCE,
            Intent.CATEGORY_SELECTED_ALTERNATIVE,
            Intent.CATEGORY_TAB,
            Intent.CATEGORY_TEST,
            "com.google.intent.category.CARDBOARD"
    };

    /**
     * Set after the first GPS probe in markUsed, so canToggleGps, which sleeps for a second, runs
     * at most once while this class stays loaded. The flag is set even when the probe fails.
     */
    private static boolean gpsChecked = false;
    /**
     * Set after the first camera probe in markUsed. Once it is true, the code-101 branch no longer
     * matches at all.
     */
    private static boolean cameraChecked = false;

    /**
     * Guards the code-511 torch probe in markUsed in the same one-shot way, and is set whatever
     * the probe returns.
     */
    private static boolean cacheReady = false;

    static {
        // Static initialisers run in source order, so this block runs after the field initialisers
        // above it: actionDefs, categoryCodes and the three category maps already exist. Moving
        // the block above those declarations would make the filing loop below throw
        // NullPointerException.
        actionOrder.put(10, R.string.cn_alert);
        actionOrder.put(35, R.string.pl_code);
        actionOrder.put(15, R.string.cn_app);
        actionOrder.put(20, R.string.cn_audio);
        actionOrder.put(30, R.string.cn_dialog);
        actionOrder.put(40, R.string.cn_display);
        actionOrder.put(50, R.string.cn_file);
        actionOrder.put(51, R.string.cn_google_drive);
        actionOrder.put(52, R.string.cn_image);
        actionOrder.put(55, R.string.cn_input);
        actionOrder.put(60, R.string.pl_location);
        actionOrder.put(65, R.string.cn_media);
        actionOrder.put(80, R.string.cn_net);
        actionOrder.put(90, R.string.cn_phone);
        actionOrder.put(100, R.string.cn_plugin);
        actionOrder.put(102, R.string.cn_scene);
        actionOrder.put(104, R.string.cn_system);
        actionOrder.put(105, R.string.cn_task_control);
        actionOrder.put(110, R.string.cn_tasker);
        actionOrder.put(120, R.string.cn_variable);
        actionOrder.put(125, R.string.cn_zoom);
        actionOrder.put(130, R.string.cn_third_party);
        actionOrder.put(140, R.string.blank);

        // Icon attributes for the same 23 categories that actionOrder lists, so getCategoryIcon
        // finds an icon for every listed category.
        altCodes.put(10, R.attr.iconAlert);
        altCodes.put(15, R.attr.iconContextApp);
        altCodes.put(20, R.attr.iconAudio);
        altCodes.put(30, R.attr.iconProperties);
        altCodes.put(40, R.attr.iconDisplay);
        altCodes.put(50, R.attr.iconDir);
        altCodes.put(51, R.attr.iconGoogleDrive);
        altCodes.put(52, R.attr.iconCrop);
        altCodes.put(55, R.attr.iconMouse);
        altCodes.put(60, R.attr.iconContextLoc);
        altCodes.put(65, R.attr.iconCamera);
        altCodes.put(80, R.attr.iconNetwork);
        altCodes.put(90, R.attr.iconPhone);
        altCodes.put(100, R.attr.iconPlugin);
        altCodes.put(102, R.attr.iconPicture);
        altCodes.put(35, R.attr.iconScript);
        altCodes.put(104, R.attr.iconAndroid);
        altCodes.put(105, R.attr.iconTask);
        altCodes.put(110, R.attr.iconAction);
        altCodes.put(120, R.attr.iconVariable);
        altCodes.put(125, R.attr.iconAppZoom);
        altCodes.put(130, R.attr.iconThirdParty);
        altCodes.put(140, R.attr.iconRemove);

        // Every category gets an empty list in all three maps before any spec is filed. A get for
        // any known category therefore returns a list, never null, even if the category holds no
        // actions.
        for (Integer category : actionOrder.keySet()) {
            categoryCodes.add(category);
            codesByGroup.put(category, new ArrayList<>());
            enabledCodesByCategory.put(category, new ArrayList<>());
            disabledCodesByCategory.put(category, new ArrayList<>());
        }

        // index the action specs by code and sort their codes into categories
        int enabledCount = 0;
        // Example: the alarm-volume spec (code 303, category 20) puts 303 into codeIndexes,
        // allCodes and the category-20 list, then into the enabled or the disabled list according
        // to its flags. A spec whose category is missing from actionOrder is still indexed and
        // listed in allCodes, but lands in no category list.
        for (int i = 0; i < actionDefs.length; i++) {
            FlaggedMessage spec = actionDefs[i];
            codeIndexes.put(spec.getResId(), i);
            allCodes.add(Integer.valueOf(spec.getResId()));
            List<Integer> list = codesByGroup.get(spec.getGroup());
            if (list != null) {
                list.add(Integer.valueOf(spec.getResId()));
                // Specs that pass isFlag1Or2Set go to the enabled list. Among them, enabledCount
                // counts only those with flag 1 clear, and that count is compared with
                // actionLabels below.
                if (spec.isFlag1Or2Set()) {
                    if (!spec.isFlag1Set()) {
                        enabledCount++;
                    }
                    enabledCodesByCategory.get(spec.getGroup()).add(Integer.valueOf(spec.getResId()));
                } else {
                    disabledCodesByCategory.get(spec.getGroup()).add(Integer.valueOf(spec.getResId()));
                }
            }
        }
        // Only the sizes are compared, so a mismatch logs a warning and class loading carries on.
        if (enabledCount != actionLabels.size()) {
            Logger.warn("ActionSpecs", "fewer android setting strings defined than settings action codes");
        }
    }

    /**
     * Three output modes. listChoiceIds supplies their labels in the same order.
     */
    public enum FormatMode
    {
        Raw,
        Formatted,
        TableURIFormatted
    }

    /**
     * Fourteen operations, one for each label in listActionLabelIds, in the same order.
     */
    public enum ListOperation
    {
        RemoveDuplicates,
        Reverse,
        RotateLeft,
        RotateRight,
        Shuffle,
        SortAlphaCasefull,
        SortAlphaCasefullReverse,
        SortAlphaCaseless,
        SortAlphaCaselessReverse,
        SortLengthShortestFirst,
        SortLengthLongestFirst,
        SortNumericInteger,
        SortNumericFloatingPoint,
        Squash
    }

    /**
     * Five alarm modes. groupCodes labels them in the same order, and getLogLevels serves those
     * labels for code 165.
     */
    public enum AlarmAction
    {
        SnoozeCurrent,
        DisableCurrentOrNext,
        DisableByLabel,
        DisableByTime,
        DisableAny
    }

    /**
     * Two modes. gestureChoiceIds gives their labels as its first and second entries.
     */
    public enum PowerMode
    {
        Normal,
        BatterySaver
    }

    /**
     * setupScene picks a constant by ordinal from a stored int: for example, 5 selects Password.
     * Inserting or reordering constants therefore changes what saved actions mean.
     * getInputTypeFlags maps each constant to Android input-type bits.
     */
    public enum InputType
    {
        Normal,
        CapWords,
        CapLetters,
        NumericDecimal,
        NumericInteger,
        Password,
        PhoneNumber,
        PassCode;
    }

    /**
     * Returns a new array on each call. actionDefs is built from a single call at class load, so a
     * built-in entry's position there depends on how many accessibility specs and registry tags
     * precede it.
     */
    public static final FlaggedMessage[] getActionSpecs()
    {
        // Each entry: action code, name, category, flags, help page name, then per argument:
        // argument type, label, spec and two further values.
        FlaggedMessage[] base = new FlaggedMessage[] {
            new FlaggedMessage(115, R.string.an_test, 140, 4, "deprecated", 0,
                    R.string.pl_type, "", 0, 1, 1,
                    R.string.pl_data, "", 0, 1, 1,
                    R.string.pl_store_result_in, "uvar:1", 0, 0),
            new FlaggedMessage(411, R.string.word_deprecated, 140, 0, "deprecated", 1,
                    R.string.word_deprecated, "s:4", 0, 0),
            new FlaggedMessage(151, R.string.word_deprecated, 140, 0, "deprecated", 3,
                    R.string.word_deprecated, "", 0, 0, 3,
                    R.string.word_deprecated, "", 0, 0, 3,
                    R.string.word_deprecated, "", 0, 0),
            new FlaggedMessage(594, R.string.word_deprecated, 140, 0, "deprecated"),
            new FlaggedMessage(876, R.string.word_deprecated, 140, 0, "deprecated"),
            new FlaggedMessage(500, R.string.word_deprecated, 140, 0, "deprecated"),
            new FlaggedMessage(510, R.string.word_deprecated, 140, 0, "deprecated"),
            new FlaggedMessage(520, R.string.word_deprecated, 140, 0, "deprecated"),
            new FlaggedMessage(777, R.string.word_deprecated, 140, 0, "deprecated"),
            new FlaggedMessage(540, R.string.word_deprecated, 140, 0, "deprecated"),
            new FlaggedMessage(530, R.string.word_deprecated, 140, 0, "deprecated"),
            new FlaggedMessage(696, R.string.word_deprecated, 140, 0, "deprecated"),
            new FlaggedMessage(557, R.string.word_deprecated, 140, 0, "deprecated"),
            new FlaggedMessage(548, R.string.an_flash, 10, 0, "flash", 1,
                    R.string.pl_text, "s:4", 0, 1, 3,
                    R.string.pl_long, "", 0, 0),
            new FlaggedMessage(343, R.string.an_test_media, 65, 4, "test_media", 0,
                    R.string.pl_type, "", 0, 1, 1,
                    R.string.pl_data, "", 0, 1, 1,
                    R.string.pl_store_result_in, "uvar:1", 0, 1),
            new FlaggedMessage(156, R.string.an_midi_play, 65, 0, "midi_play", 0,
                    R.string.pl_format, "", 0, 0, 0,
                    R.string.pl_locality, "", 0, 0, 0,
                    R.string.pl_beat_ms, "100:1000:300", 0, 0, 1,
                    R.string.pl_score, "score:3", 0, 1),
            new FlaggedMessage(523, R.string.an_notify_plain, 10, 0, "notification", 1,
                    R.string.pl_title, "w:1", 0, 1, 1,
                    R.string.pl_text, "s:3:?", 0, 0, 4,
                    R.string.pl_icon, "", 0, 0, 0,
                    R.string.pl_number, "0:99", 0, 0, 3,
                    R.string.pl_permanent, "", 0, 0, 0,
                    R.string.pl_priority, "1:5:3", 0, 0, 3,
                    R.string.pl_repeat_alert, "", 0, 0, 0,
                    R.string.pl_led_colour, "", 0, 0, 0,
                    R.string.pl_led_rate, "0:1000:0", 0, 0, 1,
                    R.string.pl_sound_file, "f:2:?", 0, 0, 1,
                    R.string.pl_vibration_pattern, "v:4:?", 0, 0, 1,
                    R.string.pl_category, "notcatoreo:1:?", 0, 0),
            new FlaggedMessage(525, R.string.an_notify_led, 10, 0, "notification_led", 1,
                    R.string.pl_title, "w:1", 0, 1, 1,
                    R.string.pl_text, "s:3:?", 0, 0, 4,
                    R.string.pl_icon, "", 0, 0, 0,
                    R.string.pl_number, "0:99", 0, 0, 0,
                    R.string.pl_colour, "", 0, 0, 0,
                    R.string.pl_rate, "1:1000:500", 0, 0, 0,
                    R.string.pl_priority, "1:5:3", 0, 0, 3,
                    R.string.pl_repeat_alert, "", 0, 0),
            new FlaggedMessage(538, R.string.an_notify_sound_2, 10, 0, "notification_sound", 1,
                    R.string.pl_title, "w:1", 0, 1, 1,
                    R.string.pl_text, "s:3:?", 0, 0, 4,
                    R.string.pl_icon, "", 0, 0, 0,
                    R.string.pl_number, "0:99", 0, 0, 1,
                    R.string.pl_sound_file, "f:2:?", 0, 0, 0,
                    R.string.pl_priority, "1:5:3", 0, 0, 3,
                    R.string.pl_repeat_alert, "", 0, 0),
            new FlaggedMessage(536, R.string.an_notify_vibrate_2, 10, 0, "notification_vibrate", 1,
                    R.string.pl_title, "w:1", 0, 1, 1,
                    R.string.pl_text, "s:3:?", 0, 0, 4,
                    R.string.pl_icon, "", 0, 0, 0,
                    R.string.pl_number, "0:99", 0, 0, 1,
                    R.string.pl_pattern, "v:4:?", 0, 0, 0,
                    R.string.pl_priority, "1:5:3", 0, 0, 3,
                    R.string.pl_repeat_alert, "", 0, 0),
            new FlaggedMessage(551, R.string.an_menu, 10, 0, "menu", 1,
                    R.string.pl_title, "w:1:?", 0, 1, 1,
                    R.string.pl_background_image, "b:2:?", 0, 0, 1,
                    R.string.pl_layout, "sname", 0, 0, 0,
                    R.string.pl_timeout_seconds, "1:600:30", 0, 0, 3,
                    R.string.pl_show_over_keyguard, "true", 0, 0),
            new FlaggedMessage(779, R.string.an_cancel_notify, 10, 0, "cancel_notification", 1,
                    R.string.pl_title, "w:1:?", 0, 1, 3,
                    R.string.pl_warn_not_exist, "", 0, 0),
            new FlaggedMessage(550, R.string.an_popup, 10, 0, "popup", 1,
                    R.string.pl_title, "w:1:?", 0, 1, 1,
                    R.string.pl_text, "s:5", 0, 1, 1,
                    R.string.pl_background_image, "b:2:?", 0, 0, 1,
                    R.string.pl_layout, "sname", 0, 0, 0,
                    R.string.pl_timeout_seconds, "1:600:5", 0, 0, 3,
                    R.string.pl_show_over_keyguard, "true", 0, 0),
            new FlaggedMessage(941, R.string.an_html_popup, 10, 0, "html_popup", 1,
                    R.string.pl_code, "s:12", 0, 1, 1,
                    R.string.pl_layout, "sname", 0, 0, 0,
                    R.string.pl_timeout_seconds, "1:600:5", 0, 0, 3,
                    R.string.pl_show_over_keyguard, "true", 0, 0),
            new FlaggedMessage(552, R.string.an_popup_task_buttons, 10, 0, "popup_task_buttons", 1,
                    R.string.pl_text, "w:5:?", 0, 1, 0,
                    R.string.pl_mode, "", 0, 0, 1,
                    R.string.pl_task, "m:1:?", 0, 1, 1,
                    R.string.pl_task, "m:1:?", 0, 1, 1,
                    R.string.pl_task, "m:1:?", 0, 1, 1,
                    R.string.pl_background_image, "b:2:?", 0, 0, 1,
                    R.string.pl_layout, "sname", 0, 0, 0,
                    R.string.pl_timeout_seconds, "1:600:10", 0, 0, 3,
                    R.string.pl_show_over_keyguard, "true", 0, 0),
            new FlaggedMessage(999, R.string.an_set_light, 10, 0, "set_light", 1,
                    R.string.pl_set, "light:1", 0, 1, 0,
                    R.string.pl_to, "0:255", 0, 1),
            new FlaggedMessage(61, R.string.an_vibrate, 10, 4, "vibrate", 0,
                    R.string.pl_time, "1:1000:200", 0, 1),
            new FlaggedMessage(62, R.string.an_vibrate_pattern, 10, 4, "vibrate_pattern", 1,
                    R.string.pl_pattern, "v:2", 0, 0),
            new FlaggedMessage(344, R.string.an_test_app, 15, 4, "test_app", 0,
                    R.string.pl_type, "", 0, 1, 1,
                    R.string.pl_data, "", 0, 1, 1,
                    R.string.pl_store_result_in, "uvar:1", 0, 1),
            new FlaggedMessage(815, R.string.an_list_apps, 15, 0, "list_apps", 0,
                    R.string.pl_type, "", 0, 1, 1,
                    R.string.pl_match, "t:1:?", 0, 1, 1,
                    R.string.pl_store_result_in, "uvar:1", 0, 1),
            new FlaggedMessage(349, R.string.an_test_system, 104, 0, "test_system", 0,
                    R.string.pl_type, "", 0, 1, 1,
                    R.string.pl_data, "", 0, 1, 1,
                    R.string.pl_store_result_in, "uvar:1", 0, 1),
            new FlaggedMessage(566, R.string.an_set_alarm, 104, 0, "set_alarm", 0,
                    R.string.pl_hours, "0:23", 0, 1, 0,
                    R.string.pl_minutes, "0:59", 0, 1, 1,
                    R.string.pl_label, "t:1:?", 0, 0, 1,
                    R.string.pl_sound, "rtn:1:?", 0, 1, 0,
                    R.string.pl_vibrate, "", 0, 1, 3,
                    R.string.pl_confirm, "", 0, 0),
            new FlaggedMessage(165, R.string.an_cancel_alarm, 104, 0, "cancel_alarm", 0,
                    R.string.pl_mode, "", 0, 1, 0,
                    R.string.pl_hours, "0:23", 0, 0, 0,
                    R.string.pl_minutes, "0:59", 0, 0, 1,
                    R.string.pl_label, "t:1:?", 0, 0),
            new FlaggedMessage(166, R.string.an_show_alarms, 104, 0, "show_alarms"),
            new FlaggedMessage(543, R.string.an_start_timer, 104, 0, "start_timer", 0,
                    R.string.pl_seconds, "1:86400:10", 0, 1, 1,
                    R.string.pl_message, "t:1:?", 0, 0, 3,
                    R.string.pl_show_ui, "", 0, 0),
            new FlaggedMessage(567, R.string.an_calendar_insert, 15, 4, "calendar_insert", 1,
                    R.string.pl_in_for_minutes, "t:1:?", 0, 0, 1,
                    R.string.pl_calendar, "ccal:1", 1, 0, 1,
                    R.string.pl_title, "ctit:1", 1, 0, 1,
                    R.string.pl_description, "t:3:?", 0, 0, 1,
                    R.string.pl_location, "cloc:1:?", 1, 0, 3,
                    R.string.pl_available, "", 0, 0, 3,
                    R.string.pl_all_day, "", 0, 0),
            new FlaggedMessage(25, R.string.an_go_home, 15, 0, "go_home", 0,
                    R.string.pl_page, "0:20", 0, 1),
            new FlaggedMessage(20, R.string.an_load_app, 15, 4, "load_app", 2,
                    R.string.pl_package_app_name, "", 0, 1, 1,
                    R.string.pl_data, "t:5:?", 0, 1, 3,
                    R.string.pl_exclude_from_recent_apps, "", 0, 0, 3,
                    R.string.pl_start_new_copy, "", 0, 0),
            new FlaggedMessage(119, R.string.an_open_map, 60, 4, "open_map", 0,
                    R.string.pl_mode, "", 0, 1, 1,
                    R.string.pl_address, "t:2:?", 0, 1, 1,
                    R.string.pl_lat_long, "latlong:2:?", 0, 0, 0,
                    R.string.pl_zoom, "1:23", 0, 0, 1,
                    R.string.pl_label, "w:1:?", 0, 0),
            new FlaggedMessage(303, R.string.an_volume_alarm, 20, 1, "alarm_volume", 0,
                    R.string.pl_level, "0:255", 0, 1, 3,
                    R.string.pl_display, "", 0, 0, 3,
                    R.string.pl_sound, "", 0, 0),
            new FlaggedMessage(311, R.string.an_volume_bt_voice, 20, 1, "bt_voice_volume", 0,
                    R.string.pl_level, "0:255", 0, 1, 3,
                    R.string.pl_display, "", 0, 0, 3,
                    R.string.pl_sound, "", 0, 0),
            new FlaggedMessage(309, R.string.an_volume_dtmf, 20, 1, "dtmf_volume", 0,
                    R.string.pl_level, "0:255", 0, 1, 3,
                    R.string.pl_display, "", 0, 0, 3,
                    R.string.pl_sound, "", 0, 0),
            new FlaggedMessage(177, R.string.an_haptic_feedback, 20, 2, "haptic_feedback", 3,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(306, R.string.an_volume_call, 20, 1, "call_volume", 0,
                    R.string.pl_level, "0:255", 0, 1, 3,
                    R.string.pl_display, "", 0, 0, 3,
                    R.string.pl_sound, "", 0, 0),
            new FlaggedMessage(307, R.string.an_volume_music, 20, 1, "music_volume", 0,
                    R.string.pl_level, "0:255", 0, 1, 3,
                    R.string.pl_display, "", 0, 0, 3,
                    R.string.pl_sound, "", 0, 0),
            new FlaggedMessage(301, R.string.an_microphone_mute, 20, 1, "mic_mute", 3,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(305, R.string.an_volume_notification, 20, 1, "notification_volume", 0,
                    R.string.pl_level, "0:255", 0, 1, 3,
                    R.string.pl_display, "", 0, 0, 3,
                    R.string.pl_sound, "", 0, 0),
            new FlaggedMessage(258, R.string.an_notification_vibrate, 20, 1, "system_notification_vibrate", 3,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(304, R.string.an_volume_ringer, 20, 1, "ringer_volume", 0,
                    R.string.pl_level, "0:255", 0, 1, 3,
                    R.string.pl_display, "", 0, 0, 3,
                    R.string.pl_sound, "", 0, 0),
            new FlaggedMessage(256, R.string.an_ringer_vibrate, 20, 1, "ringer_vibrate", 3,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(308, R.string.an_volume_system, 20, 1, "system_volume", 0,
                    R.string.pl_level, "0:255", 0, 1, 3,
                    R.string.pl_display, "", 0, 0, 3,
                    R.string.pl_sound, "", 0, 0),
            new FlaggedMessage(310, R.string.an_silent_mode, 20, 1, "silent_mode", 0,
                    R.string.pl_mode, "", 0, 1),
            new FlaggedMessage(136, R.string.an_sound_effects_enabled, 20, 2, "sound_effects", 3,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(254, R.string.an_speakerphone_status, 20, 1, "speakerphone", 3,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(235, R.string.an_custom_setting, 30, 4, "secure_setting", 0,
                    R.string.pl_type, "", 0, 1, 1,
                    R.string.pl_name, "sset:1", 0, 1, 1,
                    R.string.pl_value, "t:1:?", 0, 1, 3,
                    R.string.pl_use_root, "", 0, 0, 1,
                    R.string.pl_read_setting_to, "uvar:1:?", 0, 0),
            new FlaggedMessage(200, R.string.an_dialog_settings, 30, 0, null),
            new FlaggedMessage(236, R.string.an_dialog_accessibility_settings, 30, 0, null),
            new FlaggedMessage(199, R.string.an_dialog_add_account_settings, 30, 0, null),
            new FlaggedMessage(201, R.string.an_dialog_airplane_mode_settings, 30, 0, null),
            new FlaggedMessage(202, R.string.an_dialog_apn_settings, 30, 0, null),
            new FlaggedMessage(216, R.string.an_dialog_application_settings, 30, 0, null, 1,
                    R.string.pl_app, "pkgName:1:?", 0, 1),
            new FlaggedMessage(251, R.string.an_dialog_battery_info_settings, 30, 0,
                    "dialog_battery_info_settings"),
            new FlaggedMessage(226, R.string.an_dialog_manage_application_settings, 30, 0, null),
            new FlaggedMessage(218, R.string.an_dialog_bluetooth_settings, 30, 0, null),
            new FlaggedMessage(203, R.string.an_dialog_date_settings, 30, 0, null),
            new FlaggedMessage(197, R.string.an_dialog_developer_settings, 30, 0, null),
            new FlaggedMessage(198, R.string.an_dialog_device_info_settings, 30, 0, null),
            new FlaggedMessage(959, R.string.an_dialog_dream_settings, 30, 0, null),
            new FlaggedMessage(234, R.string.an_dialog_user_dictionary_settings, 30, 0, null),
            new FlaggedMessage(222, R.string.an_dialog_display_settings, 30, 0, null),
            new FlaggedMessage(210, R.string.an_dialog_input_method_settings, 30, 0, null),
            new FlaggedMessage(204, R.string.an_dialog_internal_storage_settings, 30, 0, null),
            new FlaggedMessage(224, R.string.an_dialog_locale_settings, 30, 0, null),
            new FlaggedMessage(208, R.string.an_dialog_location_source_settings, 30, 0, null),
            new FlaggedMessage(227, R.string.an_dialog_memory_card_settings, 30, 0, null),
            new FlaggedMessage(956, R.string.an_dialog_nfc_settings, 30, 0, null),
            new FlaggedMessage(958, R.string.an_dialog_nfc_payment_settings, 30, 0, null),
            new FlaggedMessage(957, R.string.an_dialog_nfc_sharing_settings, 30, 0, null),
            new FlaggedMessage(228, R.string.an_dialog_network_operator_settings, 30, 0, null),
            new FlaggedMessage(237, R.string.an_notification_listener_settings, 30, 0, null),
            new FlaggedMessage(257, R.string.an_dialog_power_usage_settings, 30, 0, null),
            new FlaggedMessage(238, R.string.an_dialog_privacy_settings, 30, 0, null),
            new FlaggedMessage(239, R.string.an_dialog_print_settings, 30, 0, null),
            new FlaggedMessage(229, R.string.an_dialog_quick_launch_settings, 30, 0, null),
            new FlaggedMessage(230, R.string.an_dialog_security_settings, 30, 0, null),
            new FlaggedMessage(220, R.string.an_dialog_roaming_settings, 30, 0, null),
            new FlaggedMessage(231, R.string.an_dialog_search_settings, 30, 0, null),
            new FlaggedMessage(232, R.string.an_dialog_sound_settings, 30, 0, null),
            new FlaggedMessage(211, R.string.an_dialog_sync_settings, 30, 0, null),
            new FlaggedMessage(206, R.string.an_dialog_wifi_settings, 30, 0, null),
            new FlaggedMessage(212, R.string.an_dialog_wifi_ip_settings, 30, 0, null),
            new FlaggedMessage(214, R.string.an_dialog_wireless_settings, 30, 0, null),
            new FlaggedMessage(348, R.string.an_test_display, 40, 0, "test_display", 0,
                    R.string.pl_type, "", 0, 1, 1,
                    R.string.pl_data, "", 0, 1, 1,
                    R.string.pl_store_result_in, "uvar:1", 0, 1),
            new FlaggedMessage(808, R.string.an_screen_brightness_auto, 40, 2, "screen_brightness_auto", 3,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(150, R.string.an_keyguard_enabled, 40, 1, "keyguard", 3,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(15, R.string.an_lock, 40, 0, "lock", 1,
                    R.string.pl_title, "w:1:?", 0, 1, 1,
                    R.string.pl_code, "cv:1", 0, 0, 3,
                    R.string.pl_allow_cancel, "", 0, 0, 3,
                    R.string.pl_remember_till_off, "", 0, 0, 3,
                    R.string.pl_full_screen, "", 0, 0, 1,
                    R.string.pl_background_image, "b:2:?", 0, 0, 1,
                    R.string.pl_layout, "sname", 0, 0),
            new FlaggedMessage(16, R.string.an_system_lock, 40, 0, "system_lock"),
            new FlaggedMessage(810, R.string.an_screen_brightness, 40, 2, "screen_brightness", 0,
                    R.string.pl_level, "0:255:128", 0, 1, 3,
                    R.string.pl_disable_safeguard, "", 0, 0, 3,
                    R.string.pl_ignore_current_level, "", 0, 0, 3,
                    R.string.pl_immediate_effect, "true", 0, 0),
            new FlaggedMessage(812, R.string.an_screen_off_timeout, 40, 2, "screen_timeout", 0,
                    R.string.pl_secs, "0:59", 0, 1, 0,
                    R.string.pl_mins, "0:59", 0, 1, 0,
                    R.string.pl_hours, "0:23", 0, 1),
            new FlaggedMessage(822, R.string.an_accelerometer_rotation, 40, 2, "accelerometer", 3,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(109, R.string.an_set_wallpaper, 40, 5, "set_wallpaper", 0,
                    R.string.pl_type, "", 0, 1, 1,
                    R.string.pl_image, "b:2:?", 0, 1, 3,
                    R.string.ml_anim_scale, "", 0, 1, 3,
                    R.string.word_crop, "", 0, 1),
            new FlaggedMessage(512, R.string.an_status_bar, 40, 0, "status_bar", 0,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(988, R.string.an_car_mode, 40, 1, "car_mode", 3,
                    R.string.pl_set, "", 0, 1, 3,
                    R.string.an_go_home, "", 0, 0),
            new FlaggedMessage(989, R.string.an_night_mode, 40, 1, "night_mode", 0,
                    R.string.pl_mode, "", 0, 1),
            new FlaggedMessage(342, R.string.an_test_file, 50, 4, "test_file", 0,
                    R.string.pl_type, "", 0, 1, 1,
                    R.string.pl_data, "", 0, 1, 1,
                    R.string.pl_store_result_in, "uvar:1", 0, 1, 3,
                    R.string.pl_use_root, "", 0, 0),
            new FlaggedMessage(900, R.string.an_browse_files, 50, 0, "browse_files", 1,
                    R.string.pl_dir, "d:2:?", 0, 1, 1,
                    R.string.pl_match, "t:1:?", 0, 1, 3,
                    R.string.pl_show_hidden, "", 0, 1),
            new FlaggedMessage(412, R.string.an_list_files, 50, 4, "list_files", 1,
                    R.string.pl_dir, "d:2", 0, 1, 1,
                    R.string.pl_match, "t:1:?", 0, 0, 3,
                    R.string.pl_show_hidden, "", 0, 0, 3,
                    R.string.pl_use_root, "", 0, 0, 0,
                    R.string.dt_sort_select, "", 0, 0, 1,
                    R.string.pl_variable, "uvar:1", 0, 1),
            new FlaggedMessage(409, R.string.an_make_dir, 50, 4, "make_dir", 1,
                    R.string.pl_dir, "d:2", 0, 1, 3,
                    R.string.pl_create_all, "", 0, 0, 3,
                    R.string.pl_use_root, "", 0, 0),
            new FlaggedMessage(408, R.string.an_delete_dir, 50, 4, "delete_dir", 1,
                    R.string.pl_dir, "d:2", 0, 1, 3,
                    R.string.pl_recurse, "", 0, 0, 3,
                    R.string.pl_use_root, "", 0, 0),
            new FlaggedMessage(405, R.string.an_copy_dir, 50, 4, "copy_dir", 1,
                    R.string.pl_from, "f:2", 0, 1, 1,
                    R.string.pl_to, "d:2", 0, 1, 3,
                    R.string.pl_use_root, "", 0, 0),
            new FlaggedMessage(404, R.string.an_copy_file, 50, 4, "copy_file", 1,
                    R.string.pl_from, "f:2", 0, 1, 1,
                    R.string.pl_to, "d:2", 0, 1, 3,
                    R.string.pl_use_root, "", 0, 0),
            new FlaggedMessage(406, R.string.an_delete_file, 50, 4, "delete_file", 1,
                    R.string.pl_file, "f:2", 0, 1, 0,
                    R.string.pl_shred_level, "0:10:0", 0, 0, 3,
                    R.string.pl_use_root, "", 0, 0),
            new FlaggedMessage(400, R.string.an_move_file, 50, 4, "move_file", 1,
                    R.string.pl_from, "f:2", 0, 1, 1,
                    R.string.pl_to, "d:2", 0, 1, 3,
                    R.string.pl_use_root, "", 0, 0),
            new FlaggedMessage(102, R.string.an_view_file, 50, 4, "view_file", 1,
                    R.string.pl_file, "f:2", 0, 1, 1,
                    R.string.pl_mime_type, "mime:1:?", 0, 1),
            new FlaggedMessage(376, R.string.an_share_file, 50, 4, "share_file", 1,
                    R.string.pl_file, "f:2", 0, 1, 1,
                    R.string.pl_mime_type, "mime:1:?", 0, 1, 3,
                    R.string.pl_use_chooser, "", 0, 0, 1,
                    R.string.pl_chooser_title, "w:1:?", 0, 0),
            new FlaggedMessage(417, R.string.an_read_file, 50, 4, "read_file", 1,
                    R.string.pl_file, "f:2", 0, 1, 1,
                    R.string.pl_to_var, "uvar:1", 0, 1),
            new FlaggedMessage(776, R.string.an_read_binary, 50, 4, "read_binary", 1,
                    R.string.pl_file, "f:2", 0, 1, 1,
                    R.string.pl_to_var, "uvar:1", 0, 1),
            new FlaggedMessage(775, R.string.an_write_binary, 50, 4, "write_binary", 1,
                    R.string.pl_variable, "uvar:1", 0, 1, 1,
                    R.string.pl_file, "f:2", 0, 1),
            new FlaggedMessage(415, R.string.an_read_line, 50, 4, "read_file_part", 1,
                    R.string.pl_file, "f:2", 0, 1, 1,
                    R.string.pl_line, "var:1:?", 0, 1, 1,
                    R.string.pl_to_var, "uvar:1", 0, 1),
            new FlaggedMessage(416, R.string.an_read_para, 50, 4, "read_file_part", 1,
                    R.string.pl_file, "f:2", 0, 1, 1,
                    R.string.pl_para, "var:1:?", 0, 1, 1,
                    R.string.pl_to_var, "uvar:1", 0, 1),
            new FlaggedMessage(410, R.string.an_write_to_file, 50, 4, "write_file", 1,
                    R.string.pl_file, "f:2", 0, 1, 1,
                    R.string.pl_text, "t:5", 0, 0, 3,
                    R.string.pl_append, "", 0, 1, 3,
                    R.string.pl_add_newline, "true", 0, 0),
            new FlaggedMessage(422, R.string.an_unzip_file, 50, 4, "unzip_file", 1,
                    R.string.pl_file, "f:2", 0, 1, 3,
                    R.string.pl_delete_zip, "", 0, 1),
            new FlaggedMessage(420, R.string.an_zip_file, 50, 4, "zip_file", 1,
                    R.string.pl_file, "f:2", 0, 1, 3,
                    R.string.pl_delete_orig, "", 0, 1, 0,
                    R.string.pl_level, "1:9:8", 0, 1, 1,
                    R.string.pl_output_file, "f:1:?", 0, 1),
            new FlaggedMessage(476, R.string.an_gunzip_file, 50, 4, "gunzip_file", 1,
                    R.string.pl_file, "f:2", 0, 1, 3,
                    R.string.pl_delete_zip, "", 0, 1),
            new FlaggedMessage(475, R.string.an_gzip_file, 50, 4, "gzip_file", 1,
                    R.string.pl_file, "f:2", 0, 1, 3,
                    R.string.pl_delete_orig, "", 0, 1),
            new FlaggedMessage(513, R.string.an_close_system_dialogs, 55, 0,
                    "close_system_dialogs"),
            new FlaggedMessage(703, R.string.an_button, 55, 4, "button", 0,
                    R.string.pl_button, "", 0, 1),
            new FlaggedMessage(701, R.string.an_dpad, 55, 4, "dpad", 0,
                    R.string.pl_button, "", 0, 1, 0,
                    R.string.pl_repeat_times, "1:10", 0, 1),
            new FlaggedMessage(702, R.string.an_type, 55, 4, "type", 1,
                    R.string.pl_text, "t:2", 0, 1, 0,
                    R.string.pl_repeat_times, "1:10", 0, 1),
            new FlaggedMessage(987, R.string.an_show_soft_keyboard, 55, 0, null),
            new FlaggedMessage(904, R.string.an_voice_command, 55, 0, "voice_command"),
            new FlaggedMessage(443, R.string.an_android_media_control, 65, 0,
                    "android_media_control", 0, R.string.pl_cmd, "", 0, 1, 3,
                    R.string.pl_simulate_media_button, "true", 0, 1, 2,
                    R.string.pl_package_app_name, "", 0, 1, 3,
                    R.string.pl_use_notification_if_available, "false", 0, 1),
            new FlaggedMessage(189, R.string.an_crop_image, 52, 0, "crop_image", 0,
                    R.string.pl_from_left, "0:100:0", 0, 0, 0,
                    R.string.pl_from_right, "0:100:0", 0, 0, 0,
                    R.string.pl_from_top, "0:100:0", 0, 0, 0,
                    R.string.pl_from_bottom, "0:100:0", 0, 0),
            new FlaggedMessage(190, R.string.an_flip_image, 52, 0, "flip_image", 0,
                    R.string.pl_direction, "", 0, 1),
            new FlaggedMessage(193, R.string.an_resize_image, 52, 0, "resize_image", 0,
                    R.string.pl_width, "", 0, 1, 0,
                    R.string.pl_height, "", 0, 1),
            new FlaggedMessage(188, R.string.an_load_image, 52, 0, "load_image", 4,
                    R.string.pl_source, "?", 0, 1, 0,
                    R.string.pl_max_dimension, "10:99999", 0, 0, 3,
                    R.string.pl_respect_exif_orientation, "", 0, 0),
            new FlaggedMessage(185, R.string.an_filter_image, 52, 0, "filter_image", 0,
                    R.string.pl_mode, "", 0, 1, 0,
                    R.string.pl_value, "1:255:200", 0, 1),
            new FlaggedMessage(187, R.string.an_save_image, 52, 0, "save_image", 1,
                    R.string.pl_file, "f:2", 0, 1, 0,
                    R.string.pl_image_quality, "1:100:85", 0, 0, 3,
                    R.string.pl_delete_mem_after, "true", 0, 0),
            new FlaggedMessage(191, R.string.an_rotate_image, 52, 0, "rotate_image", 0,
                    R.string.pl_direction, "", 0, 1, 0,
                    R.string.pl_degrees, "", 0, 1),
            new FlaggedMessage(490, R.string.an_grab_media_button, 65, 0, "grab_media_button", 0,
                    R.string.pl_action, "", 0, 1, 3,
                    R.string.pl_use_new_api, "", 0, 0),
            new FlaggedMessage(445, R.string.an_music_play, 65, 4, "music_play", 1,
                    R.string.pl_file, "f:2", 0, 1, 0,
                    R.string.pl_start, "0:300", 0, 1, 3,
                    R.string.pl_loop, "", 0, 1, 0,
                    R.string.pl_stream, "0:0:3", 0, 0, 3,
                    R.string.pl_continue_task_immediately, "true", 0, 0),
            new FlaggedMessage(447, R.string.an_music_play_dir, 65, 4, "music_play_dir", 1,
                    R.string.pl_dir, "d:2", 0, 1, 3,
                    R.string.pl_subdirs, "", 0, 1, 3,
                    R.string.pl_audio_only, "", 0, 1, 3,
                    R.string.pl_random, "", 0, 1, 3,
                    R.string.pl_flash, "", 0, 0, 0,
                    R.string.pl_maximum_tracks, "0:60", 0, 1),
            new FlaggedMessage(451, R.string.an_music_forward, 65, 4, "music_forward", 0,
                    R.string.pl_jump, "0:300:5", 0, 1),
            new FlaggedMessage(453, R.string.an_music_back, 65, 4, "music_back", 0,
                    R.string.pl_jump, "0:300:5", 0, 1),
            new FlaggedMessage(449, R.string.an_music_stop, 65, 4, "music_stop", 3,
                    R.string.pl_clear_dir, "", 0, 1),
            new FlaggedMessage(171, R.string.an_beep, 10, 0, "beep", 0,
                    R.string.pl_frequency, "20:16000:8000", 0, 1, 0,
                    R.string.pl_duration, "1:10000:1000", 0, 1, 0,
                    R.string.pl_amplitude, "1:100:50", 0, 0, 0,
                    R.string.pl_stream, "0:0:3", 0, 0),
            new FlaggedMessage(172, R.string.an_morse, 10, 0, "morse", 1,
                    R.string.pl_text, "t:1", 0, 1, 0,
                    R.string.pl_frequency, "20:16000:4000", 0, 1, 0,
                    R.string.pl_speed, "1:100:80", 0, 1, 0,
                    R.string.pl_amplitude, "1:100:50", 0, 0, 0,
                    R.string.pl_stream, "0:0:3", 0, 0),
            new FlaggedMessage(192, R.string.an_play_ringtone, 65, 0, "play_ringtone", 0,
                    R.string.pl_type, "", 0, 1, 1,
                    R.string.pl_sound, "rtn:1:?", 0, 1, 0,
                    R.string.pl_stream, "0:0:4", 0, 0),
            new FlaggedMessage(101, R.string.an_take_photo, 65, 4, "take_photo", 0,
                    R.string.pl_camera, "", 0, 1, 1,
                    R.string.pl_filename, "t:1", 0, 1, 0,
                    R.string.pl_file_naming_mode, "", 0, 0, 3,
                    R.string.pl_insert_in_gallery, "true", 0, 0, 3,
                    R.string.pl_discrete, "", 0, 0, 1,
                    R.string.pl_resolution, "psize:1:?", 0, 1, 0,
                    R.string.pl_scene_mode, "", 0, 1, 0,
                    R.string.pl_white_balance, "", 0, 1, 0,
                    R.string.pl_flash_mode, "", 0, 1, 0,
                    R.string.pl_focus_mode, "", 0, 1),
            new FlaggedMessage(176, R.string.an_take_screenshot, 40, 4, "take_screenshot", 1,
                    R.string.pl_file, "f:2", 0, 1, 3,
                    R.string.pl_insert_in_gallery, "true", 0, 0),
            new FlaggedMessage(455, R.string.an_sound_record, 65, 4, "sound_record", 1,
                    R.string.pl_file, "f:2", 0, 1, 0,
                    R.string.pl_source, "", 0, 1, 0,
                    R.string.pl_maxsize, "0:500", 0, 0, 0,
                    R.string.pl_codec, "", 0, 0, 0,
                    R.string.pl_format, "", 0, 0),
            new FlaggedMessage(657, R.string.an_sound_record_stop, 65, 4, "sound_record_stop"),
            new FlaggedMessage(457, R.string.an_ringtone, 20, 1, "ringtone", 0,
                    R.string.pl_type, "", 0, 1, 1,
                    R.string.pl_sound, "rtn:1", 0, 1),
            new FlaggedMessage(459, R.string.an_scan_card, 65, 0, "scan_card", 1,
                    R.string.pl_file, "f:2:?", 0, 1),
            new FlaggedMessage(877, R.string.an_send_intent, 104, 4, "send_intent", 1,
                    R.string.pl_action, "t:1:?", 0, 1, 0,
                    R.string.pl_cat, "", 0, 0, 1,
                    R.string.pl_mime_type, "mime:1:?", 0, 0, 1,
                    R.string.pl_data, "t:4:?", 0, 0, 1,
                    R.string.pl_extra, "t:1:?", 0, 0, 1,
                    R.string.pl_extra, "t:1:?", 0, 0, 1,
                    R.string.pl_extra, "t:1:?", 0, 0, 1,
                    R.string.pl_package, "t:1:?", 0, 1, 1,
                    R.string.pl_class, "t:1:?", 0, 1, 0,
                    R.string.pl_target, "", 0, 0),
            new FlaggedMessage(901, R.string.an_stop_fix, 60, 0, "stop_fix", 0,
                    R.string.pl_source, "", 0, 1),
            new FlaggedMessage(902, R.string.an_get_fix, 60, 4, "get_fix", 0,
                    R.string.pl_source, "", 0, 1, 0,
                    R.string.pl_timeout_seconds, "10:240:100", 0, 1, 3,
                    R.string.pl_continue_task_immediately, "", 0, 0, 3,
                    R.string.pl_keep_tracking, "", 0, 0),
            new FlaggedMessage(915, R.string.an_setcpu, 104, 5, "setcpu", 0,
                    R.string.pl_cpu, "", 0, 1, 1,
                    R.string.pl_governor, "cpug:1", 0, 1, 0,
                    R.string.pl_min_freq, "", 0, 1, 0,
                    R.string.pl_max_freq, "", 0, 1),
            new FlaggedMessage(332, R.string.an_gps_status, 60, 5, "gps_status", 3,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(59, R.string.an_reboot, 104, 4, "reboot", 0,
                    R.string.pl_type, "", 0, 1),
            new FlaggedMessage(112, R.string.an_run_script, 35, 4, "run_script", 1,
                    R.string.pl_name, "r:1", 0, 1, 3,
                    R.string.pl_terminal, "", 0, 0, 1,
                    R.string.pl_pass_variables, "t:2:?", 0, 0),
            new FlaggedMessage(667, R.string.an_sql_query, 50, 4, "sql_query", 0,
                    R.string.pl_mode, "", 0, 1, 1,
                    R.string.pl_file, "f:1", 0, 1, 1,
                    R.string.pl_table, "t:1", 0, 1, 1,
                    R.string.pl_columns, "t:1:?", 0, 1, 1,
                    R.string.word_query, "t:5:?", 0, 1, 1,
                    R.string.pl_selection_params, "t:3:?", 0, 0, 1,
                    R.string.pl_order_by, "t:3:?", 0, 0, 1,
                    R.string.pl_output_column_divider, "t:1:?", 0, 0, 1,
                    R.string.pl_variable_array, "uvar:1", 0, 0, 3,
                    R.string.pl_use_root, "", 0, 0),
            new FlaggedMessage(664, R.string.an_java_func, 35, 4, "java_func", 1,
                    R.string.an_return, "jp:1:?", 0, 0, 1,
                    R.string.pl_class_or_object, "jc:1:?", 0, 1, 1,
                    R.string.pl_function, "jfu:3", 0, 1, 1,
                    R.string.pl_parameter_short, "jp:1:?", 0, 0, 1,
                    R.string.pl_parameter_short, "jp:1:?", 0, 0, 1,
                    R.string.pl_parameter_short, "jp:1:?", 0, 0, 1,
                    R.string.pl_parameter_short, "jp:1:?", 0, 0, 1,
                    R.string.pl_parameter_short, "jp:1:?", 0, 0, 1,
                    R.string.pl_parameter_short, "jp:1:?", 0, 0, 1,
                    R.string.pl_parameter_short, "jp:1:?", 0, 0),
            new FlaggedMessage(665, R.string.an_java_object, 35, 0, "java_object", 0,
                    R.string.pl_mode, "", 0, 1, 1,
                    R.string.pl_name, "t:1:?", 0, 1),
            new FlaggedMessage(123, R.string.an_run_shell, 35, 4, "run_shell", 1,
                    R.string.pl_command, "adbsc:3", 0, 1, 0,
                    R.string.pl_timeout_seconds, "0:120", 0, 0, 3,
                    R.string.pl_use_root, "", 0, 0, 1,
                    R.string.pl_store_output_in, "uvar:1:?", 0, 0, 1,
                    R.string.pl_store_errors_in, "uvar:1:?", 0, 0, 1,
                    R.string.pl_store_result_in, "uvar:1:?", 0, 0),
            new FlaggedMessage(124, R.string.an_remount, 50, 0, "remount", 0,
                    R.string.pl_path, "", 0, 1, 3,
                    R.string.pl_writeable, "", 0, 1),
            new FlaggedMessage(559, R.string.an_say, 10, 4, "say", 1,
                    R.string.pl_text, "s:4", 0, 1, 1,
                    R.string.pl_engine_voice, "l:1", 0, 1, 0,
                    R.string.pl_stream, "0:0:3", 0, 0, 0,
                    R.string.pl_pitch, "1:10:5", 0, 0, 0,
                    R.string.pl_speed, "1:10:5", 0, 0, 3,
                    R.string.pl_respect_audio_focus, "true", 0, 0, 3,
                    R.string.word_network, "", 0, 0, 3,
                    R.string.pl_continue_task_immediately, "", 0, 0),
            new FlaggedMessage(699, R.string.an_say_to_file, 10, 4, "say", 1,
                    R.string.pl_text, "s:4", 0, 1, 1,
                    R.string.pl_engine_voice, "l:1", 0, 0, 1,
                    R.string.pl_file, "d:2", 0, 1, 0,
                    R.string.pl_pitch, "1:10:5", 0, 0, 0,
                    R.string.pl_speed, "1:10:5", 0, 0, 3,
                    R.string.word_network, "", 0, 0, 3,
                    R.string.pl_continue_task_immediately, "", 0, 0),
            new FlaggedMessage(697, R.string.an_shut_up, 10, 0, "shut_up"),
            new FlaggedMessage(100, R.string.an_search, 104, 0, "search", 1,
                    R.string.pl_for, "t:1", 0, 1, 3,
                    R.string.pl_web_search, "", 0, 0),
            new FlaggedMessage(161, R.string.an_set_app_shortcuts, 110, 0, "set_app_shortcuts", 1,
                    R.string.pl_task, "m:1:?", 0, 1, 1,
                    R.string.pl_task, "m:1:?", 0, 1, 1,
                    R.string.pl_task, "m:1:?", 0, 1, 1,
                    R.string.pl_task, "m:1:?", 0, 1),
            new FlaggedMessage(162, R.string.an_set_quick_settings, 110, 0, "set_quick_setting", 0,
                    R.string.pl_number, "", 0, 1, 1,
                    R.string.pl_name, "m:1:?", 0, 1, 0,
                    R.string.pl_status, "", 0, 1),
            new FlaggedMessage(143, R.string.an_edit_scene, 110, 0, "edit_scene", 1,
                    R.string.pl_scene_name, "sname:1", 0, 1, 1,
                    R.string.pl_zoom_element, "sename:1:?", 0, 1),
            new FlaggedMessage(142, R.string.an_edit_task, 110, 0, "edit_task", 1,
                    R.string.pl_task, "m:1", 0, 1, 1,
                    R.string.pl_action, "t:1:?", 0, 1),
            new FlaggedMessage(147, R.string.an_show_tasker_prefs, 110, 0, "show_tasker_prefs", 0,
                    R.string.pl_section, "", 0, 1),
            new FlaggedMessage(148, R.string.an_show_tasker_runlog, 110, 0, null),
            new FlaggedMessage(157, R.string.an_quick_setting_add, 104, 0, "quick_setting_add", 1,
                    R.string.pl_label, "w:1", 0, 1, 4,
                    R.string.pl_icon, "", 0, 0, 3,
                    R.string.pl_collapse_panel_on_click, "true", 0, 0),
            new FlaggedMessage(158, R.string.an_quick_setting_remove, 104, 0,
                    "quick_setting_remove", 1, R.string.pl_label, "w:1", 0, 1),
            new FlaggedMessage(105, R.string.an_set_clipboard, 104, 0, "set_clipboard", 1,
                    R.string.pl_text, "t:5", 0, 1, 3,
                    R.string.pl_add, "", 0, 0),
            new FlaggedMessage(440, R.string.an_set_timezone, 104, 0, null, 1,
                    R.string.pl_set_timezone_to, "tz:1", 0, 1),
            new FlaggedMessage(173, R.string.an_network_access, 80, 1, "network_access", 0,
                    R.string.pl_mode, "", 0, 1, 2,
                    R.string.pl_package_app_name, "", 0, 1),
            new FlaggedMessage(331, R.string.an_auto_sync, 80, 1, "auto_sync", 3,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(294, R.string.an_bluetooth_status, 80, 5, "bluetooth_status", 3,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(346, R.string.an_test_phone, 90, 4, "test_phone", 0,
                    R.string.pl_type, "", 0, 1, 1,
                    R.string.pl_data, "", 0, 1, 1,
                    R.string.pl_store_result_in, "uvar:1", 0, 1),
            new FlaggedMessage(296, R.string.an_bluetooth_sco, 90, 1, "bluetooth_sco", 3,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(295, R.string.an_bluetooth_name, 80, 1, "bluetooth_name", 1,
                    R.string.pl_name, "t:1", 0, 1),
            new FlaggedMessage(104, R.string.an_view_url, 80, 0, "view_url", 1,
                    R.string.pl_url, "t:2", 0, 1),
            new FlaggedMessage(125, R.string.an_email_compose, 80, 0, "email_compose", 1,
                    R.string.pl_recipients, "t:2:?", 0, 1, 1,
                    R.string.pl_subject, "w:2:?", 0, 1, 1,
                    R.string.pl_message, "s:5:?", 0, 0),
            new FlaggedMessage(118, R.string.an_http_get, 80, 4, "http_get", 1,
                    R.string.pl_server_port, "t:1", 0, 1, 1,
                    R.string.pl_path, "t:2:?", 0, 0, 1,
                    R.string.pl_attributes, "t:3:?", 0, 0, 1,
                    R.string.pl_cookies, "t:2:?", 0, 0, 1,
                    R.string.pl_user_agent, "t:1:?", 0, 0, 0,
                    R.string.pl_timeout, "1:120:10", 0, 0, 1,
                    R.string.pl_mime_type, "mime:1:?", 0, 0, 1,
                    R.string.pl_output_file, "f:2:?", 0, 0, 3,
                    R.string.pl_trust_any_cert, "", 0, 0),
            new FlaggedMessage(117, R.string.an_http_head, 80, 4, "http_head", 1,
                    R.string.pl_server_port, "t:1", 0, 1, 1,
                    R.string.pl_path, "t:2:?", 0, 0, 1,
                    R.string.pl_attributes, "t:3:?", 0, 0, 1,
                    R.string.pl_cookies, "t:2:?", 0, 0, 1,
                    R.string.pl_user_agent, "t:1:?", 0, 0, 0,
                    R.string.pl_timeout, "1:120:10", 0, 0, 3,
                    R.string.pl_trust_any_cert, "", 0, 0),
            new FlaggedMessage(116, R.string.an_http_post, 80, 4, "http_post", 1,
                    R.string.pl_server_port, "t:1", 0, 1, 1,
                    R.string.pl_path, "t:2:?", 0, 0, 1,
                    R.string.pl_data_or_file, "f:3:?", 0, 0, 1,
                    R.string.pl_cookies, "t:1:?", 0, 0, 1,
                    R.string.pl_user_agent, "t:1:?", 0, 0, 0,
                    R.string.pl_timeout, "1:120:10", 0, 0, 1,
                    R.string.pl_content_type, "mime:1:?", 0, 0, 1,
                    R.string.pl_output_file, "f:2:?", 0, 0, 3,
                    R.string.pl_trust_any_cert, "", 0, 0),
            new FlaggedMessage(450, R.string.an_mobile_data_status, 130, 0, "mobile_data_apn", 3,
                    R.string.pl_enable, "", 0, 1, 3,
                    R.string.pl_keep_mms, "", 0, 0, 3,
                    R.string.pl_notify, "", 0, 0),
            new FlaggedMessage(735, R.string.an_mobile_network_mode, 80, 1, "mobile_network_mode", 0,
                    R.string.pl_mode, "", 0, 1),
            new FlaggedMessage(114, R.string.an_tether_usb, 80, 1, "tether_usb", 3,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(341, R.string.an_test_net, 80, 4, "test_net", 0,
                    R.string.pl_type, "", 0, 1, 1,
                    R.string.pl_data, "", 0, 1, 1,
                    R.string.pl_store_result_in, "uvar:1", 0, 1),
            new FlaggedMessage(425, R.string.an_wifi_status, 80, 5, "wifi_status", 3,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(426, R.string.an_wifi_net_control, 80, 0, "wifi_control", 0,
                    R.string.pl_action, "", 0, 1, 3,
                    R.string.pl_force, "", 0, 0, 3,
                    R.string.pl_report_failure, "", 0, 0),
            new FlaggedMessage(427, R.string.an_wifi_sleep_policy, 80, 2, "wifi_sleep_policy", 0,
                    R.string.pl_policy, "", 0, 1),
            new FlaggedMessage(113, R.string.an_tether_wifi, 80, 1, "tether_wifi", 3,
                    R.string.pl_set, "", 0, 1, 3,
                    R.string.pl_keep_wifi_when_turning_on, "", 0, 1),
            new FlaggedMessage(439, R.string.an_wimax_status, 80, 1, "wimax_status", 3,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(90, R.string.an_make_phonecall, 90, 0, "make_phonecall", 1,
                    R.string.pl_number, "pv:1:?", 1, 1, 3,
                    R.string.pl_auto_dial, "", 0, 0, 1,
                    R.string.pl_sim_card, "simc:1:?", 0, 0),
            new FlaggedMessage(910, R.string.an_call_log, 90, 0, "call_log", 0,
                    R.string.pl_action, "", 0, 1),
            new FlaggedMessage(95, R.string.an_block_calls, 90, 1, "block_phonecalls", 1,
                    R.string.pl_number_match, "pv:2:?", 1, 1, 3,
                    R.string.pl_info, "", 0, 0),
            new FlaggedMessage(97, R.string.an_divert_calls, 90, 1, "divert_phonecalls", 1,
                    R.string.pl_from_match, "pv:2:?", 1, 1, 1,
                    R.string.pl_divert_phone_number_to, "pv:2", 1, 1, 3,
                    R.string.pl_info, "", 0, 0),
            new FlaggedMessage(99, R.string.an_revert_calls, 90, 0, "revert_phonecalls", 1,
                    R.string.pl_number, "pv:1:?", 1, 1, 3,
                    R.string.pl_info, "", 0, 0),
            new FlaggedMessage(111, R.string.an_mms_compose, 90, 0, "mms_compose", 1,
                    R.string.pl_recipients, "pv:1:?", 1, 1, 1,
                    R.string.pl_subject, "t:1:?", 0, 1, 1,
                    R.string.pl_message, "s:5:?", 0, 0, 1,
                    R.string.pl_attachment, "f:2", 0, 0),
            new FlaggedMessage(250, R.string.an_sms_compose, 90, 0, "sms_compose", 1,
                    R.string.pl_recipients, "pv:1:?", 1, 1, 1,
                    R.string.pl_message, "s:5:?", 0, 0),
            new FlaggedMessage(909, R.string.an_contacts, 90, 0, "contacts", 0,
                    R.string.pl_type, "", 0, 1),
            new FlaggedMessage(733, R.string.an_end_call, 90, 0, null),
            new FlaggedMessage(732, R.string.an_radio_status, 90, 1, "radio_status", 3,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(41, R.string.an_send_text_sms, 90, 4, "send_sms", 1,
                    R.string.pl_number, "pv:3", 1, 1, 1,
                    R.string.pl_message, "s:5", 0, 0, 3,
                    R.string.pl_store_in_messaging_app, "", 0, 0, 1,
                    R.string.pl_sim_card, "simc:1:?", 0, 0, 3,
                    R.string.pl_wait_for_result, "", 0, 1),
            new FlaggedMessage(42, R.string.an_send_data_sms, 90, 4, "data_sms", 1,
                    R.string.pl_number, "pv:3", 1, 1, 0,
                    R.string.pl_port, "0:65535:60000", 0, 0, 1,
                    R.string.pl_data, "t:5", 0, 0),
            new FlaggedMessage(734, R.string.an_silence_ringer, 90, 0, "silence_ringer"),
            new FlaggedMessage(731, R.string.an_take_call, 90, 0, "take_call"),
            new FlaggedMessage(46, R.string.an_create_scene, 102, 4, "create_scene", 1,
                    R.string.pl_name, "sname:1", 0, 1),
            new FlaggedMessage(69, R.string.an_scene_element_create, 102, 4,
                    "scene_element_create", 1, R.string.pl_scene_name, "sname:1", 0, 1, 0,
                    R.string.pl_type, "", 0, 1, 3,
                    R.string.pl_visible, "true", 0, 0, 1,
                    R.string.pl_content, "t:20", 0, 0),
            new FlaggedMessage(73, R.string.an_scene_element_destroy, 102, 4,
                    "scene_element_destroy", 1, R.string.pl_scene_name, "sname:1", 0, 1, 1,
                    R.string.pl_zoom_element, "sename:1", 0, 1),
            new FlaggedMessage(47, R.string.an_show_scene, 102, 0, "show_scene", 1,
                    R.string.pl_name, "sname:1", 0, 1, 0,
                    R.string.pl_display_as, "", 0, 1, 0,
                    R.string.pl_horizontal_offset, "0:200:100", 0, 0, 0,
                    R.string.pl_vertical_offset, "0:200:100", 0, 0, 0,
                    R.string.pl_animation, "", 0, 0, 3,
                    R.string.pl_show_exit_button, "true", 0, 0, 3,
                    R.string.pl_show_over_keyguard, "true", 0, 0, 3,
                    R.string.pl_continue_task_immediately, "true", 0, 0),
            new FlaggedMessage(48, R.string.an_hide_scene, 102, 4, "hide_scene", 1,
                    R.string.pl_name, "sname:1", 0, 1, 0,
                    R.string.pl_animation, "", 0, 0),
            new FlaggedMessage(49, R.string.an_destroy_scene, 102, 4, "destroy_scene", 1,
                    R.string.pl_name, "sname:1", 0, 1),
            new FlaggedMessage(194, R.string.an_test_scene, 102, 4, "test_scene", 1,
                    R.string.pl_name, "sname:1", 0, 1, 0,
                    R.string.word_test, "", 0, 0, 1,
                    R.string.pl_store_result_in, "uvar:1", 0, 0),
            new FlaggedMessage(195, R.string.an_scene_element_test, 102, 4, "scene_element_test",
                    1, R.string.pl_scene_name, "sname:1", 0, 1, 1,
                    R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                    R.string.word_test, "", 0, 1, 1,
                    R.string.pl_store_result_in, "uvar:1", 0, 0),
            new FlaggedMessage(60, R.string.an_scene_element_add_geomarker, 102, 4,
                    "scene_element_add_geomarker", 1, R.string.pl_scene_name, "sname:1", 0, 1,
                    1, R.string.pl_zoom_element, "sename:1", 0, 1, 1,
                    R.string.pl_lat_long, "latlong:1", 0, 0, 1,
                    R.string.pl_label, "t:1:?", 0, 0, 1,
                    R.string.pl_text_colour, "col:1:?", 0, 0, 0,
                    R.string.pl_text_size, "6:100:14", 0, 0, 0,
                    R.string.pl_spot_radius, "", 0, 0, 1,
                    R.string.pl_spot_colour, "col:1:?", 0, 0, 4,
                    R.string.pl_icon, "", 0, 0),
            new FlaggedMessage(63, R.string.an_scene_element_delete_geomarker, 102, 4,
                    "scene_element_delete_geomarker", 1, R.string.pl_scene_name, "sname:1", 0,
                    1, 1, R.string.pl_zoom_element, "sename:1", 0, 1, 1,
                    R.string.pl_lat_long, "latlong:1:?", 0, 0, 1,
                    R.string.pl_label, "t:1:?", 0, 0),
            new FlaggedMessage(68, R.string.an_scene_element_focus, 102, 4, "scene_element_focus",
                    1, R.string.pl_scene_name, "sname:1", 0, 1, 1,
                    R.string.pl_zoom_element, "sename:1", 0, 1, 3,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(57, R.string.an_scene_element_position, 102, 0,
                    "scene_element_position", 1, R.string.pl_scene_name, "sname:1", 0, 1, 1,
                    R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                    R.string.pl_orientation, "", 0, 0, 0,
                    R.string.pl_x_coord, "", 0, 1, 0,
                    R.string.pl_y_coord, "", 0, 1, 0,
                    R.string.pl_anim_duration_ms, "0:5000:400", 0, 0),
            new FlaggedMessage(58, R.string.an_scene_element_size, 102, 0, "scene_element_size", 1,
                    R.string.pl_scene_name, "sname:1", 0, 1, 1,
                    R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                    R.string.pl_orientation, "", 0, 0, 0,
                    R.string.pl_width, "", 0, 1, 0,
                    R.string.pl_height, "", 0, 1, 0,
                    R.string.pl_anim_duration_ms, "0:4000:400", 0, 0),
            new FlaggedMessage(67, R.string.an_scene_element_depth, 102, 0, "scene_element_depth",
                    1, R.string.pl_scene_name, "sname:1", 0, 1, 1,
                    R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                    R.string.ml_scene_set_depth, "1:200:1", 0, 1),
            new FlaggedMessage(53, R.string.an_scene_element_web_control, 102, 4,
                    "scene_element_web_control", 1, R.string.pl_scene_name, "sname:1", 0, 1,
                    1, R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                    R.string.pl_mode, "", 0, 1, 1,
                    R.string.pl_value, "", 0, 1),
            new FlaggedMessage(612, R.string.an_scene_element_video_control, 102, 4,
                    "scene_element_video_control", 1, R.string.pl_scene_name, "sname:1", 0, 1,
                    1, R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                    R.string.pl_mode, "", 0, 1, 1,
                    R.string.pl_value, "", 0, 1),
            new FlaggedMessage(64, R.string.an_scene_element_map_control, 102, 4,
                    "scene_element_map_control", 1, R.string.pl_scene_name, "sname:1", 0, 1,
                    1, R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                    R.string.pl_mode, "", 0, 1, 1,
                    R.string.pl_value, "latlong:1", 0, 0),
            new FlaggedMessage(66, R.string.an_scene_element_image, 102, 0, "scene_element_image",
                    1, R.string.pl_scene_name, "sname:1", 0, 1, 1,
                    R.string.pl_zoom_element, "sename:1", 0, 1, 4,
                    R.string.pl_image, "", 0, 1),
            new FlaggedMessage(54, R.string.an_scene_element_text_colour, 102, 0,
                    "scene_element_text_colour", 1, R.string.pl_scene_name, "sname:1", 0, 1,
                    1, R.string.pl_zoom_element, "sename:1", 0, 1, 1,
                    R.string.pl_colour, "col:1", 0, 1),
            new FlaggedMessage(71, R.string.an_scene_element_text_size, 102, 0,
                    "scene_element_text_size", 1, R.string.pl_scene_name, "sname:1", 0, 1, 1,
                    R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                    R.string.pl_text_size, "6:160:16", 0, 1),
            new FlaggedMessage(51, R.string.an_scene_element_text, 102, 0, "scene_element_text", 1,
                    R.string.pl_scene_name, "sname:1", 0, 1, 1,
                    R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                    R.string.pl_position, "", 0, 1, 1,
                    R.string.pl_text, "t:3:?", 0, 1, 1,
                    R.string.pl_selection, "t:1:?", 0, 1),
            new FlaggedMessage(50, R.string.an_scene_element_value, 102, 0, "scene_element_value",
                    1, R.string.pl_scene_name, "sname:1", 0, 1, 1,
                    R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                    R.string.pl_value, "", 0, 1),
            new FlaggedMessage(55, R.string.an_scene_element_background_colour, 102, 0,
                    "scene_element_background_colour", 1, R.string.pl_scene_name, "sname:1",
                    0, 1, 1, R.string.pl_zoom_element, "sename:1", 0, 1, 1,
                    R.string.pl_colour, "col:1", 0, 1, 1,
                    R.string.pl_end_colour, "col:1", 0, 1),
            new FlaggedMessage(56, R.string.an_scene_element_border, 102, 0,
                    "scene_element_border", 1, R.string.pl_scene_name, "sname:1", 0, 1, 1,
                    R.string.pl_zoom_element, "sename:1", 0, 1, 0,
                    R.string.pl_width, "0:100:1", 0, 1, 1,
                    R.string.pl_colour, "col:1", 0, 1),
            new FlaggedMessage(65, R.string.an_scene_element_visibility, 102, 0,
                    "scene_element_visibility", 1, R.string.pl_scene_name, "sname:1", 0, 1, 1,
                    R.string.pl_element_match, "sename:1", 0, 1, 3,
                    R.string.pl_set, "", 0, 1, 0,
                    R.string.pl_anim_duration_ms, "0:5000:400", 0, 0, 3,
                    R.string.pl_continue_task_immediately, "", 0, 0),
            new FlaggedMessage(300, R.string.an_anchor, 105, 8, "anchor"),
            new FlaggedMessage(544, R.string.an_timer_widget_control, 110, 0,
                    "timer_widget_control", 1, R.string.pl_name, "at:1", 0, 1, 0,
                    R.string.pl_type, "", 0, 1),
            new FlaggedMessage(153, R.string.an_import_data, 110, 4, "import_data", 0,
                    R.string.pl_type, "", 0, 1, 0,
                    R.string.pl_source, "", 0, 1, 1,
                    R.string.pl_variable, "uvar:1", 0, 1),
            new FlaggedMessage(546, R.string.an_timer_widget_set, 110, 0, "timer_widget_set", 1,
                    R.string.pl_name, "at:1", 0, 1, 0,
                    R.string.pl_seconds, "0:59", 0, 1, 0,
                    R.string.pl_minutes, "0:59", 0, 1, 0,
                    R.string.pl_hours, "0:23", 0, 1, 0,
                    R.string.pl_days, "0:60", 0, 1),
            new FlaggedMessage(347, R.string.an_test_tasker, 110, 0, "test_tasker", 0,
                    R.string.pl_type, "", 0, 1, 1,
                    R.string.pl_data, "", 0, 1, 1,
                    R.string.pl_store_result_in, "uvar:1", 0, 1),
            new FlaggedMessage(140, R.string.an_change_icon_set, 110, 0, "change_icon_set", 1,
                    R.string.pl_old, "i:1:?", 0, 1, 1,
                    R.string.pl_new, "i:1", 0, 1),
            new FlaggedMessage(135, R.string.an_goto, 105, 0, "goto", 0,
                    R.string.pl_type, "", 0, 1, 0,
                    R.string.pl_number, "1:60", 0, 1, 1,
                    R.string.pl_label, "w:1", 0, 1),
            new FlaggedMessage(37, R.string.an_if, 105, 0, "if"),
            new FlaggedMessage(43, R.string.an_else, 105, 0, "else"),
            new FlaggedMessage(38, R.string.an_endif, 105, 8, "if"),
            new FlaggedMessage(39, R.string.an_for, 105, 0, "for", 1,
                    R.string.pl_variable, "uvar:1", 0, 1, 1,
                    R.string.pl_items, "t:1", 0, 1),
            new FlaggedMessage(40, R.string.an_endfor, 105, 8, "for"),
            new FlaggedMessage(131, R.string.an_javascript, 35, 4, "javascript", 1,
                    R.string.pl_path, "f:1", 0, 1, 1,
                    R.string.pl_libraries, "jsl:3:?", 0, 0, 3,
                    R.string.pl_auto_exit, "true", 0, 0, 0,
                    R.string.pl_timeout_seconds, "1:50:45", 0, 0),
            new FlaggedMessage(129, R.string.an_javascriptlet, 35, 4, "javascriptlet", 1,
                    R.string.pl_code, "js:999", 0, 1, 1,
                    R.string.pl_libraries, "jsl:3:?", 0, 0, 3,
                    R.string.pl_auto_exit, "true", 0, 0, 0,
                    R.string.pl_timeout_seconds, "1:50:45", 0, 0),
            new FlaggedMessage(130, R.string.an_run_task, 105, 0, "run_task", 1,
                    R.string.pl_name, "m:1", 0, 1, 0,
                    R.string.pl_priority, "0:50", 0, 0, 1,
                    R.string.pl_par_one, "t:1:?", 0, 1, 1,
                    R.string.pl_par_two, "t:1:?", 0, 1, 1,
                    R.string.pl_return_value_variable, "uvar:1:?", 0, 0, 3,
                    R.string.pl_stop, "", 0, 0, 3,
                    R.string.pl_local_variable_passthrough, "", 0, 0, 1,
                    R.string.pl_local_variable_passthrough_limit, "t:1:?", 0, 1),
            new FlaggedMessage(159, R.string.an_toggle_profile, 110, 0, "toggle_profile", 1,
                    R.string.pl_name, "prof:1", 0, 1, 0,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(134, R.string.an_query_action, 110, 4, "run_action", 1,
                    R.string.pl_action, "act:2:?", 0, 1),
            new FlaggedMessage(152, R.string.an_change_widget_icon, 110, 0, "change_widget_icon",
                    1, R.string.pl_name, "a:1", 0, 1, 4,
                    R.string.pl_icon, "", 0, 0),
            new FlaggedMessage(155, R.string.an_change_widget_text, 110, 0, "change_widget_text",
                    1, R.string.pl_name, "a:1", 0, 1, 1,
                    R.string.pl_label, "t:1:?", 0, 1),
            new FlaggedMessage(139, R.string.an_disable_tasker, 110, 0, "disable_tasker"),
            new FlaggedMessage(138, R.string.an_set_tasker_icon, 110, 0, "set_tasker_icon", 4,
                    R.string.pl_icon, "", 0, 0),
            new FlaggedMessage(133, R.string.an_set_tasker_pref, 110, 4, "set_tasker_pref", 0,
                    R.string.pl_set, "", 0, 1, 0,
                    R.string.pl_value, "", 0, 1, 3,
                    R.string.pl_value, "", 0, 1),
            new FlaggedMessage(137, R.string.an_stop, 105, 0, "stop", 3,
                    R.string.pl_with_error, "", 0, 0, 1,
                    R.string.pl_task, "m:1:?", 0, 1),
            new FlaggedMessage(30, R.string.an_wait, 105, 0, "wait", 0,
                    R.string.pl_ms, "0:999", 0, 1, 0,
                    R.string.pl_seconds, "0:59", 0, 1, 0,
                    R.string.pl_minutes, "0:59", 0, 1, 0,
                    R.string.pl_hours, "0:23", 0, 1, 0,
                    R.string.pl_days, "0:60", 0, 1),
            new FlaggedMessage(35, R.string.an_wait_until, 105, 0, "wait_until", 0,
                    R.string.pl_ms, "0:999", 0, 1, 0,
                    R.string.pl_seconds, "0:59", 0, 1, 0,
                    R.string.pl_minutes, "0:59", 0, 1, 0,
                    R.string.pl_hours, "0:23", 0, 1, 0,
                    R.string.pl_days, "0:60", 0, 1),
            new FlaggedMessage(345, R.string.an_test_variable, 120, 4, "test_variable", 0,
                    R.string.pl_type, "", 0, 1, 1,
                    R.string.pl_data, "", 0, 1, 1,
                    R.string.pl_store_result_in, "uvar:1", 0, 1),
            new FlaggedMessage(355, R.string.an_array_push, 120, 0, "array_push", 1,
                    R.string.pl_variable_array, "uvar:1", 0, 1, 0,
                    R.string.pl_position, "1:999999", 0, 1, 1,
                    R.string.pl_value, "t:1", 0, 1, 3,
                    R.string.pl_fill_spaces, "", 0, 0),
            new FlaggedMessage(356, R.string.an_array_pop, 120, 0, "array_pop", 1,
                    R.string.pl_variable_array, "uvar:1", 0, 1, 0,
                    R.string.pl_position, "1:999999", 0, 1, 1,
                    R.string.pl_to_var, "t:1:?", 0, 1),
            new FlaggedMessage(354, R.string.an_array_set, 120, 0, "array_set", 1,
                    R.string.pl_variable_array, "uvar:1", 0, 1, 1,
                    R.string.pl_values, "t:2", 0, 1, 1,
                    R.string.pl_splitter, "t:3:?", 0, 0),
            new FlaggedMessage(369, R.string.an_array_process, 120, 0, "array_process", 1,
                    R.string.pl_variable_array, "uvar:1", 0, 1, 0,
                    R.string.pl_type, "", 0, 1),
            new FlaggedMessage(357, R.string.an_array_clear, 120, 0, "array_clear", 1,
                    R.string.pl_variable_array, "uvar:1", 0, 1),
            new FlaggedMessage(549, R.string.an_clear_variable, 120, 0, "clear_variable", 1,
                    R.string.pl_name, "uvar:1:?", 0, 1, 3,
                    R.string.pl_do_pattern_matching, "", 0, 0, 3,
                    R.string.pl_local_variables_only, "", 0, 0, 3,
                    R.string.pl_clear_all_variables, "", 0, 0),
            new FlaggedMessage(596, R.string.an_convert_variable, 120, 0, "convert_variable", 1,
                    R.string.pl_name, "uvar:1", 0, 1, 0,
                    R.string.pl_function, "", 0, 1, 1,
                    R.string.pl_store_result_in, "uvar:1:?", 0, 0, 0,
                    R.string.pl_mode, "", 0, 0),
            new FlaggedMessage(890, R.string.an_dec_variable, 120, 0, "dec_variable", 1,
                    R.string.pl_name, "uvar:1", 0, 1, 0,
                    R.string.pl_value, "1:60", 0, 1, 0,
                    R.string.pl_wrap_around, "", 0, 0),
            new FlaggedMessage(888, R.string.an_inc_variable, 120, 0, "inc_variable", 1,
                    R.string.pl_name, "uvar:1", 0, 1, 0,
                    R.string.pl_value, "1:60", 0, 1, 0,
                    R.string.pl_wrap_around, "", 0, 0),
            new FlaggedMessage(592, R.string.an_join_variable, 120, 0, "join_variable", 1,
                    R.string.pl_name, "uvar:1", 0, 1, 1,
                    R.string.pl_joiner, "t:1", 0, 1, 3,
                    R.string.pl_delete_parts, "", 0, 0),
            new FlaggedMessage(597, R.string.an_section_variable, 120, 0, "section_variable", 1,
                    R.string.pl_name, "uvar:1", 0, 1, 0,
                    R.string.pl_from, "1:100:1", 0, 1, 0,
                    R.string.pl_length, "1:100:1", 0, 1, 3,
                    R.string.pl_adapt_to_fit, "", 0, 0, 1,
                    R.string.pl_store_result_in, "uvar:1:?", 0, 0),
            new FlaggedMessage(595, R.string.an_query_variable, 120, 0, "query_variable", 1,
                    R.string.pl_title, "t:3:?", 0, 0, 1,
                    R.string.pl_variable, "uvar:1", 0, 1, 0,
                    R.string.pl_input_type, "", 0, 0, 1,
                    R.string.pl_default, "t:1:?", 0, 0, 1,
                    R.string.pl_background_image, "b:2:?", 0, 0, 1,
                    R.string.pl_layout, "sname", 0, 0, 0,
                    R.string.pl_timeout_seconds, "1:600:40", 0, 0, 3,
                    R.string.pl_show_over_keyguard, "true", 0, 0),
            new FlaggedMessage(598, R.string.an_search_replace_variable, 120, 0,
                    "search_replace_variable", 1, R.string.pl_variable, "uvar:1", 0, 1, 1,
                    R.string.an_search, "t:1", 0, 1, 3,
                    R.string.pl_ignore_case, "", 0, 0, 3,
                    R.string.pl_multiline, "", 0, 0, 3,
                    R.string.pl_one_match_only, "", 0, 0, 1,
                    R.string.pl_store_matches_in, "uvar:1:?", 0, 0, 3,
                    R.string.pl_replace_matches, "", 0, 0, 1,
                    R.string.pl_replace_with, "t:1:?", 0, 1),
            new FlaggedMessage(547, R.string.an_set_variable, 120, 0, "set_variable", 1,
                    R.string.pl_name, "uvar:1", 0, 1, 1,
                    R.string.pl_to, "t:3", 0, 1, 3,
                    R.string.pl_recurse_variable_replacements, "", 0, 0, 3,
                    R.string.pl_do_maths, "", 0, 0, 3,
                    R.string.pl_append, "", 0, 0, 0,
                    R.string.pl_max_rounding_digits, "1:10:3", 0, 0),
            new FlaggedMessage(590, R.string.an_split_variable, 120, 0, "split_variable", 1,
                    R.string.pl_name, "uvar:1", 0, 1, 1,
                    R.string.pl_splitter, "t:3:?", 0, 1, 3,
                    R.string.pl_delete_base, "", 0, 0),
            new FlaggedMessage(545, R.string.an_set_variable_random, 120, 0, "set_variable_random",
                    1, R.string.pl_name, "uvar:1", 0, 1, 0,
                    R.string.pl_min, "", 0, 1, 0,
                    R.string.pl_max, "", 0, 1),
            new FlaggedMessage(558, R.string.an_android_notifier, 130, 0, "android_notifier", 1,
                    R.string.pl_title, "t:1", 0, 1, 1,
                    R.string.pl_message, "t:4", 0, 0),
            new FlaggedMessage(371, R.string.an_astrid, 130, 0, "astrid", 0,
                    R.string.pl_cmd, "", 0, 1),
            new FlaggedMessage(555, R.string.an_beyondpod, 130, 0, "beyondpod", 0,
                    R.string.pl_cmd, "", 0, 1),
            new FlaggedMessage(568, R.string.an_dailyroads, 130, 0, "dailyroads", 0,
                    R.string.pl_cmd, "", 0, 1),
            new FlaggedMessage(599, R.string.an_duetoday, 130, 0, "duetoday", 0,
                    R.string.pl_cmd, "", 0, 1),
            new FlaggedMessage(911, R.string.an_gentlealarm, 130, 0, "gentlealarm", 1,
                    R.string.pl_name, "w:1:?", 0, 1, 3,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(456, R.string.an_jd_data, 130, 0, "jd_data", 0,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(395, R.string.an_jd_status, 130, 0, "jd_status", 3,
                    R.string.pl_set, "", 0, 1),
            new FlaggedMessage(556, R.string.an_newsrob, 130, 0, "newsrob", 0,
                    R.string.pl_cmd, "", 0, 1),
            new FlaggedMessage(643, R.string.an_officetalk, 130, 0, null, 0,
                    R.string.pl_cmd, "", 0, 1, 0,
                    R.string.pl_status, "", 0, 1),
            new FlaggedMessage(442, R.string.an_sleepbot, 130, 0, "sleepbot", 0,
                    R.string.pl_punch, "", 0, 1, 1,
                    R.string.pl_note, "t:4:?", 0, 0),
            new FlaggedMessage(553, R.string.an_smsbackup, 130, 0, "smsbackup"),
            new FlaggedMessage(444, R.string.an_teslaled, 130, 0, "teslaled", 0,
                    R.string.pl_set, "", 0, 1, 0,
                    R.string.pl_strobe_hertz, "0:100:0", 0, 0),
            new FlaggedMessage(458, R.string.an_widgetlocker, 130, 0, "widgetlocker", 0,
                    R.string.pl_cmd, "", 0, 1),
            new FlaggedMessage(794, R.string.an_zoom_element_position, 125, 0,
                    "zoom_element_position", 1, R.string.pl_zoom_element, "zelem:1", 0, 1, 0,
                    R.string.pl_orientation, "", 0, 0, 0,
                    R.string.pl_x_coord, "", 0, 1, 0,
                    R.string.pl_y_coord, "", 0, 1),
            new FlaggedMessage(795, R.string.an_zoom_element_size, 125, 0, "zoom_element_size", 1,
                    R.string.pl_zoom_element, "zelem:1", 0, 1, 0,
                    R.string.pl_orientation, "", 0, 0, 0,
                    R.string.pl_width, "", 0, 1, 0,
                    R.string.pl_height, "", 0, 1),
            new FlaggedMessage(793, R.string.an_zoom_element_state, 125, 0, "zoom_element_state",
                    1, R.string.pl_zoom_element, "zelem:1", 0, 1, 0,
                    R.string.pl_zoom_element_state, "1:20", 0, 1),
            new FlaggedMessage(761, R.string.an_zoom_element_image, 125, 0, "zoom_element_image",
                    1, R.string.pl_zoom_element, "zelem:1", 0, 1, 1,
                    R.string.pl_uri, "iuri:3:?", 0, 1),
            new FlaggedMessage(760, R.string.an_zoom_element_alpha, 125, 0, "zoom_element_alpha",
                    1, R.string.pl_zoom_element, "zelem:1", 0, 1, 0,
                    R.string.pl_set, "0:255:255", 0, 1),
            new FlaggedMessage(740, R.string.an_zoom_element_text, 125, 0, "zoom_element_text", 1,
                    R.string.pl_zoom_element, "zelem:1", 0, 1, 1,
                    R.string.pl_text, "w:3", 0, 1),
            new FlaggedMessage(741, R.string.an_zoom_element_text_size, 125, 0,
                    "zoom_element_text_size", 1, R.string.pl_zoom_element, "zelem:1", 0, 1, 0,
                    R.string.pl_text_size, "6:160:20", 0, 1),
            new FlaggedMessage(742, R.string.an_zoom_element_text_colour, 125, 0,
                    "zoom_element_text_colour", 1, R.string.pl_zoom_element, "zelem:1", 0, 1,
                    1, R.string.pl_colour, "col:1", 0, 1),
            new FlaggedMessage(762, R.string.an_zoom_element_colour, 125, 0, "zoom_element_colour",
                    1, R.string.pl_zoom_element, "zelem:1", 0, 1, 1,
                    R.string.pl_colour, "col:1", 0, 1, 1,
                    R.string.pl_end_colour, "col:1", 0, 1),
            new FlaggedMessage(721, R.string.an_zoom_element_visibility, 125, 0,
                    "zoom_element_visibility", 1, R.string.pl_zoom_element, "zelem:1", 0, 1,
                    3, R.string.pl_set, "", 0, 1)
        };

        // The three sources are appended in a fixed order, and that order decides each entry's
        // position in actionDefs and so in codeIndexes.
        ArrayList<FlaggedMessage> fullList = new ArrayList<>();

        fullList.addAll(AccessibilityActions.specs);
        // Registry tags follow directly, starting at index specs.size(). getAllActions() is
        // called again on every invocation of this method. A null collection here also ends the
        // call with NullPointerException. Nothing removes duplicates, so a code present in more
        // than one source appears more than once in the result.
        fullList.addAll(ActionRegistry.getAllActions().getActionTags());
        // Built-in entries come last. If a code also appears among the earlier sources,
        // codeIndexes ends up pointing at the built-in entry, because the static block's later put
        // overwrites the earlier one.
        fullList.addAll(Arrays.asList(base));

        // The array is sized exactly to the list, so it holds no trailing nulls.
        return fullList.toArray(new FlaggedMessage[fullList.size()]);
    }

    /**
     * Returns labels for argument adapter of action code, or null. Special cases return early. The
     * rest set either a ready array (choices) or a string-array resource id (choicesResId). When
     * neither gets set, the registry is asked for a resource id. writeActions reads a null result
     * as a free value-or-variable argument.
     */
    public static String[] getFieldLabels(final Resources r, final int code, final int adapter, final Action action) {
        // Argument 0 of cancel alarm uses the groupCodes labels, fetched through getLogLevels.
        if (code == 165 && adapter == 0) return getLogLevels(r);

        // Code 162, argument 2, takes type labels from ProfileChoices. Argument 0 of the same
        // code, just below, takes name labels.
        if (code == 162 && adapter == 2) return ProfileChoices.getTypeLabels(r);

        if (code == 162 && adapter == 0) return ProfileChoices.getNameLabels(r);

        // The section argument of code 147 takes its labels from Settings.
        if (code == 147 && adapter == 0) return Settings.getOptionLabels(r);

        // Code 69, argument 1: one label for each scene element type, resolved from the name ids
        // SceneElement supplies.
        if (code == 69 && adapter == 1) return ResourceStrings.getStrings(r, SceneElement.nameIdsForAll(r));

        if (code == 109 && adapter == 0) return Wallpapers.getTypeLabels(r);

        // The labels are in index order default, off, on, which fits createSetAlarmIntent: vibrate
        // mode 0 adds no extra and mode 2 sets vibrate to true.
        if (code == 566 && adapter == 4) return ResourceStrings.getStrings(r, new int[] {
                        R.string.word_default, R.string.word_off, R.string.word_on
                }
        );

        // Code 175 reuses gestureChoiceIds.
        if (code == 175 && adapter == 0) return ResourceStrings.getStrings(r, gestureChoiceIds);

        // Code 412, argument 4: the sort choices from FileUtil.
        if (code == 412 && adapter == 4) return FileUtil.getChoiceLabels(r);

        if (code == 667 && adapter == 0) return ResourceStrings.getStrings(r, listChoiceIds);

        // Code 665, argument 0: mode labels from ExtrasFormatter.
        if (code == 665 && adapter == 0) return ExtrasFormatter.loadDeleteLabels(r);

        // null and -1 mean that nothing has been chosen yet. The registry fallback further down
        // runs only while both still hold.
        String[] choices = null;
        int choicesResId = -1;

        // Only arguments 0 and 1 of code 156 get MidiNotation lists. Any other argument of 156
        // leaves both markers unset and so reaches the registry fallback.
        if (code == 156) {
            if (adapter == 0) // note
                choices = MidiNotation.getNoteNames(r);
            else if (adapter == 1) // octave
                choices = MidiNotation.getOctaveNames(r);
        } else if (code == 369 && adapter == 1) {
            // The array-process type labels, one for each ListOperation.
            return ResourceStrings.getStrings(r,listActionLabelIds);
        } else if (code == 544 && adapter == 1) {
            return TaskTimer.getChoiceLabels(r);
        } else if (code == 153) {
            // Arguments 0 and 1 of code 153 return fixed labels. Any other argument leaves this
            // branch with nothing set and goes on to the registry fallback.
            if (adapter == 0)
                return ResourceStrings.getStrings(r, new int[] {
                    R.string.word_task, R.string.pl_configuration });
            else if (adapter == 1)
                return ResourceStrings.getStrings(r, new int[] { R.string.word_variable });
        } else if (code == 815 && adapter == 0) {
            // Code 815, argument 0: app-list type labels from PackageUtil.
            return PackageUtil.getChoiceLabels(r);
        } else if (code == 173 && adapter == 0) {
            return MyVpnService.getChoiceLabels(r);
        } else if (code == 185 && adapter == 0) {
            // Six labels in the same order as IMAGE_FILTER_NAMES: black and white, the three
            // colour enhancements, greyscale, alpha.
            return ResourceStrings.getStrings(r, new int[] {
                    R.string.ml_black_and_white,
                    R.string.ml_enhance_blue,
                    R.string.ml_enhance_green,
                    R.string.ml_enhance_red,
                    R.string.ml_greyscale,
                    R.string.ml_set_alpha});
        } else if (code == 51 && adapter == 2) {
            // Code 51, argument 2: mode names from TextElement.
            return TextElement.getModeNames(r);
        } else if (code == 455) {
            // Argument 3 returns the codec labels and argument 4 the format labels, both directly.
            // Argument 1 defers to a resource array. Arguments 0 and 2 of code 455 set nothing
            // here.
            if (adapter == 3) {
                return audioFormatLabels;
            } else if (adapter == 4) {
                return outputFormatNames;
            } else if (adapter == 1) {
                choicesResId = R.array.audio_record_sources;
            }
        } else if (code == 190 && adapter == 0) {
            // Code 190, argument 0: horizontal or vertical.
            return ResourceStrings.getStrings(r, new int[] {
                    R.string.ml_horizontal,
                    R.string.ml_vertical});
        } else if (code == 191) {
            // Argument 0 is the direction, left or right, and argument 1 the degrees.
            // ROTATE_DEGREE_NAMES is returned directly.
            if (adapter == 0)
                return ResourceStrings.getStrings(r, new int[] {
                        R.string.word_left,
                        R.string.word_right});
            else if (adapter == 1)
                return ROTATE_DEGREE_NAMES;
        } else if (code == 910 && adapter == 0) {
            // Seven call log actions for argument 0 of code 910.
            return ResourceStrings.getStrings(r, new int[] {
                    R.string.ml_submenu_view,
                    R.string.ml_clear_missed_calls,
                    R.string.ml_clear_incoming_calls,
                    R.string.ml_clear_outgoing_calls,
                    R.string.ml_clear_all,
                    R.string.ml_mark_all_acknowledged,
                    R.string.ml_mark_all_read});
        } else if (code == 101) {
            // Take-photo arguments: 0 camera facing (resource array), 2 file naming, 6 scene mode,
            // 7 white balance, 8 flash mode, 9 focus mode. Every other argument of 101 falls to
            // the registry fallback.
            if (adapter == 0) {
                choicesResId = R.array.camera_facings;
            } else if (adapter == 2) {
                return ResourceStrings.getStrings(r, new int[] {
                        R.string.word_none,
                        R.string.ml_series,
                        R.string.ml_chronological});
            } else if (adapter == 6) {
                return ResourceStrings.getStrings(r, sceneModeLabelIds);
            } else if (adapter == 8) {
                return ResourceStrings.getStrings(r, argCounts);
            } else if (adapter == 9) {
                return ResourceStrings.getStrings(r, focusModeLabelIds);
            } else if (adapter == 7) {
                return ResourceStrings.getStrings(r, whiteBalanceLabelIds);
            }
        } else if (code == 552 && adapter == 1) {
            // The label order icon, text, both matches setupButtons, where units 0 shows icons
            // only, 1 text only and 2 both.
            return ResourceStrings.getStrings(r,
                    new int[] {
                            R.string.pl_icon,
                            R.string.pl_text,
                            R.string.ml_icon_and_text
                    });
        } else if (code == 133 && adapter == 1) {
            // Argument 1 of code 133 depends on the value already chosen for argument 0 of the
            // given action: 22 selects timeout labels, 27 focus-time labels, and 14 to 21
            // check-time labels.
            boolean checkTimes = false;
            boolean checkTimeouts = false;
            boolean focusTimes = false;
            // With a null action, as writeActions passes, no flag is set and the branch returns
            // null.
            if (action != null) {
                // only need to look at first
                int firstCode = action.getIntArg(0).getValue();
                if (firstCode == 22)
                    checkTimeouts = true;
                else if (firstCode == 27)
                    focusTimes = true;
                else if (firstCode >= 14 && firstCode <= 21)
                    checkTimes = true;
            }

            if (checkTimes)
                return Settings.getCheckTimeLabels(r);
            else if (checkTimeouts)
                return TimeContext.getTimeoutLabels(r);
            else if (focusTimes)
                return Settings.getFocusTimeLabels(r);
            // The return is direct, so this case never reaches the registry fallback even when no
            // labels apply.
            return null;

        } else if (code == 133 && adapter == 0) {
            // Some entries switch their label by platform version, at Lollipop and at Oreo, while
            // keeping the same position in the list.
            return ResourceStrings.getStrings(r, new int[] {
                    AppUtil.isLollipopOrLater()?
                            R.string.settings_launch_check_time_action_label_post_l:
                            R.string.settings_launch_check_time_action_label,
                    R.string.settings_bt_check_time_action_label,
                    R.string.settings_wifi_check_time_action_label,
                    R.string.settings_gps_check_time_action_label,
                    R.string.settings_loc_check_time_action_label,

                    R.string.settings_gps_check_timeout_action_label,
                    R.string.settings_off_check_time_action_label,
                    R.string.settings_off_check_timeout_action_label,
                    R.string.settings_bt_check_timeout_action_label,
                    R.string.settings_wifi_check_timeout_action_label,
                    R.string.settings_focus_time_action_label,

                    R.string.settings_workaround_label,
                    R.string.settings_wakeup_label,
                    AndroidVersions.isBeforeOreo()?
                            R.string.settings_monitor_fore_label:
                            R.string.settings_monitor_fore_label_wont_have_effect,
                    R.string.settings_divider_gestures,

                    R.string.settings_proximity_sensor,
                    R.string.settings_light_sensor,
                    R.string.settings_pressure_sensor,
                    R.string.settings_temperature_sensor,
                    R.string.settings_humidity_sensor,
                    R.string.settings_magnet_sensor,
                    R.string.settings_step_sensor,
                    R.string.settings_clock_alarms_label,
                    R.string.ml_view_runlog,
                    R.string.settings_extra_logging_label,
                    R.string.settings_debugsd_label,
                    R.string.settings_lock_code_label,
                    R.string.settings_appcheck_method_label,
                    R.string.settings_motion_detection_label

            });
        } else if (code == 135) {
            // Only argument 0 of Goto, its type, gets choices here.
            if (adapter == 0)
                choicesResId = R.array.goto_options;
        } else if (code == 820)
            choicesResId = R.array.actionedit_array_action_choices_stay_on;
        else if (code == 53 && adapter == 2)
            choices = WebElement.getChoiceLabels(r);
        else if (code == 612 && adapter == 2)
            choices = VideoElement.getActionNames(r);
        else if (code == 64 && adapter == 2)
            choices = CameraUtils.getOptionLabels(r);
        else if (code == 989)
            choicesResId = R.array.night_mode_choices;
        else if (code == 443)
            choicesResId = R.array.actionedit_array_action_choices_mediaplayer;
        else if (code == 735)
            choicesResId = R.array.choices_mobile_network_mode;
        else if (code == 310) {
            // From Lollipop on, silent mode offers two labels built from strings. Earlier versions
            // use a resource array.
            if (AppUtil.isLollipopOrLater()) {
                choices = new String[]{
                    ResourceStrings.lookupString(r, R.string.word_off, new Object[0]),
                    ResourceStrings.lookupString(r, R.string.word_vibrate, new Object[0])};
            } else
                choicesResId = R.array.actionedit_array_action_choices_silent_mode;
        } else if (code == 312 && adapter == 0) {
            // Code 312, argument 0: interrupt filter names from DoNotDisturbHelper.
            choices = DoNotDisturbHelper.getInterruptFilterNames(r);
        } else if (code == 877) {
            // Argument 9 of code 877 gets intent targets, and every other argument of 877 gets the
            // intent category array.
            if (adapter == 9)
                choicesResId = R.array.intent_targets;
            else
                choicesResId = R.array.android_intent_categories;
        } else if ((code == 525 && adapter == 4) || (code == 523 && adapter == 7))
            choicesResId = R.array.led_colours;
        else if (code == 159)
            choicesResId = R.array.choices_bool_value;
        else if (code == 444 && adapter == 0)
            choicesResId = R.array.choices_bool_value;
        else if ((code == 902 && adapter == 0) || (code == 901 && adapter == 0))
            choicesResId = R.array.get_fix_sources;
        else if (code == 555)
            choicesResId = R.array.beyondpod_choices;
        else if (code == 235)
            choicesResId = R.array.secure_settings_sources;
        else if (code == 905)
            choicesResId = R.array.location_mode_sources;
        else if (code == 555)
            choicesResId = R.array.beyondpod_choices;
        else if (code == 568)
            choicesResId = R.array.dailyroads_choices;
        else if (code == 701 && adapter == 0)
            choicesResId = R.array.dpad_choices;
        else if (code == 703)
            choicesResId = R.array.button_choices;
        else if ((code == 794 || code == 795) && adapter == 1) {
            // The position and size element actions share the orientation choices: argument 1 for
            // codes 794 and 795, and argument 2 for codes 57 and 58.
            choicesResId = R.array.element_orientation_choices;
        } else if ((code == 57 || code == 58) && adapter == 2)
            choicesResId = R.array.element_orientation_choices;
        else if (code == 643 && adapter == 0)
            choicesResId = R.array.officetalk_actions;
        else if (code == 643 && adapter == 1)
            choicesResId = R.array.officetalk_statuses;
        else if (code == 371)
            choicesResId = R.array.astrid_choices;
        else if (code == 490)
            choicesResId = R.array.grab_release;
        else if (code == 442 && adapter == 0)
            choicesResId = R.array.in_out_choices;
        else if (code == 124)
            choices = new String[] { "/system",};
        else if (code == 915) {
            // Only argument 0 of code 915 gets choices here. Its other arguments fall to the
            // registry fallback.
            if (adapter == 0) {
                // One label per core: four cores give 0, 1, 2, 3. Zero cores give an empty but
                // non-null array, which still counts as an answer and skips the fallback.
                int cores = CpuFreqUtil.getCpuCount();
                choices = new String[cores];
                for (int i = 0; i < cores; i++)
                    choices[i] = String.valueOf(i);
            }
        }
        else if (code == 458)
            choicesResId = R.array.widgetlocker_choices;
        else if (code == 59)
            choicesResId = R.array.reboot_choices;
        else if (code == 456)
            choicesResId = R.array.jd_data_choices;
        else if (code == 556)
            choicesResId = R.array.newsrob_choices;
        else if (code == 599)
            choicesResId = R.array.duetoday_choices;
        else if ((code == 559 && adapter == 2)
                || (code == 445 && adapter == 3)
                || (code == 171 && adapter == 3)
                || (code == 172 && adapter == 4))
            choicesResId = R.array.array_sound_streams;
        else if (code == 47 && adapter == 1) {
            // Show-scene argument 1 takes display-type labels. Show-scene argument 4 and
            // hide-scene argument 1, just below, take position labels.
            choices = Scene.getDisplayTypeLabels(r);
        } else if (code == 47 && adapter == 4) {
            choices = Scene.getPositionLabels(r);
        } else if (code == 48 && adapter == 1) {
            choices = Scene.getPositionLabels(r);
        } else if (code == 192 && adapter == 2) {
            // Play-ringtone argument 2 is a stream and argument 0 a ringtone type.
            choicesResId = R.array.array_sound_streams;
        } else if (code == 192 && adapter == 0) {
            choicesResId = R.array.ringtone_types;
        } else if (code == 195 && adapter == 2) {
            // Element-test argument 2 gets parameter labels. Scene-test argument 1, just below,
            // gets element labels.
            choices = SceneElement.paramLabels(r);
        } else if (code == 194 && adapter == 1) {
            choices = Scene.getElementLabels(r);
        } else if (code == 457)
            choicesResId = R.array.ringtone_types; // same as 192

        else if (code == 341)
            choices = TestFunctions.NetTests.getLabels(r);
        else if (code == 342)
            choices = TestFunctions.FileTests.getLabels(r);
        else if (code == 343)
            choices = TestFunctions.MediaTests.getLabels(r);
        else if (code == 344)
            choices = TestFunctions.AppTests.getLabels(r);
        else if (code == 349)
            choices = TestFunctions.SystemTests.getLabels(r);
        else if (code == 345)
            choices = TestFunctions.TextTests.getLabels(r);
        else if (code == 346)
            choices = TestFunctions.ContactTests.getLabels(r);
        else if (code == 347)
            choices = TestFunctions.TaskerStateTests.getLabels(r);
        else if (code == 348)
            choices = TestFunctions.DisplayTests.getLabels(r);


        else if (code == 595 && adapter == 2)
            choicesResId = R.array.variable_query_input_types;
        else if (code == 426)
            choicesResId = R.array.actionedit_array_action_choices_wifi_control;
        else if (code == 427)
            choicesResId = R.array.actionedit_array_action_choices_wifi_sleep_policy;
        else if (code == 909)
            choicesResId = R.array.actionedit_array_action_choices_contacts;
        else if (code == 512)
            choicesResId = R.array.status_bar_positions;
        else if (code == 596) {
            // Argument 1 of code 596 is the conversion function and argument 3 the base64 mode.
            // Its other arguments set nothing.
            if (adapter == 1)
                choicesResId = R.array.variable_conversions;
            else if (adapter == 3)
                choicesResId = R.array.base64_modes;
        } else if (code == 119 && adapter == 0) {
            // Map mode for argument 0 of code 119.
            choicesResId = R.array.actionedit_array_map_modes;
        }

        // check default
        if ((choicesResId == -1) && (choices == null))
            choicesResId = ActionRegistry.getAllActions().getChoicesResId(
                    code, r, adapter, action);

        // return either prepared list or resource to convert to list
        if (choices != null) return choices;
        else if (choicesResId != -1) {
            // Both branches resolve the id the same way, through
            // ResourceStrings.lookupStringArray.
            if (choicesResId == R.array.actionedit_array_action_choices_mediaplayer) {
                String [] values = ResourceStrings.lookupStringArray(r, choicesResId);
                return values;
            } else {
                return ResourceStrings.lookupStringArray(r, choicesResId);
            }
        }

        // Reached only when the registry fallback also left choicesResId at -1.
        return null;
    }

    /**
     * Index 0 yields null, meaning no category, and indexes 1 to 13 give intent categories. Any
     * other index throws ArrayIndexOutOfBoundsException.
     */
    public static String getChoiceName(final int i) {
        return choiceNames[i];
    }
    /**
     * The inverse of getChoiceName: it searches choiceNames through AppUtil.findStringIndex.
     */
    public static int getChoiceIndex(String name) {
        return AppUtil.findStringIndex(name, choiceNames);
    }

    /**
     * Returns optionCodes[type]. A type outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public static final int getSwitchOption(int type, int controlId) {
        return optionCodes[type];
    }

    /**
     * True only when the first three int arguments are literal values, not variables, equal to 59,
     * 59 and 23 in that order. A variable in any of the three gives false.
     */
    public static boolean isEndOfDayTime(Action action) {
        return !action.getIntArg(0).isVariable() &&
            !action.getIntArg(1).isVariable() &&
            !action.getIntArg(2).isVariable() &&
            action.getIntArg(0).getValue() == 59 &&
            action.getIntArg(1).getValue() == 59 &&
            action.getIntArg(2).getValue() == 23;
    }

    /**
     * Emits one XML element per action through EventSpecs. The Resources parameter is named R, so
     * inside this method R refers to that parameter, not to the generated resource class.
     */
    public static void writeActions(Resources R, boolean includePluginActions, StringBuilder sb) {
        // When plugin actions are requested, only plugin codes are written, gathered by index from
        // ActionLimits. Otherwise the method walks the built-in allCodes list.
        List<Integer> actionCodes = includePluginActions ? new ArrayList<Integer>() {{
            for (int i = 0; i < ActionLimits.getPluginCount(ActionLimits.PluginType.Action); i++)
                add(ActionLimits.getCodeByIndex(ActionLimits.PluginType.Action, i));
        }} : allCodes;

        for (int c : actionCodes) {
            // getSpecMaxArgs and getCode both go through getSpec, which covers plugin codes
            // without their own spec by returning defaultAction.
            int args = getSpecMaxArgs(c);
            int gId = getCode(c);

            // The opening tag carries the code, name, argument count and the category name
            // resolved from gId.
            EventSpecs.appendEventStartTag(sb, "action", c,
                getName(c),
                args,
                getCategoryName(R, gId));

            // An action with arguments gets one child element per argument and a closing tag. An
            // action without arguments is self-closed.
            if (args > 0) {
                sb.append(">");
                for (int a = 0; a < args; a++) {
                    int argSpec = getSpecArgValue(c, a);
                    String type = ArgSpec.typeName(argSpec);
                    String choiceType = type;
                    String[] choices = null;

                    // Only type-0 arguments are asked for choices, and always with a null action.
                    // A list that depends on another argument, such as code 133 argument 1,
                    // therefore comes back null and is written as valueOrVariable.
                    if (argSpec == 0) {
                        choices = getFieldLabels(R, c, a, null);
                        choiceType = (choices != null) ? "option" : "valueOrVariable";
                    }

                    // Passes the argument index, its label, both type names, the choices, the
                    // missing-value test and the argument's privacy level from getOption.
                    EventSpecs.appendArgXml(sb, a, getArgLabel(R, c, a),
                        type, choiceType, choices,
                        isMissingValue(c, a), getOption(c, a));
                }
                sb.append("\n" + "</action>" + "\n");
            } else
                sb.append("/>" + "\n");
        }
    }

    /**
     * True for an argument of type 1 or 4 whose isOptionSet test is false. Any other type gives
     * false, whatever its flag.
     */
    public static boolean isMissingValue(int c, int a) {
        int type = getSpecArgValue(c, a);
        return type == 1 && !isOptionSet(c, a) ||
            type == 4 && !isOptionSet(c, a);
    }

    /**
     * Writes a bare tag for every built-in and plugin code not in ignoredCodes, and only plugin
     * tags carry a name. ignoredCodes must already exist, so init has to have run first.
     */
    public static void writeAvailableActions(StringBuilder sb) {
        List<Integer> codeList = new ArrayList<Integer>();
        codeList.addAll(allCodes);
        for (int i = 0; i < ActionLimits.getPluginCount(ActionLimits.PluginType.Action); i++)
            codeList.add(ActionLimits.getCodeByIndex(ActionLimits.PluginType.Action, i));

        for (Integer code : codeList) {
            if (!ignoredCodes.contains(code)) {
                EventSpecs.appendTagStart(sb, "action", code, isPlugin(code) ? getName(code) : null);
                sb.append("/>" + "\n");
            }
        }
    }

    /**
     * Label indexes run from 0 to 8. Any other value throws ArrayIndexOutOfBoundsException.
     */
    public static int getColor(int label) {
        return colorValues[label];
    }

    /**
     * True only for 30, 35 and 134.
     */
    public static boolean isListedId(int id) {
        return AppUtil.indexOfInt(id, actionCodes) != -1;
    }

    /**
     * The argument becomes the class name of a component in the settings package, and no intent
     * action is set. init uses this only for codes 251 and 257.
     */
    public static Intent getSettingsIntent(String action) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", action));
        return intent;
    }

    public static synchronized boolean isAvailable(int code) {
        // Before init has run, every code counts as available.
        if (ignoredCodes == null) {
            return true;
        } else {
            // After init, a code counts as unavailable once init or markUsed has added it to the
            // set.
            return !ignoredCodes.contains(code);
        }
    }

    // check availability that depends on settings or testing, so should be done occasionally
    public static synchronized void markUsed(Context c, int code) {
        // Before init has run there is no set to add to, so nothing is probed.
        if (ignoredCodes == null) {
            return;
        }

        // Once a code is in ignoredCodes it is never probed again here. Only init with
        // reset builds a fresh set.
        if (ignoredCodes.contains(code)) {
            return;
        }

        // Each branch probes one code and can only add it to ignoredCodes. Nothing in this method
        // removes a code.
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
            // in this class clears them, not even init with reset.
            if (!cacheReady) {
                if (!TorchHelper.canUseTorch(c)) {
                    ignoredCodes.add(511);
                }

                cacheReady = true;
            }
        } else if (code == 332) {
            // canToggleGps blocks this thread for about a second, which is why the flag keeps it
            // to a single run.
            if (!gpsChecked) {
                if (!canToggleGps(c))
                    ignoredCodes.add(332);
                gpsChecked = true;
            }
        } else if (code == 101 && !cameraChecked) {
            // Because cameraChecked is part of the branch condition, later calls for 101 match no
            // branch and return without doing anything.
            if (!TorchHelper.hasCamera(c))
                ignoredCodes.add(101);
            cameraChecked = true;
        }
    }

    /**
     * Builds a new array on each call, so callers may change it freely.
     */
    public static int[] getSecureSettingsCodes() {
        return new int[]{820, 427, 333, 323};
    }

    /**
     * Single.just wraps a value that is already computed, so both checks run when this method is
     * called, not when the Single is subscribed.
     */
    public static Single<Boolean> isFeatureEnabled(Context context) {
        return Single.just(Boolean.valueOf(Mirror.GlobalSettingsApi.hasGetInt() && Mirror.PowerApi.hasPowerSaveMode()));
    }

    public static synchronized void init(Context c, boolean reset) {
        // Without reset an existing set is kept. With reset a new set replaces it, every check
        // below runs again, and codes added by markUsed are dropped.
        if (ignoredCodes != null && !reset)
            return;

        // isAvailable and markUsed wait on the same class lock, so neither sees the set while it
        // is only partly filled.
        ignoredCodes = new HashSet<Integer>();

        // Read once and reused by every version check below.
        int apiLevel = AppUtil.getSdkVersion();

        final PackageManager pm = c.getPackageManager();

        // Without a PackageManager, every intent and package check in this block is skipped,
        // updatePackageAvailability included, so none of those checks can mark a code.
        if (pm != null) {
            Map<Integer, String> codeActions = ActionInfoUtil.getDescriptions();

            // Each settings-screen code whose intent resolves to no activity is marked
            // unavailable.
            for (Map.Entry<Integer, String> ca : codeActions.entrySet()) {
                Intent intent;
                // these two are settings activities addressed by component
                if (ca.getKey() == 251 || ca.getKey() == 257) {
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
                // Code 735 stays available only if some broadcast receiver handles this action.
                Intent apnIntent = new Intent("com.android.internal.telephony.MODIFY_NETWORK_MODE");
                List<ResolveInfo> apnRList = pm.queryBroadcastReceivers(apnIntent, 0);
                if (AppUtil.isEmpty(apnRList))
                    ignoredCodes.add(735);
            }

            // check for media unmounted
            {
                // Code 459 needs a receiver for the media-mounted broadcast from AppUtil.
                Intent intent = AppUtil.getMediaMountedIntent();
                List<ResolveInfo> resolved = pm.queryBroadcastReceivers(intent, 0);
                if (AppUtil.isEmpty(resolved))
                    ignoredCodes.add(459);
            }

            // check for alarm clocks
            {
                // The probe intent uses hour 0, minute 0, no message and no ringtone. Only whether
                // some activity resolves it matters here.
                Intent intent = createSetAlarmIntent(c, 0, 0, null, null, 0, false);
                List<ResolveInfo> resolved = pm.queryIntentActivities(intent, 0);
                if (AppUtil.isEmpty(resolved))
                    ignoredCodes.add(566);
            }

            // check for timers
            {
                // Code 543 needs an activity that handles SET_TIMER.
                Intent intent = new Intent("android.intent.action.SET_TIMER");
                List<ResolveInfo> resolved = pm.queryIntentActivities(intent, 0);
                if (AppUtil.isEmpty(resolved))
                    ignoredCodes.add(543);
            }

            // check for recognizer
            {
                // Code 903 needs a speech-recognition activity.
                Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
                List<ResolveInfo> resolved = pm.queryIntentActivities(intent, 0);
                if (AppUtil.isEmpty(resolved))
                    ignoredCodes.add(903);
            }

            // check for APNDroid
            {
                // Code 450 needs an activity for this change request.
                Intent apnIntent = new Intent("com.google.code.apndroid.intent.action.CHANGE_REQUEST");
                List<ResolveInfo> apnActList = pm.queryIntentActivities(apnIntent, 0);
                if (AppUtil.isEmpty(apnActList))
                    ignoredCodes.add(450);
            }

            // check for zoom
            {
                // codesByGroup must already hold group 125 here. Every code in that group is ignored
                // when the package is missing.
                if (!PackageUtil.isPackageInstalled(pm, "net.ixletro.android.zoom"))
                    for (int zCode : codesByGroup.get(125))
                        ignoredCodes.add(zCode);
            }

            // Runs while init still holds the class lock, so its adds and removes are part of this
            // same pass.
            updatePackageAvailability(pm);
        }

        // Code 109, set wallpaper, depends on Wallpapers.isWallpaperAvailable.
        if (!Wallpapers.isWallpaperAvailable(c))
            ignoredCodes.add(109);

        // An accessibility code is kept only if the service is available or
        // DisabledFlags.isDisabledState() is true, and the service also supports the event type
        // from getDefaultValue, which is 5 for codes without their own value.
        for (int c1 : AccessibilityCodes.codes) {
            boolean ok = true;

            if (!(MyAccessibilityService.isAvailable() || DisabledFlags.isDisabledState()) ||
                !MyAccessibilityService.isEventTypeSupported(getDefaultValue(c1)))
                ok = false;

            if (!ok)
                ignoredCodes.add(c1);
        }

        // Bluetooth status (294) and Bluetooth SCO (296) are ignored together.
        if (!BluetoothProfiles.isAvailable(c)) {
            ignoredCodes.add(294);
            ignoredCodes.add(296);
        }

        // Set app shortcuts (161) needs shortcut support.
        if (!ShortcutHelper.isShortcutSupported()) {
            ignoredCodes.add(161);
        }

        // Take screenshot (176) needs screen capture support.
        if (!ScreenCapture.isSupported()) {
            ignoredCodes.add(176);
        }

        // Set timezone (440) is ignored from Oreo on.
        if (AppUtil.isOreoOrLater()) {
            ignoredCodes.add(440);
        }

        // Set quick setting (162) needs ProfileChoices support.
        if (!ProfileChoices.isSupported()) {
            ignoredCodes.add(162);
        }

        // Quick setting add and remove (157, 158) depend on the CyanogenModCheck result.
        if (!CyanogenModCheck.isCyanogenMod()) {
            ignoredCodes.add(157);
            ignoredCodes.add(158);
        }

        // Cancel alarm (165) needs Marshmallow or later.
        if (!AppUtil.isMarshmallowOrLater()) {
            ignoredCodes.add(165);
        }

        // Show alarms (166) needs API 19.
        if (apiLevel < 19) {
            ignoredCodes.add(166);
        }

        // Adds whatever codes MinApiLevels reports as unsupported.
        ignoredCodes.addAll(MinApiLevels.actionMinApis().getUnsupportedApis());

        // Take call (731) is ignored for API levels 21 to 25 inclusive.
        if (apiLevel >= 21 && apiLevel < 26) {
            ignoredCodes.add(731);
        }
        // Code 312 needs API 21.
        if (apiLevel < 21) {
            ignoredCodes.add(312);
        }

        // MIDI play (156) needs a USB manager.
        if (USBHandler.getUsbManager(c) == null) {
            ignoredCodes.add(156);
        }

        // Code 252 needs API 19.
        if (apiLevel < 19) {
            ignoredCodes.add(252);
        }

        // Notification vibrate (258) is ignored from API 16 up, whatever the vibrator check below
        // finds.
        if (apiLevel >= 16) {
            ignoredCodes.add(258);
        }

        // 101 is ignored here when no camera is reported; markUsed may still add it later
        // after probing.
        if (Camera.getNumberOfCameras() < 1) {
            // Take photo (101) is ignored here when no camera is reported.
            ignoredCodes.add(101);
        }

        // markUsed runs a further probe for 511, but only before Marshmallow.
        if (!TorchHelper.isSupported() || !TorchHelper.hasTorchService(c)) {
            // Code 511 is ignored when TorchHelper reports no support or no torch service.
            ignoredCodes.add(511);
        }

        {
            // Without a location service, the get-location action (902) and GPS status (332) are
            // both ignored.
            LocationManager lm = (LocationManager) BluetoothCompat.getSystemServiceSafely(c, Context.LOCATION_SERVICE, "ActionSpecs", "initUnavail");
            if (lm == null) {
                ignoredCodes.add(902);
                ignoredCodes.add(332);
            }
        }

        // Each volume code is tried against the audio service. IllegalArgumentException marks the
        // code unavailable, while NullPointerException is swallowed and leaves it available.
        AudioManager am = (AudioManager) BluetoothCompat.getSystemServiceSafely(c, Context.AUDIO_SERVICE, "ActionSpecs", "initUnavail");
        if (am != null) {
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
            // Without an audio service, every volume code is ignored.
            for (int code : groupIds.keySet())
                ignoredCodes.add(code);
        }

        // 151 is a deprecated entry in category 140 and is always ignored.
        ignoredCodes.add(151);

        // Without a vibrator, both vibrate actions, notification vibrate and the vibrating
        // notification are ignored.
        if (!AppUtil.hasVibrator(c)) {
            ignoredCodes.add(61);
            ignoredCodes.add(62);
            ignoredCodes.add(258);
            ignoredCodes.add(536);
        }

        // Set CPU (915) needs CpuFreqUtil to report the CPU as available.
        if (!CpuFreqUtil.isCpuAvailable())
            ignoredCodes.add(915);

        // Reboot (59) needs a reboot binary on the shell path.
        if (!Shell.isFileInPath("reboot"))
            ignoredCodes.add(59);

        // These six codes are added on every device, whatever the checks above found.
        ignoredCodes.add(434);
        ignoredCodes.add(428);
        ignoredCodes.add(429);
        ignoredCodes.add(435);
        ignoredCodes.add(437);
        ignoredCodes.add(436);

        // A NoClassDefFoundError from SmsManager counts the same as having no SMS manager.
        boolean hasSMSManager;
        try {
            hasSMSManager = SmsManager.getDefault() != null;
        } catch (NoClassDefFoundError e) {
            hasSMSManager = false;
        }

        // Without an SMS manager, text SMS (41) and data SMS (42) are ignored.
        if (!hasSMSManager) {
            ignoredCodes.add(42);
            ignoredCodes.add(41);
        }

        // The telephony interface is fetched once and reused by the three checks below.
        ITelephony telephonyService = Mirror.TelephonyApi.getITelephony((android.telephony.TelephonyManager) BluetoothCompat.getSystemServiceSafely(c, Context.TELEPHONY_SERVICE, "ActionSpecs", "telephony"));

        // Silence ringer (734) is ignored when either the telephony interface is missing or the
        // app is not a system app, since each of the two ifs adds it on its own.
        if (telephonyService == null) {
            ignoredCodes.add(734);
        }

        if (!StartupInit.isSystemApp(c)) {
            ignoredCodes.add(734);
        }

        // && binds tighter than ||. Radio status (732) is always ignored on API 23 and later.
        // Below that it is ignored only when the telephony interface, setRadio support and
        // system-app status are all missing. For example, API 22 with a telephony interface keeps
        // 732.
        if (apiLevel >= 23 || telephonyService == null && !Mirror.TetheringApi.hasSetRadio() && !StartupInit.isSystemApp(c)) {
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
            // Unlike the rest of init, each check here removes a code as well as adds it, so
            // calling this again after packages change moves codes in both directions.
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
            // Any of the three package names at version 75 or higher keeps 911 available.
            ignoredCodes.remove(911);
        }
        else
            ignoredCodes.add(911);

        // codes and packages are parallel arrays: codes[p] is available only if packages[p] is
        // installed. For example, 458 pairs with the first name and 568 with the last. Both hold
        // ten entries, so adding a code means adding its package at the same index.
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

    /**
     * Built-in scene actions get the group name "Scene Group " plus the scene type name, so every
     * action that uses one built-in scene shares a group in getActionGroupName.
     */
    public static String getSceneGroup551() {
        return "Scene Group " + GridSizes.getMenuType();
    }

    public static String getSceneGroup550() {
        return "Scene Group " + GridSizes.getTextType();
    }

    public static String getSceneGroup941() {
        return "Scene Group " + GridSizes.getWebType();
    }

    public static String getSceneGroup552() {
        return "Scene Group " + GridSizes.getButtonsType();
    }

    /**
     * Group name for code 436, matching its built-in scene type.
     */
    public static String getSceneGroup436() {
        return "Scene Group " + GridSizes.getTextEditParType();
    }

    /**
     * Group name for code 595, matching its built-in scene type.
     */
    public static String getSceneGroup595() {
        return "Scene Group " + GridSizes.getTextEditType();
    }

    /**
     * Group name for code 15, built from the popup type name.
     */
    public static String getSceneGroup15() {
        return "Scene Group " + GridSizes.getPopupType();
    }

    /**
     * When separate is true there is no group and the result is null. Otherwise the group is named
     * after the given scene.
     */
    public static String getSceneGroupLabel(String sceneName, boolean separate) {
        if (!separate)
            return "Scene Group " + sceneName;
        else
            return null;
    }

    /**
     * The shell, easy-action, kill-app, plugin, accessibility and JSI group names all append a
     * caller-supplied number to a fixed prefix. getActionGroupName passes the action index as that
     * number.
     */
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

    /**
     * Any name starting with "Plugin" matches, which covers every name that getPluginName
     * produces.
     */
    public static boolean isPluginName(String groupName) {
        return groupName.startsWith("Plugin");
    }

    /**
     * The listed codes always run in the proxy group. Code 333 does so only below API 17.
     */
    public static boolean isProxyCode(int code) {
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
                return AppUtil.getSdkVersion() >= 17 ? false : true;

            default:
                return false;
        }
    }

    // name of the group the action runs in, or null if it needs none
    public static String getActionGroupName(Context ctx, Action action, Bundle vars, int actionIndex) {
        // The checks run in a fixed order: plugin, accessibility global, category 50, the proxy
        // code list, and then specific codes. A code that matches an earlier check never reaches
        // the switch.
        int code = action.getCode();

        if (isPlugin(code))
            return getPluginName(actionIndex);

        if (AccessibilityCodes.isGlobalAction(code))
            return getAccessibilityGlobalName(actionIndex);

        // isFeatureAction calls getCode(int), which throws NullPointerException for a code below
        // 1000 that has no spec.
        if (isFeatureAction(action))
            return "Proxy Group";

        if (isProxyCode(action.getCode()))
            return "Proxy Group";

        switch (code) {
            case 15:
                return getSceneGroup15();
            case 18:
                return getKillAppName(actionIndex);
            case 47:
                // Show scene goes to the proxy group when argument 1 equals 2. Otherwise the group
                // follows the scene name resolved against vars, and is null when boolean argument
                // 7 is true.
                return action.getIntArg(1).getValue() == 2 ? "Proxy Group" : getSceneGroupLabel(TaskerVariables.getValueWithBundle(ctx, action.getStringArg(0).getValue(), vars), action.getBoolArg(7).isTrue());
            case 101:
            case 134:
            case 176:
                return "Proxy Group";
            case 123:
                return getShellName(actionIndex);
            case 129:
            case 131:
                // Scripts whose code has dialogs run in the proxy group. Others get a JSI group of
                // their own, named by action index.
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
                // Codes the registry knows get a per-action easy-action group. Every other code
                // needs no group and gets null.
                return (ActionRegistry.getInstance().getByCode(code) != null) ? getEasyActionName(actionIndex) : null;
        }
    }

    public static String getJsiName(int idHash) {
        return "JSI" + idHash;
    }

    public static void sortActionGroups(Context context) {
        // Reorders categoryCodes in place, so every index-based category accessor changes meaning
        // once this has run.
        TaskSorter.sortWithPriority(context, 130, 140, ActionInfoUtil.categoryCodes, ActionInfoUtil.actionOrder);
        for (List<Integer> codeList : codesByGroup.values()) {
            // custom actions first, then by display name
            Collections.sort(codeList, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    // compare returns -1 when only b is custom, which puts non-custom codes before
                    // custom ones. Codes of the same kind compare by name, ignoring case. getName
                    // needs actionNames, so initLocalizedNames must have run first.
                    boolean ap = isCustomAction(a);
                    boolean bp = isCustomAction(b);
                    if (bp && !ap) {
                        return -1;
                    }
                    if (ap && !bp) {
                        return 1;
                    }
                    String as = ActionInfoUtil.getName(a);
                    String bs = ActionInfoUtil.getName(b);

                    return as.compareToIgnoreCase(bs);
                }
            });
        }
    }

    // toggles GPS twice and reports whether the provider state changed in between
    private static boolean canToggleGps(Context context) {
        // Sends the same broadcast twice, with a one-second wait and a provider check between
        // them, so GPS is toggled once and then toggled back.
        LocationManager manager = (LocationManager) BluetoothCompat.getSystemServiceSafely(context, Context.LOCATION_SERVICE, "ActionSpecs", "testGPS");
        Intent intent = AppUtil.getAppWidgetSettingsIntent();
        intent.setData(Uri.parse("3"));
        // Stays false when no location service is available, and in that case no broadcast is
        // sent.
        boolean canToggle = false;
        if (manager != null) {
            boolean wasEnabled = LocationContext.isProviderEnabled(manager, "gps");
            try {
                context.sendBroadcast(intent);
            } catch (Exception e) {
                Logger.logException("ActionSpecs", "testGPS", e);
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                Logger.logException("ActionSpecs", "testGPS", e);
            }
            // A change in the provider state within that second is taken as proof that the toggle
            // works.
            if (wasEnabled != LocationContext.isProviderEnabled(manager, "gps")) {
                Logger.logInfo("ActionSpecs", "value changed, we can toggle GPS");
                canToggle = true;
            }
            // Sent again to undo the first toggle, whether or not the state changed.
            context.sendBroadcast(intent);
        }
        return canToggle;
    }

    /**
     * Walks actionNames and actionDefs in step, skipping category 140, then sorts with String's
     * natural, case-sensitive order. Throws NullPointerException if initLocalizedNames has not
     * run.
     */
    public static List<String> getActionNames() {
        List<String> nameList = new ArrayList<String>();
        int i = 0;
        for (String name : actionNames) {
            if (actionDefs[i].getGroup() != 140) {
                nameList.add(name);
            }
            i++;
        }
        Collections.sort(nameList);
        return nameList;
    }

    /**
     * Category 102 minus the overlay codes. For example, 69 (create element) counts as custom and
     * 47 (show scene) does not.
     */
    public static boolean isCustomAction(int actionCode) {
        return getCode(actionCode).intValue() == 102 &&
            !ActionInfoUtil.isOverlayCode(actionCode);
    }

    /**
     * && binds before ||. True for argument 0 of any setting code except 323, and for argument 2
     * of 65 and argument 5 of 57 and 58. Code 323 is tested first, so it never reaches getSpec,
     * while an unknown code below 1000 throws there.
     */
    public static boolean isSpecialOption(int actionCode, int argIndex) {
        return (actionCode != 323) && isSettingCode(actionCode) && argIndex == 0 ||
            (actionCode == 65) && (argIndex == 2) ||
            (actionCode == 58) && (argIndex == 5) ||
            (actionCode == 57) && (argIndex == 5);
    }

    /**
     * True only for slot 0, when the action has arguments and that slot's type is 2.
     */
    public static boolean isFirstArgNumber(Action a, int slot) {
        if (a.getArgCount() > 0 && slot == 0 &&
            a.getArgType(slot) == 2)
            return true;
        return false;
    }

    /**
     * Also requires the spec name of slot 0 to be "m", as for Run Task's first argument with spec
     * "m:1".
     */
    public static boolean isFirstArgMessage(Action a, int slot) {
        if (a.getArgCount() > 0 && slot == 0 &&
            a.getArgType(slot) == 1 &&
            getArgString(a.getCode(), slot).equals("m"))
            return true;
        return false;
    }

    /**
     * Starts from text with no suggestions. Normal and any constant not listed keep that value,
     * and the other cases replace it or add to it.
     */
    public static int getInputTypeFlags(InputType inputType) {
        int it = android.text.InputType.TYPE_CLASS_TEXT |
            android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;

        switch (inputType) {
        case Normal:
            break;
        case PassCode:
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

    /**
     * True for the seven codes that have a built-in scene argument.
     */
    public static boolean hasIndex(int actionCode) {
        return getSecondaryCode(actionCode) != -1;
    }

    /**
     * For example, matchesIndex(551, 2) is true and matchesIndex(551, 1) is false. For a code
     * without a scene argument, it is true only when secondaryCode is -1.
     */
    public static boolean matchesIndex(int actionCode, int secondaryCode) {
        return getSecondaryCode(actionCode) == secondaryCode;
    }

    /**
     * Null names are skipped, so a code and index with no scene name always give false.
     */
    public static boolean containsArgValue(String value, int actionCode, int argIndex) {
        for (String name : getArgNames(actionCode, argIndex)) {
            if (name != null && name.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Code 551 offers both menu layout names whatever the argument index. Other codes give a
     * one-element array, which may hold null.
     */
    public static String[] getArgNames(int actionCode, int argIndex) {
        return (actionCode == 551) ? new String[]{GridSizes.forIconGrid(), GridSizes.forStandard()} : new String[]{getArgName(actionCode, argIndex)};
    }

    /**
     * Returns the default scene name only for the exact argument index that getSecondaryCode
     * reports. For example, (550, 3) gives the text type and (550, 0) gives null.
     */
    public static String getArgName(int actionCode, int argIndex) {
        switch (actionCode) {
            case 15:
                return (argIndex == 6) ? GridSizes.getPopupType() : null;
            case 436:
                return (argIndex == 4) ? GridSizes.getTextEditParType() : null;
            case 595:
                return (argIndex == 5) ? GridSizes.getTextEditType() : null;
            case 941:
                return (argIndex == 1) ? GridSizes.getWebType() : null;
            case 550:
                return (argIndex == 3) ? GridSizes.getTextType() : null;
            case 551:
                return (argIndex == 2) ? GridSizes.getMenuType() : null;
            case 552:
                return (argIndex == 6) ? GridSizes.getButtonsType() : null;
        }
        return null;
    }

    /**
     * Builds a fresh scene from a default scene name. The icon-grid menu is built with 3 and the
     * standard menu with -1. An unknown name gives null.
     */
    public static Scene getSceneIcon(Context context, String sceneName) {
        if (sceneName.equals(GridSizes.forIconGrid())) {
            return GridSizes.createMenuScene(context, LayoutConfig.LayoutStyle.IconGrid, 3);

        } else if (sceneName.equals(GridSizes.forStandard())) {
            return GridSizes.createMenuScene(context, LayoutConfig.LayoutStyle.Standard, -1);
        } else if (sceneName.equals(GridSizes.getPopupType())) {
            return GridSizes.createLockScene(context);
        } else if (sceneName.equals(GridSizes.getTextType())) {
            return GridSizes.createPopupScene(context);
        } else if (sceneName.equals(GridSizes.getWebType())) {
            return GridSizes.createWebScene(context);
        } else if (sceneName.equals(GridSizes.getButtonsType())) {
            return GridSizes.createButtonsScene(context);
        } else if (sceneName.equals(GridSizes.getTextEditType())) {
            return GridSizes.createQueryScene(context, true);
        } else if (sceneName.equals(GridSizes.getTextEditParType())) {
            return GridSizes.createInputScene(context);
        } else {
            return null;
        }
    }

    // Builds the built-in scene used by the given action code and argument index, if any
    public static Scene createScene(Context context, int code, int argIndex) {
        switch (code) {
            case 15:
                if (argIndex == 6)
                    return GridSizes.createLockScene(context);
                break;
            case 436:
                if (argIndex == 4)
                    return GridSizes.createInputScene(context);
                break;
            case 550:
                if (argIndex == 3)
                    return GridSizes.createPopupScene(context);
                break;
            case 551:
                if (argIndex == 2)
                    return GridSizes.createMenuScene(context, LayoutConfig.LayoutStyle.Standard, -1);
                break;
            case 552:
                if (argIndex == 6)
                    return GridSizes.createButtonsScene(context);
                break;
            case 595:
                if (argIndex == 5)
                    return GridSizes.createQueryScene(context, true);
                break;
            case 941:
                if (argIndex == 1)
                    return GridSizes.createWebScene(context);
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Returns null for any pair without a built-in scene. Otherwise the description's title is the
     * action name, so actionNames must already be set.
     */
    public static SceneDescription describeScene(Resources resources, int code, int argIndex, Scene scene) {
        SceneDescription description = null;
        switch (code) {
            case 15:
                if (argIndex == 6)
                    description = GridSizes.describeLockScene(resources, scene);
                break;
            case 436:
                if (argIndex == 4)
                    description = GridSizes.describeInputScene(resources, scene);
                break;
            case 550:
                if (argIndex == 3)
                    description = GridSizes.describePopupScene(resources, scene);
                break;
            case 551:
                if (argIndex == 2)
                    description = GridSizes.describeMenuScene(resources, scene);
                break;
            case 552:
                if (argIndex == 6)
                    description = GridSizes.describeButtonsScene(resources, scene);
                break;
            case 595:
                if (argIndex == 5)
                    description = GridSizes.describeQueryScene(resources, scene);
                break;
            case 941:
                if (argIndex == 1)
                    description = GridSizes.describeWebScene(resources, scene);
                break;
            default:
                break;
        }
        if (description == null)
            return null;

        description.setTitle(getName(code));
        return description;
    }

    public static void setupScene(Context context, TaskerDataStore runner, Scene scene, Action action, int argIndex, Bundle extras) {
        // argIndex must be the scene index from getSecondaryCode. For any other index getArgName
        // gives null, and the first equals call throws NullPointerException.
        String sceneName = getArgName(action.getCode(), argIndex);
        // True when the scene's own name equals that default scene name.
        boolean bWithPar = scene.getName().equals(sceneName);

        if (sceneName.equals(GridSizes.getMenuType())) {
            // Arguments 0 and 1 give the menu title and the help text.
            setupMenu(scene, ExecuteService.getArgument(context, 0, action, extras), ExecuteService.getArgument(context, 1, action, extras), action);
        }
        else if (sceneName.equals(GridSizes.getTextType())) {
            // Title and text are resolved with resolveArgument and false, while help comes through
            // getArgument.
            setupText(scene, bWithPar, ExecuteService.resolveArgument(context, 0, action, extras, false),
                    ExecuteService.resolveArgument(context, 1, action, extras, false), ExecuteService.getArgument(context, 2, action, extras));
        }
        else if (sceneName.equals(GridSizes.getWebType())) {
            setupWebView(scene, bWithPar, ExecuteService.getArgument(context, 0, action, extras));
        }
        else if (sceneName.equals(GridSizes.getPopupType())) {
            // Boolean argument 2 shows the cancel button, boolean argument 4 hides the Title, and
            // argument 5 is the help text.
            setupTitleAndHeader(scene, bWithPar, ExecuteService.getArgument(context, 0, action, extras), action.getBoolParam(2).isTrue(),
                    action.getBoolParam(4).isTrue(), ExecuteService.getArgument(context, 5, action, extras));
        }
        else if (sceneName.equals(GridSizes.getTextEditType())) {
            // The input type comes from int argument 2 by ordinal, so 5 gives Password. A value
            // past the last constant throws ArrayIndexOutOfBoundsException.
            setupTextEdit(scene, bWithPar, ExecuteService.getArgument(context, 0, action, extras), InputType.values()[action.getIntParam(2).getValue()],
                    ExecuteService.getArgument(context, 3, action, extras), ExecuteService.getArgument(context, 4, action, extras));
        }
        else if (sceneName.equals(GridSizes.getTextEditParType())) {
            setupTextEditPar(scene, bWithPar, ExecuteService.getArgument(context, 0, action, extras), ExecuteService.getArgument(context, 1, action, extras),
                    action.getBoolParam(2).isTrue(), ExecuteService.getArgument(context, 3, action, extras));
        }
        else if (sceneName.equals(GridSizes.getButtonsType())) {
            // Int argument 1 is the display mode, arguments 2 to 4 fill the three button slots,
            // and argument 5 is the help text.
            setupButtons(runner, scene, bWithPar, ExecuteService.getArgument(context, 0, action, extras), action.getIntParam(1).getValue(),
                    ExecuteService.getArgument(context, 2, action, extras), ExecuteService.getArgument(context, 3, action, extras),
                    ExecuteService.getArgument(context, 4, action, extras), ExecuteService.getArgument(context, 5, action, extras));
        }
    }


    /**
     * Needs all three of Button1, Button2 and Button3. If any is missing, it returns after setting
     * the title and leaves the buttons and the help text untouched. The button texts must be
     * non-null, because their length is read.
     */
    private static void setupButtons(TaskerDataStore runner, Scene scene, boolean bWithPar, String title, int units, String b1, String b2, String b3,
                                     String help) {
        scene.setElementText("Text1", title);

        // Empty texts are dropped, and the rest keep their order.
        final List<String> activeButtons = new ArrayList<String>();
        if (b1.length() > 0)
            activeButtons.add(b1);
        if (b2.length() > 0)
            activeButtons.add(b2);
        if (b3.length() > 0)
            activeButtons.add(b3);

        final ButtonElement[] bes = {
                (ButtonElement) scene.getElement("Button1"),
                (ButtonElement) scene.getElement("Button2"),
                (ButtonElement) scene.getElement("Button3")};

        for (final ButtonElement b : bes)
            if (b == null)
                return;

        boolean[] activeBs = new boolean[bes.length];
        // No texts hide all three buttons, and three texts show all of them. One or two texts
        // reshape the layout, as below.
        switch (activeButtons.size()) {
            case 0:
                break;
            case 1: {
                // A single text uses Button1, stretched to Button3's right edge, and hides the
                // other two.
                activeBs[0] = true;
                bes[0].setWidth(bes[activeBs.length - 1].getRight() - bes[0].getX());
                break;
            }
            case 2: {
                // Two texts use Button1 and Button3 and hide Button2. Example: Button1 at x 10 and
                // Button2 at x 200 with width 100 give x2 = 250. Button1 becomes 230 wide, and
                // Button3 starts at 260 and runs to the scene width minus 10.
                final int margin = bes[0].getX();
                final int x2 = bes[1].getX() + (bes[1].getWidth() / 2);

                activeBs[0] = true;
                bes[0].setWidth(x2 - (margin * 2));
                activeBs[2] = true;
                bes[2].setX(x2 + margin);
                bes[2].setWidth(scene.getWidth() - bes[2].getX() - margin);
                break;
            }
            case 3: {
                Arrays.fill(activeBs, true);
                break;
            }

            default: {
                break;
            }
        }

        // i walks activeButtons while index walks the slots, so with two texts the second text
        // goes to Button3.
        int i = 0;
        for (int index = 0; index < activeBs.length; index++) {
            if (activeBs[index]) {
                final String t = activeButtons.get(i++);
                // Only texts that runner.hasResource accepts change the button. Any other text
                // leaves the button with its existing text and icon.
                if (runner.hasResource(t)) {
                    // units 0 means icon only, 1 text only and 2 both.
                    final boolean icons = units == 0 || units == 2;
                    final boolean text = units > 0;

                    if (icons) {
                        final ActionIcon ai = runner.getIcon(t);

                        if (ai != null)
                            bes[index].setParam(7, ai);
                    }

                    bes[index].setTextValue(t);

                    // Icon-only buttons have their arrays reset after the text is set.
                    if (!text)
                        bes[index].resetArrays();

                    if (icons && text)
                        bes[index].setButtonPosition(MyButton.BitmapPosition.Left);
                }
            }

            // Inactive slots are hidden.
            bes[index].setVisible(activeBs[index]);
        }

        scene.setHelpText(help);
    }

    /**
     * The help text is set even when TextEdit1 is missing.
     */
    private static void setupTextEdit(Scene scene, boolean bWithPar, String title, InputType inputType, String initialValue, String help) {
        final EditTextElement tee = (EditTextElement) scene.getElement("TextEdit1");
        if (tee != null) {
            setupTitle(scene, bWithPar, title, tee);

            tee.setInputType(inputType);

            // An empty initial value leaves the element's own text in place.
            if (initialValue.length() > 0) {
                tee.setTextValue(initialValue);
                tee.resetArrays();
            }
        }

        scene.setHelpText(help);
    }

    /**
     * The action's list items win when it has any. Without them, the menu element's items are
     * copied onto the action.
     */
    private static void setupMenu(Scene scene, String title, String help, Action a) {
        List<ActionEntry> items = a.getListItems();

        LayoutConfig menuElement = (LayoutConfig) scene.getElement("Menu");

        // An edit-type menu always takes the with-parameter layout, and a select-type menu stays
        // plain. Other menus take the with-parameter layout only when their data source has both
        // an Index and a Label element.
        final boolean fMakEdit = scene.getName().equals(GridSizes.getMenuEditType());
        boolean bWithPar = false;
        boolean bPlain = true;

        if (!fMakEdit) {
            if (!scene.getName().equals(GridSizes.getMenuSelectType())) {
                Scene menuScene = menuElement.getDataSource();
                if (menuScene.hasElement("Index") && menuScene.hasElement("Label")) {
                    bWithPar = true;
                    bPlain = false;
                }
            }
        }
        else {
            bWithPar = true;
            bPlain = false;
        }

        // bPlain is cleared only when bWithPar is set, so this argument is true in every case.
        setupTitle(scene, bWithPar | bPlain, title, menuElement);

        if (items == null) {
            items = menuElement.getItems();
            a.setItems(items);
        }
        else {
            menuElement.setItems(items);
        }

        // The item count goes through setMenuCount for a plain menu and through setMenuCountAlt
        // otherwise.
        if (bPlain)
            GridSizes.setMenuCount(scene, items.size());
        else if (bWithPar)
            GridSizes.setMenuCountAlt(scene, items.size());

        scene.setHelpText(help);
        // Both orientations are applied, landscape first, then portrait.
        scene.applyOrientation(Scene.Orientation.Land);
        scene.applyOrientation(Scene.Orientation.Port);

    }

    private static void setupTextEditPar(Scene scene, boolean bWithPar, String title, String label, boolean variantFirst, String help) {
        setupTitle(scene, bWithPar, title, (EditTextElement) scene.getElement("TextEdit1"));

        // %bpar is only ever set to 1 here and is never cleared.
        if (variantFirst) {
            scene.setVariable("%bpar", "1");
        }

        scene.setHelpText(help);
    }

    private static void setupText(Scene scene, boolean bWithPar, String title, String text, String help) {
        setupTitle(scene, bWithPar, title, scene.getElement("Text1"));

        // Text1 gets the body text after setupTitle has possibly moved and resized it.
        scene.setElementText("Text1", text);
        scene.setHelpText(help);
    }

    private static void setupWebView(Scene scene, boolean bWithPar, String url) {
        WebElement we = (WebElement) scene.getElement("Web1");
        SceneElement title = scene.getElement("Title");
        SceneElement footer = scene.getElement("Footer");

        // Resizes only when both Title and Footer exist. Example: a Title bottom at 80 and a
        // Footer top at 900 place Web1 at 80 with height 820, once for each orientation.
        if (footer != null && title != null) {

            // fit the web view between title and footer in both orientations
            for (int i = 0; i < 2; i++) {
                Scene.Orientation thisO = Scene.Orientation.values()[i];

                if (we != null) {
                    we.setYIn(thisO, title.getBottomIn(thisO));
                    we.setHeightIn(thisO, footer.getYIn(thisO) - we.getYIn(thisO));
                }
            }
        }

        // The web element loads the URL directly and scrolls.
        if (we != null) {
            we.setMode(WebElement.WebMode.Direct);
            we.setUrl(url);
            we.setScrollable(true);
        }
    }

    private static void setupTitleAndHeader(Scene scene, boolean bWithPar, String title, boolean bCancelButton, boolean headerVar,
                                            String help) {
        scene.setHelpText(help);
        // A missing CancelButton is skipped.
        SceneElement e = scene.getElement("CancelButton");
        if (e != null)
            e.setVisible(bCancelButton);

        boolean bTitleVisible = false;

        if (headerVar) {
            SceneElement t = scene.getElement("Title");
            if (t != null)
                t.setVisible(false);
        }

        // An empty or null title hides the Title. Otherwise the Title gets the text, and
        // bTitleVisible becomes true.
        final TextElement te = (TextElement) scene.getElement("Title");
        if (te != null) {
            if (TextUtils.isEmpty(title)) {
                te.setVisible(false);
            }
            else {
                te.setTextValue(title);
                bTitleVisible = true;
            }
        }
        SceneElement header = scene.getElement("Header");
        // A visible header stays shown only when the title received text.
        if (header != null && header.isVisible())
            header.setVisible(bTitleVisible);
    }

    /**
     * Shared by the scene helpers. It fills the Title element and, when there is no title text,
     * hands the Title's space to the given element.
     */
    private static void setupTitle(Scene scene, boolean bWithPar, String title, SceneElement element) {
        final SceneElement title2 = scene.getElement("Title");
        final SceneElement header = scene.getElement("Header");

        boolean empty = TextUtils.isEmpty(title);
        // A visible Header is hidden for an empty or null title. A hidden Header stays hidden.
        if (header != null && header.isVisible())
            header.setVisible(!empty);

        if (title2 != null) {
            // A non-null but empty title is still written, which clears the old text.
            if (title != null)
                scene.setElementText("Title", title);

            // without a title, give its space to the element
            if (bWithPar && element != null && empty) {
                final SceneElement footer = scene.getElement("Footer");

                // This is the tall-footer branch. Example: a Title 60 high and a Footer 100 high
                // make the footer height 50 and the difference 10; the Title shrinks to 50, and
                // the element moves up 10 and grows by 10. With a Title 120 high, the footer
                // height stays 100 and the difference is 20.
                if (footer != null && footer.getHeight() > ThemeUtils.getThemeAccentValue(4)) {
                    for (int i = 0; i < 2; i++) {
                        final Scene.Orientation thisO = Scene.Orientation.values()[i];

                        int titleHeight = title2.getHeightIn(thisO), footerHeight = footer.getHeightIn(thisO);
                        footerHeight = titleHeight <= footerHeight ? footerHeight / 2 : footerHeight;
                        final int difference = titleHeight - footerHeight;
                        title2.setHeightIn(thisO, footerHeight);
                        element.setYIn(thisO, element.getYIn(thisO) - difference);
                        element.setHeightIn(thisO, element.getHeightIn(thisO) + difference);
                    }
                }
                else {
                    for (int i = 0; i < 2; i++) {
                        final Scene.Orientation thisO = Scene.Orientation.values()[i];
                        // Otherwise the element moves up by half the Title's height, and grows by
                        // the same amount unless it is a text edit.
                        int change = title2.getHeightIn(thisO) / 2;
                        element.setYIn(thisO, element.getYIn(thisO) - change);

                        if (element.getType() != SceneElement.ElementType.TEXTEDIT)
                            element.setHeightIn(thisO, element.getHeightIn(thisO) + change);
                    }
                }
            }
        }
    }

    /**
     * Matches the menu, text, web, query, input and button scene names. getPopupType is not among
     * the names tested.
     */
    public static boolean isViewAction(String actionName) {
        return actionName.equals(GridSizes.getMenuType()) || actionName.equals(GridSizes.getTextType()) ||
                actionName.equals(GridSizes.getWebType()) || actionName.equals(GridSizes.getTextEditType()) ||
                actionName.equals(GridSizes.getTextEditParType()) || actionName.equals(GridSizes.getButtonsType());
    }

    /**
     * Hour and minutes are always set. The message, ringtone and vibrate extras are added only
     * under the conditions below.
     */
    public static Intent createSetAlarmIntent(final Context context, final int hour, final int minutes, final String alarmMessage,
                                              String ringtoneTitle, final int alarmVibrateMode, final boolean faAllowEditing) {
        final Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
        intent.putExtra(AlarmClock.EXTRA_HOUR, hour);
        intent.putExtra(AlarmClock.EXTRA_MINUTES, minutes);

        if (!TextUtils.isEmpty(alarmMessage))
            intent.putExtra(AlarmClock.EXTRA_MESSAGE, alarmMessage);

        // The ringtone and vibrate extras are added only on API 19 and later.
        if (AppUtil.getSdkVersion() >= 19) {
            if (!TextUtils.isEmpty(ringtoneTitle)) {
                String ringtoneValue = ringtoneTitle;
                // A silent title maps to the silent value. Any other title is turned into a URI
                // string, or passed on as it is when no URI is found.
                if (RingtoneUtil.isSilentTitle(ringtoneTitle)) {
                    ringtoneValue = AlarmClock.VALUE_RINGTONE_SILENT;
                }
                else {
                    final Uri ringtoneUri = RingtoneUtil.titleToUri(context, RingtoneManager.TYPE_ALARM, ringtoneTitle);
                    if (ringtoneUri != null) {
                        // Overwrite using uri
                        ringtoneValue = ringtoneUri.toString();
                        Logger.logInfo("ActionSpecs", "got ringtone uri " + ringtoneValue);
                    }
                    else
                        Logger.logWarning("ActionSpecs", "couldn't get ringtone uri from title " + ringtoneTitle);
                }

                intent.putExtra(AlarmClock.EXTRA_RINGTONE, ringtoneValue);
            }

            // Vibrate mode 0 adds nothing, 2 sets vibrate to true, and any other value sets it to
            // false.
            if (alarmVibrateMode != 0)
                intent.putExtra(AlarmClock.EXTRA_VIBRATE, (alarmVibrateMode == 2));
        }

        intent.putExtra(AlarmClock.EXTRA_MESSAGE, alarmMessage);
        // When editing is allowed, the alarm app shows its UI.
        intent.putExtra(AlarmClock.EXTRA_SKIP_UI, !faAllowEditing);

        return intent;
    }

    public static PackageChecks.PrivacyLevel getOption(int code, int option) {
        // Reads the privacy level of argument option from the action's spec. An unknown code below
        // 1000 throws through getSpec.
        return getSpec(code).getAccess(option);
    }

    public static List<Integer> getSubtypes()
    {
        // The category-125 list itself, which sortActionGroups sorts in place.
        return codesByGroup.get(125);
    }

    public static void search(Context context, FilterContext fc, boolean isDemo, List<ContextMatch> cms)
    {
        // actionNames and actionDefs are passed as a pair indexed in step, so initLocalizedNames
        // must have run.
        HelpArgTable.loadHelpItems(context, fc,
                ContextMatch.MatchType.FeatureAction,
                ActionInfoUtil.actionNames, "ah",
                ActionInfoUtil.actionDefs,
                isDemo, cms);

        // Plugin actions are added after the built-in help items.
        ActionLimits.addPluginListItems(context, fc, ActionLimits.PluginType.Action, ContextMatch.MatchType.FeatureActionPlugin, cms);
    }

    public static List<String> search(String filter)
    {
        // Built-in names that contain the filter come first.
        List<String> result = AppUtil.filterContaining(ActionInfoUtil.actionNames, filter);

        ActionLimits.collectMatchingLabels(ActionLimits.PluginType.Action, filter, result);

        // The sort runs before the registry and extension matches are added, so this call does not
        // order those entries.
        ActionLimits.sortByLabel(ActionLimits.PluginType.Action, result);

        ActionRegistry.collectMatches(filter, result);
        TaskerExtensions.addMatchingSorted(result, filter, ActionInfoUtil.actionNames);
        return result;
    }

    public static boolean canWriteSms(Context context)
    {
        // Below API 19 writing is always allowed. From API 19 on, either the permission or the app
        // op must be granted.
        return AppUtil.getSdkVersion() < 19 || AppUtil.hasPermission(context, "android.permission.WRITE_SMS") || AppUtil.isOpAllowed(context, "android:write_sms");
    }

    /**
     * For an accessibility code, returns false when the permission requester reports nothing to
     * request, and true otherwise. Any other code gives true only for 512, when int argument 0
     * equals 0 and the accessibility service is available and supports feature 4.
     */
    public static boolean isActionAvailable(Context context, Action action) {
        final int code = action.getCode();
        final boolean accessibilityCode = AccessibilityCodes.isAccessibilityCode(code);

        if (accessibilityCode && PermissionRequester.forPhoneStatePermissions(context).hasNoPermissionsToRequest())
            return false;

        return accessibilityCode || (code == 512 && action.getIntParam(0).getValue() == 0 && MyAccessibilityService.isAvailable() && MyAccessibilityService.isFeatureSupported(4, false, "ActionSpecsaras"));
    }

    public static int getDefaultValue(int code) {
        Integer accessibilityValue = AccessibilityCodes.getAccessibilityValue(code);
        // Falls back to 5 when AccessibilityCodes has no value for the code.
        return accessibilityValue == null ? 5 : accessibilityValue;
    }

    /**
     * The range is half-open: with min 14 and max 22, the value 21 passes and 22 fails.
     */
    public static boolean isIntArgInRange(Action a, int min, int max) {
        int i = a.getIntParam(0).getValue();

        return i >= min && i < max;
    }

    public static boolean isFeatureCode(int code) {
        // Category 50, which actionOrder labels as the file category.
        return getCode(code) == 50;
    }

    public static boolean isFeatureAction(Action action) {
        return isFeatureCode(action.getCode());
    }

    public static boolean hasIntArg(Action a, int accepted) {
        int value = a.getIntParam(0).getValue();
        // The value 2 is accepted as well as the given value.
        return value == accepted || value == 2;
    }

    public static boolean hasNamedArg(Action a, String name) {
        // Looks for the named function in the script text held in argument 0.
        return JavascriptBridge.scriptHasFunction(a.getParamAt(0).getText(), name);
    }

    public static boolean matchesPattern(Action a, String scriptFunction, int argIndex, int value, String altValue) {
        return JavascriptBridge.scriptHasFunctionWithMatchingArg(a.getParamAt(0).getText(), scriptFunction, argIndex, value, altValue);
    }

    /**
     * Returns false for the codes listed and true for every other code, including unknown and
     * plugin codes.
     */
    public static boolean isSupportedCode(int code) {
        switch (code)
        {
            case 15:
            case 16:
            case 18:
            case 41:
            case 42:
            case 53:
            case 59:
            case 90:
            case 95:
            case 97:
            case 112:
            case 116:
            case 118:
            case 123:
            case 124:
            case 129:
            case 131:
            case 133:
            case 150:
            case 151:
            case 153:
            case 176:
            case 333:
            case 400:
            case 404:
            case 405:
            case 406:
            case 408:
            case 409:
            case 410:
            case 417:
            case 544:
            case 546:
            case 664:
            case 665:
            case 701:
            case 702:
            case 703:
            case 731:
            case 732:
            case 733:
            case 734:
            case 775:
            case 776:
            case 877:
            case 915:
            case 941:
                return false;

            default:
                return true;
        }
    }

    public static boolean isRecordingCode(int code) {
        // True for If (37) and For (39).
        return code == 39 || code == 37;
    }

    public static boolean isOverlayCode(int code) {
        // Create, show, hide and destroy scene (46 to 49) and test scene (194).
        return code == 48 || code == 47 || code == 49 || code == 46 || code == 194;
    }

    // Index of the argument holding the built-in scene for the given action code
    public static int getSecondaryCode(int code)
    {
        // These seven pairs must match those in getArgName, createScene and describeScene.
        switch (code)
        {
            case 15:
                return 6;
            case 436:
                return 4;
            case 595:
                return 5;
            case 941:
                return 1;
            case 550:
                return 3;
            case 551:
                return 2;
            case 552:
                return 6;
            default:
                return -1;
        }

    }

    public static boolean isVolumeCode(int code) {
        // Array push (355), pop (356) and clear (357) in the spec table.
        return code == 355 || code == 356 || code == 357;
    }

    public static boolean isPathArg(int code) {
        // The four notification actions: 523, 525, 536 and 538.
        return code == 523 || code == 525 || code == 536 || code == 538;
    }

    public static boolean isRangeCode(int code) {
        // Seven codes: 11 to 13, 23 to 25, and 28.
        return (code >= 11 && code <= 13) || (code >= 23 && code <= 25) || (code == 28);
    }

    public static int indexFromMode(int i)
    {
        // 0 gives 3, 1 gives 2, 3 gives 4, and any other input gives 1; for example, 2 gives 1.
        int result = 1;

        if (i == 0) {
            result = 3;
        }
        else if (i == 1) {
            result = 2;
        }
        else if (i == 3) {
            result = 4;
        }

        return result;
    }

    /**
     * This reverses indexFromMode: 3 gives 0, 2 gives 1 and 4 gives 3. Anything else, including 1,
     * gives 2, so indexFromMode(2) comes back as 2.
     */
    public static int modeFromIndex(int i)
    {
        int result = 2;

        if (i == 3) {
            result = 0;
        }
        else if (i == 2) {
            result = 1;
        }
        else if (i == 4) {
            result = 3;
        }

        return result;
    }

    public static String getUnit(int code, int option)
    {
        // The suffix shown after a numeric argument, or null when there is none: ms for 156/2 and
        // 171/1, s for 543/0, and % for 171/2, 172/2 and 172/3.
        String str = null;

        if (code == 156 && option == 2)
            str = "ms";
        else if (code == 543 && option == 0)
            str = "s";

        else if (code == 171) {
            if (option == 1)
                return "ms";
            if (option == 2)
                return "%";
        }
        else if (code == 172 && (option == 3 || option == 2))
            return "%";

        return str;
    }

    public static int getScale(int code, int option)
    {
        int result = 1;

        // The scale is 100 for arguments 0 and 1 of code 171 and for argument 1 of code 172, and 1
        // for everything else.
        if ((code == 171 && (option == 1 || option == 0)) || (code == 172 && option == 1)) {
            result = 100;
        }

        return result;
    }

    public static boolean isMatchingState(int statecode, int batterySaverMode)
    {
        boolean ret = false;
        // Mode 1 matches state 0 and mode 2 matches state 1. Any other mode matches every state.
        if (batterySaverMode == 1)
        {
            ret = statecode == 0;
        }
        else if (batterySaverMode == 2)
        {
            ret = statecode == 1;
        }
        else
        {
            ret = true;
        }

        return ret;
    }

    public static boolean isPlugin(int code)
    {
        // 1000, the code of defaultAction, is the first plugin code.
        return code >= 1000;
    }

    public static int getChoicesArrayId(int code, int subcode)
    {
        // The boolean-value array, except for argument 2 of code 65.
        int result = R.array.choices_bool_value;

        if (code == 65 && subcode == 2) {
            result = R.array.choices_bool_value_boolean;
        }

        return result;
    }

    /**
     * Built-in and registry codes give their own spec; plugin codes without one share the plugin
     * spec.
     */
    public static FlaggedMessage getSpec(int code) {
        Integer index = codeIndexes.get(code);
        if (index != null)
            return actionDefs[index];
        // A code below 1000 with no entry gives null, so every accessor below that chains on
        // getSpec then throws NullPointerException.
        return isPlugin(code) ? defaultAction : null;
    }

    // category code of an action
    public static Integer getCode(int code) {
        // Returns the boxed category, and throws for unknown codes below 1000, as getSpec
        // explains.
        return getSpec(code).getGroup();
    }

    // action code for a localised name, built-in names before plugin names
    public static int getCode(String name) {
        // An index into actionNames is also an index into actionDefs, because initLocalizedNames
        // fills them in step. When no built-in name matches, the lookup falls back to plugin
        // labels.
        int index = AppUtil.findStringIndex(name, actionNames);
        return index != -1 ? actionDefs[index].getResId() : ActionLimits.getCodeByLabel(ActionLimits.PluginType.Action, name);
    }

    public static String getName(int code) {
        // Built-in codes need actionNames to be filled. Any other code is looked up as a plugin
        // name.
        Integer index = codeIndexes.get(code);
        if (index != null)
            return actionNames[index];
        return ActionLimits.getPluginNameByCode(ActionLimits.PluginType.Action, code);
    }

    /**
     * Fills actionNames index for index with actionDefs, in the current language.
     */
    public static void initLocalizedNames(Context context) {
        // The field is replaced only after every entry has been filled, so a failure inside the
        // loop leaves the earlier names in place.
        String[] names = new String[actionDefs.length];
        for (int i = 0; i < actionDefs.length; i++)
            names[i] = ResourceStrings.getFormattedString(context, actionDefs[i].getLabelResId());
        actionNames = names;
    }

    public static String getCodeName(int code) {
        // Null for codes that have no setting name.
        return actionLabels.get(code);
    }

    public static Map<Integer, String> getDescriptions() {
        // Returns the map itself, not a copy.
        return actionTitles;
    }

    public static String[] getLogLevels(Resources r) {
        // Resolves groupCodes, the labels of the five alarm modes.
        return ResourceStrings.getStrings(r, groupCodes);
    }

    /**
     * The blank category (140) is sorted last by sortActionGroups and left out of the count.
     */
    public static int getCategoryCount() {
        // With the 23 categories in actionOrder, this returns 22.
        return categoryCodes.size() - 1;
    }

    public static int categoryCodeAt(int index) {
        // Follows the current order, which sortActionGroups may have changed.
        return categoryCodes.get(index);
    }

    public static int categoryIndexOf(int category) {
        // -1 when the category is not listed.
        return categoryCodes.indexOf(category);
    }

    public static String getCategoryName(Resources r, int category) {
        return ResourceStrings.lookupString(r, actionOrder.get(category));
    }

    // icon attribute of a category, or -1 when it has none
    public static int getCategoryIcon(int category) {
        Integer icon = altCodes.get(category);
        // Every one of the 23 categories in actionOrder has an entry, so -1 comes back only for
        // other codes.
        return icon == null ? -1 : icon;
    }

    // mode 0: setting actions, 1: the others, 2: all
    private static List<Integer> getCategoryCodes(int categoryIndex, int mode) {
        // categoryIndex is a position in categoryCodes, not a category code. Mode 0 reads the
        // enabled lists, mode 1 the disabled lists, and any other value all codes.
        int category = categoryCodes.get(categoryIndex);
        return (mode == 0 ? enabledCodesByCategory : mode == 1 ? disabledCodesByCategory : codesByGroup).get(category);
    }

    public static int getActionCount(int categoryIndex, int mode) {
        return getCategoryCodes(categoryIndex, mode).size();
    }

    public static int getActionCode(int categoryIndex, int index, int mode) {
        // index is a position inside the list chosen by mode.
        return getCategoryCodes(categoryIndex, mode).get(index);
    }

    public static boolean isSettingCode(int code) {
        // The same test that files codes into the enabled lists.
        return getSpec(code).isFlag1Or2Set();
    }

    // actions in the blank category are deprecated
    public static boolean isDisabled(int code) {
        return getCode(code) == 140;
    }

    // If, For and Else open a block that can be folded
    public static boolean isFoldable(int code) {
        return code == 37 || code == 39 || code == 43;
    }

    // Goto: type 0 jumps to an action number (arg 1), type 1 to a label (arg 2)
    public static boolean argApplies(int type, int argIndex) {
        // For Goto, argument 0 (the type) always applies. For example, type 0 with argument 2
        // gives false, and type 1 with argument 2 gives true.
        return argIndex == 0 || (type == 0 && argIndex == 1) || (type == 1 && argIndex == 2);
    }

    public static int getSpecMaxArgs(int code) {
        // Throws for unknown codes below 1000 through getSpec, as do the argument accessors that
        // follow.
        return getSpec(code).getCount();
    }

    public static int getSpecArgValue(int code, int argIndex) {
        return getSpec(code).getType(argIndex);
    }

    // the fifth value of an argument's entry in the spec tables: 1 when it must be given
    public static boolean isOptionSet(int code, int argIndex) {
        return getSpec(code).getExtra(argIndex) != 0;
    }

    public static String getArgLabel(Resources r, int code, int argIndex) {
        return ResourceStrings.lookupString(r, getSpec(code).getFlags(argIndex));
    }

    // the name part of an argument's spec, e.g. "b" for an image
    public static String getArgString(int code, int argIndex) {
        return ArgSpec.getName(getSpec(code).getName(argIndex));
    }

    // spec form min:max:default
    public static int getMaxArg(int code, int argIndex) {
        return ArgSpec.getMaxValue(getSpec(code).getName(argIndex));
    }

    public static int getDefaultArg(int code, int argIndex) {
        return ArgSpec.getDefaultValue(getSpec(code).getName(argIndex));
    }

    public static boolean hasIconArg(Action a, int argIndex) {
        // The bound check runs first, so an index past the last argument gives false without
        // reading a type. The icon arguments in the notification specs, for example, are declared
        // with type 4.
        return argIndex < getSpecMaxArgs(a.getCode()) && getSpecArgValue(a.getCode(), argIndex) == 4;
    }

    public static boolean hasArgValue(Action a, int argIndex, int value) {
        return a.getIntArg(argIndex).getValue() == value;
    }

    public static SettingsTable secureSettingType(int index) {
        // Both helpers index SettingsTable.values() the same way. An index out of range throws
        // ArrayIndexOutOfBoundsException.
        return SettingsTable.values()[index];
    }

    public static SettingsTable secureSettingsTable(int index) {
        return SettingsTable.values()[index];
    }
}
