/*
 * Drives the Camera action against Robolectric's device policy shadow. With the app's admin
 * already active, the Off mode disables the camera and Toggle turns it back on. Without the admin,
 * setState fails and a notification is posted. The test follows the notification's intent into
 * ActivityGenericActionForResult, activates the admin the request names and returns RESULT_OK,
 * after which disabling succeeds.
 */
package com.fenvolia.taskerm.deviceadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.taskerm.display.RunAction;
import com.fenvolia.taskerm.genericaction.ActivityGenericAction;
import com.fenvolia.taskerm.genericaction.ActivityGenericActionForResult;
import com.fenvolia.taskerm.inputoutput.ToggleMode;
import com.fenvolia.taskerm.util.TaskerApp;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.MyDeviceAdminReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

/** The Camera action turns the camera off and on through the app's device admin. */
@RunWith(RobolectricTestRunner.class)
public class CameraDisableActionTest {

    private Context app;
    private DevicePolicyManager policy;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The camera permission is granted up front, so only the admin state decides the outcome.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
    }

    private static Action camera(ToggleMode mode) {
        // Argument 0 holds the ToggleMode ordinal, so reordering that enum changes the value sent.
        Action a = new Action(367);
        a.setArg(0, mode.ordinal());
        return a;
    }

    @Test
    public void cameraActionDisablesAndEnablesTheCameraAsDeviceAdmin() throws Exception {
        // Marks the app's own receiver as an active admin, so the policy calls are allowed.
        shadowOf(policy).setActiveAdmin(MyDeviceAdminReceiver.getComponentName(app));
        RunAction off = RunAction.run(camera(ToggleMode.Off));
        assertEquals(off.error, Action.ActionResult.OK, off.result);
        assertTrue(policy.getCameraDisabled(MyDeviceAdminReceiver.getComponentName(app)));

        // Toggling from disabled leaves the camera enabled, as the false check below shows.
        RunAction toggled = RunAction.run(camera(ToggleMode.Toggle));
        assertEquals(Action.ActionResult.OK, toggled.result);
        assertFalse(policy.getCameraDisabled(MyDeviceAdminReceiver.getComponentName(app)));
    }

    @Test
    public void withoutAdminTheCameraStaysAndTheNotificationAsksForTheAdmin() {
        // Robolectric's getCameraDisabled, unlike Android's, throws for an inactive admin: setState is driven directly
        assertFalse(new CameraDisableAction(app).setState(false).isSuccess());
        // the notification is built in the background
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Notification asked;
        // Polls for up to five seconds, idling the main looper so the background work can post the
        // notification. The notification id is the hash of the tag string.
        long deadline = System.currentTimeMillis() + 5000;
        while ((asked = notifications.getNotification("disablecameraadminpermissions".hashCode())) == null
                && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(asked);

        // tapping it opens the device admin screen; once the user activates the admin, the camera can be disabled
        Intent tapped = shadowOf(asked.contentIntent).getSavedIntent();
        // The notification opens the for-result host activity.
        assertEquals(ActivityGenericActionForResult.class.getName(), tapped.getComponent().getClassName());
        ActivityGenericAction host = Robolectric.buildActivity(ActivityGenericActionForResult.class, tapped).setup().get();
        ShadowActivity.IntentForResult request;
        // The ten-second deadline also covers the finishing wait below. The admin request is
        // started off the test thread, so the test yields until it appears.
        deadline = System.currentTimeMillis() + 10000;
        while ((request = shadowOf(host).peekNextStartedActivityForResult()) == null && System.currentTimeMillis() < deadline) Thread.yield();
        assertNotNull(request);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
        // Activates exactly the component the request asks for, then returns RESULT_OK as the
        // system screen would.
        ComponentName admin = request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        shadowOf(policy).setActiveAdmin(admin);
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, null);
        while (!host.isFinishing() && System.currentTimeMillis() < deadline) ShadowLooper.idleMainLooper();
        // The host finishes once the result is delivered.
        assertTrue(host.isFinishing());
        // A new action now succeeds because the admin is active.
        assertTrue(new CameraDisableAction(app).setState(false).isSuccess());
        assertTrue(policy.getCameraDisabled(admin));
    }
}
