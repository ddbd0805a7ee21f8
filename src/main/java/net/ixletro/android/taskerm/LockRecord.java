/*
 * Holds one platform wake lock along with its creation flags and its auto-release and warn
 * settings. It also keeps the wall-clock time the lock was acquired or last refreshed. WakeLocks
 * keeps one record per lock id.
 */
package net.ixletro.android.taskerm;

import android.os.PowerManager;

public class LockRecord
{
    private PowerManager.WakeLock wakeLock = null;
    private long acquiredTime = 0;
    private boolean autoRelease = true;
    private boolean warnOnRelease = true;
    private int flags;

    LockRecord(PowerManager.WakeLock wl, int lockFlags, boolean auto, boolean warnOnAutoRelease)
    {
        wakeLock = wl;
        autoRelease = auto;
        warnOnRelease = warnOnAutoRelease;
        flags = lockFlags;

        resetTime();
    }

    public boolean setAutoRelease(boolean value)
    {
        // Returning the previous value lets WakeLocks spot a change from indefinite to
        // auto-release and start the clear timer.
        boolean prev = autoRelease;
        autoRelease = value;
        return prev;
    }
    public void resetTime()
    {
        acquiredTime = System.currentTimeMillis();
    }
    public boolean isAutoRelease()
    {
        return autoRelease;
    }
    public boolean isWarnOnRelease()
    {
        return warnOnRelease;
    }

    public void release()
    {
        wakeLock.release();
    }
    public long getAge()
    {
        // Milliseconds since construction or the last resetTime, based on wall-clock time, so a
        // clock change shifts the age.
        return System.currentTimeMillis() - acquiredTime;
    }

    public boolean holdsScreenLock()
    {
        // A nonzero masked value means the SCREEN_DIM_WAKE_LOCK bit is set in the flags.
        int screenWakeLocks =
            PowerManager.SCREEN_DIM_WAKE_LOCK & flags;
        return screenWakeLocks > 0;
    }
}
