/*
 * Wraps SDK-level checks against Build.VERSION.SDK_INT, plus dp-to-pixel and text helpers.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Checks of the device's SDK level and small conversions that the compat classes share.
 */
public class Util {

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isApi24OrLater() {
        return getSdkInt() >= 24;
    }

    public static boolean isApi26OrLater() {
        return getSdkInt() >= 26;
    }

    /**
     * True on any level below 26, the negation of isApi26OrLater.
     */
    public static boolean isBelowOreo() {
        return !isApi26OrLater();
    }

    /** A switch's thumb and track take a tint list from Marshmallow on. */
    public static boolean canTintSwitch() {
        return getSdkInt() >= 23;
    }

    private static int dpToPx(Context context, int dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Scales by the display density and rounds: 10 dp at density 1.5 gives 15 px, and 3 dp
        // gives 4.5, which rounds to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm));
    }

    /**
     * Height and width use the same density conversion.
     */
    public static int toHeightPx(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int toWidthPx(Context context, int dp) {
        return dpToPx(context, dp);
    }

    /** Null stays null. */
    public static String charSequenceToString(CharSequence cs) {
        return (cs == null) ? null : cs.toString();
    }

    /**
     * Returns the resource string for resId from the context.
     */
    public static String getText(Context context, int resId) {
        return context.getString(resId);
    }
}
