/*
 * Scene button element that shows a MyButton with an optional label and an icon loaded from its
 * click action, and saves and restores itself through a PackedObject. onUpdate pushes the current
 * parameters into the view: it places and loads the icon, chooses the background, then hands text
 * work to the parent's updateText. copy builds a new element from toPacked, so only what saveTo
 * writes is carried over. The fake-click pair recolours the background while pressed and then puts
 * the standard drawable back.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;

import java.util.Set;

public class ButtonElement extends TextElement2 implements Describable
{
    @Override
    public View getView()
    {
        return getButton();
    }

    public ButtonElement()
    {
        super(ElementType.BUTTON);

        // Only the no-argument constructor sets this colour string; a button unpacked through the
        // other constructor does not get it here.
        setColorString("#FF000000");
    }

    @Override
    protected boolean supportsFakeClick()
    {
        // Before returning true, this repaints the button background with the colour from
        // GridSizes; onFakeClickEnd later restores the drawable.
        getButton().setBackgroundColor(GridSizes.getColor(getButton().getContext()));
        return true;
    }

    @Override
    protected void onFakeClickEnd()
    {
        View b = getButton();
        // The view may be gone by the time the fake click ends, so a null display is skipped.
        if (b != null)
            b.setBackgroundResource(R.drawable.cust_button_holo_dark); // better way to reset?
    }

    @Override
    public SceneElement copy(boolean shallow)
    {
        // Copies by packing with flags 0 and unpacking into a new instance; the shallow argument
        // is not consulted.
        return new ButtonElement(toPacked(0));
    }

    /**
     * The resetArrays() and hasScrollView() pair must match what toPacked writes
     * ("ButtonElement", 3).
     */
    public ButtonElement(PackedObject pd)
    {
        super(ElementType.BUTTON, pd, resetArrays(), hasScrollView());
    }

    @Override
    public PackedObject toPacked(int flags)
    {
        PackedObject pd = new PackedObject(resetArrays(), 3);
        super.saveTo(pd, flags);
        return pd;
    }

    /**
     * Same name as the drawable that onUpdate and onFakeClickEnd set as the background.
     */
    static public String backgroundResName = "cust_button_holo_dark";

    public MyButton getButton()
    {
        return (MyButton) getDisplay();
    }

    @Override
    public View createView(Context c, int variation)
    {
        return new MyButton(c);
    }

    public void setClickAction(ActionIcon action)
    {
        setParam(7, action);
    }

    public ActionIcon getClickAction()
    {
        return getActionIcon(7);
    }

    public boolean hasClickAction()
    {
        // True when the action at parameter 7 has content; the icon code in onUpdate and
        // collectDependencies runs only when this is true.
        return !getClickAction().isEmpty();
    }

    @Override
    public void onUpdate(Context c, TaskerDataStore runner, int flags)
    {
        final MyButton button = getButton();

        if (hasClickAction())
        {
            // With a label showing and the element not marked, the icon goes to the side opposite
            // the alignment; otherwise it sits at the alignment itself.
            if (hasText() && !isMarked())
                button.setBitmapPos(MyButton.getOppositePos(getAlignment()));
            else
                button.setBitmapPos(getAlignment());

            try
            {
                // The icon is loaded at the element's own width and height, with a key built from
                // the element name, for example buttonElement/Go for an element named Go.
                final Bitmap b = getClickAction().loadBitmap(c,
                        getWidth(),
                        getHeight(),
                        "buttonElement/" + getName());
                // A null bitmap leaves whatever icon the button had before.
                if (b != null)
                {
                    button.setIcon(b);
                    button.invalidate();
                }
            }
            catch (Exception e)
            {
                // A loading failure is only logged, so the caps, background and text steps below
                // still run.
                Logger.logException("SEB", "updateDisplayContentsChildButton", e);
            }
        }
        else
        {
            // With no click action, any earlier icon is cleared.
            button.setIcon(null);
        }

        // Caps are turned off only on Lollipop or later, and only when a label exists.
        if (hasText())
            if (AppUtil.isLollipopOrLater())
                button.setAllCaps(false);

        // flag 2: element is being edited
        if ((flags & 2) != 0)
            setDisplayStatic(true);
        else
            button.setBackgroundResource(R.drawable.cust_button_holo_dark);

        // Text handling runs last, after the icon and background are in place.
        super.updateText(c, flags);
    }

    // events

    static private final EventType eventTypes[] =
            {
                    EventType.Click,
                    EventType.LongClick
            };
    /**
     * Kept in the same order as eventTypes, so each index pairs an event with its label string.
     */
    static private final int eventTypeStringIds[] =
            {
                    R.string.scene_event_type_click,
                    R.string.scene_event_type_long_click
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
    public void bindHandlers(ElementEventListener handler, EventFilterList filters)
    {
        // Only the parent's click-handler helper is called, with the button as the view.
        super.setClickHandler(getButton(), filters, handler);
    }

    // parameter handling

    static protected final ArgTable properties = new ArgTable
            (
                    4,
                    1, R.string.pl_name, "sename:1", 0,
                    1, R.string.pl_label, "w:1:?", 0,
                    0, R.string.pl_label_size, "6:160:16", 0,
                    0, R.string.pl_label_scale_x, "0:200:0100", 0,
                    1, R.string.pl_label_colour, "col:1:?", 0,
                    1, R.string.pl_font, "font:1:?", 0,
                    0, R.string.pl_position, "", 0,
                    4, R.string.pl_icon, "", 0
            );

    /**
     * Counting the rows of properties from zero, the icon row is at 7, the index getClickAction
     * reads.
     */
    @Override
    protected final ArgTable getArgTable()
    {
        return properties;
    }

	@Override
	public boolean matchesText(String seName, String text)
	{
		// Matches when seName appears as a variable name inside this button's text value;
		// otherwise it falls back to the parent's check.
		return TaskerVariables.containsVarName(getTextValue(), seName, true) || super.matchesText(seName, text);
	}

    public void collectDependencies(PackageManager pm, Set<ItemRef> itemRefs)
    {
        // Only the click action adds references; pm is not used.
        if (hasClickAction())
            getClickAction().collectRefs(itemRefs);
    }

    /**
     * toPacked and the packed constructor both use this value together with hasScrollView, so the
     * two must stay in step.
     */
    public static String resetArrays()
    {
        return "ButtonElement";
    }

    public static int hasScrollView()
    {
        return 3;
    }
}
