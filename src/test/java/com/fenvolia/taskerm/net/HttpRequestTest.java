package com.fenvolia.taskerm.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.text.SpannableStringBuilder;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.ExecuteService;
import net.ixletro.android.taskerm.Task;
import net.ixletro.android.taskerm.TaskerVariables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The HTTP Request action (339) run as a task through ExecuteService against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest implements ExecuteService.ActionCallback {
    private static final int GET = 0, POST = 1, PUT = 3;
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private ServiceController<ExecuteService> controller;
    private CountDownLatch done;
    private Action.ActionResult result;
    private String error;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new MockWebServer();
        server.start();
        controller = Robolectric.buildService(ExecuteService.class).create();
        controller.get().addListener(this);
    }

    @After
    public void tearDown() throws Exception {
        controller.destroy();
        server.shutdown();
    }

    /** Runs an HTTP Request with these arguments (from index 1, timeout 10 s unless given); the named locals' values after it. */
    private String[] request(Object[] args, String... locals) throws InterruptedException {
        Action a = new Action(339);
        a.setArg(8, 10);
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof Integer) a.setArg(i + 1, (Integer) args[i]);
            else if (args[i] instanceof Boolean) a.setArg(i + 1, (Boolean) args[i]);
            else if (args[i] != null) a.setArg(i + 1, (String) args[i]);
        }
        Task t = new Task(-1);
        t.addAction(a);
        for (int i = 0; i < locals.length; i++) {
            Action set = new Action(547);
            set.setArg(0, "%Out" + i);
            set.setArg(1, locals[i]);
            t.addAction(set);
        }
        done = new CountDownLatch(1);
        result = null;
        ExecuteService.runTask(controller.get(), t);
        long end = System.currentTimeMillis() + 30000;
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("the task didn't end");
        }
        String[] values = new String[locals.length];
        for (int i = 0; i < locals.length; i++) values[i] = TaskerVariables.getValue(controller.get(), "%Out" + i);
        return values;
    }

    @Test
    public void postSendsTheBodyWithTheGivenContentType() throws Exception {
        server.enqueue(new MockResponse().setBody("posted"));
        String[] out = request(new Object[]{POST, server.url("/post").toString(), "Content-Type:application/json", null, "{\"a\":1}"},
                "%http_data", "%http_response_code");
        assertEquals(error, Action.ActionResult.OK, result);
        RecordedRequest r = server.takeRequest();
        assertEquals("POST", r.getMethod());
        assertEquals("{\"a\":1}", r.getBody().readUtf8());
        assertTrue(r.getHeader("Content-Type"), r.getHeader("Content-Type").startsWith("application/json"));
        assertEquals("posted", out[0]);
        assertEquals("200", out[1]);
    }

    @Test
    public void putUploadsTheFileAndTheResponseGoesToTheOutputFile() throws Exception {
        File in = new File(app.getFilesDir(), "in.txt");
        Files.write(in.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        File outFile = new File(app.getFilesDir(), "out.bin");
        server.enqueue(new MockResponse().setBody("saved"));
        String[] out = request(new Object[]{PUT, server.url("/up").toString(), null, null, null, in.getAbsolutePath(), outFile.getAbsolutePath()},
                "%http_file_output");
        assertEquals(error, Action.ActionResult.OK, result);
        RecordedRequest r = server.takeRequest();
        assertEquals("PUT", r.getMethod());
        assertEquals("file body", r.getBody().readUtf8());
        assertEquals("saved", new String(Files.readAllBytes(outFile.toPath()), StandardCharsets.UTF_8));
        assertEquals(outFile.getAbsolutePath(), out[0]);
    }

    @Test
    public void anErrorStatusFailsTheActionAndStillSetsTheCode() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("gone"));
        String[] out = request(new Object[]{GET, server.url("/none").toString()}, "%http_response_code");
        assertEquals(Action.ActionResult.Err, result);
        assertTrue(error, error.contains("404") || error.contains("gone"));
        assertEquals("404", out[0]);
    }

    @Test
    public void cookiesThatTheServerSetsGoBackOnTheNextRequest() throws Exception {
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=abc; Path=/").setBody("one"));
        server.enqueue(new MockResponse().setBody("two"));
        String url = server.url("/c").toString();
        request(new Object[]{GET, url, null, null, null, null, null, 10, false, false, true});
        request(new Object[]{GET, url, null, null, null, null, null, 10, false, false, true});
        server.takeRequest();
        assertEquals("sid=abc", server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void credentialsInTheUrlAreSentAsBasicAuth() throws Exception {
        server.enqueue(new MockResponse().setBody("in"));
        String url = server.url("/auth").toString().replace("://", "://user:pass@");
        request(new Object[]{GET, url});
        assertEquals(error, Action.ActionResult.OK, result);
        assertEquals("Basic dXNlcjpwYXNz", server.takeRequest().getHeader("Authorization"));
    }

    @Override
    public void getTaskStates(int exeID, int flags) {
        done.countDown();
    }

    @Override
    public void notifyStatus(int exeID, int actionIndex, int flags) {
    }

    @Override
    public void notifyChange(int exeID, int stageIndex, int actionCode, int sflags) {
    }

    @Override
    public void notifyText(int exeID, int stageIndex, int actionCode, Action.ActionResult status, SpannableStringBuilder err, int sflags, int nextStageIndex) {
        if (result == null) {
            result = status;
            error = err.toString();
        }
    }
}
