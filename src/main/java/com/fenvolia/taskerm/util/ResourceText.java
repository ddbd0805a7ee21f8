/*
 * Builds a Text from a string resource id and keeps the id's entry name as its key.
 */
package com.fenvolia.taskerm.util;

import android.content.Context;

/**
 * Text taken from a string resource. Its key is the resource's name, so a choice stored under it
 * holds in every language.
 */
public final class ResourceText extends Text {
    private final String key;

    public ResourceText(Context context, int resId) {
        super(TaskerExtensions.getFormattedString(resId, context, new Object[0]));
        // getResourceEntryName gives the bare name, such as "ok" for R.string.ok, and throws
        // Resources.NotFoundException for an unknown id.
        this.key = context.getResources().getResourceEntryName(resId);
    }

    @Override
    public String getKey() {
        return this.key;
    }
}
