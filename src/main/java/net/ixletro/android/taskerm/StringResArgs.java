package net.ixletro.android.taskerm;

import android.content.Context;

/**
 * Contains a resource id and an array of parameters to substitute in it as strings
 */

public class StringResArgs {
    public int resId;
    public String[] args;

    public StringResArgs(int resIdIn, String[] argsIn) {
        resId = resIdIn;
        args = argsIn;
    }

    /**
     * This replaces args with a new array that includes s.
     */
    public void addArg(String s) {
        this.args = AppUtil.prependString(s, args);
    }

    public void logFormatted(Context ctx, String tag) {
        Logger.log(tag, ResourceStrings.getFormattedString(ctx, resId, (Object[]) args));
    }

    public void showToast(Context ctx) {
        AppUtil.showShortMessageRes(ctx, resId, (Object[]) args);
    }
}
