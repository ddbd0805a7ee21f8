/*
 * Turns a header name/value Pair into one "name:value" string with no space after the colon. For
 * example, ("Accept", "text/plain") becomes "Accept:text/plain". It serves as a joinToString
 * transform.
 */
package com.fenvolia.taskerm.action.net;

import kotlin.Pair;

final class HeaderPairFormatter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final HeaderPairFormatter INSTANCE = new HeaderPairFormatter();

    HeaderPairFormatter() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        return formatHeader((Pair) obj);
    }

    public final String formatHeader(Pair<String, String> pair) {
        return ((String) pair.getFirst()) + ":" + ((String) pair.getSecond());
    }
}
