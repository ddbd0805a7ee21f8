/*
 * Runs action 334 through TaskRun, with the speech service's base URL taken from the
 * taskerm.server system property, which points at a local MockWebServer. tearDown clears the
 * property so it does not reach other tests in the same JVM. The test checks the request sent and
 * the audio file written.
 */
package com.fenvolia.taskerm.tts.wavenet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.fenvolia.taskerm.action.TaskRun;

import net.ixletro.android.taskerm.Action;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Say WaveNet (334) saving the speech to a file, against a local server in the text-to-speech API's place. */
@RunWith(RobolectricTestRunner.class)
public class WaveNetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    private TaskRun run;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        System.setProperty("taskerm.server", server.url("/").toString());
        run = new TaskRun();
    }

    @After
    public void tearDown() throws Exception {
        run.close();
        System.clearProperty("taskerm.server");
        server.shutdown();
    }

    @Test
    public void sayToFileSynthesizesTheTextWithTheVoiceAndSavesTheAudio() throws Exception {
        byte[] audio = {1, 2, 3, 4, 5};
        // The reply carries the audio base64-encoded in audioContent, and NO_WRAP keeps it on one
        // line of the JSON string. The action must decode it back to these five bytes.
        server.enqueue(new MockResponse().setBody("{\"audioContent\":\"" + Base64.encodeToString(audio, Base64.NO_WRAP) + "\"}"));
        File file = new File(app.getFilesDir(), "speech.mp3");
        Action say = new Action(334);
        say.setArg(0, "hello there");
        say.setArg(1, "en-US-Wavenet-A");
        // Argument 0 is the text, 1 the voice, 6 the output file and 7 the key.
        say.setArg(6, file.getAbsolutePath());
        say.setArg(7, "KEY");
        run.run(say);
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
        RecordedRequest r = server.takeRequest();
        // The key goes in the query string, and the path is taken relative to the base URL from
        // the property.
        assertEquals("POST /v1/text:synthesize?key=KEY HTTP/1.1", r.getRequestLine());
        String body = r.getBody().readUtf8();
        assertTrue(body, body.contains("hello there") && body.contains("en-US-Wavenet-A") && body.contains("en-US"));
        assertArrayEquals(audio, Files.readAllBytes(file.toPath()));
    }
}
