/*
 * Defines an asynchronous source of auth headers, with helpers that read token fields from a JSON
 * response and base64-encode credentials.
 */
package com.fenvolia.taskerm.net.auth

import android.util.Base64
import com.fenvolia.taskerm.util.optStringOrNull
import io.reactivex.Single
import org.json.JSONObject

interface AuthSource {
    fun getAuthInfo(timeout: Long): Single<HeaderSetter>
    fun JSONObject.getAccessToken() = optStringOrNull("access_token")
    /**
     * A missing or non-numeric expires_in gives null.
     */
    fun JSONObject.getExpiresIn() = optStringOrNull("expires_in")?.toLongOrNull()
    fun JSONObject.getRefreshToken() = optStringOrNull("refresh_token")
    fun base64EncodeUserPass(user: String, pass: String): String {
        val authString = "$user:$pass"
        return Base64.encodeToString(authString.toByteArray(), Base64.NO_WRAP)
    }
}
