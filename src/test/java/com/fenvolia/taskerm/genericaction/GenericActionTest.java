package com.fenvolia.taskerm.genericaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvolia.taskerm.util.GenericResult;
import com.fenvolia.taskerm.util.MessageError;
import com.fenvolia.taskerm.util.Result;

import io.reactivex.Single;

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

    /** Opens the host activity that run() asked for and waits until the action has started its own request. */
    private ActivityGenericAction host(ShadowActivity.IntentForResult[] request) {
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityGenericActionForResult.class.getName(), start.getComponent().getClassName());
        ActivityGenericAction host = Robolectric.buildActivity(ActivityGenericActionForResult.class, start).setup().get();
        long deadline = System.currentTimeMillis() + 10000;
        while ((request[0] = shadowOf(host).peekNextStartedActivityForResult()) == null && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
        assertNotNull(request[0]);
        return host;
    }

    @Test
    public void intentForResultHandsTheAnswerToTheCallerAndClosesItsHost() {
        Intent pick = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts/people"));
        Single<Result> outcome = new GenericActionActivityForResultForIntent(pick).run(app);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        ActivityGenericAction host = host(request);
        assertEquals(Intent.ACTION_PICK, request[0].intent.getAction());

        Intent answer = new Intent().setData(Uri.parse("content://contacts/people/7"));
        shadowOf(host).receiveResult(request[0].intent, Activity.RESULT_OK, answer);
        Result result = outcome.blockingGet();
        assertTrue(result.isSuccess());
        assertEquals("content://contacts/people/7", ((Intent) ((GenericResult) result).getPayload()).getDataString());
        ShadowLooper.idleMainLooper();
        assertTrue(host.isFinishing());
    }

    @Test
    public void noAnswerIsAnErrorAndASecondRunStopsTheFirst() {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        Single<Result> first = new GenericActionActivityForResultForIntent(pick).run(app);
        Single<Result> second = new GenericActionActivityForResultForIntent(pick).run(app);
        Result stopped = first.blockingGet();
        assertFalse(stopped.isSuccess());
        assertTrue(((MessageError) stopped).getMessage().contains("Stopping existing action"));

        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        ActivityGenericAction host = host(request);
        shadowOf(host).receiveResult(request[0].intent, Activity.RESULT_CANCELED, null);
        Result result = second.blockingGet();
        assertFalse(result.isSuccess());
        assertEquals("No result intent", ((MessageError) result).getMessage());
    }
}
