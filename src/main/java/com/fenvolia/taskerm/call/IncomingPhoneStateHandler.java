package com.fenvolia.taskerm.call;

import a.a.d.h;
import a.a.h_2;
import a.a.i_2;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import b.d_2;
import b.e_2;
import b.f.a.b_2;
import b.f.b.k;
import b.f.b.v;
import b.f.b.w;
import b.f.b.x;
import b.i.g;
import b.o;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.LazyHandlerWorker;
import com.fenvolia.taskerm.util.TextUtils2;

import java.util.concurrent.TimeUnit;

import net.ixletro.android.taskerm.Logger;

/**
 * Turns phone-state broadcasts into one stream, waiting briefly for a ringing event to carry the
 * caller number.
 */
public final class IncomingPhoneStateHandler {

    public static final class PhoneState {

        private final String state;
        private final String incomingNumber;

        public final String getState() {
            return this.state;
        }

        public final String getIncomingNumber() {
            return this.incomingNumber;
        }

        public PhoneState(String state, String incomingNumber) {
            k.b(state, "state");
            this.state = state;
            this.incomingNumber = incomingNumber;
        }

        /**
         * Reads state and number from broadcast extras; a missing state throws, and the number may
         * be null.
         */
        public PhoneState(Bundle eventExtras) {
            k.b(eventExtras, "eventExtras");
            String state = eventExtras.getString(TelephonyManager.EXTRA_STATE);
            if (state == null) {
                throw new RuntimeException("PhoneState must have state variable");
            }
            this.state = state;
            this.incomingNumber = eventExtras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
        }

        public final boolean hasIncomingNumber() {
            return TextUtils2.isNotEmpty(this.incomingNumber);
        }

        /**
         * Maps the three known states to codes 2, 4 and 6; any other state gives null.
         */
        public final Integer getCallStateCode() {
            String str = this.state;
            if (k.a((Object) str, (Object) TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                return 2;
            }
            if (k.a((Object) str, (Object) TelephonyManager.EXTRA_STATE_IDLE)) {
                return 4;
            }
            if (k.a((Object) str, (Object) TelephonyManager.EXTRA_STATE_RINGING)) {
                return 6;
            }
            return null;
        }

        public final boolean isRinging() {
            return k.a((Object) this.state, (Object) TelephonyManager.EXTRA_STATE_RINGING);
        }
    }

    private final a.a.k.b_2<PhoneState> getPhoneStatePublisher() {
        d_2 phoneStatePublisher = this.phoneStatePublisherDelegate;
        g property = phoneStateProperties[0];
        return (a.a.k.b_2) phoneStatePublisher.b();
    }

    public final void publishPhoneState(PhoneState phoneState) {
        k.b(phoneState, "phoneState");
        getPhoneStatePublisher().b_(phoneState);
    }

    /**
     * Returns true only when a phone-state change broadcast yields a PhoneState that was
     * published.
     */
    public final boolean handlePhoneStateEvent(String eventAction, Bundle eventExtras) {
        k.b(eventAction, "eventAction");
        if (eventExtras == null) {
            return false;
        }
        if (!k.a((Object) eventAction, (Object) TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            return false;
        }
        PhoneState phoneState = null;
        try {
            // Unreadable extras are logged and reported as not handled rather than thrown.
            phoneState = new PhoneState(eventExtras);
        } catch (Exception e) {
            Logger.error("M", "Error getting phone state: " + e.getMessage(), e);
        }
        if (phoneState != null) {
            publishPhoneState(phoneState);
            return true;
        }
        return false;
    }

    public final h_2<PhoneState> observePhoneState(Context context, LazyHandlerWorker<?> handler, b_2<? super h_2<?>, o> subscribe) {
        k.b(context, "context");
        k.b(handler, "handler");
        k.b(subscribe, "subscribe");
        // Shared flag between the number and no-number branches, true once a ringing event with a
        // number is seen.
        w.a_2 gotNumber = new w.a_2();
        gotNumber.a = false;
        h_2 observeOn = RxUtils.observeOn((h_2) getPhoneStatePublisher(), handler);
        h_2 nonRinging = observeOn.a((h) NotRingingFilter.INSTANCE);
        h_2 ringing = observeOn.a((h) RingingFilter.INSTANCE);
        h_2 ringingWithNumber = ringing.a((h) HasNumberFilter.INSTANCE).b((a.a.d.e_2) new NumberReceivedHandler(gotNumber));
        // Ringing without a number waits 1 second of quiet, giving a numbered ringing event time
        // to set the flag first.
        h_2 ringingNoNumber = ringing.a((h) NoNumberFilter.INSTANCE).c(1L, TimeUnit.SECONDS);
        k.a(ringingNoNumber, "ringing.filter { !it.has…unce(1, TimeUnit.SECONDS)");
        // After the wait, the numberless event passes only if no numbered ringing arrived in the
        // meantime.
        h_2 noNumberResult = RxUtils.observeOn(ringingNoNumber, handler).a((h) new NoNumberResultFilter(gotNumber));
        h_2 merge = h_2.a((i_2) nonRinging, (i_2) ringingWithNumber, (i_2) noNumberResult);
        k.a(merge, "Observable.merge(nonRing…hNumber, ringingNoNumber)");
        // Events are debounced for 3 seconds per state string, so repeats of the same state
        // collapse to the last one.
        merge = RxUtils.debounceKeyed(merge, 3, TimeUnit.SECONDS, (b_2) PhoneStateNumberExtractor.INSTANCE).a((a.a.d.e_2) new PhoneStateErrorLogger(context));
        // The flag is cleared only on the delayed copy, 3 seconds later, ready for the next call;
        // only that copy is given to subscribe.
        h_2 delay = merge.d(3L, TimeUnit.SECONDS).b((a.a.d.e_2) new ResetNumberFlagHandler(gotNumber));
        k.a(delay, "merge.delay(3, TimeUnit.…)\n            }\n        }");
        ((b_2) subscribe).invoke(delay);
        k.a(merge, "merge");
        // The undelayed stream is returned, separate from the delayed one that resets the flag.
        return merge;
    }

    static g[] phoneStateProperties;
    private final d_2 phoneStatePublisherDelegate;

    static {
        phoneStateProperties = new g[]{(g) x.a((v) new v(x.a(IncomingPhoneStateHandler.class), "phoneStatePublisher", "getPhoneStatePublisher()Lio/reactivex/subjects/PublishSubject;"))};
    }

    public IncomingPhoneStateHandler() {
        this.phoneStatePublisherDelegate = e_2.a((b.f.a.a_2) SubjectFactory.INSTANCE);
    }

}
