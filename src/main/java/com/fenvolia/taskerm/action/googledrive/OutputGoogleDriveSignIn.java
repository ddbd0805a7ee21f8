/*
 * Output object exposing one account string under the prefix "gd" and the name "account", the same
 * prefix GoogleDriveDownloadOutput uses. The no-argument constructor passes mask 1, so account
 * starts null, unlike the download output's empty-array default.
 */
package com.fenvolia.taskerm.action.googledrive;

import com.fenvolia.taskerm.inputoutput.TaskerOutputObject;
import com.fenvolia.taskerm.inputoutput.TaskerOutputVariable;

import kotlin.jvm.internal.DefaultConstructorMarker;

@TaskerOutputObject(varPrefix = "gd")
public final class OutputGoogleDriveSignIn {
    private String account;

    public OutputGoogleDriveSignIn() {
        this(null, 1, null);
    }

    /**
     * Stores the account as given, with no check.
     */
    public OutputGoogleDriveSignIn(String account) {
        this.account = account;
    }

    // Bit 0 of mask selects no account.
    public OutputGoogleDriveSignIn(String account, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? (String) null : account);
    }

    @TaskerOutputVariable(htmlLabelResId = 2131165207, labelResId = 2131165206, name = "account")
    public final String getAccount() {
        return this.account;
    }

    public final void setAccount(String account) {
        this.account = account;
    }
}
