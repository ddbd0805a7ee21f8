/*
 * Builds its layout in code: a RelativeLayout holds a tab strip and, below it, one ListView.
 * showTab swaps that list's adapter between the profile and task adapters, reloading each from the
 * passive data store whenever a tab is shown or the screen resumes. Editing runs through activity
 * results: context editors and MacroEdit are started for a result, onActivityResult writes the
 * returned context or task into the store, and storeAndReevaluate activates the store and restarts
 * the monitor. A new profile takes two results, first its context and then its enter task, and is
 * held in newProfile in between. editedProfileId, editedContextIndex and sharedItem likewise carry
 * state across a result.
 */
package net.ixletro.android.taskerm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenvolia.taskerm.datashare.export.ShareData;
import com.fenvolia.taskerm.datashare.export.TaskerDataImporter;
import com.fenvolia.taskerm.helper.MainDialogHelper;
import com.fenvolia.taskerm.helper.ResultCallback;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.PermissionRequester;

/**
 * The main screen: a tab bar over the user's profiles and tasks, shown by the app's own list
 * adapters. A task opens in the task editor (MacroEdit), a profile's context in the editor of its
 * kind; a long press shares a profile, a task or (on a tab) the project. The screen checks the
 * licence first and switches the monitor on.
 */
public class Main extends MyActivity implements ResultCallback {

    private static final String TAG = "Main";
    public static final int TAB_PROFILES = 0;
    public static final int TAB_TASKS = 1;
    /**
     * View id of the tab holder. The list's BELOW rule refers to it, so both must use this same
     * value.
     */
    private static final int TAB_BAR_ID = 0x7f0f0001;
    private static final int MENU_ADD = 1, MENU_SEARCH = 2, MENU_SETTINGS = 3;
    /**
     * Request codes tell onActivityResult which editor or flow has returned, so each must stay
     * distinct.
     */
    private static final int REQ_CONTEXT = 1, REQ_NEW_CONTEXT = 2, REQ_ENTER_TASK = 3, REQ_NEW_TASK = 4, REQ_SEARCH = 5, REQ_SHARE = 6;
    /** The context kinds that have an editor: application, location, state, event. */
    private static final int[] EDITED_CONTEXT_TYPES = { 0, 3, 4, 7 };

    private MainDialogHelper helper;
    private TabBar tabBar;
    private ListView list;
    private ProfileListAdapter profileAdapter;
    private TaskListAdapter taskAdapter;
    private int currentTab = TAB_PROFILES;
    /**
     * The profile and the index of its context that the open context editor changes. They are set
     * just before editContext with REQ_CONTEXT, and the profile is looked up again by id when the
     * result comes back.
     */
    private int editedProfileId, editedContextIndex;
    /**
     * A profile waiting for its enter task between REQ_NEW_CONTEXT and REQ_ENTER_TASK; it is not
     * yet in the store.
     */
    private TaskerProfile newProfile;
    /**
     * The item being shared, kept until the REQ_SHARE result arrives.
     */
    private TaskerItem sharedItem;

    /** The new user interface, with its themes; "newUi" in the settings. */
    public static boolean isNewUi(Context context) {
        // "newUi" counts as on when it was never set.
        return AppUtil.getPrefs(context).getBoolean("newUi", true);
    }

    /** Asks Android to let the app run without battery optimisations. */
    public static Intent getBatteryOptimizationsIntent(Context context) {
        // The package URI names this app, so the system request concerns it alone.
        return new Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.fromParts("package", context.getPackageName(), null));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        helper = new MainDialogHelper(this);
        helper.checkLicence();

