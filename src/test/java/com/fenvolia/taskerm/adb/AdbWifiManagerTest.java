/*
 * Starts a fake adbd on a free local port, runs the ADB Wifi action against it, and checks both
 * what the shell received and what the action output. serve() accepts one connection at a time on
 * a daemon thread. session() answers connect, open and write messages, records each command line
 * in commands, and replies with an echo, a canned answer and a fresh prompt. Tests copy %aw_output
 * into a global to read the result, and one test closes the server first to see the failure
 * message. The service-call test also stores the port in the secure preferences so the service
 * list comes from the same fake device.
 */
package com.fenvolia.taskerm.adb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvolia.taskerm.display.RunAction;
import com.fenvolia.taskerm.preference.PreferenceUtils;
import com.fenvolia.taskerm.util.TaskerApp;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.TaskerVariables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The ADB Wifi action runs a shell command on the device's wireless ADB and gives back its output. */
@RunWith(RobolectricTestRunner.class)
public class AdbWifiManagerTest {

    /**
     * The message commands the fake device recognizes; session() reads any other command but sends
     * no reply.
     */
    private static final int CNXN = 0x4e584e43, OPEN = 0x4e45504f, OKAY = 0x59414b4f, WRTE = 0x45545257;

    private static final String STATUS_BAR = "com.android.internal.statusbar.IStatusBarService";

