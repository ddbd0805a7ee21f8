/*
 * Runs the Phone category's actions: run() picks a private method by the action's code, and each
 * method reads its arguments through text() and intArg(). Most of them launch an activity, call a
 * system service, or write the call log or SMS provider. Send SMS and textSent share the static
 * sentResults map: sendSms puts each waited text's id in as WAITING before sending, the receiver's
 * broadcast replaces that with the result code, and the task thread waits until no id is WAITING.
 * Block, Divert and Revert write the same two preference files under one pattern key, then refresh
 * the call receivers.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telecom.TelecomManager;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.fenvolia.taskerm.telephony.SimCards;
import com.fenvolia.taskerm.telephony.TelephonyHelper;
import com.fenvolia.taskerm.util.FileUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Phone category's actions as a task runs them (ExecuteService.runAction): calls, the call
 * log, texts and data texts and their compose screens, the ringing call, Bluetooth SCO, the
 * contacts screens, and the numbers that the call receivers (ReceiverStaticCallBlocker,
 * ReceiverStaticCallRewriter) block or divert.
 */
final class ExecutePhone extends ExecuteCategory {

    /** What a number is set to in Constants.actionBlocky when its calls are to be ended. */
    private static final String BLOCK = "block";
    /** The key that matches every number, as the call receivers read it. */
    private static final String ALL_NUMBERS = "*";
    /** The broadcast that a sent text's result comes back with (ReceiverStaticInternal adds it as "rcvres"). */
    static final String ACTION_SMS_SENT = "net.ixletro.android.tasker.SMSEY";
    /** SMSEY's extras: the text's id (one for each recipient of each Send SMS) and its recipient. */
    static final String EXTRA_TEXT_ID = "smsid", EXTRA_RECIPIENT = "number";
    /**
     * Gives each sent text a new id, counted across every Send SMS in the process and starting at
     * 1. The id is also the PendingIntent request code, so two texts' pending intents stay
     * distinct instead of one reusing the other's extras.
     */
    private static final AtomicInteger lastTextId = new AtomicInteger();
    /** By text id, the sent result of each text that a Send SMS waits for; WAITING until it comes. */
    private static final Map<Integer, Integer> sentResults = new ConcurrentHashMap<>();
    /**
     * Marks a text whose result hasn't come yet; it differs from Activity.RESULT_OK (-1) and from
     * the small error codes SmsManager reports.
     */
    private static final int WAITING = Integer.MIN_VALUE;

    ExecutePhone(ExecuteService service, ExecuteService.Execution e, Action action, SpannableStringBuilder err) {
        super(service, e, action, err);
    }

