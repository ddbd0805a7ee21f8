/*
 * Shared base for scene elements that show styled text, keeping text, size, scale-X, colour, font
 * and alignment as numbered parameters on SceneElement. updateText expands variables in the stored
 * text and pushes it into the displayed TextView only when it changed. It then calls applyStyle to
 * reapply gravity, colour, scale-X, font and a size scaled by the element or scene scale. Setters
 * write parameter slots 1 to 6 and the getters read the same slots, so subclasses and editors must
 * keep that numbering.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

public abstract class TextElement2 extends SceneElement
{
    public TextElement2(ElementType type, PackedObject contextBundle, String extraTypeIds, int layoutId)
    {
    	super(type, contextBundle, extraTypeIds, layoutId);
    }

	public TextElement2(ElementType type)
	{
		// New elements start at size 16, opaque white and normal horizontal scale.
		super(type);
        setSizeLevel(16);
        setColorString("#FFFFFFFF");
        setScaleXLevel(100);
	}

	public void reset() { setStateFlag(1); }

	protected void applyStyle(TextView tv)
	{
	 	tv.setGravity(MyButton.getGravity(getAlignment()));
		tv.setTextColor(getColor(tv.getContext()));
	 	tv.setTextScaleX(toScaleFactor(getIntValue(3)));

	 	Typeface tf = null;
	 	if (hasCustomFont())
        {
            // In kid mode the font name is loaded from the app's assets as given; otherwise
            // variables are expanded and the name is resolved to a storage path. A null typeface
            // leaves the view's current one in place.
            if (!Kid.isKidMode())
                tf = FontCache.loadFont(null, AppUtil.resolveStoragePath(resolveFontName(tv.getContext())));
            else
                tf = FontCache.loadFont(tv.getContext().getAssets(), getFontName());

            if (tf != null)
                tv.setTypeface(tf);
        }
        else
            tv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        // A scale of exactly 1.0 falls back to the scene scale, so only elements scaled on their
        // own override it.
        float scale = (float) ((getScale() == 1.0D) ? getSceneScale() : getScale());
        int size = scaleToEven(getTextSize(tv.getContext()), scale);
		tv.setTextSize(size);
	}

    /**
     * Keeps even sizes even after scaling: 16 at 1.1 gives 17.6, truncated to 17, then bumped to
     * 18. Odd sizes are only truncated.
     */
    public static int scaleToEven(int size, float scale)
    {
        int i1 = (int)((float)size * scale);
        if(size % 2 == 0 && i1 % 2 != 0)
            i1++;
        return i1;
    }

	public String getFontName() { return getTextParam(5).getValue(); }

	private String resolveFontName(Context context)
    { return TaskerVariables.getValueWithBundle(context, getFontName(), getSceneBundle()); }

	public boolean hasCustomFont()
	{ return !TextUtils.isEmpty(getFontName()); }

	protected void updateText(final Context context, final int flags)
	{
		if (isMarked())
			return;

		final TextView tv = (TextView) getDisplay();

		final String sNew = getDisplayText(context,
				true).toString();
		final String sOld = tv.getText().toString();

		// Unchanged text is not set again, which leaves an edit box's cursor and selection alone.
		if (!sNew.equals(sOld)) {
			// An empty view gets the text appended, except buttons on Lollipop or later, which get
			// setText.
			if (sOld.length() == 0) {
				if (sNew.length() > 0) {
					if (AppUtil.isLollipopOrLater() && getType() == ElementType.BUTTON) {
						tv.setText(sNew);
					} else {
						tv.append(sNew);
					}
				}
			} else {
				tv.setText(sNew);
				if (getType() == ElementType.TEXTEDIT) {
					// The cursor move is posted so it runs after the new text is in place, putting
					// it at the end; any failure there is ignored.
					tv.post(new Runnable() {
						public void run() {

							try
							{
								((EditText) tv).setSelection(sNew.length());
							} catch (Exception e) {

							}
						}
					});
				}
			}
		}

		applyStyle(tv);
	}

    public void setButtonPosition(MyButton.BitmapPosition position )
    { setIntValue(6, position.ordinal()); }
	public boolean hasText()
    {
		TextParam tp = getTextParam(1);
    	return tp.hasValue() && tp.getValue().length() > 0;
    }

    public MyButton.BitmapPosition getAlignment()
    {
		// Reads the ordinal that setButtonPosition stored; an index outside BitmapPosition's range
		// throws.
		int index = getIntValue(6);
		return MyButton.BitmapPosition.values()[index];
	}

    public enum InsertMode { ReplaceExisting, Prepend, Append }

    public void applyText(String value, InsertMode mode)
    {
        switch (mode)
        {
			case ReplaceExisting:
				break;
            // Prepend puts the new value first: existing "ab" with "x" gives "xab", while Append
            // gives "abx".
            case Prepend:
                value = value.concat(getTextValue());
                break;
            case Append:
                value = getTextValue().concat(value);
                break;
            default:
                value = null;
        }

        setTextValue(value);
    }

    public void setTextValue(String s) { setTextValue(1, s); }
    public void setColorString(String s){ setTextValue(4, s); }

    public void setSizeLevel(int i) { setIntValue(2, i); }
    public void setScaleXLevel(int i) { setIntValue(3, i); }

    public String getTextValue() { return getTextValue(1); }

    public CharSequence getDisplayText( Context context, boolean forDisplay)
    {
    	String sv = getTextValue(1);
        return (forDisplay)? TaskerVariables.getValueWithBundle(context, sv, getSceneBundle()): sv;
    }

    public final String getColorString(Context context ) { return expandText(context, getTextValue(4), "#FFFFFFFF", getSceneBundle()); }
    public final int getColor(Context context) { return HexColorUtils.hexToColor(getColorString(context)); }
    public final int getTextSize(Context context) { return getIntParam(2).resolveValue(context, getSceneBundle()); }

	public void saveTo(PackedObject contextBundle, int flags )
	{ super.saveTo(contextBundle, flags); }

    public String[] getValues( Resources r, int id )
    { 
        String sv[] = null;
        
        switch( id )
        {
            case 6 :  sv = MyButton.getLabels(r ); break;
        }
        
        return sv;
    }

	public String getTitle(Context context)
    {
        return getDisplayText(context, true).toString();
    }

    public String getDescription( Context context) { return null; }

    /**
     * Level 100 is scale 1.0; 50 gives 0.5 and 150 gives 1.5.
     */
    public static final float toScaleFactor(int level)
    { return level < 100 ? (float)level / 100F : 1.0F + (float)(level - 100) / 100F; }

    /**
     * Order must follow InsertMode, as must modeNames below.
     */
    private static final int modeStringIds[] = { R.string.ml_replace_existing, R.string.pl_start, R.string.word_end };
    public static String[] getModeNames(Resources r) { return ResourceStrings.getStrings(r, modeStringIds); }

	public static final String modeNames[] = {
		"repl",
		"start",
		"end"
	};

    /**
     * Also matches when the variable name appears in the colour, font or size parameter.
     */
    public boolean matchesText(String s, String s1)
    {
        return super.matchesText(s, s1) ||
               TaskerVariables.containsVarName(getTextValue(4), s, true) ||
               TaskerVariables.containsVarName(getTextValue(5), s, true) ||
               getIntParam(2).containsVarName(s);
    }

    /**
     * The text in slot 1 is additionally changeable for TEXT and BUTTON elements.
     */
    public boolean canChangeParam(int i, int j)
    { return super.canChangeParam(i, j) || i == 1 && (isType(SceneElement.ElementType.TEXT) || isType(SceneElement.ElementType.BUTTON)); }

	public void onScale(Scene.Orientation orientation, float scaleFactor)
	{
		// Only when the size parameter isn't set: factor 2.0 gives 1 + 1/3.5, about 1.29, so size
		// 16 becomes 20.57 and is truncated to 20.
		if (!isParamSet(2))
        {
            // text grows more slowly than the element itself
            float scaleAdjust = scaleFactor - 1.0F;
            scaleAdjust /= 3.5F;
            setSizeLevel(scaleToEven(getTextSizeLevel(), 1.0F + scaleAdjust));
        }
	}

	public int getTextSizeLevel() { return getIntValue(2); }
}
