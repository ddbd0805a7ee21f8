/*
 * Runs the Google Drive actions as tasks through TaskRun against a MockWebServer. The system
 * property set in setUp points the Drive requests at that server. Each test queues canned JSON
 * responses, runs one action, then checks the recorded HTTP request and the values the action put
 * into task variables. setUp gives the account an auth token, grants storage and internet
 * permissions and mounts external storage. tearDown closes the run, clears the property and shuts
 * the server down, in that order.
 */
package com.fenvolia.taskerm.google.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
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
import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The Google Drive actions run as tasks against a local server in Drive's place, with a token for the account. */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {
    /**
     * The account name is passed to each action as its account argument and is also the account
     * given the token in setUp.
     */
    private static final String ACCOUNT = "me@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private TaskRun run;

    @Before
    public void setUp() throws Exception {
        Account account = new Account(ACCOUNT, "com.google");
        AccountManager am = AccountManager.get(app);
        am.addAccountExplicitly(account, null, null);
        // Stores the token "tok" for the account under the scope string; the Authorization header
        // checks below expect that token back.
        am.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/drive.file https://www.googleapis.com/auth/drive.appfolder", "tok");
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new MockWebServer();
        server.start();
        // Requests are expected under the server's root URL, as the recorded request lines show.
        System.setProperty("taskerm.server", server.url("/").toString());
        // A fresh TaskRun per test, closed in tearDown before the server goes away.
        run = new TaskRun();
    }

    @After
    public void tearDown() throws Exception {
        run.close();
        System.clearProperty("taskerm.server");
        server.shutdown();
    }

    @Test
    public void uploadSendsTheFileWithItsNameToTheRoot() throws Exception {
        File file = new File(app.getFilesDir(), "notes.txt");
        Files.write(file.toPath(), "my notes".getBytes(StandardCharsets.UTF_8));
        server.enqueue(new MockResponse().setBody("{\"id\":\"f1\",\"name\":\"notes.txt\"}"));
        // Action 321 takes a null first argument, then the account and the file path; the two
        // named variables are read back after the run.
        String[] out = run.run(TaskRun.action(321, null, ACCOUNT, file.getAbsolutePath()), "%gd_name", "%gd_uploaded");
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        RecordedRequest r = server.takeRequest();
        // The upload goes to the multipart upload endpoint, with no folder given, so the file
        // lands in the root.
        assertEquals("POST /upload/drive/v3/files?uploadType=multipart HTTP/1.1", r.getRequestLine());
        assertEquals("Bearer tok", r.getHeader("Authorization"));
        String body = r.getBody().readUtf8();
        // The multipart body must hold both the file's contents and the JSON metadata carrying its
        // name.
        assertTrue(body, body.contains("my notes") && body.contains("\"name\":\"notes.txt\""));
        assertEquals("notes.txt", out[0]);
        // %gd_uploaded is the text "true" when the upload succeeded.
        assertEquals("true", out[1]);
    }

    @Test
    public void listGivesTheFilesOfTheQuery() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"files\":[{\"id\":\"a\",\"name\":\"one.txt\"},{\"id\":\"b\",\"name\":\"two.txt\"}]}"));
        // Numbered variables follow the response's order: %gd_name1 is "one.txt" and %gd_name2 is
        // "two.txt".
        String[] out = run.run(TaskRun.action(324, null, ACCOUNT, 1 /* Query */, 1 /* Files */, null, "name contains 'o'"), "%gd_name1", "%gd_name2");
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        RecordedRequest r = server.takeRequest();
        // Only the path prefix is checked, so query parameter order and encoding do not matter.
        assertTrue(r.getPath(), r.getPath().startsWith("/drive/v3/files?"));
        assertEquals("Bearer tok", r.getHeader("Authorization"));
        assertEquals("one.txt", out[0]);
        assertEquals("two.txt", out[1]);
    }

    @Test
    public void aFilesModifiedTimeIsItsUtcEpochSecondsInAnyTimeZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A zone behind UTC is set on purpose; if the action parsed the time in local time, its
        // result would be 18000 seconds off.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            server.enqueue(new MockResponse().setBody("{\"files\":[{\"id\":\"a\",\"name\":\"one.txt\",\"modifiedTime\":\"2020-01-01T00:00:00.000Z\"}]}"));
            // %gd_time1 is the modified time of the first file returned by the listing.
            String[] out = run.run(TaskRun.action(324, null, ACCOUNT, 1 /* Query */, 1 /* Files */, null, "name contains 'o'"), "%gd_time1");
            assertEquals(run.error(), Action.ActionResult.OK, run.result());
            // The expected value is the epoch seconds of that UTC instant, with no zone offset
            // applied.
            assertEquals("1577836800", out[0]);
        } finally {
            // Restores the JVM-wide default zone so that later tests see the original zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aServerErrorIsTheActionsError() throws Exception {
        File file = new File(app.getFilesDir(), "notes.txt");
        Files.write(file.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        // Four identical 403 responses are queued so that every request the action makes, up to
        // four, gets the same error.
        for (int i = 0; i < 4; i++)
            server.enqueue(new MockResponse().setResponseCode(403).setBody("{\"error\":{\"code\":403,\"message\":\"Insufficient permission\"}}"));
        run.run(TaskRun.action(321, null, ACCOUNT, file.getAbsolutePath()));
        assertEquals(Action.ActionResult.Err, run.result());
        // The error text must carry the server's own message from the JSON body.
        assertTrue(run.error(), run.error().contains("Insufficient permission"));
    }
}
