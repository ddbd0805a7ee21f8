/*
 * Builds a map from one authorization endpoint to extra parameters asking for offline access and a
 * consent prompt. Each getParams call returns a new mutable map, so changes by one caller do not
 * reach the others.
 */
package com.fenvolia.taskerm.net.auth;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import java.util.HashMap;

public final class GoogleAuthParams {
    private static final HashMap<String, HashMap<String, String>> buildParams() {
        return MapsKt.hashMapOf(new Pair<>("https://accounts.google.com/o/oauth2/v2/auth",
                MapsKt.hashMapOf(new Pair<>("access_type", "offline"), new Pair<>("prompt", "consent"))));
    }

    public static final HashMap<String, HashMap<String, String>> getParams() {
        return buildParams();
    }
}
