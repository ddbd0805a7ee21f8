package net.ixletro.android.taskerm;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static lookup tables for actions, all filled once when the class loads. Later code relies on the
 * order in which those fields are set.
 */
public class ActionInfoUtil {
    public static final int[] listActionLabelIds = new int[] { R.string.ml_remove_duplicates, R.string.ml_reverse,
            R.string.ml_rotate_left, R.string.ml_rotate_right, R.string.word_shuffle,
            R.string.ml_sort_alpha_caseful, R.string.ml_sort_alpha_caseful_reverse,
            R.string.ml_sort_alpha_caseless, R.string.ml_sort_alpha_caseless_reverse,
            R.string.ml_sort_by_length_shortest_first, R.string.ml_sort_by_length_longest_first,
            R.string.ml_sort_numeric_integer, R.string.ml_sort_numeric_float, R.string.word_squash };
    public static final String[] rebootModes = { "normal", "recovery", "bootloader", "shutdown" };
    public static final String[] componentTypes = { "receiver", "activity", "service" };
    public static final String[] mediaCommands = { "next", "pause", "previous", "toggle", "stop", "play" };
    public static final String[] audioStreamNames = { "call", "system", "ringer", "media", "alarm", "notification" };
    public static final String[] keyNames = { "back", "call", "camera", "endcall", "menu", "volup", "voldown", "search" };
    public static final String[] dpadKeyNames = { "up", "down", "left", "right", "press" };
    public static final String[] rotationAngles = { "45", "90", "135", "180" };

    // category code -> category label string id
    public static final Map<Integer, Integer> actionOrder = new HashMap<Integer, Integer>();

    public static final int[] modeValues = { 1, 2, 3 };

    public static final String[] audioCodecs = { "amrn", "amrw", "aac" };
    /**
     * This array has five entries, like outputFormatNames and fileExtensions. In each of the
     * three, the last entry repeats the third.
     */
    public static final int[] audioFormatCodes = { 2, 1, 3, 4, 3 };
    public static final String[] outputFormatNames = { "MP4", "3GPP", "AMR Narrowband", "AMR Wideband", "AMR Narrowband" };
    /**
     * Only four entries, one fewer than outputFormatNames.
     */
    public static final String[] outputFormatNames2 = { "mp4", "3gpp", "amrn", "amrw" };
    public static final String[] fileExtensions = { "mp4", "3gp", "amr", "awb", "amr" };
    public static final String[] audioSourceNames = { "def", "mic", "callout", "callin", "call" };

    private static final int[] optionCodes = { 1, 2, 0, 8 };

    /**
     * These are ARGB ints with full alpha. As Java ints the literals are negative; for example,
     * 0xffff0000 is -65536.
     */
    private static final int[] colorValues = { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00, 0xff00ffff, 0xffff00ff, 0xffffa500,
            0xffff69b4, 0xffffffff };
    /**
     * Three entries, the same count as audioCodecs.
     */
    private static final String[] audioFormatLabels = { "AMR Narrowband", "AMR Wideband", "AAC" };

    private static final int[] actionCodes = { 30, 35, 134 };

    private static final FlaggedMessage defaultAction = new FlaggedMessage(1000, -1, 100, 4, "plugin", new Object[] {
            5, R.string.pl_configuration, "", 0, 1, 1,
            R.string.pl_package, "", 0, 0, 1,
            R.string.pl_name, "", 0, 0, 0,
            R.string.pl_timeout_seconds, "0:" + ActionLimits.getVersionCode() + ":0", 0, 0 } );

    /**
     * Static initializers run in textual order. That means the action specs are built here, before
     * the maps below them are filled, and before the later static block indexes them.
     */
    static private final FlaggedMessage[] actionDefs = getActionSpecs();

    // category code -> icon attribute
    private static final Map<Integer, Integer> altCodes = new HashMap<>();

    private static final Map<Integer, String> actionLabels = new HashMap<>(); // initialised further below
    private static final Map<Integer, String> actionTitles = new HashMap<>();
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
        // Unlike the others, this key comes from Settings.Global, not Settings.System.
        actionLabels.put(427, android.provider.Settings.Global.WIFI_SLEEP_POLICY);
        // This one is a raw key string rather than a framework constant.
        actionLabels.put(259, "notification_light_pulse");

        // action code -> settings screen intent action
        actionTitles.put(200, "android.settings.SETTINGS");
        actionTitles.put(236, "android.settings.ACCESSIBILITY_SETTINGS");
        actionTitles.put(199, "android.settings.ADD_ACCOUNT_SETTINGS");
        actionTitles.put(201, "android.settings.AIRPLANE_MODE_SETTINGS");
        actionTitles.put(202, "android.settings.APN_SETTINGS");
        actionTitles.put(216, "android.settings.APPLICATION_SETTINGS");
        // This value is a settings class name, not an android.settings action.
        actionTitles.put(251, "com.android.settings.BatteryInfo");
        // Codes 205 and 197 map to the same action.
        actionTitles.put(205, "android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
        actionTitles.put(198, "android.settings.DEVICE_INFO_SETTINGS");
        actionTitles.put(959, "android.settings.DREAM_SETTINGS");
        actionTitles.put(218, "android.settings.BLUETOOTH_SETTINGS");
        actionTitles.put(220, "android.settings.DATA_ROAMING_SETTINGS");
        actionTitles.put(203, "android.settings.DATE_SETTINGS");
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
        // This value is also a settings class name rather than an action.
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

        groupIds.put(307, 3);
        groupIds.put(304, 2);
        groupIds.put(308, 1);
        groupIds.put(306, 0);
        groupIds.put(309, 8);
        groupIds.put(305, 5);
        groupIds.put(303, 4);
        groupIds.put(311, 6);
    };

