/*
 * Runs shell commands by starting `sh` or `su`, writing each command as a line followed by `exit`,
 * and collecting the exit code and optionally the stdout/stderr lines. runBackground starts a
 * worker thread (runThread) registered in threadsById; the worker stores a result Bundle in
 * resultBundles under the caller's ID, and callers poll hasResult/takeResult or are woken through
 * ExecuteService.kickThread. runCommandSync blocks the caller, registers its process in
 * processesByThreadId so stopAll can destroy it, and fills caller-supplied lists through reader
 * threads. Besides real exit codes the results use 256 (no exit value), 257 (timed out) and 258
 * (interrupted), all reported as failures by isFailureCode. Mount lookup and remount via root, and
 * a PATH search, are built on these calls.
 */
package net.ixletro.android.taskerm;

import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolia.taskerm.stream.AsyncLineReader;
import com.fenvolia.taskerm.stream.InputStreamKt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.regex.Pattern;

public class Shell
{
    public static final Boolean timedOut = null;

    /**
     * Finished background results keyed by the caller's ID; each Bundle always has "res" and has
     * "out"/"err" string lists only when that stream was wanted. Filled by
     * recordResult/recordStreamResult, emptied by takeResult, runBackground (same ID reused) and
     * stopAll.
     */
    private static HashMap<Integer, Bundle> resultBundles = new HashMap<Integer, Bundle>();
    /**
     * Background worker threads keyed by the caller's ID; added by runBackground before the thread
     * starts and removed in runThread's finally block, so an entry exists only until its worker
     * finishes.
     */
    static HashMap<Integer, Thread> threadsById = new HashMap<Integer, Thread>();
    /**
     * Processes of runCommandSync keyed by the Java thread ID of their waiter thread, so stopAll
     * can destroy them while the caller is blocked.
     */
    private static HashMap<Long, Process> processesByThreadId = new HashMap<Long, Process>();

	/**
	 * Interrupting the worker makes its waitFor throw InterruptedException, so runThread stores
	 * result 258 and destroys the process in its finally block; an unknown ID is only logged.
	 */
	public static void stopThread(int threadId)
    {
        Logger.i("Shell", "stopOne: " + threadId);

        synchronized(threadsById)
        {
            if (threadsById.containsKey(threadId))
            {
                Thread t = threadsById.get(threadId);
                try
                {
                    t.interrupt();
                }
                catch(Exception e)
                {
                }
            }
            else Logger.i("Shell", "stopOne: no thread with ID " + threadId);
        }
    }


	/**
	 * Destroying the synchronous processes first lets their waiter threads' waitFor return, so
	 * blocked runCommandSync callers continue; then every background worker is interrupted and all
	 * pending results are dropped.
	 */
	public static void stopAll()
	{
        Logger.i("Shell", "stop all");

        synchronized(processesByThreadId)
        {
            for (Process p : processesByThreadId.values())
            {
                try
                {
                    p.destroy();
                }
                catch(Exception e)
                {
                }
            }
            processesByThreadId.clear();
        }

        synchronized(threadsById)
        {
            for (Thread t : threadsById.values())
            {
                t.interrupt();
            }
            threadsById.clear();
        }

        synchronized (resultBundles)
        {
            resultBundles.clear();
        }
	}

    /**
     * Returns at once; the command runs on a new thread and its result later appears in
     * resultBundles under threadId. The joined command string is only used for logging.
     */
    public static void runBackground(final ExecuteService s, final int threadId, final boolean root, final long timeout, final boolean outWanted, final boolean errWanted, final String[] cmds)
    {
        final String cmdString = AppUtil.joinWithComma(cmds);

        Logger.i("Shell", "runBackground " + cmdString + " root: " + root + " timeout: " + timeout);

        Thread t = new Thread(null, new Runnable()
        {
            public void run()
            {
                runThread(s, threadId, root, timeout, outWanted, errWanted, cmds, cmdString);
            }
        });

        // Dropping any old result for this ID first keeps hasResult from reporting a previous run
        // as this one's.
        synchronized(resultBundles)
        {
            resultBundles.remove(threadId);
        }

        // Registering before start means the worker's finally-removal cannot run before this put,
        // and stopThread can find the thread as soon as this method returns.
        synchronized(threadsById)
        {
            threadsById.put(threadId, t);
        }

        Logger.i("Shell", "start process-thread ID " + t.getId());
        t.start();
    }

