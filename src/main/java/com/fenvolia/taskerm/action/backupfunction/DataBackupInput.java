/*
 * Holds the backup action's three settings: path, Drive account and the user-variables flag, each
 * nullable and each with a plain getter and setter. The InputOutputArg indexes place path, account
 * and flag at positions 0, 1 and 2, the same indexes the edit helper writes into.
 */
package com.fenvolia.taskerm.action.backupfunction;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import com.fenvolia.taskerm.helper.settingactions.ActionInput;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DataBackupInput extends ActionInput {
    @InputOutputArg(getIndex = 1)
    private String googleDriveAccount;
    @InputOutputArg(getIndex = 2)
    private Boolean includeUserVariables;
    @InputOutputArg(getIndex = 0)
    private String path;

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String str) {
        this.path = str;
    }

    public final String getGoogleDriveAccount() {
        return this.googleDriveAccount;
    }

    public final void setGoogleDriveAccount(String str) {
        this.googleDriveAccount = str;
    }

    public final Boolean getIncludeUserVariables() {
        return this.includeUserVariables;
    }

    public final void setIncludeUserVariables(Boolean bool) {
        this.includeUserVariables = bool;
    }

    public DataBackupInput(String str, String str2, Boolean bool) {
        this.path = str;
        this.googleDriveAccount = str2;
        this.includeUserVariables = bool;
    }

    public DataBackupInput(String str, String str2, Boolean bool, int mask, DefaultConstructorMarker marker) {
        // Each set bit in mask discards the matching argument: bit 1 the path, bit 2 the account
        // and bit 4 the flag. For example, mask 5 (1 + 4) keeps only the account.
        this((mask & 1) != 0 ? (String) null : str, (mask & 2) != 0 ? (String) null : str2, (mask & 4) != 0 ? (Boolean) null : bool);
    }

    public DataBackupInput() {
        // Same as passing mask 7, so all three fields start null.
        this(null, null, null, 7, null);
    }
}
