/*
 * Holds the authentication settings for an HTTP request, with each field bound to an input/output
 * argument index. From these settings it builds the matching AuthSource. getAuthenticator branches
 * on method to either an OAuth provider or a basic username/password authenticator. When a
 * required field is missing it throws a RuntimeException naming that field, and a missing method
 * is reported first.
 */
package com.fenvolia.taskerm.action.net

import com.fenvolia.taskerm.inputoutput.InputOutputArg
import android.content.Context
import com.fenvolia.taskerm.net.auth.BasicAuthenticator
import com.fenvolia.taskerm.net.auth.AuthSource
import com.fenvolia.taskerm.net.auth.OAuthProvider

class HTTPAuthInput(
    @field:InputOutputArg(getIndex = 1)
    var method: AuthType? = null,
    @field:InputOutputArg(getIndex = 2)
    var clientId: String? = null,
    @field:InputOutputArg(getIndex = 3)
    var clientSecret: String? = null,
    @field:InputOutputArg(getIndex = 4)
    var endpointCode: String? = null,
    @field:InputOutputArg(getIndex = 5)
    var endpointRefresh: String? = null,
    @field:InputOutputArg(getIndex = 6)
    var scopes: String? = null,
    @field:InputOutputArg(getIndex = 7)
    var reAuth: Boolean? = null,
    @field:InputOutputArg(getIndex = 8)
    var timeoutSeconds: Int? = null,
    @field:InputOutputArg(getIndex = 9)
    var userName: String? = null,
    @field:InputOutputArg(getIndex = 10)
    var password: String? = null,
    @field:InputOutputArg(getIndex = 0)
    var outputClass: Class<HTTPAuthOutput> = HTTPAuthOutput::class.java
) {

    /**
     * Defaults to 30 seconds when unset; for example, 45 gives 45000. Being lazy, the value is
     * fixed at first read, so later changes to timeoutSeconds are not seen.
     */
    val timeoutMs by lazy {
        (timeoutSeconds ?: 30) * 1000L
    }

    fun getAuthenticator(context: Context): AuthSource = when (method
        ?: throw RuntimeException("No auth method selected")) {
        AuthType.OAuth2 -> getAuthenticatorOauth2(context)
        AuthType.UserPass -> createUserPassAuthenticator(this)
    }

    /**
     * Arguments are checked in order, so the first missing one among client ID, secret, code
     * endpoint and refresh endpoint is the one reported. Scopes are given one per line, and null
     * scopes become an array holding one empty string. A null reAuth means no dialog.
     */
    fun getAuthenticatorOauth2(context: Context) = OAuthProvider(
        context,
        clientId ?: throw RuntimeException("No client ID provided"),
        clientSecret ?: throw RuntimeException("No client Secret provided"),
        endpointCode ?: throw RuntimeException("No code endpoint provided"),
        endpointRefresh ?: throw RuntimeException("No refresh endpoint provided"),
        scopes.orEmpty().split("\n").toTypedArray(),
        showDialog = reAuth ?: false
    )

    /**
     * The username is checked before the password, so when both are missing only the username
     * error is thrown.
     */
    private fun createUserPassAuthenticator(authInput: HTTPAuthInput) = BasicAuthenticator(
        authInput.userName ?: throw RuntimeException("No username provided"),
        authInput.password ?: throw RuntimeException("No password provided")
    )
}
