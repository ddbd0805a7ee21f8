/*
 * Wraps an Android NumberPicker as a scene element whose range, default, wrap-around and number
 * format come from parameters. currentValue holds the selection, is pushed into the picker on each
 * onUpdate, and is reported by getTitle when no view exists. bindHandlers coalesces change events:
 * a discrete change fires ValueSelected at once, while a scroll fires one event 200 ms after the
 * wheel stops, carrying the value from when scrolling began and the final value. setValueAndNotify
 * drives the same listener from code, so it fires only while a listener is bound.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

public class PickerElement extends SceneElement implements Describable
{
    /**
     * Labels in PickerFormat order, Normal then Prefix.
     */
    private final static int formatLabels[] =
            {
                    R.string.ml_format_normal,
                    R.string.ml_format_prefix
            };

    /**
     * Accessors use index 1 for min, 2 for max, 3 for the default, 4 for wrap-around and 5 for
     * format.
     */
    protected final static ArgTable definition =
            new ArgTable(4,
                    1, R.string.pl_name, "sename:1", 0,
                    0, R.string.pl_min, "", 0,
                    0, R.string.pl_max, "", 0,
                    0, R.string.pl_default, "", 0,
                    3, R.string.pl_wrap_around, "", 0,
                    0, R.string.pl_format, "", 0);

    /**
     * Parallel to eventTypes: the label at each index belongs to the event type at the same index.
     */
    private final static int eventLabels[] =
    {
            R.string.scene_event_type_value_selected_slider
    };
    private final static EventType[] eventTypes =
    {
            EventType.ValueSelected
    };

    /**
     * Latest value reported by the change listener; the delayed scroll-end check compares against
     * it.
     */
    private int value;
    /**
     * Bound by bindHandlers and cleared by detachViews; setValueAndNotify calls it directly.
     */
    private NumberPicker.OnValueChangeListener valueListener = null;
    private int currentValue = 0;

    @Override
    public View getView()
    { return getPicker(); }

