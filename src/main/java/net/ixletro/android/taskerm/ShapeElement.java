/*
 * Provides the shared base for scene elements that show a shaded shape in an ImageView. It keeps a
 * ShadedShape's shading, start, end and paint colours and stroke width in step with the element's
 * numbered parameter slots. The shape-based constructor writes the shape into the slots through
 * saveProps. The PackedObject constructor reads the stored slots back into the given shape through
 * loadProps. Click, long click and stroke handlers are bound to the image view.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

public abstract class ShapeElement extends SceneElement {
	/**
	 * Parallel to eventTypes: entry i is the label for eventTypes[i], so both arrays must keep the
	 * same order and length.
	 */
	private static final int[] eventNameIds = {
			R.string.scene_event_type_click,
			R.string.scene_event_type_long_click,
			R.string.scene_event_type_stroke
	};
	private static final EventType[] eventTypes = {
			EventType.Click,
			EventType.LongClick,
			EventType.Stroke
	};

	/**
	 * Changes made directly to this shape reach the stored slots only when saveProps runs again.
	 */
	protected ShadedShape props;

	@Override
	public View getView() {
		return getImageView();
	}

	public ShapeElement(ElementType t, ShadedShape p) {
		super(t);
		props = p;
		// Copies the given shape into the parameter slots so the stored element matches props from
		// the start.
		saveProps();
	}
	
	public ShapeElement(ElementType t, ShadedShape ss, PackedObject po, String typeName, int typeVersion) {
		super(t, po, typeName, typeVersion);
		props = ss;
		// The slots have just been filled from the packed object, so the passed shape is
		// overwritten with the stored values.
		loadProps();
	}

	protected void loadProps() {
		// Slot 1 holds a Shading ordinal, so a stored value outside the enum's range throws here;
		// slot 4 is the stroke width and slot 5 the paint colour.
		props.setShading (ShadedShape.Shading.values()[getIntValue(1)]);
		props.setStartColor(getTextValue(2));
		props.setEndColor(getTextValue(3));
		props.setPaintColor(getTextValue(5));
		props.setStrokeWidth(getIntValue(4));
	}
	
	public void setName2(String newName) {
		// Slot 2 is the slot saveProps uses for the start colour.
		setTextValue(2, newName);
	}

	protected void saveProps() {
		setIntValue(1, props.getShading().ordinal());
		setName2(props.getStartColor());
		setTextValue(3, props.getEndColor());
		setTextValue(5, props.getPaintColor());
		setIntValue(4, props.getStrokeWidth());
	}

	@Override
	public void saveTo(PackedObject po, int cc) {
		super.saveTo(po, cc);
	}

	public ShadedShape getProps() {
		return props;
	}

	@Override
	public View createView(Context context, int asFlags) {
		ImageView iv = new ImageView(context);
		return iv;
	}

	@Override
	public EventType[] getEvents() {
		return eventTypes;
	}

	@Override
	public int[] getParamCodesAll () {
		return eventNameIds;
	}	

	@Override
	public boolean matchesText(String text, String exactMarker) {
			return super.matchesText(text, exactMarker)
					|| TaskerVariables.containsVarName(props.getStartColor(), text, true)
					|| TaskerVariables.containsVarName(props.getEndColor(), text, true)
					|| TaskerVariables.containsVarName(props.getPaintColor(), text, true);
	}

	@Override
	public void bindHandlers(ElementEventListener eventListener, EventFilterList handledEvents) {
		boolean handled = super.setClickHandler(getImageView(), handledEvents, eventListener);
		// Whether a click handler was attached is passed on to the stroke setup for the same view.
		super.setStrokeHandler(getImageView(), handledEvents, eventListener, handled, false);
	}

	public ImageView getImageView() {
		return (ImageView)getDisplay();
	}
	
	@Override
	public String[] getValues (Resources res, int index) {
		// Only slot 1, the shading, has a fixed list of choices; any other index returns null.
		if (index==1) return ShadedShape.getShadingLabels(res);
		return null;
	}

	@Override
	public String getTitle(Context context) { return getProps().getStartColor(); }

	/**
	 * A fake click dims the image to half opacity, and onFakeClickEnd restores full opacity,
	 * checking first that a view still exists.
	 */
	@Override protected boolean supportsFakeClick () { getImageView().setAlpha(0.5f); return true; }
	@Override protected void onFakeClickEnd () {
		ImageView v = getImageView();
		if (v != null)
			v.setAlpha(1.0f);
	}

	@Override
	public String getHtmlName () { return "element_shape.html"; }

	@Override
	public String getDescription(Context context) {
		return null;
	}
}
