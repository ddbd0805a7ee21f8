/*
 * A RelativeLayout that can draw a centred dot grid and a solid or dashed frame, snap coordinates
 * to that grid, and report its size after a layout in which the bounds changed. Grid size and the
 * frame flag together decide through setWillNotDraw whether onDraw runs at all. The frame's cap,
 * dash length, colour and width are read again on every draw. The snap helpers use the current
 * width and height, so their results are meaningful only after layout.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout
	{
	public enum FrameStyle
		{
		Line,
		ShortSquareDots,
		LongSquareDots,
		ShortRoundDots,
		LongRoundDots
		}

	interface OnLayoutCallback
		{
		void onSizeKnown(int w, int h);
		}

	private static final Cap defaultCap = Cap.ROUND;

	private Paint dotPaint = new Paint();
	private int gridSize = 0;
	private boolean frameEnabled = false;
    private int frameColour = Color.WHITE;
    private int frameWidth = 6;
    private int frameDotLength = 16;
    private Cap frameCap = defaultCap;
	private OnLayoutCallback layoutCallback = null;

	public MyRelativeLayout(Context context) { super(context); }

	public MyRelativeLayout(Context context, AttributeSet attrs)
		{
		super(context, attrs);

		dotPaint.setColor(Color.WHITE);
		dotPaint.setStrokeWidth((float)1);
		}

    public void setFrameDotLength(int length)
	{
	frameDotLength = length;
    }

    public void setFrameStyle(FrameStyle frameStyle)
	{
	// Line only sets the dash length to zero and keeps whatever cap was set before.
	switch(frameStyle)
    	{
    	case Line:
            frameDotLength = 0;
            break;

    	case ShortSquareDots:
            frameCap = Cap.SQUARE;
            frameDotLength = 16;
            break;

   		case LongSquareDots:
            frameCap = Cap.SQUARE;
            frameDotLength = 32;
            break;

    	case ShortRoundDots:
            frameCap = Cap.ROUND;
            frameDotLength = 16;
            break;

    	case LongRoundDots:
            frameCap = Cap.ROUND;
            frameDotLength = 32;
            break;
    	}
    	}

    public void setFrameColour(int colour) { frameColour = colour; }

	public void setFrameWidth(int width) { frameWidth = width; }

	@Override
	public void onLayout(boolean fChanged, int left, int top, int right, int bottom)
		{
		int w = right - left;
		int h = bottom - top;
		super.onLayout(fChanged, left, top, right, bottom);

		// The callback fires only when the bounds changed, not on every layout pass.
		if(fChanged && layoutCallback != null)
			layoutCallback.onSizeKnown(w, h);
		}

	public void setOnLayoutCallback(OnLayoutCallback callback)
		{
		layoutCallback = callback;
		}

	public void setFrame(boolean on)
		{
		frameEnabled = on;
		updateWillNotDraw();
		}

	public boolean isFrameEnabled()
		{
		return frameEnabled;
		}

	public void setGridCellSize(int size)
		{
		gridSize = size;
		updateWillNotDraw();
		}

	private void updateWillNotDraw()
		{
		// When there is neither a grid nor a frame, drawing is switched off and onDraw is skipped.
		// Both setters call this, so the flag stays in step with them.
		setWillNotDraw(gridSize == 0 && frameEnabled == false);
		}

	@Override
	protected void onDraw(Canvas canvas)
		{
		super.onDraw(canvas);

		if((gridSize > 0) || frameEnabled)
			drawGrid(canvas);
		}

	private void drawGrid(Canvas canvas)
		{
		float x, y;
		int width = getHeight(), height = getWidth();

		if(gridSize > 0)
			{
			// The first dot sits at half the leftover space. Example: width 105 and grid 20 leave
			// 5, so dots fall at x = 2.5, 22.5, … up to 102.5.
			for(x = (getWidth() % gridSize) / 2f; x < height; x += gridSize)
				for(y = (getHeight() % gridSize) / 2f; y < width; y += gridSize)
					canvas.drawPoint(x, y, dotPaint);
			}
			
		if(frameEnabled)
			{
			Paint p = new Paint();

			p.setStrokeCap(frameCap);

			// The dash is on and off for frameDotLength each. A length of 0 leaves the frame as a
			// solid line.
			if(frameDotLength > 0)
				p.setPathEffect(new DashPathEffect(new float[] {frameDotLength, frameDotLength}, (float)1));

			p.setStyle(Style.STROKE);

			// frameWidth is a density-independent size, scaled here to pixels.
			p.setStrokeWidth(AppUtil.scaleToDensity(frameWidth));

			p.setColor(frameColour);

			canvas.drawRect(
					(float)0, (float)0,
					height, width, p);
			}
		}

	public int mirroredSnapY(int y, int size)
		{
		// Snaps the far edge y+size and returns size adjusted by how far that edge moved. Example:
		// grid 20, height 100, y=10, size=25: the far edge 35 snaps to 40, so the result is 30.
		return size-((y+size)-snapY(y+size));
		}

	public int mirroredSnapX(int x, int size)
		{
		return size-((x+size)-snapX(x+size))-1;
		}

	public int snapX(int x)	{ return snapToGrid(x, getWidth()); }
	public int snapY(int y) { return snapToGrid(y, getHeight()); }
	/**
	 * Both offsets divide by gridSize, so they need gridSize > 0; otherwise integer division by
	 * zero throws.
	 */
	public int getGridXOffset() { return (getWidth() % gridSize) / 2; }
	public int getGridYOffset() { return (getHeight() % gridSize) / 2; }

	private int snapToGrid(int z, int size)
		{
		// the grid is centred in each dimension, leaving an odd-sized margin all around
		// if the position to be snapped is less than half the margin in the first or last cell, then snap to the margin edge
		// otherwise, if it's in the first half of any internal cell, snap to the front edge
		// otherwise, snap to the back edge

		if(gridSize > 0)
			{
			// Example: size 105 and grid 20 give leftMargin 2. z below 1 snaps to 0 and z above
			// 104 snaps to 105. The cell remainder is taken from z itself, not z minus the margin:
			// z=33 (remainder 13, over 10) becomes 40+2=42, and z=47 (remainder 7) also becomes
			// 42. With gridSize 0, z is returned unchanged.
			int leftMargin = (size % gridSize) / 2;

			if(z < leftMargin / 2)
				z = 0;
			else if(z > (size - leftMargin) + (leftMargin / 2))
				z = size;
			else
				{
				int ozCellBoundary = z % gridSize;
				if(ozCellBoundary > gridSize / 2)
					z += (gridSize - ozCellBoundary);
				else
					z -= ozCellBoundary;

				z += leftMargin;
				}
			}

		return z;
		}

	public int getGridSize() { return gridSize; }
	}
