/*
 * Draws an oval scene element. onUpdate sizes the ImageView to the element's width and height,
 * stretches the image with FIT_XY, and asks the CircleBitmapFilter held in props to render a
 * bitmap for the current theme. State is saved and restored through PackedObject, and copy reuses
 * that round trip.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class OvalElement extends ShapeElement implements Describable
{
    protected final static ArgTable definition =
    new ArgTable(4,
        1, R.string.pl_name,            "sename:1", 0,
        0, R.string.pl_shading,         "", 0,
        1, R.string.pl_colour,          "col:1:?", 0,
        1, R.string.pl_end_colour,      "col:1:?", 0,
        0, R.string.pl_border_width,    "0:100", 0,
        1, R.string.pl_border_colour,   "col:1:?", 0);

    public OvalElement()
    { super (ElementType.OVAL, new CircleBitmapFilter("#77333333")); }

    public OvalElement
    (PackedObject newValues)
    {
        super(ElementType.OVAL, new CircleBitmapFilter("#77333333"),
              newValues, getTypeName(), getTypeId());
    }

    // SceneElement
    @Override
    public SceneElement copy (boolean copyContents)
    { return new OvalElement (toPacked(0)); }

    // ShapeElement
    public CircleBitmapFilter getShape()
    { return (CircleBitmapFilter)props; }

// ------------------

    public static String getTypeName() { return "OvalElement"; }

    public static int getTypeId() { return 1; }

    @Override
    public PackedObject toPacked(int version)
    {
        PackedObject ii = new PackedObject(getTypeName(), 1);
        super.saveTo(ii, version);
        return ii;
    }

// transform

    @Override
    public void onUpdate (Context c, TaskerDataStore fr, int displayState)
    {
        ImageView iv = getImageView();

        iv.setMaxHeight(getHeight());
        iv.setMaxWidth(getWidth());
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        Bitmap b = getShape().transform
        (c,
         getWidth(),
         getHeight(),
         ThemeConfig.getCurrent(),
         getName() +  "/oval/" + "udcc");
        // A null bitmap leaves the image already shown in place.
        if (b != null)
            iv.setImageBitmap(b);
    }

    @Override
    protected final ArgTable getArgTable()
    { return definition; }
}
