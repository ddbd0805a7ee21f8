/*
 * Function object whose invoke builds a fresh Gson configured with GsonBuilder.setPrettyPrinting,
 * which writes indented multi-line JSON; GsonHolder caches one result lazily.
 */
package com.fenvolia.taskerm.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PrettyGsonFactory extends Lambda implements Function0 {
    public static final PrettyGsonFactory INSTANCE = new PrettyGsonFactory();

    public final Gson createPrettyGson() {
        return new GsonBuilder().setPrettyPrinting().create();
    }

    PrettyGsonFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return createPrettyGson();
    }
}
