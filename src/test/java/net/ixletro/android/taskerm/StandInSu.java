/*
 * Writes a shell script named su into the first PATH folder, so any code under test that starts su
 * talks to this script instead. The script appends everything it reads on stdin to su.log, and
 * when not granted it then exits 1. commands() reads that log back, and close() deletes both files
 * so the next test starts with no script and no log. Make one per test and close it when the test
 * ends.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a stand-in su, first on PATH (surefire puts target/stand-in-bin there), that only
 * records the command lines the root shell writes to it, so that the real su never runs.
 */
final class StandInSu implements AutoCloseable {

    private final File su, log;

    StandInSu() throws IOException {
        this(true);
    }

    /** Not granted: su refuses (exits 1), as on a device without root. */
    StandInSu(boolean granted) throws IOException {
        // Only the first PATH entry is used, because the shell runs the first su it finds. The
        // assert stops the script from being written into any other folder.
        File dir = new File(System.getenv("PATH").split(File.pathSeparator)[0]);
        assertEquals("the stand-in su's folder must come first on PATH", "stand-in-bin", dir.getName());
        dir.mkdirs();
        su = new File(dir, "su");
        log = new File(dir, "su.log");
        // The log path is single-quoted inside the script. When granted, no exit line follows, so
        // the script ends with cat's own status.
        Files.write(su.toPath(), ("#!/bin/sh\ncat >> '" + log + "'\n" + (granted ? "" : "exit 1\n")).getBytes(StandardCharsets.UTF_8));
        su.setExecutable(true);
    }

    /** The command lines given so far, without the shell's closing exit. */
    List<String> commands() throws IOException {
        // A missing log means su never ran, so the result is an empty list rather than an
        // exception.
        List<String> lines = new ArrayList<>(log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<>());
        // Every line that is exactly "exit" is dropped, not only the last one.
        lines.removeIf("exit"::equals);
        return lines;
    }

    @Override
    public void close() {
        su.delete();
        log.delete();
    }
}
