/*
 * Base class for readers that collect lines on a background thread and hand them out once reading
 * ends. start takes the single semaphore permit before launching the thread, and run releases it
 * after readAll returns or fails. readLines blocks on the same permit, so its caller waits until
 * the background read has finished. Subclasses supply readAll to fill their storage and loadLines
 * to return it.
 */
package com.fenvolia.taskerm.stream;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Semaphore;

public abstract class AsyncLineReader extends Thread implements Closeable {
    private Exception exception;

    protected abstract List<String> loadLines();

    /**
     * There is a single permit, held by the reader thread from start until run finishes.
     */
    private final Semaphore semaphore = new Semaphore(1);

    public void close() {
    }

    public abstract void readAll();

    /**
     * If start was never called the permit is free, so this returns whatever loadLines holds at
     * once.
     */
    public final List<String> readLines() throws InterruptedException {
        try {
            semaphore.acquire();
            return loadLines();
        } finally {
            semaphore.release();
        }
    }

    public final Exception getException() {
        return exception;
    }

    public void start() {
        try {
            // The permit is taken on the caller's thread before the new thread exists, so a
            // readLines call made right after start cannot get ahead of the reader.
            semaphore.acquire();
            super.start();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public void run() {
        try {
            // readAll() may throw IOException without declaring it
            if (false) {
                throw (IOException) null;
            }
            readAll();
        } catch (IOException e) {
            // Only an IOException is kept for getException; any other exception ends the thread
            // without being recorded.
            exception = (Exception) e;
        } finally {
            // Releasing in finally means readLines is unblocked whether readAll returns or throws.
            semaphore.release();
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
