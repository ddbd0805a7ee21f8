/*
 * Base for two-state scene elements, keeping a checked flag alongside the CompoundButton view. The
 * flag starts from parameter 1 at construction, and onUpdate copies it into the view. The
 * check-change listener copies the view back into the flag and fires a CheckChange event carrying
 * the old and new state as on or off. getTitle reads the view when one exists, else the flag.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

abstract public class CheckableElement extends SceneElement
{
    protected void applyFocus(boolean gain)
    {
        // Whatever its name, this only sets the cached checked flag.
        checked = gain;
    }

    private boolean checked;

    public CheckableElement(ElementType type, PackedObject pd, String f1, int f2)
    {
        super(type, pd, f1, f2);
        // Runs after the parent constructor, so parameter 1 has already been loaded from the pack
        // when it is read.
        applyFocus(isEnabledParam(1));
    }
    public CheckableElement(ElementType type)
    {
        super(type);
        applyFocus(isEnabledParam(1));
    }

    private String stateText(boolean on)
    {
        String t;
        t = (on) ? "on" : "off";
        return t;
    }

    @Override
    public String getTitle(Context context)
    {
        // A live view is read in preference to the cached flag.
        return stateText(hasDisplay() ? ((CompoundButton) getView()).isChecked() : checked);
    }

    @Override
    public String getDescription(Context c){return null;}

    // events

    static private final EventType eventTypes[] =
            {
                    EventType.CheckChange
            };

    static private final int eventTypeStringIds[] =
            {
                    R.string.scene_event_type_check_change
            };

    @Override
    public EventType[] getEvents()
    {
        return eventTypes;
    }

    @Override
    public int[] getParamCodesAll()
    {
        return eventTypeStringIds;
    }

    @Override
    public void bindHandlers(final ElementEventListener elementEventListener, EventFilterList filters)
    {
        // Nothing is bound unless a view exists and the filters ask for CheckChange.
        if (hasDisplay() && filters.hasEvent(EventType.CheckChange))
            ((CompoundButton) getView()).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checkVal)
                {
                    // The guard suppresses the event when the view already matches the flag, as
                    // happens after onUpdate calls setChecked with the flag's own value.
                    if (checked != checkVal)
                    {
                        checked = checkVal;

                        // The old value is the inverse of the new one: unchecking gives old on,
                        // new off.
                        fireEvent(elementEventListener, EventType.CheckChange,
                                new EventExtra("%old_val", stateText(!checkVal)),
                                new EventExtra("%new_val", stateText(checkVal)));
                    }
                }
            });
    }

    @Override
    public View createView(Context c, int variation)
    {
        return new CheckBox(c);
    }

    @Override
    protected void onUpdate(Context c, TaskerDataStore pr, int flags)
    {
        CompoundButton cb = (CompoundButton) getView();
        if (cb != null)
        {
            // If the listener is bound, this call reaches it, but the equality check there keeps
            // it from firing CheckChange.
            cb.setChecked(checked);
            // flag 2: element is being edited
            if ((flags & 2) != 0)
                setDisplayStatic(true);
        }
    }

    public void setCheckedState(int state)
    {
        // Any positive state counts as checked; zero and negative values clear it.
        checked = (state > 0);
    }

    /**
     * True only for 0 and 1.
     */
    public static boolean isBinaryValue(int code){ return (code == 0 || code == 1); }

    public PackedObject createDef(String collection, int numberTypes, int flags)
    {
        PackedObject pd = new PackedObject(collection, numberTypes);
        super.saveTo(pd, flags);
        return pd;
    }

    @Override
    public String[] getValues(Resources r, int fieldIndex)
    {
        return null;
    }
}
