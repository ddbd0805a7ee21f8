/*
 * Lets the user pick one action code, first from a list of categories and then from the actions in
 * the chosen category, or from search results that replace the category contents. Two adapters
 * share one list view: switchList swaps between them, sets the title and records the expanded
 * flag, and onItemClick drives that switch. Every chosen code goes through selectAction, which
 * either stores it in selectedCode and dismisses, or shows a message and keeps the dialog open.
 * Category 100 lists plugin packages rather than actions, and a popup turns the tapped package
 * into an action code. The back key steps back from search results to the category's actions, then
 * to the categories.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.MinApiLevels;
import com.fenvolia.taskerm.util.NewCodeList;
import com.fenvolia.taskerm.util.TaskerExtensions;

import java.util.List;

public class ActionPickerDialog extends CodeSelectDialog
{
    /**
     * Stays -1 until selectAction accepts a code; callers read the result through getSelectedCode
     * once the dialog is dismissed.
     */
    private int selectedCode = -1;
    /**
     * Overwritten by every switchList call; while true, code 134 is drawn without text and
     * selecting it does nothing.
     */
    private boolean expanded = false;

    /**
     * Row positions map to category codes through ActionInfoUtil.categoryCodeAt, so the item id is
     * a category code, not a position.
     */
    private class CategoryListAdapter extends BaseAdapter {
        private LayoutInflater inflater =
                LayoutInflater.from(activity);

        public CategoryListAdapter() {
            super();
        }

        @Override
        public final int getCount()
        {
            return ActionInfoUtil.getCategoryCount();
        }

        @Override
        public final Object getItem(final int pos)
        {
            int cat = ActionInfoUtil.categoryCodeAt(pos);
            return ActionInfoUtil.getCategoryName(activity.getResources(), cat);
        }

        @Override
        public final long getItemId(final int pos) {
            return ActionInfoUtil.categoryCodeAt(pos);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row; the holder only groups the view lookups for this
            // call and is not attached to the row.
            View view = inflateRow(inflater);

            ActionPickerDialog.CategoryListAdapter.ViewHolder holder = new ActionPickerDialog.CategoryListAdapter.ViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.text);
            holder.badgeView = (TextView) view.findViewById(R.id.badge);
            holder.iconView = (ImageView) view.findViewById(R.id.icon);

            // Category rows pass false as the first setupRow flag, where action rows pass true.
            setupRow(false, true, view, holder.textView, holder.iconView);

            int cat = ActionInfoUtil.categoryCodeAt(position);
            holder.textView.setText(ActionInfoUtil.getCategoryName(activity.getResources(), cat));

            // The badge is driven by the category code, as action rows drive theirs by the action
            // code.
            com.fenvolia.taskerm.util.TextViewVisibility.showFirstFormat(holder.badgeView, cat);

            setIconResource(holder.iconView, ActionInfoUtil.getCategoryIcon(cat));

            return view;
        }

        class ViewHolder {
            TextView textView;
            TextView badgeView;
            ImageView iconView;
        }
    }

    public class ActionListAdapter extends CodeListAdapter
    {
        public ActionListAdapter() {
            super();
        }

        @Override
        public int getCategory()
        {
            // Converts the stored category index into a category code, so comparisons with 100 are
            // made against codes.
            return ActionInfoUtil.categoryCodeAt(getCategoryIndex());
        }

        @Override
        public final Object getItem(final int pos)
        {
            // Unfiltered rows come from the current category: in category 100 a row is the app
            // label of the plugin package at that position, otherwise the action name for the
            // row's id.
            if (filtered == null)
            {
                if (getCategory() == 100)
                {
                    List<String> primaryCodes =
                            ActionLimits.getPluginPackages(ActionLimits.PluginType.Action);
                    return PackageUtil.getAppLabel(activity, primaryCodes.get(pos));
                }
                else
                {
                    int actionCode = (int) getItemId(pos);
                    return ActionInfoUtil.getName(actionCode);
                }
            }
            else
                return filtered.get(pos);
        }

        @Override
        public final long getItemId(final int pos) {
            // Copied to a local so the lambda reads one fixed list. Unfiltered, the id is the
            // action code at this category index and position; filtered, the result name at pos is
            // turned back into a code with getCode.
            List<String> items = filtered;
            return items == null ?
                    ActionInfoUtil.getActionCode(categoryIndex, pos, 2) :
                ActionInfoUtil.getCode(TaskerExtensions.tryOrNull((kotlin.jvm.functions.Function1) null, () -> getItemAt(items, pos)));
        }

        private static String getItemAt(List<String> list, int pos) {
            return list.get(pos);
        }

        @Override
        public final int getCount()
        {
            // Uses the same three cases as getItem: the result count when filtered, the plugin
            // package count for category 100, or the action count of the category index.
            if (filtered == null)
                if (getCategory() == 100)
                    return ActionLimits.getPackageCount(ActionLimits.PluginType.Action);
                else
                    return ActionInfoUtil.getActionCount(categoryIndex, 2);
            else
                return filtered.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view =
                    inflateRow(inflater);

            CodeListAdapter.ViewHolder holder =
                    new CodeListAdapter.ViewHolder();
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.text = (TextView) view.findViewById(R.id.text);
            holder.badge = (TextView) view.findViewById(R.id.badge);

            setupRow(true, true, view, holder.text, holder.icon);

            List<String> filterCodes = filtered;
            String actionTitle;
            Drawable actionIcon = null;
            boolean showText = true;
            boolean isPluginCode = false;

            // A plugin package row takes its label and icon from the installed app; isPluginCode
            // tells setIcon to treat the image as a plugin icon.
            if (filterCodes == null && getCategory() == 100)
            {
                String primaryCode = ActionLimits.getPluginPackages
                        (ActionLimits.PluginType.Action).get(position);

                actionTitle = PackageUtil.getAppLabel(activity, primaryCode);

                actionIcon = PackageUtil.getAppIcon(activity, primaryCode);
                isPluginCode = true;
            }
            else
            {
                int actionCode = (int) getItemId(position);
                actionTitle = ActionInfoUtil.getName(actionCode);

                // Plugin actions show the plugin's own name in place of the stored action name.
                if (ActionInfoUtil.isPlugin(actionCode))
                {
                    actionTitle = ActionLimits.getPluginName(ActionLimits.PluginType.Action, actionTitle);
                }

                com.fenvolia.taskerm.util.TextViewVisibility.showFirstFlag(holder.badge, actionCode);

                // Locked-out, disabled, unavailable actions and code 134 while expanded get hidden
                // text and skip the icon lookup below, so actionIcon stays null for them.
                if (isLockedOut(actionCode) ||
                        ActionInfoUtil.isDisabled(actionCode) ||
                        (actionCode == 134 && expanded) ||
                        !ActionInfoUtil.isAvailable(actionCode))
                    showText = false;
                else
                {
                    int catCode;

                    if (ActionInfoUtil.isPlugin(actionCode))
                    {
                        // An OutOfMemoryError while loading a plugin icon is logged and turned
                        // into null, so the row falls back to the category icon instead of
                        // failing.
                        try {
                            actionIcon = ActionLimits.getIconByCode(ActionLimits.PluginType.Action, activity.getPackageManager(), actionCode);
                        } catch (OutOfMemoryError e) {
                            Logger.warn("ACSD", "oom setting plugin icon action code " + actionCode);
                            actionIcon = null;
                        }
                        isPluginCode = true;
                    }

                    // Without a plugin icon the row uses the icon of the action's own group from
                    // its spec; -1 means that group has no icon, which is logged and replaced by a
                    // warning drawable.
                    if (actionIcon == null) {
                        catCode = ActionInfoUtil.getSpec(actionCode).getGroup();

                        int resIdIcon = ActionInfoUtil.getCategoryIcon(catCode);

                        if (resIdIcon == -1) {
                            Logger.error("ACSD", "no cat icon: actionCode: " + actionCode + " catCode " + catCode);
                            actionIcon = android.support.v4.content.res.ResourcesCompat.getDrawable(ActionPickerDialog.this.getContext().getResources(), R.drawable.cust_warning, null);
                        }

                        // Reached with the group icon id whenever the warning drawable was not
                        // needed, or was not found.
                        if (actionIcon == null) {
                            actionIcon = ThemeUtils.getThemedDrawable(ActionPickerDialog.this.activity, resIdIcon);
                        }
                    }

                }
            }

            // Runs for every row, including those whose icon is still null.
            setIcon(holder.icon, actionIcon, isPluginCode);

            setTextShown(holder.text, showText);
            holder.text.setText(actionTitle);

            return view;
        }


    }

    /**
     * Both adapters exist before the list is shown; the dialog itself handles clicks, and it opens
     * on the category list with expanded false.
     */
    public ActionPickerDialog(Activity activity) {
        super(activity, ActionLimits.PluginType.Action);
        categoryAdapter = new CategoryListAdapter();
        codeAdapter = new ActionListAdapter();
        listView.setOnItemClickListener(this);
        listView.setAdapter(categoryAdapter);
        setShowing(true, false);
    }

    @Override
    public List<String> filter(String s) {
        // The names returned here are what showFiltered hands to the action adapter as its
        // filtered list.
        return ActionInfoUtil.search(s);
    }

    public void setShowing(boolean showCategories, boolean expanded) {
        // Passes -1 as the code, so switching to actions keeps the action adapter's current
        // category.
        switchList(showCategories, expanded, -1);
    }

    private ActionListAdapter getActionAdapter() {
        return (ActionListAdapter)codeAdapter;
    }

    public void switchList(boolean showCategories, boolean expanded, int code) {
        // Category mode is set before the adapter is swapped, and updateVisibility runs last so
        // the plugin view matches the new state.
        setCategoryMode(showCategories);

        this.expanded = expanded;

        if (showCategories) {
            // not already showing categories?
            if (!isShowingCategories()) {
                listView.setAdapter(categoryAdapter);
            }
            showCategoryTitle();
        }
        else
        {
            if (isShowingCategories())
                listView.setAdapter(getActionAdapter());

            // -1 and 140 keep the current category index and use its code for the title; any other
            // value is taken as a category code, e.g. 45 moves the adapter to categoryIndexOf(45)
            // and titles the list with category 45's name.
            if (code == -1 || code == 140) {
                code = getActionAdapter().getCategory();
            } else
                getActionAdapter().setCategoryIndex(ActionInfoUtil.categoryIndexOf(code));

            showListTitle(ActionInfoUtil.getCategoryName(activity.getResources(), code));
        }
        updateVisibility();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In action mode the key is consumed: the first press clears an active filter, the next
        // returns to the categories keeping expanded; in category mode it goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isShowingCategories()) {
            if (isFiltering()) {
                clearFilter();
            } else {
                setShowing(true, expanded);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public int getSelectedCode() {
        return selectedCode;
    }

    public void setSelectedCode(int code) {
        this.selectedCode = code;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Which list was clicked is told apart by the adapter now attached to the list view.
        if (parent.getAdapter().equals(categoryAdapter))
        {
            // category clicked
            getActionAdapter().setCategoryIndex(position);

            setShowing(false, expanded);

            int cat = ActionInfoUtil.categoryCodeAt(position);

            // After switching, some categories show a one-time tip or a warning; category 100
            // shows its tip only when no plugins are installed, and 125 shows a dialog only when a
            // given package is not installed.
            if (cat == 100
                    && ActionLimits.getPluginCount
                        (ActionLimits.PluginType.Action) == 0)
            {
                TipCounter.showTipOnce(activity, R.string.tip_select_cat_plugins);
            }
            else if (cat == 45)
            {
                TipCounter.showWarning(activity, 1, R.string.dc_market_no_encrypt, 1);
            }
            else if (cat == 130)
            {
                TipCounter.showTipOnce(activity, R.string.tip_select_cat_third_party);
            }
            else if(cat == 125)
            {
                if
                    (!PackageUtil.isInstalled(activity.getPackageManager(),
                            "net.ixletro.android.zoom"))
                    AppUtil.showZoomNotInstalledDialog(activity);
            }
        }
        else
        {
            // action clicked

            // plugin
            if (getActionAdapter().filtered == null && getActionAdapter().getCategory() == 100) {
                // A plugin package row opens a popup on the tapped row; only a popup dismissed
                // with a selection passes its id to selectAction.
                showPluginPopup(ActionLimits.PluginType.Action, position, view, new ActionPopup.DismissListener() {
                    @Override
                    public void onDismiss(ActionPopup p) {
                        if (!p.hasNoSelection()) {
                            selectAction(p.getSelectedId(), false);
                        }
                    }
                });
            }
            else
            {
                // The row's id is its action code, in the category or in the search results.
                int actionCode = (int) getActionAdapter()
                        .getItemId(position);

                selectAction(actionCode, false);
            }
        }
    }

    @Override
    public int toCode(String s)
    {
        return ActionInfoUtil.getCode(s);
    }

    @Override
    public void selectAction(int actionCode, boolean rebuilding) {
        // The code is marked seen and used before any check, so rejected choices are recorded too.
        NewCodeList.markPrimaryCodeSeen(getContext(), actionCode);

        ActionInfoUtil.markUsed(activity, actionCode);

        boolean pluginAction =
                ActionInfoUtil.isPlugin(actionCode);

        // Checks run in order and the first failure shows its message and keeps the dialog open;
        // plugin actions are accepted without the isAvailable test.
        if (pluginAction &&
                !ActionLimits.canLaunchPlugin(activity, ActionLimits.PluginType.Action, actionCode)) {
            AppUtil.showErrorRes(activity, R.string.f_plugin_bad_receiver);
        } else if (isLockedOut(actionCode)) {
            AppUtil.showErrorRes(activity, R.string.f_not_available_when_locked);
        } else if (pluginAction &&
                !ActionLimits.canEditPlugin(activity.getPackageManager(), ActionLimits.PluginType.Action, actionCode)) {
            AppUtil.showErrorRes(activity, R.string.f_plugin_bad_activity);
        } else if (expanded && actionCode == 134) {
            // ignored while expanded
        } else if (pluginAction || ActionInfoUtil.isAvailable(actionCode)) {
            this.selectedCode = actionCode;
            dismiss();
        } else {
            // Unavailable non-plugin codes get a specific explanation where one exists; for 511 on
            // Marshmallow or later the tip counts only when showTipOnce returns true, otherwise
            // the minimum-API check runs.
            if (actionCode == 332) {
                BluetoothCompat.showMessageDialog
                        (activity, R.string.an_gps_status, R.string.dc_gps_status);
            } else if (actionCode == 157 || actionCode == 158) {
                BluetoothCompat.showMessageDialog
                        (activity, R.string.word_sorry, ResourceStrings.getFormattedString(activity, R.string.dc_cyanogen_only, ActionInfoUtil.getName(actionCode)));
            } else if (AppUtil.indexOfInt(actionCode, ActionInfoUtil.getSecureSettingsCodes()) != -1) {
                BluetoothCompat.showMessageDialog
                        (activity, R.string.word_sorry, ResourceStrings.getFormattedString(activity, R.string.dc_need_secure_settings, ActionInfoUtil.getName(actionCode), "4.2+"));
            } else if (actionCode == 511 && AndroidVersions.isMarshmallowOrLater() && TipCounter.showTipOnce(activity, R.string.tip_no_torch)) {
                // tip already shown
            } else if (!MinApiLevels.actionMinApis().checkAndShowDialog(activity, actionCode)) {
                // Runs when the minimum-API check returned false: a short message is shown and any
                // selected row is deselected.
                AppUtil.showShortMessageRes(activity, R.string.action_unavailable);
                View selectedView = listView.getSelectedView();
                if (selectedView != null) {
                    selectedView.setSelected(false);
                }
            }

            ((ActionListAdapter)codeAdapter).notifyDataSetInvalidated();
        }

    }

    /**
     * Four action codes are refused while LockHelper reports the device locked; getView hides
     * their text and selectAction shows an error for them.
     */
    private boolean isLockedOut(int actionCode) {
        return (actionCode == 139
                || actionCode == 133
                || actionCode == 134
                || actionCode == 142)
                && LockHelper.isLocked(getContext());
    }


    private void updateVisibility() {
        // The plugin view is visible only while the action list shows category 100.
        pluginView.setVisibility(isShowingCategories() ||
                getActionAdapter().getCategory() != 100 ?
                View.GONE : View.VISIBLE);
    }


    @Override
    public void showFiltered(List<String> selected) {
        getActionAdapter().setFiltered(selected);
    }

    @Override
    public int getCategoryTitleRes()
    {
        return R.string.dialog_title_action_category;
    }

    @Override
    public int getListTitleRes(int pos)
    {
        // The argument is compared with the category code 100, giving the plugin title for that
        // category and the general action title for all others.
        return pos == 100 ?
        R.string.ml_action_plugin :
        R.string.dt_action_select;
    }

}
