/*
 * Counts how often each tip or warning is requested, using a shared preferences file, and shows it
 * only on the call whose count equals the requested appearance. Tips appear as a toast and
 * warnings as a message dialog. The preference key comes from getCountKey, so disableTip and
 * hasBeenShown work on the same counter that showCounted updates.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class TipCounter {

    private static final int[] titleIds = new int[]{
            R.string.tip_dialog_title,
            R.string.warning_dialog_title
    };

    public static boolean showTip(Context context, int titleIndex, int tipResourceId, int appearance) {
        return showCounted(context, true, titleIndex, tipResourceId, appearance);
    }

    public static boolean showTipOnce(Context context, int tipResourceId) {
        return showWarning(context, 0, tipResourceId, 1);
    }

    public static boolean showWarning(Context context, int titleIndex, int tipResourceId, int appearance) {
        return showCounted(context, false, titleIndex, tipResourceId, appearance);
    }

    public static void disableTip(Context context, int tipResourceId) {
        context.getSharedPreferences(Constants.actionInoffy,
                0).edit().putInt(
                getCountKey(context, tipResourceId),
                Integer.MAX_VALUE
        ).commit();
    }

    /**
     * Returns true once any counted call or disableTip has stored a value, even if the tip never
     * actually appeared.
     */
    public static boolean hasBeenShown(Context context, int tipResourceId) {
        SharedPreferences preferences = context
                .getSharedPreferences(
                        Constants.actionInoffy,
                        0);
        boolean contains = preferences.contains(getCountKey(context, tipResourceId));
        return contains;
    }

    private static boolean showCounted(Context context, boolean inOut, int titleIndex, int tipResourceId, int appearance) {
        // Index 0 (the tip title) is controlled by isTpEnabled, and when that is off nothing is
        // counted or shown; titleIndex must be 0 or 1 to index titleIds.
        if (titleIndex == 0 && !com.fenvolia.taskerm.util.TaskerPrefsKt.isTpEnabled(context))
            return false;
        boolean shown = false;
        String key = getCountKey(context, tipResourceId);
        SharedPreferences preferences = context.getSharedPreferences(Constants.actionInoffy, 0);
        // The count is increased and saved before the check, so every call counts once; for
        // example, appearance 3 shows only on the third call. The MAX_VALUE stored by disableTip
        // wraps to Integer.MIN_VALUE here, so a positive appearance is not reached again for over
        // four billion calls.
        int count = preferences.getInt(key, 0);
        count++;
        preferences.edit().putInt(key, count).commit();
        if (count == appearance) {
            shown = true;
            int titleResId = titleIds[titleIndex];
            String message = ResourceStrings.lookupString(context.getResources(), tipResourceId);
            String title = ResourceStrings.getFormattedString(context, titleResId);
            // For warnings, context must be an Activity because of the cast.
            if (inOut) {
                AppUtil.showToast(context, title + "\n\n" + message);
            } else
                BluetoothCompat.showMessageDialog((Activity) context, titleResId, message
                );
        }
        return shown;
    }

    /**
     * The key is built from the resolved tip title and a hash of the tip's text, so it changes
     * whenever those strings change, for example in another locale.
     */
    public static String getCountKey(Context context, int tipResourceId) {
        return ResourceStrings.getFormattedString(context, R.string.tip_dialog_title) + String.valueOf(AppUtil.javaHashCode(ResourceStrings.getFormattedString(context, tipResourceId)));
    }
}
