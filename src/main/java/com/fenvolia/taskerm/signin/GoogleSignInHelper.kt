/*
 * Gets Google OAuth access tokens and signed-in accounts, wrapping Play Services calls in RxJava
 * Singles. Token requests go through GoogleAuthUtil, and a failed request can post a notification
 * whose tap runs ActionGoogleSignIn with the failing config. signInAndGetAccount tries three steps
 * in order: the cached account checked with a token request, then silent sign-in, then sign-out
 * followed by interactive sign-in. Most bodies run inside callables that block the subscribing
 * thread on inner Singles until each one finishes.
 */
package com.fenvolia.taskerm.signin

import com.fenvolia.taskerm.util.SdkLevel
import android.content.Context
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.fenvolia.taskerm.net.NetUtil
import com.fenvolia.taskerm.notification.ActivityNotificationAction
import com.fenvolia.taskerm.notification.NotificationWithId
import com.fenvolia.taskerm.notification.NotificationChannelInfo
import com.fenvolia.taskerm.notification.TaskerNotification
import com.fenvolia.taskerm.rx.deferSingle
import com.fenvolia.taskerm.rx.singleFromCallable
import com.fenvolia.taskerm.util.AndroidVersions
import com.fenvolia.taskerm.util.MessageError
import com.fenvolia.taskerm.util.PayloadSuccess
import com.fenvolia.taskerm.util.SuccessResult
import com.fenvolia.taskerm.util.getAccountEmail
import com.fenvolia.taskerm.util.getFormattedString
import com.fenvolia.taskerm.util.getDefaultStatusBarIcon
import com.fenvolia.taskerm.util.singleOrErrorOrSpecialError
import com.fenvolia.taskerm.util.singleVoid
import io.reactivex.Single
import net.ixletro.android.taskerm.Logger
import net.ixletro.android.taskerm.R

