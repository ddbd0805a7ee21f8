/*
 * Builds a dialog with four number pickers for days, hours, minutes and seconds. The timer travels
 * in the fragment arguments as a packed Bundle, and onCreateDialog unpacks a fresh copy each time
 * the dialog is built. The pickers are filled from either the initial time or the time left. On
 * OK, the copy is updated and sent back through the handler, packed into a Bundle. The pickers
 * field is shared between onCreateDialog, which fills it, and the OK listener, which reads it, so
 * the listener only works after the dialog has been created.
 */
package net.ixletro.android.taskerm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Sets a timer's days, hours, minutes and seconds. OK sends what 0 with the timer, packed, in the
 * bundle "timer"; cancelling sends what 99. With setInitial the fields show and set the initial
 * time and the timer is reset to it; else they show and set the time left.
 */
public class TimerDialog extends HandlerDialogFragment {

    /**
     * Parallel to MAXIMA and pickers; index 0 is days through index 3, seconds.
     */
    private static final int[] LABELS = {R.string.pl_days, R.string.pl_hours, R.string.pl_minutes, R.string.pl_seconds};
    /**
     * Upper bounds of the pickers: up to 99 days, with hours, minutes and seconds capped at their
     * clock limits.
     */
    private static final int[] MAXIMA = {99, 23, 59, 59};

    private final NumberPicker[] pickers = new NumberPicker[4];

    public TimerDialog() {
    }

    @SuppressLint("ValidFragment")
    public TimerDialog(Handler handler) {
        super(handler);
    }

    /** A null title shows the timer widget's own title. */
    public static TimerDialog newInstance(Context context, Handler handler, String title, TaskTimer timer, boolean setInitial) {
        TimerDialog dialog = new TimerDialog(handler);
        Bundle args = new Bundle();
        // A null title is replaced by the formatted timer-widget string.
        args.putString("title", title == null ? ResourceStrings.getFormattedString(context, R.string.an_timer_widget_set) : title);
        // The timer is stored packed so it survives in the arguments across recreation.
        args.putBundle("timer", timer.toPackedObject(0).toBundle());
        args.putBoolean("initial", setInitial);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        checkHandler(savedInstanceState);
        final Activity activity = getActivity();
        final Bundle args = getArguments();
        // A fresh copy is unpacked from the arguments, so only OK sends changes back, and changes
        // are never made to the caller's object.
        final TaskTimer timer = new TaskTimer(new PackedObject(args.getBundle("timer")));
        final boolean setInitial = args.getBoolean("initial");
        // the time left, split into fields as a new timer's initial time
        TaskTimer shown = setInitial ? timer : new TaskTimer(timer.getTotalSeconds());
        int[] values = {shown.getInitialDays(), shown.getInitialHours(), shown.getInitialMinutes(), shown.getInitialSeconds()};

        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        applyDefaultPadding(row);
        for (int i = 0; i < pickers.length; i++) {
            LinearLayout column = new LinearLayout(activity);
            column.setOrientation(LinearLayout.VERTICAL);
            TextView label = new TextView(activity);
            label.setText(ResourceStrings.getFormattedString(activity, LABELS[i]));
            column.addView(label);
            pickers[i] = new NumberPicker(activity);
            pickers[i].setMinValue(0);
            pickers[i].setMaxValue(MAXIMA[i]);
            // Values above a picker's maximum are clamped: 120 days shows as 99, and OK would then
            // write 99.
            pickers[i].setValue(Math.min(values[i], MAXIMA[i]));
            column.addView(pickers[i]);
            // Width 0 with weight 1 splits the row evenly among the four columns.
            row.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }

        return new AlertDialog.Builder(activity)
                .setTitle(args.getString("title"))
                .setView(row)
                .setPositiveButton(ResourceStrings.getFormattedString(activity, R.string.button_label_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int d = pickers[0].getValue(), h = pickers[1].getValue(), m = pickers[2].getValue(), s = pickers[3].getValue();
                        if (setInitial) {
                            // The initial time is set first and the timer then reset to it, so its
                            // running time equals the new initial time.
                            timer.setInitialTime(d, h, m, s);
                            timer.resetToInitial();
                        } else
                            timer.setTime(d, h, m, s);
                        // what 0 carries the updated timer under "timer" in the message data.
                        Message message = handler.obtainMessage(0);
                        Bundle data = new Bundle();
                        data.putBundle("timer", timer.toPackedObject(0).toBundle());
                        message.setData(data);
                        handler.sendMessage(message);
                    }
                })
                .setNegativeButton(ResourceStrings.getFormattedString(activity, R.string.button_label_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel sends what 99 with no data.
                        handler.sendEmptyMessage(99);
                    }
                })
                .create();
    }

    public void show(Activity activity) {
        // Shows the dialog under the fragment tag "timer".
        showSafely(activity, "timer");
    }
}
