/*
 * Toggles whether the device camera may be used, through the device-policy camera switch held by
 * this app's admin component. setState and getState both look up the policy manager on each call
 * and get the admin component from MyDeviceAdminReceiver. When setting fails with any Throwable, a
 * notification asks the user to re-enable the admin permission, and setState reports an error.
 */
package com.fenvolia.taskerm.deviceadmin;

import io.reactivex.Completable;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

import com.fenvolia.taskerm.action.Toggler;
import com.fenvolia.taskerm.notification.DeviceAdminNotificationAction;
import com.fenvolia.taskerm.notification.NotificationActionBase;
import com.fenvolia.taskerm.notification.TaskerNotification;
import com.fenvolia.taskerm.rx.RxUtils;
import com.fenvolia.taskerm.util.ContextUtils;
import com.fenvolia.taskerm.util.Result;
import com.fenvolia.taskerm.util.Results;
import com.fenvolia.taskerm.util.SuccessResult;
import com.fenvolia.taskerm.util.TaskerExtensions;

import net.ixletro.android.taskerm.MyDeviceAdminReceiver;
import net.ixletro.android.taskerm.R;

public final class CameraDisableAction implements Toggler {

    @Override
    public Completable waitForState(boolean state, long timeout, long delay, long expectedAfter) {
        // Waiting for a state is left entirely to the Toggler defaults, which work through this
        // class's getState.
        return Toggler.TogglerDefaults.waitForState(this, state, timeout, delay, expectedAfter);
    }

    private final Context appContext;

    public final ComponentName getAdminComponent() {

        // The component is looked up again on every call rather than stored.
        return MyDeviceAdminReceiver.getComponentName(appContext);
    }

    public CameraDisableAction(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.appContext = context;
    }

    @Override
    public Result setState(boolean state) {
        DevicePolicyManager devicePolicyManager = ContextUtils.getDevicePolicyManager(appContext);
        if (devicePolicyManager == null)
            return Results.errorMessage("Couldn't get policy manager");
        try {
            // The flag is inverted: state true asks for the camera to be allowed, and false asks
            // for it to be disabled.
            devicePolicyManager.setCameraDisabled(getAdminComponent(), !state);
        } catch (Throwable e) {
            // The admin permission may need to be granted again; tell the user with a notification.
            NotificationActionBase button = new DeviceAdminNotificationAction(appContext);
            // The notification is shown asynchronously, with a callback that ignores the shown
            // Notification, so setState does not wait for it.
            RxUtils.subscribe(
                    new TaskerNotification(
                            appContext,
                            TaskerExtensions.getFormattedString(R.string.dt_missing_permissions, appContext),
                            "Please disable and re-enable the admin permissions for the Camera Disable action to work",
                            null,
                            null,
                            null,
                            false,
                            null,
                            null,
                            "disablecameraadminpermissions",
                            null,
                            0,
                            0L,
                            button,
                            false,
                            false,
                            null,
                            null,
                            null,
                            null,
                            1039864,
                            null
                    ).show(),
                    appContext,
                    NoOpNotificationConsumer.INSTANCE
            );
            // Returns an error result whose message argument is left at its default.
            return Results.errorMessage$default(null, 1, null);
        }
        return new SuccessResult();
    }

    @Override
    public boolean getState() {
        DevicePolicyManager devicePolicyManager = ContextUtils.getDevicePolicyManager(appContext);

        // With no policy manager, isNullOrFalse receives null; otherwise it receives the admin's
        // camera-disabled flag.
        return TaskerExtensions.isNullOrFalse(devicePolicyManager != null ? Boolean.valueOf(devicePolicyManager.getCameraDisabled(this.getAdminComponent())) : null);
    }
}
