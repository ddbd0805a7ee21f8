/*
 * Scene element that shows an image kept in a bitmap file under the app storage cache, plus six
 * colour strings saved with it. A new element picks a random file name and stores its path in the
 * image action at parameter 1. getDoodleFile reads that path back, writeBitmap saves into it, and
 * onUpdate loads it into a stretched ImageView at the element's alpha. Packing writes the colours
 * under keys c1 to c6 beside the parent's data, and a deep copy gives the clone its own file with
 * the same bytes.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.Random;

public class DoodleElement extends SceneElement implements Describable
{
    /**
     * Per-instance defaults, indexed 0 to 5 by getColor and setColor; the packed constructor
     * overwrites all six.
     */
    private String colors[] = {"#aaFFFFFF", "#aacc0000", "#aa00cc00", "#aa0000cc", "#aaffc600", "#aaFF7c00"};
    static private final String colorKeys[] = {"c1","c2","c3","c4","c5","c6"};

    @Override
    public View getView() { return getImageView(); }

    public DoodleElement()
    {
        super(ElementType.DOODLE);

        createDoodleFile();

        // Alpha starts at 255; every use of it goes through channelToFloat.
        setAlpha2(255);
    }

    /**
     * Equals the number of colour keys, six, and bounds both colour loops.
     */
    public static int resetArrays() { return colorKeys.length; }

    public static File getDoodleDir()
    {
        // Null when app storage is unavailable or the doodles folder cannot be made; callers then
        // get no file.
        File dir = null;
        File sdDir = AppUtil.getAppStorageDir();
        if (sdDir == null)
            Logger.logWarning("WED", "failed to get SD dir");
        else
        {
            File df = new File(sdDir, "cache/doodles");
            if (AppUtil.mkdirIfNeeded(df, true))
                dir = df;
        }
        return dir;
    }

    private void createDoodleFile()
    {
        // The random int can be negative, giving names such as -42.bmp; with no doodle directory
        // the path is left unset.
        String fileName = String.valueOf((new Random()).nextInt()) + ".bmp";
        File f = resolveDoodleFile(fileName);
        if (f == null)
            return;

        getImageAction().setPath(f.toString());
    }

    @Override
    public SceneElement copy(boolean deep)
    {
        // The packed copy shares the source's file path.
        DoodleElement p = new DoodleElement(toPacked(0));

        // A deep copy gets a fresh file name and a copy of the source's bytes, so drawing on one
        // leaves the other unchanged.
        if (deep)
        {
            p.createDoodleFile();
            File newFile = p.getDoodleFile();
            FileUtil.copyFile(null, getDoodleFile(), newFile, false);
        }

        return p;
    }

    public String getColor(int which)
    {
        return colors[which];
    }

    public void setColor(int which, String c)
    {
        // which must be 0 to 5; other values throw ArrayIndexOutOfBoundsException.
        colors[which] = c;
    }

    public DoodleElement(PackedObject pd)
    {
        // These two arguments must match what toPacked writes ("DoodleElement", 1).
        super(ElementType.DOODLE, pd, hasScrollView(), getViewType());

        // Each colour is read from its key: c1 into index 0, c2 into index 1, and so on.
        for (int ci=0; ci<resetArrays(); ci++)
            colors[ci] = pd.getString(colorKeys[ci]);
    }

    @Override
    public PackedObject toPacked(int flags)
    {
        PackedObject pd = new PackedObject(hasScrollView(), 1);
        super.saveTo(pd, flags);
        for (int ci=0; ci<resetArrays(); ci++)
            pd.putString(colorKeys[ci], colors[ci]);
        return pd;
    }

    public ActionIcon getImageAction()
    {
        return getActionIcon(1);
    }

    @Override
    public String getTitle(Context c)
    {
        File f = getDoodleFile();
        return (f == null) ? null : f.toString();
    }

    final public File getDoodleFile()
    {
        ActionIcon action = getImageAction();
        // No action and no stored path both give null.
        if (action == null)
            return null;

        String doodlePath = action.getPath();
        return doodlePath == null ? null : new File(doodlePath);
    }

    final public File resolveDoodleFile(String fileName)
    {
        File dir = getDoodleDir();
        return dir == null ? null : new File(dir, fileName);
    }

    final public Bitmap getBitmap(Context c, int width, int height)
    {
        Bitmap bitmap = null;
        try
        {
            // Any exception while loading is logged and turns into a null result.
            bitmap = getImageAction().loadBitmap(c, width, height, "WED.getBitmap");
        }
        catch (Exception e)
        {
            Logger.logException("WED", "getBitmap", e);
        }

        return bitmap;
    }

    public boolean writeBitmap(Bitmap b)
    {
        // Returns true only when a file path exists and BitmapUtils reports success; a null bitmap
        // or a null path logs a warning and returns false.
        if (b == null)
            Logger.logWarning("WED", "writeBitmap: null bitmap");
        else
        {
            File f = getDoodleFile();
            if (f != null)
                return BitmapUtils.writeBitmapToFile(b, f, BitmapUtils.ImageFormat.PNG, 100);
            else
                Logger.logWarning("WED", "writeBitmap: null path");
        }

        return false;
    }

    public ImageView getImageView()
    {
        return (ImageView) getDisplay();
    }

    @Override
    public View createView(Context c, int variation)
    {
        return new ImageView(c);
    }

    @Override
    public void onUpdate(Context c, TaskerDataStore pr, int flags)
    {
        ImageView iv = (ImageView) getDisplay();

        // The view is capped at the element size, and FIT_XY stretches the image to fill it.
        iv.setMaxHeight(getHeight());
        iv.setMaxWidth(getWidth());
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setAlpha(getAlphaScale());

        Bitmap b = getBitmap(c, getWidth(), getHeight());
        // A null bitmap leaves the previous image in place.
        if (b != null)
            iv.setImageBitmap(b);
    }

    public int getAlpha()
    {
        return getIntValue(2);
    }

    public void setAlpha2(int a)
    {
        setIntValue(2, a);
    }

    public float getAlphaScale()
    {
        return AppUtil.channelToFloat(getAlpha());
    }

    @Override
    protected boolean supportsFakeClick()
    {
        // Dims to half alpha while pressed, for example 255 becomes 127 by integer division;
        // onFakeClickEnd restores the full value.
        getImageView().setAlpha(AppUtil.channelToFloat(Math.max(0, getAlpha() / 2)));
        return true;
    }

    @Override
    protected void onFakeClickEnd()
    {
        View v = getImageView();
        if (v != null)
            v.setAlpha(AppUtil.channelToFloat(getAlpha()));
    }

    // events

    static private final EventType eventTypes[] =
            {
                    EventType.Click,
                    EventType.LongClick,
                    EventType.Stroke
            };

    /**
     * Same order as eventTypes.
     */
    static private final int eventTypeStringIds[] =
            {
                    R.string.scene_event_type_click,
                    R.string.scene_event_type_long_click,
                    R.string.scene_event_type_stroke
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
        // The boolean returned by the click handler setup is passed on to the stroke handler
        // setup.
        boolean click = super.setClickHandler(getImageView(), filters, handler);
        super.setStrokeHandler(getImageView(), filters, handler, click, false);
    }

    // parameter handling

    @Override
    public ArgTable getArgTable() { return properties; }

    /**
     * Counting rows from zero, the doodle row is 1 and the alpha row is 2, the indices
     * getImageAction and getAlpha use.
     */
    static protected final ArgTable properties = new ArgTable
            (
                    4,
                    1, R.string.pl_name, "sename:1", 0,
                    4, R.string.scene_element_name_doodle, "", 0,
                    0, R.string.pl_image_alpha, "0:255:255", 0
            );

    /**
     * Whatever its name, this returns the pack name used by toPacked and the packed constructor.
     */
    public static String hasScrollView()
    {
        return "DoodleElement";
    }

    public static int getViewType()
    {
        return 1;
    }

    @Override
    public String[] getValues(Resources r, int fieldIndex)
    {
        return null;
    }

    @Override
    public int getDefaultWidth(int pix)
    {
        // A fixed 240 whatever pix is, and the default height is the same.
        return 240;
    }

    @Override
    public String getDescription(Context c){return null;}

    @Override
    public int getDefaultHeight(int pix)
    {
        return 240;
    }
}
