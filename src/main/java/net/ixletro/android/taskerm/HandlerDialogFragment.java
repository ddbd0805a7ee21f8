/*
 * Base for dialog fragments that report results as messages to a Handler passed to the
 * constructor. A fragment recreated by FragmentManager has no handler, so subclasses call
 * checkHandler and the fragment dismisses itself. Cancelling and saving state both report message
 * 99, and the dialog is not kept alive across a state save.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

/**
 * Fragment that shows a dialog and sends msgs to a Handler,
 * msg.what == 99 for cancel
 */

public abstract class HandlerDialogFragment extends DialogFragment {
    protected Handler handler = null;

    // Fragments need parameterless ctor for FragmentManager's instantiation
    public HandlerDialogFragment() { super(); }
    public HandlerDialogFragment(Handler handlerIn) { super(); handler = handlerIn; }

    /**
     * Returns false and dismisses when no handler is set, and subclasses should then skip building
     * their dialog.
     */
    protected boolean checkHandler(Bundle savedInstanceState) {
        if (handler == null) {
            this.dismissAllowingStateLoss();
            return false;
        }

        return true;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Sent after 300 ms rather than at once.
        if (handler != null) handler.sendEmptyMessageDelayed(99, 300);
    }

    public static void setAdjustResize(Dialog dialog) {
        // Sets the dialog window to keep the soft keyboard hidden.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public void showSafely(Activity a, String tag) {
        try {
            // show throws IllegalStateException when called after the activity has saved its
            // state; here that exception is only logged.
            show(a.getFragmentManager(), tag);
        } catch (IllegalStateException e) {
            Logger.logError("MDF", "myShow", e);
        }
    }

    protected void applyDefaultPadding(View v) {
        applyPadding(v, 10);
    }

    protected void applyPadding(View v, int pad) {
        // The value is converted by ThemeUtils.getThemeAccentValue before being applied to all
        // four sides.
        pad = ThemeUtils.getThemeAccentValue(pad);
        v.setPadding(pad, pad, pad, pad);
    }

    /**
     * For callers that must supply a Handler but ignore its messages.
     */
    public static Handler createNoOpHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // report a cancel to the handler
        if (handler != null) handler.sendEmptyMessage(99);

        // Dismissed so the dialog is not restored without its handler.
        this.dismissAllowingStateLoss();
    }
}
