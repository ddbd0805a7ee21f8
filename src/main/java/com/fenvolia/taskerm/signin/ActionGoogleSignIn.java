/*
 * Runs Google sign-in as an action that starts an activity for a result. getIntentToStartForResult
 * builds a sign-in client from this action's fields and returns its sign-in intent.
 * checkResultSpecific turns the returned intent into success or an error, and getResult extracts
 * the signed-in account as a payload. The five configuration fields are written to and rebuilt
 * from a Parcel, so writeToParcel and the creator must keep the same field order.
 */
package com.fenvolia.taskerm.signin;

import io.reactivex.Single;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.fenvolia.taskerm.genericaction.GenericActionActivityForResult;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.PayloadSuccess;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.SuccessResult;
import com.fenvolia.taskerm.util.ThrowableUtils;

final class ActionGoogleSignIn extends GenericActionActivityForResult
{
    private final String accountName;
    private final String serverClientId;
    private final boolean requestEmail;
    private final String[] extraScopes;
    private final boolean showErrorDialog;

    public ActionGoogleSignIn(String accountName, String serverClientId, boolean requestEmail, String[] extraScopes, boolean showErrorDialog)
    {
        super("ActionGoogleSignIn");
        this.accountName = accountName;
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
        this.extraScopes = extraScopes;
        this.showErrorDialog = showErrorDialog;
    }

    public ActionGoogleSignIn(GoogleSignInConfig googleSignInConfig) {
        this(
                googleSignInConfig.getServerClientId(),
                googleSignInConfig.getAccountName(),
                googleSignInConfig.getRequestEmail(),
                googleSignInConfig.getScopes(),
                googleSignInConfig.getSilentSignIn()
        );
    }

    @Override
    public Single<Intent> getIntentToStartForResult(Activity context) {
        // Options come from a fresh GoogleSignInConfig holding this action's fields. The intent is
        // fetched eagerly and wrapped with Single.just, so it is created when this method runs,
        // not on subscription.
        GoogleSignInClient client = GoogleSignIn.getClient(context, (new GoogleSignInConfig(this.accountName, this.serverClientId, this.requestEmail, this.extraScopes, null, false)).buildSignInOptions());
        Single<Intent> single = Single.just(client.getSignInIntent());
        return single;
    }

    @Override
    protected Result checkResultSpecific(Activity activity, int requestCode, int resultCode, Intent intent) {
        // Without a result intent there is no account to read, so this fails with a message before
        // calling the Google API.
        if(intent == null)
            return (Result) Results.errorMessage("No result intent for sign in");
        Result result;
        try {
            // Only a thrown exception matters here; the returned account is discarded and read
            // again in getResult.
            getSignedInAccount(intent);
            result = new SuccessResult();
        } catch (ApiException exception) {
            // When showErrorDialog is set, the error goes to RxUtils.handleError and the action
            // still counts as successful. Otherwise the failure becomes a MessageError with a
            // Google-specific message.
            if(showErrorDialog) {
                RxUtils.handleError((Context) activity, (Throwable) exception);
                result = new SuccessResult();
            } else {
                result = new MessageError(ThrowableUtils.getGoogleErrorMessage(exception));
            }
        }

        return result;
    }

    /**
     * Task.getResult(ApiException.class) rethrows a failed task's ApiException, so callers see a
     * failed sign-in as a checked exception rather than a null account.
     */
    public final GoogleSignInAccount getSignedInAccount(Intent intent) throws ApiException {
        return (GoogleSignInAccount) GoogleSignIn.getSignedInAccountFromIntent(intent).getResult(ApiException.class);
    }

    @Override
    public Single<Result> getResult(Context context, Intent intent) {
        GoogleSignInAccount account = null;
        try {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            account = (GoogleSignInAccount) task.getResult(ApiException.class);
        } catch (ApiException exception) {
            // Unlike checkResultSpecific, this method wraps every failure with the exception
            // itself, whatever showErrorDialog says.
            Single errorResult = Single.just(new MessageError((Throwable) exception));
            return errorResult;
        }
        Single single = Single.just(new PayloadSuccess(account));
        return single;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order is accountName, serverClientId, requestEmail, extraScopes,
        // showErrorDialog. createFromParcel reads in the same order, so both must change together.
        // Booleans are stored as 1 or 0.
        parcel.writeString(accountName);
        parcel.writeString(serverClientId);
        parcel.writeInt(requestEmail ? 1 : 0);
        parcel.writeStringArray(extraScopes);
        parcel.writeInt(showErrorDialog ? 1 : 0);
    }

    public static final class ActionGoogleSignInCreator implements Parcelable.Creator {

        @Override
        public final Object createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, which matches the write order. Any nonzero
            // int reads back as true.
            return new ActionGoogleSignIn(parcel.readString(), parcel.readString(), parcel.readInt() != 0, parcel.createStringArray(), parcel.readInt() != 0);
        }

        @Override
        public final Object[] newArray(int size) {
            return new ActionGoogleSignIn[size];
        }
    }

    /**
     * Android looks up a static field named CREATOR to rebuild Parcelable objects.
     */
    public static final Parcelable.Creator CREATOR = new ActionGoogleSignInCreator();
}
