/*
 * Holds the arguments of a Do Not Disturb action in seven annotated fields, indexed 0 to 6, any of
 * which may be null. The NotNull getters resolve missing values to fixed fallbacks, so code
 * applying the settings can read callers, message senders, repeat callers, categories and
 * suppressed effects without null checks. Unlike the sink-based configs, the output is named by a
 * Class object, which defaults to OutputDoNotDisturb.
 */
package com.fenvolia.taskerm.action.audio;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import android.annotation.TargetApi;

import com.fenvolia.taskerm.function.DoNotDisturbSenders;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DoNotDisturbConfig {
    @InputOutputArg(getIndex = 0)
    private DoNotDisturbMode mode;
    @InputOutputArg(getIndex = 1)
    private DoNotDisturbSenders callers;
    @InputOutputArg(getIndex = 2)
    private Boolean repeatCallers;
    @InputOutputArg(getIndex = 3)
    private DoNotDisturbSenders messageSenders;
    /**
     * This class does not parse the string; its NotNull getter only turns null into an empty
     * string.
     */
    @InputOutputArg(getIndex = 4)
    private String categories;
    @InputOutputArg(getIndex = 5)
    private String suppressedEffects;
    /**
     * Stores a Class rather than an InputOutputSink instance, unlike the other configs here; the
     * defaulting constructor fills it with OutputDoNotDisturb.class.
     */
    @InputOutputArg(getIndex = 6)
    private Class<OutputDoNotDisturb> outputClass;

    public DoNotDisturbConfig(DoNotDisturbMode mode, DoNotDisturbSenders callers, Boolean repeatCallers, DoNotDisturbSenders messageSenders, String categories, String suppressedEffects, Class<OutputDoNotDisturb> outputClass) {
        this.mode = mode;
        this.callers = callers;
        this.repeatCallers = repeatCallers;
        this.messageSenders = messageSenders;
        this.categories = categories;
        this.suppressedEffects = suppressedEffects;
        this.outputClass = outputClass;
    }

    public final DoNotDisturbMode getMode() {
        return this.mode;
    }

    public final void setMode(DoNotDisturbMode mode) {
        this.mode = mode;
    }

    public final DoNotDisturbSenders getCallers() {
        return this.callers;
    }

    public final void setCallers(DoNotDisturbSenders callers) {
        this.callers = callers;
    }

    public final Boolean getRepeatCallers() {
        return this.repeatCallers;
    }

    public final void setRepeatCallers(Boolean repeatCallers) {
        this.repeatCallers = repeatCallers;
    }

    public final DoNotDisturbSenders getMessageSenders() {
        return this.messageSenders;
    }

    public final void setMessageSenders(DoNotDisturbSenders messageSenders) {
        this.messageSenders = messageSenders;
    }

    public final String getCategories() {
        return this.categories;
    }

    public final void setCategories(String categories) {
        this.categories = categories;
    }

    public final String getSuppressedEffects() {
        return this.suppressedEffects;
    }

    public final void setSuppressedEffects(String suppressedEffects) {
        this.suppressedEffects = suppressedEffects;
    }

    public final Class<OutputDoNotDisturb> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputDoNotDisturb> outputClass) {
        this.outputClass = outputClass;
    }

    /**
     * Null callers fall back to DoNotDisturbSenders.Any. TargetApi(23) only tells lint that this
     * code expects API level 23 or higher.
     */
    @TargetApi(23)
    public final DoNotDisturbSenders getCallersNotNull() {
        DoNotDisturbSenders callers = this.callers;
        DoNotDisturbSenders result;
        if (callers != null) {
            result = callers;
        } else {
            result = DoNotDisturbSenders.Any;
        }

        return result;
    }

    /**
     * Uses the same fallback as getCallersNotNull, so an unset sender filter reads as
     * DoNotDisturbSenders.Any.
     */
    @TargetApi(23)
    public final DoNotDisturbSenders getMessageSendersNotNull() {
        DoNotDisturbSenders senders = this.messageSenders;
        DoNotDisturbSenders result;
        if (senders != null) {
            result = senders;
        } else {
            result = DoNotDisturbSenders.Any;
        }

        return result;
    }

    /**
     * Unlike the sender getters, whose fallback is Any, this getter reads an unset repeatCallers
     * value as false.
     */
    public final boolean getRepeatCallersNotNull() {
        Boolean repeat = this.repeatCallers;
        boolean result;
        if (repeat != null) {
            result = repeat;
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Returns an empty string for null so callers can split or compare the value without a null
     * check.
     */
    public final String getCategoriesNotNull() {
        String categories = this.categories;
        String result;
        if (categories != null) {
            result = categories;
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Follows the same null-to-empty-string rule as getCategoriesNotNull.
     */
    public final String getSuppressedEffectsNotNull() {
        String effects = this.suppressedEffects;
        String result;
        if (effects != null) {
            result = effects;
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Bits 1 to 32 of mask replace the first six arguments with null. Bit 64 replaces outputClass
     * with OutputDoNotDisturb.class.
     */
    public DoNotDisturbConfig(DoNotDisturbMode mode, DoNotDisturbSenders callers, Boolean repeatCallers, DoNotDisturbSenders messageSenders, String categories, String suppressedEffects, Class outputClass, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? (DoNotDisturbMode)null : mode, (mask & 2) != 0 ? (DoNotDisturbSenders)null : callers, (mask & 4) != 0 ? (Boolean)null : repeatCallers, (mask & 8) != 0 ? (DoNotDisturbSenders)null : messageSenders, (mask & 16) != 0 ? (String)null : categories, (mask & 32) != 0 ? (String)null : suppressedEffects, (mask & 64) != 0 ? OutputDoNotDisturb.class : outputClass);
    }

    /**
     * Mask 127 sets all seven bits, giving a config whose only non-null field is outputClass, set
     * to OutputDoNotDisturb.class.
     */
    public DoNotDisturbConfig() {
        this((DoNotDisturbMode)null, (DoNotDisturbSenders)null, (Boolean)null, (DoNotDisturbSenders)null, (String)null, (String)null, (Class)null, 127, (DefaultConstructorMarker)null);
    }
}
