/*
 * Keeps a static map from lock id to LockRecord. Locks marked auto-release share one AlarmManager
 * alarm that broadcasts the AWAKEY action to ReceiverStaticAlwaysOn. Acquiring creates a
 * non-reference-counted wake lock or refreshes the existing record, then reschedules the alarm;
 * releasing removes the record and cancels the alarm once the map is empty. releaseExpired
 * releases every auto-release record and drops the pending alarm intent. Public methods are
 * synchronized on the class and the private helpers are called only from them, so all of this
 * state is touched under that lock.
 */
package net.ixletro.android.taskerm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

// keeps named wake locks; locks marked auto-release are released
// together when the clear alarm fires

public class WakeLocks
{
    /**
     * One record per lock id; acquiring the same id again refreshes that record instead of making
     * a new lock.
     */
    private static Map<String, LockRecord> locks = new HashMap();

    // pref seconds plus a 4 second margin, never less than 40 seconds
    private static synchronized long getAutoClearMillis(Context context)
    {
        long clearSecsMin = 40L;
        long clearSecs = AppUtil.getPrefs(context).getLong("sows", 60L);
        long whenRunSecs = 2L;
        long backMillis = 2L * 1000;
        // Example: a pref of 60 gives max(40, 60 + 2 + 2) = 64 seconds, or 64000 ms; a pref of 30
        // gives 34, which is raised to 40, or 40000 ms.
        long autoClearMillis = Math.max(clearSecsMin, clearSecs + whenRunSecs + backMillis / 1000) * 1000;

        return autoClearMillis;
    }

    public static synchronized boolean isHeld(String lockId)
    {
        return locks.containsKey(lockId);
    }

    public static synchronized void acquirePartial(Context context, String lockId)
    {
        acquirePartial(context, lockId, true, true);
    }

    public static synchronized void acquireDim(Context context, String lockId)
    {
        acquireDim(context, lockId, true, true);
    }

    public static synchronized void acquirePartial(Context context, String lockId, boolean autoRelease, boolean warnOnRelease)
    {
        // The desc string only appears in the debug log; the int is the flag set passed to
        // newWakeLock and kept in the record.
        acquireLock(context, lockId, "partial", 1, autoRelease, warnOnRelease);
    }

    public static synchronized void acquireDim(Context context, String lockId, boolean autoRelease, boolean warnOnRelease)
    {
        acquireLock(context, lockId, "dim|wakeup", 268435462, autoRelease, warnOnRelease);
    }

    public static synchronized void acquireAdaptive(Context context, String lockId, boolean warnOnRelease)
    {
        String str;
        int lockFlags;
        // The sLockB preference picks the bright flag set over the dim one; either way the lock is
        // auto-released.
        if (AppUtil.getPrefs(context).getBoolean("sLockB", false)) {
            lockFlags = 268435466;
            str = "bright|wakeup";
        } else {
            lockFlags = 268435462;
            str = "dim|wakeup";
        }
        acquireLock(context, lockId, str, lockFlags, true, warnOnRelease);
    }

    public static synchronized void setAutoRelease(Context context, String lockId, boolean autoRelease)
    {
        boolean prevAuto;

        if (locks.containsKey(lockId)) {
            prevAuto = locks.get(lockId).setAutoRelease(autoRelease);
            // Only a change from false to true starts the timer. Turning auto-release off leaves
            // any scheduled alarm in place, and releaseExpired then skips that lock.
            if (autoRelease) {
                if (! prevAuto) {
                    // stage was previously indefinite
                    Logger.debug("WakeLockManager", "start clear timer, previously indefinite");
                    scheduleClearAlarm(context);
                }
            }
        } else {
            Logger.warn("WakeLockManager", "trying to set auto clear " + autoRelease + " for unheld lock " + lockId);
        }
    }

    private static void acquireLock(Context context,
                                    String lockId, String desc,
                                    int lockFlags,
                                    boolean autoRelease,
                                    boolean warnOnRelease)
    {
        LockRecord lockRecord;
        PowerManager pm;
        boolean ok = false;

        // A refresh only resets the age; the record keeps its original flags and its auto-release
        // and warn settings, while the alarm below follows this call's autoRelease argument.
        if (locks.containsKey(lockId)) {
            // refresh existing lock
            lockRecord = locks.get(lockId);
            lockRecord.resetTime();
            ok = true;
        } else {
            pm = (PowerManager) BluetoothCompat.getSystemServiceSafely(context, "power", "WakeLockManager", "acqaux");
            if (pm != null) {
                PowerManager.WakeLock wl = pm.newWakeLock(lockFlags, lockId);
                // Because the lock is not reference counted, the single release in LockRecord
                // drops it however many times the id was acquired.
                wl.setReferenceCounted(false);

                try {
                    wl.acquire();
                    ok = true;
                } catch (SecurityException e) {
                    Logger.debug("WakeLockManager", "couldn't acquired wakelock " + lockId + ", security exception");
                }

                if (ok) {
                    locks.put(lockId, new LockRecord(wl, lockFlags, autoRelease, warnOnRelease));
                    Logger.debug("WakeLockManager", "acquired " + desc + " lock for " + lockId + " flags: " + lockFlags + " autorelease: " + autoRelease + " warn: " + warnOnRelease);
                }
            }
        }

        if (ok) {
            if (autoRelease) {
                scheduleClearAlarm(context);
            }
        }
    }

