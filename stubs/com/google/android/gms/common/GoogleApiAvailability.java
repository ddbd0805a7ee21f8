// Stand-in for Google Play services' GoogleApiAvailability (com.google.android.gms.common): tells
// whether Play services can serve this app. Here the services are this folder's stand-ins, built
// into the app itself, so they are always there and the answer is SUCCESS.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** A missing or outdated Play services app is one that the user can install or update. */
    public boolean isUserResolvableError(int errorCode) {
        // Play services also counts a disabled service as resolvable.
        return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }

    /** A dialog that names the problem; requestCode would answer a resolution screen, which isn't here. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        String problem = errorCode == ConnectionResult.SERVICE_MISSING ? "missing" : errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ? "out of date" : "unavailable (" + errorCode + ")";
        // The dialog has only an OK button, whereas Play services' dialog offers to install,
        // update or enable the services.
        return new AlertDialog.Builder(activity).setMessage("Google Play services are " + problem + ".").setPositiveButton(android.R.string.ok, null).create();
    }
}
