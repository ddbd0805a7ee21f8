/*
 * Holds two process-wide Gson instances, one plain and one pretty-printing. Each is built on first
 * access by a Kotlin lazy that runs the matching factory's invoke. lazy's default mode is
 * synchronized, so concurrent first calls still create only one instance of each. The delegates
 * array holds property references for the two values and is filled when the class is initialized.
 */
package com.fenvolia.taskerm.gson;

import com.google.gson.Gson;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class GsonHolder {
    /**
     * Property references for gson and gsonPretty, in that order, set in the static block.
     */
    static final KProperty[] delegates;
    private static final Lazy gson = LazyKt.lazy((Function0) GsonFactory.INSTANCE);
    private static final Lazy gsonPretty = LazyKt.lazy((Function0) PrettyGsonFactory.INSTANCE);

    /**
     * The first call runs GsonFactory and caches the result; every later call returns that same
     * instance.
     */
    public static final Gson getGson() {
        Lazy lazy = gson;
        KProperty property = delegates[0];
        return (Gson) lazy.getValue();
    }

    /**
     * The plain instance, under the shorter name some callers use.
     */
    public static final Gson get() {
        return getGson();
    }

    /**
     * The second shared instance, the one that pretty-prints.
     */
    public static final Gson getGsonPretty() {
        return (Gson) gsonPretty.getValue();
    }

    static {
        // Field initializers and this block both run during class initialization, so delegates is
        // set before any getter can read it.
        PropertyReference1Impl gsonReference = new PropertyReference1Impl(Reflection.getOrCreateKotlinPackage(GsonHolder.class, "app_marketNoTrialRelease"), "gson", "getGson()Lcom/google/gson/Gson;");
        KProperty gsonProperty = (KProperty) Reflection.property1(gsonReference);
        PropertyReference1Impl gsonPrettyReference = new PropertyReference1Impl(Reflection.getOrCreateKotlinPackage(GsonHolder.class, "app_marketNoTrialRelease"), "gsonPretty", "getGsonPretty()Lcom/google/gson/Gson;");
        KProperty gsonPrettyProperty = (KProperty) Reflection.property1(gsonPrettyReference);
        delegates = new KProperty[]{gsonProperty, gsonPrettyProperty};
    }
}
