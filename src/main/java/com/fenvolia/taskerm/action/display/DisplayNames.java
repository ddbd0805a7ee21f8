/*
 * Turns an internal name into display text: it runs TextUtils2.formatForDisplay, then replaces
 * every underscore with a space, matched case-sensitively.
 */
package com.fenvolia.taskerm.action.display;

import com.fenvolia.taskerm.util.TextUtils2;

import kotlin.text.StringsKt;

public final class DisplayNames {
    public static final String formatName(String name) {
        return formatNameInternal(name);
    }

    private static final String formatNameInternal(String name) {
        return StringsKt.replace(TextUtils2.formatForDisplay(name), "_", " ", false);
    }
}
