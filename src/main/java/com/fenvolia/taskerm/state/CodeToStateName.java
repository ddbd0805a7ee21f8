/*
 * Kotlin function object mapping an integer state code to its name through StateNames.getName;
 * StateRegistry passes INSTANCE to ConfigTagsKt.addMatchingNames.
 */
package com.fenvolia.taskerm.state;

import kotlin.jvm.internal.Lambda;

import net.ixletro.android.taskerm.StateNames;

final class CodeToStateName extends Lambda<String> implements kotlin.jvm.functions.Function1<Integer, String> {
    public static final CodeToStateName INSTANCE = new CodeToStateName();

    public final String getStateName(int code) {
        String name = StateNames.getName(code);
        return name;
    }

    CodeToStateName() {
        // super(1) declares the lambda's arity as one argument.
        super(1);
    }

    @Override
    public String invoke(Integer num) {
        // Unboxing throws on a null Integer.
        return getStateName(num.intValue());
    }
}
