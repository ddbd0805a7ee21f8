/*
 * Keeps one process-wide unlock time that every caller shares. show() compares the typed text with
 * the stored lock code and, on a match, records the elapsed-realtime moment. From then on
 * getUnlockState() and isLocked() report unlocked until UNLOCK_MILLIS pass and refresh() clears
 * the time. Callers learn the dialog's outcome only through the Handler given at construction, as
 * message 0 or 1, so they must act in their handler rather than after show() returns. The icon
 * helpers turn an item's lock state and that shared unlock into a LockMode, then set an
 * ImageView's image, visibility, tint and alpha.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * The app's lock: with a lock code set (setting "lockCode"), locked items and, with "lock all"
 * ("lae"), the whole app, need that code before they can be changed. Once the right code is
 * given the app stays unlocked for a while. An instance is the dialog that asks for the code; it
 * sends its handler 0 when the code was right and 1 otherwise.
 */
public class LockHelper {

    /**
     * NoLock hides an item's icon; Locked and Unlocked choose between two system lock drawables in
     * setLockIcon.
     */
    public enum LockMode { NoLock, Locked, Unlocked }

    /**
     * Five minutes; refresh() drops an unlock older than this.
     */
    private static final long UNLOCK_MILLIS = 5 * 60 * 1000L;
    /**
     * Elapsed-realtime milliseconds of the last right code, or -1 while locked. It is static, so
     * one unlock covers every instance and screen in the process.
     */
    private static long unlockedAt = -1;

    private final Activity activity;
    private final Handler handler;

    private LockHelper(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Each of the three factories builds a new instance from the same activity and handler. None
     * of them shows anything, so show() must still be called.
     */
    public static LockHelper newInstance(Activity activity, Handler handler) {
        return new LockHelper(activity, handler);
    }

    public static LockHelper create(Activity activity, Handler handler) {
        return new LockHelper(activity, handler);
    }

    public static LockHelper showLockDialog(Activity activity, Handler handler) {
        return new LockHelper(activity, handler);
    }

    /** Asks for the code; without a code set, the handler hears 0 at once. */
    public void show(Activity ignored) {
        // The code is read on every call, so a code changed in the settings takes effect at the
        // next show().
        final String code = getUnlockCode(activity);
        // With no code set, or with an unlock still inside its five minutes, the caller proceeds
        // without a dialog. getUnlockState() also expires an old unlock here.
        if (code.isEmpty() || getUnlockState()) {
            handler.sendEmptyMessage(0);
            return;
        }
        final EditText input = new EditText(activity);
        // The password variation masks the typed characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.ml_unlock)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    // The match is exact and case-sensitive. The unlock time is stamped before the
                    // handler hears 0, so a check made while handling 0 already sees the app
                    // unlocked.
                    if (code.equals(input.getText().toString())) {
                        unlockedAt = SystemClock.elapsedRealtime();
                        handler.sendEmptyMessage(0);
                    } else {
                        AppUtil.showErrorRes(activity, R.string.f_not_available_when_locked);
                        handler.sendEmptyMessage(1);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (d, w) -> handler.sendEmptyMessage(1))
                .setOnCancelListener(d -> handler.sendEmptyMessage(1))
                .show();
    }

    // --- state ------------------------------------------------------------------------------

    public static String getUnlockCode(Context context) {
        String code = AppUtil.getPrefs(context).getString("lockCode", "");
        // A null from the preferences becomes empty, so callers can use isEmpty() without a null
        // check.
        return (code == null) ? "" : code;
    }

    /** True while an unlock by the right code is recent enough. */
    public static boolean getUnlockState() {
        refresh();
        return unlockedAt >= 0;
    }

    /** Locks again once the unlock has lasted its time. */
    public static void refresh() {
        // Example: unlocked at 1,000,000 ms. At 1,300,000 the difference is 300,000, which is not
        // over UNLOCK_MILLIS, so the app stays unlocked; at 1,300,001 the unlock is cleared.
        // elapsedRealtime ignores changes to the wall clock.
        if (unlockedAt >= 0 && SystemClock.elapsedRealtime() - unlockedAt > UNLOCK_MILLIS)
            unlockedAt = -1;
    }

    public static boolean isLockEnabled(Context context) {
        return !getUnlockCode(context).isEmpty();
    }

    /** The whole app is locked, not only the items marked so. */
    public static boolean isSecured(Context context) {
        return isLockEnabled(context) && AppUtil.getPrefs(context).getBoolean("lae", false);
    }

    public static boolean isLocked(Context context) {
        // With no code set the app is never locked, whatever the unlock time.
        return isLockEnabled(context) && !getUnlockState();
    }

    // --- icons ------------------------------------------------------------------------------

    public static int getDefaultColour(Context context) {
        // The "lockIconColour" setting is on when never set, and then gives red; otherwise the
        // theme's primary text colour is used.
        return AppUtil.getPrefs(context).getBoolean("lockIconColour", true) ? Color.RED : ThemeUtils.getPrimaryTextColour(context);
    }

    public static float getDefaultAlpha() {
        return 0.8f;
    }

    private static LockMode modeFor(int lockState, String lockCode, String unlockCode, boolean unlocked) {
        // Only lockState and unlocked decide the mode: any non-zero lockState counts as a locked
        // item, and the two code strings play no part.
        if (lockState == 0) return LockMode.NoLock;
        return unlocked ? LockMode.Unlocked : LockMode.Locked;
    }

    public static void setLockIcon(Context context, ImageView view, LockMode mode) {
        // A missing view is ignored, so callers can pass rows that have no icon.
        if (view == null) return;
        if (mode == LockMode.NoLock) {
            view.setVisibility(View.GONE);
            return;
        }
        // Locked shows ic_lock_lock and Unlocked shows ic_lock_idle_lock.
        view.setImageResource(mode == LockMode.Locked ? android.R.drawable.ic_lock_lock : android.R.drawable.ic_lock_idle_lock);
        view.setVisibility(View.VISIBLE);
    }

    /** An item's icon, locked or unlocked by the app's state; none for an item that isn't locked. */
    public static void showLockIcon(Context context, ImageView view, int lockState, String lockCode, String unlockCode, boolean unlocked) {
        setLockIcon(context, view, modeFor(lockState, lockCode, unlockCode, unlocked));
    }

    public static void bindLockIcon(Context context, ImageView view, int lockState, String lockSource, int colour, float alpha) {
        // The unlocked flag comes from the shared unlock time. An icon drawn within five minutes
        // of a right code therefore shows the open lock.
        setLockIcon(context, view, modeFor(lockState, lockSource, getUnlockCode(context), getUnlockState()));
        if (view != null) {
            // Tint and alpha are set on every non-null view, whether it was just hidden or shown.
            view.setColorFilter(colour);
            view.setAlpha(alpha);
        }
    }
}