    public static String[] colorEffectNames = { "bw", "eblue", "egreen", "ered", "grey", "alpha" };

    // white balance values
    public static String[] resourceNames = {
        "auto", "cloudy-daylight", "daylight", "fluorescent", "incandescent", "shade", "twilight",
        "warm-fluorescent" };

    /**
     * Same length and order as resourceNames: eight entries, so an index picks both a value and
     * its label.
     */
    public static int[] whiteBalanceLabelIds= {
        R.string.ml_auto, R.string.ml_cloudy, R.string.ml_daylight, R.string.ml_flourescent,
        R.string.ml_incandescent, R.string.ml_shade, R.string.ml_twilight, R.string.ml_warm_flourescent };

    public static String[] flashModeNames = { "auto", "off", "on", "red-eye", "torch" };

    public static String[] focusModeNames = {
        "auto", "fixed", "macro", "infinity", "edof", "continuous-picture" };

    /**
     * Same length and order as focusModeNames, six entries each.
     */
    public static int[] focusModeLabelIds = {
            R.string.ml_auto, R.string.ml_fixed, R.string.pl_focus_macro, R.string.word_infinity, R.string.pl_edof, R.string.pl_continuous };

    // labels for flashModeNames, in the same order
    public static int[] argCounts = { R.string.ml_auto, R.string.word_off, R.string.word_on, R.string.ml_red_eye, R.string.an_torch };

    public static String[] sceneModeNames = {
        "auto", "action", "barcode", "beach", "candlelight", "fireworks", "landscape", "night",
        "night-portrait", "party", "portrait", "snow", "sports", "steady-photo", "sunset", "theatre" };

    /**
     * Same length and order as sceneModeNames, sixteen entries each.
     */
    public static int[] sceneModeLabelIds = {
        R.string.ml_auto, R.string.word_action, R.string.ml_barcode, R.string.ml_beach,
        R.string.ml_candlelight, R.string.ml_fireworks, R.string.ml_landscape, R.string.ml_night,
        R.string.ml_night_portrait, R.string.ml_party, R.string.ml_portrait, R.string.ml_snow,
        R.string.ml_sports, R.string.ml_steady, R.string.ml_sunset, R.string.ml_theatre };

    // value conversion function names
    public static String[] actionTypeNames = {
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

    private static int[] listChoiceIds = {
            R.string.ml_raw, R.string.ml_formatted, R.string.ml_uri_formatted
    };

    private static int[] gestureChoiceIds = {
            R.string.ml_format_normal, R.string.ml_battery_saver, R.string.verb_toggle
    };

    private static int[] groupCodes = {
            R.string.ml_snooze, R.string.ml_disable_current, R.string.ml_disable_by_label, R.string.ml_disable_by_time, R.string.ml_disable_any,
    };

    private static Set<Integer> ignoredCodes = null;
    private static List<Integer> allCodes = new ArrayList<>();
    private static List<Integer> categoryCodes = new ArrayList<>();
    private static Map<Integer, Integer> codeIndexes = new HashMap<>();
    private static Map<Integer, List<Integer>> codesByGroup = new HashMap<>();
    private static Map<Integer, List<Integer>> enabledCodesByCategory = new HashMap<>();
    private static Map<Integer, List<Integer>> disabledCodesByCategory = new HashMap<>();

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

    private static boolean gpsChecked = false;
    private static boolean cameraChecked = false;

    private static boolean cacheReady = false;

    static {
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

        // The keys match actionOrder's category codes one for one, so every category has an icon.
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

        // Category order here follows HashMap iteration, not the order of the puts above. Every
        // category gets an entry in all three maps, so get() on a known category never returns
        // null.
        for (Integer category : actionOrder.keySet()) {
            categoryCodes.add(category);
            codesByGroup.put(category, new ArrayList<>());
            enabledCodesByCategory.put(category, new ArrayList<>());
            disabledCodesByCategory.put(category, new ArrayList<>());
        }

        // index the action specs by code and sort their codes into categories
        int enabledCount = 0;
        for (int i = 0; i < actionDefs.length; i++) {
            FlaggedMessage spec = actionDefs[i];
            // If a code appears twice, the later spec's index replaces the earlier one here, but
            // allCodes keeps both entries.
            codeIndexes.put(spec.code, i);
            allCodes.add(Integer.valueOf(spec.code));
            // A null list means the spec's category is not in actionOrder. Such a spec is still
            // indexed by code but lands in no category list.
            List<Integer> list = codesByGroup.get(spec.category);
            if (list != null) {
                list.add(Integer.valueOf(spec.code));
                if (spec.isEnabled()) {
                    // Flagged specs still count as enabled and are listed as such; they are only
                    // left out of the settings count.
                    if (!spec.isFlagged()) {
                        enabledCount++;
                    }
                    enabledCodesByCategory.get(spec.category).add(Integer.valueOf(spec.code));
                } else {
                    disabledCodesByCategory.get(spec.category).add(Integer.valueOf(spec.code));
                }
            }
        }
        // The count is checked against the nine setting names above. A mismatch only logs a
        // warning, and class loading goes on.
        if (enabledCount != actionLabels.size()) {
            Logger.warn("ActionSpecs", "fewer android setting strings defined than settings action codes");
        }
    }
}
