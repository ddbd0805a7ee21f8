/*
 * Coalesces content-change notifications into one delayed message. Each onChange takes a partial
 * wake lock named after elementName, clears any pending delayed message and schedules a fresh one
 * delayMillis later. When that message fires, WeakHandler forwards an empty message with what = 1
 * to the outer handler. A burst of changes therefore produces one message, delayMillis after the
 * last change. release drops the wake lock and any pending message.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ChangeObserver extends ContentObserver {
    private Context context;
    private Handler handler = null, delayHandler = null;
    private String elementName;
    private long delayMillis;

    private static final int MSG_DELAYED = 2;


    public ChangeObserver(Context context, String elementName, long delayMillis, Handler handler) {
        super(handler);

        this.handler = handler;
        // Keeps the application context rather than the caller's, so the observer does not hold an
        // activity alive.
        this.context = context.getApplicationContext();
        this.elementName = elementName;
        this.delayMillis = delayMillis;
        // WeakHandler uses the no-argument Handler constructor, so it binds to the constructing
        // thread's Looper, and it holds the outer handler only weakly.
        delayHandler = new WeakHandler(handler);
    }

    private static class WeakHandler extends Handler {
        WeakReference<Handler> wr;

        WeakHandler(Handler outer) {
            wr = new WeakReference<Handler>(outer);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the outer handler has been garbage-collected, the delayed message is silently
            // dropped.
            if (wr != null) {
                Handler h = wr.get();
                if (h != null) {
                    h.sendEmptyMessage(1);
                }
            }
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        // The isHeld check keeps repeated changes from acquiring the same named lock again.
        if (!WakeLocks.isHeld(elementName))
            WakeLocks.acquirePartial(context, elementName);

        super.onChange(selfChange);

        // Cancelling before resending restarts the delay window on each change instead of stacking
        // messages.
        cancelPending();
        delayHandler.sendEmptyMessageDelayed(MSG_DELAYED, delayMillis);
    }

    public void release() {
        if (WakeLocks.isHeld(elementName)) WakeLocks.release(context, elementName);

        cancelPending();
    }

    private void cancelPending() {
        if (delayHandler.hasMessages(MSG_DELAYED))
            delayHandler.removeMessages(MSG_DELAYED);
    }
}
