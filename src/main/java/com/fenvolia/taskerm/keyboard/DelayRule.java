/*
 * Treats the text as milliseconds and sleeps that long; false only for unparseable text.
 */
package com.fenvolia.taskerm.keyboard;

import com.fenvolia.taskerm.util.SystemUtilsKt;

import kotlin.text.StringsKt;

public final class DelayRule extends TextAction {

    @Override
    public boolean performWithText(InputSender receiver, String text) {
        Long millis = StringsKt.toLongOrNull(text);
        if (millis == null) return false;
        // Zero or negative delays skip the sleep but still succeed.
        if (millis > 0 ) SystemUtilsKt.sleep(millis);
        return true;
    }
}
