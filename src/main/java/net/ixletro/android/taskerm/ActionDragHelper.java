/*
 * Implements drag-to-reorder and drag-to-bin for a ListView with the platform drag-and-drop API. A
 * touch that moves past the slop inside a side margin starts a drag of the row under it. The
 * list's drag listener then auto-scrolls through a Handler while the drag hovers near an edge, and
 * reports the row it is dropped on; the bin's listener reports drops on the bin. init must run
 * first because it stores the views that the listeners, endDrag and the bottom-bar methods read.
 * The class also auto-hides a bottom bar on scroll, and its static fields (touch start, marker
 * layout, haptic time, pendingPosition) are shared by every instance.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

/** utility methods to facilitate list item reordering */

public class ActionDragHelper
{
	/**
	 * Static, so all instances share it; onDragAt sets it to the row under a point and resetTouch
	 * puts it back to INVALID_POSITION.
	 */
	public static int pendingPosition = ListView.INVALID_POSITION;

	private enum HandleState { Showing, Hiding, Nothing }

	private static final int touchSlop = ThemeUtils.getThemeAccentValue(5);
	/**
	 * Height of the band at the top and bottom of the list where a drag triggers auto-scroll; also
	 * the divisor when scheduleScroll turns distance into delay.
	 */
	private static int edgeZone = ThemeUtils.getThemeAccentValue(100);
	private static int minScrollDelay = 50;
	private static int maxScrollDelay = 800;

	/**
	 * Cache key for markerLayoutParams: the view size and side they were built for; null until the
	 * first marker is shown.
	 */
	private static Boolean lastOnLeft = null;
	private static int lastMarkerX = -1, lastMarkerY = -1;

	private static int pendingIconAttr = -1;
	private static int touchStartX = -1, touchStartY = -1;
	private static RelativeLayout.LayoutParams markerLayoutParams;
	/**
	 * Time of the last haptic pulse, read by performHaptic to throttle pulses; init resets it to 0
	 * so the first pulse after init always passes the time check.
	 */
	private static long lastHapticTime;

	private Handler scrollHandler = null;
	private View topArrow;
	private View bottomArrow;
	private ImageView binView;
	private MyScrollView scrollView;
	private View bottomBar;
	private View buttonBar;
	private View bottomExtra;
	public DropListener dropCallback = null;

	private boolean dropEnabled = false;
	private boolean binSelected = false;
	/**
	 * -2 after init or endDrag, -1 after a row touch-down passes through resetPendingDrag, and a
	 * list position once startDragging runs; only values >= 0 count as dragging.
	 */
	private int dragPosition;

	private int scrollDelay = maxScrollDelay;
	private boolean enabled = true;
	private HandleState handleState = HandleState.Nothing;

	/**
	 * Set by the scroll listener during a touch scroll and cleared at idle, so handleTouch ignores
	 * touches while the list is being flung or dragged.
	 */
	private boolean scrolling = false;

	public boolean isActive()
	{
		return enabled && scrolling;
	}

	/**
	 * Drops the handler, top arrow, bin, scroll view and callback; afterwards hasArrowViews is
	 * false and the next scheduleScroll builds a new Handler.
	 */
	public void reset()
	{
		scrollHandler = null;
		topArrow = null;
		binView = null;
		scrollView = null;
		dropCallback = null;
	}

	/**
	 * Direction -1 shows the top arrow, 1 shows the bottom arrow, 0 stops pending scroll steps and
	 * hides both arrows.
	 */
	public void applyScrollState(ListView list, float y, int scrollDirection)
	{
		int visibleHeight = getVisibleListHeight(list);

		int topArrowViz = View.GONE, bottomArrowViz = View.GONE;

		if (scrollDirection == 0)
		{
			cancelScrollMessages();
		}
		else
		{
			if (scrollDirection == -1) topArrowViz = View.VISIBLE;
			else
			{
				bottomArrowViz = View.VISIBLE;
				// Turns y into distance from the visible bottom, so both directions pass
				// distance-from-edge; with a visible height of 1000 and y 950 this gives 50.
				y = visibleHeight - y;
			}

			scheduleScroll(list, y, scrollDirection);
		}

		if (hasArrowViews())
		{
			topArrow.setVisibility(topArrowViz);
			bottomArrow.setVisibility(bottomArrowViz);
		}
	}

	private boolean hasArrowViews()
	{
		return topArrow != null && bottomArrow != null;
	}

