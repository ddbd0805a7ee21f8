/*
 * Runs the HTTP Request action and the HTTP Auth action as tasks through TaskRun against a
 * MockWebServer that is started fresh for each test. Each test then checks both what the server
 * recorded and the task's local variables. request builds the action from a positional argument
 * list and returns the values of the named locals after the run, while run.result() and
 * run.error() report the outcome. The OAuth test swaps in a dispatcher that issues tokens and a
 * whileRunning hook that answers the browser sign-in while the task waits for it.
 */
package com.fenvolia.taskerm.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.fenvolia.taskerm.action.TaskRun;
import com.fenvolia.taskerm.net.auth.ActivityHttpAuthentication;
import com.fenvolia.taskerm.net.auth.AuthInfo;
import com.fenvolia.taskerm.net.auth.AuthPrefsKt;
import com.fenvolia.taskerm.preference.PreferenceUtils;

import net.ixletro.android.taskerm.Action;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

/** The HTTP Request action (339) run as a task through ExecuteService against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    /**
     * Values passed as argument 1, the method; 2 is not used by these tests.
     */
    private static final int GET = 0, POST = 1, PUT = 3;
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private TaskRun run;

    @Before
    public void setUp() throws Exception {
        // Grants the network and storage permissions and reports external storage as mounted
        // before any request runs.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new MockWebServer();
        server.start();
        // A new TaskRun for each test, closed in tearDown.
        run = new TaskRun();
    }

    @After
    public void tearDown() throws Exception {
        run.close();
        server.shutdown();
    }

    /** Runs an HTTP Request with these arguments (from index 1), timeout 10 s; the named locals' values after it. */
    private String[] request(Object[] args, String... locals) {
        // Index 0 stays null and the caller's args fill index 1 onward; for example, {GET, url}
        // gives all = {null, 0, url}.
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 1, args.length);
        Action a = TaskRun.action(339, all);
        // Argument 8 is the timeout in seconds, and it is set to 10 only when fewer than eight
        // args were given, because args[7] lands at index 8; the timeout test passes 2 there.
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
        // startsWith allows a parameter, such as a charset, after the type.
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
        // The file to upload is argument 6 and the output file is argument 7; %http_file_output
        // then holds the output path.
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
        // A 404 makes the result Err with the response body in the error text, yet
        // %http_response_code is still set to 404.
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
        // Both requests set argument 11 to true and pass a timeout of 10 themselves; the sid=abc
        // cookie from the first response must come back on the second request.
        request(new Object[]{GET, url, null, null, null, null, null, 10, false, false, true});
        request(new Object[]{GET, url, null, null, null, null, null, 10, false, false, true});
        // The first recorded request is skipped, because only the second can carry the cookie.
        server.takeRequest();
        assertEquals("sid=abc", server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void aRelativeRedirectIsFollowedOnTheSameServerAndPort() throws Exception {
        // A 302 with a path-only Location; with argument 10 set to true, /there must be requested
        // on the same server and port.
        server.enqueue(new MockResponse().setResponseCode(302).addHeader("Location", "/there"));
        server.enqueue(new MockResponse().setBody("arrived"));
        String[] out = request(new Object[]{GET, server.url("/here").toString(), null, null, null, null, null, 10, false, true}, "%http_data");
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        server.takeRequest();
        assertEquals("/there", server.takeRequest().getPath());
        assertEquals("arrived", out[0]);
    }

    @Test
    public void credentialsInTheUrlAreSentAsBasicAuth() throws Exception {
        server.enqueue(new MockResponse().setBody("in"));
        // user:pass is put into the URL's authority, and the server must receive it as an
        // Authorization header using the Basic scheme.
        String url = server.url("/auth").toString().replace("://", "://user:pass@");
        request(new Object[]{GET, url});
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals("Basic dXNlcjpwYXNz", server.takeRequest().getHeader("Authorization"));
    }

    @Test
    public void aServerThatNeverAnswersEndsTheRequestAtItsTimeout() {
        // NO_RESPONSE accepts the connection and never answers, so only the 2 s timeout at
        // argument 8 ends the request; the error names 2000 milliseconds, and the run must take
        // less than the 10 s default.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        long start = System.currentTimeMillis();
        request(new Object[]{GET, server.url("/slow").toString(), null, null, null, null, null, 2});
        assertEquals(Action.ActionResult.Err, run.result());
        assertTrue(run.error(), run.error().contains("2000 milliseconds"));
        assertTrue(System.currentTimeMillis() - start < 10000);
    }

    /** A self-signed server, reached with Trust Any Certificate; meanwhile the other connections' default still checks. */
    @Test
    public void trustAnyCertificateReachesASelfSignedServerAndLeavesTheDefaultChecked() throws Exception {
        char[] pass = "secret".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The server's certificate comes from a PKCS12 store in the test resources, opened with
        // the password secret.
        keys.load(getClass().getResourceAsStream("/selfsigned.p12"), pass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // false: the server is not used as a proxy tunnel.
        server.useHttps(tls.getSocketFactory(), false);
        // The process-wide default factory before the request; the dispatcher records the default
        // at the moment the server handles the request, and assertSame shows the action did not
        // replace it while connected.
        SSLSocketFactory defaults = HttpsURLConnection.getDefaultSSLSocketFactory();
        SSLSocketFactory[] during = {null};
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                during[0] = HttpsURLConnection.getDefaultSSLSocketFactory();
                return new MockResponse().setBody("secure");
            }
        });
        // Argument 9 set to true turns on Trust Any Certificate for this request only.
        String[] out = request(new Object[]{GET, server.url("/s").toString(), null, null, null, null, null, 10, true}, "%http_data");
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        assertEquals("secure", out[0]);
        assertSame(defaults, during[0]);
    }

    /**
     * Counts browser sign-ins across both oauthTwice calls of one test; JUnit gives each test a
     * new instance, so the count starts at 0.
     */
    private int signIns;

    /**
     * HTTP Auth (351) with OAuth2 run twice, after a sign-in that left this access token, expired
     * now. The server takes the sign-in code "c1" or its latest refresh token, and answers each with
     * new tokens that expire at once; the browser answers the sign-in page with that code.
     */
    private String[] oauthTwice(String refreshToken) {
        String code = server.url("/code").toString(), token = server.url("/token").toString();
        // Saves the auth state under a key built from the client id, the secret and both URLs,
        // with access token a1 already expired (time 0) and the given refresh token, which may be
        // null.
        PreferenceUtils.setJson(app, "id:secret:" + code + ":" + token + ":", new AuthInfo(refreshToken, "a1", 0L), AuthPrefsKt.authPrefs(app));
        server.setDispatcher(new Dispatcher() {
            // issued counts the tokens handed out; the server accepts the code c1 or the latest
            // refresh token r<issued>, so an older refresh token gets 400 invalid_grant.
            int issued = 1;
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                String body = r.getBody().readUtf8();
                if (!body.contains("code=c1") && !body.contains("refresh_token=r" + issued)) return new MockResponse().setResponseCode(400).setBody("invalid_grant");
                issued++;
                // Trace with r1 saved: the first run refreshes with r1, issued becomes 2, and a2
                // and r2 come back; a2 expires at once, so the second run refreshes with r2 and
                // gets a3. With null saved, the first run signs in with c1 to get a2, and the
                // second run refreshes with r2.
                return new MockResponse().setBody("{\"access_token\":\"a" + issued + "\",\"refresh_token\":\"r" + issued + "\",\"expires_in\":0}");
            }
        });
        Uri[] redirect = {null};   // sent again each turn, as the wait for it may start just after the page opened
        run.whileRunning = () -> {
            // Each turn takes the next started activity; one whose URL starts with the code
            // endpoint is the sign-in page, and the redirect returns code c1 together with that
            // page's own state.
            Intent browser = shadowOf(app).getNextStartedActivity();
            if (browser != null && browser.getDataString().startsWith(code)) {
                signIns++;
                redirect[0] = Uri.parse("https://auth.example/auth.html?code=c1&state=" + browser.getData().getQueryParameter("state"));
            }
            // The authentication activity opened by the redirect must be finishing as soon as it
            // is created.
            if (redirect[0] != null) assertTrue(Robolectric.buildActivity(ActivityHttpAuthentication.class, new Intent(Intent.ACTION_VIEW, redirect[0])).create().get().isFinishing());
        };
        Action auth = TaskRun.action(351, null, 0, "id", "secret", code, token, null, false, 5);
        // Both runs use the same action, so the second run sees the tokens that the first one
        // saved.
        return new String[]{run.run(auth, "%http_auth_headers")[0], run.run(auth, "%http_auth_headers")[0]};
    }

    @Test
    public void anExpiredOauthTokenIsRefreshedWithTheRefreshTokenLastGivenAndWithoutOneTheUserSignsInAgain() {
        // With refresh token r1 saved, both runs refresh and no browser opens.
        assertArrayEquals(new String[]{"Authorization:Bearer a2", "Authorization:Bearer a3"}, oauthTwice("r1"));
        assertEquals(0, signIns);
        // With no refresh token there is one sign-in, and then the second run refreshes; the
        // dispatcher is new, so issued restarts at 1 and the same a2 and a3 come back.
        assertArrayEquals(new String[]{"Authorization:Bearer a2", "Authorization:Bearer a3"}, oauthTwice(null));
        assertEquals(1, signIns);
    }
}
