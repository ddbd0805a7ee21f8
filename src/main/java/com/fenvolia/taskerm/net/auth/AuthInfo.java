/*
 * Holds the tokens from an authentication response. At construction it turns a relative lifetime
 * in seconds into an absolute expiry time in milliseconds. isExpired compares that time with the
 * current time, and a missing lifetime means the token never expires. The auth header pair is
 * rebuilt from the access token through NetUtil.bearerAuth on every call.
 */
package com.fenvolia.taskerm.net.auth;

import android.support.annotation.Keep;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.net.NetUtil;
import com.fenvolia.taskerm.util.SystemUtilsKt;

@Keep
public final class AuthInfo {
    private final String accessToken;
    private final String refreshToken;
    private final Long accessTokenExpiresOn;

    public final String getAccessToken() {
        return this.accessToken;
    }

    public final String getRefreshToken() {
        return this.refreshToken;
    }

    public final Long getAccessTokenExpiresOn() {
        return this.accessTokenExpiresOn;
    }

    public final boolean isExpired() {
        // A null expiry becomes Long.MAX_VALUE, which no current time can exceed, so such a token
        // never counts as expired.
        long expiresOn = this.accessTokenExpiresOn != null ? this.accessTokenExpiresOn : Long.MAX_VALUE;
        return expiresOn < SystemUtilsKt.getCurrentTimeMillis();
    }

    public final Pair<String, String> getAuthHeader() {
        return NetUtil.bearerAuth(this.accessToken);
    }

    public final String getAuthHeaderKey() {
        return (String) this.getAuthHeader().getFirst();
    }

    public final String getAuthHeaderValue() {
        return (String) this.getAuthHeader().getSecond();
    }

    public AuthInfo(String refreshToken, String accessToken, Long expiresInSeconds) {
        Intrinsics.checkParameterIsNotNull(accessToken, "accessToken");
        this.refreshToken = refreshToken;
        this.accessToken = accessToken;
        Long expiresOn = null;
        if (expiresInSeconds != null) {
            // Treat the token as expired 5 minutes early
            long bufferSeconds = 300L;
            long expiresInSecondsLong = expiresInSeconds;
            // For example, expiresInSeconds 3600 gives (3600 - 300) * 1000 = 3,300,000 ms from
            // now. A lifetime of 300 or less gives a zero or negative offset, so the token counts
            // as expired at once or almost at once.
            long expiresInMillis = (expiresInSecondsLong - bufferSeconds) * (long) 1000;
            expiresOn = SystemUtilsKt.getCurrentTimeMillis() + expiresInMillis;
        }

        this.accessTokenExpiresOn = expiresOn;
    }
}
