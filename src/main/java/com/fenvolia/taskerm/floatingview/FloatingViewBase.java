/*
 * Base class for an overlay view added straight to the system WindowManager. Subclasses supply the
 * layout resource, position, and drag and fling rules. Construction inflates the layout and caches
 * the drag, touch and fling choices. The touch listener is attached later on the main thread and
 * feeds each event both to a GestureDetector, for flings, and to handleTouch, which turns raw
 * coordinates into drags, clicks, double clicks and long clicks. show() and hide() post their
 * window work to the main thread and return Completables that finish when the fade animation ends;
 * the shown and hiding flags guard against repeated adds and removals.
 */
package com.fenvolia.taskerm.floatingview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.fenvolia.taskerm.rx.EventBusRx;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.AndroidVersions;
import com.fenvolia.taskerm.util.DimensionUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.ixletro.android.taskerm.ManifestPermissions;

public abstract class FloatingViewBase extends LinearLayout implements GestureDetector.OnGestureListener {

    /**
     * Static, so one monitor is shared by every instance; hideView holds it while checking and
     * setting the shown and hiding flags.
     */
    private static final Object LOCK = new Object();
    /**
     * Real display size, filled on the first getScreenSize call and not recomputed afterward.
     */
    private Point screenSize;
    protected LinearLayout floatingLayout;
    private WindowManager windowManager;
    /**
     * canDragX and canDragY are snapshots of shouldDragX and shouldDragY taken in init; call
     * readDragFlags again if those answers change.
     */
    protected boolean canDragX;
    protected boolean canDragY;
    /**
     * Value returned from the touch listener for down, up, move and cancel events, cached from
     * consumesTouchEvents in init.
     */
    protected boolean consumesTouch;
    GestureDetector gestureDetector;
    /**
     * Current window params, built by getDefaultParams and then changed in place by drag moves
     * before each updateViewLayout.
     */
    WindowManager.LayoutParams params;

    public FloatingViewBase(Context context) {
        super(context);
        // The context field must be set before init, because fetchWindowManager and show read it.
        // init runs inside this constructor, so any subclass overrides it calls see subclass
        // fields before their own initializers have run.
        this.context = context;
        if (shouldInit())
            init(context);
    }

