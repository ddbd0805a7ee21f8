/*
 * Checks that generic actions run in a separate host activity and hand their outcome back through
 * an RxJava Single. run() or requestNormalPermissions() starts the host; host() builds it from the
 * started intent. The action then works on a background thread, and awaitRequest polls until it
 * has asked the host for something. The test answers as the system would, through receiveResult or
 * onRequestPermissionsResult. blockingGet then yields the Result, which is either a GenericResult
 * carrying a payload or a MessageError.
 */
package com.fenvolia.taskerm.genericaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.PermissionRequester;
import com.fenvolia.taskerm.util.Result;

import io.reactivex.Single;

import java.util.Arrays;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Generic actions: started in their own host activity, they hand their outcome back to whoever ran them. */
@RunWith(RobolectricTestRunner.class)
public class GenericActionTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the host activity that run() asked for; the action runs on a background thread from there. */
    private ActivityGenericAction host() {
        // Takes the next started activity, which removes it from the application's queue of
        // started activities.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityGenericActionForResult.class.getName(), start.getComponent().getClassName());
        // setup() takes the host through create, start and resume, after which the action's
        // background work can reach it.
        return Robolectric.buildActivity(ActivityGenericActionForResult.class, start).setup().get();
    }

    /** Waits until the action, on its background thread, has made its request of the host. */
    private static <T> T awaitRequest(Supplier<T> request) {
        // Polls for up to 10 seconds, because the request is made on another thread and shows up
        // at no fixed time.
        long deadline = System.currentTimeMillis() + 10000;
        T made;
        while ((made = request.get()) == null && System.currentTimeMillis() < deadline) Thread.yield();
        assertNotNull(made);
        return made;
    }

    @Test
    public void intentForResultHandsTheAnswerToTheCallerAndClosesItsHost() {
        Intent pick = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts/people"));
        Single<Result> outcome = new GenericActionActivityForResultForIntent(pick).run(app);
        ActivityGenericAction host = host();
        // The request the host sent for a result must be the PICK intent given to the action.
        ShadowActivity.IntentForResult request = awaitRequest(shadowOf(host)::peekNextStartedActivityForResult);
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());

        Intent answer = new Intent().setData(Uri.parse("content://contacts/people/7"));
        // RESULT_OK together with the answer intent is delivered as the system would deliver an
        // activity result.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, answer);
        Result result = outcome.blockingGet();
        assertTrue(result.isSuccess());
        // The payload is the answer intent itself, so its data URI comes through unchanged.
        assertEquals("content://contacts/people/7", ((Intent) ((GenericResult) result).getPayload()).getDataString());
        // the host is closed from the action's thread once the answer is handed on
        awaitRequest(() -> {
            ShadowLooper.idleMainLooper();
            // The main looper is idled on each poll because the host's finish is posted from the
            // action's thread.
            return host.isFinishing() ? Boolean.TRUE : null;
        });
    }

    @Test
    public void noAnswerIsAnErrorAndASecondRunStopsTheFirst() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        Single<Result> first = new GenericActionActivityForResultForIntent(pick).run(app);
        // Starting the second run while the first is pending stops the first, whose Single then
        // ends in an error.
        Single<Result> second = new GenericActionActivityForResultForIntent(pick).run(app);
        Result stopped = first.blockingGet();
        assertFalse(stopped.isSuccess());
        assertTrue(((MessageError) stopped).getMessage().contains("Stopping existing action"));

        // Discards the first run's started activity, so host() opens the second run's host.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityGenericAction host = host();
        ShadowActivity.IntentForResult request = awaitRequest(shadowOf(host)::peekNextStartedActivityForResult);
        // A cancelled result with no data gives the second run the "No result intent" error.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        Result result = second.blockingGet();
        assertFalse(result.isSuccess());
        assertEquals("No result intent", ((MessageError) result).getMessage());
    }

    @Test
    public void permissionRequestAnswersWithThePermissionsStillMissing() {
        String contacts = "android.permission.READ_CONTACTS", camera = "android.permission.CAMERA";
        // 241 is the request code that must come back with the permissions result.
        Single<Result> outcome = new PermissionRequester(app, 241, contacts, camera).requestNormalPermissions();
        ActivityGenericAction host = host();
        ShadowActivity.PermissionsRequest asked = awaitRequest(shadowOf(host)::getLastRequestedPermission);
        assertEquals(241, asked.requestCode);
        // Both permissions are requested together, in the order they were given.
        assertEquals(Arrays.asList(contacts, camera), Arrays.asList(asked.requestedPermissions));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(contacts);
        // The granted state matches the result array: contacts granted, camera denied.
        host.onRequestPermissionsResult(241, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        Result result = outcome.blockingGet();
        assertFalse(result.isSuccess());
        // The error lists only what is still missing, here the camera permission.
        assertEquals("Missing permissions: " + camera, ((MessageError) result).getMessage());
    }
}