        RelativeLayout root = new RelativeLayout(this);
        RelativeLayout tabHolder = new RelativeLayout(this);
        tabHolder.setId(TAB_BAR_ID);
        // The tab holder is full width and the bottom bar's height tall; the list fills the rest
        // beneath it.
        root.addView(tabHolder, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ThemeUtils.getDimenPixels(this, R.dimen.bottom_bar_height)));
        list = new ListView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, TAB_BAR_ID);
        root.addView(list, lp);
        setContentView(root);

        tabBar = new TabBar(this, tabHolder, TabBar.TabStyle.Filled, TabBar.TabCaseMode.No, 0, 0, 0, true, 0, ViewGroup.LayoutParams.MATCH_PARENT);
        // Tabs are added profiles first, then tasks, so their indexes match TAB_PROFILES (0) and
        // TAB_TASKS (1) as used by setTabText and showTab.
        tabBar.addTab(this, true);
        tabBar.setTabText(TAB_PROFILES, getString(R.string.word_profiles));
        tabBar.addTab(this, true);
        tabBar.setTabText(TAB_TASKS, getString(R.string.word_tasks));
        tabBar.setListener(new TabBar.TabListener() {
            public void onTabMove(int tabIndex, int direction, boolean end) { }
            public void onTabReselect(int tabIndex) { showTab(tabIndex); }
            public boolean onTabClick(int tabIndex) { return false; }
            // A reselect and a switch both reload the tab, so tapping the current tab refreshes
            // its list.
            public boolean onTabSwitch(int oldTabIndex, int newTabIndex) { showTab(newTabIndex); return true; }
            // A long press on either tab offers to share project 0, the project whose profiles and
            // tasks the lists load.
            public void onTabLongClick(int tabIndex) { offerShare(TaskerDataStore.getPassiveData(Main.this).getProject(0)); }
            public void onScrollingChanged(boolean scrolling) { }
            public void onScroll(int x, int y, int oldX, int oldY) { }
        });

        TaskerDataStore data = TaskerDataStore.getPassiveData(this);
        profileAdapter = new ProfileListAdapter(this, data, 0, TaskerProfile.SortOrder.Alpha);
        profileAdapter.setListeners((l, type, profilePosition) -> {
            // Only event type 3 from a profile row offers sharing; the listener ignores other
            // types.
            if (type == 3) offerShare((TaskerItem) profileAdapter.getItem(profilePosition));
        }, (v, profilePosition, subContextType, longPress) -> {
            TaskerProfile p = (TaskerProfile) profileAdapter.getItem(profilePosition);
            // time (1) and day (2) have no editor of their own
            for (int i = 0; p != null && subContextType != 1 && subContextType != 2 && i < p.getContextCount(); i++)
                if (p.getContextType(i) == subContextType) {
                    // The first context of the tapped kind is edited. Its index is remembered so
                    // that the result replaces that same context.
                    editedProfileId = p.getProfileId();
                    editedContextIndex = i;
                    editContext(subContextType, p.getContext(i), REQ_CONTEXT);
                    return;
                }
        }, (v, profilePosition, taskSlot, longPress) -> {
            TaskerProfile p = (TaskerProfile) profileAdapter.getItem(profilePosition);
            // A tapped task slot opens its task only when the profile has a task in that slot.
            if (p != null && p.hasTaskSlot(taskSlot)) editTask(p.getTaskSlot(taskSlot));
        }, null);
        taskAdapter = new TaskListAdapter(this);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // On the task tab the row id is taken as the task id. Profile rows are left to the
            // listeners set on profileAdapter.
            if (currentTab == TAB_TASKS) editTask((int) id);
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            if (currentTab == TAB_TASKS) offerShare((TaskerItem) taskAdapter.getItem(position));
            // The long press counts as handled only on the task tab.
            return currentTab == TAB_TASKS;
        });
        // The profile tab is selected and filled directly, so the list has content before any tab
        // event arrives.
        tabBar.setSelectedTab(TAB_PROFILES);
        showTab(TAB_PROFILES);

        // The monitor is started only when MonitorService.shouldRun allows it.
        if (MonitorService.shouldRun(this)) MonitorService.requestStart(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen reloads the current tab from the store, so changes made in
        // other screens appear.
        if (list != null) showTab(currentTab);
    }

    private void showTab(int tab) {
        currentTab = tab;
        TaskerDataStore data = TaskerDataStore.getPassiveData(this);
        if (tab == TAB_TASKS) {
            // Both lists read the store afresh for project 0, sorted alphabetically.
            taskAdapter.loadTasks(data, 0, Task.SortOrder.Alpha);
            list.setAdapter(taskAdapter);
        } else {
            profileAdapter.reload("showTab", TaskerProfile.SortOrder.Alpha, data);
            list.setAdapter(profileAdapter);
        }
        list.setVisibility(View.VISIBLE);
    }

    private void editTask(int taskId) {
        startActivity(new Intent(this, MacroEdit.class).putExtra("tid", taskId));
    }

    /** Opens the editor of the context's kind; a null context makes a new one. */
    private void editContext(int type, ContextItem context, int requestCode) {
        // An existing context is packed into a Bundle for the editor; a new context sends null.
        Bundle packed = context == null ? null : ((Describable) context).toPackedObject(0).toBundle();
        Intent i;
        // Type 0 opens AppSelect with the context as its state, 3 opens LocSelect, 7 opens
        // EventEdit, and any other kind, such as 4, opens StateEdit.
        if (type == 0)
            i = AppSelect.createLaunchIntent(false, true, true, true, false, true, null, (AppSelectState) context);
        else
            i = new Intent(this, type == 3 ? LocSelect.class : type == 7 ? EventEdit.class : StateEdit.class).putExtra("scntxt", packed);
        startActivityForResult(i, requestCode);
    }

    /** The context that an editor returned: AppSelect's under "ssc", the others' under "scntxt". */
    private static ContextItem editedContext(Intent result) {
        // A result with neither bundle gives null, which onActivityResult takes as nothing to
        // store.
        Bundle b = result.hasExtra("ssc") ? result.getBundleExtra("ssc") : result.getBundleExtra("scntxt");
        return b == null ? null : TaskerProfile.unpackContext(new PackedObject(b));
    }

    /** A task of no project joins the one that Main shows. */
    private static void keepInProject(TaskerDataStore data, int taskId) {
        // A task already in any project, not only project 0, is left where it is; only a task with
        // no project is added to project 0.
        for (Project p : data.getProjects())
            if (p.containsTask(taskId)) return;
        data.addTaskToProject(taskId, 0);
    }

    /** The editors' data becomes the data that runs, and the monitor evaluates the profiles again. */
    private void storeAndReevaluate() {
        // The store is activated first; then the monitor restarts and the list is redrawn from the
        // store.
        TaskerDataStore.activate(this);
        MonitorService.restart(this, false);
        showTab(currentTab);
    }

    private void offerShare(TaskerItem item) {
        // A null item, such as an empty row or a missing project, offers nothing.
        if (item == null) return;
        String[] ways = { getString(R.string.word_share), getString(R.string.ml_export_to_uri) };
        new AlertDialog.Builder(this).setTitle(item.getName()).setItems(ways, (dialog, which) -> {
            // Choice 0 shares and choice 1 exports to a URI. The item is kept because its result
            // arrives later in onActivityResult under REQ_SHARE.
            sharedItem = item;
            TaskerDataImporter.exportProfile(this, item, TaskerDataStore.getPassiveData(this), REQ_SHARE, which == 1);
        }).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionMenus.addLabeledMenuItem(this, MENU_ADD, MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT, R.string.pl_add, menu);
        ActionMenus.addSearchMenuItem(this, MENU_SEARCH, menu);
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.word_settings);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MENU_ADD means a new task on the task tab and a new profile on the profile tab.
        if (item.getItemId() == MENU_SEARCH)
            startActivityForResult(new Intent(this, Search.class), REQ_SEARCH);
        else if (item.getItemId() == MENU_SETTINGS)
            startActivity(new Intent(this, Settings.class));
        else if (item.getItemId() == MENU_ADD && currentTab == TAB_TASKS)
            startActivityForResult(new Intent(this, MacroEdit.class).putExtra("amt", -1), REQ_NEW_TASK);
        else if (item.getItemId() == MENU_ADD) {
            // The new profile's first context is chosen by name from EDITED_CONTEXT_TYPES, and the
            // picked row maps back to the type. For example, the second row gives type 3 and opens
            // LocSelect.
            String[] kinds = new String[EDITED_CONTEXT_TYPES.length];
            for (int i = 0; i < kinds.length; i++) kinds[i] = ContextItem.getSubcontextName(getResources(), EDITED_CONTEXT_TYPES[i]);
            new AlertDialog.Builder(this).setTitle(R.string.word_profile).setItems(kinds,
                    (dialog, which) -> editContext(EDITED_CONTEXT_TYPES[which], null, REQ_NEW_CONTEXT)).show();
        } else
            return super.onOptionsItemSelected(item);
        // Every item handled above reports true; others go to the superclass.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // A cancelled or failed editor changes nothing.
        if (resultCode != RESULT_OK) return;
        TaskerDataStore data = TaskerDataStore.getPassiveData(this);
        if (requestCode == REQ_CONTEXT) {
            TaskerProfile p = data.getProfile(editedProfileId);
            ContextItem edited = editedContext(result);
            // If the profile has been deleted meanwhile, or the editor returned no usable context,
            // nothing is stored.
            if (p == null || edited == null) return;
            p.setContext(editedContextIndex, edited);
            // markDirty flags the change before storeAndReevaluate activates the store.
            data.markDirty();
            storeAndReevaluate();
        } else if (requestCode == REQ_NEW_CONTEXT) {
            ContextItem first = editedContext(result);
            if (first == null) return;
            // The new id is one above the highest id in use and at least 1: ids {2, 5} give 6, and
            // no ids give 1.
            int id = 1;
            for (int used : data.getProfileIds()) id = Math.max(id, used + 1);
            newProfile = new TaskerProfile(id);
            newProfile.addContext(first);
            // The profile is held, not stored, until the task editor returns. If that editor is
            // cancelled, the profile is never added.
            startActivityForResult(new Intent(this, MacroEdit.class), REQ_ENTER_TASK);
        } else if (requestCode == REQ_NEW_TASK || requestCode == REQ_ENTER_TASK) {
            // MacroEdit saves a new task in no project
            int taskId = result.getIntExtra("taskidr", -1);
            // -1 is the default when "taskidr" is absent, and means no task was saved.
            if (taskId == -1) return;
            keepInProject(data, taskId);
            // Only the new-profile flow puts the task into a slot; a plain new task just joins the
            // project.
            if (requestCode == REQ_ENTER_TASK && newProfile != null) {
                newProfile.setTaskSlot(TaskerProfile.ENTER_SLOT, taskId);
                data.addProfile(newProfile, 0);
                // Cleared so that a later REQ_ENTER_TASK result can't add the same profile twice.
                newProfile = null;
                // The profile tab becomes current, so storeAndReevaluate redraws the list that
                // holds the new profile.
                currentTab = TAB_PROFILES;
                tabBar.setSelectedTab(TAB_PROFILES);
            }
            storeAndReevaluate();
        } else if (requestCode == REQ_SEARCH) {
            // Starts at the match and climbs through its parents until the object is a task or a
            // profile; if neither is found, nothing happens.
            for (ContextMatch found = Search.takePendingResult(); found != null; found = found.parent)
                if (found.object instanceof Task) {
                    editTask(((Task) found.object).getId());
                    return;
                } else if (found.object instanceof TaskerProfile) {
                    tabBar.setSelectedTab(TAB_PROFILES);
                    showTab(TAB_PROFILES);
                    // Scrolls the profile list to the found profile's row.
                    list.setSelection(profileAdapter.findPosition(((TaskerProfile) found.object).getProfileId()));
                    return;
                }
        } else if (requestCode == REQ_SHARE && sharedItem != null) {
            // The share result is read from the extra named by the share-link prefix and unpacked
            // into ShareData. It is set on the item and then passed on through TaskerDataImporter.
            ShareData shareData = ShareData.parseFrom(new PackedObject(result.getStringExtra(TaskerDataImporter.getShareLinkPrefix())));
            sharedItem.setShareData(shareData);
            TaskerDataImporter.shareDataWithServer(this, data, sharedItem, shareData);
        }
    }

    @Override
    public void onResult(PermissionRequester permissionRequester, MessageError messageError) {
        // Permission problems are only logged; a null error means the request succeeded.
        if (messageError != null) Logger.logWarning(TAG, "permissions: " + messageError.getMessage());
    }

    @Override
    public void onDestroy() {
        // Adapters and tab views are released before the superclass tears down the activity.
        if (profileAdapter != null) profileAdapter.release();
        if (taskAdapter != null) taskAdapter.release();
        if (tabBar != null) tabBar.releaseViews();
        super.onDestroy();
    }
}
