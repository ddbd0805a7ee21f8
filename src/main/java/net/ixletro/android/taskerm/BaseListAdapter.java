/*
 * Base for list adapters that adds an optional multi-selection mode on top of BaseAdapter. A
 * boolean array holds one flag per position and exists only while selection is enabled; when it is
 * null, every query reports nothing selected. Subclasses supply getCount and getItem, which the
 * selection queries use to map flags to items, and updateItemBackground paints selected rows in a
 * theme-dependent highlight.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter extends BaseAdapter {
    /**
     * Static, so every instance logs with the tag passed to the most recently constructed adapter.
     */
    private static String tag;

    public Context context;

    protected boolean[] selection = null;
    private int highlightColour;

    public BaseListAdapter(Context c, String tag) {
        context = c;
        this.tag = tag;
    }

	public void release() { context = null; }

	// tolerate unregistering an observer that is not registered
	@Override
	public void unregisterDataSetObserver(DataSetObserver d) {
		// Unregistering an observer that is not registered throws IllegalStateException, which is
		// logged as a warning here instead of propagating.
		try {
			super.unregisterDataSetObserver(d);
		} catch(IllegalStateException e) {
			Logger.logWarning(tag,"udso: " + tag + ": illegal state exception");
		}
	}

    public boolean isAllSelected() {
        // With selection off the selected count is 0, so this is true only for an empty adapter.
        return getCount() == getSelectedCount();
    }

    public boolean isSelectionEnabled() { return selection != null; }
    public int getSelectedCount() {
        int count = 0;
        if (selection != null) {
            for (int i = 0; i < selection.length; i++)
                if (selection[i])
                    count++;

        }
        return count;
    }
    public boolean isSelected(int index) {
        boolean ok = false;
        if (selection != null) {
            // Out-of-range indexes are logged and read as unselected.
            if (index < 0 || index >= selection.length)
                Logger.logError(tag,"isSelected: index " + index + " length " + selection.length);
            else
                ok = selection[index];
        }
        return ok;
    }

    public void selectAll() {
        if (selection != null)
            for (int i = 0; i < selection.length; i++)
                selection[i] = true;
    }
    public void updateItemBackground(int position, View v) {
        if (v != null) {
            if (isSelected(position)) {
                v.setBackgroundColor(highlightColour);
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
    public List<Object> getSelectedItems() {
        List<Object> items = new ArrayList<Object>();

        // Items are collected in position order through the subclass's getItem.
        if (selection != null)
            for (int i = 0; i < selection.length; i++)
                if (selection[i])
                    items.add(getItem(i));

        return items;
    }
    public int getFirstSelectedPosition() {
        // Stays -1 when selection is off or no flag is set, and getFirstSelectedItem then returns
        // null.
        int position = -1;

        if (selection != null)
            for (int i = 0; i < selection.length; i++)
                if (selection[i]) {
                    position = i;
                    break;
                }

        return position;
    }
    public Object getFirstSelectedItem() {
        Object firstItem = null;
        int position = getFirstSelectedPosition();
        if (position != -1)
            firstItem = getItem(position);
        return firstItem;
    }
    public List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<Integer>();

        if (selection != null)
            for (int i = 0; i < selection.length; i++)
                if (selection[i])
                    positions.add(i);

        return positions;
    }
    public void enableSelection() {
        // The light theme highlights in the tangerine accent and other themes in the themed blue.
        // The array is sized to the current getCount and starts all false, so enabling again
        // clears earlier selections.
        highlightColour = ThemeUtils.isLightThemeNow() ?
				ThemeColours.getTangerineAccentColour(context) : ThemeUtils.getThemedColourNamed(context, R.attr.colourBlue, tag + "/ss");

        selection = new boolean[getCount()];
    }
    public void disableSelection() { selection = null; }

    public void setSelected(int index, boolean state) {
        if (selection != null) {
            // Indexes outside the array sized by enableSelection are logged and ignored.
            if (index < 0 || index >= selection.length)
                Logger.logError(tag,"select: " + state + " index " + index + " length " + selection.length);
            else
                selection[index] = state;
        }
    }

    public void setSelectableBackground(View v) {
        // Only the light theme gets the platform's selectable-item background; otherwise the view
        // is left unchanged.
        if (ThemeUtils.isLightThemeNow())
            v.setBackgroundResource(ThemeUtils.getThemedIconId(
				v.getContext(), android.R.attr.selectableItemBackground));
    }

	public static void applyTitleStyle(TextView tv) {
		if (ThemeUtils.isLightThemeNow()) {
			Mirror.TextAppearanceApi.setTextAppearance(tv, tv.getContext(),
					android.R.style.TextAppearance_Material_Title);
		}
	}

    public static boolean isListItemSelected(ListView lv, int position) {
        // Assumes the list's adapter is a BaseListAdapter, since the cast fails otherwise.
        return ((BaseListAdapter)lv.getAdapter()).isSelected(position);
    }
}
