/*
 * Gets OAuth tokens through an authorization-code flow and turns them into a header setter.
 * getAuthInfo loads the stored token set and refreshes it when it has expired. With no usable
 * stored set, it opens the browser and blocks on the event bus for the redirect callback. The code
 * or refresh token is posted to endpointRefresh. The result is saved in auth preferences under a
 * key built from the whole provider configuration.
 */
package com.fenvolia.taskerm.net.auth

import android.content.Context
import android.net.Uri
import com.fenvolia.taskerm.gson.GsonHolder
import com.fenvolia.taskerm.net.PostRequest
import com.fenvolia.taskerm.net.ResultException
import com.fenvolia.taskerm.preference.PreferenceUtils
import com.fenvolia.taskerm.rx.EventBusRx
import com.fenvolia.taskerm.rx.RxUtils
import com.fenvolia.taskerm.util.openUrl
import com.fenvolia.taskerm.util.setAuthHeader
import com.fenvolia.taskerm.util.setContentTypeHeader
import com.fenvolia.taskerm.util.toUrlEncoded
import io.reactivex.Single
import io.reactivex.functions.Predicate
import java.util.UUID
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class OAuthProvider(
    private val context: Context,
    private val clientId: String,
    private val clientSecret: String,
    private val endpointCode: String,
    private val endpointRefresh: String,
    private val scopes: Array<String>,
    private val tokenDataType: PayloadFormat = PayloadFormat.form,
    private val showDialog: Boolean = false
) : AuthSource {
    /**
     * Every setting goes into the key, so changing any one of them reads and writes a separate
     * stored entry; scopes ["a","b"] add the segment "a b".
     */
    private val authInfoKey: String
        get() = "${clientId}:${clientSecret}:${endpointCode}:${endpointRefresh}:${scopes.joinToString(" ")}"

    override fun getAuthInfo(timeout: Long): Single<HeaderSetter> = RxUtils.fromCallable {
        // With showDialog set, stored tokens are ignored, so each call goes through the browser
        // flow.
        val existingAuthInfo = if (!showDialog) loadAuthInfo() else null
        val authInfo = existingAuthInfo?.let {
            if (it.isExpired) refreshAuth(it, timeout) else it
        } ?: run {
            fetchAuthViaBrowser(timeout)
        }
        // Saves on every path, including an unchanged stored set, so refreshed or newly fetched
        // tokens persist for the next call.
        saveAuthInfo(authInfo)
        object : HeaderSetter() {
            override fun applyHeaders(headers: HashMap<String, String>) {
                // The header key and value come from the token set captured when the Single ran,
                // not from later saved state.
                headers[authInfo.authHeaderKey] = authInfo.authHeaderValue
            }
        }
    }

    private fun buildAuthUrl(): String {
        val builder = Uri.parse(endpointCode).buildUpon()
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("redirect_uri", "https://auth.example/auth.html")
            .appendQueryParameter("state", UUID.randomUUID().toString().replace("-", ""))
            .also {
                if (scopes.isNotEmpty()) {
                    it.appendQueryParameter("scope", scopes.joinToString(" "))
                }
            }
        // Extra query parameters are looked up by endpointCode; endpoints without an entry add
        // nothing.
        val googleAuthParams =
            GoogleAuthParams.getParams()[endpointCode]?.toList()
        googleAuthParams?.forEach {
            builder.appendQueryParameter(it.first, it.second)
        }
        if(showDialog) {
            builder.appendQueryParameter("show_dialog", "true")
        }
        return builder.build().toString()
    }

    private fun buildCodeRequestBody(code: String): String =
        JSONObject().apply {
            put("grant_type", "authorization_code")
            put("code", code)
            put("redirect_uri", "https://auth.example/auth.html")
            put("client_id", clientId)
            put("client_secret", clientSecret)
        }.let { fields ->
            when (tokenDataType) {
                // The same fields are sent either as a JSON object string or as a URL-encoded
                // form, matching the content type set in postTokenRequest.
                PayloadFormat.json -> fields.toString()
                PayloadFormat.form -> fields.toUrlEncoded()
            }
        }

    private fun buildRefreshRequestBody(refreshToken: String): String =
        JSONObject().apply {
            put("grant_type", "refresh_token")
            put("refresh_token", refreshToken)
        }.let { fields ->
            when (tokenDataType) {
                PayloadFormat.json -> fields.toString()
                PayloadFormat.form -> fields.toUrlEncoded()
            }
        }

    private fun postTokenRequest(body: String): String {
        val request = PostRequest(body, endpointRefresh, null, null).also {
            it.setConnectionConfigurer { connection ->
                connection.setAuthHeader(base64EncodeUserPass(clientId, clientSecret))
                connection.setContentTypeHeader(tokenDataType.dataType)
            }
        }
        // Runs synchronously on the caller's thread and returns the raw response body for JSON
        // parsing.
        return request.http.doHttpSync()
    }

    private fun refreshAuth(authInfo: AuthInfo, timeout: Long): AuthInfo {
        // Without a refresh token the user is sent through the browser flow again.
        val refreshToken = authInfo.refreshToken ?: return fetchAuthViaBrowser(timeout)
        return try {
            val jsonRefreshAuth =
                JSONObject(postTokenRequest(buildRefreshRequestBody(refreshToken)))
            val accessToken =
                jsonRefreshAuth.getAccessToken() ?: throw RuntimeException("Could not get access token")
            // The refresh response may omit a refresh token, so the one already held is kept then.
            AuthInfo(
                jsonRefreshAuth.getRefreshToken() ?: refreshToken,
                accessToken,
                jsonRefreshAuth.getExpiresIn()
            )
        } catch (e: ResultException) {
            // Clears the stored entry before retrying so a refresh that fails is not loaded again
            // on the next call.
            saveAuthInfo(null)
            fetchAuthViaBrowser(timeout)
        }
    }

    private object AuthInfoFilter : Predicate<Any> {
        /**
         * Lets only AuthCallback events through from the shared event stream.
         */
        override fun test(t: Any) = t is AuthCallback
    }

    private fun fetchAuthViaBrowser(timeout: Long): AuthInfo {
        val authUrl = buildAuthUrl()
        // The expected state is taken from the URL actually opened, so it always matches what
        // buildAuthUrl generated.
        val expectedState = Uri.parse(authUrl).getQueryParameter("state")
        context.openUrl(authUrl, true, false, true)
        // Waits for the redirect callback that carries the authorization code
        val code = try {
            // Blocks until the first AuthCallback arrives or the timeout in milliseconds passes.
            val callback = EventBusRx.getPublisher3()
                .filter(AuthInfoFilter)
                .firstOrError()
                .timeout(timeout, TimeUnit.MILLISECONDS)
                .blockingGet() as AuthCallback
            val authUri = callback.uri
            val returnedState = authUri?.getQueryParameter("state")
            // A callback whose state is missing or differs from the one sent is rejected before
            // any code is used.
            if (expectedState == null || returnedState != expectedState) {
                throw java.lang.RuntimeException("Invalid state in authorization response")
            }
            authUri.getQueryParameter("error")?.let {
                throw java.lang.RuntimeException("Error getting code: $it")
            }
            authUri?.getQueryParameter("code")
        } catch (e: RuntimeException) {
            // RuntimeExceptions, such as the state and error checks above, pass through unchanged;
            // any other exception is reported as a timeout.
            throw e
        } catch (e: Exception) {
            throw java.lang.RuntimeException("Timed out while getting code")
        } ?: throw RuntimeException("Could not get code")
        // The code is exchanged at endpointRefresh, the same endpoint used for refresh requests.
        val body = buildCodeRequestBody(code)
        val resultJson = postTokenRequest(body)
        val jsonFromServer = JSONObject(resultJson)
        // May be null; refreshAuth then runs the browser flow again once the token expires.
        val refreshToken = jsonFromServer.getRefreshToken()
        val accessToken =
            jsonFromServer.getAccessToken() ?: throw RuntimeException("Could not get access token")
        return AuthInfo(refreshToken, accessToken, jsonFromServer.getExpiresIn())
    }

    private fun loadAuthInfo(): AuthInfo? {
        return AuthPrefsKt.authPrefs(context).getString(authInfoKey, null)?.let {
            // The stored JSON is parsed back into AuthInfo with the shared Gson instance.
            GsonHolder.getGson().fromJson(it, AuthInfo::class.java)
        }
    }

    private fun saveAuthInfo(authInfo: AuthInfo?) {
        PreferenceUtils.setJson(context, authInfoKey, authInfo, AuthPrefsKt.authPrefs(context))
    }
}
