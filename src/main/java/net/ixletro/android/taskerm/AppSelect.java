/*
 * Picker that lists launchable apps in a grid, lets the user select one or many, and returns the
 * choice as a result bundle. loadAppList builds a label-sorted list from several main-action
 * categories and keeps it in one of two static caches, which markAppCacheStale empties on the next
 * lookup. loadApps uses a cached list directly or fills it through AppLoadTask. createLaunchIntent
 * and saveState write the same short keys, so one key set serves launch extras, saved state and
 * the result. Selections live in an AppSelectState, and AppAdapter filters the shared list before
 * drawing bordered entries.
 */
package net.ixletro.android.taskerm;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenvolia.taskerm.dialog.DialogFactory;
import com.fenvolia.taskerm.helper.PermissionActivityHelper;
import com.fenvolia.taskerm.helper.ResultCallback;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.PermissionRequester;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AppSelect extends MyActivity implements AdapterView.OnItemClickListener, ResultCallback {

    /**
     * Unfiltered list the adapter reads. It is the same object as one of the static caches,
     * because both loadAppList and getCachedList hand out those lists themselves.
     */
    private List<AppEntry> appList;

    private GridView gridView;
    private PackageManager packageManager;
    private LayoutInflater inflater;
    private ToggleButton invertButton;
    private ToggleButton allButton;
    private ToggleButton servicesButton;

    private ToggleButton activityButton;

    private ImageView iconView;
    /**
     * Selected apps and toggle states, created only in applyConfig; it stays null when the
     * activity starts with neither extras nor saved state.
     */
    private AppSelectState appState = null;
    /**
     * When non-null, only entries whose package name is in this list are shown.
     */
    private ArrayList<String> packageFilter = null;

    // fields that might be included in "saved instance state"
    private boolean showInvert = false;
    /**
     * When true, the first tap returns the result and finishes, and no selection borders are
     * drawn.
     */
    private boolean singleSelect = false;
    private boolean allowSubselect = false;
    private boolean showServices = false;
    /**
     * When true, confirming with nothing selected shows an error instead of finishing.
     */
    private boolean requireSelection = false;

    /**
     * Static, set from the "at" option; when false the adapter hides this app's own package. Like
     * the other static flags, it is shared by all instances and outlives each activity.
     */
    private static boolean showOwnPackage = false;
    /**
     * Remembers the All toggle across launches and chooses which of the two caches loadApps reads.
     */
    private static boolean allSelected = false;
    /**
     * Set by markAppCacheStale; the next getCachedList call clears both caches and resets it.
     */
    private static boolean cacheStale = false;
    /**
     * Cache built from the launcher and dock categories only; the next field also includes the
     * default category. loadAppList inserts into these lists directly.
     */
    private static List<AppEntry> cachedAppList = new ArrayList<>();
    private static List<AppEntry> cachedAppListAll = new ArrayList<>();
    /**
     * Running load task, cleared when it completes; cancelAppLoad uses it.
     */
    private AppLoadTask loadTask = null;

    private TextView waitText = null;

    private PermissionActivityHelper<AppSelect> taskHelper = new PermissionActivityHelper<>(this);

    /**
     * Clears nothing itself. Both lists are emptied on the next getCachedList call, so they are
     * rebuilt lazily.
     */
    public static void markAppCacheStale() {
        cacheStale = true;
    }

    private static String stripPackagePrefix(String packageName, String compName) {
        // gets names like "com.android.settings.Settings$BrightnessActivity" to just "BrightnessActivity"

        String result = compName;

        // String.replace is literal and replaces every occurrence. For package
        // com.android.settings, com.android.settings.Settings$BrightnessActivity becomes
        // Settings$BrightnessActivity, and the next step leaves BrightnessActivity; no escaping of
        // the dot or dollar sign is needed.
        String prefix = packageName + ".";
        result = result.replace(prefix, "");
        result = result.replace("Settings$", "");
        // Another fixed prefix becomes a spaced word, so the result can start with a space.
        result = result.replace("com.samsung.", " Samsung ");

        return result;
    }

    /**
     * An empty label becomes the short class name, with the settings word and a newline in front
     * when the package is com.android.settings. A label equal to the settings or phone word gets
     * the short class name on a second line, so activities that share that generic label can be
     * told apart. Any other label is returned unchanged.
     */
    private static String formatLabel(Context context, String packageName, String actName, String labelText, String wordSettings, String wordPhone) {
        if (TextUtils.isEmpty(labelText)) {
            labelText = packageName.equals("com.android.settings")
                    ? wordSettings + "\n" : "";
            labelText += stripPackagePrefix(packageName, actName);
        } else {
            if (labelText.equals(wordSettings) || labelText.equals(wordPhone)) {
                labelText = labelText + "\n" + stripPackagePrefix(packageName, actName);
            }
        }

        return labelText;
    }

    /**
     * Builds the keys kept in classNames, so checking and adding must both use this same join.
     */
    private static String joinComponentName(String packageName, String activityName) {
        return packageName + "." + activityName;
    }

    // called in background thread
    public static synchronized List<AppEntry> loadAppList(Context context, PackageManager packageManager, boolean includeAll) {

        // Synchronized on the class, as getCachedList is, so a background load and a UI-thread
        // cache check never interleave on the static lists.
        String wordSettings = ResourceStrings.getFormattedString(context, R.string.word_settings);
        String wordPhone = ResourceStrings.getFormattedString(context, R.string.cn_phone);

        // A non-empty, non-stale cache is returned as it is. After markAppCacheStale, this call
        // clears both lists and falls through to a full rebuild.
        List<AppEntry> cached = getCachedList(includeAll);
        if (cached != null)
            return cached;

        // Each entry is a category, queried one at a time together with ACTION_MAIN. DEFAULT is
        // added only for the all list, which is why the two lists are cached apart.
        Set<String> actions = new HashSet<>();
        actions.add("android.intent.category.DESK_DOCK");
        actions.add("android.intent.category.LE_DESK_DOCK");
        actions.add("android.intent.category.HE_DESK_DOCK");
        actions.add("android.intent.category.CAR_DOCK");
        actions.add(Intent.CATEGORY_LAUNCHER);
        if (includeAll)
            actions.add(Intent.CATEGORY_DEFAULT);

        List<AppEntry> result;

        // labels mirrors result index for index and serves the sorted-insert search. result starts
        // empty here, because a non-empty, non-stale cache was already returned and a stale one
        // was cleared, so the two lists stay aligned. classNames drops duplicates, since one
        // activity can match several categories.
        List<String> labels = new ArrayList<>();
        Set<String> classNames = new HashSet<>();

        // block our special docking activities from picker
        classNames.add(joinComponentName(context.getPackageName(), DockActivityCar.class.getName()));
        classNames.add(joinComponentName(context.getPackageName(), DockActivityDesk.class.getName()));

        Iterator<String> actIter = actions.iterator();
        List<ResolveInfo> apps;

        // Fills the static cache in place, so the returned list is the cache itself and later
        // calls return it without a rebuild.
        result = includeAll ? cachedAppListAll : cachedAppList;

        // Fetched once and appended to each category's results; classNames keeps each of these
        // activities from being added more than once.
        List<ResolveInfo> registeredActivities = PackageUtil.getSpecialActivities(packageManager);

        int listSize;
        while (actIter.hasNext()) {
            String action = actIter.next();

            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(action);
            // A failing query skips only this category; the other categories still contribute.
            try {
                apps = packageManager.queryIntentActivities(mainIntent, 0);
            } catch (Exception e) {
                apps = null;
                Logger.warn("AS", "system failed to return app list");
            }

            if (apps == null)
                continue;

            // The returned list may not support addAll. In that case the special activities are
            // skipped for this category, the error is logged and the loop goes on.
            if (!AppUtil.isEmpty(registeredActivities)) {
                try {
                    apps.addAll(registeredActivities);
                } catch (java.lang.UnsupportedOperationException e) {
                    Logger.error("AS", "getAppList", e);
                }
            }

            for (ResolveInfo ri : apps) {
                ActivityInfo ai = ri.activityInfo;
                // Resolve results without activity info cannot be named, so they are skipped.
                if (ai == null)
                    continue;

                final String className = ai.name;
                String fullClassName = joinComponentName(ai.packageName, className);
                if (!classNames.contains(fullClassName)) {
                    classNames.add(fullClassName);

                    // Labels are loaded only for components not seen yet, and are made non-null
                    // before formatLabel.
                    CharSequence labelSeq = ai.loadLabel(packageManager);
                    String labelText = formatLabel(context, ai.packageName, className, AppUtil.nullToEmpty(labelSeq), wordSettings, wordPhone);

                    // Linear insertion sort: walk to the first existing label that compares
                    // greater ignoring case and insert there, so equal labels keep arrival order.
                    // Example: with labels [Camera, Maps], Clock passes Camera, stops at Maps, and
                    // lands at index 1.
                    listSize = labels.size();
                    int cmp, ai2 = 0;
                    while (ai2 < listSize) {
                        cmp = labelText.compareToIgnoreCase(labels.get(ai2));
                        if (cmp < 0)
                            // insert at new loc
                            break;
                        else
                            ai2++;
                    }

                    // result and labels take the same index so that they stay parallel.
                    result.add(ai2, new AppEntry(ai.packageName, className, labelText));
                    labels.add(ai2, labelText);
                }
            }
        }

        return result;
    }

    /**
     * null means "rebuild". It is returned when the list for the requested mode is empty, or when
     * the stale flag was set, in which case both lists are cleared and the flag is reset.
     */
    private static synchronized List<AppEntry> getCachedList(boolean includeAll) {
        List<AppEntry> cached = null;

        if (cacheStale) {
            cachedAppList.clear();
            cachedAppListAll.clear();
            cacheStale = false;
        } else {
            if (includeAll) {
                if (cachedAppListAll.size() > 0)
                    cached = cachedAppListAll;
            } else {
                if (cachedAppList.size() > 0)
                    cached = cachedAppList;
            }
        }

        return cached;
    }


    /**
     * Packs the options under the short keys that restoreState reads. The order of keys here
     * differs from applyConfig's parameter order, so match them by key and not by position.
     * Without a package filter the pkgs key is absent and restoreState gets null.
     */
    public static Intent createLaunchIntent(final boolean singleSelect,
                                            final boolean allowSubselect,
                                            final boolean showServices,
                                            final boolean showInvert,
                                            final boolean showAll,
                                            final boolean requireSelection,
                                            final ArrayList<String> packageFilter,
                                            final AppSelectState cachedState) {

        Intent i = new Intent();
        i.setComponent(new ComponentName(PackageUtil.getOwnPackageName(), AppSelect.class.getName()));
        if (cachedState != null) {
            i.putExtra("ssc", cachedState.getState(0).getBundle());
        }
        i.putExtra("a", allowSubselect);
        i.putExtra("sv", showServices);
        i.putExtra("ns", requireSelection);
        i.putExtra("s", showInvert);
        i.putExtra("o", singleSelect);
        i.putExtra("at", showAll);
        if (packageFilter != null) {
            i.putStringArrayListExtra("pkgs", packageFilter);
        }
        return i;
    }

    /**
     * Recomputes the column count when the screen width changes without the activity being
     * recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        updateColumnCount();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        taskHelper.onCreate();
        // Defaults to cancelled, so any exit that does not call returnResult reports no selection;
        // the cancel menu item relies on this.
        setResult(RESULT_CANCELED);
        packageManager = getPackageManager();
        inflater = LayoutInflater.from(this);

        // The views must exist before restoreState, because applyConfig sets up the toggles, the
        // grid listener and the action bar.
        setupViews();

        ActionMenus.setupActionBar(this, true).setTitle(ResourceStrings.getFormattedString(this, R.string.at_app_edit));

        // A fresh start reads options from the launch extras; a recreation uses the saved bundle,
        // which saveState wrote with the same keys.
        if (bundle == null) {
            bundle = getIntent().getExtras();
        }
        restoreState(bundle);
        updateColumnCount();

        // Uses the static All flag from any earlier use, not a launch option.
        loadApps(allSelected);

        // Sub-selection is switched off when the settings check passes; otherwise a tip is shown
        // once through TipCounter.
        if (allowSubselect) {
            if (Settings.isSettingsAvailable(AppUtil.getPrefs(this)))
                allowSubselect = false;
            else
                TipCounter.showTipOnce(this, R.string.tip_activities);
        }
    }

    private void updateColumnCount() {
        // The grid is null after onDestroy, so a late configuration change does nothing.
        if (null == gridView) {
            return;
        }
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        int gridViewDesiredColumnWidth = ThemeUtils.getThemeAccentValue(100);
        // Integer division of the display width in pixels by a width from ThemeUtils; if that
        // width were 270, a 1080 px screen would give 4 columns. A screen narrower than one column
        // gives 0, which falls back to 3.
        int  columnCount = size.x / gridViewDesiredColumnWidth;
        if (0 == columnCount) {
            columnCount = 3;
        }
        gridView.setNumColumns(columnCount);
    }

    /**
     * Inflates the layout and labels each toggle with the same text when on and off, so the label
     * never changes with the toggle state.
     */
    private void setupViews() {
        setContentView(R.layout.appselect);
        if (ThemeUtils.isLightThemeNow()) {
            findViewById(R.id.layout_bottom_tools).setBackgroundColor(0x00000000);
            findViewById(R.id.header_bar_bottom).setVisibility(View.VISIBLE);
        }
        waitText = findViewById(R.id.please_wait_text);
        waitText.setText(ResourceStrings.getFormattedString(this, R.string.loading_apps_text));
        waitText.setTextColor(ThemeUtils.getPrimaryTextColour(this));

        invertButton = findViewById(R.id.button_invert);
        servicesButton = findViewById(R.id.button_services);
        activityButton = findViewById(R.id.button_app);

        String buttonText;
        buttonText = ResourceStrings.getFormattedString(this, R.string.bl_services);
        servicesButton.setTextOn(buttonText);
        servicesButton.setTextOff(buttonText);

        buttonText = ResourceStrings.getFormattedString(this, R.string.word_activity);
        activityButton.setTextOn(buttonText);
        activityButton.setTextOff(buttonText);

        buttonText = ResourceStrings.getFormattedString(this, R.string.word_invert);
        invertButton.setTextOn(buttonText);
        invertButton.setTextOff(buttonText);

        // Not part of the layout; applyConfig and the options menu hand it to AppSelectState and
        // ActionMenus.
        iconView = new ImageView(this);

        allButton = findViewById(R.id.button_all);
        buttonText = ResourceStrings.getFormattedString(this, R.string.bl_all);
        allButton.setTextOn(buttonText);
        allButton.setTextOff(buttonText);
        allButton.setChecked(allSelected);
        // Stores the choice in the static flag and reloads from the matching cache, or loads that
        // list if its cache is empty.
        allButton.setOnClickListener( v -> {
            allSelected = allButton.isChecked();
            loadApps(allSelected);
        });


        gridView = (GridView) findViewById(R.id.target_grid);
        gridView.setOnItemClickListener(this);
        if (ThemeUtils.isLightThemeNow()) {
            int spacing = ThemeUtils.getDimenPixels(this, R.dimen.app_select_item_spacing);
            gridView.setVerticalSpacing(spacing);
            gridView.setHorizontalSpacing(spacing);
            ThemeColours.applyShadow(findViewById(R.id.bottom_tools_shadow));
        }
    }

    /**
     * Only switching the toggle on shows the dump-permission dialog; the request runs through
     * taskHelper without a callback.
     */
    private void onServicesToggled(CompoundButton button, boolean checked) {
        if (!checked) {
            return;
        }
        taskHelper.subscribeSingleNoCallback(DialogFactory.showDumpPermission(this));
    }

    /**
     * Must run after setupViews, because it reads and sets the toggles, the grid and the action
     * bar. With no cached state it starts from a new, empty AppSelectState; otherwise it uses the
     * result of copy(), initialised with the package manager.
     */
    public void applyConfig(final boolean singleSelect, final boolean scAllow, final boolean scShow, final boolean showAll, final boolean showInvert,
                            final boolean requireSelection, final ArrayList<String> packageFilter, final AppSelectState cachedState) {
        if (cachedState == null) {
            appState = new AppSelectState();
        } else {
            appState = cachedState.copy();
            appState.init(packageManager);
        }

        this.allowSubselect = scAllow;
        this.packageFilter = packageFilter;
        this.singleSelect = singleSelect;
        this.showInvert = showInvert;
        // showAll sets the static own-package flag, which is shared by all instances.
        showOwnPackage = showAll;
        this.showServices = scShow;
        this.requireSelection = requireSelection;

        if (this.showInvert) {
            invertButton.setChecked(appState.isInvertChecked());
            invertButton.setVisibility(View.VISIBLE);
        } else {
            invertButton.setVisibility(View.GONE);
        }

        // The long press opens the per-app activity chooser only if sub-selection is allowed at
        // this point.
        if (scAllow) {
            gridView.setOnItemLongClickListener((parent, view, position, id) -> {
                AppEntry appEntry = (AppEntry) ((AppAdapter) parent.getAdapter()).getItem(position);
                showActivityChooser(appEntry.packageName, appEntry.label);
                return true;
            });
        }

        if (isPackageFilterEnabled()) {
            appState.showIconUI(this, iconView);
        }

        // The listener is attached after setChecked, so restoring a checked state does not open
        // the permission dialog.
        if (showServices) {
            servicesButton.setChecked(appState.isServicesChecked());
            servicesButton.setOnCheckedChangeListener(this::onServicesToggled);
            activityButton.setChecked(appState.isActivityChecked());
            servicesButton.setVisibility(View.VISIBLE);
            activityButton.setVisibility(View.VISIBLE);
        } else {
            servicesButton.setVisibility(View.GONE);
            activityButton.setVisibility(View.GONE);
        }

        {
            // In the non-light theme, Up is shown only in multi-select mode, where
            // onOptionsItemSelected turns it into a confirmation.
            ActionBar actionBar = getActionBar();
            if (appState.hasSubtitle())
                actionBar.setSubtitle(appState.getSubtitle());
            if (!ThemeUtils.isLightThemeNow()) {
                actionBar.setHomeButtonEnabled(!singleSelect);
                actionBar.setDisplayOptions((singleSelect ? 0 : ActionBar.DISPLAY_HOME_AS_UP) | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
            }
        }
    }

    /**
     * Rebuilds the menu every time. Id 8 (sharing) appears only when the package filter UI
     * applies; id 5 is cancel.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();

        if (isPackageFilterEnabled()) {
            ActionMenus.addSharingMenuItem(this, 8, iconView, menu);
        }

        ActionMenus.addCancelMenuItem(this, 5, menu);

        return true;
    }

    /**
     * Home goes through confirmSelection, which may keep the activity open; 5 finishes with the
     * default cancelled result. Every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                confirmSelection();
                break;
            case 5:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        super.onSaveInstanceState(outBundle);
        saveState(outBundle);
    }

    /**
     * Writes the same keys createLaunchIntent uses, so the bundle can feed restoreState or be
     * returned as the result. The toggles' current states are copied into appState first, because
     * the shown toggle listeners do not update it.
     */
    private void saveState(Bundle bundle) {
        bundle.putBoolean("a", allowSubselect);
        bundle.putBoolean("sv", showServices);
        bundle.putBoolean("ns", requireSelection);
        bundle.putBoolean("s", showInvert);
        bundle.putBoolean("o", singleSelect);
        // The "at" key takes the static own-package flag.
        bundle.putBoolean("at", showOwnPackage);

        if (packageFilter != null) {
            bundle.putStringArrayList("pkgs", packageFilter);
        }
        if (appState != null) {
            if (showInvert)
                appState.setInvert(invertButton.isChecked());
            if (showServices) {
                appState.setServices(servicesButton.isChecked());
                appState.setActivity(activityButton.isChecked());
            }
            bundle.putBundle("ssc", appState.getState(0).getBundle());
        }
    }

    /**
     * A null bundle leaves the configuration untouched and appState null. Arguments follow
     * applyConfig's order: o is singleSelect, a is allowSubselect, sv is showServices, at is
     * showAll, s is showInvert, ns is requireSelection.
     */
    private void restoreState(Bundle bundle) {
        if (bundle == null)
            return;

        AppSelectState savedState = null;
        if (bundle.containsKey("ssc")) {
            savedState = new AppSelectState(new PackedObject(bundle.getBundle("ssc")));
        }

        applyConfig(
                bundle.getBoolean("o"),
                bundle.getBoolean("a"),
                bundle.getBoolean("sv"),
                bundle.getBoolean("at"),
                bundle.getBoolean("s"),
                bundle.getBoolean("ns"),
                bundle.getStringArrayList("pkgs"), savedState);
    }

    /**
     * onCreate has already restored from this same bundle, so applyConfig runs a second time here
     * and rebuilds appState from the saved state.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }

    // part of OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Toggles the tapped entry in appState. In single-select mode the result is returned right
        // after the toggle; otherwise the grid is refreshed to redraw the borders.
        AppAdapter adapter = (AppAdapter) parent.getAdapter();
        AppEntry appEntry = (AppEntry) adapter.getItem(pos);

        Logger.debug("AS", "NAME:" + appEntry.activityName);
        Logger.debug("AS", "PKG:" + appEntry.packageName);

        if (appState.containsApp(appEntry.packageName, appEntry.activityName))
            // click on selected app unselects it
            appState.removeApp(appEntry.packageName, appEntry.activityName);

        else
            appState.addItem(appEntry.packageName, appEntry.activityName, appEntry.label);

        if (singleSelect) {
            returnResult();
            finish();
        } else {
            // update view (border to show un/selected)
            adapter.notifyDataSetChanged();
            // Keeps the tapped item in view after the adapter refresh.
            gridView.setSelection(pos);
        }
    }

    /**
     * The result extras are the full saveState bundle, holding the selection under ssc along with
     * the options. This method does not finish the activity.
     */
    private void returnResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        saveState(bundle);
        intent.putExtras(bundle);

        setResult(RESULT_OK, intent);
    }

    /**
     * An empty selection is accepted unless requireSelection is set. With a selection and services
     * shown, at least one of the two toggles must be on. The activity toggle may then need the
     * accessibility service or usage access, and the dialog for each sets result to false. Error
     * paths return the value of AppUtil.showErrorRes.
     */
    private boolean confirmSelection() {
        boolean result = true;

        boolean appSelected = appState.getSelectedCount() != 0;

        if (!appSelected) {
            if (requireSelection)
                return AppUtil.showErrorRes(this, R.string.msg_select_app);
        } else {
            // check subselect / services
            if (showServices &&
                    !(servicesButton.isChecked() || activityButton.isChecked()))
                return AppUtil.showErrorRes(this, R.string.f_select_at_least_one_of,
                        activityButton.getText(),
                        servicesButton.getText());

            else if (activityButton.isChecked()) {
                if (AppSelectState.isAccessibilityRequired(this) && !MyAccessibilityService.isConnected(this)) {
                    showAccessibilityDialog();
                    result = false; // will finish at end of dialogs
                } else if (AppSelectState.isUsageStatsRequired(this) && !UsageStatsHelper.hasUsageAccess(this)) {
                    showUsageStatsDialog();
                    result = false;
                }
            }
        }

        // Also reached with nothing selected when no selection is required, so confirming an empty
        // selection still returns OK with the state.
        if (result)
            finishWithResult();

        return result;
    }

    /**
     * setResult has to happen before finish for the caller to receive the result.
     */
    private void finishWithResult() {
        cancelAppLoad();
        returnResult();
        finish();
    }

    /**
     * Message 0 starts accessibility setup and leaves this activity open; any other message
     * finishes with the current selection.
     */
    private void showAccessibilityDialog() {
        TextPromptDialog.createFromResources(this, new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0)
                    MyAccessibilityService.initialize(AppSelect.this);
                else
                    finishWithResult();
            }
        }, R.string.dialog_title_need_accessibility, ResourceStrings.getFormattedString(this, R.string.dc_need_accessibility),
                R.string.button_label_ok, R.string.button_label_no, -1, 0).show(this);
    }

    /**
     * Same pattern for usage access: message 0 calls refreshUsageAccess, and anything else
     * finishes with the selection.
     */
    private void showUsageStatsDialog() {
        TextPromptDialog.createFromResources(this, new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0)
                    UsageStatsHelper.refreshUsageAccess(AppSelect.this);
                else
                    finishWithResult();
            }
        }, R.string.word_warning, ResourceStrings.getFormattedString(this, R.string.dc_need_usage_stats),
                R.string.button_label_ok, R.string.button_label_no, -1, 0).show(this);
    }

    /**
     * The cache lookup runs on the UI thread. On a miss, the All toggle is made unclickable until
     * the task ends, so a second load cannot start in the meantime.
     */
    private void loadApps(boolean showAll) {
        List<AppEntry> cached = getCachedList(showAll);
        if (cached == null) {
            // load list on background thread
            allButton.setClickable(false);
            showWaiting(true);
            loadTask = new AppLoadTask();
            loadTask.execute(showAll);
        } else {
            showWaiting(false);
            // The adapter copies the filtered entries when it is built, so every change of list
            // needs a new adapter.
            appList = cached;
            gridView.setAdapter(new AppAdapter());
        }
    }

    private void showWaiting(boolean on) {
        if (on) {
            if (waitText != null)
                waitText.setVisibility(View.VISIBLE);
            if (gridView != null)
                gridView.setVisibility(View.INVISIBLE);

        } else {
            if (waitText != null)
                waitText.setVisibility(View.GONE);
            if (gridView != null)
                gridView.setVisibility(View.VISIBLE);
        }
    }

    // only used for apps list loading
    public class AppLoadTask extends AsyncTask<Boolean, Void, Boolean> {
        /**
         * Writes appList on the worker thread; the UI reads it only once onPostExecute builds the
         * adapter. It always reports success, so the grid is set whenever the task completes
         * normally.
         */
        @Override
        protected Boolean doInBackground(Boolean... params) {
            appList = loadAppList(AppSelect.this, packageManager, params[0]);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            onAppsLoaded(b);
        }


        /**
         * Runs on the UI thread, possibly after onDestroy has nulled the view fields, so each one
         * is null-checked; showWaiting does its own checks.
         */
        protected void onAppsLoaded(Boolean success) {
            Logger.debug("AS", "app list loaded");
            loadTask = null;
            showWaiting(false);
            if (success && gridView != null)
                gridView.setAdapter(new AppAdapter());

            // button is cleared if the activity was destroyed during load
            if (allButton != null)
                allButton.setClickable(true);
        }
    }

    /**
     * A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the grid and the All
     * toggle are not touched after finishing.
     */
    private void cancelAppLoad() {
        if (loadTask != null)
            loadTask.cancel(true);
    }


    /**
     * Back goes through the same confirmation as Up, so it returns a result instead of cancelling.
     * super is not called, so the activity closes only when confirmSelection finishes it.
     */
    @Override
    public void onBackPressed() {
        confirmSelection();
    }

    /**
     * Requires the invert option and package-check support; it controls both the icon UI and the
     * sharing menu item.
     */
    private boolean isPackageFilterEnabled() {
        return showInvert && PackageChecks.isAvailable(packageManager);
    }

    /**
     * Drops references so that a load completing after destruction finds nulls, which the checks
     * in onAppsLoaded expect.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        appList = null;
        gridView = null;
        packageManager = null;
        appState = null;
        inflater = null;

        invertButton = null;
        servicesButton = null;
        activityButton = null;
        allButton = null;

        iconView = null;

        loadTask = null;
        waitText = null;

        taskHelper.onDestroy();
    }

    @Override
    public void onResult(PermissionRequester requester, MessageError error) {
    }

    /**
     * Lists the package's activities in a radio dialog. A pick adds that activity to appState with
     * the app label, a colon and the activity's own label, or its joined id when that label is
     * blank; then the result is returned and the activity finishes. Example: app Clock with
     * activity label Alarms gives Clock:Alarms.
     */
    private void showActivityChooser(String packageName, final String label) {

        final PackageManager pm = getPackageManager();
        final List<ResolveInfo> activities = PackageUtil.getActivitiesForPackage(pm, packageName);
        final String[] names, ids;
        final ActionIcon[] icons;

        if (AppUtil.isEmpty(activities)) {
            AppUtil.showToast(this, AppUtil.capitalize(ResourceStrings.getFormattedString(this, R.string.f_nothing_found)));
        } else {
            names = new String[activities.size()];
            ids = new String[activities.size()];
            icons = new ActionIcon[activities.size()];

            int i = 0;

            for (ResolveInfo ri : activities) {
                // ids, icons and names are filled in the order of activities, so a single dialog
                // index addresses all of them.
                ids[i] = joinComponentName(packageName, ri.activityInfo.name);

                ActionIcon icon = new ActionIcon();
                icon.setComponent(packageName, ri.activityInfo.name);
                icons[i] = icon;

                CharSequence csName = ri.loadLabel(pm);
                // The detail is blank when the activity label repeats the app label, so the dialog
                // does not show the same text twice.
                names[i] = TextUtils.isEmpty(csName) || label.equals(csName)
                        ? ""
                        : csName.toString();

                i++;
            }

            RadioListDialog.newInstance(new Handler() {
                public void handleMessage(Message msg) {
                    // Only what 1 counts as a pick; other messages leave the activity open.
                    if (msg.what == 1) {
                        int index = msg.getData().getInt("index");
                        String actName = activities.get(index).activityInfo.name;
                        String pickerLabel = label + ":" + (names[index].length() > 0 ? names[index] : ids[index]);

                        appState.addItem(packageName, actName, pickerLabel);
                        returnResult();
                        finish();
                    }
                }
            }, label).applyItems(ids, icons).setItemDetails(names).clearFilter()
                    .show(this);
        }
    }

    /**
     * Filters appList into its own list when it is built, so clearing a static cache later does
     * not empty a grid that is already showing.
     */
    public class AppAdapter extends BaseAdapter {

        private List<AppEntry> items = new ArrayList<>();



        public AppAdapter() {
            // build indirect list
            String ourPackage = getPackageName();
            for (AppEntry entry : appList) {

                // The own package is hidden unless showOwnPackage is set.
                if (!showOwnPackage && entry.packageName.equals(ourPackage))
                    continue;

                // Package names must match exactly. A null filter means no restriction, while an
                // empty filter list hides every entry.
                if (packageFilter != null) {
                    boolean tgtok = false;
                    for (String pack : packageFilter) {
                        if (entry.packageName.equals(pack)) {
                            tgtok = true;
                            break;
                        }
                    }
                    if (!tgtok)
                        continue;
                }

                items.add(entry);

            }
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView label;
            ImageView icon;
            ImageView subselectIcon;
            View subrootView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled view keeps its holder in the tag, so the view lookups happen once per
            // inflated view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.appselect_item, null);
                holder = new ViewHolder();
                holder.label = convertView.findViewById(R.id.text);
                holder.icon = convertView.findViewById(R.id.icon);
                holder.subselectIcon = convertView.findViewById(R.id.subselect);
                holder.subrootView = convertView.findViewById(R.id.subroot);
                if (ThemeUtils.isLightThemeNow()) {
                    ThemeColours.setThemedBackground(convertView);
                    holder.icon.setBackgroundColor(0x00000000);
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AppEntry entry = items.get(position);

            // Loads the icon on the UI thread at each bind; a null bitmap shows a warning
            // drawable.
            Bitmap bitmap = entry.loadIcon(getApplicationContext());
            if (bitmap == null)
                holder.icon.setImageResource(R.drawable.cust_warning);
            else
                holder.icon.setImageBitmap(bitmap);

            holder.label.setText(entry.label);
            // Set both ways because a recycled view keeps whatever visibility it had last.
            if (allowSubselect)
                holder.subselectIcon.setVisibility(View.VISIBLE);
            else
                holder.subselectIcon.setVisibility(View.GONE);

            // Borders only in multi-select mode, where they show the current selection.
            if (!singleSelect) {
                boolean selected = appState.containsApp(entry.packageName, entry.activityName);
                holder.subrootView.setBackgroundResource(ThemeUtils.getSelectedBorder(AppSelect.this, selected));
            }

            return convertView;
        }
    }

}
