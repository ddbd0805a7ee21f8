/*
 * Keeps a static, synchronized registry of named KeyguardLocks so the keyguard can be disabled and
 * later re-enabled under a given name. It also reports restricted-input mode and asks the system
 * to exit the keyguard, then calls a callback. All keyguard access goes through
 * getSystemServiceSafely. When that yields null, every call leaves the lock state untouched.
 */
package net.ixletro.android.taskerm;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class KeyguardHelper {
    public interface ExitCallback {
        void onComplete();
    }

    /**
     * A name is present only while its lock has the keyguard disabled.
     */
    private static Map<String, KeyguardManager.KeyguardLock> locks = new HashMap<>();

    public static synchronized boolean isKeyguardEnabled() {
        // True when no lock is held under the default name, i.e. the keyguard has not been
        // disabled through setKeyguardEnabled.
        return isLockReleased("MyKeyguardManager");
    }

    public static synchronized boolean isLockReleased(String name) {
        return !locks.containsKey(name);
    }

    public static boolean supportsKeyguard() {
        return AppUtil.isLollipopOrLater();
    }

    public static boolean hasKeyguardManager(Context context) {
        return BluetoothCompat.getSystemServiceSafely(context, Context.KEYGUARD_SERVICE, "MyKeyguardManager", "isAvail") != null;
    }

    public static synchronized void setKeyguardEnabled(Context context, boolean enable) {
        setKeyguardLock(context, "MyKeyguardManager", enable);
    }

    /**
     * Disabling creates a lock only if the name has none yet, so a repeated disable cannot leave
     * an untracked lock. Re-enabling reenables the stored lock and removes its name. Enabling a
     * name with no lock does nothing.
     */
    public static synchronized void setKeyguardLock(Context context, String name, boolean enable) {
        Logger.logInfo("MyKeyguardManager", "enableDisable: " + name + ": " + enable);

        KeyguardManager km = (KeyguardManager) BluetoothCompat.getSystemServiceSafely(context, Context.KEYGUARD_SERVICE, "MyKeyguardManager", "endis");

        if (km != null) {
            if (!enable) {
                if (!(locks.containsKey(name))) {
                    // System dialogs are closed before the keyguard is disabled.
                    context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

                    locks.put(name, km.newKeyguardLock(name));
                    locks.get(name).disableKeyguard();
                }
            } else if (locks.containsKey(name)) {
                locks.get(name).reenableKeyguard();
                locks.remove(name);
            }
        }
    }

    public static synchronized boolean isKeyguardRestricted(Context context) {
        KeyguardManager km = (KeyguardManager) BluetoothCompat.getSystemServiceSafely(context, Context.KEYGUARD_SERVICE, "MyKeyguardManager", "inRes");

        if (km == null) {
            return false;
        }

        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * The callback runs in every case: after the exit result, whatever its outcome, when the
     * device is in restricted-input mode, or at once otherwise.
     */
    public static synchronized void dismissKeyguard(Context context, ExitCallback callback) {
        KeyguardManager km = (KeyguardManager) BluetoothCompat.getSystemServiceSafely(context, Context.KEYGUARD_SERVICE, "MyKeyguardManager", "exit");

        if (km != null && km.inKeyguardRestrictedInputMode())
            km.exitKeyguardSecurely(new KeyguardManager.OnKeyguardExitResult() {
                @Override
                public void onKeyguardExitResult(boolean arg0) {
                    if (callback != null)
                        callback.onComplete();
                }
            });
        else if (callback != null)
            callback.onComplete();
    }
}
