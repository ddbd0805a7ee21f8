// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the
// availability codes that the code compares with.
package com.google.android.gms.common;

/**
 * Only three codes are defined here, whereas Play services defines many more.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
}
