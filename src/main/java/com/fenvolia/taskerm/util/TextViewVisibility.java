/*
 * Shows or hides TextViews based on code lists from NewCodeList. Each public method first hides
 * the view and picks a list (first uses the tertiary list, second the primary, third the
 * secondary), keeping it only when it reports new codes. It then shows either a category count or
 * a 0/1 flag for a given code, and the view becomes visible again only for a non-zero number.
 */
package com.fenvolia.taskerm.util;

import android.annotation.TargetApi;
import android.widget.TextView;

public final class TextViewVisibility {
    // Hides the view and returns the codes only if there are new ones.
    private static final NewCodeList validateOrHide(TextView view, NewCodeList newCodes) {
        // A null view returns null, so nothing downstream touches it.
        if (view == null) {
            return (NewCodeList) null;
        }
        // 8 is View.GONE; the view is hidden before any check, so it stays hidden whenever no list
        // is returned or the later value is zero.
        view.setVisibility(8);
        NewCodeList codes = newCodes;
        if (codes == null) {
            return (NewCodeList) null;
        } else if (!codes.getAreThereNewCodes()) {
            return (NewCodeList) null;
        } else {
            return newCodes;
        }
    }

    private static final NewCodeList selectFirstFormat(TextView view) {
        return validateOrHide(view, NewCodeList.Companion.getTertiaryList());
    }

    private static final NewCodeList selectSecondFormat(TextView view) {
        return validateOrHide(view, NewCodeList.Companion.getPrimaryList());
    }

    private static final NewCodeList selectThirdFormat(TextView view) {
        return validateOrHide(view, NewCodeList.Companion.getSecondaryList());
    }

    private static final void showFormattedValue(TextView view, int resourceId, NewCodeList newCodeList) {
        NewCodeList codes = newCodeList;
        if (codes == null) {
            return;
        }
        // A null count leaves the view hidden; a count of 0 also stays hidden because
        // showNumericValue treats zero as unset.
        Integer categoryCount2 = codes.getCategoryCount(resourceId);
        if (categoryCount2 != null) {
            Integer it = categoryCount2;
            showNumericValue(view, new NumericValue(it.intValue()));
        }
    }

    @TargetApi(16)
    public static final void showFirstFormat(TextView view, int categoryRes) {
        showFormattedValue(view, categoryRes, selectFirstFormat(view));
    }

    @TargetApi(16)
    public static final void showSecondFormat(TextView view, int categoryRes) {
        showFormattedValue(view, categoryRes, selectSecondFormat(view));
    }

    @TargetApi(16)
    public static final void showThirdFormat(TextView view, int categoryRes) {
        showFormattedValue(view, categoryRes, selectThirdFormat(view));
    }

    @TargetApi(16)
    private static final void showFlagValue(TextView view, int newCode, NewCodeList newCodeList) {
        NewCodeList codes = newCodeList;
        if (codes == null) {
            return;
        }
        // true becomes 1 and shows "1"; false becomes 0, which leaves the view hidden.
        showNumericValue(view, new NumericValue(Boolean.valueOf(codes.containsNewCode(newCode)).booleanValue() ? 1 : 0));
    }

    @TargetApi(16)
    public static final void showFirstFlag(TextView view, int newCode) {
        showFlagValue(view, newCode, selectFirstFormat(view));
    }

    @TargetApi(16)
    public static final void showSecondFlag(TextView view, int newCode) {
        showFlagValue(view, newCode, selectSecondFormat(view));
    }

    @TargetApi(16)
    public static final void showThirdFlag(TextView view, int newCode) {
        showFlagValue(view, newCode, selectThirdFormat(view));
    }

    @TargetApi(16)
    public static final void showNumericValue(TextView view, NumericValue value) {
        if (view == null) {
            return;
        }
        TextView textView = view;
        int visibility;
        // A null value or zero counts as not set.
        if (TaskerExtensions.isTrue(value != null ? Boolean.valueOf(value.isSet()) : null)) {
            // value is non-null here, so the text is the plain number, e.g. 3 becomes "3".
            textView.setText(String.valueOf(value != null ? Integer.valueOf(value.getValue()) : null));
            // 0 is View.VISIBLE; the 8 below is View.GONE.
            visibility = 0;
        } else {
            visibility = 8;
        }
        textView.setVisibility(visibility);
    }


}
