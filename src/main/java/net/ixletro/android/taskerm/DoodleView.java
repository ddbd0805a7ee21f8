/*
 * Custom View for finger drawing on a committed bitmap with a bounded undo history. Each finished
 * stroke is stored as a Path plus a copy of the current Paint, in two parallel lists. onDraw
 * clears, then draws the committed bitmap, the stored strokes and finally the stroke in progress.
 * Once more than 20 strokes are stored, the oldest is drawn into the committed bitmap and can no
 * longer be undone; commitAll flushes all of them before the bitmap is read. Buffers must come
 * from allocateBuffers or setBitmap, and a BufferListener must be set before any stroke, clear or
 * undo, since it is called without a null check.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class DoodleView extends View {

	private Bitmap
		liveBitmap = null,
		committedBitmap = null;
	private Canvas
		liveCanvas = null,
		committedCanvas = null;

	private Paint
		bitmapPaint,
		paint,
		savedPaint = null;
	private Path currentPath = null;
	private float lastX, lastY;
	/**
	 * paths and paints are parallel: entry i is drawn with paint i, and every add and remove
	 * touches both lists.
	 */
	private List<Path> paths;
	private List<Paint> paints;

	public interface BufferListener
	{
		public void onUndoAvailabilityChanged(boolean undoAvailable);
	}

	private BufferListener bufferListener = null;

	/**
	 * Recycles both bitmaps and drops every reference, so the view can neither draw nor take
	 * strokes afterwards.
	 */
	public void release() {
		liveCanvas = null;
		committedCanvas = null;

		if (committedBitmap != null) {
			committedBitmap.recycle();
			committedBitmap = null;
		}

		if (liveBitmap != null) {
			liveBitmap.recycle();
			liveBitmap = null;
		}

		bitmapPaint = null;
		paint = null;
		savedPaint = null;
		currentPath = null;
		paths = null;
		paints = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (liveBitmap != null) {
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);

			if (committedBitmap != null) {
				canvas.drawBitmap(committedBitmap, 0, 0, bitmapPaint);
			}

			for (int pi=0; pi<paths.size(); pi++)
				canvas.drawPath(paths.get(pi), paints.get(pi));

			if (currentPath != null)
				canvas.drawPath(currentPath, paint);
		}
	}

	private Path copyPath(Path src) {
		Path res = new Path();
		res.set(src);
		return res;
	}
	/**
	 * Each stroke gets its own Paint copy, so later width, colour or eraser changes do not restyle
	 * finished strokes.
	 */
	private Paint copyPaint(Paint src) {
		Paint res = new Paint();
		res.set(src);
		return res;
	}

	private void startPath(float x, float y) {
		currentPath = new Path();
		currentPath.moveTo(x, y);
		lastX = x;
		lastY = y;
	}

	private static final float  TOUCH_TOLERANCE = 4;

	/**
	 * Ignores moves under 4 pixels on both axes. Otherwise it adds a quadratic curve with the last
	 * point as control and the midpoint as end: last (10,10) and touch (10,16) give control
	 * (10,10) and end (10,13).
	 */
	private void extendPath(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
		}
	
	}

	private void finishPath(float x, float y) {

		// nudge the end point so that a tap without movement still draws a dot
		if (x == lastX && y == lastY) {
			lastX += 0.1f;
			lastY += 0.1f;
		}

		// The stroke ends at the last accepted point rather than at (x, y).
		currentPath.lineTo(lastX, lastY);

		paths.add(copyPath(currentPath));
		paints.add(copyPaint(paint));

		bufferListener.onUndoAvailabilityChanged(true);

		// Caps undoable strokes at 20 by flattening the oldest into the committed bitmap.
		if (paths.size() > 20)
			commitOldestPath();

		liveCanvas.drawPath(currentPath, paint);

		currentPath = null;
	}

	public DoodleView(Context c, AttributeSet attrs) {
		super(c, attrs);
		bitmapPaint = new Paint(Paint.DITHER_FLAG);

		paths = new ArrayList<>();
		paints = new ArrayList<>();

		paint = new Paint();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (!isEnabled())
			return super.onTouchEvent(event);

		if (liveBitmap != null) {

			float x = event.getX();
			float y = event.getY();

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startPath(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					extendPath(x, y);
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					finishPath(x, y);
					invalidate();
					break;
			}
		}
		// Returns true even without buffers, so the view keeps receiving the move and up events of
		// the gesture.
		return true;
	}

	/**
	 * The live Paint object. Callers mutate it directly and restorePaint copies into it, so a held
	 * reference stays valid.
	 */
	public final Paint getPaint() {
		return paint;
	}

	public final Bitmap getBitmap() {
		if (paths.size() > 0)
			Logger.logWarning("DV", "uncommitted buffer entries");
		return committedBitmap;
	}

	/**
	 * Replaces both buffers with blank ones of the same size and drops all undo history.
	 */
	public void clearAll() {
		if (liveBitmap != null) {
			allocateBuffers(liveBitmap.getWidth(), liveBitmap.getHeight());
			paths.clear();
			paints.clear();
			currentPath = null;
			bufferListener.onUndoAvailabilityChanged(false);
		}
	}

	private void commitOldestPath() {
		Paint p = paints.remove(0);
		Path path = paths.remove(0);

		committedCanvas.drawPath(path, p);
	}

	public final Bitmap commitAll() {
		while (paths.size() > 0)
			commitOldestPath();

		return getBitmap();
	}

	public void allocateBuffers(int width, int height) {

		liveBitmap = BitmapUtils.createBitmapSafe(width, height);
		if (liveBitmap == null)
			AppUtil.showErrorRes(getContext(), R.string.oom);
		else
			liveCanvas = new Canvas(liveBitmap);

		committedBitmap = BitmapUtils.createBitmapSafe(width, height);
		if (committedBitmap == null)
			AppUtil.showErrorRes(getContext(), R.string.oom);
		else
			committedCanvas = new Canvas(committedBitmap);

		invalidate();
	}

	public void setBitmap(Bitmap bitmap) {

		// Copies are made mutable because a Canvas needs a mutable bitmap; only the copies are
		// drawn on.
		liveBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		liveCanvas = new Canvas(liveBitmap);

		committedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		committedCanvas = new Canvas(committedBitmap);
	}

	/**
	 * Only one level: while a paint is saved, further saves are ignored and the first state is
	 * kept.
	 */
	public void savePaint() {
		if (savedPaint == null)
			savedPaint = copyPaint(paint);
		else
			Logger.logWarning("DV", "not saving paint, already saved");
	}

	public void restorePaint() {
		if (savedPaint == null)
			Logger.logWarning("DV", "not restoring saved paint, it's null");
		else
		{
			paint.set(savedPaint);
			savedPaint = null;
		}
	}

	public boolean hasSavedPaint() {
		return savedPaint != null;
	}

	public void setBufferListener(BufferListener listener) {
		this.bufferListener = listener;
	}

	/**
	 * Removes the newest stored stroke; strokes already committed stay. The listener is then told
	 * whether any stored strokes remain.
	 */
	public void undo() {
		int n = paths.size();
		if (n > 0) {
			paths.remove(n-1);
			paints.remove(n-1);
			invalidate();
		}
		bufferListener.onUndoAvailabilityChanged(!paths.isEmpty());
	}
}
