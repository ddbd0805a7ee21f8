/*
 * Keeps a list's multiple choice action mode and its adapter's selection in step. Each check or
 * uncheck goes to the adapter, updates selectedPosition and invalidates the mode, so the
 * subclass's prepare step can retitle it through prepareMode. Creating the mode turns on the
 * adapter's selection and swaps the add button for the two images. Destroying it undoes both and
 * redraws the rows. Subclasses supply the menu handling and use selectedPosition, isContiguous and
 * selectAll.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.List;

/**
 * The multiple choice mode of a list whose adapter keeps the selection: checks select rows, the
 * action mode's title counts them, and while the mode lasts the add button gives way to the two
 * images beside it. In selection mode a check picks a target for the selected rows instead; the
 * subclass decides what then happens. The activity is the one that shows the mode.
 */
public abstract class MultiChoiceListener implements AbsListView.MultiChoiceModeListener {

    private final BaseListAdapter adapter;
    private final View addButton;
    private final ImageView leftOne;
    private final ImageView leftTwo;
    private boolean selectionMode = false;
    /** The row checked last, -1 when none is selected. */
    protected int selectedPosition = -1;

    public MultiChoiceListener(Activity activity, BaseListAdapter adapter, View addButton, ImageView leftOne, ImageView leftTwo) {
        this.adapter = adapter;
        this.addButton = addButton;
        this.leftOne = leftOne;
        this.leftTwo = leftTwo;
    }

    public BaseListAdapter getAdapter() { return adapter; }

    public boolean hasSelectionMode() { return selectionMode; }

    public void setSelectionMode(boolean on) { selectionMode = on; }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        adapter.setSelected(position, checked);
        // On an uncheck the last choice is gone, so the position falls back to the adapter's first
        // selected row; for example, with rows 2 and 5 checked, unchecking 5 gives 2.
        selectedPosition = checked ? position : adapter.getFirstSelectedPosition();
        adapter.notifyDataSetChanged();
        // Invalidating makes the framework call onPrepareActionMode again, where the count in the
        // title is refreshed.
        mode.invalidate();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        adapter.enableSelection();
        selectedPosition = -1;
        setShownInMode(true);
        // Returning true lets the action mode start; false would cancel it.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.disableSelection();
        selectedPosition = -1;
        setShownInMode(false);
        // Redraws the rows so that no selection marks remain after the mode ends.
        adapter.notifyDataSetChanged();
    }

    private void setShownInMode(boolean inMode) {
        addButton.setVisibility(inMode ? View.GONE : View.VISIBLE);
        // Either image may be null; only the add button must be given.
        for (ImageView image : new ImageView[]{leftOne, leftTwo})
            if (image != null)
                image.setVisibility(inMode ? View.VISIBLE : View.GONE);
    }

    /** Titles the mode with the number of selected rows; clearMenu empties its menu first. */
    protected void prepareMode(ActionMode mode, Menu menu, boolean clearMenu) {
        if (clearMenu)
            menu.clear();
        mode.setTitle(String.valueOf(adapter.getSelectedCount()));
    }

    /** Whether the selected rows follow each other with none between them. */
    protected boolean isContiguous() {
        List<Integer> positions = adapter.getSelectedPositions();
        // Needs the positions ascending without duplicates. For 3,4,5, 5-3 = 2 equals 3-1, so
        // true; for 3,5,6, 3 against 2, so false. No selection counts as not contiguous.
        return !positions.isEmpty() && positions.get(positions.size() - 1) - positions.get(0) == positions.size() - 1;
    }

    protected void selectAll(ListView list) {
        // In modal multiple choice each setItemChecked reports to onItemCheckedStateChanged, so
        // the adapter, selectedPosition and title follow every row.
        for (int i = 0; i < adapter.getCount(); i++)
            list.setItemChecked(i, true);
    }
}