    /**
     * exit starts at 256 and stays there if no shell could be started. Output is read by
     * AsyncLineReaders started before waitFor, so the process can keep writing while it runs.
     */
    private static void runThread(ExecuteService s, int threadId, final boolean root, long timeout, boolean outWanted, boolean errWanted, String[] cmds, final String cmdString)
    {
        Process proc = null;
        TimeoutTimerTask cucancel = null;
        Timer t = null;
        int exit;

        exit = 256;
        try
        {
            proc = startShell(root, cmds);

            AsyncLineReader outSink;
            AsyncLineReader errSink;

            if (proc != null)
            {
                // A timeout of -1 means no limit; any other value destroys the process after that
                // many milliseconds.
                if (timeout != -1)
                {
                    Logger.i("Shell", "start process timeout timer " + timeout + "ms for: " + cmdString);

                    t = new Timer();

                    final Process theProc = proc;

                    cucancel = new TimeoutTimerTask()
                    {
                        public void run()
                        {
                            Logger.i("Shell", "timeout, destroy process: " + cmdString);

                            // The timer task and the post-wait check below lock the same process,
                            // so the cancelled flag and the destroy are seen together.
                            synchronized (theProc)
                            {
                                // For a root shell, forceKill first sends kill -9 to the process
                                // through a second su shell, waiting up to 2000 ms for that
                                // command.
                                if (root) forceKill(theProc, 2000);

                                // This flag is what turns the exit code into 257 once waitFor
                                // returns.
                                this.cancelled = true;
                                theProc.destroy();

                                Logger.i("Shell", "destroyed");
                            }
                        }
                    };

                    t.schedule(cucancel, timeout);
                }
                // Both streams are always read, even when their lines are not wanted, so they are
                // drained while the process runs.
                outSink = InputStreamKt.startLineReader(proc.getInputStream(), s);
                errSink = InputStreamKt.startLineReader(proc.getErrorStream(), s);

                // Returns when the process ends by itself or is destroyed by the timer; throws
                // InterruptedException when stopThread or stopAll interrupts this thread.
                proc.waitFor();

                Logger.i("Shell", "out of wait");
                exit = proc.exitValue();
                Logger.i("Shell", "exit result: " + exit);
                if (t != null)
                {
                    Logger.i("Shell", "non-null timeout");
                    // If the timer task already ran, whatever exit value the destroyed process
                    // gave is replaced by 257; the timer is then cancelled so it cannot fire
                    // later.
                    synchronized (proc)
                    {
                        if (cucancel != null && cucancel.cancelled)
                            exit = 257;
                        if (t != null)
                            t.cancel();
                    }
                }
            }
            else
            {
                outSink = null;
                errSink = null;
            }

            AsyncLineReader outResult;
            AsyncLineReader errResult;

            if(proc != null)
            {
                // Unwanted readers are not passed on, so the Bundle gets no "out" or "err" key for
                // them.
                outResult = outWanted ? outSink : null;
                errResult = errWanted ? errSink : null;
            }
            else
            {
                if(outWanted || errWanted)
                {
                    Logger.e("Shell", "shell: no process to get command/error output");
                }

                outResult = null;
                errResult = null;
            }

            // recordResult closes the readers it reads; closing both sinks afterwards also covers
            // the unwanted ones.
            recordResult(s, threadId, exit, outResult, errResult);

            if(outSink != null) outSink.close();
            if(errSink != null) errSink.close();
        }
        catch(InterruptedException e)
        {
            // process interrupted (thread stopped)
            Logger.i("Shell", "runThread: (" + threadId + ") process interrupt");
            // The interrupted run is stored as 258 with no output lines and no service, so no
            // kickThread happens and the caller sees it only by polling hasResult.
            recordStreamResult(null, threadId, 258, (InputStream)null, (InputStream)null);
        }
        finally
        {
            // Runs on every path, including interrupt: cancels the timer, deregisters the worker
            // and destroys the process.
            if (t != null)
                t.cancel();

            synchronized(threadsById)
            {
                threadsById.remove(threadId);
            }

            if(proc != null)
            {
                try { proc.destroy(); } catch (Exception e) { }
            }
        }
    }