class GoogleSignInHelper {
    /**
     * Every member lives in the companion, so the helpers share no instance state.
     */
    companion object {

        /**
         * The client's options come from the config, so silent sign-in asks for the config's
         * scopes.
         */
        private fun Context.getGoogleAccountClient(args: GoogleSignInConfig): GoogleSignInClient =
            GoogleSignIn.getClient(this, args.buildSignInOptions())

        /**
         * Built from fixed default options and used only by signOut.
         */
        private val Context.googleAccountClientBasic: GoogleSignInClient
            get() = GoogleSignIn.getClient(this, SignInOptionsKt.getSignInOptions())

        /**
         * deferSingle waits until subscription before building the client and starting the silent
         * sign-in Task.
         */
        private fun silentSignInAsync(context: Context, args: GoogleSignInConfig): Single<GoogleSignInAccount> = deferSingle {
            context.getGoogleAccountClient(args).silentSignIn().singleOrErrorOrSpecialError()
        }

        private fun interactiveSignInAsync(context: Context, config: GoogleSignInConfig): Single<GoogleSignInAccount> = singleFromCallable {
            // Signing out first makes the interactive flow start with no cached account; if
            // sign-out errors, blockingGet throws and the interactive step never runs.
            signOut(context).blockingGet()
            val signInAction = ActionGoogleSignIn(config)
            val completed = signInAction.run(context).blockingGet()
            // A MessageError becomes a SignInException carrying its message. Any other result is
            // cast to PayloadSuccess, so a different result type would throw ClassCastException.
            if (completed is MessageError) {
                throw SignInException(completed.message)
            } else {
                (completed as PayloadSuccess<GoogleSignInAccount>).payload
            }
        }

        private fun createAuthorizationNotification(context: Context, config: GoogleSignInConfig): TaskerNotification {
            // The text shows the config's server client id when it is set, otherwise the device
            // account email.
            val account = config.getServerClientId() ?: context.getAccountEmail()
            val title = R.string.dc_authorization_needed.getFormattedString(context)
            val text = R.string.dc_click_here_to_authorize_app.getFormattedString(context, account)
            // apply returns the same object, so actionConfig and the caller's config are one
            // instance and share the silent-sign-in setting.
            val actionConfig = config.apply {
                setSilentSignIn(true)
            }
            // Flags 515960 leave every argument given as null, false or 0 here at its default.
            return TaskerNotification(
                context,
                title,
                text,
                null, null, null, false,
                if (SdkLevel.isAtLeastNougat()) NotificationWithId(R.drawable.mw_hardware_security) else NotificationWithId(
                    context.getDefaultStatusBarIcon()
                ),
                null, null, null, 0, 0L,
                ActivityNotificationAction(
                    context,
                    ActionGoogleSignIn(actionConfig),
                    null, null, 12, null
                ),
                false, false, null, null, null,
                NotificationChannelInfo(
                    "GA",
                    title,
                    "Shown when further authorizations for the user's Google account are needed."
                ),
                515960, null
            )
        }

        /**
         * Scopes are joined with single spaces behind "oauth2:". For example ["a", "b"] becomes
         * "oauth2:a b", while an empty array yields the e-mail scope instead.
         */
        fun getToken(context: Context, account: String, showAuthNotification: Boolean, scopes: Array<String>): Single<String> = singleFromCallable {
            // Without explicit scopes only the e-mail scope is requested
            val scopesPrepared = scopes.joinToString(" ").ifEmpty { "https://www.googleapis.com/auth/userinfo.email" }
            try {
                GoogleAuthUtil.getToken(context, account, "oauth2:$scopesPrepared")
            } catch (error: Exception) {
                val description = "Can't get token for $account." +
                        if (showAuthNotification) {
                            " Notification posted asking for authorization"
                        } else {
                            ""
                        } + " "

                if (showAuthNotification) {
                    // The notification's config carries only the requested scopes. show() is
                    // awaited so the notification is posted before the exception is thrown.
                    val authorizationNotification = createAuthorizationNotification(
                        context,
                        GoogleSignInConfig(scopes = scopes)
                    )
                    authorizationNotification.show().blockingGet()
                }
                throw SignInException(description)
            }
        }

        fun getTokenWithArgs(context: Context, args: GoogleSignInConfig): Single<String> = singleFromCallable {
            // When an account is signed in, getToken runs with notifications on, so a token
            // failure also posts the authorization notification.
            getSignedInAccount(context)?.email?.let {
                getToken(context, it, true, args.getScopes()).blockingGet()
            } ?: kotlin.run {
                createAuthorizationNotification(
                    context,
                    args
                ).show().blockingGet()
                throw SignInException("No account currently signed in")
            }
        }

        /**
         * Both getTokenInfo overloads turn the token into a one-entry header map built from
         * NetUtil.bearerAuth.
         */
        fun getTokenInfo(context: Context, args: GoogleSignInConfig) = getTokenWithArgs(context, args)
            .map {
                // The bearer auth header becomes a map of request header name to value.
                hashMapOf(NetUtil.bearerAuth(it))
            }

        fun getTokenInfo(context: Context, account: String, showAuthNotification: Boolean, scopes: Array<String>) = getToken(context, account, showAuthNotification, scopes)
            .map {
                hashMapOf(NetUtil.bearerAuth(it))
            }

        fun getSignedInAccount(context: Context): GoogleSignInAccount? = GoogleSignIn.getLastSignedInAccount(context)

        fun isSignedIn(context: Context) = getSignedInAccount(context) != null

        /**
         * Unlike the Single-returning helpers, this one throws directly on the calling thread when
         * nobody is signed in.
         */
        fun getSignedInEmail(context: Context) = GoogleSignIn.getLastSignedInAccount(context)?.email ?: throw SignInException("No account currently signed in")

        fun signInAndGetAccount(
            context: Context,
            checkSignedAccountFirst: Boolean = true,
            config: GoogleSignInConfig = GoogleSignInConfig(),
        ) = singleFromCallable {
            // Passing false skips both the cached-account and the silent steps, so the call always
            // signs out and then signs in interactively.
            val signedInAccount = if (checkSignedAccountFirst) {
                getSignedInAccount(context)
            } else {
                null
            }

            val signedInEmail = signedInAccount?.email
            if (signedInEmail != null) {
                try {
                    // The token value is thrown away. The request only proves the cached account
                    // already grants the config's scopes, and it posts no notification.
                    getToken(context, signedInEmail, false, config.getScopes()).blockingGet()
                    return@singleFromCallable signedInAccount
                        ?: throw RuntimeException("This should never happen. Account has to exist because email exists")
                } catch (error: Exception) {
                    // A failed check is only logged, and control falls through to silent sign-in.
                    Logger.log(
                        "GA",
                        "Signed in account $signedInEmail needs extra permissions: ${config.getScopes().joinToString(", ")}"
                    )
                }
            }

            val signedInWithSilentSignIn = if (checkSignedAccountFirst) {
                try {
                    // Any silent sign-in error is swallowed as null so the interactive step can
                    // take over.
                    silentSignInAsync(context, config).blockingGet()
                } catch (error: Exception) {
                    null
                }
            } else {
                null
            }

            if (signedInWithSilentSignIn != null) {
                return@singleFromCallable signedInWithSilentSignIn
            }

            // Errors from the interactive step are not caught, so they become the Single's error.
            interactiveSignInAsync(
                context,
                config,
            ).blockingGet()
        }

        /**
         * Every getToken error, including network failures, maps to false rather than an error.
         */
        fun hasPermissions(context: Context, account: String, scopes: Array<String>): Single<Boolean> = getToken(context, account, false, scopes)
            .map { true }
            .onErrorResumeNext {
                Single.just(false)
            }

        /**
         * The Play Services sign-out Task is converted to a Single<SuccessResult>.
         */
        fun signOut(context: Context): Single<SuccessResult> = context.googleAccountClientBasic.signOut().toSignOutResult()

        // A sign-in-required error counts as a successful sign out
        private fun Task<Void>.toSignOutResult(): Single<SuccessResult> = singleVoid.onErrorResumeNext {
            // ApiExceptions with any other status code, and all non-ApiException errors, are
            // passed on unchanged.
            if (it !is ApiException || it.statusCode != CommonStatusCodes.SIGN_IN_REQUIRED)
                Single.error(it)
            else
                Single.just(SuccessResult())
        }
    }
}
