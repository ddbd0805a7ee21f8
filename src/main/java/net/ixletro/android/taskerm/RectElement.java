/*
 * Turns the element's params into a SceneContext shape and asks the shape for a bitmap of the
 * element's current size, which onUpdate stretches into the element's ImageView. Packing goes
 * through the base class's saveTo, and copying unpacks the packed form into a new element.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Scene element that draws a rectangle through its SceneContext into an ImageView. Every element's
 * background is one too.
 */
public class RectElement extends ShapeElement implements Describable {
    /**
     * Six params: name, shading, start colour, end colour, border width and border colour.
     */
    protected final static ArgTable definition =
            new ArgTable(4,
                    1, R.string.pl_name, "sename:1", 0,
                    0, R.string.pl_shading, "", 0,
                    1, R.string.pl_colour, "col:1:?", 0,
                    1, R.string.pl_end_colour, "col:1:?", 0,
                    0, R.string.pl_border_width, "0:100", 0,
                    1, R.string.pl_border_colour, "col:1:?", 0);

    public RectElement() {
        // New and unpacked rectangles start from the same default shape colour.
        this(new SceneContext("#77333333"));
    }

    /** A rectangle drawn with the given shape's colours and border. */
    public RectElement(SceneContext shape) {
        super(ElementType.RECT, shape);
    }

    public RectElement(PackedObject po) {
        super(ElementType.RECT, new SceneContext("#77333333"), po, getTypeName(), getElementVersion());
    }

    public static String getTypeName() { return "RectElement"; }
    public static int getElementVersion() { return 1; }

    @Override
    public SceneElement copy(boolean complete) { return new RectElement(toPacked(0)); }

    @Override
    public PackedObject toPacked(int version) {
        PackedObject po = new PackedObject(getTypeName(), getElementVersion());
        super.saveTo(po, version);
        return po;
    }

    /** The shape, brought up to date with the params first. */
    public SceneContext getContext() {
        // props is refreshed from the params before it is cast and handed out, so a caller never
        // gets a shape older than the last param change.
        loadProps();
        return (SceneContext) props;
    }

    @Override
    public void onUpdate(Context c, TaskerDataStore data, int flags) {
        ImageView iv = getImageView();

        iv.setMaxHeight(getHeight());
        iv.setMaxWidth(getWidth());
        // FIT_XY stretches the bitmap to the view, which is capped at the element's own size.
        iv.setScaleType(ImageView.ScaleType.FIT_XY);

        Bitmap b = getContext().transform(c, getWidth(), getHeight(), getSceneBundle(), getName() + "/rect/udcc");
        // A null bitmap keeps whatever image the view already showed.
        if (b != null)
            iv.setImageBitmap(b);
    }

    @Override
    protected final ArgTable getArgTable() { return definition; }
}
