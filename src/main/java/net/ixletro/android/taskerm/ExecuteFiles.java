package net.ixletro.android.taskerm;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Base64;

import com.fenvolia.taskerm.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The built-in actions of the File category, run for ExecuteService: each reads its arguments as
 * ActionInfoUtil's spec gives them, takes its paths through ExecuteService.getSDPath (relative to
 * the external storage) and reports a failure in the task's %errmsg and the action's error text.
 */
final class ExecuteFiles {

    private static final String TAG = "EF";

    private final ExecuteService service;
    private final ExecuteService.Execution e;
    private final Action action;
    private final SpannableStringBuilder err;
    private final String name;

    ExecuteFiles(ExecuteService service, ExecuteService.Execution e, Action action, SpannableStringBuilder err) {
        this.service = service;
        this.e = e;
        this.action = action;
        this.err = err;
        this.name = action.getName();
    }

    Action.ActionResult run() throws IOException {
        switch (action.getCode()) {
            case 102: return viewFile();
            case 376: return shareFile();
            case 342: return testFile();
            case 400: return copy(true);
            case 404: return copy(false);
            case 405: return copyDir();
            case 406: return deleteFile();
            case 408: return deleteDir();
            case 409: return createDir();
            case 410: return writeFile();
            case 412: return listFiles();
            case 415: return readPart(false);
            case 416: return readPart(true);
            case 417: return readFile();
            case 420: return zip();
            case 422: return unzip();
            case 475: return gzip();
            case 476: return gunzip();
            case 775: return writeBinary();
            case 776: return readBinary();
            case 900: return browseFiles();
            case 667: return sqlQuery();
            case 124: {
                // Remount: the mount point that the spec's choices name, read-write or read-only, through the root shell
                String path = ActionInfoUtil.getFieldLabels(service.getResources(), 124, 0, action)[service.getIntParam(action, 0)];
                return Shell.setMountWritable(path, action.getBoolArg(1).isTrue()) ? Action.ActionResult.OK
                        : fail("couldn't remount " + path + " (root needed)");
            }
            default: return fail("no runner for this action");
        }
    }

    // --- arguments and results ---------------------------------------------------------------

    private String text(int i) {
        return ExecuteService.getArgument(service, i, action, e.vars);
    }

    /** A path argument that must name something that can be read, or null (already reported). */
    private File existing(int i) {
        File f = service.getSDPath(text(i), name, false, true, true);
        if (f == null) fail("no such file: " + text(i));
        return f;
    }

    /** A path argument for something to be made. */
    private File target(int i) {
        File f = service.getSDPath(text(i), name, false, false, false);
        if (f == null) fail("no path given");
        return f;
    }

    private Action.ActionResult fail(String msg) {
        Logger.logWarning(TAG, name + ": " + msg);
        TaskerVariables.storeValueInternal(service, "%errmsg", msg, true, e.vars, name);
        if (err.length() == 0) err.append(msg);
        return Action.ActionResult.Err;
    }

    private Action.ActionResult result(boolean ok, String whatFailed) {
        return ok ? Action.ActionResult.OK : fail(whatFailed);
    }

    private void store(int varArg, String value) {
        String var = service.getVariableNameArg(action, varArg, e.vars);
        if (var != null) TaskerVariables.storeValueInternal(service, var, value, true, e.vars, name);
    }

    // --- the actions -------------------------------------------------------------------------

    /** View File: the file in the app that views its type (the type given, else its extension's). */
    private Action.ActionResult viewFile() {
        File f = existing(0);
        if (f == null) return Action.ActionResult.Err;
        String mime = text(1);
        if (TextUtils.isEmpty(mime)) mime = AppUtil.getMimeType(f);
        Intent intent = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(FileUtils.getUriForFile(f, service, null, intent), TextUtils.isEmpty(mime) ? "text/plain" : mime);
        return start(intent);
    }

    /** Share File: a send intent with the file, through the chooser (with its title) if asked. */
    private Action.ActionResult shareFile() {
        File f = existing(0);
        if (f == null) return Action.ActionResult.Err;
        List<String> problem = new ArrayList<>();
        Intent intent = FileUtils.createShareIntent(f, service, text(1), Intent.ACTION_SEND, msg -> {
            problem.add(msg);
            return kotlin.Unit.INSTANCE;
        }, action.getBoolArg(2).isTrue(), emptyToNull(text(3)));
        if (!problem.isEmpty()) return fail(problem.get(0));
        return start(intent);
    }

    private Action.ActionResult start(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return result(AppUtil.startActivitySafely(service, intent), "no app for " + intent);
    }

