/*
 * Runs the file and app actions end to end through a TaskRun, building each with TaskRun.action
 * from a numeric code and its arguments, then reading the result, the error and named variables
 * back from run.run. Paths in the arguments are relative to the external storage directory. Tests
 * lay out input with file() and check output with read(), both in UTF-8. Each test gets its own
 * TaskRun, opened in setUp and closed in tearDown. The app tests first register packages in
 * Robolectric's shadow package manager through install(), so the launch, list and test actions
 * find them.
 */
package net.ixletro.android.taskerm;

import static com.fenvolia.taskerm.action.TaskRun.action;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.util.Base64;

import com.fenvolia.taskerm.action.TaskRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The File and App categories' built-in actions, each run as a task through ExecuteService. */
@RunWith(RobolectricTestRunner.class)
public class ExecuteFilesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The root that relative action paths land under: the asserts rebuild them as new File(sd,
     * "w/notes.txt") to check what an action wrote.
     */
    private final File sd = Environment.getExternalStorageDirectory();
    private TaskRun run;

    @Before
    public void setUp() {
        // A new run for every test, closed again in tearDown, so no run is shared between tests.
        run = new TaskRun();
    }

    @After
    public void tearDown() {
        run.close();
    }

    /**
     * Creates the parent directories first because the tests use nested paths such as "d/src.txt"
     * that don't exist yet; an existing file is overwritten.
     */
    private File file(String path, String text) throws Exception {
        File f = new File(sd, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String read(File f) throws Exception {
        // Decodes as UTF-8 to match how file() writes, so text round-trips exactly.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private void assertOk() {
        // The run's error text is the assertion message, so a failing action shows why it failed.
        assertEquals(run.error(), Action.ActionResult.OK, run.result());
    }

    @Test
    public void writeFileWritesAndAppendsAndTheReadActionsReadItBack() throws Exception {
        // The third argument chooses appending: this run writes "one\ntwo" afresh, and the next,
        // with true, adds "\nthree" after it.
        run.run(action(410, "w/notes.txt", "one\ntwo", false, true));
        assertOk();
        run.run(action(410, "w/notes.txt", "\nthree", true, false));
        assertEquals("one\ntwo\n\nthree", read(new File(sd, "w/notes.txt")));

        // run.run returns the values of the variables named after the action, here the whole file
        // read into %text.
        assertArrayEquals(new String[]{"one\ntwo\n\nthree"}, run.run(action(417, "w/notes.txt", "%text"), "%text"));
        // the line or paragraph is a text argument, as the editor stores it: a number or a variable
        assertArrayEquals(new String[]{"two"}, run.run(action(415, "w/notes.txt", "2", "%line"), "%line"));
        assertArrayEquals(new String[]{"three"}, run.run(action(416, "w/notes.txt", "2", "%para"), "%para"));
        TaskerVariables.storeValue(app, "%Num", "4", null);
        assertArrayEquals(new String[]{"three"}, run.run(action(415, "w/notes.txt", "%Num", "%line"), "%line"));
        run.run(action(415, "w/notes.txt", "9", "%line"));
        assertEquals(Action.ActionResult.Err, run.result());
        run.run(action(415, "w/notes.txt", "second", "%line"));
        assertEquals("not a number: second", run.error());
    }

    @Test
    public void createCopyMoveAndDeleteFilesAndDirectories() throws Exception {
        // One action creates the whole chain d/a/b.
        run.run(action(409, "d/a/b", true));
        assertOk();
        assertTrue(new File(sd, "d/a/b").isDirectory());
        File src = file("d/src.txt", "data");

        run.run(action(404, "d/src.txt", "d/a"));               // into an existing directory
        assertOk();
        assertEquals("data", read(new File(sd, "d/a/src.txt")));
        run.run(action(400, "d/src.txt", "d/a/b/moved.txt"));   // to a new name
        assertOk();
        assertFalse(src.exists());
        assertEquals("data", read(new File(sd, "d/a/b/moved.txt")));
        // A directory copies with its whole tree: d/a/b/moved.txt arrives as d/copy/b/moved.txt,
        // and d/a/src.txt as d/copy/src.txt.
        run.run(action(405, "d/a", "d/copy"));
        assertOk();
        assertEquals("data", read(new File(sd, "d/copy/b/moved.txt")));

        // d/copy/src.txt exists only because the directory copy above took along the file copied
        // into d/a.
        run.run(action(406, "d/copy/src.txt", 1));
        assertOk();
        assertFalse(new File(sd, "d/copy/src.txt").exists());
        run.run(action(408, "d/copy", false));                  // not empty: not without Recurse
        assertEquals(Action.ActionResult.Err, run.result());
        run.run(action(408, "d/copy", true));
        assertOk();
        assertFalse(new File(sd, "d/copy").exists());
    }

    @Test
    public void aMissingSourceFailsWithTheErrorMessage() {
        // On failure %errmsg holds the message, and it names the missing path.
        String[] out = run.run(action(404, "nothere.txt", "d"), "%errmsg");
        assertEquals(Action.ActionResult.Err, run.result());
        assertTrue(out[0], out[0].contains("nothere.txt"));
    }

    @Test
    public void listFilesMatchesSkipsHiddenAndSorts() throws Exception {
        file("l/a.txt", "");
        file("l/B.txt", "");
        file("l/.h.txt", "");
        file("l/c.log", "");
        // "*.txt" drops c.log and the hidden .h.txt is skipped though it matches. Reverse order
        // puts "B.txt" before "a.txt", which compared case-sensitively would come the other way
        // round. The list holds full paths, and %files(#) counts two.
        String[] out = run.run(action(412, "l", "*.txt", false, false, 1 /* reverse alphabetical */, "%files"),
                "%files1", "%files2", "%files(#)");
        assertOk();
        assertArrayEquals(new String[]{new File(sd, "l/B.txt").getPath(), new File(sd, "l/a.txt").getPath(), "2"}, out);
    }

    @Test
    public void zipUnzipGzipAndGunzipRoundTrip() throws Exception {
        file("z/dir/in.txt", "zipped");
        // Zipping z/dir writes z/dir.zip beside it, and with true the source directory goes.
        run.run(action(420, "z/dir", true, 9, null));
        assertOk();
        assertFalse(new File(sd, "z/dir").exists());
        // Unzipping restores z/dir/in.txt, and with true the archive is deleted.
        run.run(action(422, "z/dir.zip", true));
        assertOk();
        assertEquals("zipped", read(new File(sd, "z/dir/in.txt")));
        assertFalse(new File(sd, "z/dir.zip").exists());

        // Gzip writes in.txt.gz next to the file and, with true, removes the original, which the
        // gunzip below restores.
        run.run(action(475, "z/dir/in.txt", true));
        assertOk();
        assertFalse(new File(sd, "z/dir/in.txt").exists());
        run.run(action(476, "z/dir/in.txt.gz", false));
        assertOk();
        assertEquals("zipped", read(new File(sd, "z/dir/in.txt")));
    }

    @Test
    public void readBinaryAndWriteBinaryGoThroughBase64() throws Exception {
        File f = new File(sd, "bin.dat");
        f.getParentFile().mkdirs();
        // Bytes 0 and 0xff would not survive a trip through text, so the binary actions carry them
        // as Base64 without line breaks.
        Files.write(f.toPath(), new byte[]{0, 1, (byte) 0xff});
        String[] out = run.run(action(776, "bin.dat", "%b64"), "%b64");
        assertEquals(Base64.encodeToString(new byte[]{0, 1, (byte) 0xff}, Base64.NO_WRAP), out[0]);

        // Write binary decodes the Base64 held in %Bytes and writes the raw bytes, closing the
        // round trip.
        TaskerVariables.storeValue(app, "%Bytes", out[0], "test");
        run.run(action(775, "%Bytes", "copy.dat"));
        assertOk();
        assertArrayEquals(new byte[]{0, 1, (byte) 0xff}, Files.readAllBytes(new File(sd, "copy.dat").toPath()));
    }

    @Test
    public void testFileReportsNameSizeTypeAndExistence() throws Exception {
        file("t/five.txt", "12345");
        // "12345" is five bytes, so the size is 5.
        assertArrayEquals(new String[]{"5"}, run.run(action(342, 3 /* Size */, "t/five.txt", "%res"), "%res"));
        assertArrayEquals(new String[]{"dir"}, run.run(action(342, 4 /* Type */, "t", "%res"), "%res"));
        assertArrayEquals(new String[]{"false"}, run.run(action(342, 5 /* Exists */, "t/none", "%res"), "%res"));
        // Asking a missing file's size fails, while asking whether it exists answers "false".
        run.run(action(342, 3, "t/none", "%res"));
        assertEquals(Action.ActionResult.Err, run.result());
    }

    @Test
    public void viewShareAndBrowseOpenTheirScreens() throws Exception {
        file("v/page.html", "<p>x</p>");
        // The MIME type comes from the .html extension, giving text/html.
        run.run(action(102, "v/page.html", null));
        assertOk();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/html", view.getType());

        // The file is shared as ACTION_SEND wrapped in a chooser, with the given type and the file
        // as EXTRA_STREAM.
        run.run(action(376, "v/page.html", "text/plain", true, "Send it"));
        assertOk();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);

        // Browsing opens FileSelect with the directory passed as an absolute path in the "dir"
        // extra.
        run.run(action(900, "v", "", false));
        assertOk();
        Intent browse = shadowOf(app).getNextStartedActivity();
        assertEquals(FileSelect.class.getName(), browse.getComponent().getClassName());
        assertEquals(new File(sd, "v").getPath(), browse.getStringExtra("dir"));
    }

    @Test
    public void sqlQueryReadsRowsRawAndFormatted() {
        File f = new File(sd, "db/people.db");
        f.getParentFile().mkdirs();
        // A real SQLite file with three rows, for the query action to open by path.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(f, null);
        db.execSQL("CREATE TABLE people (name TEXT, age INTEGER)");
        db.execSQL("INSERT INTO people VALUES ('ann', 30), ('bob', 40), ('cy', 50)");
        db.close();

        // Raw mode binds "35" to the ?, so bob and cy match. Each row's columns are joined with
        // "|", giving "bob|40" first and two rows in all.
        String[] out = run.run(action(667, 0 /* Raw */, "db/people.db", null, null, "SELECT name, age FROM people WHERE age > ?",
                "35", null, "|", "%rows"), "%rows1", "%rows(#)");
        assertOk();
        assertArrayEquals(new String[]{"bob|40", "2"}, out);
        // Formatted mode builds the query from table, column, selection and order: age < 45 keeps
        // ann and bob, and age DESC puts bob first.
        out = run.run(action(667, 1 /* Formatted */, "db/people.db", "people", "name", "age < ?", "45", "age DESC", null, "%rows"),
                "%rows1", "%rows2", "%rows(#)");
        assertOk();
        assertArrayEquals(new String[]{"bob", "ann", "2"}, out);
    }

    /**
     * Registers a package labelled and versioned "1.2". When launchable, it also adds an activity
     * pkg + ".Main" with a MAIN/LAUNCHER filter, which is what makes the package launchable. The
     * filter call's checked exception becomes an AssertionError so the test fails outright.
     */
    private void install(String pkg, String label, boolean launchable) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.2";
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        if (launchable) {
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            try {
                pm.addIntentFilterForActivity(main, filter);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void appActionsLaunchListAndTestApps() {
        // One launchable package and one without a launcher activity, so the list modes can be
        // told apart.
        install("com.example.notes", "Notes", true);
        install("com.example.hidden", "Service Only", false);

        Action load = action(20, null, "content://notes/1", true, false);
        // The app argument selects the package; the started intent must target its launcher
        // activity, carry the data URI and exclude itself from recents.
        load.setAppArg(0, "com.example.notes", null, "Notes");
        run.run(load);
        assertOk();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.notes.Main", started.getComponent().getClassName());
        assertEquals("content://notes/1", started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0);

        run.run(action(25, 0));
        // This action starts the home screen, seen as an intent in CATEGORY_HOME.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // In launchable mode com.example.hidden is left out though it matches "com.example.*".
        assertArrayEquals(new String[]{"com.example.notes", "1"},
                run.run(action(815, 0 /* launchable */, "com.example.*", "%apps"), "%apps1", "%apps(#)"));
        // In all-apps mode "Service*" matches the label "Service Only", not the package name, and
        // finds the hidden package.
        assertArrayEquals(new String[]{"com.example.hidden"},
                run.run(action(815, 1 /* all */, "Service*", "%apps"), "%apps1"));

        String[] ver = run.run(action(344, 10 /* version label */, "com.example.notes", "%ver"), "%ver");
        assertOk();
        assertArrayEquals(new String[]{"1.2"}, ver);
        // This mode ignores the empty package argument and reports the running app's own package.
        assertArrayEquals(new String[]{app.getPackageName()}, run.run(action(344, 11 /* own package */, "", "%ver"), "%ver"));
    }
}
