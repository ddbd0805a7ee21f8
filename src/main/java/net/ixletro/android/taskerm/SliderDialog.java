/*
 * Shows a seek bar whose progress is an offset from min, reporting live values while the user
 * drags and the final value when the touch ends.
 */
package net.ixletro.android.taskerm;

import android.app.Dialog;
import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Dialog with a slider for picking a value between a minimum and a maximum.
 */

public class SliderDialog extends Dialog {

    public interface SliderListener {
        public void onValueChanged(int value);
        public void onValueCommitted(int value);
    }

    public SliderDialog(Context c) {
        super(c);
        setContentView(R.layout.slider_dialog);
    }

    /**
     * The bar runs from 0 to max - min, and every reported value adds min back. Example: min 10,
     * max 30, value 15 gives max 20 and progress 5, and dragging to 12 reports 22. setMax comes
     * before setProgress so the start value is not clamped by the bar's previous maximum. Changes
     * are passed on only for user moves, so the initial setProgress does not fire onValueChanged.
     */
    public SliderDialog configure(int titleId, int value, final int min, int max, final SliderListener sl) {
        setTitle(ResourceStrings.getFormattedString(getContext(), titleId));
        final TextView tvName = (TextView) findViewById(R.id.text);
        final SeekBar sb = (SeekBar) findViewById(R.id.seeker);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                    if (fromUser) {
                        tvName.setText(String.valueOf(min + value));
                        sl.onValueChanged(min + value);
                    }
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                    sl.onValueCommitted(min + seekBar.getProgress());
                }
            });
        sb.setMax(max - min);
        sb.setProgress(value - min);

        tvName.setText(String.valueOf(value));

        setCanceledOnTouchOutside(true);

        return this;
    }
}