    // reads the process pid by reflection and sends it kill -9 through a root shell
    private static final void forceKill(Process p, long timeout) {

        // Any failure, such as the Process class having no "pid" field or access being denied, is
        // caught and logged, leaving only the caller's destroy.
        Logger.i("Shell", "krpr");

        try {
            Field field = p.getClass().getDeclaredField("pid");
            field.setAccessible(true);
            int pid = field.getInt(p);

            Logger.i("Shell", "pid: " + pid);

            // Only process IDs above 1001 get the kill; the kill runs synchronously as root with
            // the caller's timeout.
            if (pid > 1001)
            {
                Logger.i("Shell", "try explicit kill");

                runCommand(true, timeout, "kill -9 " + pid);
                Logger.i("Shell", "sent kill");
            }

        } catch (Exception ex) {
            Logger.i("Shell", "krpr: " + ex.toString());
        }
    }

    /**
     * Runs one command and waits for it without capturing output; returns the exit code, or
     * 256/257 as in runCommandSync.
     */
    public static int runCommand(final boolean root, final long timeout, final String command)
    {
        String[] cmds = { command };
        return runCommandSync(root, timeout, cmds, null, null);
    }

	public static int runCommandWithOutput(final boolean root, final long timeout, final String[] commands, List<String> outLines, List<String> errLines)
	{
		return runCommandSync(root, timeout, commands, outLines, errLines);
	}

    /**
     * Blocks the caller until the shell ends. result stays 256 if the shell can't start, an
     * exception occurs, or no exit value is available; a timeout gives 257.
     */
    public static int runCommandSync(final boolean root, final long timeout, final String[] cmds, List<String> outLines, List<String> errLines)
	{
		int result = 256;

        final String commandsBit = AppUtil.joinWithComma(cmds);

        Logger.i("Shell", "runSync " + commandsBit + " root: " + root + " timeout: " + timeout);

		final Process c = startShell(root, cmds);
		if(c != null)
		{
			// A null list means that stream is not read at all; a non-null list is filled by its
			// own thread while the process runs.
			Thread outReader = (outLines != null) ? startStreamReader(c.getInputStream(), outLines) : null;
			Thread errReader = (errLines != null) ? startStreamReader(c.getErrorStream(), errLines) : null;
			try
			{
                Timer t = null;
                final TimeoutTimerTask cucancel;
                if (timeout != -1)
                {
                    Logger.i("Shell", "start process timeout timer " + timeout + "ms for: " + commandsBit);

                    t = new Timer();

                    cucancel = new TimeoutTimerTask()
                    {
                        public void run()
                        {
                            Logger.i("Shell", "timeout, destroy process: " + commandsBit);

                            // Same lock-and-flag scheme as runThread, but here there is no
                            // forceKill even for root.
                            synchronized (c)
                            {
                                this.cancelled = true;
                                c.destroy();
                            }
                        }
                    };

                    t.schedule(cucancel, timeout);
                }
                else
                    cucancel = null;

                // The waiter thread finds the process by its own thread ID; because the put below
                // happens before start, the lookup succeeds unless stopAll cleared the map in
                // between, in which case p is null and the thread ends at once.
                Thread bgThread = new Thread(null, new Runnable()
				{
					public void run()
					{
						long threadId = Thread.currentThread().getId();
                        try
						{
                            Process p;
                            synchronized(processesByThreadId)
                            {
                                p = processesByThreadId.get(threadId);
                            }
                            if (p != null)
    							p.waitFor();
						}
                        catch(InterruptedException e)
						{
							// process interrupted (thread stopped)
							Logger.i("Shell", "runThread: (" + threadId + ") process interrupt");

						}
					}
				});

                // The ID of an unstarted thread is already fixed, so it can be used as the map key
                // before start.
                long processThreadId = bgThread.getId();

				synchronized(processesByThreadId)
                {
                    processesByThreadId.put(processThreadId,  c);
                }

                Logger.i("Shell", "start process-thread ID " + processThreadId);

                bgThread.start();

				boolean notInterrupted = false;

				// The body runs at least once because notInterrupted starts false. After a normal
				// join the waiter is TERMINATED and the loop ends; if the join was interrupted
				// while the waiter is still WAITING in waitFor, the loop joins again, so
				// interrupting the caller does not end the wait.
				while(!notInterrupted || bgThread.getState().equals(Thread.State.WAITING))
				{
					synchronized(Thread.currentThread())
					{
						try
						{
                            bgThread.join();
                            Logger.i("Shell", "joined with " + processThreadId);
						}
						catch (InterruptedException e)
						{
                            Logger.i("Shell", "monitor interrupt ");
						}
						notInterrupted = true;
					}
				}

                try
                {
                    // exitValue throws IllegalThreadStateException if the process has not ended,
                    // leaving result at 256.
                    result = c.exitValue();
                }
                catch(IllegalThreadStateException e)
                {
                    Logger.i("Shell", "post join loop", e);
                }

				synchronized(processesByThreadId)
                {
                    if (processesByThreadId.containsKey(processThreadId))
                        processesByThreadId.remove(processThreadId);
                }

                Logger.i("Shell", "exit result: " + result);

                if (t != null)
                {
                    Logger.i("Shell", "non-null timeout");
                    synchronized (c)
                    {
                        // cucancel is non-null whenever t is, since both are set in the same
                        // branch.
                        if (cucancel.cancelled)
                            result = 257;
                        t.cancel();
                    }
                }

                // now we can read all output
                // as process has terminated
                // & resource won't block forever

			}
			catch (Exception e)
			{
				Logger.logException("Shell", "run: " + commandsBit, e);
			}

			// Output is drained by reader threads while the process runs, so a long output can't
			// fill the pipe. The readers reach end of stream once the process has ended.
			if(outReader != null)
				joinReader(outReader);
			if(errReader != null)
				joinReader(errReader);
		}

		return result;
	}

