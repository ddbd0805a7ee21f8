/*
 * Applies a do-not-disturb policy and reports whether it took effect, and converts that policy to
 * and from a compact comma-separated flags string. doIt hands all the work to the input's set
 * method and wraps the boolean it returns. getFlagsString encodes call senders, SMS senders,
 * category bits and suppressed-effect bits in that order. getInputFromFlags reads the same four
 * fields back by position and passes them to the input constructor in category, call, SMS,
 * suppressed-effect order.
 */
package com.fenvolia.taskerm.function;

import android.content.Context;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import net.ixletro.android.taskerm.R;

public final class SetNotificationPolicy extends FunctionBase<InputSetNotificationPolicy, OutputSetNotificationPolicy> {

    /**
     * Singleton holder for the static flag-string helpers.
     */
    public static final Companion Companion = new Companion();

    @Override
    protected int getNameResId() {
        return R.string.check_adb_wifi;
    }

    @Override
    protected Class<InputSetNotificationPolicy> getInputClass() {
        return InputSetNotificationPolicy.class;
    }

    @Override
    public Class<OutputSetNotificationPolicy> getOutputClass() {
        return OutputSetNotificationPolicy.class;
    }

    @Override
    public OutputSetNotificationPolicy doIt(Context context, InputSetNotificationPolicy input) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(input, "input");
        return new OutputSetNotificationPolicy(input.set(context));
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Expects at least four comma-separated integers; for example "2,1,12,0" gives calls 2,
         * SMS 1, categories 12 and suppressed effects 0. Fewer parts make flagsSplit.get throw
         * IndexOutOfBoundsException, extra parts are ignored, and any non-integer part throws from
         * getFlags.
         */
        public static InputSetNotificationPolicy getInputFromFlags(String flags) {
            if (flags == null) {
                throw new RuntimeException("No flags to get dnd policy from");
            }
            List<String> flagsSplit;
            try {
                // A limit of 0 means every comma splits, and any failure here is rethrown as a
                // RuntimeException carrying the original message.
                flagsSplit = StringsKt.split(flags, new String[]{","}, false, 0);
            } catch (Throwable t) {
                throw new RuntimeException("Couldn't get dnd policy from input flags: " + t);
            }
            // This positional order must match the string that getFlagsString builds.
            String callFlags = flagsSplit.get(0);
            String smsFlags = flagsSplit.get(1);
            String categoryFlags = flagsSplit.get(2);
            String callSuppressedFlags = flagsSplit.get(3);
            return new InputSetNotificationPolicy(getFlags(categoryFlags)
                    , getFlags(callFlags)
                    , getFlags(smsFlags)
                    , getFlags(callSuppressedFlags)
            );
        }

        /**
         * Builds the string that getInputFromFlags reads back. Choosing any call or SMS sender
         * other than None also sets the Calls or Messages category bit, and includeRepeatCallers
         * sets RepeatCallers, so callers need not put those categories in selectedCategories
         * themselves.
         */
        public static String getFlagsString(
                DoNotDisturbSenders selectedCallSenders,
                DoNotDisturbSenders selectedSmsSenders,
                List<? extends DoNotDisturbCategory> selectedCategories,
                List<? extends DoNotDisturbSuppressedEffect> selectedSuppressedEffects,
                boolean includeRepeatCallers) {
            Intrinsics.checkParameterIsNotNull(selectedCallSenders, "selectedCallSenders");
            Intrinsics.checkParameterIsNotNull(selectedSmsSenders, "selectedSmsSenders");
            Intrinsics.checkParameterIsNotNull(selectedCategories, "selectedCategories");
            Intrinsics.checkParameterIsNotNull(selectedSuppressedEffects, "selectedSuppressedEffects");
            int categoryFlags = SetNotificationPolicyKt.getFlags(selectedCategories);

            // OR-ing keeps this idempotent: if Calls was already among selectedCategories, its bit
            // is simply set once.
            if (selectedCallSenders != DoNotDisturbSenders.None)
                categoryFlags |= DoNotDisturbCategory.Calls.getId();
            if (selectedSmsSenders != DoNotDisturbSenders.None)
                categoryFlags |= DoNotDisturbCategory.Messages.getId();
            if (includeRepeatCallers)
                categoryFlags |= DoNotDisturbCategory.RepeatCallers.getId();
            return selectedCallSenders.getId() + "," +
                    selectedSmsSenders.getId() + "," +
                    categoryFlags + "," +
                    SetNotificationPolicyKt.getFlags(selectedSuppressedEffects);
        }

        /**
         * Parses a decimal int; toIntOrNull returns null for blank, non-numeric or
         * out-of-int-range text, and that null becomes a RuntimeException naming the bad value.
         */
        private static int getFlags(String flags) {
            Integer value = StringsKt.toIntOrNull(flags);
            if (value == null) {
                throw new RuntimeException("Invalid dnd flags: " + flags);
            }
            return value;
        }

    }
}
