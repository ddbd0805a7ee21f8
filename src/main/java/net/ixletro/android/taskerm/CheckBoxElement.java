/*
 * Checkbox scene element that uses a plain CheckBox view. Checked state, events and packing come
 * from CheckableElement; this class supplies the pack name, its number and a fixed default size.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

public class CheckBoxElement extends CheckableElement implements Describable
{
    @Override
    public View getView()
    {
        return getCheckBox();
    }

    public CheckBoxElement()
    {
        super(ElementType.CHECKBOX);
    }

    @Override
    public SceneElement copy(boolean shallow)
    {
        return new CheckBoxElement(toPacked(0));
    }

    public CheckBoxElement(PackedObject pd)
    {
        super(ElementType.CHECKBOX, pd, resetArrays(), hasScrollView());
    }

    @Override
    public View createView(Context c, int variation)
    {
        return new CheckBox(c);
    }

    @Override
    protected ArgTable getArgTable()
    {
        // Row 1 of properties is the checked row, the index CheckableElement reads with
        // isEnabledParam(1).
        return properties;
    }

    public CheckBox getCheckBox()
    {
        return (CheckBox) getDisplay();
    }

    @Override
    public PackedObject toPacked(int flags)
    {
        // Packs with resetArrays() and 1, the same pair the packed constructor gets from
        // resetArrays() and hasScrollView().
        return super.createDef(resetArrays(), 1, flags);
    }

    static protected final ArgTable properties = new ArgTable
            (
                    4,
                    1, R.string.pl_name, "sename:1", 0,
                    3, R.string.pl_checked, "", 0
            );

    public static String resetArrays()
    {
        return "CheckBoxElement";
    }

    public static int hasScrollView()
    {
        return 1;
    }

    @Override
    public int getDefaultWidth(int pix)
    {
        // A fixed 72 whatever pix is, and the default height is the same.
        return 72;
    }

    @Override
    public int getDefaultHeight(int pix)
    {
        return 72;
    }
}
