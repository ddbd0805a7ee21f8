/*
 * Turns phone-state broadcasts into a stream of PhoneState values and shapes that stream around
 * ringing calls. handlePhoneStateEvent parses an extras Bundle and pushes the result into a
 * PublishSubject that is created on first use. Each observePhoneState call builds a pipeline on
 * that subject. Non-ringing states pass straight through, and ringing states with a number pass
 * and set a shared flag. Ringing states without a number pass only after a one-second quiet spell,
 * and only if no number came. The caller's callback gets a three-second-delayed copy that clears
 * the flag after ringing, and the undelayed pipeline is returned.
 */
package com.fenvolia.taskerm.call;

import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.Unit;

import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.LazyHandlerWorker;
import com.fenvolia.taskerm.util.TextUtils2;

import java.util.concurrent.TimeUnit;

import net.ixletro.android.taskerm.Logger;

public final class IncomingPhoneStateHandler {

    /**
     * Immutable pair of the raw TelephonyManager state string and the incoming number, which may
     * be null.
     */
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
            Intrinsics.checkNotNullParameter(state, "state");
            this.state = state;
            this.incomingNumber = incomingNumber;
        }

        /**
         * Reads the state and number from a phone-state broadcast's extras; a missing state
         * throws, and handlePhoneStateEvent catches that.
         */
        public PhoneState(Bundle eventExtras) {
            Intrinsics.checkNotNullParameter(eventExtras, "eventExtras");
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
         * Maps the three known state strings to 2 (off-hook), 4 (idle) and 6 (ringing); any other
         * string gives null.
         */
        public final Integer getCallStateCode() {
            String str = this.state;
            if (Intrinsics.areEqual((Object) str, (Object) TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                return 2;
            }
            if (Intrinsics.areEqual((Object) str, (Object) TelephonyManager.EXTRA_STATE_IDLE)) {
                return 4;
            }
            if (Intrinsics.areEqual((Object) str, (Object) TelephonyManager.EXTRA_STATE_RINGING)) {
                return 6;
            }
            return null;
        }

        public final boolean isRinging() {
            return Intrinsics.areEqual((Object) this.state, (Object) TelephonyManager.EXTRA_STATE_RINGING);
        }
    }

    /**
     * The Lazy builds the subject through SubjectFactory on first access, so every publish and
     * observe call on one handler shares the same subject.
     */
    private final io.reactivex.subjects.PublishSubject<PhoneState> getPhoneStatePublisher() {
        Lazy phoneStatePublisher = this.phoneStatePublisherDelegate;
        KProperty property = phoneStateProperties[0];
        return (io.reactivex.subjects.PublishSubject) phoneStatePublisher.getValue();
    }

    public final void publishPhoneState(PhoneState phoneState) {
        Intrinsics.checkNotNullParameter(phoneState, "phoneState");
        getPhoneStatePublisher().onNext(phoneState);
    }

    /**
     * Returns true only when extras are present, the action is ACTION_PHONE_STATE_CHANGED and the
     * extras carry a state, and only then is the state published; missing extras or another action
     * return false without logging.
     */
    public final boolean handlePhoneStateEvent(String eventAction, Bundle eventExtras) {
        Intrinsics.checkNotNullParameter(eventAction, "eventAction");
        if (eventExtras == null) {
            return false;
        }
        if (!Intrinsics.areEqual((Object) eventAction, (Object) TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            return false;
        }
        PhoneState phoneState = null;
        try {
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

    public final Observable<PhoneState> observePhoneState(Context context, LazyHandlerWorker<?> handler, Function1<? super Observable<?>, Unit> subscribe) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(handler, "handler");
        Intrinsics.checkNotNullParameter(subscribe, "subscribe");
        // Flag shared by this call's number, no-number and reset stages; each observePhoneState
        // call gets its own.
        Ref.BooleanRef gotNumber = new Ref.BooleanRef();
        gotNumber.element = false;
        Observable observeOn = RxUtils.observeOn((Observable) getPhoneStatePublisher(), handler);
        Observable nonRinging = observeOn.filter((Predicate) NotRingingFilter.INSTANCE);
        Observable ringing = observeOn.filter((Predicate) RingingFilter.INSTANCE);
        Observable ringingWithNumber = ringing.filter((Predicate) HasNumberFilter.INSTANCE).doOnNext((io.reactivex.functions.Consumer) new NumberReceivedHandler(gotNumber));
        // Holds a numberless ringing state until one second passes without another, giving a
        // numbered one time to arrive. Example: numberless at 0 s and numbered at 0.4 s; the
        // numbered one sets the flag, and the numberless one, emitted at 1 s, is dropped.
        Observable ringingNoNumber = ringing.filter((Predicate) NoNumberFilter.INSTANCE).debounce(1L, TimeUnit.SECONDS);
        Intrinsics.checkNotNullExpressionValue(ringingNoNumber, "ringing.filter { !it.has…unce(1, TimeUnit.SECONDS)");
        // Debounce emits from a timer, so the value is moved back onto the handler before the flag
        // is read.
        Observable noNumberResult = RxUtils.observeOn(ringingNoNumber, handler).filter((Predicate) new NoNumberResultFilter(gotNumber));
        Observable merge = Observable.merge((ObservableSource) nonRinging, (ObservableSource) ringingWithNumber, (ObservableSource) noNumberResult);
        Intrinsics.checkNotNullExpressionValue(merge, "Observable.merge(nonRing…hNumber, ringingNoNumber)");
        // Events are throttled for 3 seconds per state string, so repeats of the same state
        // collapse to the first one, which passes at once.
        merge = RxUtils.throttleByKey(merge, 3, TimeUnit.SECONDS, (Function1) PhoneStateNumberExtractor.INSTANCE).doOnError((io.reactivex.functions.Consumer) new PhoneStateErrorLogger(context));
        // Three seconds after a state passes, a ringing state clears the flag, so this call's
        // number does not suppress a later call's numberless ringing.
        Observable delay = merge.delay(3L, TimeUnit.SECONDS).doOnNext((io.reactivex.functions.Consumer) new ResetNumberFlagHandler(gotNumber));
        Intrinsics.checkNotNullExpressionValue(delay, "merge.delay(3, TimeUnit.…)\n            }\n        }");
        ((Function1) subscribe).invoke(delay);
        Intrinsics.checkNotNullExpressionValue(merge, "merge");
        // The returned stream is undelayed; it and the delayed copy each subscribe their own chain
        // to the shared subject.
        return merge;
    }

    static KProperty[] phoneStateProperties;
    private final Lazy phoneStatePublisherDelegate;

    static {
        phoneStateProperties = new KProperty[]{(KProperty) Reflection.property1((PropertyReference1Impl) new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(IncomingPhoneStateHandler.class), "phoneStatePublisher", "getPhoneStatePublisher()Lio/reactivex/subjects/PublishSubject;"))};
    }

    public IncomingPhoneStateHandler() {
        this.phoneStatePublisherDelegate = LazyKt.lazy((kotlin.jvm.functions.Function0) SubjectFactory.INSTANCE);
    }

}