    private Context app;
    private ServerSocket adbd;
    /**
     * Synchronized because the adbd thread adds lines while the test thread compares the list.
     */
    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        // Port 0 lets the system pick a free port; the tests read it back with getLocalPort.
        adbd = new ServerSocket(0);
        Thread device = new Thread(this::serve, "adbd");
        // A daemon thread, so one still blocked in accept cannot keep the JVM alive.
        device.setDaemon(true);
        device.start();
    }

    @After
    public void tearDown() throws IOException {
        adbd.close();
    }

    /**
     * Writes one message. It is a 24-byte little-endian header of command, two arguments, payload
     * length, the byte sum of the payload and the inverted command, followed by the payload. For
     * the payload "ab" the length is 2 and the sum is 97 + 98 = 195.
     */
    private static void send(OutputStream out, int command, int arg0, int arg1, String data) throws IOException {
        byte[] payload = data.getBytes(StandardCharsets.US_ASCII);
        int check = 0;
        // Masking with 0xff adds each byte as an unsigned value, so the sum is never lowered by
        // negative bytes.
        for (byte b : payload) check += b & 0xff;
        ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(command).putInt(arg0).putInt(arg1).putInt(payload.length).putInt(check).putInt(~command);
        out.write(header.array());
        out.write(payload);
        out.flush();
    }

    /** A device's adbd without authentication: a shell that echoes the command, answers, and prompts again. */
    private void serve() {
        // Loops until tearDown or a test closes the server. Closing makes accept throw, the catch
        // swallows it, and the loop condition then ends the thread.
        while (!adbd.isClosed()) {
            // try-with-resources closes each client before the next accept.
            try (Socket client = adbd.accept()) {
                session(client);
            } catch (IOException end) {
                // the client closed the connection, or the test closed the device
            }
        }
    }

    /**
     * Reads messages until the stream ends, when readFully throws and control returns to serve().
     * local keeps the stream id from the latest OPEN, and every reply uses it as the remote id.
     */
    private void session(Socket client) throws IOException {
        {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            int local = 0;
            while (true) {
                ByteBuffer header = ByteBuffer.wrap(readFully(in, 24)).order(ByteOrder.LITTLE_ENDIAN);
                int command = header.getInt(), arg0 = header.getInt();
                // Skips arg1, since replies take their ids from local.
                header.getInt();
                // The fourth header int is the payload length. The checksum and the inverted
                // command are left unread.
                String data = new String(readFully(in, header.getInt()), StandardCharsets.US_ASCII);
                // Answers a connect with its own connect message carrying a device banner; no
                // authentication exchange follows.
                if (command == CNXN) send(out, CNXN, 0x01000000, 4096, "device::\0");
                else if (command == OPEN) {
                    local = arg0;
                    // Accepts the stream, using 1 as the device's own stream id.
                    send(out, OKAY, 1, local, "");
                } else if (command == WRTE) {
                    send(out, OKAY, 1, local, "");
                    String line = data.replace("\0", "").trim();
                    // Every write is acknowledged first, even a blank one that carries no command.
                    if (line.isEmpty()) continue;
                    commands.add(line);
                    // Mimics a terminal: first the command echoed after a prompt, then the answer
                    // followed by a new prompt. The action has to strip both to report only the
                    // answer.
                    send(out, WRTE, 1, local, "\r\nmydevice:/ $ " + line + "\r\n");
                    send(out, WRTE, 1, local, answer(line) + "\r\nmydevice:/ $ ");
                }
            }
        }
    }

    /**
     * Canned shell output. "echo hi" prints hi, "service list" names statusbar with its interface,
     * and any "service call statusbar" gets a fixed parcel dump. Anything else gets the shell's
     * not-found line.
     */
    private String answer(String command) {
        if (command.equals("echo hi")) return "hi";
        if (command.equals("service list")) return "Found 2 services:\r\n0\tstatusbar: [" + STATUS_BAR + "]\r\n1\tactivity: [android.app.IActivityManager]";
        if (command.startsWith("service call statusbar ")) {
            // The service-call test expects this reply to be read back as the text hi.
            return "Result: Parcel(\r\n  0x00000000: 00000000 00000002 00690068 00000000 '........h.i.....')";
        }
        return "sh: " + command + ": not found";
    }

    private static byte[] readFully(DataInputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    /**
     * Arguments 1 to 3 carry the command, host and port; argument 4 is fixed at 2.
     */
    private Action adbWifi(String command, int port) {
        Action a = new Action(375);
        a.setArg(1, command);
        a.setArg(2, "localhost");
        a.setArg(3, String.valueOf(port));
        a.setArg(4, 2);
        return a;
    }

    /**
     * Builds action 547 with the target name in argument 0 and the source in argument 1. The tests
     * use it to copy the action's output variable into a global they can read.
     */
    private static Action copy(String from, String to) {
        Action set = new Action(547);
        set.setArg(0, to);
        set.setArg(1, from);
        return set;
    }

    @Test
    public void adbWifiActionRunsTheCommandAndOutputsWhatTheShellPrinted() throws Exception {
        // Runs the ADB action and then the copy, in that order, after the empty runnable.
        RunAction run = RunAction.run(() -> { }, adbWifi("echo hi", adbd.getLocalPort()), copy("%aw_output", "%AdbOut"));
        assertEquals(run.error, Action.ActionResult.OK, run.result);
        // Exactly one line reached the shell, so the action sent nothing besides the command.
        assertEquals(Collections.singletonList("echo hi"), commands);
        assertEquals("hi", TaskerVariables.getValue(app, "%AdbOut"));
    }

    @Test
    public void withoutWirelessAdbTheActionFailsAndSaysSo() throws Exception {
        // Keeps the port number, then closes the server so the connection is refused.
        int closed = adbd.getLocalPort();
        adbd.close();
        RunAction run = RunAction.run(adbWifi("echo hi", closed));
        assertEquals(Action.ActionResult.Err, run.result);
        assertTrue(run.error, run.error.contains("Can't connect to ADB Wifi"));
    }

    @Test
    public void aServiceFunctionBecomesAServiceCallWhoseParcelIsReadBack() throws Exception {
        // the service list is read on the wireless ADB port of the settings
        PreferenceUtils.getSecurePreferences(app).edit().putString("adbwp", String.valueOf(adbd.getLocalPort())).commit();
        RunAction run = RunAction.run(() -> { }, adbWifi("statusbar.collapsePanels()", adbd.getLocalPort()), copy("%aw_output", "%AdbOut"));
        assertEquals(run.error, Action.ActionResult.OK, run.result);
        // The expected call code is read by reflection from the stub's TRANSACTION_collapsePanels
        // field, so the assertion follows whatever value the platform classes give it.
        Field transaction = Class.forName(STATUS_BAR + "$Stub").getDeclaredField("TRANSACTION_collapsePanels");
        transaction.setAccessible(true);
        int code = transaction.getInt(null);
        // The action first lists the services to find statusbar, then issues the call with that
        // code.
        assertEquals(Arrays.asList("service list", "service call statusbar " + code), commands);
        assertEquals("hi", TaskerVariables.getValue(app, "%AdbOut"));
    }
}
