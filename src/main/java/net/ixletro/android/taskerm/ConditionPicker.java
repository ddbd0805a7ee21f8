/*
 * A picker dialog for choosing a condition code. It first lists categories, then the conditions in
 * the chosen category, or search results when setListItems supplies names. One ListView swaps
 * between categoryAdapter and itemAdapter, and setMode does the swap and updates the title and
 * hint. Tapping a category stores its index in the item adapter and switches to item mode. Tapping
 * an item goes through selectItem, or through a plugin popup in category id 50, which the code
 * treats as the plugin category. selectItem stores the code and dismisses only when its checks
 * pass, and callers then read getSelectedCode.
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

import com.fenvolia.taskerm.util.NewCodeList;
import com.fenvolia.taskerm.util.TextViewVisibility;

import java.util.List;

public class ConditionPicker extends PickerDialog {
    /**
     * Stays -1 until selectItem accepts a code.
     */
    private int selectedCode = -1;

    public ConditionPicker(Activity c) {
        super(c, ActionLimits.PluginType.Condition);

        // Both adapters must exist before setCategoryMode runs, since setMode and
        // updateHintVisibility read them.
        categoryAdapter = new CategoryAdapter();
        itemAdapter = new ConditionListAdapter();

        listView.setOnItemClickListener(this);
        listView.setAdapter(categoryAdapter);
        setCategoryMode(true);
    }

    @Override
    public List<String> getSuggestions(String s) {
        return StateNames.findMatching(s);
    }

    @Override
    public int findIndex(String s) {
        return StateNames.findCode(s);
    }

    public void setCategoryMode(boolean catMode) {
        setMode(catMode, -1);
    }

    /**
     * A catId of -1 keeps the category the item adapter already has; any other value is converted
     * to an index and stored before the title is looked up. Example: after a category tap,
     * setCategoryMode(false) passes -1, so the title comes from the index onItemClick just set.
     */
    public void setMode(boolean catMode, int catId) {
        setShowingCategories(catMode);

        if (catMode) {
            if (!listView.getAdapter().equals(categoryAdapter))
                listView.setAdapter(categoryAdapter);
            showCategoryTitle();
        } else {
            if (!listView.getAdapter().equals(itemAdapter))
                listView.setAdapter(getListAdapter());
            if (catId == -1) {
                catId = getListAdapter().getCategoryId();
            } else
                getListAdapter().setCategoryIndex(StateNames.categoryIndexFromId(catId));

            String title = StateNames.getCategoryName(activity.getResources(), catId);

            setTitleText(title);
        }

        updateHintVisibility();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back is consumed outside category mode: it first closes search, then returns to the
        // category list. Only in category mode does the dialog's default back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isShowingCategories()) {
            if (isSearchShown())
                hideSearch();
            else
                setCategoryMode(true);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public int getSelectedCode() {
        return selectedCode;
    }

    public void setSelectedCode(int code) {
        selectedCode = code;
    }

    ///////////////////////////////// implement AdapterView.OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowid)
    {
        if (parent.getAdapter().equals(categoryAdapter)) {

            // Opening the plugin category with no condition plugins installed shows a one-time
            // tip, and the list still opens.
            if (StateNames.categoryIdFromIndex(position) == 50 && ActionLimits.getPluginCount(ActionLimits.PluginType.Condition) == 0)
                TipCounter.showTipOnce(this.activity, R.string.tip_select_cat_plugins);

            ((ConditionListAdapter)itemAdapter).setCategoryIndex(position);  // category
            setCategoryMode(false);
        } else {
            // In the plugin category each row is a package. A popup lists that package's plugins,
            // and the chosen id goes to selectItem once the popup closes with a selection.
            if (getListAdapter().getCategoryId() == 50) {
                showPluginPopup(ActionLimits.PluginType.Condition, position, view, new ActionPopup.DismissListener() {
                    @Override
                    public void onDismiss(ActionPopup actionPopup) {
                        if (!actionPopup.hasNoSelection()) selectItem(actionPopup.getSelectedId(), false);
                    }
                });
            }
            else
                selectItem((int) getListAdapter().getItemId(position), false);
            }
    }

    @Override
    public void selectItem(int code, boolean checkDupe) {

        NewCodeList.markTertiaryCodeSeen(getContext(), code);

        if (StateNames.isPlugin(code)) {
            if (!ActionLimits.canLaunchPlugin(activity, ActionLimits.PluginType.Condition, code))
                AppUtil.showErrorRes(this.activity, R.string.f_plugin_bad_receiver);
            else if (!ActionLimits.canEditPlugin(activity.getPackageManager(), ActionLimits.PluginType.Condition, code))
                AppUtil.showErrorRes(this.activity, R.string.f_plugin_bad_activity);
            else {
                this.selectedCode = code;
                dismiss();
            }
        } else {
            if (!StateNames.isAvailable(code)) {
                AppUtil.showShortMessageRes(this.activity, R.string.state_unavailable);
                View selV = listView.getSelectedView();
                if (selV != null) selV.setSelected(false);
                getListAdapter().notifyDataSetInvalidated();
            } else {
                this.selectedCode = code;
                dismiss();
            }
        }
    }

    private void updateHintVisibility()
    {
        // The hint shows only while the items of the plugin category are listed.
        hintView.setVisibility((!isShowingCategories() && getListAdapter().getCategoryId() == 50) ?
                View.VISIBLE : View.GONE);
    }

    private ConditionListAdapter getListAdapter() {
        return (ConditionListAdapter) itemAdapter;
    }

    //////////////////////////////////////////////// ConditionListAdapter
    private class ConditionListAdapter extends PickerDialog.ItemAdapter {
        private ConditionListAdapter() {
            super();
        }

        /**
         * Search results, when set, decide the count. Otherwise it is the number of plugin
         * packages for id 50, or the number of states in the current category index.
         */
        public final int getCount() {
            int count;
            if (items == null) {
                if (getCategoryId() == 50)
                    count = ActionLimits.getPackageCount(ActionLimits.PluginType.Condition);
                else
                    count = StateNames.getStateCount(categoryIndex);
            } else
                count = items.size();

            return count;
        }

        /**
         * Inflates a new row on every call rather than reusing convertingView. In the plugin
         * category the position indexes the plugin package list, which gives the app label and
         * icon. Otherwise the position is mapped to a code. Unavailable codes get a disabled label
         * and no icon; available ones get either the plugin icon or the themed icon of their
         * group's category, plus the badge.
         */
        public View getView(int position, View convertingView, ViewGroup parent) {
            final View v = inflateRow(inflater);
            final ItemHolder h = new ItemHolder();

            h.icon = v.findViewById(R.id.icon);
            h.label = v.findViewById(R.id.text);
            h.badge = v.findViewById(R.id.badge);

            styleRow(true, false, v, h.label, h.icon);

            boolean labelEnabled = true;
            String label;

            if (items == null && getCategoryId() == 50) { // plugins
                String pluginPackage = ActionLimits.getPluginPackages(ActionLimits.PluginType.Condition).get(position);
                label = PackageUtil.getAppLabel(activity, pluginPackage);
                Drawable drawable = PackageUtil.getAppIcon(activity, pluginPackage);
                if (drawable != null) setIcon(h.icon, drawable, true);
            } else {

                int id = (int) getItemId(position);

                label = StateNames.getName(id);

                if (StateNames.isAvailable(id)) {
                    if (StateNames.isPlugin(id)) { // plugin
                        Drawable drawable = ActionLimits.getPluginIcon(ActionLimits.PluginType.Condition,
                                activity.getPackageManager(), id);

                        if (drawable != null) setIcon(h.icon, drawable, true);
                    } else {
                        int catId = StateNames.getCategoryIcon(StateNames.getStateSpec(id).getGroup());
                        int iconId = ThemeUtils.getThemedIconId(activity, catId);
                        if (iconId > 0) setIcon(h.icon, activity.getDrawable(iconId), false);

                    }
                    TextViewVisibility.showThirdFlag(h.badge, id);
                } else {
                    labelEnabled = false;
                    setIcon(h.icon, null, false);
                }
            }
            setLabelEnabled(h.label, labelEnabled);

            h.label.setText(label);

            return v;
        }

        public final Object getItem(int position)
        {
            Object o;
            if (items == null) {
                if (getCategoryId() == 50) {
                    List<String> plugins = ActionLimits.getPluginPackages(ActionLimits.PluginType.Condition);
                    o = PackageUtil.getAppLabel(activity, plugins.get(position));

                } else
                    o = StateNames.getName((int) getItemId(position));
            } else
                o = items.get(position);

            return o;
        }

        /**
         * Without search results the code comes from the category index and position; with them it
         * is looked up from the displayed name.
         */
        public final long getItemId(int position)
        {
            long id;
            if (items == null)
                id = StateNames.getCodeInCategory(categoryIndex, position);
            else
                id = StateNames.findCode(items.get(position));

            return id;
        }

        @Override
        public int getCategoryId() {
            return StateNames.categoryIdFromIndex(getCategoryIndex());
        }
    }


    @Override
    public void setListItems(List<String> items) {
        ((ConditionListAdapter)(itemAdapter)).setItems(items);  // search
    }

    /////////////////////////////////// CategoryAdapter
    private class CategoryAdapter extends BaseAdapter
    {
        private LayoutInflater inflater = LayoutInflater.from(activity);
        /**
         * Category rows are indexed by position, and StateNames maps each index to the id used for
         * name, badge and icon.
         */
        public final int getCount() { return StateNames.getCategoryCount(); }
        public final Object getItem(int position)
        {
            int categoryId = StateNames.categoryIdFromIndex(position);
            return StateNames.getCategoryName(activity.getResources(), categoryId);
        }

        public final long getItemId(int position) { return StateNames.categoryIdFromIndex(position); }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = inflateRow(inflater);
            final ViewHolder h = new ViewHolder();

            h.label = v.findViewById(R.id.text);
            h.badge = v.findViewById(R.id.badge);
            h.icon = v.findViewById(R.id.icon);

            styleRow(false, false, v, h.label, h.icon);
            int categoryId = StateNames.categoryIdFromIndex(position);
            h.label.setText(StateNames.getCategoryName(activity.getResources(), categoryId));
            TextViewVisibility.showThirdFormat(h.badge, categoryId);

            setThemedIcon(h.icon, StateNames.getCategoryIcon(categoryId));

            return v;
        }

        class ViewHolder {
            TextView label;
            TextView badge;
            ImageView icon;
        }
    }

    @Override
        public int getTitleResId() {
        return R.string.dt_state_category;
    }

    @Override
        public int getHintResId(int position) {
        return position == 50 ? R.string.ml_state_plugin : R.string.dt_state_select;
    }
}
