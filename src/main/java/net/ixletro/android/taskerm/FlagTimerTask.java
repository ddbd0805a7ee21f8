/*
 * A TimerTask base class that adds a public cancelled flag, false until something sets it.
 */
package net.ixletro.android.taskerm;

import java.util.TimerTask;

abstract class FlagTimerTask extends TimerTask {
    public boolean cancelled = false;
}
