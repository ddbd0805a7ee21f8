/*
 * Robolectric tests that run phone actions through a TaskRun and check what they leave behind.
 * That includes intents started on the application, texts recorded by the SMS manager's shadow,
 * telecom and audio state, the enabled state of the call receivers, toasts, and calls made on a
 * provider registered under CallLog.AUTHORITY. started() takes the next started intent, so
 * repeated calls walk through them in order and return null once none are left. The call-rule
 * tests register both outgoing-call receivers themselves and dial through
 * ReceiverStaticCallBlockerTest.dial; the number the receivers leave, or null when the call is
 * blocked, shows what the rules did.
 */
package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.CallLog;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import com.fenvolia.taskerm.action.TaskRun;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowToast;

/** The Phone actions, each run as a task through ExecuteService. */
@RunWith(RobolectricTestRunner.class)
public class ExecutePhoneTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TaskRun run;

    @Before
    public void setUp() {
        run = new TaskRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void callComposeAndContactsOpenTheirScreens() throws Exception {
        run.run(action(90, "555 0101", true));
        Intent i = started();
        assertEquals(Intent.ACTION_CALL, i.getAction());
        // The space in the number is percent-encoded in the tel: URI.
        assertEquals("tel:555%200101", i.getData().toString());
        TelecomManager tm = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        PhoneAccountHandle work = new PhoneAccountHandle(new ComponentName(app, "x"), "work");
        // An enabled, call-capable account labelled "Work" is registered, so the action can find
        // it by that label and attach its handle.
        tm.registerPhoneAccount(PhoneAccount.builder(work, "Work").setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).setIsEnabled(true).build());
        run.run(action(90, "555", false, "Work"));
        i = started();
        // With false as the second argument the action dials instead of calling.
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals(work, i.getParcelableExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, PhoneAccountHandle.class));
        // An empty number ends Err and starts nothing, so started() returns null.
        run.run(action(90, "", true)); // nothing to dial
        assertEquals(Action.ActionResult.Err, run.result());
        assertNull(started());

        run.run(action(250, "555", "hello %Name"));
        i = started();
        assertEquals("smsto:555", i.getData().toString());
        // The body is passed on as literal text, with %Name left as written.
        assertEquals("hello %Name", i.getStringExtra("sms_body"));

        run.run(action(111, "555", "Subject", "Body", ""));
        i = started();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("Subject", i.getStringExtra("subject"));
        assertEquals("555", i.getStringExtra("address"));
        // A missing attachment path ends Err. The one-byte file written next is sent with the
        // image/jpeg type, and its URI ends with the file's name.
        run.run(action(111, "555", "", "", "/no/such/file.jpg"));
        assertEquals(Action.ActionResult.Err, run.result());
        File photo = new File(app.getExternalFilesDir(null), "photo.jpg");
        Files.write(photo.toPath(), new byte[] { 1 });
        run.run(action(111, "555", "", "", photo.getPath()));
        i = started();
        assertEquals("image/jpeg", i.getType());
        assertTrue(i.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri.class).toString().endsWith("photo.jpg"));

        run.run(action(909, 2));
        assertEquals(CallLog.Calls.CONTENT_URI, started().getData());
    }

    @Test
    public void sendSmsSendsTheMessageToEachNumber() {
        TaskerVariables.storeValue(app, "%Msg", "on my way", null);
        // The numbers are split at the comma. The shadow keeps only the last text sent, so the
        // second number is the one checked, with %Msg expanded.
        run.run(action(41, "555 0101, 555 0102", "%Msg"));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        ShadowSmsManager.TextSmsParams p = shadowOf(SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId())).getLastSentTextMessageParams();
        assertEquals("555 0102", p.getDestinationAddress());
        assertEquals("on my way", p.getText());

        // A list of only a comma and spaces holds no number, so the action ends Err.
        run.run(action(41, " , ", "x"));
        assertEquals(Action.ActionResult.Err, run.result());

        // from the SIM card named
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(2).setDisplayName("Work").buildSubscriptionInfo());
        // With one active subscription, id 2, named "Work", the action sends through that
        // subscription's SmsManager; the unknown name "Home" ends Err.
        run.run(action(41, "555 0103", "from work", false, "Work"));
        assertEquals("from work", shadowOf(SmsManager.getSmsManagerForSubscriptionId(2)).getLastSentTextMessageParams().getText());
        run.run(action(41, "555 0103", "x", false, "Home"));
        assertEquals(Action.ActionResult.Err, run.result());
    }

    @Test
    public void sendSmsWithWaitForResultEndsWithTheTextsSentResult() {
        ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId()));
        // A one-element array lets the lambda read a result code that changes between the two
        // runs.
        int[] result = { SmsManager.RESULT_ERROR_RADIO_OFF };
        run.whileRunning = () -> {   // the radio's answer, through the sent intent as Android sends it
            ShadowSmsManager.TextSmsParams p = sms.getLastSentTextMessageParams();
            // Clearing after the first read makes the hook fire the sent intent once per text, not
            // on every call.
            if (p == null) return;
            sms.clearLastSentTextMessageParams();
            assertEquals("555 0101", shadowOf(p.getSentIntent()).getSavedIntent().getStringExtra(ExecutePhone.EXTRA_RECIPIENT));
            try {
                // Firing the sent PendingIntent with the chosen code is the radio's answer the
                // action waits for: RESULT_ERROR_RADIO_OFF ends Err, RESULT_OK ends OK.
                p.getSentIntent().send(result[0]);
            } catch (android.app.PendingIntent.CanceledException e) {
                throw new AssertionError(e);
            }
        };
        run.run(action(41, "555 0101", "hi", false, "", true));
        assertEquals(Action.ActionResult.Err, run.result());
        result[0] = android.app.Activity.RESULT_OK;
        run.run(action(41, "555 0101", "hi", false, "", true));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
    }

    @Test
    public void silenceRingerStopsTheRingingAndEndCallFailsWithoutCall() {
        TelecomManager tm = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        // addNewIncomingCall leaves telecom ringing, which the first action clears; the second
        // action has no call to end, so it fails.
        tm.addNewIncomingCall(new PhoneAccountHandle(new ComponentName(app, "x"), "sim"), new Bundle());
        assertTrue(tm.isRinging());
        run.run(action(734));
        assertFalse(tm.isRinging());

        run.run(action(733));
        assertEquals(Action.ActionResult.Err, run.result());
    }

    private String dial(String number) {
        // Returns the number left after the receivers ran, or null when the call was blocked, as
        // the assertions below use it.
        return ReceiverStaticCallBlockerTest.dial(app, number);
    }

    private int state(Class<?> receiver) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, receiver));
    }

    @Test
    public void blockDivertAndRevertSetWhatTheCallReceiversDo() {
        IntentFilter first = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
        // Priority 1000 puts the blocker ahead of the rewriter in the ordered outgoing-call
        // broadcast.
        first.setPriority(1000);
        app.registerReceiver(new ReceiverStaticCallBlocker(), first);
        app.registerReceiver(new ReceiverStaticCallRewriter(), new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));

        // A block on 555* and a divert of 0800* to 0123 enable both receivers: blocked numbers
        // dial as null, diverted ones as the target, and other numbers pass unchanged.
        run.run(action(95, "555*", false));
        run.run(action(97, "0800*", "0123", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(ReceiverStaticCallBlocker.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(ReceiverStaticCallRewriter.class));
        assertNull(dial("5551234"));
        assertEquals("0123", dial("0800111"));
        assertEquals("4440000", dial("4440000"));

        // Reverting 555* lets it through, and with no block left the blocker is disabled.
        run.run(action(99, "555*", false));
        assertEquals("5551234", dial("5551234"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ReceiverStaticCallBlocker.class));

        // An empty pattern applies to every number, both when blocking and when reverting; after
        // the full revert the rewriter is disabled too, so 0800111 goes through unchanged.
        run.run(action(95, "", false)); // every number
        assertNull(dial("4440000"));
        run.run(action(99, "", false)); // all reverted
        assertEquals("0800111", dial("0800111"));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ReceiverStaticCallRewriter.class));

        run.run(action(97, "1*", "", false)); // nowhere to divert to
        assertEquals(Action.ActionResult.Err, run.result());
    }

    @Test
    public void callRulesShowTheirMessageOnlyWhenMadeWithInfo() {
        app.registerReceiver(new ReceiverStaticCallBlocker(), new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
        app.registerReceiver(new ReceiverStaticCallRewriter(), new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
        // Only rules made with true as the last argument show a toast when they act: the 0800*
        // block shows none, while the 0900* block and the 1* divert show one each, so the count
        // goes 0, 1, 2.
        run.run(action(95, "0800*", false));
        run.run(action(95, "0900*", true));
        run.run(action(97, "1*", "0123", true));
        assertNull(dial("0800111"));
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(dial("0900111"));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("0123", dial("1234"));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void sendDataSmsSendsTheBytesToThePort() {
        // "wake" is sent as its UTF-8 bytes to port 6000.
        run.run(action(42, "555 0100", 6000, "wake"));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        ShadowSmsManager.DataMessageParams p = shadowOf(SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId())).getLastSentDataMessageParams();
        assertEquals("555 0100", p.getDestinationAddress());
        assertEquals(6000, p.getDestinationPort());
        assertEquals("wake", new String(p.getData(), java.nio.charset.StandardCharsets.UTF_8));
    }

    @Test
    public void bluetoothScoTurnsScoOnAndOff() {
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        run.run(action(296, true));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertTrue(am.isBluetoothScoOn());
        run.run(action(296, false));
        assertFalse(am.isBluetoothScoOn());
    }

    @Test
    public void contactViaAppWithTextAsksForTheKeyboardsPermissionsThoughTheAppIsPickedLater() {
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        // The hook builds each started activity, the permission request screen, as Android would
        // open it. Even with the contact permissions granted above, the action ends Err with a
        // "Missing permissions" error; its app argument is null.
        run.whileRunning = () -> {   // the permission request's screen, as Android opens it
            Intent start = started();
            if (start != null) org.robolectric.Robolectric.buildActivity(com.fenvolia.taskerm.genericaction.ActivityGenericActionForResult.class, start).setup();
        };
        run.run(action(381, null, "Ann", null, "hello"));   // no app: it is picked when the action runs
        assertEquals(Action.ActionResult.Err, run.result());
        assertTrue(run.error(), run.error().startsWith("Missing permissions"));
    }

    /** The call log's provider: what it is asked to delete and update. */
    public static class CallLogProvider extends android.content.ContentProvider {
        final List<String> asked = new ArrayList<>();
        @Override public int delete(android.net.Uri u, String where, String[] args) {
            asked.add("delete " + where + " " + java.util.Arrays.toString(args));
            return 1;
        }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String where, String[] args) {
            asked.add("update " + v);
            return 1;
        }
        @Override public boolean onCreate() { return true; }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri u) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
    }

    @Test
    public void callLogClearsAndMarksTheCalls() {
        // Registered under CallLog.AUTHORITY, so the actions' writes to the call log reach this
        // provider.
        CallLogProvider log = org.robolectric.Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        run.run(action(910, 1));
        run.run(action(910, 4));
        run.run(action(910, 6));
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        // The three runs give a delete of missed calls (type=? with MISSED_TYPE), a delete with no
        // selection, and an update setting is_read=1.
        assertEquals(Arrays.asList("delete type=? [" + CallLog.Calls.MISSED_TYPE + "]", "delete null null", "update is_read=1"), log.asked);
        run.run(action(910, 0));
        // This run opens the call log's screen instead of changing the provider.
        assertEquals(CallLog.Calls.CONTENT_URI, started().getData());
    }
}