    /** Test File: the file test of type argument 0 on the path of argument 1, into argument 2. */
    private Action.ActionResult testFile() {
        File f = target(1);
        if (f == null) return Action.ActionResult.Err;
        TestResult r = TestFunctions.FileTests.runTest(service, name, service.getIntParam(action, 0), f, false,
                action.getBoolArg(3).isTrue(), e.vars);
        if (r.value == null) return fail("test failed: " + f);
        store(2, r.value);
        return Action.ActionResult.OK;
    }

    /** Where a copy or move of from lands: into to when it's a directory, else at to. */
    private static File destination(File from, File to) {
        return to.isDirectory() ? new File(to, from.getName()) : to;
    }

    /** Move (a rename where it can, else a copy and delete) and Copy File. */
    private Action.ActionResult copy(boolean move) throws IOException {
        File from = existing(0), to = target(1);
        if (from == null || to == null) return Action.ActionResult.Err;
        File dest = destination(from, to);
        if (move) {
            if (from.renameTo(dest)) return Action.ActionResult.OK;
            if (from.isDirectory()) {
                copyTree(from, dest);
                return result(AppUtil.deleteRecursively(from), "couldn't delete " + from);
            }
        } else if (from.isDirectory()) return fail("not a file: " + from);
        return result(FileUtil.copyFile(service, from, dest, move), "couldn't copy " + from + " to " + dest);
    }

    /** Copy Dir: the directory and all below it, into to when it exists. */
    private Action.ActionResult copyDir() throws IOException {
        File from = existing(0), to = target(1);
        if (from == null || to == null) return Action.ActionResult.Err;
        if (!from.isDirectory()) return fail("not a directory: " + from);
        copyTree(from, destination(from, to));
        return Action.ActionResult.OK;
    }

    private void copyTree(File from, File to) throws IOException {
        if (from.isDirectory()) {
            if (!AppUtil.mkdirIfNeeded(to, false)) throw new IOException("couldn't create " + to);
            String[] names = from.list();
            if (names != null) for (String n : names) copyTree(new File(from, n), new File(to, n));
        } else if (!FileUtil.copyFile(service, from, to, false))
            throw new IOException("couldn't copy " + from);
    }

    /** Delete File: overwritten first by the number of shred passes asked. */
    private Action.ActionResult deleteFile() {
        File f = existing(0);
        if (f == null) return Action.ActionResult.Err;
        if (f.isDirectory()) return fail("not a file: " + f);
        int passes = service.getIntParam(action, 1);
        if (passes > 0 && !AppUtil.shredFile(f, passes)) return fail("couldn't shred " + f);
        return result(f.delete(), "couldn't delete " + f);
    }

    /** Delete Dir: an empty directory, or with Recurse all below it too. */
    private Action.ActionResult deleteDir() {
        File d = existing(0);
        if (d == null) return Action.ActionResult.Err;
        if (!d.isDirectory()) return fail("not a directory: " + d);
        boolean ok = action.getBoolArg(1).isTrue() ? AppUtil.deleteRecursively(d) : d.delete();
        return result(ok, "couldn't delete " + d);
    }

    /** Create Dir: with Create All, the missing parents too. */
    private Action.ActionResult createDir() {
        File d = target(0);
        if (d == null) return Action.ActionResult.Err;
        if (d.isDirectory()) return Action.ActionResult.OK;
        return result(action.getBoolArg(1).isTrue() ? d.mkdirs() : d.mkdir(), "couldn't create " + d);
    }

    /** Write File: the text, appended if asked, with a newline after it if asked. */
    private Action.ActionResult writeFile() {
        File f = target(0);
        if (f == null) return Action.ActionResult.Err;
        String text = text(1) + (action.getBoolArg(3).isTrue() ? "\n" : "");
        AppUtil.mkdirIfNeeded(f.getParentFile(), false);
        return result(AppUtil.writeStringToFile(text, f, action.getBoolArg(2).isTrue()), "couldn't write " + f);
    }

