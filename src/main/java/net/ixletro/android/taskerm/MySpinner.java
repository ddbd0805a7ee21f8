/*
 * Marks selections that the code makes, so that its owner, asking shouldReportSelection when a
 * selection is heard, can ignore them along with the first row a new adapter shows. The expected
 * order is prepareSelection, then setSelection, then the check.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.widget.Spinner;

/**
 * A spinner that tells its listener apart selections made by the user from those the code makes
 * with setSelection(position, false): only the former are to be reported.
 */
public class MySpinner extends Spinner {

    private boolean codeSelection = false;

    public MySpinner(Context context, int mode) { super(context, mode); }

    @Override
    public void setSelection(int position, boolean animate) {
        // Only a change of position is marked. Selecting the row already shown brings no selection
        // callback, so a mark set then would linger and hide the user's next choice.
        codeSelection = position != getSelectedItemPosition();
        super.setSelection(position, animate);
    }

    /**
     * Called before the code selects an item: a mark left from an earlier selection is dropped,
     * so that only the setSelection that follows marks its selection as the code's.
     */
    public void prepareSelection() {
        codeSelection = false;
    }

    /** False once, for the selection that the code made last, and for the first row that a new adapter shows. */
    public boolean shouldReportSelection() {
        // Both marks are read before being reset, so each heard selection is judged by the state
        // left from before it.
        boolean report = !codeSelection && reported;
        codeSelection = false;
        reported = true;
        return report;
    }

    /** Whether a selection was heard since the adapter was set (the adapter's first row is none of the user's). */
    private boolean reported = false;

    @Override
    public void setAdapter(android.widget.SpinnerAdapter adapter) {
        reported = false;
        super.setAdapter(adapter);
    }
}
