// Stand-in for Google Play services' CommonStatusCodes (com.google.android.gms.common.api): the
// status codes that the code checks.
package com.google.android.gms.common.api;

/**
 * Only one code is defined here, whereas Play services has many.
 */
public class CommonStatusCodes {
    /** No account is signed in (ThrowableUtils.getGoogleErrorMessage shows code 4 so). */
    public static final int SIGN_IN_REQUIRED = 4;
}