	/**
	 * The first call only creates the Handler and posts with the current delay; later calls
	 * recompute the delay from the distance y. Each message's what is the direction, and the
	 * handler moves the first visible row by that amount and reposts itself, so scrolling repeats
	 * until the messages are removed or the handler is cleared. With an edgeZone of 100 and y of
	 * 25 the ratio is 0.25, the delta is (int)(750 * 0.25) = 187, and the delay is 237 ms. The
	 * ratio is not clamped, so a y outside 0..edgeZone gives a delay outside the min and max.
	 */
	private void scheduleScroll(final ListView list, float y, int scrollDirection)
	{
		if (scrollHandler == null)
		{
			scrollHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					if (list == null) Logger.logError("SC", "scrollHandler: null list");
					else if (msg == null) Logger.logError("SC", "scrollHandler: null message");
					else
					{
						int newPosn = list.getFirstVisiblePosition() + msg.what;
						// Clamps upward steps at the first row; downward steps rely on
						// setSelection to handle positions past the end.
						if (newPosn < 0) newPosn = 0;
						list.setSelection(newPosn);
						// Rechecks the field because clearHandler or reset may have nulled it,
						// which ends the repeat chain after this step.
						if (scrollHandler != null) scrollHandler.sendEmptyMessageDelayed(msg.what, scrollDelay);
					}
				}
			};
		}
		else
		{
			// delay scales with the distance from the list edge
			int range = maxScrollDelay - minScrollDelay;
			float ratio = y / edgeZone;
			int delayDelta = (int)(range * ratio);
			scrollDelay = minScrollDelay + delayDelta;
		}

		// Keeps at most one repeating chain per direction, even though every ACTION_DRAG_LOCATION
		// calls in here.
		if (!scrollHandler.hasMessages(scrollDirection))
			scrollHandler.sendEmptyMessageDelayed(scrollDirection, scrollDelay);
	}

	/**
	 * Both arrows must be non-null; callers check hasArrowViews first.
	 */
	public void hideArrows()
	{
		topArrow.setVisibility(View.GONE);
		bottomArrow.setVisibility(View.GONE);
	}

	/**
	 * May run several times for one drag (list drag end, bin drag end, touch up). After the first
	 * run dragPosition is -2, so later calls skip the bin and scroll cleanup and only hide the
	 * arrows and re-enable the scroll view.
	 */
	public void endDrag(Context context, ListView list, String tag)
	{
		if (isDragging())
		{
			setBinActivated(binView, binSelected);
			cancelScrollMessages();
			// The next drag builds a fresh Handler in scheduleScroll, which starts with whatever
			// scrollDelay was last computed.
			clearHandler();
		}
		if (hasArrowViews())
			hideArrows();

		setDragPosition(-2);

		if (scrollView != null)
			scrollView.setEnabled(true);
		if (list != null)
		{
			list.postInvalidate();
		}
	}

	public void cancelScrollMessages()
	{
		if (scrollHandler != null)
		{
			// Removes both values that scheduleScroll can post as what; getScrollDirection yields
			// only -1, 0 or 1.
			scrollHandler.removeMessages(-1);
			scrollHandler.removeMessages(1);
		}
	}

	public void clearHandler()
	{
		scrollHandler = null;
	}

	/**
	 * Leaves out a visible bottom bar, so the lower edge zone starts above the bar rather than at
	 * the list's real bottom.
	 */
	private int getVisibleListHeight(ListView list)
	{
		int visibleHeight = list.getHeight();
		if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE)
			visibleHeight -= bottomBar.getHeight();
		return visibleHeight;
	}

	/**
	 * The top zone wins when both apply and needs the list to be scrolled past row 0. The bottom
	 * zone has no end-of-list check, so it still returns 1 when the last row is shown.
	 */
	public int getScrollDirection(ListView list, float y)
	{
		int scrollDirection = 0;
		if (y < edgeZone && (list.getFirstVisiblePosition() > 0))
			scrollDirection = -1;
		else
		{
			int visibleHeight = getVisibleListHeight(list);
			if (y > (visibleHeight - edgeZone))
				scrollDirection = 1;
		}
		return scrollDirection;
	}

	/**
	 * Modes 2 and 3 put the marker zone on the left; isInMarkerZone tests x against the left
	 * margin for them.
	 */
	private static boolean isAlternateMode(int controlMode)
	{
		return (controlMode == 3 || controlMode == 2);
	}

	public static boolean isHandleMode(Context context)
	{
		return Settings.getListDragMode(context) == 4;
	}

	public static boolean isPreferredLeft(Context context)
	{
		return isAlternateMode(Settings.getListDragMode(context));
	}

	public static boolean usesLeftEdge(Context context)
	{
		int controlMode = Settings.getListDragMode(context);
		return controlMode == 0 || controlMode == 2;
	}

	public static boolean isScrollable(Context context)
	{
		int controlMode = Settings.getListDragMode(context);
		return (controlMode != 6 && controlMode != 5);
	}

	/**
	 * Shows a 1-by-40 marker bar, vertically centred and inset by the margin width on the
	 * preferred side. It is shown only for a selected row, a scrollable mode and modes 0 or 2, and
	 * is hidden otherwise. The layout params are static and rebuilt only when the view size or
	 * side changes, so every marker view shares one params object.
	 */
	public static void showMarker(Context context, View markerView, boolean isSelect, int viewW, int viewH, int color)
	{
		if (isSelect && isScrollable(context) && usesLeftEdge(context))
		{
			boolean preferredLeft = isPreferredLeft(context);
			int marginWidth = getMarginWidth(context, viewW);
			// The null check must come first, because the comparison with preferredLeft unboxes
			// lastOnLeft.
			if (lastMarkerX != viewW || lastMarkerY != viewH || lastOnLeft == null || lastOnLeft != preferredLeft)
			{
				markerLayoutParams = new RelativeLayout.LayoutParams(AppUtil.scaleToDensity(1), AppUtil.scaleToDensity(40));
				markerLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				lastMarkerX = viewW;
				lastMarkerY = viewH;
				lastOnLeft = preferredLeft;
				markerLayoutParams.addRule(preferredLeft ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
				if (preferredLeft) markerLayoutParams.leftMargin = marginWidth;
				else markerLayoutParams.rightMargin = marginWidth;
			}

			markerView.setBackgroundColor(color);
			markerView.setLayoutParams(markerLayoutParams);
			markerView.setVisibility(View.VISIBLE);
		}
		else
		{
			markerView.setVisibility(View.GONE);
		}
	}

	private static int getTrashIcon(boolean tangerine)
	{
		return tangerine ? R.attr.iconTrashAB : R.attr.iconTrash;
	}

	private static int getAddIcon(boolean tangerine)
	{
		return tangerine ? R.attr.iconAddAB : R.attr.iconAdd;
	}

	/**
	 * Modes 5 and 6 always give false, and mode 4 returns isSelect unchanged. Modes 2 and 3 hit
	 * when x is under the margin width from the left; other modes hit when x is within it from the
	 * right. For viewW 1000 and a margin of 200, the right-hand zone is x > 800.
	 */
	public static boolean isInMarkerZone(Context context, boolean isSelect, int x, int viewW)
	{
		int controlMode = Settings.getListDragMode(context);
		if (controlMode == 6 || controlMode == 5) //off
		{
			isSelect = false;
		}
		else if (controlMode != 4) //not handle
		{
			int marginWidth = ActionDragHelper.getMarginWidth(context, viewW);
			if (ActionDragHelper.isAlternateMode(controlMode))
			{
				isSelect = x < marginWidth;
			}
			else
			{
				isSelect = x > viewW - marginWidth;
			}
		}
		return isSelect;
	}

	/**
	 * Reads a percentage from prefs (20 if the pref is unset or context is null). It scales the
	 * percentage with scaleToDensity and the width with scaleFromDensity, then returns percent/100
	 * of the scaled width, truncated to an int.
	 */
	public static int getMarginWidth(Context context, int viewWidth)
	{
		int marginWidthPercent = context != null ?
				AppUtil.getPrefs(context).getInt("listMarginWidthPercent", 20)
				: 20;
		int scaledMarginWidth = AppUtil.scaleToDensity(marginWidthPercent);
		float pct = (float)scaledMarginWidth / 100;
		return (int)(pct * AppUtil.scaleFromDensity(viewWidth));
	}

	/**
	 * Turns a child index into an adapter position by adding the first visible position; returns
	 * -1 when the point hits no child, such as a gap.
	 */
	public static int getItemPositionAt(ListView list, int x, int y)
	{
		int itemPosn = -1;
		int childPosn = getChildIndexAt(list, x, y);
		if (childPosn != -1)
			itemPosn = list.getFirstVisiblePosition() + childPosn;
		return itemPosn;
	}

	/**
	 * Scans child hit rects in list coordinates; the first rect that contains the point wins.
	 */
	public static int getChildIndexAt(ListView list, int x, int y)
	{
		// manually find child at position
		int childPosn = -1;
		Rect rect = new Rect();
		for (int i=0; i<list.getChildCount(); i++)
		{
			View child = list.getChildAt(i);
			child.getHitRect(rect);
			if (rect.contains(x, y))
			{
				childPosn = i;
				break;
			}
		}
		return childPosn;
	}

	private void resetPendingDrag(String tag, int x, int y)
	{
		if (dragPosition == -2)
		{
			setDragPosition(-1);
		}
	}

	public void setDragPosition(int posn)
	{
		dragPosition = posn;
	}

	public int getDragPosition()
	{
		return dragPosition;
	}

	public boolean isDragging()
	{
		return getDragPosition() >= 0;
	}

	/**
	 * pos is -1 for bin drops and a list position for row drops.
	 */
	public interface DropListener
	{
		void onDrop(DropTarget target, int pos);
	}

	public enum DropTarget {DropBin, DropItem};

	/**
	 * Stores the views and callback and attaches the list drag listener only in a scrollable mode.
	 * The bin listener is always attached, so dropBin must be non-null. It also resets the haptic
	 * time and dragPosition, tints the arrows in a light theme, and styles the bin as a fab when
	 * binSelected.
	 */
	public void init(Context context, String tag, ListView list, ImageView dropBin, View bottomBar, View buttonBar, View bottomExtra, boolean dropEnabled, boolean binSelected, ImageView topArrow, ImageView bottomArrow, MyScrollView scrollView, DropListener dl)
	{
		this.dropCallback = dl;
		this.dropEnabled = dropEnabled;
		this.binSelected = binSelected;
		binView = dropBin;
		this.buttonBar = buttonBar;
		this.bottomBar = bottomBar;
		this.bottomExtra = bottomExtra;

		if (list != null && isScrollable(list.getContext()))
		{
			attachDragListener(list);
		}

		attachBinDragListener(list, binView, dropEnabled, dropCallback);

		ActionDragHelper.setBinActivated(dropBin, this.binSelected);

		this.topArrow = topArrow;
		this.bottomArrow = bottomArrow;

		this.scrollView = scrollView;

		lastHapticTime = 0L;

		dragPosition = -2;

		if (ThemeUtils.isLightThemeNow())
		{
			for (ImageView iv : new ImageView[]{ topArrow, bottomArrow })
			{
				if (iv != null)
				{
					ThemeColours.tintImageView(context, iv, ThemeUtils.getPrimaryTextColour(context));
					ActionBarUtils.setElevation(iv, ThemeUtils.getDimenPixels(context, R.dimen.scroll_arrow_elevation));
				}
			}
		}

		if (binSelected)
		{
			styleFab(binView);
		}
	}

	/**
	 * The row view is found by posn minus the first visible position, so posn must be on screen.
	 * The drag carries no clip data or local state; the listeners use dragPosition and the drop
	 * coordinates instead.
	 */
	private void startDragging(Context context, ListView list, int posn)
	{
		if (!isScrollable(context))
			Logger.logInfo("SC", "startDragging: disabled");
		else if (list == null)
			Logger.logWarning("SC", "startDragging: null list");
		else if (context == null)
			Logger.logWarning("SC", "startDragging: null context");
		else
		{
			dragPosition = posn;
			View child = list.getChildAt(dragPosition - list.getFirstVisiblePosition());
			Compat.startDragAndDrop(list, null, new DragShadow(child), null, 0);
		}
	}

	/**
	 * Outside select mode any row can be dragged; in select mode only rows the adapter marks
	 * selected. The adapter must be a BaseListAdapter.
	 */
	public boolean isDraggable(ListView list, boolean isSelect, int posn)
	{
		boolean selected = ((BaseListAdapter) list.getAdapter()).isSelected(posn);
		return !isSelect || selected;
	}

	private static void setIconRes(Context context, ImageView binView, int themeAttr)
	{
		int resourceId = getIconRes(context, themeAttr);
		binView.setImageResource(resourceId);
	}

	private static int getIconRes(Context context, int themeAttr)
	{
		return ThemeUtils.getThemedIconId(context, themeAttr);
	}

	private static void setIconAnimated(final Context context, final ImageView binView, boolean fade, final boolean fadeIn, boolean tangerine, String tag)
	{
		animateIcon(context, binView, getAddIcon(tangerine), fade, fadeIn, tag);
	}

	/**
	 * Fades only when asked and the view is visible. The target icon goes in the static
	 * pendingIconAttr, so when a second call lands during a fade-out, the fade's onFinished
	 * applies the most recent icon. With the anm pref off (the default) the icon swaps at once
	 * with no fade-in.
	 */
	private static void animateIcon(final Context context, final ImageView iv, int themeAttr, final boolean fade, final boolean fadeIn, String tag)
	{
		final boolean reallyFade = fade && iv.getVisibility() == View.VISIBLE;
		pendingIconAttr = themeAttr;
		if (isAnimationEnabled(context))
		{
			if (reallyFade)
			{
				Animations.runAnimationWithListener(context, iv, R.anim.fadeout, new Animations()
					{
						@Override
						public
						void onFinished()
						{
							setIconRes(context, iv, pendingIconAttr);
							if (fadeIn)
							{
								Animations.runAnimation(context, iv, R.anim.fadein);
							}
						}
					});
			}
			else
			{
				setIconRes(context, iv, pendingIconAttr);
				if (fadeIn)
				{
					Animations.runAnimation(context, iv, R.anim.fadein);
				}
			}
		}
		else
		{
			setIconRes(context, iv, pendingIconAttr);
		}
	}

	private static boolean isAnimationEnabled(Context context)
	{
		return AppUtil.getPrefs(context).getBoolean("anm", false);
	}

	/**
	 * Returns true on DRAG_STARTED so the bin keeps getting drag events. Entering the bin
	 * highlights it, and exit or drop restores it. A drop reports DropBin with -1 when a listener
	 * is set. The drag end calls endDrag and animates the bin back to the add icon.
	 */
	public void attachBinDragListener(final ListView list, final ImageView bin, final boolean dropEnabled, final DropListener dl)
	{
		final Context context = bin.getContext();

		bin.setOnDragListener(new View.OnDragListener()
		{
			@Override
			public boolean onDrag(View v, DragEvent event)
			{
				switch (event.getAction())
				{
					case DragEvent.ACTION_DRAG_STARTED:
						return true;

					case DragEvent.ACTION_DRAG_LOCATION:
						ActionDragHelper.this.performHaptic(v);
						break;

					case DragEvent.ACTION_DROP:
						ActionDragHelper.setBinActivated(bin, binSelected);
						if (dl != null)
						{
							dl.onDrop(DropTarget.DropBin, -1);

							return true;
						}
						break;

					case DragEvent.ACTION_DRAG_ENDED:
						endDrag(context, list, "binDragListen");
						setIconAnimated(context, bin, true, true, dropEnabled, "bin drag listener ended");
						// The list's own listener also gets DRAG_ENDED and calls endDrag; see
						// endDrag for repeated calls.
						return false;

					case DragEvent.ACTION_DRAG_ENTERED:
						ActionDragHelper.setBinBackground(bin, binSelected);
						break;

					case DragEvent.ACTION_DRAG_EXITED:
						ActionDragHelper.setBinActivated(bin, binSelected);
						break;
				}
				return false;
			}
		});
	}

	/**
	 * Gives at most one pulse per 300 ms across all instances, since the timestamp is static, and
	 * only when the app's haptic pref is on; the flag makes the pulse ignore the system haptic
	 * setting.
	 */
	public void performHaptic(View v)
	{
		long now = System.currentTimeMillis();
		long diff = now - lastHapticTime;
		if (diff > 300 && AppUtil.isHapticEnabled(v.getContext()))
		{
			lastHapticTime = now;
			v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
	}

	/**
	 * Unhighlighted look: clears activated in tangerine mode, otherwise resets to a themed
	 * selectable background.
	 */
	private static void setBinActivated(ImageView drop, boolean tangerine)
	{
		if (tangerine)
		{
			drop.setActivated(false);
		}
		else
		{
			drop.setBackgroundResource(ThemeUtils.getThemedIconId(drop.getContext(), ThemeUtils.isLightThemeNow() ? android.R.attr.selectableItemBackground : R.attr.drawableImageSelectIndicator));
		}
	}

	private static void setBinBackground(ImageView drop, boolean tangerine)
	{
		if (tangerine)
		{
			drop.setActivated(true);
		}
		else
		{
			drop.setBackgroundColor(getBinColor(drop.getContext()));
		}
	}

	private static int getBinColor(Context context)
	{
		return ThemeUtils.isLightThemeNow() ?
				ThemeColours.getControlColour(context) : android.support.v4.content.res.ResourcesCompat.getColor(context.getResources(), android.R.color.holo_blue_bright, null);

	}

	public static void styleFab(ImageView fab)
	{
		fab.setClipToOutline(true);

		if (ThemeUtils.isLightThemeNow())
		{
			int camt = ThemeUtils.getThemeAccentValue(4);

			ActionBarUtils.setElevation(fab, camt);

			if (ThemeUtils.isNotTangerineB(fab.getContext()))
				fab.setBackgroundResource(R.drawable.xml_fab_background_accent);
			else
				fab.setBackgroundResource(R.drawable.xml_fab_background);
		}

		ThemeColours.tintImageView(fab.getContext(), fab, ThemeUtils.getThemeLabelColour(fab.getContext()));
		fab.setContentDescription(ResourceStrings.getFormattedString(fab.getContext(), R.string.pl_add));

	}

	/**
	 * Visible sets the button bar and bottom extra margins to the bar height so they sit above the
	 * bar, and lifts the bottom arrow by that height plus a theme value; hidden zeroes these
	 * margins. bottomArrow, buttonBar and bottomBar must be non-null, with FrameLayout params.
	 */
	public void setBottomBarVisible(Context context, ListView list, boolean visible, String tag)
	{
		int barMarginHeight;
		int barVisibility;

		if (visible)
		{
			barMarginHeight = ThemeUtils.getDimenPixels(context, R.dimen.bottom_bar_height);
			barVisibility = View.VISIBLE;
		}
		else
		{
			barMarginHeight = 0;
			barVisibility = View.GONE;
		}

		FrameLayout.LayoutParams mlp;

		mlp = (FrameLayout.LayoutParams)bottomArrow.getLayoutParams();
		mlp.setMargins(0, 0, 0, ThemeUtils.getThemeAccentValue(5) + barMarginHeight);

		mlp = (FrameLayout.LayoutParams)buttonBar.getLayoutParams();
		mlp.setMargins(0, 0, 0, barMarginHeight);

		buttonBar.setVisibility(barVisibility);
		bottomBar.setVisibility(barVisibility);
		if (bottomExtra != null)
		{
			bottomExtra.setVisibility(barVisibility);
			mlp = (FrameLayout.LayoutParams)bottomExtra.getLayoutParams();
			mlp.setMargins(0, 0, 0, barMarginHeight);
		}
	}

	/**
	 * Also clears scrolling so isActive turns false; enable does not restore scrolling, which
	 * waits for the next touch scroll.
	 */
	public void disable()
	{
		enabled = false;
		scrolling = false;
	}

	public void enable(String tag)
	{
		enabled = true;
	}

	/**
	 * Auto-hides the bottom bar in two ways. onScroll hides it when the first visible row moves
	 * down and shows it when it moves up. onScrollStateChanged covers lists whose rows all fit on
	 * screen, where that row never changes: a touch scroll toggles the bar, at most once per 200
	 * ms.
	 */
	public void attachScrollListener(final ListView list, final boolean handleEnabled, final boolean noHandle)
	{
		list.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			private int lastFirstVisible = list.getFirstVisiblePosition();
			private long lastToggleTime = 0;

			@Override
			public
			void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (!enabled) return;

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					scrolling = false;
				}
				else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
				{
					int totalItems = list.getAdapter().getCount();
					int lastVisibleIndex = list.getLastVisiblePosition();
					int firstVisibleIndex = list.getFirstVisiblePosition();
					// True when every item is on screen; with 5 items shown from 0 to 4, (4 - 0) +
					// 1 == 5.
					boolean atListEnd = totalItems > 0 && ((lastVisibleIndex - firstVisibleIndex) + 1) == totalItems;

					if (!noHandle && atListEnd && handleEnabled && !isDragging() && Settings.isAutoHideBottomBar(list.getContext()))
					{
						View lastView;
						lastView = list.getChildAt(list.getChildCount()-1);
						Rect lastViewRect = new Rect();
						lastView.getHitRect(lastViewRect);

						Rect bottomBarRect = new Rect();
						bottomBar.getHitRect(bottomBarRect);

						// Toggles only when the last row reaches under the bar or the bar is
						// already hidden, so a short list that clears the bar keeps it.
						if (lastViewRect.bottom > bottomBarRect.top || bottomBar.getVisibility() != View.VISIBLE)
						{
							if ((System.currentTimeMillis() - lastToggleTime) > 200)
							{
								if (bottomBar.getVisibility() == View.VISIBLE)
									hideHandle(list, false, "onScrollState");
								else
									showHandle(list, false, "onScrollState");
								lastToggleTime = System.currentTimeMillis();
							}
						}
					}
					scrolling = true;
				}
			}

			@Override
			public
			void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if (enabled && handleEnabled && !isDragging() && Settings.isAutoHideBottomBar(list.getContext()))
				{
					int delta;
					delta = firstVisibleItem - lastFirstVisible;
					if (delta != 0)
					{
						int dir;
						if (delta > 0) dir = 1;
						else dir = -1;

						if (dir > 0) // down
						{
							if (bottomBar.getVisibility() == View.VISIBLE)
								hideHandle(list, false, "onScroll");
						}
						else if (dir < 0)
						{
							if (bottomBar.getVisibility() != View.VISIBLE)
								showHandle(list, false, "onScroll");
						}

					}
				}
				// Updated even when auto-hide is skipped, so turning it back on does not act on a
				// stale jump.
				lastFirstVisible = firstVisibleItem;
			}
		});

	}

	/**
	 * handleState allows one show or hide animation at a time; calls made while one runs are
	 * dropped, not queued. The bottom bar appears at once, and the button bar and extra appear
	 * only after the move-up animation ends.
	 */
	public void showHandle(ListView list, boolean fadeBin, String tag)
	{
		if (handleState == HandleState.Nothing && bottomBar != null)
		{
			handleState = HandleState.Showing;
			if (fadeBin && binView != null)
				Animations.fadeView(binView, false);

			bottomBar.setVisibility(View.VISIBLE);
			Animations.runAnimationWithListener(list.getContext(), bottomBar, R.anim.moveup, new Animations()
			{
				@Override
				public void onFinished()
				{
					if (bottomExtra != null)
						bottomExtra.setVisibility(View.VISIBLE);
					if (buttonBar != null)
						buttonBar.setVisibility(View.VISIBLE);
					handleState = HandleState.Nothing;
				}
			});
		}
	}

	/**
	 * Mirror of showHandle: the button bar and extra go first, and the bottom bar is removed only
	 * after the move-down animation.
	 */
	private void hideHandle(ListView list, boolean fadeBin, String tag)
	{
		if (handleState == HandleState.Nothing && bottomBar != null)
		{
			handleState = HandleState.Hiding;
			if (fadeBin && binView != null)
				Animations.fadeView(binView, true);

			if (buttonBar != null)
				buttonBar.setVisibility(View.GONE);
			if (bottomExtra != null)
				bottomExtra.setVisibility(View.GONE);

			Animations.runAnimationWithListener(list.getContext(), bottomBar, R.anim.movedown, new Animations()
			{
				@Override
				public void onFinished()
				{
					if (bottomBar != null)
						bottomBar.setVisibility(View.GONE);
					handleState = HandleState.Nothing;
				}
			});
		}
	}

	/**
	 * DRAG_STARTED switches the bin to the trash icon and accepts the drag. Location events
	 * auto-scroll only over a row, and exit stops scrolling. A drop over no row returns false;
	 * otherwise the position, capped to the last item, goes to dropCallback, which must be set.
	 */
	private void attachDragListener(final ListView list)
	{
		list.setOnDragListener(new View.OnDragListener()
		{
			@Override
			public boolean onDrag(View v, DragEvent event)
			{
				switch (event.getAction())
				{
					case DragEvent.ACTION_DRAG_STARTED:
						setIconForState(list.getContext(), binView, dropEnabled, "list drag started");
						return true;

					case DragEvent.ACTION_DRAG_LOCATION:
						int childPosn = ActionDragHelper.getChildIndexAt(list, (int)event.getX(), (int)event.getY());
						if (childPosn != -1)
						{
							int newDirection = getScrollDirection(list, event.getY());

							applyScrollState(list, event.getY(), newDirection);
						}
						break;

					case DragEvent.ACTION_DRAG_EXITED:
						applyScrollState(list, event.getY(), 0);
						break;

					case DragEvent.ACTION_DROP:
						int itemPosition = getItemPositionAt(list, (int) event.getX(), (int) event.getY());
						if (itemPosition < 0) break;

						// Positions at or past getCount are reported as the last item, count - 1.
						if (itemPosition < list.getCount())
							dropCallback.onDrop(DropTarget.DropItem, itemPosition);
						else
							dropCallback.onDrop(DropTarget.DropItem, list.getCount() - 1);

						return true;

					case DragEvent.ACTION_DRAG_ENDED:
						endDrag(list.getContext(), list, "dragend");
						break;
				}
				return false;
			}
		});
	}

	public static void setIconForState(Context context, ImageView binView, boolean dropEnabled, String tag)
	{
		animateIcon(context, binView, getTrashIcon(dropEnabled), true, true, tag);
	}

	/**
	 * Does nothing in an off mode or while the list is touch-scrolling. DOWN records the start
	 * point, and UP ends any drag. A MOVE starts a drag and returns true only when it is past the
	 * slop, inside the marker zone and over a draggable row.
	 */
	public boolean handleTouch(Context context, ListView list, boolean isSelect, MotionEvent event)
	{
		int action = event.getAction();
		boolean scrollable = isScrollable(context);
		boolean handled = false;
		if (scrollable && !isActive())
		{
			int x = (int) event.getX();
			int y = (int) event.getY();
			// The slop test uses only vertical distance from the DOWN point.
			if (action == MotionEvent.ACTION_MOVE && isMovedBeyondSlop(y, "myTouchEvent") && isInMarkerZone(context, isSelect, x, list.getWidth()))
			{
				if (getChildIndexAt(list, x, y) != -1)
				{
					int itemPosn = getItemPositionAt(list, x, y);
					if (itemPosn != -1 && isDraggable(list, isSelect, itemPosn))
					{
						startDragging(context, list, itemPosn);
						handled = true;
					}
				}
			}
			else if (action == MotionEvent.ACTION_DOWN)
			{
				setTouchStart(x, y);
			}
			else if (action == MotionEvent.ACTION_UP)
			{
				endDrag(list.getContext(), list, "actionUp");
			}
		}
		return handled;
	}

	/**
	 * The adapter must implement CallbackSource. A row touch-down (action 0) disables the scroll
	 * view and moves dragPosition from -2 to -1, arming the drag for handleTouch; touch-up (action
	 * 1) ends the drag.
	 */
	public void attachAdapterListener(final Context context, final ListView list)
	{
		final CallbackSource adapter = (CallbackSource)list.getAdapter();

		if (adapter != null)
		{
			adapter.addCallback(new IntPairCallback()
			{
				@Override
				public
				void onIntPair(int position, int action)
				{
					/* disable/restore scrollview scroll */
					setScrollViewEnabled(action);

					if (action == 0) // down
					{
						dragPosition = -2;
						int childPosn = position - list.getFirstVisiblePosition();
						// The touched row must be on screen for its hit rect to be read.
						View child = list.getChildAt(childPosn);

						Rect cr = new Rect();
						child.getHitRect(cr);
						resetPendingDrag("itemTouchAgent", list.getWidth() -
								ActionDragHelper.getMarginWidth(list.getContext(), list.getWidth() / 2), cr.centerY());
					}
					else if (action == 1) // up
					{
						endDrag(context, list, "touchUpAgent");
					}
				}
			});
		}
	}

	/**
	 * 0 disables the scroll view, 2 leaves it as it is, and any other action, including up,
	 * enables it again.
	 */
	private void setScrollViewEnabled(int action)
	{
		if (scrollView != null)
		{
			switch (action)
			{
				case 0: // down
					scrollView.setEnabled(false);
					break;
				case 2: // move
					break;
				default:
					scrollView.setEnabled(true);
			}

		}
	}

	/**
	 * Only DOWN and UP are forwarded, as actions 0 and 1 with code as the first argument;
	 * returning false lets the target still handle the touch normally.
	 */
	public final void setTouchAgent(View target, final int code, final IntPairCallback callback)
	{
		if (callback != null)
		{
			target.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN)
					{
						callback.onIntPair(code, 0);
					}
					else if (action == MotionEvent.ACTION_UP)
					{
						callback.onIntPair(code, 1);
					}
					return false;
				}
			});
		}
	}

	public int getPendingPosition()
	{
		return pendingPosition;
	}

	public void setPendingPosition(int posn)
	{
		pendingPosition = posn;
	}

	public void onDragAt(ListView list, int x, int y)
	{
		int itemPosn = ActionDragHelper.getItemPositionAt(list, x, y);
		// Keeps the previous pending position when the point is over no row; getItemPositionAt
		// returns -1, the same value as INVALID_POSITION.
		if (itemPosn != ListView.INVALID_POSITION)
		{
			setPendingPosition(itemPosn);
		}
	}

	public void setTouchStart(int x, int y)
	{
		touchStartX = x;
		touchStartY = y;
	}

	// beyond tap tolerance
	public boolean isMovedBeyondSlop(int y, String tag)
	{
		// Before any DOWN, touchStartY is -1, so the distance is measured from -1.
		return Math.abs(y - touchStartY) > touchSlop;
	}

	public void resetTouch()
	{
		touchStartX = -1;
		touchStartY = -1;
		pendingPosition = ListView.INVALID_POSITION;
	}
}