    /**
     * Each list is written only by its reader thread; the caller reads it after joinReader, whose
     * join makes the added lines visible.
     */
    private static Thread startStreamReader(final InputStream in, final List<String> lines)
    {
        Thread r = new Thread(new Runnable()
        {
            public void run()
            {
                readProcessStream(in, lines, true);
            }
        });
        r.start();
        return r;
    }

    /**
     * Keeps joining after an interrupt, so the caller never reads a list that is still being
     * filled; the interrupt itself is dropped.
     */
    private static void joinReader(Thread r)
    {
        while (r.isAlive())
        {
            try
            {
                r.join();
            }
            catch (InterruptedException e)
            {
                Logger.i("Shell", "reader join interrupt");
            }
        }
    }

    /**
     * Starts `sh` or `su` with no arguments and feeds the commands on stdin; e.g. {"ls /", "id"}
     * becomes "ls /\nid\nexit\n", and closing stdin after `exit` ends the shell. Any exception
     * destroys the process and returns null, which callers turn into 256.
     */
    private static Process startShell(final boolean root, String[] cmds)
    {
        Process proc = null;

        try
        {
            proc = Runtime.getRuntime().exec(root ? "su" : "sh");
            if (proc == null)
            {
                Logger.w("Shell", "null process: " + AppUtil.joinWithComma(cmds));
            }
            else
            {
                Logger.i("Shell", "have process");
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(proc.getOutputStream()));
                out.flush();
                for (String command : cmds)
                {
                    Logger.i("Shell", "write cmd: " + command);
                    out.write(command + "\n");
                    out.flush();
                }
                out.write("exit\n");
                out.flush();
                out.close();
            }
        }
        catch (Exception e)
        {
            Logger.logException("Shell", "fromCommand: " + AppUtil.joinWithComma(cmds), e);
            if (proc != null)
            {
                proc.destroy();
                proc = null;
            }
        }
        return proc;
    }

    /**
     * Takes every line the reader collected, then reports any exception it saw; with logErrors
     * false (timeouts) the exception is logged only at info level. The reader is closed here.
     */
    private static void readProcessResult(AsyncLineReader in, List<String> lines, boolean logErrors) throws InterruptedException
    {
        if (in == null)
        {
            if (logErrors)
                Logger.e("Shell", "run: readProcessStream: null stream");
            return;
        }

        lines.addAll(in.readLines());
        Exception e = in.getException();
        if (e != null)
        {
            if (logErrors)
                Logger.logException("Shell", "run: readProcessStream", e);
            else
                Logger.i("Shell", "run: readProcessStream: " + e.toString());
        }

        in.close();
    }

	/**
	 * Reads lines until end of stream; on an IOException the lines read so far stay in the list.
	 * The reader is closed on both paths.
	 */
	private static void readProcessStream(final InputStream in, List<String> f, boolean logErrors)
	{
		if(in == null)
		{
			if(logErrors)
				Logger.e("Shell", "run: readProcessStream: null stream");
			return;
		}

		String line;
		BufferedReader r = new BufferedReader(new InputStreamReader(in));

			try
			{
				while((line = r.readLine()) != null)
					f.add(line);
			}
			catch (IOException e)
			{
				if(logErrors)
					Logger.logException("Shell", "run: readProcessStream", e);
				else
					Logger.i("Shell", "run: readProcessStream: " + e.toString());
			}

			AppUtil.closeReader(r);
	}

    /**
     * Runs `echo $PATH` without root, limited to 4000 ms, and checks each non-empty directory for
     * fileName; e.g. PATH "/sbin:/system/bin" with "su" tests /sbin/su and then /system/bin/su.
     * Returns false if the command ends with any nonzero code, including 256/257.
     */
    public static boolean isFileInPath(String fileName)
    {
        Logger.i("Shell", "fileInPath: " + fileName);

        List<String> paths = new LinkedList<String>();
        int code = runCommandWithOutput(false, 4000, new String[] {"echo $PATH"}, paths, null);
        if (code != 0)
        {
            Logger.i("Shell", "bad code from echo $PATH: " + code);
        }
        else
        {
            Logger.i("Shell", "path lines: " + paths.size());
            for (String s : paths)
            {
                Logger.i("Shell", "line: " + (s != null ? s : "null"));
                if (!TextUtils.isEmpty(s))
                {
                    String[] bits = s.split(Pattern.quote(":"));
                    if (!AppUtil.isEmptyArray(bits))
                    {
                        for (String d : bits)
                        {
                            if (!TextUtils.isEmpty(d))
                            {
                                File f = new File(d, fileName);
                                Logger.i("Shell", "test: " + f.toString());
                                if (f.exists())
                                {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns {device, fs type, "rw" or "ro"} for the first /proc/mounts entry whose mount point
     * equals path, or null. For the sample line below and path "/" the result is
     * {"/dev/block/mmcblk0p1", "ext4", "rw"}.
     */
    public static synchronized String[] findMountInfo(String path)
    {
        String res[] = null;
        File mountsFile = new File("/proc/mounts");

        if (mountsFile.exists())
        {
            String mounts = AppUtil.readFileToString(mountsFile);
            if (TextUtils.isEmpty(mounts))
                Logger.e("Shell", "no mounts found");
            else
            {
                String[] lines = mounts.split("\\n");

                for (String line : lines)
                {
                    // /dev/block/mmcblk0p1 / ext4 rw,relatime,data=ordered 0 0
                    String[] parts = line.split("\\s+");
                    // Only six-field lines on a /dev device with a non-empty fs type are
                    // considered; others are skipped.
                    if (parts != null && parts.length == 6 && parts[1].equals(path) && parts[0].startsWith("/dev") && parts[2].length() > 0)
                    {
                        String fsType = null;
                        String mountOpts = parts[3];
                        // "rw" is tested first, at the start of the options or after a comma, so
                        // "relatime,rw" also counts as rw.
                        if (mountOpts.startsWith("rw") || mountOpts.contains(",rw"))
                            fsType = "rw";
                        else if (mountOpts.startsWith("ro") || mountOpts.contains(",ro"))
                            fsType = "ro";
                        else
                            Logger.w("Shell", "no ro or rw in mount option");

                        // A matching line with neither option is passed over and the scan
                        // continues.
                        if (fsType != null)
                        {
                            Logger.i("Shell", "got mount: " + parts[0] + ", " + parts[2] + ", " + fsType);
                            res = new String[] { parts[0], parts[2], fsType };
                            break;
                        }
                    }
                }
            }
        }
        else
            Logger.w("Shell", "no mounts file /proc/mounts");

        return res;
    }

    /**
     * Returns true if the mount is already in the wanted state or the remount command exits with
     * 0. Shares the class lock with findMountInfo.
     */
    public static synchronized boolean setMountWritable(String path, boolean writable)
    {
        boolean result = false;

        String[] deviceParts = findMountInfo(path);

        if (deviceParts != null)
        {
            boolean currentlyRW = deviceParts[2].equals("rw");
            Logger.i("Shell", "currently rw: " + currentlyRW);

            if (currentlyRW == writable)
            {
                result = true;
                Logger.i("Shell", "remount: already in desired state (" + currentlyRW + ")");
            }
            else
            {
                // mount -o ro,remount -t ext4 /dev/block/platform/msm_sdcc.1/by-name/system /system
                String cmd =
                        "mount" +
                        " " +
                        "-o " + (writable ? "rw" : "ro") + ",remount" +
                        " " +
                        "-t " + deviceParts[1] +
                        " " +
                        deviceParts[0] +
                        " " +
                        path;

                if (runCommand(true, 10000, cmd) == 0)
                    result = true;
            }
        }
        else
            Logger.w("Shell", "remount: couldn't get current mount status");

        return result;
    }

    /**
     * Gets and removes under one lock, so each result is handed out once; null if none is stored
     * yet.
     */
    public static Bundle takeResult(int id)
    {
        Bundle result;
        synchronized(resultBundles)
        {
            result = resultBundles.get(id);
            resultBundles.remove(id);
        }
        return result;
    }

    public static boolean hasResult(int id)
    {
        synchronized(resultBundles)
        {
            return resultBundles.containsKey(id);
        }
    }

    /**
     * logErrors is false only for 257, since a destroyed process makes stream errors expected.
     */
    private static void recordResult(ExecuteService s, int threadId, int exit, AsyncLineReader out, AsyncLineReader err) throws InterruptedException
    {
        Logger.i("Shell", "record back result: " + exit);

        Bundle b = new Bundle();

        boolean logErrors = (exit != 257); // not timeout

        if (out != null)
        {
            ArrayList<String> lines = new ArrayList<String>();
            readProcessResult(out, lines, logErrors);
            b.putStringArrayList("out", lines);
        }

        if (err != null)
        {
            ArrayList<String> lines = new ArrayList<String>();
            readProcessResult(err, lines, logErrors);
            b.putStringArrayList("err", lines);
        }

        b.putInt("res", exit);

        // store it away for gathering (thread-safely)
        synchronized(resultBundles)
        {
            resultBundles.put(threadId, b);

            if (s != null)
            {
                Logger.i("Shell", "kick exe thread");

                s.kickThread();

                Logger.i("Shell", "kicked");
            }
        }
    }

    /**
     * Reads raw streams synchronously instead of AsyncLineReaders. runThread's interrupt path
     * calls it with null streams and a null service, which stores a Bundle holding only "res".
     */
    private static void recordStreamResult(ExecuteService s, int threadId, int exit, InputStream out, InputStream err)
    {
        Logger.i("Shell", "record back result: " + exit);

        Bundle b = new Bundle();

        boolean logErrors = (exit != 257); // not timeout

        if (out != null)
        {
            ArrayList<String> lines = new ArrayList<String>();
            readProcessStream(out, lines, logErrors);
            b.putStringArrayList("out", lines);
        }

        if (err != null)
        {
            ArrayList<String> lines = new ArrayList<String>();
            readProcessStream(err, lines, logErrors);
            b.putStringArrayList("err", lines);
        }

        b.putInt("res", exit);

        // store it away for gathering (thread-safely)
        synchronized(resultBundles)
        {
            resultBundles.put(threadId, b);

            if (s != null)
            {
                Logger.i("Shell", "kick exe thread");

                s.kickThread();

                Logger.i("Shell", "kicked");
            }
        }
    }

    /**
     * Only the special codes 256 and up are failures; any code below 256, including a nonzero
     * shell exit, is not.
     */
    public static boolean isFailureCode(int shellResult)
    {
        return shellResult >= 256;
    }

}
