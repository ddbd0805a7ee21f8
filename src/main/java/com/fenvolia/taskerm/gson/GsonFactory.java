/*
 * Function object whose invoke builds a new default Gson on every call; GsonHolder wraps INSTANCE
 * in a lazy so only one is ever built there.
 */
package com.fenvolia.taskerm.gson;

import com.google.gson.Gson;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class GsonFactory extends Lambda implements Function0 {
    public static final GsonFactory INSTANCE = new GsonFactory();

    public final Gson createGson() {
        return new Gson();
    }

    GsonFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return createGson();
    }
}
