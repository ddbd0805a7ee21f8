package net.ixletro.android.taskerm;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The code picker under the names that the action picker uses: a PickerDialog whose code list is
 * a CodeListAdapter.
 */
public abstract class CodeSelectDialog extends PickerDialog {

    /**
     * The codes of one category, or, while the search is on, the names that match it (filtered).
     */
    public abstract class CodeListAdapter extends PickerDialog.ItemAdapter {

        /** The views of one row. */
        public static class ViewHolder {
            public ImageView icon;
            public TextView text;
            public TextView badge;
        }

        protected List<String> filtered = null;

        /** The code of the category whose codes are listed. */
        public abstract int getCategory();

        @Override
        public int getCategoryId() { return getCategory(); }

        @Override
        public void setItems(List<String> names) {
            filtered = names;
            super.setItems(names);
        }

        public void setFiltered(List<String> names) { setItems(names); }
    }

    protected CodeListAdapter codeAdapter;

    /** Shown on the list of the plugin category. */
    protected final View pluginView;

    public CodeSelectDialog(Activity activity, ActionLimits.PluginType type) {
        super(activity, type);
        pluginView = hintView;
    }

    /** The names that match s. */
    public abstract List<String> filter(String s);

    /** The code of the name s. */
    public abstract int toCode(String s);

    /** Takes code as the pick; rebuilding is set when the list is being rebuilt. */
    public abstract void selectAction(int code, boolean rebuilding);

    /** Lists the given names in place of a category's codes; null lists the category again. */
    public abstract void showFiltered(List<String> selected);

    public abstract int getCategoryTitleRes();

    /** The search hint while the category with code category is chosen. */
    public abstract int getListTitleRes(int category);

    @Override
    public List<String> getSuggestions(String s) { return filter(s); }

    @Override
    public int findIndex(String s) { return toCode(s); }

    @Override
    public void selectItem(int code, boolean checkDupe) { selectAction(code, checkDupe); }

    @Override
    public void setListItems(List<String> items) { showFiltered(items); }

    @Override
    public int getTitleResId() { return getCategoryTitleRes(); }

    @Override
    public int getHintResId(int categoryId) { return getListTitleRes(categoryId); }

    @Override
    protected ItemAdapter getItemAdapter() { return codeAdapter; }

    public void setCategoryMode(boolean showCategories) { setShowingCategories(showCategories); }

    public void showListTitle(String title) { setTitleText(title); }

    public boolean isFiltering() { return isSearchShown(); }

    public void clearFilter() { hideSearch(); }

    protected void setupRow(boolean codeRow, boolean showIcon, View row, TextView label, ImageView icon) {
        styleRow(codeRow, showIcon, row, label, icon);
    }
}