    public static boolean hasOverlayPermission(Context context) {
        return ManifestPermissions.hasOverlayPermission(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public Point getScreenSize() {
        // Relies on windowManager having been set by init. getRealSize includes the system bars,
        // so percent positions are measured against the full physical display.
        if (screenSize == null) {
            screenSize = new Point();
            getWindowManager().getDefaultDisplay().getRealSize(screenSize);
        }
        return screenSize;
    }

    private WindowManager getWindowManager() {
        return windowManager;
    }

    public WindowManager.LayoutParams getParams() {
        return params;
    }

    public WindowManager.LayoutParams getDefaultParams() {
        // fillFromView pulls position and size from the overridable hooks. The result is also
        // stored in params, so later drags and position reads use it.
        ParamsBuilder paramsBuilder = new ParamsBuilder().fillFromView();
        params = createPositionedParams(paramsBuilder.getX(), paramsBuilder.getY(), paramsBuilder.getWidth(), paramsBuilder.getHeight());
        return params;

    }

    protected int getCurrentXPosition() {
        return params.x;
    }

    protected int getCurrentYPosition() {
        return params.y;
    }

    protected Point getCurrentPosition() {
        return new Point(getCurrentXPosition(), getCurrentYPosition());
    }

    protected WindowManager.LayoutParams createPositionedParams(Integer x, Integer y, Integer width, Integer height) {
        // A missing value yields null rather than partial params. The getDefaultParams path always
        // supplies all four values, because they come from int-returning hooks.
        if (x == null || y == null || width == null || height == null)
            return null;
        WindowManager.LayoutParams params = createBaseParams(width, height);
        // Once params exist and the view is movable, the previous x/y win over the hook values, so
        // a dragged view keeps its place when it is rebuilt.
        if (this.params != null && !isPositionFixed()) {
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.x = this.params.x;
            params.y = this.params.y;
            return params;
        }
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // Percent mode: x is a percent of the screen width, and the view is centred on that point.
        // Example: screen 1080, x 50, width 200 gives 540 - 100 = 440. With WRAP_CONTENT (-2),
        // width / 2 is -1, so x becomes 541.
        if (usesPercentPosition()) {
            Point point = getScreenSize();
            params.x = Float.valueOf(point.x * (x.floatValue() / 100)).intValue() - width / 2;
            // y is converted from a percent of the screen height only when usesPercentY() is
            // false. When it returns true, as it does by default, y passes through unchanged as
            // pixels.
            if (!usesPercentY())
                params.y = Float.valueOf(point.y * (y.floatValue() / 100)).intValue() - height / 2;
            else params.y = y;
            return params;
        }
        // Absolute mode: x and y are pixel offsets from the top-left corner.
        params.x = x;
        params.y = y;
        return params;
    }

    protected WindowManager.LayoutParams createBaseParams(Integer width, Integer height) {
        int flags = getFlags();
        int type = getAlertType();
        // The TRANSLUCENT pixel format lets the overlay window have transparent areas.
        return new WindowManager.LayoutParams(width, height, type, flags, PixelFormat.TRANSLUCENT);
    }

    @TargetApi(Build.VERSION_CODES.O)
    protected
    int getAlertType() {
        final int type;
        // From Oreo onward, app overlays use TYPE_APPLICATION_OVERLAY; TYPE_SYSTEM_ALERT is used
        // only on older versions.
        if (AndroidVersions.isBeforeOreo()) {
            //noinspection deprecation
            type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return type;
    }

    protected int dpToPx(int px) {
        return DimensionUtils.dpToPixelsInt(getContext(), px);
    }

    protected abstract int getLayoutResourceId();

    protected abstract void onCreateView(Context context, LinearLayout baseView);

    /**
     * Returning false skips all of init, so the layout, window manager and touch handling are then
     * left unset.
     */
    protected boolean shouldInit() {
        return true;
    }

    protected boolean consumesTouchEvents() {
        return true;
    }

    protected void init(Context context) {
        // The layout is inflated without a parent and added to this view only at the end of init,
        // so subclasses configure it in onCreateView before it is attached.
        floatingLayout =
                (LinearLayout) inflate(context, getLayoutResourceId(), null);

        windowManager = fetchWindowManager();

        // Drag flags are read before onCreateView, so shouldDragX and shouldDragY can't rely on
        // anything onCreateView sets up.
        readDragFlags();
        consumesTouch = consumesTouchEvents();
        onCreateView(context, floatingLayout);

        // Posted to the main thread, so touches are ignored until that runnable runs. It also
        // means getScrollElement may return a view created in onCreateView.
        postSetupGestures(context);

        addView(floatingLayout);
        // Fling flags are read last, after onCreateView, so the fling hooks may depend on state
        // set there.
        readFlingFlags();
    }

    protected void readDragFlags() {
        canDragX = shouldDragX();
        canDragY = shouldDragY();
    }

    protected WindowManager fetchWindowManager() {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    private void postSetupGestures(Context context) {
        FloatingViewBase self = this;
        RxUtils.runOnMainThread(() ->
                self.setupTouchListener(context)
        );
    }

    private void setupTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, this);
        getScrollElement().setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View view, MotionEvent event) {
                int action = event.getActionMasked();
                // Every event reaches the GestureDetector first. For a fling, the detector calls
                // onFling while it processes ACTION_UP, so flung is already set when handleTouch
                // sees that same up event. The detector's return value is ignored here.
                gestureDetector.onTouchEvent(event);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_CANCEL:
                        handleTouch(action, (int) event.getRawX(), (int) event.getRawY());
                        // Other actions, such as extra pointers, return false.
                        return consumesTouch;
                }
                return false;
            }
        });
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static class FloatingViewEvent {
    }

    /**
     * downX/downY is the drag baseline and moves on each ACTION_MOVE. pressX/pressY stays at the
     * press point and is the reference for the 10 px click tolerance.
     */
    private int downX;
    private int downY;
    private int pressX;
    private int pressY;
    private CountDownTimer longClickTimer;
    private CountDownTimer doubleClickTimer;
    private boolean longClickFired;
    private boolean clickFinished;
    private boolean dragged;
    /**
     * Time of the previous ACTION_UP in milliseconds, compared against getDoubleClickWait to
     * detect double clicks.
     */
    private long lastClickTime;
    private Context context;

    private void logClick(String message) {
        Log.v("Clicks", message);
    }

    private void handleTouch(int action, int rawX, int rawY) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Each press clears the fling marker left by the previous gesture.
                flung = false;
                downX = rawX;
                downY = rawY;
                pressX = rawX;
                pressY = rawY;
                // Single-shot timer: the interval equals the duration, so only onFinish matters,
                // 500 ms after the press.
                longClickTimer = new CountDownTimer(getLongClickWait(), getLongClickWait()) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // downX/downY follow the finger only on draggable axes, so this allows
                        // under 10 px of drag and ignores movement on an axis that can't be
                        // dragged. Example: a press at x=100 dragged to 105 still fires; dragged
                        // to 115 it does not.
                        if (Math.abs(pressX - downX) < 10 && Math.abs(pressY - downY) < 10) {
                            longClickFired = true;
                            logClick("long click finished");
                            onLongClick();
                        }
                    }
                };
                longClickTimer.start();
                break;
            case MotionEvent.ACTION_UP:
                // A fixed-position view snaps back to its default params on release, unless this
                // gesture was a fling that is hiding the view.
                if (!flung && isPositionFixed())
                    updateToDefaultParams();
                onDragged(rawX, rawY);
                // Cancelling stops a long click that hasn't fired yet. If it already fired,
                // longClickFired suppresses the click handling below.
                longClickTimer.cancel();
                if (!longClickFired) {
                    // Without double-click support, a release within 10 px of the press point is
                    // reported as a click immediately.
                    if (!isDoubleClickEnabled()) {
                        if (Math.abs(pressX - rawX) < 10 && Math.abs(pressY - rawY) < 10) {
                            logClick("click detected");
                            onClick();
                        }
                    } else if (Math.abs(pressX - rawX) < 10 && Math.abs(pressY - rawY) < 10) {
                        Date now = new Date();
                        long diff = now.getTime() - lastClickTime;
                        // A second release within 200 ms of the previous one cancels the pending
                        // single-click timer, so only onDoubleClick runs. Example: releases 150 ms
                        // apart give one double click; releases 250 ms apart give two single
                        // clicks, each 200 ms after its release.
                        if (diff < getDoubleClickWait()) {
                            logClick("double click detected: " + diff);
                            if (doubleClickTimer != null) {
                                doubleClickTimer.cancel();
                                doubleClickTimer = null;
                            }
                            onDoubleClick();
                        } else {
                            // On a first release the click is deferred by 200 ms, so a following
                            // release can turn it into a double click.
                            doubleClickTimer = new CountDownTimer(getDoubleClickWait(), getDoubleClickWait()) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    clickFinished = true;
                                    logClick("click finished");
                                    onClick();
                                }
                            };
                            doubleClickTimer.start();
                        }
                    }
                }
                longClickFired = false;
                dragged = false;
                clickFinished = false;
                // Recorded on every release, including drags and long clicks, so a release after
                // either can still count as the first half of a double click.
                lastClickTime = new Date().getTime();
                break;
            case MotionEvent.ACTION_MOVE:
                if (canDragX) {
                    // Movement is applied as a delta from the last event, and then the baseline
                    // moves on, so params accumulate. Example: downX 100 and rawX 130 add 30 to
                    // params.x, or subtract 30 when the drag is reversed.
                    float xPosition = rawX - downX;
                    if (isDragReversedX())
                        xPosition = -xPosition;
                    params.x = (int) (params.x + xPosition);
                    downX = rawX;
                }
                if (canDragY) {
                    float yPosition = rawY - downY;
                    if (isDragReversedY())
                        yPosition = -yPosition;
                    params.y = (int) (params.y + yPosition);
                    downY = rawY;
                }
                // The layout is pushed on every move, even when neither axis is draggable.
                windowManager.updateViewLayout(this, params);
                break;
            default:
                break;
        }
    }

    protected void onClick() {
    }

    protected void onDoubleClick() {
    }

    protected void onLongClick() {
    }

    protected boolean isDragReversedX() {
        return false;
    }

    protected boolean isDragReversedY() {
        return false;
    }

    protected void updateToDefaultParams() {
        // Updating the layout of a view that isn't added to the window manager fails, so this step
        // is skipped while the view is not shown.
        if (!isShown())
            return;
        windowManager.updateViewLayout(this, getDefaultParams());
    }

    /**
     * Override to take touches on an inner view instead of the whole layout. It is read once, when
     * the listener is attached.
     */
    protected View getScrollElement() {
        return floatingLayout;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    protected void onFlingStart() {
    }

    protected boolean isFlingLeftEnabled() {
        return true;
    }

    protected boolean isFlingRightEnabled() {
        return true;
    }

    protected boolean isFlingUpEnabled() {
        return true;
    }

    protected boolean isFlingDownEnabled() {
        return true;
    }

    /**
     * Snapshots of the isFling*Enabled hooks, refreshed by readFlingFlags at the end of init.
     */
    private boolean flingLeftEnabled = true, flingRightEnabled = true, flingUpEnabled = true, flingDownEnabled = true;

    protected void readFlingFlags() {
        flingLeftEnabled = isFlingLeftEnabled();
        flingRightEnabled = isFlingRightEnabled();
        flingUpEnabled = isFlingUpEnabled();
        flingDownEnabled = isFlingDownEnabled();
    }

    protected abstract boolean shouldHideOnFling();

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        // Velocities are in pixels per second. Only the dominant axis is kept, and when both
        // magnitudes are equal both stay. Example: (-2500, 800) becomes (-2500, 0), a left fling;
        // (1500, 1500) passes no 2000 threshold.
        float x = v, y = v1;

        float ax = Math.abs(x);
        float ay = Math.abs(y);
        if (ax > ay)
            y = 0;
        else if (ay > ax)
            x = 0;

        // Directions are tested in the order left, right, up, down. The first enabled direction
        // past 2000 px/s wins, and later ones aren't checked.
        boolean isFlinged = flingLeftEnabled && x < -2000;
        if (!isFlinged)
            isFlinged = flingRightEnabled && x > 2000;
        if (!isFlinged)
            isFlinged = flingUpEnabled && y < -2000;
        if (!isFlinged)
            isFlinged = flingDownEnabled && y > 2000;
        Log.v("FloatingView", "X:" + x + ";Y:" + y + ";AX:" + ax + ";AY:" + ay + ";isFlinged:" + isFlinged);
        if (isFlinged) {
            // onFlingStart runs for any qualifying fling. The event is consumed and the view
            // hidden only when shouldHideOnFling is true.
            onFlingStart();
            if (shouldHideOnFling()) {
                flung = true;
                hideAsync();
                return true;
            }
        }
        return false;
    }

    /**
     * Set by a hiding fling and read on ACTION_UP; the next ACTION_DOWN clears it.
     */
    boolean flung = false;

    public void hideAsync() {
        // hideInBackground runs on a new thread, while hide() itself posts the window work to the
        // main thread.
        new Thread() {
            @Override
            public void run() {
                hideInBackground();
            }
        }.start();
    }

    protected void hideInBackground() {
        // The Completable from hide() is not awaited. The event and onDismissed therefore run as
        // soon as the hide is scheduled, before the fade-out ends.
        hide();
        postHideEvent();
        onDismissed();
    }

    protected void postHideEvent() {
        // The posted event carries no data, so listeners learn only that some floating view was
        // dismissed.
        EventBusRx.post(new FloatingViewEvent());
    }

    protected void onDismissed() {
    }

    private boolean shown;

    @Override
    public boolean isShown() {
        return shown;
    }

    public io.reactivex.Completable show() {

        // If the view is already shown, this completes at once without re-adding it.
        if (shown)
            return io.reactivex.Completable.complete();

        // Without overlay permission, the Completable errors immediately and nothing is posted.
        if (!hasOverlayPermission(context))
            return io.reactivex.Completable.error(new RuntimeException("No overlay permissions"));


        // The subject lets the main-thread work complete or fail the returned Completable later.
        final io.reactivex.subjects.CompletableSubject deferred = io.reactivex.subjects.CompletableSubject.create();

        FloatingViewBase self = this;
        RxUtils.runOnMainThread(() ->
                self.showView(deferred)
        );

        return deferred;
    }

    private void showView(final io.reactivex.subjects.CompletableSubject deferred) {
        // Rechecked on the main thread, because a second show() can pass the first check before
        // this runs.
        if (shown) {
            deferred.onComplete();
            return;
        }
        // Set before addView, so any show() queued behind this one completes instead of adding the
        // view twice. It is reset below if adding fails.
        shown = true;
        try {
            WindowManager.LayoutParams defaultParams = getDefaultParams();
            getWindowManager().addView(this, defaultParams);
            Animation animIn = AnimationUtils.loadAnimation(getContext(), getAnimationIn());
            // The show delay doubles as the fade-in duration. The returned Completable and onShown
            // both wait for the animation to end.
            animIn.setDuration(getShowDelay());
            floatingLayout.setVisibility(VISIBLE);
            floatingLayout.startAnimation(animIn);
            animIn.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    deferred.onComplete();
                    onShown();
                }
            });
        } catch (WindowManager.BadTokenException | SecurityException badTokenException) {
            // Adding the overlay can fail with a bad window token or a SecurityException. The
            // caller gets the error, any partial add is removed, and the subclass receives the
            // intent from getOverlayPermissionIntent.
            deferred.onError(badTokenException);
            try {
                getWindowManager().removeView(this);
            } catch (Throwable throwable) {
                //Don't need to handle
            }
            onShowError(badTokenException, ManifestPermissions.getOverlayPermissionIntent(context));
            // Cleared last, so a later show() can try again.
            shown = false;
        }
    }

    protected abstract void onShowError(Exception e, Intent intentToFixError);

    private static abstract class AnimationEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    private boolean hiding = false;

    public io.reactivex.Completable hide() {

        final io.reactivex.subjects.CompletableSubject deferred = io.reactivex.subjects.CompletableSubject.create();

        FloatingViewBase self = this;
        RxUtils.runOnMainThread(() ->
                self.hideView(deferred)
        );

        // Subscribers wait at most the hide delay and never see an error, because a timeout or
        // failure becomes completion. The animation still finishes and removes the view on its
        // own.
        return deferred.timeout(getHideDelay(), TimeUnit.MILLISECONDS).onErrorComplete();
    }

    private void hideView(final io.reactivex.subjects.CompletableSubject deferred) {
        // The static LOCK makes the shown/hiding check-and-set atomic across all instances.
        synchronized (LOCK) {
            // If the view is not shown or is already hiding, this completes without starting a
            // second animation or removal.
            if (!shown || hiding) {
                deferred.onComplete();
                return;
            }
            hiding = true;
            Animation animOut = AnimationUtils.loadAnimation(getContext(), getAnimationOut());
            animOut.setDuration(getHideDelay());
            // The layout becomes GONE at once, but the window is removed only in the animation-end
            // callback below.
            floatingLayout.setVisibility(GONE);
            floatingLayout.startAnimation(animOut);
            animOut.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Flags are cleared before removal, so show() works again once the window is
                    // gone.
                    hiding = false;
                    shown = false;
                    getWindowManager().removeView(FloatingViewBase.this);
                    deferred.onComplete();
                    onHidden();
                }
            });
        }
    }

    protected boolean isDoubleClickEnabled() {
        return false;
    }

    protected abstract boolean shouldDragX();

    protected abstract boolean shouldDragY();

    protected int getWidthPx() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected int getHeightPixels() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * With percent positioning, 50 centres the view horizontally.
     */
    protected int getXPosition() {
        return 50;
    }

    protected abstract int getYDp();

    public boolean usesPercentY() {
        return true;
    }

    protected boolean usesPercentPosition() {
        return true;
    }

    protected abstract boolean isPositionFixed();

    /**
     * Used both as the fade-out duration and as the timeout on the Completable that hide()
     * returns.
     */
    protected int getHideDelay() {
        return 500;
    }

    /**
     * Fade-in duration in milliseconds, used by showView.
     */
    protected int getShowDelay() {
        return 1000;
    }

    protected int getFlags() {
        return 2097672;
    }

    protected int getAnimationOut() {
        return android.R.anim.fade_out;
    }

    protected int getAnimationIn() {
        return android.R.anim.fade_in;
    }

    protected void onShown() {
    }

    protected void onHidden() {
    }

    protected void onDragged(int rawX, int rawY) {
    }

    /**
     * getYDp is in dp and is converted to pixels here.
     */
    protected int getYPosition() {
        return dpToPx(getYDp());
    }

    /**
     * Window in milliseconds for a second release to count as a double click, and also the delay
     * before a lone click is reported.
     */
    private long getDoubleClickWait() {
        return 200;
    }

    /**
     * Long-press delay in milliseconds, counted from ACTION_DOWN.
     */
    private int getLongClickWait() {
        return 500;
    }

    /**
     * Gathers x, y, width and height from the overridable hooks as boxed values for
     * createPositionedParams.
     */
    private class ParamsBuilder {
        private Integer x;
        private Integer y;
        private Integer width;
        private Integer height;

        public Integer getX() {
            return x;
        }

        public Integer getY() {
            return y;
        }

        public Integer getWidth() {
            return width;
        }

        public Integer getHeight() {
            return height;
        }

        public ParamsBuilder fillFromView() {
            x = getXPosition();
            y = getYPosition();
            width = getWidthPx();
            height = getHeightPixels();
            return this;
        }
    }
}
