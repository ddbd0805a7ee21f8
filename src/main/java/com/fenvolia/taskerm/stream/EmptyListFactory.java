/*
 * Shared singleton Function0 that builds a new, empty ArrayList of strings each time it is
 * invoked. StreamLineReader passes it to lazy, so its line list is only created on first access.
 */
package com.fenvolia.taskerm.stream;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

final class EmptyListFactory extends Lambda implements Function0 {
    public static final EmptyListFactory INSTANCE;

    public Object invoke() {
        return createList();
    }

    public final ArrayList<String> createList() {
        return new ArrayList<>();
    }

    EmptyListFactory() {
        // Arity 0 matches Function0's zero-argument invoke.
        super(0);
    }

    static {
        EmptyListFactory factory = new EmptyListFactory();
        INSTANCE = factory;
    }
}