    private static long lastSetTime = 0;
    private static void scheduleClearAlarm(Context context)
    {
        AlarmManager am;
        long autoClearMillis;
        long nowMillis;
        long timeMillis;
        Intent intent;
        long now;

        am = (AlarmManager) BluetoothCompat.getSystemServiceSafely(context, "alarm", "WakeLockManager", "sca");
        if (am != null) {
            long elapsedSinceLastSet = System.currentTimeMillis() - lastSetTime;
            // A call within 3 seconds of the last successful set is skipped, so a burst of
            // acquires keeps the first deadline instead of pushing it back each time.
            if (elapsedSinceLastSet > 3 * 1000) {
                cancelClearAlarm(context);
                intent = new Intent(context, ReceiverStaticAlwaysOn.class);
                intent.setAction("net.ixletro.android.tasker.AWAKEY");
                // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 and
                // the same intent. The new one is kept in clearIntent so that cancelClearAlarm can
                // cancel it.
                clearIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

                autoClearMillis = getAutoClearMillis(context);
                now = System.currentTimeMillis();
                nowMillis = now;
                timeMillis = nowMillis + autoClearMillis;
                // The delay is at least 40000 ms, so this branch is reached only if the sum
                // overflows, for example from a huge pref value; lastSetTime is not updated, so
                // the next call tries again.
                if (timeMillis <= now) {
                    Logger.debug("WakeLockManager", "setClearAllAlarm: now: " + now + " + clear: " + autoClearMillis + " = " + timeMillis);
                    Logger.warn("WakeLockManager", "clear time in past! " + autoClearMillis);
                } else {
                    am.set(AlarmManager.RTC_WAKEUP, timeMillis, clearIntent);
                    lastSetTime = System.currentTimeMillis();
                }
            } else {
                Logger.debug("WakeLockManager", "setClearAlarm: not setting, last set " + elapsedSinceLastSet + "ms ago");
            }
        }
    }

    public static synchronized void release(Context context, String lockId)
    {
        if (locks.containsKey(lockId)) {
            Logger.debug("WakeLockManager", "release: " + lockId);
            locks.remove(lockId).release();
        } else {
            Logger.debug("WakeLockManager", "release: " + lockId + ": no record");
        }
        // This check runs even when the id had no record, so releasing an unknown id while the map
        // is empty still cancels a pending alarm.
        if (locks.size() == 0) {
            cancelClearAlarm(context);
        }
    }

    private static PendingIntent clearIntent = null;
    private static void cancelClearAlarm(Context context)
    {
        // Does nothing when no alarm was scheduled or releaseExpired has already dropped
        // clearIntent. Resetting lastSetTime lets the next scheduleClearAlarm set a new alarm at
        // once.
        if (clearIntent != null) {
            AlarmManager am = (AlarmManager) BluetoothCompat.getSystemServiceSafely(context, "alarm", "WakeLockManager", "cca");
            Logger.debug("WakeLockManager", "cancel clear alarm, lastSetTime " + lastSetTime);
            am.cancel(clearIntent);
            Logger.debug("WakeLockManager", "cancelled clear alarm");
            lastSetTime = 0;
        }
    }

    public static synchronized boolean holdsScreenLock(String lockId)
    {
        return locks.containsKey(lockId) && locks.get(lockId).holdsScreenLock();
    }

    public static synchronized void releaseExpired()
    {
        Set<String> toRemove;
        String lockId;
        LockRecord lockRecord;

        // Removing entries while iterating entrySet would throw ConcurrentModificationException,
        // hence the separate set.
        toRemove = new HashSet<String>();

        // collect first, remove after iterating the map
        for (Map.Entry<String, LockRecord> entry : locks.entrySet()) {
            lockId = entry.getKey();
            lockRecord = entry.getValue();
            if (lockRecord.isAutoRelease()) {
                // No warning is logged when warnings are off for this record, or for id M when its
                // age is 20 ms or less.
                if (!lockRecord.isWarnOnRelease() || (lockId.equals("M") && lockRecord.getAge() <= 20)) {
                    // no warning needed
                } else {
                    Logger.warn("WakeLockManager", "auto-release " + lockId + " age: " + lockRecord.getAge() + "ms");
                }
                lockRecord.release();
                toRemove.add(lockId);
                Logger.debug("WakeLockManager", "auto-released wakelock: " + lockId + " age: " + lockRecord.getAge() + "ms");
            } else {
                // Records with auto-release off stay held and stay in the map.
                Logger.debug("WakeLockManager", "ignored auto-release for wakelock: " + lockId);
            }
        }

        for (String s : toRemove) {
            locks.remove(s);
        }

        // Once the stored PendingIntent is dropped, a later release that empties the map has
        // nothing to cancel.
        clearIntent = null;
    }
}
