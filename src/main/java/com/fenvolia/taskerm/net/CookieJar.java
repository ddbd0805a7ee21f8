/*
 * Stores HTTP cookies keyed by cookie name, so adding a cookie replaces any earlier cookie with
 * the same name. The Map methods are overridden to accept only String keys and HttpCookie values,
 * returning false, null or the default for other types. Each override forwards to a named helper
 * that calls the HashMap implementation directly.
 */
package com.fenvolia.taskerm.net;

import java.net.HttpCookie;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CookieJar extends HashMap {

    /**
     * A null cookie name fails the Kotlin null check before anything is stored.
     */
    public final void addCookie(HttpCookie cookie) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)cookie, "cookie");
        Map<String, HttpCookie> cookieMap = (Map)this;
        String name = cookie.getName();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((Object)name, "cookie.name");
        cookieMap.put(name, cookie);
    }

    /**
     * Cookies from the given jar overwrite same-named cookies here; cookies that exist only in
     * this jar stay.
     */
    public final void addCookies(CookieJar cookies) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)cookies, "cookies");
        Collection<HttpCookie> collection = cookies.values();
        for (HttpCookie cookie : collection) {
            this.addCookie(cookie);
        }

    }

    /**
     * Removes by name only, so a stored cookie with the same name but a different value is removed
     * too.
     */
    public final void removeCookie(HttpCookie cookie) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)cookie, "cookie");
        this.remove((Object)cookie.getName());
    }

    /**
     * These helpers call super so the final overrides below can delegate to them without recursing
     * back into themselves.
     */
    public HttpCookie removeCookie(String cookieName) {
        return (HttpCookie)super.remove(cookieName);
    }

    public Set getEntries() {
        return super.entrySet();
    }

    public boolean removeCookieIfMatches(String cookieName, HttpCookie cookie) {
        return super.remove(cookieName, cookie);
    }

    public HttpCookie getCookieOrDefault(String cookieName, HttpCookie defaultValue) {
        return (HttpCookie)super.getOrDefault(cookieName, defaultValue);
    }

    public int getCookieCount() {
        return super.size();
    }

    public Collection getCookieValues() {
        return super.values();
    }

    public Set getKeys() {
        return super.keySet();
    }

    public boolean containsCookie(String cookieName) {
        return super.containsKey(cookieName);
    }

    public HttpCookie getCookie(String cookieName) {
        return (HttpCookie)super.get(cookieName);
    }

    public boolean containsCookieValue(HttpCookie cookie) {
        return super.containsValue(cookie);
    }

    @Override
    public final boolean containsKey(Object cookieName) {
        return cookieName instanceof String ? this.containsCookie((String)cookieName) : false;
    }

    @Override
    public final boolean containsValue(Object cookie) {
        return cookie instanceof HttpCookie ? this.containsCookieValue((HttpCookie)cookie) : false;
    }

    @Override
    public final int size() {
        return this.getCookieCount();
    }

    @Override
    public final Set<Map.Entry<String, HttpCookie>> entrySet() {
        return this.getEntries();
    }

    @Override
    public final Object get(Object cookieName) {
        return cookieName instanceof String ? this.getCookie((String)cookieName) : null;
    }

    @Override
    public final Object getOrDefault(Object cookieName, Object defaultValue) {
        // With a String key, defaultValue is cast to HttpCookie, so it must be an HttpCookie or
        // null. With any other key it is returned unchanged.
        return cookieName instanceof String ? this.getCookieOrDefault((String)cookieName, (HttpCookie)defaultValue) : defaultValue;
    }

    @Override
    public final Set<String> keySet() {
        return this.getKeys();
    }

    @Override
    public final Object remove(Object cookieName) {
        return cookieName instanceof String ? this.removeCookie((String)cookieName) : (Object)null;
    }

    @Override
    public final boolean remove(Object cookieName, Object cookie) {
        // Removes only when both types match and the stored cookie equals the given one.
        return cookieName instanceof String && cookie instanceof HttpCookie ? this.removeCookieIfMatches((String)cookieName, (HttpCookie)cookie) : false;
    }

    @Override
    public final Collection<HttpCookie> values() {
        return this.getCookieValues();
    }

    @Override
    public String toString() {
        // Joins entries with "; " and no prefix or suffix; a limit of -1 means no truncation. Two
        // cookies a=1 and b=2 give "a=1; b=2", in HashMap iteration order.
        return kotlin.collections.CollectionsKt.joinToString((Iterable)kotlin.collections.MapsKt.toList(this), (CharSequence)"; ", "", "", -1, "...", (kotlin.jvm.functions.Function1)CookieFormatter.INSTANCE);
    }
}
