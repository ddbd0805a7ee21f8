/*
 * Base timer task whose cancelled flag is volatile, so a thread waiting on the process sees the
 * timeout's write without locking.
 */
package net.ixletro.android.taskerm;

import java.util.TimerTask;

/**
 * A timer task that ends a process running too long; cancelled tells the waiting thread that
 * the process ended through the timeout.
 */
public abstract class TimeoutTimerTask extends TimerTask {
    public volatile boolean cancelled = false;
}