// --- stuff ---

    public PickerElement()
    { super (ElementType.PICKER); }

    public PickerElement(PackedObject data)
    { super (ElementType.PICKER, data, getTypeName(), getTypeId()); }

    public static String getTypeName()
    { return "PickerElement"; }

    public static int getTypeId()
    { return 1; }

    @Override
    public boolean canHandle (int actionCode, int paramCode)
    { return actionCode == 3; }

    /**
     * Resolves the default parameter against the attach bundle; a result of Integer.MAX_VALUE
     * counts as no value and leaves currentValue as it is.
     */
    @Override
    public void onAttach(Context c, Bundle attachParams)
    {
        int dv = getIntParam(3).resolveValue(c, attachParams);
        if (dv != Integer.MAX_VALUE)
            setValue(dv);
    }

    @Override
    public SceneElement copy(boolean copyContents)
    { return new PickerElement(toPacked(0)); }


    @Override
    public PackedObject toPacked(int version)
    {
        PackedObject ii = new PackedObject(getTypeName(), 1);
        super.saveTo(ii, version);
        return ii;
    }

    @Override
    public String getDescription (Context c)
    { return null; }

    /**
     * Live picker value while a display exists, otherwise the stored currentValue.
     */
    @Override
    public String getTitle (Context c)
    { return String.valueOf( hasDisplay() ? getPicker().getValue() : currentValue ); }

    @Override
    public String[] getValues (Resources r, int parameterId)
    {
        String[] values = null;
        // Only the format parameter offers a list of choices; every other id gets null.
        if (parameterId == 5)
            values = ResourceStrings.getStrings (r, formatLabels);
        return values;
    }

    // ----

    public NumberPicker getPicker()
    { return (NumberPicker)getDisplay(); }

    @Override
    public View createView(Context context, int id)
    { return new NumberPicker(context); }

    @Override
    public EventType[] getEvents()
    { return eventTypes; }

    @Override
    public int[] getParamCodesAll()
    { return eventLabels; }

    // scrolling through a set of values generates a rapid series of change events. This should result in
    // one event being generated at the end containing the value when scrolling started and the final value.
    // value/currentvalue are changed by the listeners. when scrolling starts, we save current value. at the end,
    // the final value.

    private int scrollState = NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Integer.MIN_VALUE means no scroll is in progress or awaiting its delayed event; the value
     * listener uses this to tell discrete changes from scroll steps.
     */
    private int scrollStartValue = Integer.MIN_VALUE;

    @Override
    public void onUpdate(Context c, TaskerDataStore fr, int displayState)
    {
        NumberPicker np = getPicker();

        // The range is set before currentValue is applied at the end, so the value meets the new
        // bounds.
        np.setMinValue(getMin());
        np.setMaxValue(getMax());

        boolean staticDisplay = ((displayState & 2) != 0);
        setDisplayStatic(staticDisplay);
        np.setEnabled(!staticDisplay);

        // Only the first child whose class is exactly TextView is enlarged; subclasses such as
        // EditText do not match.
        for (int i = 0; i < np.getChildCount(); i++)
        {
            View v = np.getChildAt(i);
            if (v.getClass() == TextView.class)
            {
                ((TextView) v).setTextSize(30);
                break;
            }
        }

        np.setFormatter(new NumberPicker.Formatter()
                        {
                            @Override
                            public String format (int value)
                            {
                                String result = String.valueOf(value);
                                if (getFormat() == PickerFormat.Prefix)
                                {
                                    // Prefix pads with zeros to the digit count of max: with max
                                    // 100, 7 shows as 007, while Normal shows 7.
                                    int places = String.valueOf(getMax()).length();
                                    while (result.length() < places)
                                        result = "0" + result;
                                }
                                return result;
                            }
                        }
        );
        // A static display locks text entry; otherwise wrap-around follows parameter 4.
        if (staticDisplay)
            styleEditTexts();
        else
            np.setWrapSelectorWheel(isEnabledParam(4));
        np.setValue(currentValue);
    }

    private void styleEditTexts()
    {
        for (int i = 0; i < getPicker().getChildCount(); i++)
        {
            View child = getPicker().getChildAt(i);
            Class childClass = child.getClass();
            // Matches EditText and its direct subclasses only, one level deep.
            if (childClass == EditText.class || (childClass.getSuperclass() == EditText.class))
                EditTextElement.disableEditing((EditText)child);
        }
    }

    @Override
    public void bindHandlers (final ElementEventListener eventTarget, EventFilterList efl)
    {
        getPicker().setOnScrollListener
        (
            new NumberPicker.OnScrollListener()
            {
                @Override
                public void onScrollStateChange(final NumberPicker view, int newScrollState)
                {
                    // With the picker at 5 flung to 9, 5 is recorded when scrolling starts, the
                    // steps 6 to 9 fire nothing, and 200 ms after idle one event reports 5 and 9;
                    // a fling that ends back at 5 fires nothing.
                    if (newScrollState == SCROLL_STATE_IDLE)
                    {
                        // scrolling stopped: fire the event after a short delay
                        view.postDelayed
                        (
                            new Runnable()
                            {
                                public void run()
                                {
                                    if (scrollStartValue != value)
                                        fireEvent
                                        (
                                            eventTarget,
                                            EventType.ValueSelected,
                                            new EventExtra("%old_val", scrollStartValue),
                                            new EventExtra("%new_val", value)
                                        );

                                    // The reset comes after the delay, so value changes arriving
                                    // during those 200 ms are not fired on their own.
                                    scrollStartValue = Integer.MIN_VALUE;
                                }
                            },
                            200
                        );
                    }
                    else
                    {
                        // Only the move out of idle records the start value, so switching between
                        // touch scroll and fling keeps the first one.
                        if (scrollState == SCROLL_STATE_IDLE)
                            // starting scrolling
                            scrollStartValue = view.getValue();
                    }

                    scrollState = newScrollState;
                }
            }
        );

        valueListener =
        new NumberPicker.OnValueChangeListener()
        {
            public void onValueChange (NumberPicker picker, int oldValue, int newValue)
            {
                value = newValue;
                // Fires at once only when idle with no scroll pending; during a scroll the delayed
                // event reports the change instead.
                if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE && scrollStartValue == Integer.MIN_VALUE)
                    // discrete change
                    fireEvent(eventTarget, EventType.ValueSelected, new EventExtra("%old_val", oldValue), new EventExtra("%new_val", newValue));

                currentValue = newValue;
            }
        };
        getPicker().setOnValueChangedListener(valueListener);
    }

    /**
     * The stored format integer indexes PickerFormat, so 0 is Normal and 1 is Prefix, and any
     * other value throws ArrayIndexOutOfBoundsException.
     */
    public PickerFormat getFormat()
    { return PickerFormat.values()[getIntParam(5).getValue()]; }
    public int getMax()
    { return getIntValue(2); }
    public int getMin()
    { return getIntValue(1); }
    /**
     * Equal values return early. With a bound listener this takes the same path as a user change
     * and can fire ValueSelected; the picker only shows the new value after the next onUpdate.
     */
    public void setValueAndNotify (int newValue)
    {
        if (currentValue == newValue)
            return;

        NumberPicker picker = getPicker();
        if (valueListener != null && picker != null)
            valueListener.onValueChange(picker, currentValue, newValue);
        setValue(newValue);
    }
    public void setValue (int newValue)
    { currentValue = newValue; }

    @Override
    public void detachViews()
    {
        // Clearing the listener stops setValueAndNotify from firing events until bindHandlers runs
        // again.
        valueListener = null;
        super.detachViews();
    }

    /**
     * Constant order must match formatLabels and the stored format integers.
     */
    public enum PickerFormat { Normal, Prefix }

    @Override
    protected final ArgTable getArgTable() { return definition; }
}
