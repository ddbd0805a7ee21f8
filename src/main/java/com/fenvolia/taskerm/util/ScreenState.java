/*
 * Takes a snapshot of the screen and lock state when it is constructed, and offers background
 * polling until a snapshot meets a condition. The constructor reads the display and keyguard
 * system services once and stores plain booleans, so an instance never changes after it is
 * created. getWhen builds a fresh ScreenState on each poll, and waitForScreenOff uses it with a
 * 100 millisecond interval and a 15 second timeout. A missing service or a failed display read
 * leaves the affected flag false.
 */
package com.fenvolia.taskerm.util;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.PowerManager;
import android.view.Display;

import com.fenvolia.taskerm.rx.RxUtils;

import java.util.concurrent.TimeUnit;

@TargetApi(22)
public final class ScreenState {
    /**
     * Property references for the three lazy manager fields, at index 0 for power, 1 for keyguard
     * and 2 for display, matching the getters that read them.
     */
    static final kotlin.reflect.KProperty[] delegates = new kotlin.reflect.KProperty[]{(kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(ScreenState.class), "powerManager", "getPowerManager()Landroid/os/PowerManager;")), (kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(ScreenState.class), "keyguardManager", "getKeyguardManager()Landroid/app/KeyguardManager;")), (kotlin.reflect.KProperty) kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(ScreenState.class), "displayManager", "getDisplayManager()Landroid/hardware/display/DisplayManager;"))};
    public static final Companion Companion = new Companion(null);
    private final Context context;
    /**
     * Each manager is looked up from the context on first use and then cached for this instance;
     * polling creates a new instance each time, so every poll repeats the lookup.
     */
    private final kotlin.Lazy powerManager;
    private final kotlin.Lazy keyguardManager;
    private final kotlin.Lazy displayManager;
    /**
     * The four flags are set once in the constructor and have no setters.
     */
    private final boolean screenOn;
    private final boolean unlocked;
    private final boolean secure;
    private final boolean deviceLocked;

    public ScreenState(Context context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.powerManager = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) () -> (PowerManager) this.getContext().getSystemService("power"));
        this.keyguardManager = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) () -> (KeyguardManager) this.getContext().getSystemService("keyguard"));
        this.displayManager = kotlin.LazyKt.lazy((kotlin.jvm.functions.Function0) () -> (DisplayManager) this.getContext().getSystemService("display"));
        // Starts false, so a missing display manager, a null display array, an empty array (the
        // index access throws and is caught) or any other exception all report the screen as off.
        boolean isScreenOn = false;
        try {
            DisplayManager manager = this.getDisplayManager();
            if (manager != null) {
                Display[] displays = manager.getDisplays();
                if (displays != null) {
                    // Only the first display returned is inspected; any other displays are
                    // ignored.
                    Display display = displays[0];
                    // 2 is Display.STATE_ON
                    if (display != null && display.getState() == 2) {
                        isScreenOn = true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        this.screenOn = isScreenOn;
        // Unlocked means no keyguard is showing; with no keyguard service this is false, so the
        // device then counts as locked.
        this.unlocked = checkKeyguard(keyguard -> {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(keyguard, "receiver$0");
            return !keyguard.isKeyguardLocked();
        });
        // True when a secure lock method is set up; false if the keyguard service is missing.
        this.secure = checkKeyguard(keyguard -> {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(keyguard, "receiver$0");
            return keyguard.isKeyguardSecure();
        });
        // isDeviceLocked is queried only on Marshmallow or later; earlier releases always report
        // the device as not locked.
        this.deviceLocked = SdkLevel.Companion.isMarshmallowOrLater() ? this.checkKeyguard(keyguard -> {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(keyguard, "receiver$0");
            return keyguard.isDeviceLocked();
        }) : false;
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Runs one query against the keyguard manager and turns a missing manager or a null answer
     * into false.
     */
    private final boolean checkKeyguard(kotlin.jvm.functions.Function1<? super KeyguardManager, Boolean> check) {
        KeyguardManager manager = this.getKeyguardManager();
        if (manager != null) {
            Boolean result = (Boolean) check.invoke(manager);
            if (result != null) {
                return result;
            }
        }
        return false;
    }

    public final boolean isScreenOn() {
        return this.screenOn;
    }

    public final boolean isUnlocked() {
        return this.unlocked;
    }

    private final KeyguardManager getKeyguardManager() {
        kotlin.Lazy lazy = this.keyguardManager;
        kotlin.reflect.KProperty property = delegates[1];
        return (KeyguardManager) lazy.getValue();
    }

    private final DisplayManager getDisplayManager() {
        kotlin.Lazy lazy = this.displayManager;
        kotlin.reflect.KProperty property = delegates[2];
        return (DisplayManager) lazy.getValue();
    }

    // Rethrows checked exceptions without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        public final io.reactivex.Completable waitForScreenOff(Context context) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
            // Polls every 100 milliseconds until the screen is off. If that takes more than 15
            // seconds, timeout emits a TimeoutException and disposes the polling Single, which
            // sets its cancelled flag and stops the loop. ignoreElement drops the final
            // ScreenState and keeps only completion or the error.
            io.reactivex.Completable completable = ScreenState.Companion.getWhen(context, 100L, (ScreenState it) -> {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
                return !it.isScreenOn();
            }).timeout(15L, TimeUnit.SECONDS).ignoreElement();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(completable, "ScreenState.getWhen(cont\u2026.SECONDS).toCompletable()");
            return completable;
        }

        /**
         * Emits the first ScreenState for which condition returns true, polling every interval
         * milliseconds on a background thread. Disposal makes the loop end with a
         * RuntimeException, and a null answer from condition throws on unboxing; either way the
         * Single fails.
         */
        public final io.reactivex.Single<ScreenState> getWhen(Context context, long interval, kotlin.jvm.functions.Function1<? super ScreenState, Boolean> condition) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(condition, "condition");
            // Shared between the background loop and the disposal callbacks. The loop reads it
            // once per pass, so after disposal it can still finish the current condition check and
            // one sleep.
            kotlin.jvm.internal.Ref.BooleanRef cancelled = new kotlin.jvm.internal.Ref.BooleanRef();
            cancelled.element = false;
            // Polls the screen state until the condition holds or the subscription ends
            io.reactivex.Single<ScreenState> single = RxUtils.getResultInBackground((kotlin.jvm.functions.Function0) (() -> {
                try {
                    ScreenState last = null;

                    while (!cancelled.element) {
                        // Each pass takes a fresh snapshot. With interval 100 and the condition
                        // first true on the fourth snapshot, three sleeps of 100 ms pass before
                        // that snapshot is returned.
                        last = new ScreenState(context);
                        if ((Boolean) condition.invoke(last)) {
                            break;
                        }

                        Thread.sleep(interval);
                    }

                    // A cancellation seen after the loop wins even if the last snapshot matched,
                    // so a disposed subscription never gets a value.
                    if (cancelled.element) {
                        throw new RuntimeException("Couldn't get screen state with condition: cancelled");
                    } else {
                        return last == null ? new ScreenState(context) : last;
                    }
                } catch (Throwable throwable) {
                    // Passes InterruptedException from Thread.sleep and any other checked
                    // throwable on unchanged, so it reaches the Single as an error.
                    throw rethrow(throwable);
                }
            })).doFinally((io.reactivex.functions.Action) (() -> {
                // Runs on success, error or disposal, so whatever ends the subscription also stops
                // the loop; doOnDispose below covers disposal on its own as well.
                cancelled.element = true;
            })).doOnDispose((io.reactivex.functions.Action) (() -> {
                cancelled.element = true;
            }));
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(single, "getResultInBackground {\n\u2026lled = true\n            }");
            return single;
        }
    }
}
