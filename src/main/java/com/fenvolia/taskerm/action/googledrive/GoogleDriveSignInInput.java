/*
 * Holds the settings for a Google Drive sign-in action: account, a full flag and the output class,
 * tagged with InputOutputArg indexes 1, 2 and 0. A no-argument instance gets null account and flag
 * and OutputGoogleDriveSignIn.class as its output class.
 */
package com.fenvolia.taskerm.action.googledrive;

import com.fenvolia.taskerm.inputoutput.InputOutputArg;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class GoogleDriveSignInInput {


    @InputOutputArg(getIndex = 1)
    private String account;
    public final String getAccount() {
        return this.account;
    }

    public final void setAccount(String account) {
        this.account = account;
    }

    /**
     * Boxed, so null can stand for an unset value as distinct from false.
     */
    @InputOutputArg(getIndex = 2)
    private Boolean full;
    public final Boolean getFull() {
        return this.full;
    }

    public final void setFull(Boolean full) {
        this.full = full;
    }

    @InputOutputArg(getIndex = 0)
    private Class<OutputGoogleDriveSignIn> outputClass;
    public final Class<OutputGoogleDriveSignIn> getOutputClass() {
        return this.outputClass;
    }

    public final void setOutputClass(Class<OutputGoogleDriveSignIn> outputClass) {
        this.outputClass = outputClass;
    }


    public GoogleDriveSignInInput(String account, Boolean full, Class<OutputGoogleDriveSignIn> outputClass) {
        this.account = account;
        this.full = full;
        this.outputClass = outputClass;
    }
    // Default-arguments constructor: each set bit in mask replaces that argument with its default
    public GoogleDriveSignInInput(String account, Boolean full, Class outputClass, int mask, DefaultConstructorMarker marker) {
        // Bit 1 nulls account, bit 2 nulls full, and bit 4 puts OutputGoogleDriveSignIn.class in
        // place of the given class.
        this((mask & 1) != 0 ? (String)null : account,
                (mask & 2) != 0 ? (Boolean)null : full,
                (mask & 4) != 0 ? OutputGoogleDriveSignIn.class : outputClass);
    }

    public GoogleDriveSignInInput() {
        // 7 covers all three bits, so none of the nulls passed here survive as the output class.
        this((String)null, (Boolean)null, (Class)null, 7, (DefaultConstructorMarker)null);
    }

}
