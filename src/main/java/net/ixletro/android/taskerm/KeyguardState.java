/*
 * Caches the keyguard service in a static field, so isAvailable must run first: isLocked reads
 * only that field and answers false until then.
 */
package net.ixletro.android.taskerm;

import android.app.KeyguardManager;
import android.content.Context;

/** Whether the keyguard (the lock screen) is showing, for %KEYG. */
public final class KeyguardState {
    private static KeyguardManager manager = null;

    private KeyguardState() {
    }

    /** Looks up the keyguard service; isLocked reads it. */
    public static boolean isAvailable(Context ctx) {
        manager = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
        return manager != null;
    }

    public static boolean isLocked() {
        return manager != null && manager.isKeyguardLocked();
    }
}
