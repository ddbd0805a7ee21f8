/*
 * Supplies HTTP basic authentication. getAuthInfo encodes the stored username and password through
 * the AuthSource base64 default, turns the result into a header pair with NetUtil.basicAuth, and
 * returns it as a BasicAuthHeaders in an already completed Single. No token exchange happens, so
 * the expiresIn argument is not read and every call builds the same header again.
 */
package com.fenvolia.taskerm.net.auth;

import io.reactivex.Single;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.net.NetUtil;

public final class BasicAuthenticator implements AuthSource {
    private final String username;
    private final String password;

    public BasicAuthenticator(String username, String password) {
        Intrinsics.checkParameterIsNotNull(username, "username");
        Intrinsics.checkParameterIsNotNull(password, "password");
        this.username = username;
        this.password = password;
    }

    public String encodeCredentials(String user, String pass) {
        Intrinsics.checkParameterIsNotNull(user, "user");
        Intrinsics.checkParameterIsNotNull(pass, "pass");
        return AuthSource.DefaultImpls.base64EncodeUserPass(this, user, pass);
    }

    @Override
    public Single<HeaderSetter> getAuthInfo(long expiresIn) {
        String encoded = this.encodeCredentials(this.username, this.password);
        Intrinsics.checkExpressionValueIsNotNull(encoded, "encoded");
        Pair<String, String> header = NetUtil.basicAuth(encoded);
        Single just = Single.just(new BasicAuthHeaders(header));
        Intrinsics.checkExpressionValueIsNotNull(just, "Single.just(object : Htt\u2026\n            }\n        })");
        return just;
    }
}
