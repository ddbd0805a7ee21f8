/*
 * Static helpers that other code calls directly: toasts built from string resources, file and
 * stream reading and writing, screen metrics and density scaling, number and string parsing and
 * formatting, system settings and permission checks, soft keyboard control, and starting or
 * stopping services and receivers. Shared static state is kept here: density and screen metrics
 * stored by initDensity and recordScreenMetrics and read by the scaling and size getters, plus
 * regex patterns compiled on first use. The message helpers pass text and arguments to
 * RxUtils.runOnMainThread, which formats and shows the toast. Most helpers log a failure and
 * return null, -1, false or an empty string instead of throwing.
 */
package net.ixletro.android.taskerm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * All members are static, so the class is used without an instance; its static fields hold the
 * display metrics shared by the sizing helpers.
 */
public class AppUtil {

    /**
     * Safe to call from any thread: the toast is built and shown inside the runnable given to
     * RxUtils.runOnMainThread, not on the caller's thread.
     */
    public static void showToast(final Context cx, final String text) {
        com.fenvolia.taskerm.rx.RxUtils.runOnMainThread(() -> showToastNow(cx, text));
    }

    private static void showToastNow(final Context context, final String text) {
        // The application context is used so the toast keeps no reference to an Activity that may
        // be destroyed before the toast ends.
        com.fenvolia.taskerm.toast.CustomToast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports the full display size through Display.getRealSize, unlike recordScreenMetrics, whose
     * getMetrics call can leave out areas used by system decorations.
     */
    public static Point getRealScreenSize(Context cx) {
        WindowManager wm = (WindowManager) BluetoothCompat.getSystemServiceSafely(cx, Context.WINDOW_SERVICE, "Utils", "gDSWN");
        Display d = wm.getDefaultDisplay();
        Point p = new Point();
        d.getRealSize(p);
        return p;
    }

    /**
     * True once recordScreenMetrics has stored a width or a height; both fields start at the -1
     * sentinel.
     */
    public static boolean hasScreenSize() {
        return screenWidth != -1 || screenHeight != -1;
    }

    /**
     * Each of these getters returns -1 until recordScreenMetrics has run.
     */
    public static float getXdpi() { return xdpi; }
    public static float getYdpi() { return ydpi; }
    public static float getScreenWidth() { return screenWidth; }
    public static float getScreenHeight() { return screenHeight; }
    /**
     * The fields are floats, so a 1080 by 2340 screen gives "1080.0,2340.0", and "-1.0,-1.0" is
     * returned before any recording.
     */
    public static String getScreenSizeString() { return String.valueOf(screenWidth) + "," + String.valueOf(screenHeight); }

    /**
     * Must run before scaleToDensity is relied on; until then density stays -1 and scaling returns
     * its input unchanged.
     */
    public static void initDensity(Context cx) {
        density = cx.getResources().getDisplayMetrics().density;
    }


    /**
     * Prefers the default display's metrics from WindowManager and falls back to the resource
     * metrics when the service or the display is missing; the stored width, height and dpi feed
     * the getters above.
     */
    public static void recordScreenMetrics(Context cx) {
        DisplayMetrics dm = null;

        WindowManager wm = (WindowManager) BluetoothCompat.getSystemServiceSafely(cx, Context.WINDOW_SERVICE, "Utils", "sbdm");
        if (wm != null) {
            Display d = wm.getDefaultDisplay();
            if (d != null) {
                dm = new DisplayMetrics();
                d.getMetrics(dm);
            }
        }

        if (dm == null) {
            Logger.debug("Utils", "use resource metrics");
            dm = cx.getResources().getDisplayMetrics();
        } else {
            Logger.debug("Utils", "use display wm metrics");
        }
        if (dm != null) {
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;

            Logger.debug("Utils", "record: " + screenWidth + "/" + screenHeight);

            xdpi = dm.xdpi;
            ydpi = dm.ydpi;
        }
    }

    /**
     * Converts density-independent units to pixels by multiplying and truncating: with density
     * 2.75, 16 becomes 44, and 15 becomes 41 because 41.25 is cut down.
     */
    public static int scaleToDensity(int n) {
        if (density == -1) {
            Logger.warn("Utils", "scaleToDensity: density not initialized");
            return n;
        }
        return (int) (n * density);
    }

    /**
     * Inverse of scaleToDensity, also truncating: with density 2.75, 44 becomes 16.
     */
    public static int scaleFromDensity(int n) {
        return (int) (n/density);
    }

    /**
     * The Res variants look up the format string by resource id and pass the arguments on
     * unformatted; formatting happens later in showMessageNow.
     */
    public static void showShortMessageRes(Context cx, int resId, Object... args) {
        showShortMessage(cx, ResourceStrings.getFormattedString(cx, resId), args);
    }

    public static void showLongMessageRes(Context cx, int resId, Object... args) {
        showLongMessage(cx, ResourceStrings.getFormattedString(cx, resId), args);
    }

    public static boolean showWarningRes(Context cx, int resId, Object... args) {
        return showWarning(cx, ResourceStrings.getFormattedString(cx, resId), args);
    }

    public static boolean showErrorRes(Context cx, int resId, Object... args) {
        return showError(cx, ResourceStrings.getFormattedString(cx, resId), args);
    }

    /**
     * Prefixes the word_error resource string, shows a long toast and always returns false, so a
     * caller can return the result as its own failure flag.
     */
    public static boolean showError(Context cx, String err, Object... args) {
        showMessageAsync(cx, ResourceStrings.getFormattedString(cx, R.string.word_error) + ": " + err, Toast.LENGTH_LONG, args);
        return false;
    }
    public static boolean showWarning(Context cx, String err, Object... args) {
        showMessageAsync(cx, ResourceStrings.getFormattedString(cx, R.string.word_warning) + ": " + err, Toast.LENGTH_LONG, args);
        return false;
    }
    /**
     * Unlike showError and showWarning, these two capitalize the first letter before the text is
     * formatted.
     */
    public static void showLongMessage(Context cx, String text, Object... args) {
        showMessageAsync(cx, capitalize(text), Toast.LENGTH_LONG, args);
    }
    public static void showShortMessage(Context cx, String text, Object... args) {
        showMessageAsync(cx, capitalize(text), Toast.LENGTH_SHORT, args);
    }

    public static String formatResource(Context cx, int resid, Object... args) {
        return formatMessage(ResourceStrings.getFormattedString(cx, resid), args);
    }
    /**
     * Falls back to the unformatted text when String.format throws: "%d files" with a String
     * argument comes back as "%d files".
     */
    public static String formatMessage(String text, Object... args) {
        try {
            return String.format(text, args);
        } catch (Exception e) {
            return text;
        }
    }
    /**
     * Text and arguments travel into the runnable, so both formatting and the toast happen where
     * RxUtils.runOnMainThread runs it.
     */
    private static void showMessageAsync(final Context cx, final String text, final int duration, final Object... args) {
        com.fenvolia.taskerm.rx.RxUtils.runOnMainThread(() -> showMessageNow(cx, text, args, duration));
    }

    private static void showMessageNow(final Context cx, final String text, Object[] args, final int duration) {
        // A full stop is appended before formatting: showShortMessage(cx, "saved %d files", 3)
        // shows "Saved 3 files.".
        Toast toast = com.fenvolia.taskerm.toast.CustomToast.makeText(cx.getApplicationContext(), formatMessage(text+".", args), duration);
        toast.show();
    }

    /**
     * Upper-cases only the first character and leaves the rest as is: "hello World" becomes "Hello
     * World"; an empty string is returned unchanged.
     */
    public static String capitalize(String s) {
        if(s.length() == 0) return s;
        if(s.length() == 1) return s.toUpperCase();
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }
    public static boolean fileContainsAny(File f, String[] strings) {
        return findLineContaining(f, strings) != null;
    }

    /**
     * Scans line by line and returns the first line that contains any of the strings, tested in
     * array order. Returns null when nothing matches, the file is missing or reading fails; the
     * reader is closed in every case.
     */
    public static String findLineContaining(File f, String[] strings) {
        String ret = null;
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(f));
            String s;
            while((s = br.readLine()) != null) {
                for(int i = 0; i < strings.length; i++) {
                    if(s.contains(strings[i])) {
                        ret = s;
                        break;
                    }
                }
                if(ret != null) break;
            }
        } catch (FileNotFoundException e) {
            Logger.logThrowable("Utils", "fileContainsString: " + f, e);
        } catch (IOException e) {
            Logger.logThrowable("Utils", "fileContainsString: " + f, e);
        } finally {
            closeReader(br);
        }
        return ret;

    }

    /**
     * Null-tolerant close that reports failure as false instead of throwing, so it can be used
     * inside finally blocks.
     */
    public static boolean closeReader(Reader r) {
        boolean ok = true;
        if(r != null) {
            try {
                r.close();
            } catch (IOException e) {
                ok = false;
                Logger.logThrowable("Utils", "failed to close reader", e);
            }
        }
        return ok;
    }

    public static String readFileToString(File f) {
        return readFileOrNull(f, true);
    }

    /**
     * Returns null only when the file is missing or too big for memory; other read errors inside
     * readAll yield an empty string. showError only decides whether the failure is logged.
     */
    public static String readFileOrNull(File f, boolean showError) {
        String s = null;
        try {
            FileInputStream fis = new FileInputStream(f);
            s = readAll(new InputStreamReader(fis));
        } catch (FileNotFoundException e) {
            Logger.logConditional("Utils", showError, f.toString() + " doesn't exist");
        } catch(OutOfMemoryError e) {
            Logger.logConditional("Utils", showError, f.toString() + " too big");
        }
        return s;
    }

    /**
     * Looks the name up in the app's private file list. Only if listing throws does it try to open
     * the file instead, counting it as present when that works.
     */
    public static boolean deviceFileExists(Context cx, String name) {
        boolean ret = false;
        InputStream is = null;
        try {
            String[] files = cx.fileList();
            ret = findStringIndex(name, files) != -1;
        } catch(Exception e) {
            try {
                is = cx.openFileInput(name);
                ret = is != null;
            } catch (Exception e2) {
            } finally {
                closeInputStream(is);
            }
        }
        return ret;
    }
    /**
     * Returns null when the private file is missing or any other error occurs, so null means
     * unreadable, not empty.
     */
    public static String readDeviceFile(Context cx, String name) {
        String ret = null;
        try {
            FileInputStream fis = cx.openFileInput(name);
            ret = readAll(new InputStreamReader(fis));
        } catch(FileNotFoundException e) {
            Logger.debug("Utils", "fisToString, fnf " + name);
        } catch(Exception e) {
        }
        return ret;
    }
    /**
     * Reads the whole reader in 8 KB chunks and closes it through the wrapping BufferedReader, so
     * the caller's stream ends up consumed and closed. An IOException yields an empty string, not
     * null.
     */
    public static String readAll(InputStreamReader isr) {
        String ret = "";
        BufferedReader br = null;
        try {
            StringBuffer sb = new StringBuffer(8*1024+1);
            br = new BufferedReader(isr, 8*1024);

            char[] buf = new char[8*1024];
            int len;
            while((len = br.read(buf)) != -1) {
                sb.append(buf, 0, len);
            }
            ret = sb.toString();
        } catch(IOException e) {
            Logger.warn("Utils", e.getMessage());
        } finally {
            closeReader(br);
        }
        return ret;
    }

    /**
     * Flushes before closing so buffered characters reach the underlying stream; returns false if
     * either step throws.
     */
    public static boolean closeWriter(Writer w) {
        boolean ok = true;
        if(w != null) {
            try {
                w.flush();
                w.close();
            } catch (IOException e) {
                Log.e("Utils", "failed to close output stream" + e.toString());
                ok = false;
            }
        }
        return ok;
    }

    public static boolean closeOutputStream(OutputStream os) {
        boolean ok = true;
        if(os != null) {
            try {
                os.close();
            } catch (IOException e) {
                ok = false;
                Logger.logThrowable("Utils", "failed to close output stream", e);
            }
        }
        return ok;
    }

    public static boolean closeInputStream(InputStream is) {
        if(is != null) {
            try {
                is.close();
            } catch (IOException e) {
                Logger.logThrowable("Utils", "failed to close input stream", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Truncates rather than rounds the text from Float.toString: 3.14159f with 2 decimals gives
     * "3.14" and 2.999f gives "2.99". When the text has no more digits than requested it is
     * returned whole, so 1.5f with 3 gives "1.5".
     */
    public static String formatFloat(float val, int decimals) {
        String s = Float.toString(val);
        int trunc = s.indexOf(".") + decimals + 1;
        if(trunc >= s.length()) return s;

        return s.substring(0, trunc);
    }

    /**
     * Copies in 8 KB blocks until read returns 0 or less, then closes both streams, so the caller
     * gives up both. Any exception is logged and gives false.
     */
    public static boolean copyStream(InputStream is, OutputStream os) {
        boolean ok = false;

        try {
            byte[] b = new byte[8192];
            int nread;
            while((nread = is.read(b)) > 0) {
                os.write(b, 0, nread);
            }
            closeInputStream(is);
            closeOutputStream(os);

            ok = true;

        } catch (Exception e) {
            Logger.logThrowable("Utils", "copyStreams", e);
        }
        return ok;
    }
    /**
     * Reads to the end into memory and closes the input after a successful read; returns null if
     * reading fails.
     */
    public static byte[] readBytes(InputStream is) {
        byte[] ret = null;
        try {
            byte[] b = new byte[8192];
            int nread;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while((nread = is.read(b)) != -1) {
                baos.write(b, 0, nread);
            }
            ret = baos.toByteArray();
            closeInputStream(is);
        } catch (FileNotFoundException e) {
            Logger.logThrowable("Utils", "bytesToFile", e);
        } catch (IOException e) {
            Logger.logThrowable("Utils", "bytesToFile", e);
        }
        return ret;
    }

    /**
     * Wraps the bytes in a stream and lets copyStream write them into os and close it; returns
     * true only when that copy and the flush and close after it succeed.
     */
    public static boolean writeBytesToStream(byte[] b, OutputStream os) {
        boolean ok = false;
        try {
            if (copyStream(new ByteArrayInputStream(b), os)) {
                os.flush();
                closeOutputStream(os);
                ok = true;
            } else {
                Logger.error("Utils", "bytesToOutputStream: copy stream failed");
            }
        } catch (FileNotFoundException e) {
            ok = false;
            Logger.logThrowable("Utils", "bytesToOutputStream", e);
        } catch (IOException e) {
            ok = false;
            Logger.logThrowable("Utils", "bytesToOutputStream", e);
        }
        return ok;
    }

    /**
     * Wraps the writer in an 8 KB buffer and closes it through closeWriter, so the caller's writer
     * is flushed and closed too and must not be reused.
     */
    public static boolean writeStringToWriter(String s, Writer output) {
        boolean ok = false;
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(output, 8192);
            bw.write(s);
            ok = true;
        } catch(IOException e) {
            Log.w("Utils", e.toString());
            ok = false;
        } finally {
            closeWriter(bw);
        }
        return ok;
    }

    /**
     * append chooses whether FileWriter adds to the end or truncates the file first; the
     * FileWriter is closed inside writeStringToWriter.
     */
    public static boolean writeStringToFile(String s, File f, boolean append) {
        boolean ok = false;
        FileWriter fw;
        try {
            fw = new FileWriter(f, append);

            ok = writeStringToWriter(s, fw);

        } catch (IOException e) {
            Logger.logThrowable("Utils", "stringToFile", e);
            ok = false;
        }
        return ok;
    }

    /**
     * Copies the set into an array and sorts it ascending; the set itself is not changed.
     */
    public static Integer[] toSortedIntegerArray(Set<Integer> s) {
        Integer[] ai = new Integer[s.size()];
        s.toArray(ai);
        Arrays.sort(ai);

        return ai;
    }

    /**
     * Sort direction is chosen per call: for {3, 1, 2}, ascending gives [1, 2, 3], while
     * descending swaps the operands and gives [3, 2, 1].
     */
    public static Long[] toSortedLongArray(Set<Long> s, final boolean ascending) {
        Long[] al = new Long[s.size()];
        s.toArray(al);
        Arrays.sort(al, new Comparator<Long>() {
            public int compare(Long lhs, Long rhs) {
                int order;

                if(ascending) {
                    order = lhs.compareTo(rhs);
                } else {
                    order = rhs.compareTo(lhs);
                }
                return order;
            }
        });

        return al;
    }


    /**
     * Always replaces the whole file, since append is fixed to false; any exception is logged and
     * reported as false.
     */
    public static boolean writeBytesToFile(byte[] b, File file) {
        boolean ret = true;
        try {
            final boolean append = false;
            FileOutputStream fos = new FileOutputStream(file, append);
            fos.write(b);
            fos.flush();
            fos.close();
        } catch(Exception e) {
            Logger.logThrowable("Utils", e.getMessage(), e);
            ret = false;
        }
        return ret;

    }
    /**
     * mode goes straight to openFileOutput, so it selects the platform's private or append file
     * mode; the writer is closed before the underlying stream.
     */
    public static boolean writeStringToDeviceFile(Context cx, String s, String name, int mode) {
        boolean ret = false;
        try {
            FileOutputStream fos = cx.openFileOutput(name, mode);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.write(s);
            closeWriter(osw);
            closeOutputStream(fos);
            ret = true;
        } catch(Exception e) {
            String msg = e.getMessage();
            if(msg == null) msg = e.toString();
            Log.e("Utils", "stringToDeviceFile: " + msg);
            ret = false;
        }
        return ret;
    }

    /**
     * Starts the activity and reports success instead of throwing; when no activity matches, the
     * intent's details are logged.
     */
    public static boolean startActivitySafely(Context c, Intent i) {
        boolean ret = false;
        try {
            c.startActivity(i);
            ret = true;
        } catch(ActivityNotFoundException e) {
            Logger.debug("Utils", "startActivityWrapper: activity not found");
            Logger.logIntentDetails("startActivityWrapper", i, false);
        } catch(Exception e) {
            Logger.logThrowable("Utils", "startActivityWrapper: unexpected exception", e);
        }
        return ret;
    }

    /**
     * Parses the string as a URI and treats its encoded path as a local directory. Returns the
     * name of the first listed entry ending with the suffix, minus the suffix: with ".prj", an
     * entry "home.prj" gives "home". Which entry is first depends on the order File.listFiles
     * returns; no match or an unlistable path gives an empty string.
     */
    public static String findFileBaseName(String uri, String suffix) {
        String ret = "";
        Uri u = Uri.parse(uri);
        if(u != null) {
            String p = u.getEncodedPath();
            if(p != null) {
                File[] af = new File(p).listFiles();
                if(af != null) {
                    for(int i = 0; i< af.length; i++) {
                        String en = af[i].getName();
                        if(en.endsWith(suffix)) {
                            ret = en.substring(0, en.length() - suffix.length());
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }



    /**
     * Only the MEDIA_MOUNTED state counts, so read-only media is reported as not mounted; an
     * exception from the query gives false.
     */
    public static boolean isExternalStorageMounted() {
        boolean ret = false;
        try {
            String state = Environment.getExternalStorageState();
            ret = state.equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            Logger.warn("Utils", "storageMounted: " + e);
        }
        return ret;
    }

    /**
     * Returns null when external storage isn't mounted, which in turn makes getExternalFile and
     * getTmpDir return null.
     */
    public static File getExternalStorageDir() {
        File dir = null;
        if (isExternalStorageMounted()) {
            dir = Environment.getExternalStorageDirectory();
        }
        return dir;
    }


    /**
     * Adds the flags needed to start an activity from outside an activity context, without a
     * recents entry; when reorderToFront is false the activity is also kept out of the history
     * stack.
     */
    public static void addIntentFlags(Intent i, boolean reorderToFront) {
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_FROM_BACKGROUND);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        if(!reorderToFront) i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    }






    /**
     * Reads the "dscl" flag from the getDsclPrefs file; false when it was never stored.
     */
    public static boolean isDsclPrefSet(Context cx) {
        return AppUtil.getDsclPrefs(cx).getBoolean("dscl", false);
    }

    /**
     * Drops the text after the last dot of the name only: "notes.txt" becomes "notes" in the same
     * parent. Names shorter than three characters, and names whose last dot is the first character
     * such as ".nomedia", are returned as they are.
     */
    public static File stripExtension(File f) {
        String fn = f.getName();
        if(fn.length() >= 3) {
            int i = fn.lastIndexOf(".");
            if (i > 0) {
                f = new File(f.getParent(), fn.substring(0, i));
            }
        }
        return f;
    }
    /**
     * The suffix is used as a regular expression anchored at the end, so a "." in it matches any
     * character; "report.txt" with ".txt" becomes "report".
     */
    public static File removeSuffix(File f, String suffix) {
        return new File(f.toString().replaceFirst(suffix+"$", ""));
    }
    /**
     * Appends only when the name doesn't already end with the suffix, so a second call leaves
     * "a.json" as it is instead of making "a.json.json".
     */
    public static File ensureSuffix(File f, String suffix) {
        if(!f.getName().endsWith(suffix)) {
            f = appendSuffix(f, suffix);
        }
        return f;
    }
    public static File appendSuffix(File f, String suffix) {
        return new File(f.toString() + suffix);
    }

    /**
     * Queries the whole URI and reads the column from the first row only. String and Long are the
     * only return classes handled; any other class gives null. IllegalStateException or
     * NullPointerException is logged and also gives null.
     */
    public static Object queryColumn(ContentResolver cr, Uri u, String colName, Class<?> returnClass) {
        Object o = null;
        try {
            Cursor c = cr.query(u, null, null, null, null);
            if(c != null) {
                if(c.moveToFirst()) {
                    int iIndex = c.getColumnIndex(colName);
                    if(iIndex == -1) {
                        Logger.error("Utils", "gffc: " + u + ": `no column index for " + colName);
                    } else {
                        if(returnClass.equals(String.class)) {
                            o = c.getString(iIndex);
                        } else if(returnClass.equals(Long.class)) {
                            o = c.getLong(iIndex);
                        }
                    }
                }
                c.close();
            }
        } catch (IllegalStateException e) {
            Logger.logThrowable("Utils", "getFirstCursorColumn: " + u, e);

        } catch (NullPointerException e) {
            Logger.logThrowable("Utils", "getFirstCursorColumn: " + u, e);
        }
        return o;
    }


    public static String queryStringColumn(ContentResolver cr, Uri uri, String colName) {
        return (String) queryColumn(cr, uri, colName, String.class);
    }

    /**
     * Takes the extension from a file URL and falls back to getFileExtension when MimeTypeMap
     * finds none. html, csv and txt get fixed answers; any other extension is looked up in
     * MimeTypeMap, then again in lower case, and may still give null.
     */
    public static String getMimeType(File f) {

        String s = "file://"+f.toString();

        String ext = MimeTypeMap.getFileExtensionFromUrl(s);
        if (TextUtils.isEmpty(ext)) {
            ext = getFileExtension(s, false);
        }
        if(ext.equals("html")) {
            return "text/html";
        } else if(ext.equals("csv")){
            return "text/csv";
        } else if(ext.equals("txt")){
            return "text/*";
        }

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String mt = mime.getMimeTypeFromExtension(ext);

        if (TextUtils.isEmpty(mt)) {
            // try lowercase version
            mt = mime.getMimeTypeFromExtension(ext.toLowerCase());
        }

        return mt;
    }

    /**
     * Returns the text after the last dot only if it is one to four characters long and the dot is
     * neither the first nor the last character: "song.mp3" gives "mp3", or ".mp3" with includeDot,
     * while "data.backup", ".bashrc" and "file." all give an empty string.
     */
    public static String getFileExtension(String fileName, boolean includeDot) {
        final int maxSepLen = 4;
        final String nullRet = "";
        int nameLen = fileName.length();
        int lastSepPos = fileName.lastIndexOf(".");
        if(lastSepPos <= 0 || lastSepPos == fileName.length()-1)
            return nullRet;

        int sepLen = nameLen - lastSepPos - 1;
        if(sepLen > maxSepLen) return nullRet;

        int dotPos = lastSepPos + (includeDot ? 0 : 1);
        return fileName.substring(dotPos);
    }


    /**
     * Both preference files are private to the app; getPrefs holds settings such as the "sHapt"
     * flag read by isHapticEnabled.
     */
    public static SharedPreferences getPrefs(Context cx) {
        return cx.getSharedPreferences(Constants.actionPreffy, Context.MODE_PRIVATE);
    }
    public static SharedPreferences getDsclPrefs(Context cx) {
        return cx.getSharedPreferences(Constants.actionStatey, Context.MODE_PRIVATE);
    }

    /**
     * Vibrates whatever the haptic preference says.
     */
    static public void vibrate(Context cx, long millis) {
        vibrateIf(cx, millis, false);
    }

    /**
     * With requireHaptic, vibration happens only if the "sHapt" preference, true by default, is
     * set. Any running vibration is cancelled first, so the new length counts from now instead of
     * overlapping the old one.
     */
    public static void vibrateIf(Context context, long vibLenMillis, boolean requireHaptic) {
        if(!requireHaptic || isHapticEnabled(context)) {

            Vibrator v = (Vibrator) BluetoothCompat.getSystemServiceSafely(context, Context.VIBRATOR_SERVICE, "Utils", "vib");
            if (v != null) {
                // cancel any in-progress vibrations
                v.cancel();

                v.vibrate(vibLenMillis);
            }
        }
    }

    /**
     * False when the vibrator service is unavailable; otherwise the value of Vibrator.hasVibrator.
     */
    public static boolean hasVibrator(Context cx) {
        boolean ret = false;
        Vibrator v = (Vibrator) BluetoothCompat.getSystemServiceSafely(cx, Context.VIBRATOR_SERVICE, "Utils", "haveVib");
        if (v == null)
            ret = false;
        else
            ret = true & v.hasVibrator();
        return ret;
    }

    /**
     * Pads single digits with a leading zero: 7 gives "07", 12 gives "12".
     */
    public static String padTwoDigits(int n) {
        return n > 9 ? Integer.toString(n) : "0" + Integer.toString(n);
    }




    /**
     * A receiver is enabled only if some saved entry needs it: a value of "block" turns on the
     * blocker, and any other value turns on the rewriter. With delay set, the entries aren't read
     * and both stay disabled. Below API 16 the receivers' own static flags are set instead of
     * their component state.
     */
    public static void updateCallReceivers(Context cx, boolean delay, String calledFrom) {
        SharedPreferences prefs = cx.getSharedPreferences(Constants.actionBlocky, Context.MODE_PRIVATE);

        int rewriteState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        int blockState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

        if (!delay) {
            Map<String, ?> numbers = prefs.getAll();
            for (Map.Entry<String, ?> entry : numbers.entrySet()) {
                if (entry.getValue().equals("block")) {
                    blockState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                } else {
                    rewriteState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
                }
            }
        }

        if (isBeforeJellyBean()) {
            ReceiverStaticCallRewriter.setEnabled(rewriteState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
            ReceiverStaticCallBlocker.setEnabled(blockState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        } else {
            PackageUtil.setComponentState(cx, ReceiverStaticCallRewriter.class.getName(), rewriteState);
            PackageUtil.setComponentState(cx, ReceiverStaticCallBlocker.class.getName(), blockState);
        }
    }




    /**
     * Formats the message with its arguments first, then shows it under the word_error title
     * through the titled toast used by showMessageDialog.
     */
    public static void showFormattedError(Context cx, String err, Object... args) {
        showMessageDialog(cx,
                ResourceStrings.getFormattedString(cx, R.string.word_error),
                formatMessage(err, args), Toast.LENGTH_LONG);
    }
    public static void showFormattedErrorRes(Context c, int resId, Object... args) {
        showFormattedError(c, ResourceStrings.getFormattedString(c, resId), args);
    }

    public static void showTitledMessageRes(Context cx, int resIdTitle, int resIdMessage, int toastType) {
        showMessageDialog(cx, ResourceStrings.getFormattedString(cx, resIdTitle), ResourceStrings.getFormattedString(cx, resIdMessage), toastType);
    }

    /**
     * Shows the title and message as a custom toast with the default icon; toastType is passed on
     * as the toast duration.
     */
    public static void showMessageDialog(Context cx, String title, String message, int toastType) {
        showImageToast(cx, title, message, null, toastType);
    }

    /**
     * Inflates the toastwithimage layout on the calling thread and passes only the show call to
     * RxUtils.runOnMainThread. The icon comes from the ActionIcon when it loads; if there is none,
     * or loading throws, the default status bar icon is used. If the layout has no text view,
     * nothing is shown and a warning is logged.
     */
    public static void showImageToast(Context cx, String title, String text, ActionIcon ai, int duration) {
        com.fenvolia.taskerm.toast.CustomToast t = new com.fenvolia.taskerm.toast.CustomToast(cx, new Toast(cx));
        LayoutInflater inflater = (LayoutInflater) BluetoothCompat.getSystemServiceSafely(cx, Context.LAYOUT_INFLATER_SERVICE, "Utils", "flashIT");
        View layout = inflater.inflate(R.layout.toastwithimage, null);
        TextView tv = (TextView) layout.findViewById(R.id.text);
        if(tv != null) {

            tv.setText(text);

            ImageView iv = (ImageView) layout.findViewById(R.id.icon);

            Drawable d = null;

            if(ai != null) {
                try {
                    d = ai.loadDrawable(cx);
                } catch (Exception e) {
                }
            }

            if(d == null) {
                iv.setImageResource(com.fenvolia.taskerm.util.ContextUtils.getDefaultStatusBarIcon(cx));
            } else {
                iv.setImageDrawable(d);
            }
            TextView tvTitle = (TextView) layout.findViewById(R.id.title);
            tvTitle.setText(title);
            t.setView(layout);
            t.setDuration(duration);
            com.fenvolia.taskerm.rx.RxUtils.runOnMainThread(t::show);
        } else {
            Logger.warn("Utils", "Can't show flashImageToast. TextView is null");
        }
    }


    /**
     * s must be non-null whenever the array has elements, since matching calls s.equals; a null
     * array counts as not found.
     */
    public static boolean containsString(String s, String[] as) {
        return findStringIndex(s, as) != -1;
    }
    /**
     * Linear search returning the first matching index, or -1.
     */
    public static int findStringIndex(String s, String[] as) {
        int idx = -1;
        if (as != null) {
            for (int i = 0; i < as.length; i++) {
                if (s.equals(as[i])) {
                    idx = i;
                    break;
                }
            }
        }
        return idx;
    }

    public static int indexOfInt(int n, int[] an) {
        int idx = -1;
        if (an != null) {
            for (int i = 0; i < an.length; i++) {
                if (n == an[i]) {
                    idx = i;
                    break;
                }
            }
        }
        return idx;
    }
    /**
     * Matching calls o.equals, so o must not be null while the list has elements; a null list
     * gives -1.
     */
    public static int indexOfObject(Object o, List<?> l) {
        int idx = -1;
        if (l != null) {
            for (int i = 0; i < l.size(); i++) {
                if (o.equals(l.get(i))) {
                    idx = i;
                    break;
                }
            }
        }
        return idx;
    }
    /**
     * Unboxes each element and compares values, so Integer instances that are not the same object
     * still match.
     */
    public static int indexOfIntInList(int n, List<Integer> l) {
        int idx = -1;
        if (l != null) {
            for (int i = 0; i < l.size(); i++) {
                if (n == l.get(i).intValue()) {
                    idx = i;
                    break;
                }
            }
        }
        return idx;
    }


    /**
     * Moves f into d under the same name by renaming; returns null when File.renameTo fails, which
     * can happen across mount points.
     */
    public static final File moveFileInto(File f, File d) {
        String name = f.getName();
        File fMoved = new File(d, name);

        return f.renameTo(fMoved) ? fMoved : null;
    }

    public static String stripStoragePath(String path) {
        return stripStorageRoot(path, false);
    }
    /**
     * Strips the external storage root from the start of path. The root is used as a regular
     * expression. With retainSlash false the separator after it is optional, so with a root of
     * /sdcard both "/sdcard/a/b" and "/sdcard" are stripped, to "a/b" and "". With retainSlash
     * true only "/sdcard/a/b" matches.
     */
    public static String stripStorageRoot(String path, boolean retainSlash) {
        final String pad = "^" + Environment.getExternalStorageDirectory().toString() + File.separator;
        final String rep = retainSlash ? pad : pad + "?";
        return path.replaceFirst(rep, "");
    }

    /**
     * Gives a relative file when f lies under external storage, otherwise f's path unchanged.
     */
    public static File relativeToStorage(File f) {
        return new File(stripStoragePath(f.toString()));
    }

    /**
     * Parses decimal text; null or text that doesn't parse gives null, so "12" gives 12 and "12.0"
     * gives null.
     */
    public static Integer parseIntOrNull(String s) {
        if (s == null) return null;
        try {
            return new Integer(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Parses base-16 digits without a prefix: "ff" gives 255, while "0xff" fails and gives null.
     */
    public static Integer parseHexIntOrNull(String s) {
        if (s == null) return null;
        Integer n = null;
        try {
            n = Integer.parseInt(s, 16);
        } catch (NumberFormatException e) {
            // ignore
        }
        return n;
    }

    /**
     * A null string also gives null, because Long.parseLong reports null as a
     * NumberFormatException.
     */
    public static Long parseLongOrNull(String s) {
        Long l = null;
        try {
            l = Long.parseLong(s);
        } catch (NumberFormatException e) {
        }
        return l;
    }


    /**
     * Shows at most max fraction digits and no trailing zeros, and turns a comma decimal separator
     * from the default locale into a dot: 2.50 with max 2 gives "2.5", and 3.0 gives "3".
     */
    public static String formatDecimal(double d, int max) {
        DecimalFormat df = new DecimalFormat("0.#");
        df.setMaximumFractionDigits(max);
        return df.format(d).replace(",", ".");
    }

    public static Float parseFloatOrNull(String s) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
    public static Double parseDoubleOrNull(String s) {
        Double d = null;
        try {
            d = new Double(s);
        } catch (NumberFormatException e) {
            // ignore
        }
        return d;
    }

    /**
     * Checks whether the service is running before stopping it, so the warning toast appears only
     * when a running service could not be stopped.
     */
    public static void stopServiceClass(Context c, Class<?> cls) {
        String name = cls.getName();
        boolean running = isServiceRunning(c, name);
        boolean stopped = c.stopService(new Intent(c, cls));
        if (!stopped && running) {
            Logger.warn("Utils", "failed to stop service when running");

            showWarning(c, ResourceStrings.getFormattedString(c, R.string.warn_fail_stop_service) + cls.getSimpleName());
        }

    }

    /**
     * Scans up to 9999 running services and accepts a match only in this app's package and in this
     * process, so the same class running in another process counts as not running. A null context,
     * a missing ActivityManager or any exception gives false.
     */
    public static boolean isServiceRunning(Context cx, String className) {
        boolean ret = false;
        if(cx != null) {
            ActivityManager am = (ActivityManager) BluetoothCompat.getSystemServiceSafely(cx, Context.ACTIVITY_SERVICE, "Utils", "sr");
            String pname = cx.getPackageName();
            if (am == null) {
                Logger.error("Utils", ResourceStrings.getFormattedString(cx, R.string.err_no_activity_manager));
            } else {
                try {
                    List<ActivityManager.RunningServiceInfo> runningServices = am.getRunningServices(9999);
                    for (int i = 0; i < runningServices.size(); i++) {
                        ActivityManager.RunningServiceInfo si = runningServices.get(i);
                        ComponentName comp = si.service;
                        if (comp.getClassName().equals(className)) {
                            if (comp.getPackageName().equals(pname)) {
                                // make sure is in this process
                                if (si.pid == android.os.Process.myPid()) {
                                    ret = true;
                                    break;
                                } else {
                                    Logger.debug("Utils", "found service " + className + " in another process!");
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    Logger.logThrowable("Utils", "Could not get running services", e);
                }
            }
        }
        return ret;
    }

    public static String joinWithComma(String[] as) {
        return joinStrings(as, ",");
    }
    /**
     * A null array gives "<null>". A separator is added only when output already exists, so empty
     * leading elements leave no separators: {"", "b"} gives "b".
     */
    public static String joinStrings(String[] as, String separator) {
        StringBuilder sb = new StringBuilder();
        if (as == null) {
            sb.append("<null>");
        } else {
            for (String s : as) {
                if (sb.length() > 0)
                    sb.append(separator);
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /**
     * Returns null for a null list rather than an empty array.
     */
    public static String[] toStringArray(List<String> lsCats) {
        String[] ret = null;
        if (lsCats != null) {
            ret = new String[lsCats.size()];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = lsCats.get(i);
            }
        }
        return ret;
    }
    /**
     * Uses each element's toString, so no element may be null.
     */
    public static String[] toStringArrayAny(List<?> l) {
        String[] asRet = new String[l.size()];
        for(int i=0; i<asRet.length; i++) {
            asRet[i] = l.get(i).toString();
        }
        return asRet;
    }

    public static int[] toIntArray(List<Integer> l) {
        int[] ret = new int[l.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = l.get(i).intValue();
        }
        return ret;
    }


    /**
     * type -1 accepts any network type; otherwise only networks whose getType equals type count.
     * Returns true at the first connected match.
     */
    public static boolean isNetworkConnected(Context cx, int type) {
        boolean ret = false;
        ConnectivityManager cm = (ConnectivityManager) BluetoothCompat.getSystemServiceSafely(cx, Context.CONNECTIVITY_SERVICE, "Utils", "haveNet");
        if (cm == null) {
            Logger.error("Utils", "no connectivity manager");
        } else {
            NetworkInfo[] nis = cm.getAllNetworkInfo();
            if (nis == null) {
                Logger.debug("Utils", "haveNetwork: no network info");
            } else {
                for (int i = 0; i < nis.length; i++) {
                    NetworkInfo ni = nis[i];
                    int niType = ni.getType();
                    boolean internet = type == -1 || type == niType;
                    if (internet && ni.isConnected()) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }
    /**
     * Computes the percentage from the "level" and "scale" extras with integer division: level 37
     * and scale 50 give 74. A null bundle, a missing or negative level, or a missing or zero scale
     * gives -1.
     */
    public static int getBatteryPercent(Bundle b) {
        int ret = -1;
        int level = -1;
        int scale = -1;

        if(b == null) return ret;

        level = b.getInt("level", -1);
        scale = b.getInt("scale", -1);

        if(level >= 0 && scale > 0) {
            ret = (level * 100 ) / scale;
        }

        return ret;
    }

    public static String formatIpAddress(int ip) {
        int[] an = {
                ip>>0 & 0xff, ip>>8 & 0xff, ip >>16 & 0xff, ip>>24 & 0xff
        } ;
        return an[0] + "." + an[1] + "." + an[2] + "." + an[3];
    }

    /**
     * flags below zero become SHOW_IMPLICIT. A negative delay acts at once, zero posts to the
     * view's queue for the next message loop, and a positive delay posts after that many
     * milliseconds.
     */
    public static void setSoftKeyboardVisible(final Context cx, final EditText et, final boolean fShow, int flags, long delay) {
        InputMethodManager imm = (InputMethodManager) BluetoothCompat.getSystemServiceSafely(cx, Context.INPUT_METHOD_SERVICE, "Utils", "shsf");
        final int theFlags;
        if(flags < 0) {
            flags = InputMethodManager.SHOW_IMPLICIT;
        }
        // The final copy is needed because the anonymous Runnable can only capture effectively
        // final locals, and flags is reassigned above.
        theFlags = flags;
        if(imm != null) {
            if(delay < 0) {
                // immediate
                if(fShow) {
                    imm.showSoftInput(et, flags);
                } else {
                    imm.hideSoftInputFromWindow(et.getWindowToken(), flags);
                }
            } else {
                Runnable action = new Runnable() {
                    public void run() {
                        if(fShow) {
                            imm.showSoftInput(et, theFlags);
                        } else {
                            imm.hideSoftInputFromWindow(et.getWindowToken(), theFlags);
                        }
                    }
                };
                if(delay == 0) {
                    et.post(action);        // next message loop
                } else {
                    et.postDelayed(action, delay);
                }
            }
        }
    }

    /**
     * True only when the configuration reports the hard keyboard as not hidden.
     */
    public static boolean isHardKeyboardShowing(Context context) {
        boolean hardShowing = false;
        Resources res = context.getResources();
        if (res == null) {
            Logger.error("Utils", "hardKeyboardShowing: no resources");
        } else {
            if (res.getConfiguration().hardKeyboardHidden
                    == Configuration.HARDKEYBOARDHIDDEN_NO)
                hardShowing = true;
        }
        return hardShowing;
    }

    // only if hard kb not showing
    public static boolean toggleSoftKeyboard(Context c) {
        // Returns false only when the input method service is missing; while a hard keyboard is
        // showing nothing is toggled and the result is still true.
        boolean ok = true;
        if(!isHardKeyboardShowing(c)) {
            InputMethodManager im = (InputMethodManager) BluetoothCompat.getSystemServiceSafely(c, Context.INPUT_METHOD_SERVICE, "Utils", "ssk");
            if (im == null) {
                ok = false;
            } else {
                im.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
        return ok;
    }


    /**
     * An IndexOutOfBoundsException from setSelection is swallowed and the cursor stays where it
     * was.
     */
    public static void moveCursorToEnd(EditText et) {
        if(et.length() > 0) {
            try {
                et.setSelection(et.length());
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }
    /**
     * Returns an empty string for a null view or null text, never null.
     */
    public static String getTrimmedText(TextView tv) {
        if(tv != null) {
            CharSequence cs = tv.getText();
            if (cs != null) {
                return cs.toString().trim();
            }
        }
        return "";
    }

    /**
     * Lower-case extensions only, and getFileExtension doesn't change case, so "SONG.MP3" isn't
     * counted as audio.
     */
    private static final Set<String> audioExtensions = new HashSet<String>();
    static {
        audioExtensions.add("mp3");
        audioExtensions.add("wma");
        audioExtensions.add("au");
        audioExtensions.add("mid");
        audioExtensions.add("midi");
        audioExtensions.add("mp2");
        audioExtensions.add("ogg");
        audioExtensions.add("wav");
        audioExtensions.add("3gp");
        audioExtensions.add("amr");
        audioExtensions.add("m4a");

    }

    /**
     * Collects the files in dir first, sorted, then expands subdirectories depth-first in listing
     * order, appending each subtree after them. currentCount is what the caller has already
     * gathered: a level stops adding files once its own count plus currentCount reaches maxFiles,
     * and stops expanding subdirectories once it holds maxFiles.
     */
    public static List<File> listMusicFiles(File dir, boolean recurse, boolean musicOnly, int maxFiles, int currentCount) {
        List<File> lsFiles = new ArrayList<File>();
        List<File> lsDirsToExpand = new ArrayList<File>();
        try {
            if (dir != null) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File f = files[i];
                        if (f.isDirectory()) {
                            if (recurse)
                                lsDirsToExpand.add(f);
                        } else {
                            if (!musicOnly || audioExtensions.contains(getFileExtension(f.getName(), false))) {
                                lsFiles.add(f);
                                if (lsFiles.size() + currentCount >= maxFiles) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch ( NullPointerException e) {
            Logger.logThrowable("Utils", "listMusicFilesRec: " + dir, e);
        }

        Collections.sort(lsFiles);

        // now go through directories in sequence, filling out result list

        for(File f : lsDirsToExpand) {
            if(lsFiles.size() >= maxFiles) {
                break;
            }
            // Passes the count gathered at this level so the nested call can stop early.
            lsFiles.addAll(listMusicFiles(f, true, musicOnly, maxFiles, lsFiles.size()));
        }

        return lsFiles;
    }

    /**
     * Copies element by element, so the result is a new array independent of ab.
     */
    public static boolean[] copyBooleanArray(boolean[] ab) {
        boolean[] aRet = new boolean[ab.length];
        for(int i=0; i<ab.length; i++) {
            aRet[i] = ab[i];
        }
        return aRet;
    }

    /**
     * Below 2484 the channel is computed in steps of 5 from 2412: 2437 gives (2437 - 2412) / 5 + 1
     * = 6, and anything under 2412 gives 0. From 2484 up, the value must exactly equal an entry of
     * channelFrequencies, whose index picks the number from channelNumbers; no match gives 0.
     */
    public static int frequencyToChannel(float frequency) {
        int channel = 0;
        if(frequency < 2484) {
            if(frequency >= 2412) {
                channel = (((int)frequency) - 2412) / 5 + 1;
            }
        } else {
            for(int i=0; i<channelFrequencies.length; i++) {
                if(channelFrequencies[i] == frequency) {
                    channel = channelNumbers[i];
                    break;
                }
            }
        }
        return channel;
    }

    // tries to get external storage file for writing
    // creates intermediate dirs if needed
    public static File getExternalFile(String sFname, boolean mkdir) {
        // Returns null when storage isn't mounted or the file doesn't exist afterwards. With mkdir
        // the app folder is created and the target itself is made a directory holding a .nomedia
        // file, so this suits directory paths such as getTmpDir's.
        File file = null;
        File d = getExternalStorageDir();
        if(d != null) {
            File externalDir = getAppStorageDir();
            if(mkdir) ensureDir(externalDir);

            File f = new File(externalDir, sFname);
            if(mkdir) mkdirIfNeeded(f, true);
            if(f.exists()) {
                file = f;
            }
        }
        return file;
    }

    /**
     * Creates cache/tmp under the app folder when needed; null when external storage is
     * unavailable.
     */
    public static File getTmpDir() {
        return getExternalFile("cache/tmp", true);
    }

    public static boolean ensureDir(File dir) {
        return mkdirIfNeeded(dir, false);
    }
    // false on error
    public static boolean mkdirIfNeeded(File dir, boolean noMedia) {
        // True when the directory already exists or mkdirs creates it. The .nomedia marker is
        // written only into a newly created directory, and a failure to write it doesn't change
        // the result.
        boolean ret = false;
        if(dir == null) {
            Logger.error("Utils", "mkdirIfNeeded: null file");
        } else {
            if(dir.exists()) {
                ret = true;
            } else {
                if(dir.mkdirs()) {
                    ret = true;
                    if(noMedia) {
                        createFile(new File(dir, ".nomedia"));
                    }

                } else {
                    Logger.error("Utils", "mkdirIfNeeded: failed to create dir: " + dir);
                        ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * Built from the external storage root and Constants.folderName, whether or not storage is
     * mounted.
     */
    public static File getAppStorageDir() {
        File sd = Environment.getExternalStorageDirectory();
        return new File(sd, Constants.folderName);
    }


    /**
     * Turns the code into a setting name through ActionInfoUtil.getCodeName and reads that name as
     * a system int.
     */
    public static int getSettingIntByKey(ContentResolver cr, int callMsg) {
        return getSystemIntSetting(cr, ActionInfoUtil.getCodeName(callMsg));
    }

    /**
     * Only a missing setting counts as absent; the value itself is ignored.
     */
    public static boolean hasSystemSetting(ContentResolver cr, String name) {
        try {
            Settings.System.getInt(cr, name);
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
        return true;
    }

    // ContentResolver cr: context.getContentResolver()
    // name: like "screen_brightness"
    // note: must query Global if not System to get airplane mode
    public static int getSystemIntSetting(ContentResolver cr, String name) {
        // -1 marks a setting that couldn't be read.
        int ret = -1;
        if(name == null) return ret;

        try {
            // The airplane mode key is read from the global table when that API exists; every
            // other key, and that one without the API, is read from the system table.
            ret = (name.equals("airplane_mode_on")
                    && Mirror.GlobalSettingsApi.hasGetInt())
                    ? Mirror.GlobalSettingsApi.getGlobalInt(cr, name)
                    : Settings.System.getInt(cr, name);
        } catch (Settings.SettingNotFoundException e) {
            Logger.error("Utils", "getIntSetting: setting not found: " + name);
        } catch(Exception e) {
            Logger.error("Utils", "getIntSetting: global setting not found: " + name);
        }


        // A missing brightness mode is retried under "screen_auto"; the retry can't recurse again
        // because that name isn't tested here.
        if(ret == -1) {
            if(name.equals("screen_brightness_mode")) {
                ret = getSystemIntSetting(cr, "screen_auto");
            }
        }

        return ret;
    }

    // ContentResolver cr: context.getContentResolver()
    // name: like "network_preference"
    public static int getSecureIntSetting(ContentResolver cr, String name) {
        // Returns -1 when the secure setting doesn't exist.
        int ret = -1;
        try {
            ret = Settings.Secure.getInt(cr, name);
        } catch (Settings.SettingNotFoundException e) {
            Logger.error("Utils", "getSecureIntSetting: setting not found: " + name);
        }
        return ret;
    }

    /**
     * Returns null when the setting is absent.
     */
    public static String getSecureStringSetting(ContentResolver cr, String name) {
        return Settings.Secure.getString(cr, name);
    }

    /**
     * Replaces every character other than letters, digits and dots with an underscore and keeps
     * the length: "my file#1.txt" becomes "my_file_1.txt".
     */
    public static String sanitizeName(String nin) {
        StringBuilder nout = new StringBuilder(nin.length());
        for(int i=0; i<nin.length(); i++) {
            char c = nin.charAt(i);
            if(Character.isLetterOrDigit(c) || c == '.') {
                nout.append(c);
            } else {
                nout.append("_");
            }
        }
        return nout.toString();
    }

    /**
     * Computes hash * 31 + c as (hash << 5) - hash + c with int overflow, the same arithmetic as
     * String.hashCode: "ab" gives 97 * 31 + 98 = 3105.
     */
    static public int javaHashCode(String key) {
        int hash = 0;

        for (int i=0; i<key.length(); i++) {
            hash = (key.charAt(i) + (hash << 5) - hash);
        }
        return hash;
    }
    /**
     * Weights each char by its index, so the first char never counts: "ab" gives 97 * 0 + 98 * 1 =
     * 98, and "ba" gives 97.
     */
    static public int positionalCharSum(String key) {
        int sum = 0;
        for (int i=0; i<key.length(); i++) {
            sum += key.charAt(i) * i;
        }
        return sum;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Sends a broadcast with a fixed action and the stream type as an int extra.
     */
    public static void broadcastVolumeUpdate(Context cx, int streamType) {
        final String action = "org.openintents.audio.action_volume_update";
        final String extra = "org.openintents.audio.extra_stream_type";
        Intent i = new Intent(action);
        i.putExtra(extra, streamType);
        cx.sendBroadcast(i);
    }



    // experimental build if first char is X
    public static boolean isExperimentalBuild() { return "5.9.3.beta.6".charAt(0) == 'X'; }

    /**
     * Builds a fixed product token, a slash and the build string, then appends " (Android/",
     * Build.VERSION.RELEASE and ")" when includeAndroid is true.
     */
    public static String getUserAgent(boolean includeAndroid) {
        StringBuilder sb = new StringBuilder();

        sb.append("Tasker/");
        sb.append("5.9.3.beta.6");

        if(includeAndroid) {
            sb.append(" (Android/");
            sb.append(Build.VERSION.RELEASE);
            sb.append(')');
        }
        return sb.toString();
    }

    /**
     * allowMultiline clears all filters. Otherwise the filter turns any source text into "" and
     * answers a pure deletion, where the source is empty, with the removed range of dst, which
     * puts that text back.
     */
    static public void setInputFilter(EditText tv, boolean allowMultiline) {
        if(allowMultiline) {
            tv.setFilters(new InputFilter[]{});
        } else {
            InputFilter filter = new InputFilter() {
                public CharSequence filter(CharSequence src, int start,
                                           int end, Spanned dst, int dstart, int dend) {
                    if (src.length() < 1) { return dst.subSequence(dstart, dend); }
                    return "";
                }

            };
            tv.setFilters(new InputFilter[]{ filter });
        }
    }

    /**
     * Encodes as UTF-8 form data, so a space becomes "+"; if the encoding is reported unsupported,
     * the input comes back unchanged.
     */
    static public String urlEncode(String s) {
        try {
            s = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.logThrowable("Utils", "encodingWrapper", e);
        }

        return s;
    }

    /**
     * Reverses urlEncode: "+" becomes a space and percent escapes are decoded as UTF-8.
     */
    static public String urlDecode(String s) {
        try {
            s = URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.logThrowable("Utils", "decodingWrapper", e);
        }
        return s;
    }



    /**
     * Hidden views use GONE, so they take no layout space.
     */
    static public void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the rows in order and returns colValue from the first row whose colKey string equals
     * key; null when no row matches or the cursor reports a bad state.
     */
    static public String queryValueWhere(ContentResolver cr, Uri uriTable, String colKey,String key, String colValue) {
        Cursor c = null;
        String sVal = null;
        try {
            c = cr.query(uriTable, null, null, null, null);
            if(c != null) {
                int idxColValue = c.getColumnIndex(colValue);
                int idxColId = c.getColumnIndex(colKey);
                while(c.moveToNext()) {
                    String sCur = c.getString(idxColId);
                    if(key.equals(sCur)) {
                        sVal =c.getString(idxColValue);
                        break;
                    }
                }
                c.close();
            }
        } catch (IllegalStateException e) {

        } finally {
            if(c != null) c.close();
        }
        return sVal;
    }

    public static boolean isEmpty(Collection<?> cs) {
        return cs == null || cs.size() == 0;
    }
    public static boolean isEmptyArray(Object[] a) {
        return a == null || a.length == 0;
    }

    /**
     * Targets the system settings app's widget provider component by its explicit name.
     */
    public static Intent getAppWidgetSettingsIntent() {
        Intent i = new Intent();
        i.setComponent(new ComponentName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider"));
        i.addCategory( Intent.CATEGORY_ALTERNATIVE);
        return i;
    }

    public static String joinSpaces(List<String> ls) {
        return joinList(ls, ' ');
    }

    /**
     * A null list gives "null" and null elements are written as "null"; the separator goes in only
     * once output exists.
     */
    public static String joinList(List<?> ls, char separator) {
        StringBuilder sb = new StringBuilder();
        if(ls == null) return "null";
        for(Object o : ls) {
            if(sb.length() != 0) {
                sb.append(separator);
            }
            sb.append(o == null ? "null" : o.toString());
        }
        return sb.toString();
    }

    /**
     * A null set gives an empty list, not null.
     */
    public static ArrayList<String> toArrayList(Set<String> s) {
        ArrayList<String> list = new ArrayList<String>();
        if(s != null) {
            for (Object o : s) {
                list.add((String) o);
            }
        }
        return list;
    }


    public static int getDisplayWidth(Context cx, int fallback) {
        return getDisplayDimension(cx, true, fallback);
    }

    public static int getDisplayHeight(Context cx, int fallback) {
        return getDisplayDimension(cx, false, fallback);

    }

    /**
     * Uses Display.getSize, which can leave out system decoration areas, and returns fallback when
     * the window service is missing or a dimension of 0 comes back.
     */
    private static int getDisplayDimension(Context cx, boolean width, int fallback) {
        int dim = 0;
        WindowManager wm = (WindowManager) BluetoothCompat.getSystemServiceSafely(cx, Context.WINDOW_SERVICE, "Utils", "sdwh");
        if(wm != null) {
            Point p = new Point();
            wm.getDefaultDisplay().getSize(p);
            dim = width ? p.x : p.y;
        }
        if(dim == 0) dim = fallback;
        return dim;
    }



    /**
     * These metrics all start at -1, meaning not recorded yet; initDensity and recordScreenMetrics
     * fill them in.
     */
    private static float density = -1;
    private static float screenWidth = -1;
    private static float screenHeight = -1;
    private static float xdpi = -1;
    private static float ydpi = -1;

    /**
     * Parallel to channelNumbers: the entry at index i maps to the channel number at the same
     * index; frequencyToChannel uses it for exact matches only.
     */
    private static float[] channelFrequencies = new float[]{ 3657.5f, 3660.0f, 3662.5f,3665.0f, 3667.5f, 3670.0f, 3672.5f, 3675.0f, 3677.5f, 3680.0f, 3682.5f, 3685.0f, 3687.5f, 3690.0f, 3692.5f, 4915.0f, 4920.0f, 4925.0f, 4935.0f, 4940.0f, 4945.0f, 4960.0f, 4980.0f, 5035.0f, 5040.0f, 5045.0f, 5055.0f, 5060.0f, 5080.0f, 5170.0f, 5180.0f, 5190.0f, 5200.0f, 5210.0f, 5220.0f, 5230.0f, 5240.0f, 5260.0f, 5280.0f, 5300.0f, 5320.0f, 5500.0f, 5520.0f, 5540.0f, 5560.0f, 5580.0f, 5600.0f, 5620.0f, 5640.0f, 5660.0f, 5680.0f, 5700.0f, 5745.0f, 5765.0f, 5785.0f, 5805.0f, 5825.0f };
    private static int[] channelNumbers = new int[] { 131, 132, 132, 133, 133, 134, 134, 135, 135, 136, 136, 137,137, 138, 138, 183, 184, 185, 187, 188, 189, 192, 196, 7, 8, 9, 11, 12, 16, 34, 36, 38, 40, 42, 44, 46, 48,52, 56, 60, 64, 100, 104, 108, 112, 116, 120, 124, 128, 132, 136, 140, 149, 153, 157, 161, 165 };

    /**
     * Scales 0..255 to 0..1: 255 gives 1.0 and 51 gives 0.2; values above 255 are clamped to 1,
     * and negatives give 0.
     */
    public static float channelToFloat(int i) {
        float f = 0.0f;
        if(i >= 0) {
            if(i > 255) {
                f = 1.0f;
            } else {
                f = (float) ((float)i / 255.0f);
            }
        }
        return f;
    }

    /**
     * Any other action gives "?".
     */
    public static String getTouchActionName(int action) {
        String s = "?";
        if (action == KeyEvent.ACTION_DOWN)
            s = "down";
        else if (action == KeyEvent.ACTION_UP)
            s = "up";
        else if (action == KeyEvent.ACTION_MULTIPLE)
            s = "mult";
        return s;
    }

    /**
     * True when any installed provider resolves for the authority.
     */
    public static final boolean hasContentProvider(PackageManager pm, String auth) {
        return pm.resolveContentProvider(auth, 0) != null;
    }

    /**
     * Compiled on first use by parseFirstDouble and parseFirstLong, then reused.
     */
    static Pattern decimalPattern = null;
    static Pattern integerPattern = null;

    /**
     * False when the sensor service is missing or there is no default sensor of that type.
     */
    public static boolean hasSensor(Context cx, int sensorType) {
        SensorManager sm = (SensorManager) BluetoothCompat.getSystemServiceSafely(cx, Context.SENSOR_SERVICE, "Utils", "haveSensor");
        return sm != null && sm.getDefaultSensor(sensorType) != null;
    }

    public static String toStringOrNull(Object o) {
        return o == null ? "<null>" : o.toString();
    }

    /**
     * Nested output starts with one tab of indent.
     */
    public static void logBundle(String s, Bundle bundle) {
        logBundleWithIndent(s, bundle, "\t");
    }

    /**
     * Does nothing unless logging is on. Each key is logged with its value's simple class name. A
     * value whose class is exactly Bundle is logged recursively with one more tab, so a Bundle
     * subclass is printed through toString instead. An exception for one key is logged and the
     * loop goes on.
     */
    private static void logBundleWithIndent(String s, Bundle bundle, String indent) {
        if(!Logger.isLoggingEnabled()) return;

        if(bundle == null) {
            if(s != null) Logger.debug("Utils", s + ": null");
            return;
        }
        if(bundle.size() > 0) {
            if(s != null) Logger.debug("Utils", s);

            Set<String> keys = bundle.keySet();
            for(String k : keys) {
                try {
                    Object v = bundle.get(k);
                    String line = indent + k + " / ";
                    if(v == null) {
                        Logger.debug("Utils", line + "null");
                        continue;
                    }
                    line += v.getClass().getSimpleName();
                    if (v.getClass().equals(Bundle.class)) {
                        Logger.debug("Utils", line + ":");
                        logBundleWithIndent(null, (Bundle)v, indent+'\t');
                    } else {
                        Logger.debug("Utils", line + " / " + toStringOrNull(v));
                    }
                } catch(Exception e) {
                    Logger.debug("Utils", e.toString());
                }
            }
        } else {
            if(s != null) Logger.debug("Utils", s + ": empty");
        }
    }

    /**
     * Maps any of three fixed package names to PackageUtil.getOwnPackageName(); every other value,
     * null included, passes through.
     */
    public static String normalizePackageName(String sPackage) {
        if(sPackage != null
                && (sPackage.equals("example.vendor.android.tasker")
                    || sPackage.equals("example.vendor.android.taskercupcake")
                    || sPackage.equals("example.vendor.android.taskerm")))
            sPackage = PackageUtil.getOwnPackageName();
        return sPackage;
    }

    /**
     * Places pos so its top sits at half the list height minus the first visible row's height: an
     * 800 px list with a 100 px first row gives an offset of 300. Does nothing while the list has
     * no children.
     */
    public static void scrollToPosition(ListView list, int pos) {
        if(list == null) return;

        int childCount = list.getChildCount();
        if(childCount > 0) {
            int viewHeight = list.getHeight();

            int lvit = (viewHeight / 2) - list.getChildAt(0).getHeight();

            list.setSelectionFromTop(pos, lvit);
        }
    }

    /**
     * Tests all three authorities without stopping early so each missing one is logged; true only
     * if all resolve.
     */
    public static boolean hasSmsMmsProviders(PackageManager pm) {
        boolean ret = true;
        if(!hasContentProvider(pm, "sms")) {
            Logger.debug("Utils", "no SMS provider");
            ret = false;
        }
        if(!hasContentProvider(pm, "mms")) {
            Logger.debug("Utils", "no MMS provider");
            ret = false;
        }

        if(!hasContentProvider(pm, "mms-sms")) {
            Logger.debug("Utils", "no MMS-SMS provider");
            ret = false;
        }

        return ret;
    }

    public static String joinWithAnd(String[] as) {
        return joinWithSeparatorArray(" AND ", as);
    }

    /**
     * Sets the data to a file: URI of the external storage root when that can be obtained;
     * otherwise the intent carries no data.
     */
    public static Intent getMediaMountedIntent() {
        Intent i = new Intent(Intent.ACTION_MEDIA_MOUNTED);

        File f = null;
        try {
            f = Environment.getExternalStorageDirectory();
        } catch (NullPointerException e) {
            e.printStackTrace();
            f = null;
        }

        if(f != null) {

            String rel = "file://" + f;

            i.setData(Uri.parse(rel));
        }

        return i;
    }

    public static void appendPath(EditText et, String sPath) {
        appendWithSeparator(et, sPath, "/");
    }

    /**
     * An empty field gets the path with no separator in front of it.
     */
    public static void appendWithSeparator(EditText et, String sPath, String separator) {
        if (et.length() > 0) {
            String patHead = Pattern.quote(separator) + "\\s*$";

            String v = et.getText().toString();

            if(!v.matches(patHead)) {
                et.append(separator);
            }
        }
        et.append(sPath);
    }

    public static void replaceText(EditText et, String sPath) {
        et.setText("");
        et.append(sPath);
    }



    /**
     * Same separator rule as joinStrings, but a null array throws instead of giving a placeholder.
     */
    public static String joinWithSeparatorArray(String separator, String[] as) {
        StringBuilder sb = new StringBuilder();
        for(String term: as) {
            if(sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(term);
        }
        return sb.toString();
    }

    public static String joinWithSeparatorList(String separator, List<String> asInput) {
        StringBuilder sb = new StringBuilder();
        for(String term: asInput) {
            if(sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(term);
        }
        return sb.toString();
    }



    /**
     * Builds a task that fetches uri into a random temporary file, moves it to file, and adds up
     * to two more steps, then queues it. Nothing is queued when no temp folder can be made or the
     * URI holds an encoded space; both cases show an error toast.
     */
    public static void queueDownload(Context cx, String taskName, Uri uri, File file, String ext, String extraUriToOpen) {
        Random random = new Random();
        File tmpDir = getTmpDir();

        if(tmpDir == null) {
            AppUtil.showFormattedErrorRes(cx, R.string.f_no_local_storage);
            return;
        }

        if(uri.toString().contains("%20")) {
            AppUtil.showFormattedErrorRes(cx, R.string.f_uris_no_spaces);
            return;
        }


        if(extraUriToOpen != null) {
            AppUtil.showMessageDialog(cx, taskName, uri.getLastPathSegment(), Toast.LENGTH_SHORT);
        }

        Task t = TaskerDataStore.newTask();
        t.setName(taskName);
        t.setPriority(51);

        uri.getHost();
        // The random int, which may be negative, becomes the temp file name inside the tmp folder,
        // e.g. "-12345".
        String ranStr = Integer.toString(random.nextInt());

        File tmpFile = new File(tmpDir, ranStr);

        // The first action gets the URI, two empty strings, the int 30, the extension and the temp
        // path; every path is passed relative to external storage.
        Action ad = new Action(118);
        ad.setStringArg(0, uri.toString());
        ad.setStringArg(2, "");
        ad.setStringArg(3, "");
        ad.setIntArg(5, 30);
        ad.setStringArg(6, ext);
        ad.setStringArg(7, relativeToStorage(tmpFile).toString());
        t.addAction(ad);

        // The second action gets the temp path as source and the destination file as target.
        Action am = new Action(400);
        am.setStringArg(0, relativeToStorage(tmpFile).toString());
        am.setStringArg(1, relativeToStorage(file).toString());
        am.setBooleanArg(2, false);
        t.addAction(am);

        // The action on the destination file is added only when ext ends with "zip".
        if(ext.endsWith("zip")) {
            Action az = new Action(422);
            az.setStringArg(0, relativeToStorage(file).toString());
            az.setBooleanArg(1, true);
            t.addAction(az);
        }

        // When extraUriToOpen is set, a last action gets that URI; the same condition earlier
        // showed a toast with the URI's last path segment.
        if(extraUriToOpen != null) {
            Action aExtra = new Action(548);
            aExtra.setStringArg(0, extraUriToOpen);
            aExtra.setBooleanArg(1, true);
            t.addAction(aExtra);
        }

        ExecuteService.queueTask(cx, t, null, null, true);
    }


    /**
     * Leaves things as they are when the id isn't found in the activity.
     */
    public static void setTextFromResource(Activity a, int idTv, int res) {
        TextView tv = (TextView) a.findViewById(idTv);

        if(tv != null) {
            CharSequence text = ResourceStrings.getFormattedString(a, res);
            tv.setText(text);
        }
    }

    public static ArrayAdapter<String> createSpinnerAdapterRes(Context cx, int resId) {
        return createSpinnerAdapter(cx, ResourceStrings.getStringArray(cx, resId));

    }
    /**
     * Uses the platform's simple spinner layouts for the closed item and for the drop-down rows.
     */
    public static ArrayAdapter<String> createSpinnerAdapter(Context cx, String[] asEntries) {
        ArrayAdapter<String> adapter= new ArrayAdapter<String>(cx, android.R.layout.simple_spinner_item, asEntries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }



    /**
     * The media session path is refused below API 23, and the receiver path is used instead. On
     * the receiver path the receiver is always unregistered first, so repeated requests don't
     * stack registrations, registered again only when requested, and its static component is
     * enabled or disabled to match. Any exception is logged, not thrown.
     */
    public static void setMediaButtonReceiver(Context cx, boolean requested, boolean allowSession) {
        try {
            Logger.debug("Utils", "grabReleaseMediaButton: " + requested + " newAPI: " + allowSession);

            String me = ReceiverStaticMediaButton.class.getName();

            if(allowSession && !isMarshmallowOrLater()) {
                Logger.error("Utils", "refusing to use new API < marshmallow");
                allowSession = false;
            }

            if(allowSession) {
                if (requested) {
                    MediaButtonSession.grabSession(cx);
                } else {
                    MediaButtonSession.releaseSession();
                }
            } else {
                ComponentName cn = new ComponentName(cx.getPackageName(), me);
                AudioManager am = (AudioManager) BluetoothCompat.getSystemServiceSafely(cx, Context.AUDIO_SERVICE, "Utils", "grmb");
                Mirror.AudioApi.unregisterMediaButtonReceiver(am, cn);

                if (requested) {
                    Mirror.AudioApi.registerMediaButtonReceiver(am, cn);
                }
                if (isBeforeJellyBean()) {
                    ReceiverStaticMediaButton.setEnabled(requested);
                } else {
                    PackageUtil.setComponentEnabled(cx, me, requested);
                }
            }
        } catch (Exception e) {
            Logger.logThrowable("Utils", "grabReleaseMediaButton", e);
        }
    }

    /**
     * Three buttons: the positive one opens a store listing through a market: URI, the neutral one
     * opens a web page, and the negative one only closes the dialog.
     */
    public static void showZoomNotInstalledDialog(final Context cx) {
        new AlertDialog.Builder(cx)
                .setMessage(ResourceStrings.getFormattedString(cx, R.string.dc_zoom_not_installed))
                .setTitle(ResourceStrings.getFormattedString(cx, R.string.dt_zoom_not_installed))
                .setPositiveButton(ResourceStrings.getFormattedString(cx, R.string.button_label_get_new_version),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cx.startActivity(
                                        new Intent(Intent.ACTION_VIEW, Uri.parse(
                                                "market://details?id=example.vendor.android.zoom")));

                            }
                        })
                .setNeutralButton(ResourceStrings.getFormattedString(cx, R.string.bl_info),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri u = Uri.parse("http://zoom.vendor.example/");
                                cx.startActivity(new Intent(Intent.ACTION_VIEW, u));
                            }
                        }
                )
                .setNegativeButton(ResourceStrings.getFormattedString(cx, R.string.button_label_ok), null)
                .show();
    }

    /**
     * Retries up to four times, sleeping 100 ms after each ArrayIndexOutOfBoundsException from
     * getState. tryCount ends as the number of attempts: success on the first try leaves 1, on the
     * third 3, and four failures give null.
     */
    public static Thread.State getThreadStateSafe(Thread t) {
        Thread.State ts = null;
        final int retries = 4;
        int tryCount;
        for(tryCount = 0; ts==null && tryCount <retries; tryCount++) {
            try {
                ts = t.getState();
            } catch (ArrayIndexOutOfBoundsException e) {
                Logger.logThrowable("Utils", "failed to get thread state", e);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                }
            }
        }
        if(ts == null) {
            Logger.debug("Utils", "getThreadState: bail out after " + tryCount + " tries");
        } else {
            if(tryCount > 1) Logger.debug("Utils", "getThreadState: succeeded on try " + tryCount);
        }
        return ts;
    }

    /**
     * Overwrites the file in place with SecureRandom bytes once per pass, reopening it each time
     * so writing starts at offset 0. The length is taken once, and the last chunk shrinks the
     * buffer to what remains, so a 20000-byte file is written as 8192, 8192 and 3616 bytes. Stops
     * at the first failing pass; the file isn't deleted, and 0 passes return true without writing.
     */
    public static boolean shredFile(File f, int passes) {
        String name = "shred2";
        long fileLen = f.length();

        SecureRandom sr = new SecureRandom();

        boolean ok = true;
        for(int pass=0; ok && pass<passes; pass++) {

            long written = 0;
            final int initBufSize = 8*1024;
            byte[] ab = new byte[initBufSize];

            try {
                RandomAccessFile rf = new RandomAccessFile(f, "rw");

                try {
                    while(written < fileLen) {

                        long need = fileLen - written;

                        if(need < initBufSize) {
                            ab = new byte[(int)need];
                        }
                        sr.nextBytes(ab);

                        rf.write(ab);

                        written += ab.length;
                    }
                } finally {
                    rf.close();
                }
            } catch(Exception e) {
                Logger.logThrowable("Utils", "wipe", e);
                ok = false;
            }
        }

        Logger.debug("Utils", name+": " + f + "/" + passes + " times: " + ok);

        return ok;
    }

    /**
     * Only a true request acts on the monitor; both cases refresh ProfileChoices.
     */
    public static void setMonitorEnabled(Context cx, boolean requested) {
        if(requested) {
            MonitorService.requestStart(cx, false);
        }

        ProfileChoices.refresh();

    }


    /**
     * Stops the monitor and ExecuteService, cancels scheduled alarms, releases the media session
     * from API 23 on, then calls ExecuteService.stopAll and TimeContext.cancelAlarms, flushes the
     * log buffer and refreshes ProfileChoices, in that order.
     */
    public static void shutdownServices(Context cx) {
        MonitorService.requestStop(cx, true);
        AppUtil.stopServiceClass(cx, ExecuteService.class);
        AlarmScheduler.cancelAll(cx);
        if(isMarshmallowOrLater()) {
            MediaButtonSession.releaseSession();
        }
        ExecuteService.stopAll(cx);
        TimeContext.cancelAlarms((AlarmManager) BluetoothCompat.getSystemServiceSafely(cx, Context.ALARM_SERVICE, "Utils", "stopTasker"));
        Logger.flushLogBuffer();
        ProfileChoices.refresh();
    }
    /**
     * The ends are ordered with min and max because the start can lie after the end when text is
     * selected backwards; with no selection both equal the cursor and the text is inserted there.
     * Any error goes to RxUtils.handleError.
     */
    public static void replaceSelectedText(Context cx, EditText et, String text) {
        int selStart = et.getSelectionStart();
        int selEnd = et.getSelectionEnd();
        try {
            et.getText().replace(Math.min(selStart, selEnd), Math.max(selStart, selEnd), text, 0, text.length());
        } catch(Throwable t) {
            com.fenvolia.taskerm.rx.RxUtils.handleError(cx, t);
        }
    }

    /**
     * Saves the selection before changing the input type and restores it afterwards; returns the
     * previous input type so the caller can switch back.
     */
    public static int applyInputType(Context cx, EditText et, int inType) {
        int curInType;
        int selStart = et.getSelectionStart();
        int selEnd = et.getSelectionEnd();
        curInType = et.getInputType();
        BluetoothCompat.setInputTypeSafely(et, inType);
        try {
            et.setSelection(selStart, selEnd);
        } catch(Throwable t) {
            com.fenvolia.taskerm.rx.RxUtils.handleError(cx, t);
        }
        return curInType;
    }

    /**
     * Returns 0 when resources or configuration are missing, otherwise Configuration.orientation.
     */
    public static int getOrientation(Context cx) {
        int ret = 0;
        Resources res = cx.getResources();
        if(res == null) {
            Logger.error("Utils", "getOrientation: no resources");
        } else {
            Configuration config = res.getConfiguration();
            if(config != null) {
                ret = config.orientation;
            }
        }
        return ret;
    }

    public static boolean isLandscapeContext(Context c) {
        return isLandscape(c.getResources());
    }

    public static boolean isLandscape(Resources res) {
        boolean ret = false;
        if(res == null) {
            Logger.error("Utils", "isLandscape: no resources");
        } else {
            ret = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return ret;
    }

    /**
     * The class must match exactly, so a value of a subclass is rejected and null returned. A
     * present key with a null value is logged and gives null; an absent key is logged only when
     * required.
     */
    public static Object getExtraOfClass(String name, Bundle extras, String key, Class<?> cls, boolean required) {
        Object o = null;

        if(extras.containsKey(key)) {
            o = extras.get(key);
            if(o == null) {
                Logger.error(name, "extra " + key + ": null");
            } else if(!o.getClass().equals(cls)) {
                Logger.error(name, "extra " + key + ": class mismatch, exected " + cls.getName() + " got " + o.getClass().getName());
                o = null;
            }
        } else {
            if(required) {
                Logger.error(name, "extra " + key + ": absent and required");
            }
        }
        return o;
    }

    /**
     * The scheme comparison is case-sensitive.
     */
    static public boolean hasScheme(Uri u, String scheme) {
        boolean ret = false;
        if(u != null) {
            String us = u.getScheme();
            if(us != null && us.equals(scheme)) {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * False when the file already exists or creation fails.
     */
    public static boolean createFile(File f) {
        boolean ret = false;
        try {
            ret = f.createNewFile();
        } catch(IOException e) {
            Logger.error("Utils", "failed to create " + f.toString());
        }
        return ret;
    }


    private static String formatCoords(int x, int y, char separator) {
        return "" + x + separator + y;
    }
    public static String formatSize(int x, int y) {
        return formatCoords(x, y, 'x');
    }
    public static String formatPair(int x, int y) {
        return formatCoords(x, y, ',');
    }

    /**
     * Writes the top-left corner, then the size: a rect from (10, 20) to (40, 60) gives "10,20
     * 30x40".
     */
    public static String formatRect(Rect r) {
        return formatPair(r.left, r.top) + " " +formatSize(r.width(), r.height());
    }

    /**
     * sum += f truncates to int after each addition, so fractions are lost per character: widths
     * 2.6 and 2.6 sum to 4, not 5.
     */
    public static int measureTextWidth(String s, Paint p) {
        int sum = 0;
        float[] af = new float[s.length()];
        p.getTextWidths(s, af);
        for(float f : af) {
            sum += f;
        }
        return sum;
    }

    /**
     * Sorts the given list in place and returns the same instance.
     */
    public static List<String> sortIgnoreCase(List<String> ls) {
        Collections.sort(ls, new Comparator<String>() {
            public int compare(String s1, String s2) {
                return s1.compareToIgnoreCase(s2);
            }
        });
        return ls;
    }

    /**
     * Sorts the array in place: an element equal to base goes first, one equal to auxBase goes
     * last, and the rest follow case-insensitive order.
     */
    public static CharSequence[] sortWithPriority(CharSequence[] seq, final String base, final String auxBase) {
        Arrays.sort(seq, (lhs, rhs) -> compareWithPriority(base, auxBase, lhs, rhs));
        return seq;
    }

    /**
     * A null element compares equal to anything. base is tested before auxBase: with base "A" and
     * auxBase "Z", comparing "A" with "Z" returns -1 and "Z" with "A" returns 1.
     */
    private static int compareWithPriority(String base, String auxBase, CharSequence lhs, CharSequence rhs) {
        if(lhs == null || rhs == null) return 0;
        String sl = lhs.toString();
        String sr = rhs.toString();
        if(base != null) {
            if (base.equals(sl)) return -1;
            if (base.equals(sr)) return 1;
        }
        if(auxBase != null) {
            if (auxBase.equals(sl)) return 1;
            if (auxBase.equals(sr)) return -1;
        }
        return sl.compareToIgnoreCase(sr);
    }

    /**
     * removeViewInLayout doesn't request a new layout, so the caller has to trigger one when
     * needed.
     */
    public static void removeViewById(ViewGroup vg, int idView) {
        vg.removeViewInLayout(vg.findViewById(idView));
    }


    /**
     * An adapter is required because the height is derived from its item count.
     */
    public static void setListHeightBasedOnChildren(ListView listView, int rowHeightPixels) {
        if (listView.getAdapter() == null) {
            Logger.error("Utils", "setListHeightBasedOnChildHeight: no adapter");
        } else {
            applyListHeight(listView, rowHeightPixels);
        }
    }

    /**
     * Height is top and bottom padding plus rowHeightPixels per item plus the divider height times
     * (items - 1) passed through scaleToDensity. With 8 px padding on each side, 3 rows of 100 px,
     * a 1 px divider and density 2: 16 + 300 + 4 = 320.
     */
    private static void applyListHeight(ListView listView, int rowHeightPixels) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int itemCount = listView.getAdapter().getCount();

        params.height = listView.getPaddingBottom() + listView.getPaddingTop() + rowHeightPixels * itemCount
                + scaleToDensity(listView.getDividerHeight() * (itemCount -1));

        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static void addHelpMenuItems(Context cx, Menu menu, int idItemHelp, int idItemGuide) {
        menu.add(Menu.NONE, idItemHelp, Menu.NONE, ResourceStrings.getFormattedString(cx, R.string.ml_help_this_screen));
        menu.add(Menu.NONE, idItemGuide, Menu.NONE, ResourceStrings.getFormattedString(cx, R.string.ml_userguide));
    }

    /**
     * After initialDelay, schedules eight changes 200 ms apart: even steps hide the view and odd
     * steps show it, so it ends visible after the last step at 1400 ms. INVISIBLE keeps the view's
     * space, so the layout doesn't shift while it blinks.
     */
    public static void blinkView(final View v, long initialDelay) {
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int flashes = 8;
                for (int i = 0; i < flashes; i++) {
                    final int step = i;
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            v.setVisibility( (step % 2 == 0) ? View.INVISIBLE : View.VISIBLE);
                        }
                    }, i * 200);
                }
            }
        }, initialDelay);
    }

    public static boolean equalsNullSafe(Object o1, Object o2) {
        return o1 == null ? o2 == null
                          : o1.equals(o2);
    }

    /**
     * Returns a new array one longer, with s at index 0 followed by asTail in order.
     */
    public static String[] prependString(String s, String[] asTail) {
        String[] asHead = new String[asTail.length+1];
        for(int i=0; i< asTail.length; i++) {
            asHead[i+1] = asTail[i];
        }
        asHead[0] = s;
        return asHead;
    }

    /**
     * The version checks compare Build.VERSION.SDK_INT with API levels 16, 21, 24, 26 and, below,
     * 23.
     */
    public static boolean isBeforeJellyBean() { return getSdkVersion() < 16; }

    public static boolean isLollipopOrLater() { return getSdkVersion() >= 21; }
    public static boolean isNougatOrLater() { return getSdkVersion() >= 24; }
    public static boolean isOreoOrLater() { return getSdkVersion() >= 26; }

    public static boolean isMarshmallowOrLater() {
        return getSdkVersion() >= 23;
    }


    /**
     * Looper.prepare throws when the thread already has a looper, so it runs only when there is
     * none.
     */
    public static void ensureLooper() {
        if(Looper.myLooper() == null) {
            Looper.prepare();
        }
    }

    /**
     * Counts newline bytes and adds one for a last line with no newline after it: "a\nb" gives 2
     * and "a\n" gives 1. A missing file gives 0, and a read error returns the count reached so
     * far.
     */
    public static int countFileLines(File f) {
        InputStream is = null;
        int ret = 0;
        try {
            is = new BufferedInputStream(new FileInputStream(f));
            byte[] buf = new byte[1024];
            // an empty file counts no lines
            boolean lastCharIsNewline = true;
            int cnt;
            while((cnt = is.read(buf)) != -1) {
                for(int i=0; i<cnt; i++) {
                    if(buf[i] == '\n') {
                        ret++;
                    }
                }
                // Only the last buffer's final byte matters in the end, so this records whether
                // the file ends with a newline.
                lastCharIsNewline = buf[cnt-1] == '\n';
            }
            if(!lastCharIsNewline) ret++;
        } catch (FileNotFoundException e) {
            Logger.logThrowable("Utils", "countFileLines " + f, e);
        } catch (IOException e) {
            Logger.logThrowable("Utils", "countFileLines " + f, e);
        } finally {
            closeInputStream(is);
        }
        return ret;
    }

    /**
     * Finds the enabled input method that lists the current subtype among its own; null when there
     * is no current subtype, no method owns it, or anything throws.
     */
    public static InputMethodInfo getCurrentInputMethod(Context cx) {
        InputMethodInfo imiCur = null;
        try {
            InputMethodManager imm = (InputMethodManager) BluetoothCompat.getSystemServiceSafely(cx, Context.INPUT_METHOD_SERVICE, "Utils", "gcim");
            InputMethodSubtype imstCur = imm.getCurrentInputMethodSubtype();
            if(imstCur == null) {
                Logger.debug("Utils", "getCurInputMethod: null subtype");
            } else {
                List<InputMethodInfo> imis = imm.getEnabledInputMethodList();
                for(InputMethodInfo imi : imis) {
                    for(int i=0; i<imi.getSubtypeCount(); i++) {
                        if(imi.getSubtypeAt(i).equals(imstCur)) {
                            imiCur = imi;
                            break;
                        }
                    }
                    if(imiCur != null) break;
                }
            }
        } catch(Throwable t) {
            Logger.logThrowable("Utils", "getCurInputMethod: error getting", t);
        }
        return imiCur;
    }

    /**
     * Paths that don't start with the separator are resolved under the external storage root;
     * absolute paths come back unchanged.
     */
    public static String resolveStoragePath(String path) {
        if(!path.startsWith(File.separator)) {
            File f = Environment.getExternalStorageDirectory();
            if(f != null) {
                f = new File(f, path);
                path = f.toString();
            }
        }
        return path;
    }

    /**
     * Checks the permission for this process's pid and uid.
     */
    private static boolean hasPermissionGranted(Context cx, String perm) {
        return cx.checkPermission(perm, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
    public static boolean hasPermission(Context cx, String perm) {
        boolean ret = hasPermissionGranted(cx, perm);

        // read storage permission is implied before kitkat, from kitkat on it is granted via write
        if(!ret && perm.equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ret = AppUtil.getSdkVersion() < Build.VERSION_CODES.KITKAT
                    || hasPermissionGranted(cx, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return ret;
    }

    /**
     * Same result as hasPermission, plus a log line naming the caller when the permission is
     * missing.
     */
    public static boolean checkPermissionOrLog(Context cx, String perm, String caller) {
        boolean ret = hasPermission(cx, perm);
        if(!ret) {
            Logger.error("Utils", caller + ": missing permission: " + perm);
        }
        return ret;
    }

    /**
     * Returns null, not an empty set, when perms is null or nothing is missing, so callers test
     * for null.
     */
    public static Set<String> filterMissingPermissions(Context cx, Set<String> perms) {
        Set<String> sRet = null;
        if(perms != null) {
            for (String perm : perms) {
                if (!hasPermission(cx, perm)) {
                    if(sRet == null) {
                        sRet = new HashSet<String>();
                    }
                    sRet.add(perm);
                }
            }
        }
        return sRet;
    }

    /**
     * Asks for the permissions in perms that aren't held. Usage access is granted on its settings
     * page, which opens instead of the system's permission dialog.
     */
    public static void requestPermissions(Activity activity, String[] perms) {
        Set<String> missing = filterMissingPermissions(activity, new HashSet<String>(Arrays.asList(perms)));
        if (missing == null)
            return;
        // remove returns true only if usage access was among the missing permissions; the settings
        // page opens only when UsageStatsHelper also reports no access, and that permission is
        // never passed to the system dialog.
        if (missing.remove(ManifestPermissions.PACKAGE_USAGE_STATS) && !UsageStatsHelper.hasUsageAccess(activity))
            startActivitySafely(activity, ManifestPermissions.getUsageManagementIntent(activity));
        if (!missing.isEmpty())
            activity.requestPermissions(missing.toArray(new String[0]), 241);
    }

    /**
     * False when the app-ops API is unavailable; otherwise true only if the op is MODE_ALLOWED for
     * this uid and package.
     */
    static public boolean isOpAllowed(Context cx, String op) {
        return Mirror.AppOpsApi.hasAppOps(cx) && Mirror.AppOpsApi.checkOp(Mirror.AppOpsApi.getAppOpsService(cx), op, android.os.Process.myUid(), cx.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Below API 16 it enables each listed static receiver component; from 16 on it does nothing.
     */
    public static void setReceiversEnabled(Context cx, boolean grant) {
        if(isBeforeJellyBean()) {
            Class[] as = new Class[] {
                ReceiverStaticInternal.class,
                ReceiverStaticNotification.class,
                ReceiverStaticPhoneState.class,
                ReceiverStaticMediaButton.class,
                ReceiverStaticCallRewriter.class,
                ReceiverStaticCallBlocker.class
            };
            for(Class c : as) {
                PackageUtil.setComponentEnabled(cx, c.getName(), true);
            }
        }
    }

    public static void selectLine(EditText et, int numLine) {
        int nLines = 1;
        String sOrig = et.getText().toString();

        int start;
        int end = -1;
        int lineStart = -1;
        int lineEnd;
        while(nLines <= numLine) {
            lineEnd = sOrig.indexOf('\n', end + 1);
            lineStart = end;
            end = lineEnd;
            if(lineEnd == -1) {
                break;
            }
            nLines++;

        }
        start = lineStart + 1;
        if(end == -1) end = sOrig.length();

        et.setSelection(start, end);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered, so
     * a second unregister is ignored.
     */
    public static void unregisterReceiverSafe(Context cx, BroadcastReceiver br) {
        try {
            cx.unregisterReceiver(br);
        } catch(IllegalArgumentException e) {
        }
    }

    /**
     * Case-insensitive substring match that keeps the original strings in input order; a null
     * array gives an empty list.
     */
    public static List<String> filterContaining(String[] lsAll, String sFilter) {
        List<String> matchList = new LinkedList<String>();
        if(lsAll != null) {
            String sLower = sFilter.toLowerCase();
            for (String p : lsAll) {
                String pLower = p.toLowerCase();
                if (pLower.contains(sLower)) {
                    matchList.add(p);
                }
            }
        }
        return matchList;
    }

    public static void setDescription(View v, String s) {
        v.setContentDescription(s);
    }
    public static void setDescriptionRes(View v, int idRes) {
        Context cx = v.getContext();
        String s = ResourceStrings.getFormattedString(cx, idRes);
        setDescription(v, s);
    }

    /**
     * A long click shows text as a toast near the view and consumes the event; setDescription also
     * makes text the content description.
     */
    public static void setLongClickCopies(final View v, final String text, boolean setDescription) {
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showCopyToast(view.getContext(), view, text);
                return true;
            }
        });
        if(setDescription) {
            setDescription(v, text);
        }
    }
    public static void setLongClickCopiesRes(View v, int idRes, boolean setDescription) {
        Context cx = v.getContext();
        String s = ResourceStrings.getFormattedString(cx, idRes);
        setLongClickCopies(v, s, setDescription);
    }

    /**
     * The toast sits at the bottom centre, and the x offset moves it under the view's visible
     * centre relative to half the root view's right edge. With a root 1080 px wide and a view from
     * 100 to 300, the centre 200 gives -(540 - 200) = -340. A view that isn't visible gets no
     * offset; the toast is raised by 40 dp.
     */
    public static void showCopyToast(final Context cx, View view, String text) {
        final int off;
        final Rect r = new Rect();
        if(view.getGlobalVisibleRect(r)) {
            int rRoot = view.getRootView().getRight();
            int rightHalf = rRoot / 2;
            int vWidth = r.right - r.left;
            int center = vWidth / 2 + r.left;
            if (center < rightHalf) off = -(rightHalf - center);
            else if (center >= rightHalf) off = center - rightHalf;
            else off = 0;
        } else {
            off = 0;
        }

        final int yOff = ScreenUtil.dpToPx(40);
        final String finalText = text;

        com.fenvolia.taskerm.rx.RxUtils.runOnMainThread(() -> showToastAt(cx, finalText, off, yOff));
    }

    private static void showToastAt(Context cx, String finalText, int off, int yOff) {
        Toast toast = com.fenvolia.taskerm.toast.CustomToast.makeText(cx.getApplicationContext(), finalText, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL , off, yOff);
        toast.show();
    }


    /**
     * True only on the thread that owns the main looper.
     */
    public static boolean isMainThread() {
        Looper ml = Looper.getMainLooper();
        return ml != null && ml.equals(Looper.myLooper());
    }

    /**
     * Escapes each single quote with a backslash and wraps the result in single quotes: it's
     * becomes 'it\'s'.
     */
    public static String quoteSingle(String s) {
        return "'" + s.replaceAll("'", "\\\\'") + "'";
    }

    /**
     * Copies String values into a new bundle, halving the allowed length until the total kept is
     * under 100000 chars. The first pass allows 50000; each pass removes longer strings and sums
     * the kept lengths. With values of 60000, 30000 and 20000, the first pass drops the 60000 one,
     * keeps 50000 in total and stops. Keys whose getString gives null are never copied.
     */
    public static final Bundle trimBundleValues(Bundle b, String name) {
        Bundle bundleOut = new Bundle();

        final int initialCutoff = 100000;

        // Starting above the limit forces at least one pass.
        int size = 2 * initialCutoff;

        for(int cutoff = initialCutoff/2; size >= initialCutoff; cutoff = cutoff/2) {

            // to build smaller bundle
            size = 0;

            for (String k : b.keySet()) {
                String v = b.getString(k);
                if (v != null) {
                    int len = v.length();
                    if (len <= cutoff) {
                        if(!bundleOut.containsKey(k)) {
                            bundleOut.putString(k, v);
                        }
                        size += v.length();
                    } else {
                        Logger.error("Utils", name + ": dropping var " + k + " length " + len + " cutoff " + cutoff);
                        if(bundleOut.containsKey(k)) bundleOut.remove(k);
                    }
                }
            }

        }
        return bundleOut;
    }

    /**
     * Removes the first occurrence of key plus ".", taken literally and matched anywhere in s: key
     * "a" turns "a.b" into "b" and "x.a.b" into "x.b".
     */
    public static String removeKeyPrefix(String key, String s) {
        return s.replaceFirst(Pattern.quote(key+"."), "");
    }

    public static String nullToEmpty(CharSequence s) {
        return s == null ? "" : s.toString();
    }


    /**
     * Sorts in place; if the comparator throws, the error and the list are logged and false is
     * returned.
     */
    public static boolean sortSafely(List<String> ls, Comparator<String> cmp, String logTag, String name) {
        boolean ret = false;
        try {
            Collections.sort(ls, cmp);
            ret = true;
        } catch(Exception e) {
            Logger.warn(logTag, name + ": " + e.toString());
            Logger.warn(logTag, joinList(ls, ','));
        }
        return ret;
    }
    /**
     * Reads a Content-Type style value: "text/html; charset=UTF-8" gives UTF-8. Only the first
     * parameter starting with charset=, in any case, is looked at; if it names an unknown charset,
     * or there is none, the platform default is returned.
     */
    public static Charset parseCharset(String s) {
        Charset charsetRet = Charset.defaultCharset();
        if(s == null) {
            Logger.debug("Utils", "contentTypeToCharset: " + s);
        } else {
            String[] as = s.split(";");
            if(as == null) {
                Logger.debug("Utils", "contentTypeToCharset: no spec in " + s);
            } else {
                for(String sLine : as) {
                    if(sLine == null) {
                        Logger.debug("Utils", "contentTypeToCharset: null in spec " + s);
                    } else {
                        sLine = sLine.trim();
                        if(sLine.toLowerCase().startsWith("charset=")) {
                            String sName = sLine.substring("charset=".length());
                            Charset cs = charsetForName(sName);
                            if(cs == null) {
                                Logger.debug("Utils", "contentTypeToCharset: unavailable charset: " + sName + " in " + s);
                            } else {

                                Logger.debug("Utils", "contentTypeToCharset: parsed charset: " + sName + " from " + s);

                                charsetRet = cs;
                            }
                            break;
                        }
                    }
                }
            }
        }
        return charsetRet;
    }

    /**
     * Returns null for an illegal or unsupported name instead of throwing.
     */
    public static Charset charsetForName(String sName) {
        Charset charset = null;
        try {
            charset = Charset.forName(sName);
        } catch (IllegalCharsetNameException e) {
            // ignore
        } catch (UnsupportedCharsetException e) {
            // ignore
        }
        return charset;
    }

    /**
     * Takes the first number, with optional minus sign and fraction: "temp -12.5C" gives -12.5,
     * and ".5" gives 5 because a fraction needs digits before the dot.
     */
    public static Double parseFirstDouble(String sInput) {
        Double dRet = null;

        if (decimalPattern == null) {
            decimalPattern = Pattern.compile("(-?\\d+(?:\\.\\d+)?)");
        }
        Matcher matcher = decimalPattern.matcher(sInput);
        if (matcher.find()) {
            dRet = parseDoubleOrNull(matcher.group());
        }
        return dRet;
    }
    /**
     * Takes the first run of digits, with optional minus sign: "v2.7" gives 2; a run too long for
     * a long gives null.
     */
    public static Long parseFirstLong(String sInput) {
        Long nRet = null;

        if (integerPattern == null) {
            integerPattern = Pattern.compile("(-?\\d+)");
        }
        Matcher matcher = integerPattern.matcher(sInput);
        if (matcher.find()) {
            nRet = AppUtil.parseLongOrNull(matcher.group());
        }
        return nRet;
    }

    /**
     * Counts as active only when the normalized state is 3.
     */
    public static boolean isWifiTetherActive(Context context) {
        boolean ret = false;
        WifiManager wifiMan = (WifiManager) BluetoothCompat.getSystemServiceSafely(context, Context.WIFI_SERVICE, "Utils", "haveWifiTether");
        if (wifiMan != null) {
            int state = Mirror.WifiApApi.getWifiApStateNormalized(wifiMan);
            Logger.debug("Utils", "current state: " + state);
            ret = state == 3;
        }

        return ret;
    }

    /**
     * Compares sorted copies, so order is ignored but counts of duplicates matter and the inputs
     * stay unchanged: ["a", "b", "a"] matches ["a", "a", "b"] but not ["a", "b", "b"].
     */
    public static boolean sameStringsIgnoringOrder(List<String> la, List<String> lb) {
        if(la == null) return lb == null;
        if(lb == null) return false;

        if(la.size() != lb.size()) return false;

        List<String> lac = new ArrayList<String>(la);
        Collections.sort(lac);
        List<String> lbc = new ArrayList<String>(lb);
        Collections.sort(lbc);

        for(int i=0; i<lac.size(); i++) {
            if(!lac.get(i).equals(lbc.get(i))) return false;
        }
        return true;
    }

    /**
     * Deletes children depth-first and stops at the first failure; dir itself is deleted only when
     * every child was.
     */
    public static boolean deleteRecursively(File dir) {

        File[] afChild = dir.listFiles();
        boolean ok = true;
        if(afChild != null ) {
            for(int i=0; i< afChild.length; i++) {
                File fChild = afChild[i];
                if (fChild.isDirectory()) {
                    ok = deleteRecursively(fChild);
                } else {
                    if(!fChild.delete()) {
                        ok = false;
                    }
                }
                if(!ok) break;
            }
            if (ok) {
                ok = dir.delete();
            }
        }
        return ok;
    }

    /**
     * Creates the list for a new key on first use; duplicate values are kept.
     */
    public static void addToListMap(HashMap<String, List<String>> mapAttrsByClass, String cls, String attrNew) {
        List<String> lsCls;
        if(mapAttrsByClass.containsKey(cls)) {
            lsCls = mapAttrsByClass.get(cls);
        } else {
            lsCls = new LinkedList<String>();
            mapAttrsByClass.put(cls, lsCls);
        }
        lsCls.add(attrNew);
    }
    /**
     * Set variant of addToListMap: adding a value already present has no effect.
     */
    public static void addToSetMap(HashMap<String, HashSet<String>> mapAttrSetsByClass, String cls, String attrNew) {
        HashSet<String> setCls;
        if(mapAttrSetsByClass.containsKey(cls)) {
            setCls = mapAttrSetsByClass.get(cls);
        } else {
            setCls = new HashSet<String>();
            mapAttrSetsByClass.put(cls, setCls);
        }
        setCls.add(attrNew);
    }

    /**
     * Adds the separator only when sb already holds text.
     */
    public static void appendSeparated(StringBuilder sb, String s, char c) {
        if(sb.length() != 0) {
            sb.append(c);
        }
        sb.append(s);
    }

    /**
     * JSONObject.quote escapes the text and wraps it in double quotes. With strip false the outer
     * quotes are removed, with strip true they stay: a"b gives a\"b, or "a\"b" when strip is true.
     */
    public static String jsonEscape(String s, boolean strip) {
        String sEncoded = JSONObject.quote(s);
        if(sEncoded == null) {
            Logger.error("Utils", "null result from JSON replacement of " + s);
            sEncoded = s;
        } else {
            if (!strip && sEncoded.length() >= 2 && sEncoded.startsWith("\"") && sEncoded.endsWith("\"")) {
                sEncoded = sEncoded.substring(1, sEncoded.length() -1);
            }
        }
        return sEncoded;
    }

    /**
     * True when the preference was never stored.
     */
    public static boolean isHapticEnabled(Context cx) {
        return getPrefs(cx).getBoolean("sHapt", true);
    }

    private static Pattern unusedPattern = null;
    /**
     * Any run between angle brackets with at least one character counts, so "a <b> c" and "x < y >
     * z" both match, while "<>" does not.
     */
    private static String htmlTagRegex = "<[^>]+>";
    private static Pattern htmlTagPattern = null;

    /**
     * Compiles the pattern on first use; null input gives false.
     */
    public static boolean containsHtmlTag(String s) {
        boolean ret = false;
        Matcher m = null;

        if (s != null) {
            if(htmlTagPattern == null) {
                htmlTagPattern = Pattern.compile(htmlTagRegex, 0);
            }
            m = htmlTagPattern.matcher(s);
            ret = m.find();
        }
        return ret;
    }


}
