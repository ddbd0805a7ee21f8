package com.fenvolia.taskerm.action.net

import android.content.Context
import com.fenvolia.taskerm.net.auth.BasicAuthenticator
import com.fenvolia.taskerm.net.auth.AuthSource
import com.fenvolia.taskerm.net.auth.OAuthProvider

class HTTPAuthInput(
    var method: AuthType? = null,
    var clientId: String? = null,
    var clientSecret: String? = null,
    var endpointCode: String? = null,
    var endpointRefresh: String? = null,
    var scopes: String? = null,
    var reAuth: Boolean? = null,
    var timeoutSeconds: Int? = null,
    var userName: String? = null,
    var password: String? = null,
    var outputClass: Class<HTTPAuthOutput> = HTTPAuthOutput::class.java
) {

    /**
     * Defaults to 30 seconds when unset, so 30 gives 30000 ms; Long keeps large second values from
     * overflowing Int.
     */
    val timeoutMs by lazy {
        (timeoutSeconds ?: 30) * 1000L
    }

    /**
     * A missing method throws before any authenticator is built.
     */
    fun getAuthenticator(context: Context): AuthSource = when (method
        ?: throw RuntimeException("No auth method selected")) {
        AuthType.OAuth2 -> getAuthenticatorOauth2(context)
        AuthType.UserPass -> createUserPassAuthenticator(this)
    }

    /**
     * Each required OAuth field throws its own message when null, checked in argument order.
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

    private fun createUserPassAuthenticator(authInput: HTTPAuthInput) = BasicAuthenticator(
        authInput.userName ?: throw RuntimeException("No username provided"),
        authInput.password ?: throw RuntimeException("No password provided")
    )
}
