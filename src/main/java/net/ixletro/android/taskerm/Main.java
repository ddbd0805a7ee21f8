package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenvolia.taskerm.helper.MainDialogHelper;
import com.fenvolia.taskerm.helper.ResultCallback;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.PermissionRequester;

/**
 * The main screen: a tab bar over the user's profiles and tasks, shown by the app's own list
 * adapters. A task opens in the task editor (MacroEdit). The screen checks the licence first and
 * switches the monitor on.
 */
public class Main extends MyActivity implements ResultCallback {

    private static final String TAG = "Main";
    public static final int TAB_PROFILES = 0;
    public static final int TAB_TASKS = 1;
    private static final int TAB_BAR_ID = 0x7f0f0001;

    private MainDialogHelper helper;
    private TabBar tabBar;
    private ListView list;
    private ProfileListAdapter profileAdapter;
    private TaskListAdapter taskAdapter;
    private int currentTab = TAB_PROFILES;

    /** The new user interface, with its themes; "newUi" in the settings. */
    public static boolean isNewUi(Context context) {
        return AppUtil.getPrefs(context).getBoolean("newUi", true);
    }

    /** Asks Android to let the app run without battery optimisations. */
    public static Intent getBatteryOptimizationsIntent(Context context) {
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
        root.addView(tabHolder, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        list = new ListView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, TAB_BAR_ID);
        root.addView(list, lp);
        setContentView(root);

        tabBar = new TabBar(this, tabHolder, TabBar.TabStyle.Filled, TabBar.TabCaseMode.No, 0, 0, 0, true, 0, 0);
        tabBar.addTab(this, true);
        tabBar.setTabText(TAB_PROFILES, getString(R.string.word_profiles));
        tabBar.addTab(this, true);
        tabBar.setTabText(TAB_TASKS, getString(R.string.word_tasks));
        tabBar.setListener(new TabBar.TabListener() {
            public void onTabMove(int tabIndex, int direction, boolean end) { }
            public void onTabReselect(int tabIndex) { showTab(tabIndex); }
            public boolean onTabClick(int tabIndex) { return false; }
            public boolean onTabSwitch(int oldTabIndex, int newTabIndex) { showTab(newTabIndex); return true; }
            public void onTabLongClick(int tabIndex) { }
            public void onScrollingChanged(boolean scrolling) { }
            public void onScroll(int x, int y, int oldX, int oldY) { }
        });

        TaskerDataStore data = TaskerDataStore.getPassiveData(this);
        profileAdapter = new ProfileListAdapter(this, data, 0, TaskerProfile.SortOrder.Alpha);
        profileAdapter.setListeners(null, null, (v, profilePosition, taskSlot, longPress) -> {
            TaskerProfile p = (TaskerProfile) profileAdapter.getItem(profilePosition);
            if (p != null && p.hasTaskSlot(taskSlot)) editTask(p.getTaskSlot(taskSlot));
        }, null);
        taskAdapter = new TaskListAdapter(this);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (currentTab == TAB_TASKS) editTask((int) id);
        });
        tabBar.setSelectedTab(TAB_PROFILES);
        showTab(TAB_PROFILES);

        if (MonitorService.shouldRun(this)) MonitorService.requestStart(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (list != null) showTab(currentTab);
    }

    private void showTab(int tab) {
        currentTab = tab;
        TaskerDataStore data = TaskerDataStore.getPassiveData(this);
        if (tab == TAB_TASKS) {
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

    @Override
    public void onResult(PermissionRequester permissionRequester, MessageError messageError) {
        if (messageError != null) Logger.logWarning(TAG, "permissions: " + messageError.getMessage());
    }

    @Override
    public void onDestroy() {
        if (profileAdapter != null) profileAdapter.release();
        if (taskAdapter != null) taskAdapter.release();
        if (tabBar != null) tabBar.releaseViews();
        super.onDestroy();
    }
}
