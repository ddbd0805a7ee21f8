package net.ixletro.android.taskerm;

import android.content.Context;

/**
 * A string resolved from a string resource, optionally formatted with either a literal argument or the text of
 * a second string resource. Also holds an associated action object.
 */
public class ResourceText {
    /**
     * -1 marks "no resource"; hasResId and copyFrom test for exactly this value.
     */
    int resId = -1;
    String formatArg = null;
    int argResId = -1;

    Object action = null;

    public boolean hasResId() {
        return resId != -1;
    }

    public String resolve(Context context) {
        String s;
        if (formatArg != null)
            s = ResourceStrings.getFormattedString(context, resId, formatArg);
        else if (argResId != -1)
            s = ResourceStrings.getFormattedString(context, resId, ResourceStrings.getFormattedString(context, argResId));
        else
            s = ResourceStrings.getFormattedString(context, resId);
        return s;
    }

    /**
     * Copies only when the source has a resource id, so a blank source leaves this one untouched.
     * Returns true while this object still has no id.
     */
    public boolean copyFrom(ResourceText r) {
        if (r.resId != -1) {
            resId = r.resId;
            formatArg = r.formatArg;
            argResId = r.argResId;
        }
        return !hasResId();
    }

    /**
     * Throws ClassCastException if action holds anything other than a TaskerItem; returns null
     * when unset.
     */
    public TaskerItem getAction() {
        return (TaskerItem) action;
    }
}
