/*
 * Builds an options dialog in code from the arguments that create stores under p, s and c, and
 * reports the result through the fragment's handler. The spinner position is the repeat type, the
 * check box is the stay-awake flag, and the number picker is the priority. The picker is shown
 * only when the given priority is not -1; otherwise -1 goes back unchanged. checkHandler runs
 * first, with the saved state, before any view is built.
 */
package net.ixletro.android.taskerm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * A task's options: what happens when it is started while it runs (the repeat type), whether it
 * keeps the device awake and, unless the priority given is -1, its priority. OK sends what 0 with
 * "s" (stay awake), "c" (repeat type) and "p" (priority); cancelling sends what 99.
 */
public class TaskOptionsDialog extends HandlerDialogFragment {

    /**
     * Highest priority the picker offers; a larger stored priority is shown as this value.
     */
    private static final int MAX_PRIORITY = 50;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; the
     * options travel in the arguments bundle.
     */
    public TaskOptionsDialog() {
    }

    @SuppressLint("ValidFragment")
    public TaskOptionsDialog(Handler handler) {
        super(handler);
    }

    /**
     * The options go into the arguments bundle rather than fields, so they are still there after
     * the fragment is recreated.
     */
    public static TaskOptionsDialog create(Activity activity, Handler handler, int priority, boolean stayAwake, int repeatType) {
        TaskOptionsDialog dialog = new TaskOptionsDialog(handler);
        Bundle args = new Bundle();
        args.putInt("p", priority);
        args.putBoolean("s", stayAwake);
        args.putInt("c", repeatType);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        checkHandler(savedInstanceState);
        final Activity activity = getActivity();
        final Bundle args = getArguments();

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        applyDefaultPadding(root);

        final Spinner repeatType = new Spinner(activity);
        repeatType.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item,
                activity.getResources().getStringArray(R.array.macroedit_repeat_type_select)));
        // The repeat type is used directly as the spinner position, so its values follow the order
        // of the string array.
        repeatType.setSelection(args.getInt("c"));
        root.addView(repeatType);

        final CheckBox stayAwake = new CheckBox(activity);
        stayAwake.setText(ResourceStrings.getFormattedString(activity, R.string.task_stay_awake));
        stayAwake.setChecked(args.getBoolean("s"));
        root.addView(stayAwake);

        final NumberPicker priority = new NumberPicker(activity);
        // -1 hides the label and the picker. The picker is still created, because the OK listener
        // refers to it.
        if (args.getInt("p") != -1) {
            TextView label = new TextView(activity);
            label.setText(ResourceStrings.getFormattedString(activity, R.string.pl_priority));
            root.addView(label);
            priority.setMinValue(0);
            priority.setMaxValue(MAX_PRIORITY);
            // Example: a stored priority of 70 opens at 50, and confirming sends back 50.
            priority.setValue(Math.min(args.getInt("p"), MAX_PRIORITY));
            root.addView(priority);
        }

        return new AlertDialog.Builder(activity)
                .setView(root)
                .setPositiveButton(ResourceStrings.getFormattedString(activity, R.string.button_label_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Message message = handler.obtainMessage(0);
                        Bundle data = new Bundle();
                        data.putBoolean("s", stayAwake.isChecked());
                        data.putInt("c", repeatType.getSelectedItemPosition());
                        // When the picker was hidden, the caller gets back the -1 it passed in.
                        data.putInt("p", args.getInt("p") == -1 ? -1 : priority.getValue());
                        message.setData(data);
                        handler.sendMessage(message);
                    }
                })
                .setNegativeButton(ResourceStrings.getFormattedString(activity, R.string.button_label_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel carries no data, only what 99.
                        handler.sendEmptyMessage(99);
                    }
                })
                .create();
    }

    public void show(Activity activity) {
        // Shown under the tag "taskoptions".
        showSafely(activity, "taskoptions");
    }
}
