/*
 * Performs the Drive sign-in action. It reads the optional account and the full-access flag, waits
 * for the sign-in to finish, and reports the signed-in account's name as the action output.
 */
package com.fenvolia.taskerm.action.googledrive;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.fenvolia.taskerm.action.ActionBase;
import com.fenvolia.taskerm.google.drive.DriveApi;
import com.fenvolia.taskerm.helper.settingactions.ActionRunner;
import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.Result;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;

import org.jetbrains.annotations.NotNull;

public final class SignInExecutor extends ActionRunner<GoogleDriveSignInInput> {
    public SignInExecutor(@NotNull ExecuteService service, @NotNull Action action, @NotNull Bundle taskVars, @NotNull ActionBase<GoogleDriveSignInInput, ?, ?> actionBase) {
        super(service, action, taskVars, actionBase);
    }

    @NotNull
    @Override
    public Result execute(@NotNull GoogleDriveSignInInput input) {
        String account = input.getAccount();
        // An empty string counts as no account given: for "" or null this flag is false, and for
        // "a" it is true. The raw account value is still passed along with the flag.
        boolean accountSpecified = account != null && account.length() != 0;
        Boolean full = input.getFull();
        // A missing full flag defaults to false.
        boolean fullAccess = full != null ? full.booleanValue() : false;
        // blockingGet() holds the executing thread until the sign-in emits its account; the cast
        // assumes a GoogleSignInAccount.
        GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) DriveApi.helper.signIn(
            (Context) getService(), fullAccess, accountSpecified, account
        ).blockingGet();
        String accountName = null;
        Account signedInAccount = googleSignInAccount.getAccount();
        // getAccount() may return no Account, leaving accountName null in the output.
        if (signedInAccount != null) {
            accountName = signedInAccount.name;
        }
        OutputGoogleDriveSignIn output = new OutputGoogleDriveSignIn(accountName);
        // Once reached, the result is reported as success with no error payload, even when the
        // account name above stayed null.
        return new GenericResult<>(true, output, null);
    }
}
