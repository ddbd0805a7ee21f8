/*
 * Immutable triple of a context, a document name and an HTMLView style, each checked for null at
 * construction and read back only through getters.
 */
package com.fenvolia.taskerm.dialog;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import net.ixletro.android.taskerm.HTMLView;

public final class HtmlDialogConfig {
    public final Context getContext() {
        return this.context;
    }

    public final String getDocName() {
        return this.docName;
    }

    public final HTMLView.Style getStyle() {
        return this.style;
    }

    private final Context context;
    private final String docName;
    private final HTMLView.Style style;

    /**
     * This is the same document name and style pair that ActionDialogHTML carries, plus a context.
     */
    public HtmlDialogConfig(final Context context, final String docName, final HTMLView.Style style) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(docName, "docName");
        Intrinsics.checkNotNullParameter(style, "style");

        this.context = context;
        this.docName = docName;
        this.style = style;
    }
}
