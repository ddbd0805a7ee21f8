/*
 * Kotlin function object used by CookieJar.toString to render each map entry as name=value. It
 * takes both parts from the HttpCookie and ignores the pair's key; one shared instance serves
 * every call.
 */
package com.fenvolia.taskerm.net;

import kotlin.Pair;

import java.net.HttpCookie;

final class CookieFormatter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final CookieFormatter INSTANCE = new CookieFormatter();

    CookieFormatter() {
        super(1);
    }

    public final String format(Pair<String, HttpCookie> it) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)it, "it");
        HttpCookie cookie = it.getSecond();
        return cookie.getName() + "=" + cookie.getValue();
    }

    @Override
    public Object invoke(Object cookie) {
        return this.format((Pair)cookie);
    }
}
