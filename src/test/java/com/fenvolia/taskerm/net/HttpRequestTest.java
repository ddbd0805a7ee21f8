package com.fenvolia.taskerm.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.fenvolia.taskerm.action.TaskRun;

import net.ixletro.android.taskerm.Action;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/** The HTTP Request action (339) run as a task through ExecuteService against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private static final int GET = 0, POST = 1, PUT = 3;
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private TaskRun run;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new MockWebServer();
        server.start();
        run = new TaskRun();
    }

    @After
    public void tearDown() throws Exception {
        run.close();
        server.shutdown();
    }

    /** Runs an HTTP Request with these arguments (from index 1), timeout 10 s; the named locals' values after it. */
    private String[] request(Object[] args, String... locals) {
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 1, args.length);
        Action a = TaskRun.action(339, all);
        if (args.length < 8) a.setArg(8, 10);
        return run.run(a, locals);
    }

    @Test
    public void postSendsTheBodyWithTheGivenContentType() throws Exception {
        server.enqueue(new MockResponse().setBody("posted"));
        String[] out = request(new Object[]{POST, server.url("/post").toString(), "Content-Type:application/json", null, "{\"a\":1}"},
                "%http_data", "%http_response_code");
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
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
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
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
        assertEquals(Action.ActionResult.Err, run.result());
        assertTrue(run.error(), run.error().contains("gone"));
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
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals("Basic dXNlcjpwYXNz", server.takeRequest().getHeader("Authorization"));
    }

    @Test
    public void aServerThatNeverAnswersEndsTheRequestAtItsTimeout() {
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        long start = System.currentTimeMillis();
        request(new Object[]{GET, server.url("/slow").toString(), null, null, null, null, null, 2});
        assertEquals(Action.ActionResult.Err, run.result());
        assertTrue(run.error(), run.error().contains("2000 milliseconds"));
        assertTrue(System.currentTimeMillis() - start < 10000);
    }
}
