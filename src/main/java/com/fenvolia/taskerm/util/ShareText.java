/*
 * Immutable description of text to share: the required text, an optional subject, and a string
 * resource for the chooser title.
 */
package com.fenvolia.taskerm.util;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import net.ixletro.android.taskerm.R;

public final class ShareText {
    private final String text;
    private final String subject;
    private final int titleRes;

    /**
     * subject may be null; titleRes is stored exactly as given.
     */
    public ShareText(String text, String subject, int titleRes) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.text = text;
        this.subject = subject;
        this.titleRes = titleRes;
    }

    // Applies the default subject and chooser title selected by the mask bits.
    public ShareText(String text, String subject, int titleRes, int mask, DefaultConstructorMarker marker) {
        // Mask 6 sets both bits, keeping only the text and applying both defaults.
        this(text, (mask & 2) != 0 ? null : subject, (mask & 4) != 0 ? R.string.dc_share_text_chooser_title : titleRes);
    }

    public final String getText() {
        return this.text;
    }

    public final String getSubject() {
        return this.subject;
    }

    public final int getTitleRes() {
        return this.titleRes;
    }
}