    /** List Files: the paths in the directory whose names match, sorted as chosen, into an array. */
    private Action.ActionResult listFiles() {
        File dir = existing(0);
        if (dir == null) return Action.ActionResult.Err;
        if (!dir.isDirectory()) return fail("not a directory: " + dir);
        String match = text(1);
        boolean hidden = action.getBoolArg(2).isTrue();
        String[] names = FileUtil.listFiles(service, dir, (d, n) -> (hidden || !n.startsWith("."))
                && (TextUtils.isEmpty(match) || ConditionEval.matchesPattern(match, n)));
        List<File> files = new ArrayList<>();
        if (names != null) for (String n : names) files.add(new File(dir, n));
        int sort = service.getIntParam(action, 4);
        Comparator<File> order = (sort < 2) ? (a, b) -> a.getName().compareToIgnoreCase(b.getName())
                : (a, b) -> Long.compare(FileUtil.getModifiedTime(service, b), FileUtil.getModifiedTime(service, a));
        Collections.sort(files, (sort == 1 || sort == 3) ? Collections.reverseOrder(order) : order);
        List<String> paths = new ArrayList<>();
        for (File f : files) paths.add(f.getPath());
        String var = service.getVariableNameArg(action, 5, e.vars);
        if (var != null) {
            TaskerVariables.clearIndexedVars(service, var, e.vars);
            TaskerVariables.storeList(service, var, paths, e.vars);
        }
        return Action.ActionResult.OK;
    }

