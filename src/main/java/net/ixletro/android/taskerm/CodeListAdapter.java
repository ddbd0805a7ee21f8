package net.ixletro.android.taskerm;

import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * The codes of one category of a code picker, or, while the picker's search is on, the names
 * that match it (filtered).
 */
public abstract class CodeListAdapter extends BaseAdapter {

    /** The views of one row. */
    public static class ViewHolder {
        public ImageView icon;
        public TextView text;
        public TextView badge;
    }

    protected List<String> filtered = null;
    private int categoryIndex = 0;

    public int getCategoryIndex() { return categoryIndex; }

    public void setCategoryIndex(int index) {
        categoryIndex = index;
        notifyDataSetChanged();
    }

    public void setFiltered(List<String> names) {
        filtered = names;
        notifyDataSetChanged();
    }
}
