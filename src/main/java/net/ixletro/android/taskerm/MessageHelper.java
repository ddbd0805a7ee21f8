/*
 * Passes messages through to AppUtil, except a type 2 message with a live activity, which is shown
 * here as an AlertDialog.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

/**
 * Shows a message to the user by its type: 0 a short toast, 1 a long toast, 2 a dialog (a long
 * toast where no activity can host the dialog).
 */
public class MessageHelper {

    public static void showFormattedError(Context context, String message) {
        AppUtil.showFormattedError(context, message);
    }

    public static void showMessageDialog(Context context, String title, String message, int type) {
        // A finishing activity can't host the dialog, so type 2 then falls through to AppUtil.
        if (type == 2 && context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        } else {
            // Type 0 stays 0. Every other type, including 2 without a usable activity, is passed
            // as 1.
            AppUtil.showMessageDialog(context, title, message, (type == 0) ? 0 : 1);
        }
    }
}
