/*
 * Shows an image in an ImageView and caches the last resolved icon so the bitmap is rebuilt only
 * when needed. The image reference is parameter 1 and the alpha is parameter 2. onUpdate resolves
 * the icon against the scene bundle and compares it with the cached currentImage. It re-renders a
 * bitmap at the element's size only when they differ, then applies the alpha. setImageVariable,
 * onDetach and an empty image clear the cache, so the next update renders again. During a
 * simulated press the background is painted, and afterwards it is restored.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.util.Set;

public class ImageElement extends SceneElement implements Describable {
	/**
	 * Rows map to parameter indices 0 (name), 1 (image) and 2 (alpha), the indices that
	 * getIntParam and setParam use below.
	 */
	protected static final ArgTable configSpec = new ArgTable(4,
            1, R.string.pl_name, "sename:1", 0,
            4, R.string.pl_image, "", 0,
            0, R.string.pl_image_alpha, "0:255:255", 0
    );

    /**
     * Parallel to eventTypes: the label at position i names eventTypes[i].
     */
    private static final int[] eventTypeNames = new int[] {
        R.string.scene_event_type_click,
        R.string.scene_event_type_long_click,
        R.string.scene_event_type_stroke
    };
    private static final SceneElement.EventType[] eventTypes = new SceneElement.EventType[] {
    	SceneElement.EventType.Click,
    	SceneElement.EventType.LongClick,
		SceneElement.EventType.Stroke
    };
	
    /**
     * Icon last rendered into the view; null forces onUpdate to render on its next call.
     */
    private ActionIcon currentImage = null;

    public static String resetArrays() { return "ImageElement"; }
    public static int hasScrollView() { return 2; }

    public android.view.View getView() {
        return getImageView();
    }

	public ImageElement() {
		super(SceneElement.ElementType.IMAGE);
        setAlpha(255);
	}

	public ImageElement(Context ctx) {
		super(SceneElement.ElementType.IMAGE);
        setAlpha(255);
	}

	/**
	 * Unpacks with the same type tag and id that toPacked writes, so packed elements round-trip.
	 */
	public ImageElement(PackedObject po) {
		super(SceneElement.ElementType.IMAGE, po, resetArrays(), hasScrollView());
	}

	/**
	 * Paints the grid background colour while a simulated press shows, and returns true whether or
	 * not a view exists.
	 */
	protected boolean supportsFakeClick() {
		android.view.View view = getImageView();
		if (view != null)
			view.setBackgroundColor( GridSizes.getBackgroundColour(view.getContext()) );
		return true;
	}

	/**
	 * Undoes supportsFakeClick: it re-applies the background bitmap if the element has one,
	 * otherwise goes transparent and invalidates so the view redraws.
	 */
	protected void onFakeClickEnd() {
        android.view.View v = getImageView();
		if (v != null) {
			if (hasBackground())
				applyBackgroundBitmap();
			else {
				v.setBackgroundColor(Color.TRANSPARENT);
				v.invalidate();
			}
		}
	}


	public boolean hasContent() {
		return !getActionIcon(1).isNone();
    }

	public final Uri getImageUri(Context ctx) {
		return getImageVariable().toUri(ctx);
	}
	public ActionIcon getImageVariable() {
		return getActionIcon(1);
	}
	/**
	 * Dropping the cache on a cleared icon means a later icon is rendered afresh even if it equals
	 * the old one.
	 */
	public void setImageVariable(ActionIcon iv) {
		setParam(1, iv);
		if (iv.isCleared()) {
			currentImage = null;
		}
	}
	/**
	 * False whenever alpha holds a plain number rather than a variable reference.
	 */
	private boolean matchesVariable(String var) {
		IntParam aParam = getIntParam(2);
		return aParam.isSet() && TaskerVariables.containsVarName(aParam.getVarName(), var, true);
	}

    /**
     * A variable-bound alpha outside 0..255 is logged and replaced by 255, so 300 or -1 both yield
     * 255. An unbound alpha returns the parameter's default.
     */
    public final int getAlpha(Context ctx) {
        IntParam aParam = getIntParam(2);
        if (aParam.isSet()) {
            Integer a = aParam.resolveValue(ctx, getSceneBundle());
            final int maxAlpha = 255;
            if (a > 255 || a < 0) {
                Logger.logWarning("SEI", getName()+": bad alpha value " + a + " in var " + aParam.getVarName());
                a = maxAlpha;
            }
            return a;
        }
        else
            return aParam.getDefaultValue();
    }

    public void setAlpha(int alpha) {
        setIntValue(2, alpha);
    }

	/**
	 * Copies by packing with flags 0 and unpacking into a new element.
	 */
	public SceneElement copy(boolean full) {
		// tbd if full, copy contents
		return new ImageElement(toPacked(0));
	}

	public PackedObject toPacked(int flags) {
		PackedObject po = new PackedObject(resetArrays(), 2);
		super.saveTo(po, flags);
		return po;
	}

	public ImageView getImageView() { return (ImageView)getDisplay( ); }

	@Override
	public View createView(Context ctx, int mode) {
		return new ImageView(ctx);
	}

	@Override
	protected void onUpdate(Context ctx, TaskerDataStore cr, int flags) {
		ImageView iv = getImageView();
		// Max bounds plus FIT_XY stretch the bitmap to fill the element's box.
		iv.setMaxHeight(getHeight());
		iv.setMaxWidth(getWidth());
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		if (!hasErrors()) {
			if (hasContent()) {
				try {
					ActionIcon iconVar = getImageVariable();
					ActionIcon newIcon = iconVar.resolveIcon(ctx, getSceneBundle());
					// re-render when nothing is cached yet, the icon is unset, or it differs from the cached one
					boolean rebuild = currentImage == null || newIcon.isUnset();
					if (!rebuild)
						rebuild = !newIcon.equals(currentImage);
					if (rebuild) {
						// Rendered at the element's current width and height, keyed by the element
						// name.
						Bitmap bm =
								newIcon.renderBitmap(ctx, getWidth(), getHeight(), "imageElement/" + getName());
						if (bm == null)
							Logger.logWarning("SEI", "no bitmap");
						else
							iv.setImageBitmap(bm);
						// Set even when bm is null, so a failed render is not retried until the
						// icon changes or the cache is cleared.
						currentImage = newIcon;
					}
				} catch (Exception e) {
					Logger.logErrorException("SEI", "updateDisplayContents", e);
				}
				int alpha = getAlpha(ctx);
				Mirror.ImageAlphaApi.setImageAlpha(iv, alpha);
			} else {
				// With no content, the view is blanked and the cache emptied so a later image
				// renders.
				iv.setImageBitmap(null);
				currentImage = null;
			}
		}
	}

	/** The views go: the next ones render the icon again. */
	@Override
	public void onDetach(Context context) {
		currentImage = null;
	}

	@Override public SceneElement.EventType[] getEvents() {
		return eventTypes;
	}
    @Override public int[] getParamCodesAll() { return eventTypeNames; }


    public void bindHandlers(final SceneElement.ElementEventListener cb, final SceneElement.EventFilterList filterList) {
		// The result of the click binding feeds setStrokeHandler, so this call must come first.
		boolean hasStroke = super.setClickHandler(getImageView(), filterList, cb);
		super.setStrokeHandler(getImageView(), filterList, cb, hasStroke, false);
    }

    @Override
    public String getTitle(Context ctx) {
        String text = null;
        if (hasContent())
			text = getImageUri(ctx).toString();
        return text;
    }

	/**
	 * Because && binds tighter than ||, this is true for an element with content whose icon is
	 * unset, or with an alpha variable matching the query, or per the superclass match.
	 */
	public boolean matchesText(String lastSearch, String query) {
		return
				hasContent() && getImageVariable().isUnset() ||
				matchesVariable(query) ||
				super.matchesText(lastSearch, query)
		;
	}


	public String[] getValues(Resources res, int paramId) { return null; }

	@Override
	protected final ArgTable getArgTable() { return configSpec; }

    @Override
	public String getDescription(Context ctx) {
		return null;
	}

    /**
     * Only a present image contributes references.
     */
    public void collectDependencies(PackageManager pm, Set<ItemRef> deps) {
        if (hasContent()) {
			getImageVariable().collectRefs(deps);
        }	
    }
}
