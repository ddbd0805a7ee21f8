/*
 * Runs view animations, either loaded from resources or built as slide and scale transforms, and
 * also serves as a listener base whose subclasses supply only onFinished. Each launch goes through
 * prepareAnimation and then launchAnimation, which stamps a shared start time that
 * wasRecentlyStarted checks.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public abstract class Animations implements AnimationListener {
	/**
	 * Shared by every caller. A value of -1 means cleared, which pushes the elapsed time in
	 * wasRecentlyStarted far above 1000, so it reads false.
	 */
	private static long lastAnimationStart = -1;
    public abstract void onFinished();

	/**
	 * The end of any animation this listens to is routed to onFinished, while start and repeat
	 * events are ignored.
	 */
	@Override
    public void onAnimationEnd(Animation anim){
		onFinished();
    }

    @Override
    public void onAnimationRepeat(Animation anim) {}
    @Override
    public void onAnimationStart(Animation anim) {}

	public static void markAnimationStart() {
		lastAnimationStart = System.currentTimeMillis();
	}

	public static void clearAnimationStart() { lastAnimationStart = -1; }

	public static boolean wasRecentlyStarted() {
		// True within one second of the last launch, e.g. marked at 5000 ms and checked at 5800
		// gives 800, so true.
		return (System.currentTimeMillis() - lastAnimationStart) < 1000;
	}

	public static void runAnimation(Context c, View v, int animationID) {
		loadAndAnimate(c, v, animationID, 0, 0, null);
	}

	private static boolean prepareAnimation(Animation a, long duration, AnimationListener l) {
		boolean ok = false;
		if (a != null) {
			if (l != null)
				a.setAnimationListener(l);
			// A duration of 0 keeps the duration set in the loaded resource, and the repeat count
			// is forced to a single run.
			if (duration != 0)
				a.setDuration(duration);
			a.setRepeatCount(0);

			ok = true;
		}

		return ok;
	}

	private static void launchAnimation(View v, Animation a, long startDelay) {
		Animations.markAnimationStart();

		// With no delay the animation starts at once. Otherwise its start time is set ahead on the
		// animation clock and it is only attached, so it begins once that time passes.
		if (startDelay == 0) {
			v.startAnimation(a);
		} else {
			a.setStartTime(AnimationUtils.currentAnimationTimeMillis() + startDelay);
			v.setAnimation(a);
		}
	}

	public static void runAnimationDelayed(Context c, View v, int animationID, long startDelay, long duration) {
		loadAndAnimate(c, v, animationID, startDelay, duration, null);
	}

	public static void runAnimationWithListener(Context c, View v, int animationID, AnimationListener l) {
		loadAndAnimate(c, v, animationID, 0, 0, l);
	}

	public static void slideView(Context c, View v, int toX, int toY, long startDelay, long duration, AnimationListener l) {
		TranslateAnimation a = new TranslateAnimation(0.0f, toX, 0.0f, toY);
		if (prepareAnimation(a, duration, l))
			launchAnimation(v, a, startDelay);
	}

	public static void scaleView(Context c, View v, int width, int height, long startDelay, long duration, AnimationListener l) {
		// Each factor is the target size over the current size, e.g. width 200 on a 100-pixel view
		// gives 2.0. The pivot at 0,0 keeps the top-left corner fixed.
		float scaleX = ((float) width / (float) v.getWidth());
		float scaleY = ((float) height / (float) v.getHeight());
		ScaleAnimation a = new ScaleAnimation(1.0f, scaleX, 1.0f, scaleY, 0.0f, 0.0f);
		if (prepareAnimation(a, duration, l))
			launchAnimation(v, a, startDelay);
	}

	public static boolean loadAndAnimate(Context c, View v, int animationID, long startDelay, long duration, AnimationListener l) {
		boolean ok = false;

		// Returns true only when the view exists and the resource loads; a null view is logged and
		// nothing runs.
		if (v == null)
			Logger.logError("MyAnim","perform: view null: animID " + animationID);
		else {
			Animation a = AnimationUtils.loadAnimation(c, animationID);
			if (prepareAnimation(a, duration, l)) {
				launchAnimation(v, a, startDelay);
				ok = true;
			}
		}
		return ok;
	}

	/**
	 * When animations are disabled, the view's visibility is set at once without a fade.
	 */
	public static void fadeView(final View v, boolean outNotIn) {
		if (Settings.animationsEnabled(v.getContext())) {
			if (outNotIn) {
				// Fading out sets the view to GONE only after the animation ends. Fading in makes
				// the view visible first so the fade can be seen.
				Animations.runAnimationWithListener(v.getContext(), v, R.anim.fadeout, new Animations() {
					@Override
					public void onFinished() { v.setVisibility(View.GONE); }
				});
			} else {
				v.setVisibility(View.VISIBLE);
				Animations.runAnimation(v.getContext(), v, R.anim.fadein);
			}
		} else {
			v.setVisibility(outNotIn ? View.GONE : View.VISIBLE);
		}
	}}
