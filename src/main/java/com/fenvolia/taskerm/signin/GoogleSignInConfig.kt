/*
 * Holds sign-in settings and turns them into GoogleSignInOptions; after construction only
 * silentSignIn can change, and idToken has no getter and is read only while building options.
 */
package com.fenvolia.taskerm.signin

import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope

class GoogleSignInConfig(
    private val serverClientId: String? = null,
    private val accountName: String? = null,
    private val requestEmail: Boolean = false,
    private val scopes: Array<String> = arrayOf("https://www.googleapis.com/auth/userinfo.email"),
    private val idToken: String? = null,
    private var silentSignIn: Boolean = false
) {
    fun getServerClientId(): String? = serverClientId
    fun getAccountName(): String? = accountName
    fun getRequestEmail(): Boolean = requestEmail
    fun getScopes(): Array<String> = scopes
    fun setSilentSignIn(silentSignIn: Boolean) { this.silentSignIn = silentSignIn }
    fun getSilentSignIn(): Boolean = silentSignIn

    fun buildSignInOptions(): GoogleSignInOptions {
        // Email is requested regardless of requestEmail, which only decides whether a server auth
        // code is asked for below.
        val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
        // A null or empty account name skips both the account name and the server auth code
        // request.
        accountName?.takeIf { it.isNotEmpty() }?.let {
            builder.setAccountName(it)
            if (requestEmail) builder.requestServerAuthCode(it, true)
        }
        // requestScopes takes one Scope plus varargs, so three strings become Scope(first) and two
        // more; an empty array adds no scopes.
        if (scopes.isNotEmpty()) {
            val scope = Scope(scopes.first())
            val rest = scopes.drop(1).map { Scope(it) }
            builder.requestScopes(scope, *rest.toTypedArray())
        }
        idToken?.takeIf { it.isNotEmpty() }?.let { builder.requestIdToken(it) }
        return builder.build()
    }
}