    /** Read Line and Read Paragraph: the one numbered (from 1) by argument 1, into argument 2. */
    private Action.ActionResult readPart(boolean paragraph) throws IOException {
        File f = existing(0);
        if (f == null) return Action.ActionResult.Err;
        Integer wanted = AppUtil.parseIntOrNull(text(1).trim());
        if (wanted == null) return fail("not a number: " + text(1));
        if (wanted < 1) wanted = 1;
        int n = 0;
        StringBuilder para = null;
        try (BufferedReader r = new BufferedReader(new FileReader(f))) {
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                if (!paragraph) {
                    if (++n == wanted) {
                        store(2, line);
                        return Action.ActionResult.OK;
                    }
                } else if (line.trim().isEmpty()) {
                    if (para != null && ++n == wanted) break;
                    para = null;
                } else {
                    para = (para == null) ? new StringBuilder(line) : para.append('\n').append(line);
                }
            }
        }
        if (paragraph && para != null && (n == wanted || ++n == wanted)) {
            store(2, para.toString());
            return Action.ActionResult.OK;
        }
        return fail("file has no " + (paragraph ? "paragraph " : "line ") + wanted);
    }

    /** Read File: the whole text into the variable. */
    private Action.ActionResult readFile() {
        File f = existing(0);
        if (f == null) return Action.ActionResult.Err;
        String s = AppUtil.readFileToString(f);
        if (s == null) return fail("couldn't read " + f);
        store(1, s);
        return Action.ActionResult.OK;
    }

    /** Read Binary: the bytes, in base 64, into the variable. */
    private Action.ActionResult readBinary() throws IOException {
        File f = existing(0);
        if (f == null) return Action.ActionResult.Err;
        store(1, FileUtils.readFileAsBase64(f));
        return Action.ActionResult.OK;
    }

    /** Write Binary: the base 64 value of the variable named, as bytes into the file. */
    private Action.ActionResult writeBinary() {
        File f = target(1);
        String var = service.getVariableNameArg(action, 0, e.vars);
        if (f == null || var == null) return Action.ActionResult.Err;
        String value = TaskerVariables.getValueWithBundle(service, var, e.vars);
        if (value == null || value.equals(var)) return fail(var + " isn't set");
        byte[] bytes;
        try {
            bytes = Base64.decode(value, Base64.DEFAULT);
        } catch (IllegalArgumentException ex) {
            return fail(var + " isn't base 64");
        }
        AppUtil.mkdirIfNeeded(f.getParentFile(), false);
        return result(AppUtil.writeBytesToFile(bytes, f), "couldn't write " + f);
    }

    /** Zip: the file or directory into the output file (else its own name with .zip), at the level asked. */
    private Action.ActionResult zip() throws IOException {
        File from = existing(0);
        if (from == null) return Action.ActionResult.Err;
        String out = text(3);
        File zip = TextUtils.isEmpty(out) ? new File(from.getPath() + ".zip") : target(3);
        if (zip == null) return Action.ActionResult.Err;
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            int level = service.getIntParam(action, 2);
            zos.setLevel(level < 1 || level > 9 ? 8 : level);
            addToZip(zos, from, from.getName());
        }
        return deleteIfAsked(1, from);
    }

    private static void addToZip(ZipOutputStream zos, File f, String entry) throws IOException {
        if (f.isDirectory()) {
            zos.putNextEntry(new ZipEntry(entry + "/"));
            zos.closeEntry();
            String[] names = f.list();
            if (names != null) {
                Arrays.sort(names);
                for (String n : names) addToZip(zos, new File(f, n), entry + "/" + n);
            }
        } else {
            zos.putNextEntry(new ZipEntry(entry));
            try (InputStream in = new FileInputStream(f)) {
                pump(in, zos);
            }
            zos.closeEntry();
        }
    }

    /** Unzip: the entries into the zip file's own directory. */
    private Action.ActionResult unzip() throws IOException {
        File zip = existing(0);
        if (zip == null) return Action.ActionResult.Err;
        File dir = zip.getAbsoluteFile().getParentFile();
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
                File f = new File(dir, entry.getName());
                if (!f.getCanonicalPath().startsWith(root)) return fail("entry outside the directory: " + entry.getName());
                if (entry.isDirectory()) {
                    AppUtil.mkdirIfNeeded(f, false);
                    continue;
                }
                AppUtil.mkdirIfNeeded(f.getParentFile(), false);
                try (OutputStream os = new FileOutputStream(f)) {
                    pump(zis, os);
                }
            }
        }
        return deleteIfAsked(1, zip);
    }

    /** GZip: the file into its name with .gz. */
    private Action.ActionResult gzip() throws IOException {
        File from = existing(0);
        if (from == null) return Action.ActionResult.Err;
        if (from.isDirectory()) return fail("not a file: " + from);
        try (InputStream in = new FileInputStream(from);
             OutputStream os = new GZIPOutputStream(new FileOutputStream(from.getPath() + ".gz"))) {
            pump(in, os);
        }
        return deleteIfAsked(1, from);
    }

    /** GUnzip: the .gz file into its name without .gz. */
    private Action.ActionResult gunzip() throws IOException {
        File gz = existing(0);
        if (gz == null) return Action.ActionResult.Err;
        String path = gz.getPath();
        if (!path.endsWith(".gz")) return fail("not a .gz file: " + gz);
        try (InputStream in = new GZIPInputStream(new FileInputStream(gz));
             OutputStream os = new FileOutputStream(path.substring(0, path.length() - 3))) {
            pump(in, os);
        }
        return deleteIfAsked(1, gz);
    }

    private static void pump(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n = in.read(buf); n != -1; n = in.read(buf)) out.write(buf, 0, n);
    }

    private Action.ActionResult deleteIfAsked(int arg, File f) {
        if (!action.getBoolArg(arg).isTrue()) return Action.ActionResult.OK;
        return result(f.isDirectory() ? AppUtil.deleteRecursively(f) : f.delete(), "couldn't delete " + f);
    }

    /** Browse Files: the file browser at the directory, showing the names that match. */
    private Action.ActionResult browseFiles() {
        String dir = text(0);
        File d = TextUtils.isEmpty(dir) ? AppUtil.getExternalStorageDir() : existing(0);
        if (d == null) return Action.ActionResult.Err;
        try {
            Pattern.compile(text(1));
        } catch (PatternSyntaxException ex) {
            return fail("not a regular expression: " + text(1));
        }
        return start(FileSelect.getSelectIntent(service, d.getPath(), FileSelect.SelectionMode.File, text(1),
                action.getBoolArg(2).isTrue(), true));
    }

    /**
     * SQL Query: Raw runs the query text, Formatted builds one from the table, columns, selection
     * and order, URI Formatted asks the content provider of the URI in the file argument; the
     * selection parameters (comma separated) fill the ?s. Each row, its columns joined by the
     * divider (a comma by default), goes into the array variable.
     */
    private Action.ActionResult sqlQuery() {
        int mode = service.getIntParam(action, 0);
        String[] columns = list(text(3)), params = list(text(5));
        String selection = emptyToNull(text(4)), order = emptyToNull(text(6));
        SQLiteDatabase db = null;
        Cursor c;
        if (mode == 2) c = service.getContentResolver().query(Uri.parse(text(1)), columns, selection, params, order);
        else {
            File f = existing(1);
            if (f == null) return Action.ActionResult.Err;
            db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            c = (mode == 0) ? db.rawQuery(text(4), params) : db.query(text(2), columns, selection, params, null, null, order);
        }
        List<String> rows = new ArrayList<>();
        try {
            if (c == null) return fail("no result from " + text(1));
            String divider = TextUtils.isEmpty(text(7)) ? "," : text(7);
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    if (i > 0) row.append(divider);
                    row.append(c.isNull(i) ? "" : c.getString(i));
                }
                rows.add(row.toString());
            }
            c.close();
        } finally {
            if (db != null) db.close();
        }
        String var = service.getVariableNameArg(action, 8, e.vars);
        if (var != null) {
            TaskerVariables.clearIndexedVars(service, var, e.vars);
            TaskerVariables.storeList(service, var, rows, e.vars);
        }
        return Action.ActionResult.OK;
    }

    private static String emptyToNull(String s) {
        return TextUtils.isEmpty(s) ? null : s;
    }

    /** The comma-separated items, or null when there are none. */
    private static String[] list(String s) {
        return TextUtils.isEmpty(s) ? null : s.split(",");
    }
}
