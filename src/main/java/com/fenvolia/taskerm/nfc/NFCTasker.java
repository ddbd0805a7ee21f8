/*
 * Controls the device NFC adapter and tracks the most recently scanned tag. Switching the adapter
 * on or off and reading its detailed state go through NfcAdapter methods called by name with
 * ReflectionHelper; failures become an error Result or an off state. handleIntent takes scanned
 * tags: on a background thread it builds an NfcTagData, waits for an optional callback, may send
 * an event broadcast with the tag extras, then stores the tag in NfcTagHelper and posts it on the
 * event bus. writeTag later writes to that stored tag and forgets it if writing fails.
 */
package com.fenvolia.taskerm.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import io.reactivex.Completable;
import io.reactivex.functions.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.action.Toggler;
import com.fenvolia.taskerm.helper.FeatureFlags;
import com.fenvolia.taskerm.rx.EventBusRx;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.MethodInvoker;
import com.fenvolia.taskerm.util.ReflectionHelper;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;
import com.fenvolia.taskerm.util.TaskerExtensions;
import com.fenvolia.taskerm.util.ThrowableUtils;

import net.ixletro.android.taskerm.Logger;

public final class NFCTasker implements Toggler {
    private final Context context;

    /**
     * The adapter is fetched anew on every call. Without NFC hardware this throws, which setState
     * turns into a MessageError and getState into false.
     */
    private final NfcAdapter getAdapter() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this.context);
        if (adapter == null) {
            throw new RuntimeException("NfcAdapter not present");
        }
        return adapter;
    }

    private final MethodInvoker<NfcAdapter> callAdapter(String methodName) {
        return ReflectionHelper.getMethodInvoker$default(this.getAdapter(), methodName, (String) null, false, 6, (Object) null);
    }

    // Calls a hidden NfcAdapter method by reflection
    private final <R> R callAdapterResult(String methodName) {
        Intrinsics.checkParameterIsNotNull(methodName, "receiver$0");
        // Callers cast the returned value to the type they expect: Number for the adapter state,
        // Boolean for enable and disable.
        return this.callAdapter(methodName).invoke();
    }

    @Override
    public Completable waitForState(boolean s, long interval, long step, long maxWaitTime) {
        return Toggler.TogglerDefaults.waitForState(this, s, interval, step, maxWaitTime);
    }

    @Override
    public Result setState(boolean on) {
        Result result;
        try {
            // The boolean returned by enableAdapter or disableAdapter is not checked. Only an
            // exception marks failure, so a call that returns false still yields a SuccessResult.
            if (on) {
                this.enableAdapter();
            } else {
                this.disableAdapter();
            }

            result = new SuccessResult();
        } catch (Exception e) {
            String tag = this.logTag();
            Throwable throwable = e;
            Logger.logError(tag, ThrowableUtils.getStackTraceString(throwable));
            result = new MessageError(throwable);
        }

        return result;
    }

    @Override
    public boolean getState() {
        boolean state = false;
        try {
            // An adapter that is still turning on already counts as on, so a caller waiting for
            // the on state can succeed before isEnabled reports true.
            if (this.getAdapter().isEnabled() || this.getAdapterState() == AdapterState.TurningOn) {
                state = true;
            }
        } catch (Exception e) {
            // no adapter or state unreadable: reported as off
        }
        return state;
    }

    public final AdapterState getAdapterState() {
        // TaskerExtensions.enumFromIndex converts the integer state reported by the adapter into
        // an AdapterState. getState compares the result with TurningOn.
        int index = ((Number) this.callAdapterResult("getAdapterState")).intValue();
        return (AdapterState) TaskerExtensions.enumFromIndex(index, AdapterState.class);
    }

    public final boolean enableAdapter() {
        return ((Boolean) this.callAdapterResult("enable")).booleanValue();
    }

    public final boolean disableAdapter() {
        return ((Boolean) this.callAdapterResult("disable")).booleanValue();
    }

    private final void publishTag(NfcTagData tag) {
        // The tag is stored before it is posted. A subscriber that reacts to the event and then
        // calls getCurrentTag or writeTag therefore already finds it.
        NfcTagHelper.setListener(tag);
        EventBusRx.post(tag);
    }

    public final void enableForegroundDispatch(final Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        // The pending intent reopens this same activity class, so tags scanned while it is in
        // front come back to it as intents.
        PendingIntent pendingIntent = PendingIntent.getActivity((Context) activity, 0, (new Intent((Context) activity, activity.getClass())).addFlags(536870912), 0);
        // Passing null filters and null tech lists makes the foreground activity receive every
        // tag.
        this.getAdapter().enableForegroundDispatch(activity, pendingIntent, null, null);
    }

    public final void disableForegroundDispatch(final Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.getAdapter().disableForegroundDispatch(activity);
    }

    private final Tag extractTag(Intent intent) {
        // Reads the tag parcelable under the standard NfcAdapter tag extra key. An intent without
        // one yields null.
        return intent != null ? (Tag) intent.getParcelableExtra("android.nfc.extra.TAG") : null;
    }

    public static Completable handleIntent$default(NFCTasker controller, Intent intent, boolean sendTaskerEventBroadcast, Function1 onTagPublished, int mask, Object marker) {
        // Bit 4 of the mask drops the given callback, so handleIntent runs without onTagPublished.
        if ((mask & 4) != 0) {
            onTagPublished = (Function1) null;
        }

        return controller.handleIntent(intent, sendTaskerEventBroadcast, onTagPublished);
    }

    public final Completable handleIntent(final Intent intent, final boolean sendTaskerEventBroadcast, final Function1<? super NfcTagData, ? extends Completable> onTagPublished) {
        // A null intent, or one that carries no tag, skips all work and returns an already
        // completed Completable.
        if (intent != null) {
            final Tag tag = this.extractTag(intent);
            if (tag != null) {
                return RxUtils.runCompletableInBackground((Function0) (new Function0() {
                    @Override
                    public Object invoke() {
                        this.publish();
                        return Unit.INSTANCE;
                    }

                    public final void publish() {
                        NFCTagTasker tagTasker = new NFCTagTasker(tag);
                        NfcTagData tagData = new NfcTagData(tagTasker);
                        Function1 callback = onTagPublished;
                        if (callback != null) {
                            // The callback's Completable is awaited in full on the background
                            // thread before the broadcast or publishing. If it fails,
                            // blockingAwait throws out of this method and the later steps do not
                            // run.
                            Completable completable = (Completable) callback.invoke(tagData);
                            if (completable != null) {
                                completable.blockingAwait();
                            }
                        }

                        if (sendTaskerEventBroadcast) {
                            // The broadcast gets its tag id and payload extras from
                            // NfcExtrasWriter.
                            FeatureFlags.Companion.sendEvent(NFCTasker.this.getContext(), "net.ixletro.android.tasker.NFCTSCN", -1, new NfcExtrasWriter(tagTasker));
                        }

                        // Publishing comes last, so event-bus subscribers see the tag only after
                        // the callback and the broadcast have finished.
                        NFCTasker.dispatchTag(NFCTasker.this, tagData);
                    }
                }));
            }
        }

        Completable completable = Completable.complete();
        Intrinsics.checkExpressionValueIsNotNull(completable, "Completable.complete()");
        return completable;
    }

    public final void clearTag() {
        // An NfcTagData with a null tag both clears the stored tag and signals to event-bus
        // subscribers that no tag is present.
        this.publishTag(new NfcTagData((NFCTagTasker) null));
    }

    public final Completable writeTag(String text, RecordType type) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        // Only the tag stored by the last publish can be written. After clearTag or a failed
        // write, no tag is stored, and the returned Completable fails with "Tag not present to
        // write".
        NfcTagData tagData = NfcTagHelper.getListener();
        if (tagData != null) {
            NFCTagTasker tagTasker = tagData.getTag();
            if (tagTasker != null) {
                // Forget the scanned tag if writing fails
                return tagTasker.write(text, type).doOnError((Consumer) NfcClearHandler.INSTANCE);
            }
        }

        Completable error = Completable.error((Throwable) (new RuntimeException("Tag not present to write")));
        Intrinsics.checkExpressionValueIsNotNull(error, "Completable.error(Runtim\u2026g not present to write\"))");
        return error;
    }

    public final NfcTagData getCurrentTag() {
        return NfcTagHelper.getListener();
    }

    private final String logTag() {
        return "NFCTasker";
    }

    public final Context getContext() {
        return this.context;
    }

    public NFCTasker(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    public static final void dispatchTag(NFCTasker controller, NfcTagData tagData) {
        // Public static wrapper around publishTag; the background task in handleIntent calls it as
        // its final step.
        controller.publishTag(tagData);
    }

    /**
     * Adapter states produced by getAdapterState; this class checks only TurningOn.
     */
    public static enum AdapterState {
        None,
        Off,
        TurningOn,
        On,
        TurningOff,
        Card;

        private AdapterState() {
        }
    }
}
