/*
 * Gathers three kinds of help: name constants and qualify() for runtime permissions, checks for
 * the special overlay and write-settings grants, and intents that open the system pages where
 * special grants are made. Intents for app-specific pages carry a package URI for this app. Most
 * add FLAG_ACTIVITY_NEW_TASK so they can be started from a context that is not an activity.
 * Several methods are other names for the same check or intent and give identical results.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.SuccessResult;

/**
 * The permissions that the app declares, and the special ones that Android grants only on its
 * own settings pages: their checks and the intents of those pages.
 */
public class ManifestPermissions {

    public static final String RECOGNIZE_PHYSICAL_ACTIVITY = "android.permission.ACTIVITY_RECOGNITION";
    /**
     * Usage access is granted on a system settings page, not by a runtime request.
     */
    public static final String PACKAGE_USAGE_STATS = "android.permission.PACKAGE_USAGE_STATS";

    /** The runtime permissions that the app declares, which the Ask Permissions action offers. */
    public static final String[] KNOWN_PERMS = {
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_BACKGROUND_LOCATION",
            RECOGNIZE_PHYSICAL_ACTIVITY,
            "android.permission.BODY_SENSORS",
            "android.permission.CALL_PHONE",
            "android.permission.CAMERA",
            "android.permission.GET_ACCOUNTS",
            "android.permission.PROCESS_OUTGOING_CALLS",
            "android.permission.READ_CALENDAR",
            "android.permission.READ_CALL_LOG",
            "android.permission.READ_CONTACTS",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.READ_PHONE_STATE",
            "android.permission.READ_SMS",
            "android.permission.RECEIVE_MMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.RECORD_AUDIO",
            "android.permission.SEND_SMS",
            "android.permission.WRITE_CALENDAR",
            "android.permission.WRITE_CALL_LOG",
            "android.permission.WRITE_CONTACTS",
            "android.permission.WRITE_EXTERNAL_STORAGE",
    };

    /** A bare name such as "CAMERA" is taken as one of Android's own permissions. */
    public static String qualify(String permission) {
        // A dot marks a name as already qualified: "CAMERA" becomes "android.permission.CAMERA",
        // while "a.b.C" is returned unchanged. A null permission throws a NullPointerException.
        return (permission.indexOf('.') < 0) ? "android.permission." + permission : permission;
    }

    public static String[] getUsageStatsPermissions(Context context) {
        // Always the single usage-stats permission; the context is not consulted.
        return new String[]{ PACKAGE_USAGE_STATS };
    }

    private static Uri packageUri(Context context) {
        // The URI that tells a settings page which app to show.
        return Uri.fromParts("package", context.getPackageName(), null);
    }

    // --- overlays -------------------------------------------------------------------------

    public static boolean canDrawOverlays(Context context) {
        // Every overlay check leads here, so hasOverlayPermission and
        // haveOverlayPermissionSimpleResult always agree with it.
        return ApiCompat.Overlays.canDrawOverlays(context);
    }

    public static boolean hasOverlayPermission(Context context) {
        return canDrawOverlays(context);
    }

    public static Result haveOverlayPermissionSimpleResult(Context context) {
        // Wraps the check as a Result for callers that report a message: a success, or a
        // MessageError with fixed English text.
        return canDrawOverlays(context) ? new SuccessResult() : new MessageError("no permission to draw over other apps");
    }

    public static Intent getOverlayPermissionIntent(Context context) {
        // Opens the system page for drawing over other apps, focused on this app.
        return new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, packageUri(context))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent getOverlayManagementIntent(Context context) {
        // Returns the same intent as getOverlayPermissionIntent.
        return getOverlayPermissionIntent(context);
    }

    // --- system settings ------------------------------------------------------------------

    public static boolean canWriteSettings(Context context) {
        // Below API level M the check is always true; from M on, Settings.System.canWrite decides.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || android.provider.Settings.System.canWrite(context);
    }

    public static boolean isWriteSettingsGranted(Activity activity) {
        // The same check as canWriteSettings, for callers that hold an activity.
        return canWriteSettings(activity);
    }

    /** Where the app is allowed to change system settings. */
    public static Intent getManagementIntent(Context context) {
        // The package URI narrows the page to this app.
        return new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, packageUri(context))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    // --- other pages ----------------------------------------------------------------------

    /** The app's details page, where its runtime permissions are granted. */
    public static Intent getPermissionManagementIntent(Context context) {
        // The intent itself comes from Settings.getAppSettingsIntent.
        return Settings.getAppSettingsIntent(context);
    }

    /** Asks to make the app a device administrator. */
    public static Intent getDeviceManagementIntent(Context context) {
        // Names MyDeviceAdminReceiver as the admin component that the system asks the user to
        // activate.
        return new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(context, MyDeviceAdminReceiver.class))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent getUsageManagementIntent(Context context) {
        // This intent carries no package URI, so the page opens on its general list.
        return new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
