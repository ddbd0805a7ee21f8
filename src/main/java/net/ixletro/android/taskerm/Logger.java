/*
 * Routes log messages to up to four sinks: Android logcat, a size-capped private file in the app's
 * files directory, a buffered file under an external "log" directory that is rotated when large,
 * and a styled text buffer owned by one registered thread. initialize must run before any file
 * sink writes, and it loads the sink switches from preferences through applyPreferences. Each
 * level method formats its entry with formatEntry and then calls each sink itself. All file reads
 * and writes share the static lock. Info entries reach logcat and the external file only when
 * enabled, while errors always go to logcat.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import java.io.File;

public class Logger {

    /**
     * Guards the private log file, the external write buffer and writingLogBuffer. Synchronized
     * blocks are reentrant, so an error logged from inside writeLogBuffer on the same thread
     * reaches the writingLogBuffer check instead of blocking.
     */
    private static final Object lock = new Object();

    private static String logFileName = null;
	private static String tag = "";
	/**
	 * Upper bound on the private log file length, checked in appendToPrivateLog; zero turns the
	 * private log off.
	 */
	private static int logSizeLimit = 0;
	private static Context appContext = null;

	private static boolean initialized = false;
	private static boolean logToLogcat = false;
    private static boolean logToFile = false;

    /**
     * Target of addThreadLogEntry for messages logged on the thread whose id equals threadId;
     * while threadId is -1, no thread matches.
     */
    private static SpannableStringBuilder threadBuffer = null;
    private static long threadId = -1;

    /**
     * Pending lines for the external log file. It is null until the first entry after a write, so
     * nothing is allocated while file logging is idle.
     */
    private static StringBuilder logBuffer;
    /** Set while the buffer is written, so the write's own error logging doesn't write it again. */
    private static boolean writingLogBuffer = false;

    /**
     * Registers ssb to receive each later entry logged on the thread with this id, coloured by
     * severity; entries from other threads are not added.
     */
    public static void setThreadBuffer(long threadId, SpannableStringBuilder ssb) {
        Logger.threadBuffer = ssb;
        Logger.threadId = threadId;
    }

    public static void clearThreadBuffer() {
        Logger.threadBuffer = null;
        Logger.threadId = -1;
    }

    /**
     * Runs its body once, because later calls see initialized, which is set last. The application
     * context is stored rather than context itself, so the static field does not keep the passed
     * component alive.
     */
    public static synchronized void initialize(Context context) {
    	if (!isInitialized()) {
			appContext = context.getApplicationContext();
			tag = PackageUtil.getLogTag(context); 
	    	logFileName = "log.txt";
	    	applyPreferences(AppUtil.getPrefs(context));
	    	initialized = true;
    	}
    }

    public static void setLogSizeLimit(int bytes) {
        logSizeLimit = bytes;
    }

    public static boolean isInitialized() {
        return initialized == true;
    }

    /**
     * Builds "time#m" or "time#b" (main or background thread), then "#category: ", levelId and the
     * message. For example, category "Net", levelId "error: " and message "timeout" on a
     * background thread give "<time>#b#Net: error: timeout". levelId is empty for info entries.
     */
    private static String formatEntry(String category, String levelId, String message,
                                      boolean internal) {
        return DateFormatter
                .formatTimeStamp(DateFormatter.now(), internal) + '#'
                + (AppUtil.isMainThread() ? 'm' : 'b') + '#'
                + category + ": "
                + levelId
                + message;
    }

    public static void logHeader(String category, String s) {
			Logger.logInfo(category, ("-------------------- " + s).toUpperCase());
    }

    private static boolean isCurrentThread(long threadId) {
        return Logger.threadId == threadId;
    }

    public static void logInfo(String category, String message) {
        logMessage(category, message, false);
    }

    /**
     * Info-level entry. It goes to logcat only when logToLogcat is set and to the external buffer
     * only when logToFile is set; the private log is never written at this level.
     */
    public static void logMessage(String category, String message, boolean internal) {
    	if (Logger.isLoggingEnabled()) {
    		String logString =
                    formatEntry(category, "", message, internal);
    		if (isVerbose()) {
    			if(Logger.logToLogcat)
    				Log.d(Logger.tag, logString);
    		}

            if (Logger.logToFile)
                writeLogBuffer(category, logString, false);
    	}

        // Runs even when logging is disabled, so a registered thread buffer still collects info
        // entries with severity 0.
        logToThreadBuffer(0, category, message);
    }

    private static void logToThreadBuffer(int severity, String category, String message) {
    	if (isCurrentThread(Thread.currentThread().getId())) {
    		addThreadLogEntry(Logger.appContext, threadBuffer, severity, category, message);
    	}
    }

    /**
     * Appends "time/category" in bold, then a space and the message, with a newline first unless
     * ssb is empty. Level 2 colours the message red and level 1 orange, both from the theme; any
     * other level leaves it plain. A null ssb only writes a logcat warning.
     */
    public static void addThreadLogEntry(Context context, SpannableStringBuilder ssb, int level, String category, String message) {
    	String timeString = DateFormatter.formatTimeStamp(DateFormatter.now(), false);

    	String header = timeString + '/' + category;
    	if (ssb == null)
    		Log.w("Log", "addThreadLogEntry: no buffer");
    	else {
	    	if (ssb.length() > 0)
	    		ssb.append('\n');

	        BluetoothCompat.appendSpan(ssb, header, new StyleSpan(Typeface.BOLD));
	        ssb.append(' ');

	    	ForegroundColorSpan colorSpan = null;

    		if (level == 2) {
	        	colorSpan = new ForegroundColorSpan(ThemeUtils.getRedColour(context));
	        }
    		else if(level == 1) {
    			colorSpan = new ForegroundColorSpan(ThemeUtils.getOrangeColour(context));
	        }

	        // An OutOfMemoryError while growing the buffer is swallowed, which leaves the bold
	        // header without its message.
	        try {
	        	if (colorSpan == null)
	        		ssb.append(message);
	        	else
	        		BluetoothCompat.appendSpan(ssb, message, colorSpan);
			} catch (OutOfMemoryError oome) {}
    	}
    }

    /**
     * With a throwable, logs the message plus the throwable's toString, then the innermost cause's
     * frames at info level via logStackTraceAtLevel.
     */
    public static void logThrowable(String category, String message, Throwable throwable) {
    	if (throwable == null)
    		logInfo(category, message);
    	else {
    		logInfo(category, message + ": " + throwable.toString());
    		logStackTraceAtLevel(category, 0, throwable);
    	}
    }

    public static void logConditional(String category, boolean warn, String message) {
        if (warn)
            Logger.logWarning(category, message);
        else
            Logger.logInfo(category, message);
    }

    public static void logErrorOrInfo(String category, boolean error, String message) {
        if (error)
            Logger.logError(category, message);
        else
            Logger.logInfo(category, message);
    }

    /**
     * Error entries always go to logcat whatever the preferences. They also go to the private log
     * when logSizeLimit is positive, to the external buffer when logToFile is set, and in red to a
     * registered thread buffer.
     */
    public static void logError(String category, String message) {
        String logString = formatEntry(category, "error: ", message, false);
    	Log.e(Logger.tag, logString);
        appendToPrivateLog(category, logString);
        if (Logger.logToFile)
            writeLogBuffer(category, logString, false);
        logToThreadBuffer(2, category, message);
    }

    /**
     * Uses getMessage rather than toString, so the first line carries only the exception's
     * message; the stack frames follow at error level.
     */
    public static void logErrorException(String category, String message, Throwable throwable) {
        logError(category, message + ": " + throwable.getMessage());
        logStackTraceAtLevel(category, 2, throwable);
    }

    public static void debug(String category, String message) { logInfo(category, message); }

    public static void debug(String category, String message, Throwable throwable) { logThrowable(category, message, throwable); }

    public static void d(String category, String message) { logInfo(category, message); }

    public static void d(String category, String message, Throwable throwable) { logThrowable(category, message, throwable); }

    public static void info(String category, String message) { logInfo(category, message); }

    public static void info(String category, String message, Throwable throwable) { logThrowable(category, message, throwable); }

    public static void i(String category, String message) { logInfo(category, message); }

    public static void i(String category, String message, Throwable throwable) { logThrowable(category, message, throwable); }

    public static void log(String category, String message) { logInfo(category, message); }

    public static void log(String category, String message, Throwable throwable) { logThrowable(category, message, throwable); }

    public static void warn(String category, String message) { logWarning(category, message); }

    public static void warning(String category, String message) { logWarning(category, message); }

    public static void w(String category, String message) { logWarning(category, message); }

    public static void exception(String category, String message, Exception e) { logException(category, message, e); }

    public static void error(String category, String message) { logError(category, message); }

    public static void error(String category, String message, Throwable throwable) { logErrorException(category, message, throwable); }

    public static void logError(String category, String message, Throwable throwable) { logErrorException(category, message, throwable); }

    public static void e(String category, String message) { logError(category, message); }

    public static void e(String category, String message, Throwable throwable) { logErrorException(category, message, throwable); }

    public static void logWarning(String category, String message) {
    	logWarningMaybeFile(category, message, true);
    }

    /**
     * Same routing as logError, but at warning level and in orange. toFile false keeps the entry
     * out of the private log, while logcat, the external file and the thread buffer still get it.
     */
    public static void logWarningMaybeFile(String category, String message, boolean toFile) {
        String logString = formatEntry(category, "warning: ", message, false);
    	Log.w(Logger.tag, logString);
        if (toFile) appendToPrivateLog(category, logString);
        if (Logger.logToFile)
            writeLogBuffer(category, logString, false);
        logToThreadBuffer(1, category, message);
    }

    public static void logException(String category, String message, Exception e) {
    	Logger.logWarning(category, message + ": " + e);
    }

    public static void logWarningException(String category, String message, Throwable throwable) {
    	logWarning(category, message + ": " + throwable.getMessage());
    }

    /**
     * Returns "" when the logger is not initialized, or when the private file is missing or empty.
     */
    public static String readLogFile() {
        synchronized (lock) {
            String result = "";
            if (initialized && logFileName != null) {
                File file = new File(appContext.getFilesDir(), logFileName);
                if (file.exists() && file.length() > 0)
                    result = AppUtil.readDeviceFile(appContext, logFileName);
            }
            return result;
        }
    }

    public static void clearLogFile() {
        synchronized (lock) {
            if (initialized && logFileName != null)
                appContext.deleteFile(logFileName);
        }
    }

    /**
     * Forces out whatever is buffered for the external file, even below the size threshold; it
     * does nothing when no lines are pending.
     */
    public static void flushLogBuffer() {
        if (Logger.logToFile)
            writeLogBuffer(null, null, true);
    }

    /**
     * Appends one timestamped "category: message" line to logBuffer. Once the buffer passes 1024
     * characters, or on a flush, the buffer is appended to log/tasker.txt on external storage and
     * then dropped. It is dropped even when external storage or the directory is unavailable, so
     * those lines are lost rather than retried.
     */
    private static void writeLogBuffer(String category, String message, boolean flush) {
        synchronized (lock) {
            // writingLogBuffer stops recursion when the write itself fails: logErrorException
            // calls logError, which calls back here and returns at once.
            if (!initialized || appContext == null || writingLogBuffer)
                return;

            if (logBuffer == null) {
                if (!!flush)
                    return;
                else
                    logBuffer = new StringBuilder(1152);
            }

            if (!flush)
                logBuffer.append(DateFormatter.formatTimeStamp(DateFormatter.now(), false))
                        .append(' ')
                        .append(category)
                        .append(": ")
                        .append(message)
                        .append('\n');

            if (flush || logBuffer.length() > 1024) {
                final boolean externalStorageWritable = (AppUtil.getExternalStorageDir() != null);
                if (externalStorageWritable) {
                    final File logDir = AppUtil.getExternalFile("log", true);

                    if (logDir != null) {
                        File logFile = new File(logDir, "tasker.txt");

                        if (logBuffer != null) {
                            // Rotates before appending, with the limit raised by the pending
                            // length. For example, a 1,500-character buffer rotates the file only
                            // if the file is already over 2,001,500 bytes.
                            rotateLogFile(logFile, 2000000L + logBuffer.length());
                            writingLogBuffer = true;
                            try {
                                AppUtil.writeStringToFile(logBuffer.toString(), logFile, true);
                            } catch (Throwable t) {
                                logErrorException("Log", "Error writing log", t);
                            } finally {
                                writingLogBuffer = false;
                            }
                        }
                    }
                }

                logBuffer = null;
            }
        }
    }

    public static File getExternalLogFile() {
        File logDir = AppUtil.getExternalFile("log", false);
        if (logDir == null)
            return null;
        File file = new File(logDir, "tasker.txt");
        if (!file.exists())
            return null;
        return file;
    }

    public static boolean deleteExternalLogFile() {
        File file = getExternalLogFile();
        if (file == null)
            return false;
        return file.delete();
    }

    /**
     * Removes two files at fixed /sdcard/Tasker paths if they are present; the delete results are
     * ignored.
     */
    public static void deleteLegacyLogFiles() {
        File file = new File("/sdcard/Tasker/log.txt");
        if (file.exists())
            file.delete();

        file = new File("/sdcard/Tasker/log.txt.1");
        if (file.exists())
            file.delete();
    }

    /**
     * Writes a "category: message" line to the private file. When the file length plus the new
     * line would exceed logSizeLimit, mode stays 0, so the file is overwritten and starts again
     * with this line. For example, with a 2048 limit and a 2040-byte file, a 20-character line
     * replaces the whole file.
     */
    private static void appendToPrivateLog(String category, String message) {
        synchronized(lock) {
            if (initialized && appContext != null && logSizeLimit > 0) {
                String strLog = category + ": " + message + "\n";
                File file = new File(appContext.getFilesDir(), logFileName);
                int mode = 0;
                if (file.exists() && (file.length() + strLog.length()) <= logSizeLimit)
                    mode |= Context.MODE_APPEND;
                AppUtil.writeStringToDeviceFile(appContext, strLog, logFileName, mode);
            }
        }
    }

    public static boolean isVerbose() {
    	return Logger.logToLogcat;
    }

    /**
     * True when either logcat or external-file output is on; the private log limit does not count.
     */
    public static boolean isLoggingEnabled() {
    	return isVerbose() || Logger.logToFile;
    }

    /**
     * When "lEnable" is false, the private log limit is set to 0, which turns that log off.
     * Otherwise "lSize" supplies the limit, with 2048 used when the key is absent. "leEnle" and
     * "dsd" switch logcat output and external-file output.
     */
    public static synchronized void applyPreferences(SharedPreferences sharedPreferences) {
        if (sharedPreferences.getBoolean("lEnable", false))
            setLogSizeLimit(sharedPreferences.getInt("lSize", 2048));
        else
            setLogSizeLimit(0);

        logToLogcat = sharedPreferences.getBoolean("leEnle", false);
        logToFile = sharedPreferences.getBoolean("dsd", false);
    }

    /**
     * The Throwable is created here, so the first frame returned is this method itself, and at
     * most six frames are kept.
     */
    public static String getCallerTrace() {
    	return stackTraceToString(new Throwable());
    }

    /**
     * Lists at most six frames per throwable, then recurses into the cause chain after a "Caused
     * by:" line. A chain of three throwables therefore yields up to 18 frames.
     */
    public static String stackTraceToString(Throwable t) {
        StringBuilder sb = new StringBuilder();

        StackTraceElement[] st = t.getStackTrace();

        final int maxStackTraceElements = 6;
        for(int i=0; i<st.length && i < maxStackTraceElements; i++) {
            sb.append(st[i].toString()).append("\n");
        }

        Throwable cause = t.getCause();
        if (cause != null)
            sb.append("Caused by:").append("\n").append(stackTraceToString(cause));

        return sb.toString();
    }

    /**
     * Walks the cause chain and logs one "Caused by" line per cause. Frames, at most 15, are
     * logged only for the innermost throwable. Level 0 logs as info, 1 as warning and any other
     * value as error. Entries use an empty category, and category is only passed along.
     */
    public static void logStackTraceAtLevel(String category, int level, Throwable t) {
        Throwable cause = t.getCause();
        if (cause == null) {
            StackTraceElement[] st = t.getStackTrace();

            final int maxStackTraceElements = 15;
            for(int i=0; i<st.length && i < maxStackTraceElements; i++) {
                String s = st[i].toString();

                switch (level) {
                    case 0:
                        logInfo("", s);
                        break;
                    case 1:
                        logWarning("", s);
                        break;
                    default:
                        logError("", s);
                        break;
                }
            }
        }
        else {
            switch (level) {
                case 0:
                    logInfo("", "Caused by: " + cause.toString());
                    break;
                case 1:
                    logWarning("", "Caused by: " + cause.toString());
                    break;
                default:
                    logError("", "Caused by: " + cause.toString());
                    break;
            }

            logStackTraceAtLevel(category, level, cause);
        }
    }

    public static void logBundle(String category, Bundle b) {
    	Logger.logInfo("Log", category);
    	logBundleEntries(category, b, 1);
    }

    /**
     * Logs each key after indent tabs. Null values print as "key: null", and values whose class is
     * exactly Bundle print as "key (Bundle)" with their entries one tab deeper. Other values print
     * as "key / value (class name)". A null bundle logs "no keys" under category; all other lines
     * use an empty category.
     */
    private static void logBundleEntries(String category, Bundle b, int indent) {
    	StringBuilder sb = new StringBuilder();

    	for(int i=0; i<indent; i++)
    		sb.append('\t');

    	String prefix = sb.toString();

    	if (b == null)
    		Logger.logInfo(category, prefix + "no keys");
    	else {
			for(String key : b.keySet()) {
				Object o = b.get(key);

	    		if (o == null)
	    			Logger.logInfo("", prefix + key + ": null");
	    		else {
		    		// The exact class comparison means a subclass of Bundle is printed with
		    		// toString instead of being expanded.
		    		if (o.getClass() == Bundle.class) {
		    			Logger.logInfo("", prefix + key + " (Bundle)");
		    			logBundleEntries("", (Bundle)o, indent+1);
		    		} else
		    			Logger.logInfo("", prefix + key + " / " + o.toString() + " (" + o.getClass().getName() + ")");
	    		}
	    	}
		}
    }

    public static void logIntent(String category, Intent i) {
    	if (i == null)
    		logInfo(category, "null intent");
    	else
    		logBundleEntries(category, i.getExtras(), 1);
    }

    /**
     * keys adds the extras dump after the action, package, component and flags lines. The
     * component lines appear only when a component is set.
     */
    public static void logIntentDetails(String category, Intent i, boolean keys) {
    	if (i == null)
    		logInfo(category, "null intent");
    	else {
    		logInfo("Log", category + " action: " + i.getAction());
    		logInfo("Log", category + " pkg: " + i.getPackage());
    		if (i.getComponent() != null) {
    			logInfo("Log", category + " cpkg: " + i.getComponent().getPackageName());
    			logInfo("Log", category + " ccls: " + i.getComponent().getClassName());
    		}
    		logInfo("Log", category + " flags: " + i.getFlags());
    		if (keys)
    			logBundleEntries(category, i.getExtras(), 1);
    	}
    }

    /**
     * When logFile is larger than sizeLimit bytes, renames it to the same name plus ".1", so the
     * next write starts a new file; if the rename fails, the file is deleted instead. Files at or
     * below the limit, and missing files, are left alone.
     */
    public static void rotateLogFile(File logFile, long sizeLimit) {
        if (logFile.exists()) {
            {
                if (logFile.length() > sizeLimit) {

                    File rotated = new File(logFile.getParentFile(), logFile.getName() + ".1");
                    if (!logFile.renameTo(rotated)) {
                        Log.w("Log", "failed to rotate log " + logFile + " -> " + rotated + ", deleting instead");
                        if (!logFile.delete()) {
                            Log.w("Log", "sugar, failed to delete it too");
                        }
                    }
                }
            }
        }
    }

    public static void logDeviceInfo(int sdkVersion) {
        Logger.logInfo("Log", AppUtil.getUserAgent(false) + " SDK: " + sdkVersion +
                " REL: " + Build.VERSION.RELEASE +
                " PRD: " + Build.PRODUCT +
                " DEV: " + Build.DEVICE +
                " MOD: " + Build.MODEL);
    }

    public static void logMemoryUsage(String category, String caller) {
        try {
            Runtime rt = Runtime.getRuntime();

            long usedMemory = rt.totalMemory() - rt.freeMemory();
            long maxMemory = rt.maxMemory();

            // Used memory is total minus free, divided by the maximum heap; for example,
            // 50,000,000 used of 200,000,000 prints 0.25. Any exception is ignored, so this call
            // never interrupts the caller.
            Logger.logInfo(category, caller + ": used memory: " + usedMemory + "/" + maxMemory + " (" + (float)((double)usedMemory/(double)maxMemory) + ")");

        } catch(Exception e) {

        }
    }
}
