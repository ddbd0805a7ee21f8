/*
 * Reads two integers from the text and hands them to the receiver's setSelection2, reporting false
 * without calling the receiver when either is missing.
 */
package com.fenvolia.taskerm.keyboard;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class CoordinateRule extends TextAction {
    @Override
    public boolean performWithText(InputSender receiver, String text) {
        // text is expected as "start,end"
        List<String> split = StringsKt.split((CharSequence) text, new String[]{","}, false, 0);
        String startText = CollectionsKt.getOrNull(split, 0);
        Integer start = startText != null ? StringsKt.toIntOrNull(startText) : null;
        String endText = CollectionsKt.getOrNull(split, 1);
        Integer end = endText != null ? StringsKt.toIntOrNull(endText) : null;
        // Example: "3,8" gives start 3 and end 8, while "3", "3,x" or "3, 8" fail, since
        // toIntOrNull does not trim spaces.
        if (start == null || end == null) return false;
        return receiver.setSelection2(start.intValue(), end.intValue());
    }
}
