/*
 * Installs a process-wide uncaught-exception handler that passes each exception on to whichever
 * default handler was set before it. installHandler replaces the default handler unless that
 * handler is already a CrashHandler, and it expects Logger to be initialised first. On a crash,
 * uncaughtException logs the exception and writes a time-stamped crash.txt holding the message,
 * the stack trace and the direct cause. It sends the same text to ThrowableUtils.reportError and
 * then hands the exception to the previous handler.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.util.Log;

import com.fenvolia.taskerm.util.ThrowableUtils;

import java.io.File;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler previousHandler = null;
    private Context appContext;

    /**
     * Gives a readable label for log lines: "<null>" or "<empty>" when the thread has no usable
     * name.
     */
    private static String getThreadName(Thread thread) {
        String s = thread.getName();
        if (s == null) {
            return "<null>";
        } else {
            if (s.length() == 0)
                return "<empty>";
            else
                return s;
        }
    }

    static public void installHandler(Context c, String logName) {
        boolean install = false;

        Thread.UncaughtExceptionHandler defh = Thread.getDefaultUncaughtExceptionHandler();
        // Comparing exact classes stops repeated calls from stacking CrashHandlers on top of each
        // other.
        if (!defh.getClass().equals(CrashHandler.class)) {
            install = true;
        }

        if (install) {
            if (Logger.isInitialized()) {
                Logger.info(logName, "install new handler for thread " + getThreadName(Thread.currentThread()));
            } else {
                Log.e(logName, "exception handler should be installed after log init");
            }

            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(defh, c));
        }
    }

    public CrashHandler(Thread.UncaughtExceptionHandler previousHandler, Context c) {
        super();
        this.previousHandler = previousHandler;
        appContext = c;
    }

    public void uncaughtException(Thread t, Throwable e) {
        final String name = "MyUEH";
        Logger.logWarningException(name, "exception in thread " + getThreadName(t), e);
        try {
            File dir = AppUtil.getExternalStorageDir();

            StringBuilder log = new StringBuilder();
            // The file is written only when the external storage dir is available, and it goes to
            // the app storage dir. Because append is false, each crash overwrites the file.
            // Without that dir, log stays empty, and an empty text is what gets reported.
            if (dir != null)
            {
                File file = new File(AppUtil.getAppStorageDir(), "crash.txt");
                log.append(DateFormatter.formatTime(System.currentTimeMillis()));
                log.append('\n');
                log.append(e.getMessage());
                log.append('\n');
                log.append(Logger.stackTraceToString(e));

                Throwable cause = e.getCause();
                if (cause != null)
                {
                    log.append("Caused by:");
                    log.append('\n');
                    log.append(Logger.stackTraceToString(cause));
                }
                AppUtil.writeStringToFile(log.toString(), file, false);
            }
            ThrowableUtils.reportError(e, appContext, log.toString());
        }
        catch (Exception ex) {
            Logger.error(name, "uncaughtException: failed to write stack trace (probably permission problem)");
        }

        // The previous handler runs last, after any failure in writing or reporting has been
        // caught and logged, so the usual crash handling still follows.
        previousHandler.uncaughtException(t, e);
    }
}
