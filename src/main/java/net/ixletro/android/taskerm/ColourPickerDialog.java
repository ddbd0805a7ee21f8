/*
 * Shows a dialog for picking a colour through four linked inputs: a hue strip, a saturation/value
 * square, a seek bar whose progress is the alpha, and a hex text field. Every input writes the
 * shared hue, saturation and value fields and recomputes colour, then refreshes the preview
 * swatch, the sample text and, unless the hex field itself changed, the hex text. acquireTouch
 * lets one input update at a time, so the programmatic changes it makes to the other inputs do not
 * loop back through their listeners. The result goes to the Handler as message 0 carrying
 * "colour", or as empty message 1 on cancel.
 */
package net.ixletro.android.taskerm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColourPickerDialog extends HandlerDialogFragment {

    // sizing of the hue slider and colour swatch
    private float sizeDp = 200.0f;
    /**
     * Pixel size of one dp unit and of the full strip and square; every touch coordinate is scaled
     * by sizePx.
     */
    private float unitPx, sizePx;

    /**
     * colour is the current pick; initialColour is only saved and restored.
     */
    private int initialColour, colour;
    /**
     * HSV components shared by all listeners: hue in degrees from 0 to 360, saturation and value
     * from 0 to 1.
     */
    private float hue, saturation, value;

    /**
     * Guard for acquireTouch; false while one input's update is in progress.
     */
    private boolean touchEnabled = true;

    /**
     * Used when the fragment is recreated; it leaves unitPx and sizePx unset, and onCreateDialog
     * computes them again.
     */
    public ColourPickerDialog()
    {
    }

    @SuppressLint("ValidFragment")
    public ColourPickerDialog(Context context, Handler handler)
    {
        super(handler);
        this.unitPx = context.getResources().getDimension(R.dimen.ambilwarna_satudp);
        this.sizePx = sizeDp * unitPx;
    }

    /**
     * The starting colour is stored in the arguments under "colour", which onCreateDialog reads on
     * first creation.
     */
    public static ColourPickerDialog newInstance(Context c, Handler h, int colour)
    {
        ColourPickerDialog dlg = new ColourPickerDialog(c, h);

        Bundle args = new Bundle();
        args.putInt("colour", colour);
        dlg.setArguments(args);

        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        checkHandler(savedInstanceState);

        Bundle args = getArguments();

        // First creation reads the argument; a restore reads the values saved under "c" and "o"
        // instead, so edits survive recreation.
        if (savedInstanceState == null)
        {
            colour = args.getInt("colour");
            initialColour = colour;
        }
        else
        {
            colour = savedInstanceState.getInt("c");
            initialColour = savedInstanceState.getInt("o");
        }

        final Activity activity = getActivity();
        unitPx = activity.getResources().getDimension(R.dimen.ambilwarna_satudp);
        sizePx = sizeDp * unitPx;

        View root = LayoutInflater.from(activity).inflate(
                R.layout.ambilwarna_dialog, null);

        // This seek bar is the alpha control: setColourState sets its progress from the colour's
        // alpha, and colourFromHue uses its progress as alpha.
        final SeekBar viewHue = (SeekBar) root.findViewById(R.id.alpha_seeker);
        final AmbilWarnaKotak viewKotak = ((AmbilWarnaKotak) root.findViewById(R.id.ambilwarna_viewKotak));
        final View viewNewColour = root.findViewById(R.id.ambilwarna_warnaBaru);
        final TextView viewExampleText = root.findViewById(R.id.example_text);
        final View viewHue2 = root.findViewById(R.id.ambilwarna_viewHue);

        final EditText viewHexText = root.findViewById(R.id.spec_text);

        ((TextView) root.findViewById(R.id.spec_label)).
                setText(ResourceStrings.getFormattedString(activity, R.string.pl_text_value));

        ((TextView) root.findViewById(R.id.alpha_label)).
                setText(ResourceStrings.getFormattedString(activity, R.string.pl_image_alpha));

        viewKotak.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        // Sets the controls and preview from the starting colour before any listener is attached,
        // so these calls trigger no listener.
        setColourState(viewHue, viewKotak, colour);
        updatePreview(viewNewColour, viewExampleText, viewHexText, colour);

        viewExampleText.setText(ResourceStrings.getFormattedString(activity, R.string.dc_colour_picker_sample_text));

        viewHue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser)
            {
                // Declines when another input holds the guard, so that the seek bar move made by
                // setColourState after a hex edit does not recompute the colour again.
                if (acquireTouch(seekBar))
                {
                    colour = colourFromHue(progress);
                    updatePreview(viewNewColour, viewExampleText, viewHexText, colour);
                }
            }
        });


        final View.OnTouchListener touchListener;
        viewHue2.setOnTouchListener(touchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_MOVE ||
                        event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_UP)
                {

                    // Maps the vertical position to hue, from 360 at the top down to 0 at the
                    // bottom, with y clamped into the strip.
                    float y = event.getY();
                    if (y < 0.f)
                        y = 0.f;
                    if (y > sizePx)
                        y = sizePx - 1E-3f;
                    // Example with sizePx 400: y 100 gives 360 - 0.9 * 100 = 270, and y 0 gives
                    // 360, which wraps to 0 below. Clamping to just under sizePx keeps the bottom
                    // value above 0.
                    hue = 360.f - 360.f / sizePx * y;
                    if (hue == 360.f)
                        hue = 0.f;
                    // Keeps the seek bar's alpha and the current saturation and value; only the
                    // hue changes.
                    colour = colourFromHue(viewHue.getProgress());

                    //update view
                    acquireTouch(v);
                    // The guard result is ignored, so this touch always updates, but holding the
                    // guard makes the hex field's text change, caused by updatePreview, skip its
                    // own reparse.
                    viewKotak.setHue(hue);
                    updatePreview(viewNewColour, viewExampleText, viewHexText, colour);

                    return true;
                }

                return false;
            }
        });

        viewKotak.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_MOVE ||
                        event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_UP)
                {
                    float x = event.getX();
                    float y = event.getY();
                    if (x < 0.f)
                        x = 0.f;
                    if (x > sizePx)
                        x = sizePx;
                    if (y < 0.f)
                        y = 0.f;
                    if (y > sizePx)
                        y = sizePx;

                    // Example with sizePx 400: x 100 and y 300 give saturation 0.25 and value
                    // 0.25; the left edge is unsaturated and the top is full value.
                    saturation = 1.f / sizePx * x;
                    value = 1.f - (1.f / sizePx * y);

                    colour = colourFromHue(viewHue.getProgress());
                    acquireTouch(v);
                    updatePreview(viewNewColour, viewExampleText, viewHexText, colour);

                    return true;
                }

                return false;
            }
        });

        viewHexText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                String hex = s.toString();
                if (HexColorUtils.isValidColor(hex))
                {
                    // Only a valid hex string is applied; if another input holds the guard, this
                    // text change came from updatePreview and is ignored.
                    if (acquireTouch(viewHexText))
                    {
                        colour = HexColorUtils.hexToColor(hex);
                        setColourState(viewHue, viewKotak, colour);
                        // Passes null for the hex field so the text the user is typing is not
                        // rewritten.
                        updatePreview(viewNewColour, viewExampleText, null, colour);
                    }
                    // The text colour shows validity: primary when valid, secondary otherwise.
                    viewHexText.setTextColor(ThemeUtils.getPrimaryTextColour(activity));
                }
                else
                {
                    viewHexText.setTextColor(ThemeUtils.getSecondaryTextColour(activity));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        // stop initial focus going to the hex field, which would bring up the keyboard
        viewHexText.clearFocus();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(root);

        builder.setPositiveButton(
                ResourceStrings.getFormattedString(activity, R.string.button_label_ok),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        notifyColour(colour);
                    }
                });

        // Cancel sends empty message 1 instead of a colour.
        builder.setNegativeButton(
                ResourceStrings.getFormattedString(activity, R.string.button_label_cancel),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        handler.sendEmptyMessage(1);
                    }
                });

        final AlertDialog dialog = builder.create();
        // Pans instead of resizing for the keyboard, and keeps the keyboard hidden at first.
        dialog.getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        viewHexText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean handled = false;
                // Done with a valid hex value sends that parsed colour directly and then
                // dismisses; an invalid value shows an error and leaves the dialog open.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    handled = true;
                    final String hex = v.getText().toString();
                    if (HexColorUtils.isValidColor(hex))
                    {
                        notifyColour(HexColorUtils.hexToColor(hex));

                        // dismiss only after the colour has been sent
                        viewHexText.post(new Runnable()
                        {
                            @Override
                            public void run()

                            {
                                dialog.dismiss();
                            }
                        });
                        return false;
                    }
                    else
                        AppUtil.showErrorRes(activity, R.string.f_bad_colour, hex);

                }
                return handled;
            }
        });

        return dialog;
    }

    /**
     * Lets the first caller through and blocks the others until the runnable posted to v's message
     * queue runs. That happens after the current event and any listener calls it triggers
     * synchronously have finished.
     */
    private boolean acquireTouch(final View v)
    {
        if (touchEnabled)
        {
            touchEnabled = false;
            v.post(new Runnable()
            {
                @Override
                public void run()
                {
                    touchEnabled = true;
                }
            });
            return true;
        }
        else
            return false;
    }


    /**
     * Sends message 0 with the colour in its data under "colour"; nothing is sent when the handler
     * is null.
     */
    private void notifyColour(int c)
    {
        if (handler != null)
        {
            Message m = handler.obtainMessage();
            m.what = 0;
            Bundle b = new Bundle();
            b.putInt("colour", c);
            m.setData(b);
            handler.sendMessage(m);
        }
    }

    /**
     * Keys "o" and "c" must match those read in onCreateDialog.
     */
    @Override
    public void onSaveInstanceState(Bundle b)
    {
        super.onSaveInstanceState(b);
        b.putInt("o", initialColour);
        b.putInt("c", colour);
    }

    public void show(Activity a)
    {
        showSafely(a, "colourpicker");
    }

    /**
     * The int argument is the alpha passed to Color.HSVToColor, combined with the shared hue,
     * saturation and value fields.
     */
    private int colourFromHue(int hue)
    {
        return Color.HSVToColor(hue, new float[]{this.hue, saturation, value});
    }

    /**
     * Splits c into the shared HSV fields, then moves the seek bar to c's alpha and the square to
     * its hue.
     */
    private void setColourState(SeekBar viewHue, AmbilWarnaKotak viewKotak, int c)
    {
        float hsv[] = new float[3];
        Color.colorToHSV(c, hsv);
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];
        viewHue.setProgress(Color.alpha(c));
        viewKotak.setHue(hue);
    }

    /**
     * A null hexText leaves the hex field untouched.
     */
    private void updatePreview(View newColourView, TextView sampleText, EditText hexText, int c)
    {
        newColourView.setBackgroundColor(c);
        sampleText.setTextColor(c);
        if (hexText != null)
            AppUtil.replaceText(hexText, HexColorUtils.colorToHexWithHash(c, false));
    }
}
