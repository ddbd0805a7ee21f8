/*
 * Runs real shell commands through Shell, covering a script given as several lines, its separate
 * stdout and stderr, its exit code, and a timeout. A command that outlives its timeout must return
 * in well under its own run time with code 257, which isFailureCode flags.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Shell runs command lines in a shell, as the shell runner and the settings toggles call it. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    @Test
    public void commandLinesRunInOneShellAndGiveTheirOutputAndExitCode() {
        List<String> out = new ArrayList<>();
        List<String> err = new ArrayList<>();
        // The lines share one shell, so x set by the first line is seen by the second. The timeout
        // passed is 5000.
        int rc = Shell.runCommandWithOutput(false, 5000, new String[] { "x=lamp", "echo $x on", "echo warm >&2" }, out, err);

        assertEquals(0, rc);
        assertFalse(Shell.isFailureCode(rc));
        assertEquals(Arrays.asList("lamp on"), out);
        assertEquals(Arrays.asList("warm"), err);
        // Called with -1 as the timeout, the command's exit status 3 comes back unchanged.
        assertEquals(3, Shell.runCommand(false, -1, "exit 3"));
    }

    @Test
    public void aCommandPastItsTimeoutIsKilledAndReportsAFailure() {
        long start = System.nanoTime();
        int rc = Shell.runCommand(false, 300, "sleep 10");

        assertEquals(257, rc);
        assertTrue(Shell.isFailureCode(rc));
        // Eight seconds is well below sleep 10's run time, so passing shows the command was cut
        // short.
        assertTrue("killed at its timeout", System.nanoTime() - start < 8_000_000_000L);
    }
}
