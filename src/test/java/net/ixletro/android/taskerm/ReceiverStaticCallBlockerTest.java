/*
 * Checks that ReceiverStaticCallBlocker and ReceiverStaticCallRewriter turn the patterns stored in
 * the actionBlocky preferences into the number an outgoing call ends up with. The test registers
 * both receivers by hand with their priorities, stores the patterns and calls updateCallReceivers.
 * dial then sends an ordered broadcast and reads the result data left after every receiver: null
 * means the call was ended, and any other value is the number that is dialled.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * An outgoing call passes the blocker, then the rewriter, as the manifest orders them: a number
 * that the Call Block action set to "block" is ended, one set to another number is diverted.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiverStaticCallBlockerTest {

    /** Dials number and returns the number that the call goes to after the receivers. */
    static String dial(Application app, String number) {
        // A one-slot array lets the anonymous final receiver write the result back; "unset"
        // remains only if that receiver never ran.
        String[] result = { "unset" };
        // The final receiver runs after all registered ones and sees the result data as they left
        // it; the dialled number starts as the initial data.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { result[0] = getResultData(); }
        }, null, Activity.RESULT_OK, number, null);
        ShadowLooper.idleMainLooper();
        return result[0];
    }

    @Test
    public void blockedNumberIsEndedAndDivertedNumberRewritten() {
        Application app = RuntimeEnvironment.getApplication();
        // the manifest's receivers and priorities (Robolectric reads no manifest receivers)
        IntentFilter first = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        // Priority 1000 puts the blocker ahead of the rewriter, which keeps the default 0.
        first.setPriority(1000);
        app.registerReceiver(new ReceiverStaticCallBlocker(), first);
        app.registerReceiver(new ReceiverStaticCallRewriter(), new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
        // what the Call Block and Call Divert actions store
        app.getSharedPreferences(Constants.actionBlocky, 0).edit()
                .putString("555*", "block").putString("0800*", "0123").commit();
        // Called only after the patterns are committed, so whatever it reads from them is
        // complete.
        AppUtil.updateCallReceivers(app, false, "test");

        // "5551234" matches "555*" and comes back null; "0800111" matches "0800*" and becomes
        // "0123"; "4440000" matches neither and passes unchanged.
        assertNull(dial(app, "5551234"));
        assertEquals("0123", dial(app, "0800111"));
        assertEquals("4440000", dial(app, "4440000"));
    }
}
