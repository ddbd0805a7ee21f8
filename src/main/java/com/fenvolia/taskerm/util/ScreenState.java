package com.fenvolia.taskerm.util;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.PowerManager;
import android.view.Display;

import com.fenvolia.taskerm.rx.RxUtils;

import java.util.concurrent.TimeUnit;

/**
 * Snapshot of screen and lock state taken once at construction. The values do not update
 * afterwards.
 */
@TargetApi(22)
public final class ScreenState {
    static final b.i.g[] delegates = new b.i.g[]{(b.i.g) b.f.b.x.a(new b.f.b.v(b.f.b.x.a(ScreenState.class), "powerManager", "getPowerManager()Landroid/os/PowerManager;")), (b.i.g) b.f.b.x.a(new b.f.b.v(b.f.b.x.a(ScreenState.class), "keyguardManager", "getKeyguardManager()Landroid/app/KeyguardManager;")), (b.i.g) b.f.b.x.a(new b.f.b.v(b.f.b.x.a(ScreenState.class), "displayManager", "getDisplayManager()Landroid/hardware/display/DisplayManager;"))};
    public static final Companion Companion = new Companion(null);
    private final Context context;
    private final b.d_2 powerManager;
    private final b.d_2 keyguardManager;
    private final b.d_2 displayManager;
    private final boolean screenOn;
    private final boolean unlocked;
    private final boolean secure;
    private final boolean deviceLocked;

    public ScreenState(Context context) {
        b.f.b.k.b(context, "context");
        this.context = context;
        // The system services are looked up lazily and only on first use.
        this.powerManager = b.e_2.a((b.f.a.a_2) () -> (PowerManager) this.getContext().getSystemService("power"));
        this.keyguardManager = b.e_2.a((b.f.a.a_2) () -> (KeyguardManager) this.getContext().getSystemService("keyguard"));
        this.displayManager = b.e_2.a((b.f.a.a_2) () -> (DisplayManager) this.getContext().getSystemService("display"));
        // Defaults to off if the display manager is unavailable or any lookup throws.
        boolean isScreenOn = false;
        try {
            DisplayManager manager = this.getDisplayManager2();
            if (manager != null) {
                Display[] displays = manager.getDisplays();
                if (displays != null) {
                    // Only the first display is checked. An empty array throws here and is caught,
                    // which leaves the screen reported as off.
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
        this.unlocked = checkKeyguard(keyguard -> {
            b.f.b.k.b(keyguard, "receiver$0");
            return !keyguard.isKeyguardLocked();
        });
        this.secure = checkKeyguard(keyguard -> {
            b.f.b.k.b(keyguard, "receiver$0");
            return keyguard.isKeyguardSecure();
        });
        // The device-locked check needs API 23 or later; below that it is always reported as
        // false.
        this.deviceLocked = SdkLevel.Companion.isMarshmallowOrLater() ? this.checkKeyguard(keyguard -> {
            b.f.b.k.b(keyguard, "receiver$0");
            return keyguard.isDeviceLocked();
        }) : false;
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Returns false when the keyguard manager is unavailable or the check gives null.
     */
    private final boolean checkKeyguard(b.f.a.b_2<? super KeyguardManager, Boolean> check) {
        KeyguardManager manager = this.getKeyguardManager2();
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

    private final KeyguardManager getKeyguardManager2() {
        b.d_2 lazy = this.keyguardManager;
        b.i.g property = delegates[1];
        return (KeyguardManager) lazy.b();
    }

    private final DisplayManager getDisplayManager2() {
        b.d_2 lazy = this.displayManager;
        b.i.g property = delegates[2];
        return (DisplayManager) lazy.b();
    }

    // Rethrows checked exceptions without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(b.f.b.g marker) {
            this();
        }

        /**
         * Polls every 100 ms until the screen is off and fails if that has not happened within 15
         * seconds.
         */
        public final a.a.b_2 waitForScreenOff(Context context) {
            b.f.b.k.b(context, "context");
            a.a.b_2 completable = ScreenState.Companion.getWhen(context, 100L, (ScreenState it) -> {
                b.f.b.k.b(it, "it");
                return !it.isScreenOn();
            }).b(15L, TimeUnit.SECONDS).d();
            b.f.b.k.a(completable, "ScreenState.getWhen(cont\u2026.SECONDS).toCompletable()");
            return completable;
        }

        /**
         * Builds a new snapshot every interval ms on a background thread and emits the first
         * snapshot that meets the condition.
         */
        public final a.a.l_2<ScreenState> getWhen(Context context, long interval, b.f.a.b_2<? super ScreenState, Boolean> condition) {
            b.f.b.k.b(context, "context");
            b.f.b.k.b(condition, "condition");
            // Shared flag that stops the polling loop once the subscriber disposes or the single
            // ends.
            b.f.b.w.a_2 cancelled = new b.f.b.w.a_2();
            cancelled.a = false;
            // Polls the screen state until the condition holds or the subscription ends
            a.a.l_2<ScreenState> single = RxUtils.getResultInBackground((b.f.a.a_2) (() -> {
                try {
                    ScreenState last = null;

                    while (!cancelled.a) {
                        last = new ScreenState(context);
                        if ((Boolean) condition.invoke(last)) {
                            break;
                        }

                        Thread.sleep(interval);
                    }

                    // Treats a stop caused by disposal as an error rather than returning a
                    // snapshot that fails the condition.
                    if (cancelled.a) {
                        throw new RuntimeException("Couldn't get screen state with condition: cancelled");
                    } else {
                        return last == null ? new ScreenState(context) : last;
                    }
                } catch (Throwable throwable) {
                    throw rethrow(throwable);
                }
            })).a((a.a.d.a_2) (() -> {
                cancelled.a = true;
            })).b((a.a.d.a_2) (() -> {
                cancelled.a = true;
            }));
            b.f.b.k.a(single, "getResultInBackground {\n\u2026lled = true\n            }");
            return single;
        }
    }
}
