/*
 * Limits how often a handler is notified. scheduleText stores the latest text and, if more than
 * minIntervalMs has passed since the last send, notifies at once; otherwise it notifies after
 * delayMs, replacing any notification still queued. The target handler gets an empty message 0,
 * and the text is available only through getPendingText. lastSentTime is static, so all instances
 * share the same interval.
 */
package net.ixletro.android.taskerm;

import android.os.Handler;
import android.os.Message;

public class ThrottledTextSender {

    private Handler handler = null;

    private String pendingText = null;
    private long delayMs;
    private long minIntervalMs;
    private static long lastSentTime = 0;

    private final Handler sender = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handler.sendEmptyMessage(0);
            lastSentTime = System.currentTimeMillis();
        }
    };

    public ThrottledTextSender(Handler handler, long delayMs, long minIntervalMs) {
        this.handler = handler;
        this.delayMs = delayMs;
        this.minIntervalMs = minIntervalMs;
    }

    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getPendingText() {
        return pendingText;
    }

    public String getText() {
        return text;
    }

    public void scheduleText(String text) {
        // The queued message is removed first, so a burst of calls produces a single send, which
        // carries the latest text.
        sender.removeMessages(0);
        pendingText = text;

        long now = System.currentTimeMillis();
        if (((now - lastSentTime) > minIntervalMs))
            sender.sendEmptyMessage(0);
        else
            sender.sendEmptyMessageDelayed(0, delayMs);
    }
}
