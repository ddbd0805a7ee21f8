/*
 * Static accessors each read one key from the prefs that AppUtil.getPrefs returns, with that key's
 * own default, and the few setters commit at once. The activity fills its check boxes and the
 * SettingList entries from those prefs in onCreate, then scrolls to the section the intent asks
 * for. In onPause it writes everything back in one commit and calls initStatics again. Enum
 * settings are stored as ordinals and checked against the enum's range when read back.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.settings.ManualSettingsListsKt;
import com.fenvolia.taskerm.settings.SettingList;
import com.fenvolia.taskerm.settings.SettingsUtils;

import java.util.Map;

/**
 * The app's own preferences (AppUtil.getPrefs): their keys, their defaults and what they change
 * in the screens that read them; and their screen (Main's menu, Show Tasker M Prefs), built from
 * ManualSettingsLists: a section a tab, opened at the tab that EXTRA_TAB names.
 */
public class Settings extends MyActivity {

    /** The tab (R.array.settings_tab_names) that the screen opens at. */
    public static final String EXTRA_TAB = "tab";

    /** Stored as an ordinal; the order is ThemeUtils.ThemeType's. */
    public enum Theme { DefaultDark, DefaultLight, Dark, Light, LightDarkAB, Black, Cloud, Tangerine, AutoDefault, Auto }

    /** Settings values that the screens read before any is stored. */
    public static class Defaults {
        /**
         * The fallbacks passed to getBoolean and getInt by the accessors below, used until a key
         * is stored.
         */
        public static final boolean hardwareAccel = true;
        public static final int orientation = 0;
        public static final int listDragMode = 0;
        public static final int actionEditMode = 0;
        public static final int appDetectionMode = 0;
    }

    /** Keys whose value is the name of a task, renamed with the task. */
    private static final String[] TASK_NAME_KEY_PREFIXES = { "appShortcutTask", "qsTask", "cnTask" };
    /** Intervals of the monitor's checks, in seconds, that the check-time settings offer. */
    private static final int[] CHECK_TIMES_SECONDS = { 2, 5, 10, 15, 20, 30, 45, 60, 120, 300, 600, 1200, 1800, 3600 };
    /** How long a focus change may take, in milliseconds. */
    private static final int[] FOCUS_TIMES_MILLIS = { 50, 100, 200, 300, 500, 750, 1000, 1500, 2000, 3000 };
    public static final int APP_SHORTCUT_COUNT = 4;

    /** Reads the settings that the static paths use without a context. */
    public static void initStatics(Context context) {
        // Logger is the only static reader here, so initStatics must run again after the prefs
        // change, as onPause does.
        SharedPreferences prefs = AppUtil.getPrefs(context);
        Logger.applyPreferences(prefs);
    }

    private static SharedPreferences prefs(Context context) {
        return AppUtil.getPrefs(context);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // commit blocks until the value is written; the in-memory prefs already hold the new value
        // when it returns.
        prefs(context).edit().putBoolean(key, value).commit();
    }

    // --- the screen ------------------------------------------------------------------------

