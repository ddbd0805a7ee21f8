package com.fenvolia.taskerm.net;

import b.j_2;

import java.net.HttpCookie;

/**
 * Turns one map entry into "name=value" for the CookieJar text.
 */
final class CookieFormatter extends b.f.b.l implements b.f.a.b_2 {
    public static final CookieFormatter INSTANCE = new CookieFormatter();

    CookieFormatter() {
        super(1);
    }

    public final String format(j_2<String, HttpCookie> it) {
        b.f.b.k.b((Object)it, "it");
        // Only the cookie is used; its own name is printed instead of the map key.
        HttpCookie cookie = it.b();
        return cookie.getName() + "=" + cookie.getValue();
    }

    @Override
    public Object invoke(Object cookie) {
        return this.format((j_2)cookie);
    }
}