    /**
     * Dispatches by the action's code; a code not listed here fails without doing anything.
     */
    Action.ActionResult run() {
        switch (action.getCode()) {
            case 90: return call();
            case 41: return sendSms();
            case 250:
                // Compose SMS only opens the messaging screen and sends nothing. Uri.encode keeps
                // characters such as ',' or '+' in the recipients from being read as URI syntax,
                // and the body rides in the sms_body extra.
                service.launchActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(text(0))))
                        .putExtra("sms_body", text(1)), true);
                return Action.ActionResult.OK;
            case 111: return composeMms();
            case 733: return telecom(0);
            case 734: return telecom(1);
            case 731: return telecom(2);
            case 909: return contacts();
            // Block Calls stores the fixed BLOCK value, and Divert Calls stores its target in the
            // same slot, so the later of the two for a pattern wins.
            case 95: return setCallRule(text(0), BLOCK, action.getBoolArg(1).isTrue());
            case 97: {
                String to = text(1);
                // Failing here, before any preference is written, leaves an existing rule for the
                // pattern as it was.
                if (to.isEmpty()) return fail("no number to divert to");
                return setCallRule(text(0), to, action.getBoolArg(2).isTrue());
            }
            case 99: return revertCalls(text(0));
            case 42: return sendDataSms();
            case 910: return callLog();
            case 296: {
                AudioManager am = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
                if (am == null) return fail("no audio manager");
                // ExecuteNet.wanted resolves the action's setting against the current SCO state
                // into the state to set.
                boolean on = ExecuteNet.wanted(action, am.isBluetoothScoOn());
                if (on) am.startBluetoothSco();
                else am.stopBluetoothSco();
                // The SCO flag is set after the link is started or stopped, so it matches the
                // state just requested.
                am.setBluetoothScoOn(on);
                return Action.ActionResult.OK;
            }
            default: return fail("no runner for this action");
        }
    }

    @Override
    String text(int i) {
        // Every argument is trimmed, so a value of only spaces counts as empty in all the
        // emptiness checks.
        return ExecuteService.getArgument(service, i, action, e.vars).trim();
    }


    /** Call: dials the number straight away with Auto Dial, otherwise shows it in the dialler. */
    private Action.ActionResult call() {
        String number = text(0);
        boolean autoDial = action.getBoolArg(1).isTrue();
        // Only Auto Dial needs a number, because the dialler can open blank while a direct call
        // can't.
        if (autoDial && number.isEmpty()) return fail("no number to call");
        Intent i = new Intent(autoDial ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
        // Uri.fromParts encodes the number itself, so characters such as '#' reach the dialler
        // instead of ending the URI.
        if (!number.isEmpty()) i.setData(Uri.fromParts("tel", number, null));
        // The third argument's account choice is added to the intent before it launches.
        TelephonyHelper.putPhoneAccountExtra(i, service, text(2));
        service.launchActivity(i, true);
        return Action.ActionResult.OK;
    }

    /**
     * Send SMS: the message to each number (comma separated) from the SIM card named (the default
     * one when none is), kept among the sent messages if asked.
     */
    /** Call Log's actions (ActionInfoUtil's labels for 910): view, clear the missed, incoming,
     *  outgoing or all calls, or mark them all acknowledged (no longer new) or read. */
    private Action.ActionResult callLog() {
        ContentResolver cr = service.getContentResolver();
        // 0 is not a call type, so here it stands for all calls (case 4); the delete below then
        // passes no selection and clears the whole log.
        int type = 0;
        switch (intArg(0)) {
            case 0:
                service.launchActivity(new Intent(Intent.ACTION_VIEW, CallLog.Calls.CONTENT_URI), true);
                return Action.ActionResult.OK;
            case 1: type = CallLog.Calls.MISSED_TYPE; break;
            case 2: type = CallLog.Calls.INCOMING_TYPE; break;
            case 3: type = CallLog.Calls.OUTGOING_TYPE; break;
            case 4: break;
            case 5:
            case 6: {
                ContentValues values = new ContentValues();
                // Acknowledge (5) sets NEW to 0 and Mark Read (6) sets IS_READ to 1, on every row,
                // since there is no selection.
                values.put(intArg(0) == 5 ? CallLog.Calls.NEW : CallLog.Calls.IS_READ, intArg(0) == 5 ? 0 : 1);
                cr.update(CallLog.Calls.CONTENT_URI, values, null, null);
                return Action.ActionResult.OK;
            }
            default: return fail("unknown call log action");
        }
        // For example, Clear Missed (1) deletes with the selection "type=?" and the argument "3"
        // (MISSED_TYPE).
        cr.delete(CallLog.Calls.CONTENT_URI, type == 0 ? null : CallLog.Calls.TYPE + "=?", type == 0 ? null : new String[]{ String.valueOf(type) });
        return Action.ActionResult.OK;
    }

    /** Send Data SMS: the data, as UTF-8 bytes, to the number's port. */
    private Action.ActionResult sendDataSms() {
        String number = text(0);
        if (number.isEmpty()) return fail("no number to send to");
        // This always goes out on the default SMS subscription, with no sent or delivery intent,
        // so no result is reported. The port is cast to short, which keeps its low 16 bits: 65537
        // becomes 1.
        SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId()).sendDataMessage(
                number, null, (short) intArg(1), text(2).getBytes(StandardCharsets.UTF_8), null, null);
        return Action.ActionResult.OK;
    }

    private Action.ActionResult sendSms() {
        String message = text(1), sim = text(3);
        // A named SIM that no subscription matches fails before anything is sent; an empty name
        // uses the default SMS subscription.
        SubscriptionInfo info = sim.isEmpty() ? null : SimCards.SimCardsAccess.findSubscription(service, sim);
        if (!sim.isEmpty() && info == null) return fail("no SIM card " + sim);
        SmsManager sms = SmsManager.getSmsManagerForSubscriptionId(
                info == null ? SubscriptionManager.getDefaultSmsSubscriptionId() : info.getSubscriptionId());
        int sent = 0;
        List<Integer> waiting = new ArrayList<>();
        // Each recipient gets its own send. For example, "123, ,456" sends twice: the blank middle
        // entry is skipped and not counted.
        for (String number : text(0).split(",")) {
            number = number.trim();
            if (number.isEmpty()) continue;
            int id = lastTextId.incrementAndGet();
            PendingIntent sentIntent = PendingIntent.getBroadcast(service, id, new Intent(ACTION_SMS_SENT, null, service, ReceiverStaticInternal.class)
                    .putExtra(EXTRA_TEXT_ID, id).putExtra(EXTRA_RECIPIENT, number), PendingIntent.FLAG_IMMUTABLE);
            // With Wait for Result, the id is entered as WAITING before the send. A result that
            // arrives at once then finds the entry, because textSent only replaces ids that are
            // already present.
            if (action.getBoolArg(4).isTrue()) {
                sentResults.put(id, WAITING);
                waiting.add(id);
            }
            ArrayList<String> parts = sms.divideMessage(message);
            if (parts.size() > 1) {
                // the last part's result stands for the text's
                ArrayList<PendingIntent> sentIntents = new ArrayList<>(Collections.nCopies(parts.size() - 1, (PendingIntent) null));
                sentIntents.add(sentIntent);
                sms.sendMultipartTextMessage(number, null, parts, sentIntents, null);
            } else sms.sendTextMessage(number, null, message, sentIntent, null);
            // Keep in Sent writes the provider row right after the send call, whatever the text's
            // eventual result.
            if (action.getBoolArg(2).isTrue()) {
                ContentValues values = new ContentValues();
                values.put(Telephony.Sms.ADDRESS, number);
                values.put(Telephony.Sms.BODY, message);
                values.put(Telephony.Sms.DATE, System.currentTimeMillis());
                service.getContentResolver().insert(Telephony.Sms.Sent.CONTENT_URI, values);
            }
            sent++;
        }
        // Only non-blank recipients count, so a list of blanks fails without sending anything.
        if (sent == 0) return fail("no number to send to");
        // Wait for Result: the task waits for each text's sent result
        if (!waiting.isEmpty()) service.await(e, Long.MAX_VALUE, () -> waiting.stream().noneMatch(id -> sentResults.get(id) == WAITING));
        // failed keeps the last non-OK result among the recipients: results OK, 1, 4 leave 4.
        int failed = Activity.RESULT_OK;
        for (int id : waiting) {
            // remove clears every waited entry, whatever its result, so the map doesn't grow from
            // run to run.
            int result = sentResults.remove(id);
            if (result != Activity.RESULT_OK) failed = result;
        }
        return failed == Activity.RESULT_OK ? Action.ActionResult.OK : fail(failed == WAITING ? "stopped before the text was sent" : "text not sent: result " + failed);
    }

    /** A text's sent result, as ReceiverStaticInternal hands SMSEY to the monitor: the Send SMS that waits for it goes on. */
    static void textSent(Intent intent) {
        // replace only changes an id already present, so a result nobody waits for is dropped and
        // no waiter is woken. Ids start at 1, so the default 0 for a missing id matches nothing. A
        // missing rcvres counts as RESULT_CANCELED, which fails the text.
        if (sentResults.replace(intent.getIntExtra(EXTRA_TEXT_ID, 0), intent.getIntExtra("rcvres", Activity.RESULT_CANCELED)) != null)
            ExecuteService.wakeWaiting();
    }

    /** Compose MMS: the messaging app's screen with recipients, subject, text and a file attached. */
    private Action.ActionResult composeMms() {
        Intent i = new Intent(Intent.ACTION_SEND)
                .putExtra("address", text(0))
                .putExtra("subject", text(1))
                .putExtra("sms_body", text(2));
        String path = text(3);
        // With no file the type is text/plain. With a file, FileUtils also receives the intent,
        // and a null URI fails the action before anything is launched.
        if (path.isEmpty()) {
            i.setType("text/plain");
        } else {
            Uri uri = FileUtils.getUriForPath(path, service, null, i, false);
            if (uri == null) return fail("no file " + path);
            i.putExtra(Intent.EXTRA_STREAM, uri).setType(AppUtil.getMimeType(new File(path)));
        }
        service.launchActivity(i, true);
        return Action.ActionResult.OK;
    }

    /** End Call (0), Silence Ringer (1), Take Call (2), through the telecom service. */
    @SuppressWarnings("MissingPermission")
    private Action.ActionResult telecom(int what) {
        TelecomManager tm = (TelecomManager) service.getSystemService(Context.TELECOM_SERVICE);
        if (tm == null) return fail("no telephony");
        if (what == 0) {
            // endCall returning false fails the action. Silencing and answering return nothing to
            // check, so once the service exists they always succeed.
            if (!tm.endCall()) return fail("no call to end");
        } else if (what == 1) {
            tm.silenceRinger();
        } else {
            tm.acceptRingingCall();
        }
        return Action.ActionResult.OK;
    }

    /** Contacts: the contacts list, the favourites, the call log or the groups (the action's choices). */
    private Action.ActionResult contacts() {
        Intent i;
        // Choice 2 opens the same call log view as Call Log's View.
        switch (service.getIntParam(action, 0)) {
            case 0: i = new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI); break;
            case 1: i = new Intent("com.android.contacts.action.LIST_STARRED"); break;
            case 2: i = new Intent(Intent.ACTION_VIEW, CallLog.Calls.CONTENT_URI); break;
            case 3: i = new Intent(Intent.ACTION_VIEW, ContactsContract.Groups.CONTENT_URI); break;
            default: return fail("unknown type " + service.getIntParam(action, 0));
        }
        service.launchActivity(i, true);
        return Action.ActionResult.OK;
    }

    /** Block Calls and Divert Calls: the number pattern (all numbers when empty) set to "block" or the number to divert to, and whether its calls show a message (Info). */
    private Action.ActionResult setCallRule(String pattern, String destination, boolean info) {
        SharedPreferences prefs = service.getSharedPreferences(Constants.actionBlocky, Context.MODE_PRIVATE);
        // An empty pattern becomes ALL_NUMBERS. The rule and its Info flag go into two files under
        // the same key, so Revert can remove both, and commit writes each one before the receivers
        // are refreshed.
        prefs.edit().putString(TextUtils.isEmpty(pattern) ? ALL_NUMBERS : pattern, destination).commit();
        service.getSharedPreferences(Constants.actionBlockyInfo, Context.MODE_PRIVATE).edit().putBoolean(TextUtils.isEmpty(pattern) ? ALL_NUMBERS : pattern, info).commit();
        // Refreshes the call receivers so the changed rules take effect.
        AppUtil.updateCallReceivers(service, false, action.getName());
        return Action.ActionResult.OK;
    }

    /** Revert Calls: the number pattern's block or divert taken back with its Info; all of them when empty. */
    private Action.ActionResult revertCalls(String pattern) {
        // An empty pattern clears both files, which takes back every rule including "*". Otherwise
        // the key is removed exactly as given, so it must match the pattern the rule was set with.
        for (String name : new String[]{ Constants.actionBlocky, Constants.actionBlockyInfo }) {
            SharedPreferences prefs = service.getSharedPreferences(name, Context.MODE_PRIVATE);
            if (TextUtils.isEmpty(pattern)) prefs.edit().clear().commit();
            else prefs.edit().remove(pattern).commit();
        }
        AppUtil.updateCallReceivers(service, false, action.getName());
        return Action.ActionResult.OK;
    }
}