    /** The entries that load and save themselves (SettingsUtils.createSettings). */
    private SettingList manual;
    /**
     * Parallel arrays: entry i of checkboxIds is the view for key i of checkboxKeys. Both are
     * filled in onCreate and read back in onPause.
     */
    private int[] checkboxIds;
    private String[] checkboxKeys;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.word_settings);
        setContentView(R.layout.settings);
        manual = SettingsUtils.createSettings(this);
        int[] labels = ManualSettingsListsKt.getDividerAndLabelViewIds(manual);
        int[] strings = ManualSettingsListsKt.getDividerAndLabelStringIds(manual);
        // The view ids and string ids must have the same length and order; the label at index i
        // gets the string at index i.
        for (int i = 0; i < labels.length; i++) ((TextView) findViewById(labels[i])).setText(strings[i]);
        int[] buttons = ManualSettingsListsKt.getHelpButtonViewIds(manual);
        int[] titles = ManualSettingsListsKt.getSensorAndTimingStringIds(manual);
        int[] texts = ManualSettingsListsKt.getHelpTextStringIds(manual);
        for (int i = 0; i < buttons.length; i++) {
            // Copied into locals because the lambda cannot capture the changing loop index, so
            // each button keeps its own title and text.
            int title = titles[i], text = texts[i];
            findViewById(buttons[i]).setOnClickListener(v -> RxUtils.subscribe(DialogFactory.showOkResDialog(this, title, text), this));
        }
        SharedPreferences prefs = prefs(this);
        checkboxIds = ManualSettingsListsKt.getCheckboxViewIds(manual);
        checkboxKeys = ManualSettingsListsKt.getCheckboxPreferenceKeys(manual);
        boolean[] defaults = ManualSettingsListsKt.getCheckboxDefaultValues(manual);
        // The manual list's default applies to each box whose key has never been stored.
        for (int i = 0; i < checkboxIds.length; i++)
            ((CheckBox) findViewById(checkboxIds[i])).setChecked(prefs.getBoolean(checkboxKeys[i], defaults[i]));
        // after the check boxes have their values, so that the entries' listeners hear only the user
        manual.loadAll(prefs);

        // The scroll view's only child holds one section per tab, and the first child of each
        // section is its heading TextView.
        ScrollView scroll = findViewById(R.id.content_scroller);
        ViewGroup sections = (ViewGroup) scroll.getChildAt(0);
        String[] tabs = getOptionLabels(getResources());
        for (int i = 0; i < tabs.length; i++) ((TextView) ((ViewGroup) sections.getChildAt(i)).getChildAt(0)).setText(tabs[i]);
        int tab = getIntent().getIntExtra(EXTRA_TAB, 0);
        // Tab 0 is already at the top, and an index out of range is ignored. The post waits for
        // layout, so getTop is measured: with tab 2, the view scrolls to the third section's top.
        if (tab > 0 && tab < tabs.length) scroll.post(() -> scroll.scrollTo(0, sections.getChildAt(tab).getTop()));
    }

    /** Stores what the screen shows (Back, or leaving it otherwise) and hands it to the static paths. */
    @Override
    protected void onPause() {
        // One editor gathers the check boxes and the manual entries, so everything is committed
        // together.
        SharedPreferences.Editor ed = prefs(this).edit();
        for (int i = 0; i < checkboxIds.length; i++) ed.putBoolean(checkboxKeys[i], ((CheckBox) findViewById(checkboxIds[i])).isChecked());
        manual.saveAll(ed);
        ed.commit();
        // Runs after the commit, so Logger reads the values just stored.
        initStatics(this);
        super.onPause();
    }

    // --- screens ---------------------------------------------------------------------------

    /** The screen orientation the user picked: 0 as the device has it, 1 portrait, 2 landscape. */
    public static void prepareActivity(Activity activity) {
        // Any other value, including the default 0, leaves the requested orientation unchanged.
        int orientation = prefs(activity).getInt("orientation", Defaults.orientation);
        if (orientation == 1) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if (orientation == 2) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /** Hides the status bar while the app's screens show, when the user asked for that. */
    public static void applyActivitySettings(Activity activity) {
        // Both branches set the flag explicitly, so turning the setting off also clears the flag
        // on an activity that had it.
        if (prefs(activity).getBoolean("hsb", false))
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static boolean isHardwareAccelerationEnabled(Context context) {
        return prefs(context).getBoolean("hardwareAccel", Defaults.hardwareAccel);
    }

    public static boolean areWindowAnimationsEnabled(Context context) {
        // Reads the same "anm" key as animationsEnabled.
        return animationsEnabled(context);
    }

    public static boolean animationsEnabled(Context context) {
        return prefs(context).getBoolean("anm", false);
    }

    public static Theme getTheme(SharedPreferences prefs) {
        // An index outside the enum, such as 12 when Theme has 10 values, falls back to the
        // default theme instead of throwing.
        int i = prefs.getInt("theme", Constants.Settings2.Defaults.ThemeDefaults.defaultTheme);
        Theme[] all = Theme.values();
        return all[(i < 0 || i >= all.length) ? Constants.Settings2.Defaults.ThemeDefaults.defaultTheme : i];
    }

    public static boolean showShadows(Context context) {
        return prefs(context).getBoolean("shadows", true);
    }

    public static boolean tintTaskIcons(Context context) {
        return prefs(context).getBoolean("tintIcons", true);
    }

    public static boolean hintsDisabled(SharedPreferences prefs) {
        // The stored flag means the opposite: a stored false for tpEn returns true.
        return !prefs.getBoolean("tpEn", true);
    }

    public static boolean suppressArgButtons(SharedPreferences prefs) {
        return prefs.getBoolean("noArgButtons", false);
    }

    public static boolean hideBottomBar(Context context) {
        return prefs(context).getBoolean("hideBottomBar", false);
    }

    public static boolean isAutoHideBottomBar(Context context) {
        return prefs(context).getBoolean("autoHideBottomBar", false);
    }

    /** How lists are reordered: 4 is drag by long press only, others use the handle. */
    public static int getListDragMode(Context context) {
        return prefs(context).getInt("dragMode", Defaults.listDragMode);
    }

    /** 5 opens the action edit screen with its arguments collapsed. */
    public static int getActionEditMode(Context context) {
        return prefs(context).getInt("actionEditMode", Defaults.actionEditMode);
    }

    /** 0 finds the foreground app through the accessibility service, 1 through usage stats. */
    public static int getAppDetectionMode(Context context, SharedPreferences prefs) {
        return prefs.getInt("appCheckMethod", Defaults.appDetectionMode);
    }

    // --- shortcuts -------------------------------------------------------------------------

    public static boolean areShortcutsEnabled(Context context) {
        return prefs(context).getBoolean("asactions", true);
    }

    public static boolean autoUpdateShortcuts(Context context) {
        // Follows the same "asactions" key as areShortcutsEnabled.
        return areShortcutsEnabled(context);
    }

    /** The task that app shortcut i runs, or null for the default one. */
    public static String getShortcutTaskName(Context context, int i) {
        // The key is built from the index: i = 2 reads "appShortcutTask2".
        return prefs(context).getString("appShortcutTask" + i, null);
    }

    /** Points the settings that name the task oldName at newName. */
    public static void renameTaskReferences(Context context, String oldName, String newName) {
        // Every stored entry is scanned. A value counts only if it equals oldName, which skips
        // non-string values, and its key starts with a task prefix: "qsTask3" = "Old" becomes
        // "New", while an "Old" under any other key is left alone.
        SharedPreferences p = prefs(context);
        SharedPreferences.Editor ed = p.edit();
        boolean changed = false;
        for (Map.Entry<String, ?> e : p.getAll().entrySet()) {
            if (!oldName.equals(e.getValue())) continue;
            for (String prefix : TASK_NAME_KEY_PREFIXES) {
                if (e.getKey().startsWith(prefix)) {
                    ed.putString(e.getKey(), newName);
                    changed = true;
                }
            }
        }
        // Commits only when something changed, so a task that no setting names causes no write.
        if (changed) ed.commit();
    }

    // --- data and access -------------------------------------------------------------------

    public static boolean isBackupEnabled(Context context) {
        return prefs(context).getBoolean("androidBackup", true);
    }

    public static boolean isExternalAccessEnabled(Context context) {
        return prefs(context).getBoolean("aExt", false);
    }

    public static String getGoogleDriveAccount(Context context) {
        return prefs(context).getString("googleDriveAccount", null);
    }

    public static void setGoogleDriveCredentialAccount(Context context, String email) {
        prefs(context).edit().putString("googleDriveAccount", email).commit();
    }

    /** When alarms are set as alarm clocks, so that the device wakes for them reliably. */
    public static ScreenOffSettings.Mode getClockAlarms(Context context) {
        // A stored ordinal outside the enum reads as Never, index 0, just like a key that was
        // never stored.
        int i = prefs(context).getInt("clockAlarms", ScreenOffSettings.Mode.Never.ordinal());
        ScreenOffSettings.Mode[] all = ScreenOffSettings.Mode.values();
        return all[(i < 0 || i >= all.length) ? 0 : i];
    }

    public static void setClockAlarms(Context context, ScreenOffSettings.Mode mode) {
        // Stored as an ordinal, so reordering ScreenOffSettings.Mode would change what stored
        // values mean.
        prefs(context).edit().putInt("clockAlarms", mode.ordinal()).commit();
    }

    /** Beginner mode keeps app selection to whole apps: their single activities aren't offered. */
    public static boolean isSettingsAvailable(SharedPreferences prefs) {
        return prefs.getBoolean("beginnerMode", false);
    }

    // --- intents and labels ----------------------------------------------------------------

    /** Android's page of this app's details, where its permissions are granted. */
    public static Intent getAppSettingsIntent(Context context) {
        return getAndroidSettingsIntent(context.getPackageName());
    }

    public static Intent getAndroidSettingsIntent(String packageName) {
        // NEW_TASK lets the intent start from a context that is not an activity.
        return new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The tabs of the preferences screen, which the Show Prefs action opens. */
    public static String[] getOptionLabels(Resources r) {
        return r.getStringArray(R.array.settings_tab_names);
    }

    public static String[] getCheckTimeLabels(Resources r) {
        String[] labels = new String[CHECK_TIMES_SECONDS.length];
        for (int i = 0; i < labels.length; i++) {
            // Under a minute reads as seconds, under an hour as whole minutes, otherwise as whole
            // hours: 45 gives "45s", 120 gives "2" plus word_minutes, and 3600 gives "1" plus
            // word_hours.
            int s = CHECK_TIMES_SECONDS[i];
            labels[i] = (s < 60) ? s + "s" : (s < 3600) ? (s / 60) + " " + r.getString(R.string.word_minutes)
                    : (s / 3600) + " " + r.getString(R.string.word_hours);
        }
        return labels;
    }

    public static String[] getFocusTimeLabels(Resources r) {
        String[] labels = new String[FOCUS_TIMES_MILLIS.length];
        for (int i = 0; i < labels.length; i++)
            labels[i] = FOCUS_TIMES_MILLIS[i] + " " + r.getString(R.string.word_milliseconds);
        return labels;
    }
}
