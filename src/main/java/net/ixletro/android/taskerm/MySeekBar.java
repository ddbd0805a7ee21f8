/*
 * A SeekBar that can be rotated to vertical, recentres and optionally rescales its thumb before
 * each draw, and can print min, max and current value labels along the bottom. Shown values are
 * progress offset by the minimum from setMyMin, so a bar running 0..getMax() reads as
 * min..max+min. The thumb must be set through setThumb for the recentring to happen.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.SeekBar;

public class MySeekBar extends SeekBar
	{
	public enum Orientation
		{
		Horizontal,
		VLeft,
		VRight
		}

	/**
	 * The entries follow the order of the Orientation constants.
	 */
	private static final int[] labelIds = new int[] {R.string.ml_horizontal, R.string.ml_rotated_left, R.string.ml_rotated_right};

	private boolean showValues = false;
	private MySeekBar.Orientation orientation = Orientation.Horizontal;
	private Drawable thumb = null;
	private int minValue = 0;
	private int indicatorTextSize = 16;
	private int indicatorPadding = 4;
	private double scale = 1.0;
	private Rect originalBounds = null;

	public MySeekBar(Context context)
		{
		super(context);
		}

	public void setIndicatorTextSize(int size)
		{
		indicatorTextSize = size;
		}

	public void setScale(double scale)
		{
		this.scale = scale;
		}

	public void setOrientation(MySeekBar.Orientation orientation)
		{
		this.orientation = orientation;

		switch(orientation)
			{
			case Horizontal:	setRotation(0); break;
			case VLeft:			setRotation(-90); break;
			case VRight:		setRotation(90); break;
			}
		}

	@Override
	public void setThumb(Drawable drawable)
		{
		thumb = drawable;
		super.setThumb(drawable);
		}

	public void setShowValues(boolean showvalues)  { showValues = showvalues; }

	public void setMyMin(int min) { minValue = min; }

	@Override
	public void onDraw(Canvas canvas)
		{
		if(thumb != null)
			{
			final Rect bounds = thumb.getBounds();

			// The thumb is centred on the view's vertical middle. Vertical orientations take the
			// thumb's width as its extent.
			int ct = getHeight()/2,
			    size = isVertical() ? bounds.width() : bounds.height();

			bounds.top = ct - size/2;
			bounds.bottom = bounds.top + size;

			if(scale != 1.0)
				{
				// The original bounds are captured once, on the first scaled draw, so the target
				// stays scale × original. Example: scale 1.5 and original width 40 give hDiff 10
				// on the first draw and 0 afterwards, because the bounds are already 60 wide.
				if(originalBounds == null)
					originalBounds = new Rect(bounds);

				int hDiff = ((int)(scale * originalBounds.width()) - bounds.width()) / 2;
				bounds.left -= hDiff;
				bounds.right += hDiff;
				int vDiff = ((int)(scale * originalBounds.height()) - bounds.height()) / 2;
				bounds.top -= vDiff;
				bounds.bottom += vDiff;
				}

			thumb.setBounds(bounds);
			}

		super.onDraw(canvas);

		if(showValues)
			drawValueLabels(canvas);
		}

	private void drawValueLabels(Canvas canvas)
		{
		Paint p = new Paint();

		p.setTextSize(indicatorTextSize);

		// The text baseline sits one text size above the bottom of the view.
		int y = getHeight() - indicatorTextSize;
		int w = getWidth();

		int margin = indicatorPadding;

		String minLabel = String.valueOf(minValue);
		int lxMin = margin;
		int minLabelWidth = AppUtil.measureTextWidth(minLabel, p);

		String maxLabel = String.valueOf(getMax() + minValue);
		int lxMax = w - AppUtil.measureTextWidth(maxLabel, p) - margin;

		String currentLabel = String.valueOf(getProgress() + minValue);
		// The current label ends at the x proportional to progress, then is clamped between the
		// min and max label positions. Example: width 200 and progress 50 of 100 put its right
		// edge at 100.
		float lxCurr1 = w * ((float) getProgress() / (float) getMax());
		int currentLabelWidth = AppUtil.measureTextWidth(currentLabel, p);
		float lxCurr = lxCurr1 - currentLabelWidth;

	   	if(lxCurr < lxMin)
			lxCurr = lxMin;
		else if(lxCurr > lxMax)
			lxCurr = lxMax;

		p.setColor(GridSizes.getTextColour(getContext()));

        // The min and max labels are drawn only when the current label does not overlap them; the
        // current label is always drawn.
        if(lxCurr > lxMin + minLabelWidth)
		    canvas.drawText(minLabel, lxMin, y, p);

		if(lxCurr < lxMax - currentLabelWidth)
			canvas.drawText(maxLabel, lxMax, y, p);

		canvas.drawText(currentLabel, lxCurr, y, p);
		}

	public static String[] getLabels(Resources res) { return ResourceStrings.getStrings(res, labelIds); }

	private boolean isVertical() { return orientation != Orientation.Horizontal; }
	}
