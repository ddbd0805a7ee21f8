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

    protected CodeListAdapter codeAdapter;

    public CodeSelectDialog(Activity activity, ActionLimits.PluginType type) {
        super(activity, type);
    }

    /** The names that match s. */
    public abstract List<String> filter(String s);

    /** The code of the name s. */
    public abstract int toCode(String s);

    /** Takes code as the pick; rebuilding is set when the list is being rebuilt. */
    public abstract void selectAction(int code, boolean rebuilding);

    @Override
    public List<String> getSuggestions(String s) { return filter(s); }

    @Override
    public int findIndex(String s) { return toCode(s); }

    @Override
    public void selectItem(int code, boolean checkDupe) { selectAction(code, checkDupe); }

    @Override
    protected void setMatches(List<String> names) {
        codeAdapter.setFiltered(names);
        if (names != null && listView.getAdapter() != codeAdapter)
            listView.setAdapter(codeAdapter);
    }

    public void setCategoryMode(boolean showCategories) { setShowingCategories(showCategories); }

    public void showListTitle(String title) { setTitleText(title); }

    public boolean isFiltering() { return isSearchShown(); }

    public void clearFilter() { hideSearch(); }

    protected void setupRow(boolean codeRow, boolean showIcon, View row, TextView label, ImageView icon) {
        styleRow(codeRow, showIcon, row, label, icon);
    }
}
