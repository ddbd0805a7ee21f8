/*
 * Hands outgoing calls to the inherited handleOutgoingCall with true as its last argument; on
 * older systems the enabled flag gates this.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.Intent;

/**
 * The first to hear an outgoing call (high priority): ends calls to the numbers that the Call
 * Block action set to "block"; the rewriter after it diverts the others. AppUtil switches the
 * component on and off; before Jelly Bean it sets this flag instead.
 */
public class ReceiverStaticCallBlocker extends ReceiverStaticCallRewriter {
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // From Jelly Bean on the flag is not checked, because the component's state decides
        // whether this runs.
        if (!AppUtil.isBeforeJellyBean() || enabled) handleOutgoingCall(context, intent, true);
    }
}
