/*
 * Shows a MySeekBar slider whose orientation, minimum, maximum, default value, indicator mode and
 * thumb icon come from parameter slots 1 to 6. onAttach seeds currentValue from the default
 * parameter, and onUpdate pushes every setting and that value into the seek bar. The change
 * listener writes user moves back into currentValue and fires ValueSelected with the old and new
 * values when a drag ends. Seek bar progress runs from 0 to max minus min, so values are converted
 * by adding or subtracting the minimum.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import java.util.Set;

public class SliderElement extends SceneElement implements  Describable {
	/**
	 * Rows map in order to slots 0 to 6 as read by the getters below: name, orientation, minimum,
	 * maximum, default, indicator mode and thumb icon.
	 */
	protected static final ArgTable propertyDefs = new ArgTable(4,
			1,
			R.string.pl_name, "sename:1", 0, 0,
			R.string.pl_orientation, "", 0, 0,
			R.string.pl_min, "", 0, 0,
			R.string.pl_max, "", 0, 0,
			R.string.pl_default, "", 0, 0,
			R.string.pl_show_indicators, "", 0, 4,
			R.string.pl_thumb_icon, "", 0
	);

	private static final int[] eventNameIds = {
			R.string.scene_event_type_value_selected_slider
	};
	private static final EventType[] eventTypes = { EventType.ValueSelected };

	/**
	 * Order must match SliderValueMode, because slot 5 stores that enum's ordinal and getValues
	 * offers these labels for it.
	 */
	private static final int[] valueModeNames = {
		R.string.word_never, R.string.ml_slider_values_while_changing, R.string.word_always
	};

	public enum SliderValueMode { Never, WhileChanging, Always };

	public MySeekBar.Orientation getOrientation() { return MySeekBar.Orientation.values()[getIntValue(1)]; }
	/**
	 * Kept in slider units, between minimum and maximum, not as seek bar progress.
	 */
	private int currentValue = 0;

	@Override
	public View getView() { return getSeekBar(); }

	public SliderElement() { super(ElementType.SLIDER); }

	public SliderElement(PackedObject po) { super(ElementType.SLIDER, po, getTypeName(), getElementVersion()); }

	public SliderElement.SliderValueMode getValueMode() {
		// An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
		return SliderElement.SliderValueMode.values()[getIntValue(5)];
	}

	@Override
	public void onAttach(Context context, Bundle bundle) {
		int v = getIntParam(4).resolveValue(context, bundle);
		// A resolved value of Integer.MAX_VALUE is treated as unresolved, and currentValue is left
		// unchanged.
		if (v != Integer.MAX_VALUE) {
			setCurrentValue(v);
		}
	}

	@Override
	public SceneElement copy(boolean makeExact) { return new SliderElement(toPacked(0)); }

	@Override
	public PackedObject toPacked(int saveCode) {
		// Version 1 matches getElementVersion.
		PackedObject po = new PackedObject(getTypeName(), 1);
		super.saveTo(po, saveCode);
		return po;
	}

	public boolean hasCustomThumb() { return !getActionIcon(6).isEmpty(); }

	public MySeekBar getSeekBar() {
		return (MySeekBar) getDisplay();
	}
	@Override
	public View createView(Context context, int asFlags) {
		return new MySeekBar(context);
	}

	/**
	 * Example: minimum 10 and maximum 50 give a range of 40, so progress runs from 0 to 40.
	 */
	public int getRange () { return getMaxValue() - getMinValue(); }

	@Override
	public void onUpdate(Context context, net.ixletro.android.taskerm.TaskerDataStore contextRunner, int ucFlags) {
		MySeekBar msb = getSeekBar();
		msb.setOrientation(getOrientation());
		msb.setScale(getScale());
		msb.setMax(getRange());
		msb.setMyMin(getMinValue());

		// Bit 2 of ucFlags marks a placeholder display: the bar is made static, disabled and shows
		// its midpoint instead of the live value, for example progress 20 for a range of 40.
		boolean isPlaceholder = (ucFlags & 2) != 0;
		setDisplayStatic(isPlaceholder);
		msb.setEnabled(!isPlaceholder);
		if (isPlaceholder)
			msb.setProgress(getRange()/2);  // mid point
		else
			msb.setProgress(currentValue - getMinValue());
		msb.setIndicatorTextSize(scaleUp(16));

		// Values stay visible only in Always mode; in WhileChanging mode the listener switches
		// them on and off around each drag.
		msb.setShowValues(getValueMode() == SliderValueMode.Always);

		if (hasCustomThumb()) {
			try {
				// The thumb bitmap is loaded at the element's width and height. A null bitmap or
				// an exception leaves the current thumb unchanged, and an exception is only
				// logged.
				Bitmap b = getThumbImage().loadBitmap(context, getWidth(), getHeight(),
						"sliderElement/" + getName());
				if (b != null) {
					msb.setThumb (new BitmapDrawable(context.getResources(), b));
				}
			} catch (Exception e) {
				Logger.logErrorException("SES", getName() + ": udc", e);
			}
		}
		else
			msb.setThumb (Mirror.ResourcesApi.getDrawable(context.getResources(),
					R.drawable.cust_scrubber_normal, null));
	}

	@Override
	public EventType[] getEvents() { return eventTypes; }
	@Override
	public int[] getParamCodesAll () { return eventNameIds; }

	@Override
	public void bindHandlers(final ElementEventListener eventListener, EventFilterList handledEvents) {
		getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onStopTrackingTouch(SeekBar s) {
				if (getValueMode() == SliderValueMode.WhileChanging)
					getSeekBar().setShowValues(false);
				if (handledEvents.hasEvent(EventType.ValueSelected)) {
					// Both extras are in slider units. Example: with minimum 10, a drag from
					// progress 5 to 30 reports %old_val 15 and %new_val 40.
					fireEvent(eventListener, EventType.ValueSelected,
							new EventExtra("%old_val", startProgress + getMinValue()),
							new EventExtra("%new_val", getSeekBar().getProgress() + getMinValue()));
				}
			}
			@Override public void onStartTrackingTouch(SeekBar s) {
				if (getValueMode() == SliderValueMode.WhileChanging)
					getSeekBar().setShowValues(true);
				// Records the starting progress so the stop callback can report the old value; it
				// stays -1 until the first touch.
				startProgress = getSeekBar().getProgress();
			}
			@Override public void onProgressChanged (SeekBar s, int progress, boolean fromUser) {
				// Only user moves update currentValue, so the setProgress calls made in onUpdate
				// do not feed back into it.
				if (fromUser)
					setCurrentValue(progress + getMinValue());
			}
			// progress when tracking started
			int startProgress = -1;
		}
		);
	}

	public void setThumbIcon(ActionIcon ai) { setParam(6, ai); }
	public ActionIcon getThumbImage() { return getActionIcon(6); }
	public int getMaxValue() { return getIntValue(3); }
    public int getMinValue() { return getIntValue(2); }
	public void setCurrentValue(int value) { currentValue = value; }

	@Override
	protected final ArgTable getArgTable() { return propertyDefs; }

	@Override
	public String[] getValues (Resources res, int index) {
		if (index==5) return ResourceStrings.getStrings(res, valueModeNames);
		else if (index==1) return MySeekBar.getLabels(res);
		return null;
	}

	@Override
	public String getTitle(Context context) { return String.valueOf(hasDisplay() ? getSeekBar().getProgress() + getMinValue() : currentValue ); }

	@Override
	public String getDescription(Context context) { return String.valueOf(hasDisplay() ? getSeekBar().getMax() : getMaxValue()); }

	public void addFiles(PackageManager pm, Set<ItemRef> hsFileRefs) {
		// File references are collected only when a custom thumb icon is set.
		if (hasCustomThumb()) getThumbImage().collectRefs(hsFileRefs);
	}

	public static String getTypeName() { return "SliderElement"; }
	public static int getElementVersion() { return 1; }

	@Override
	public boolean canHandle(int code, int epc) { return code == 4; }

	@Override
	public int getDefaultWidth(int scale) { return 150; }
	@Override
	public int getDefaultHeight(int scale) { return 48; }
}
