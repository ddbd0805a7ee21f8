/*
 * Writes tasks to XML files or packs them into data links, opens the matching import activity as
 * Android would, and clicks through its dialogs. runImport() drives the main looper, answers the
 * first alert with Yes and every later one with No, and starts any activity the import launches.
 * It returns how many alerts it answered, and the tests expect 2 for a completed import. The
 * imported task is then looked up by name in the active data.
 */
package com.fenvolia.taskerm.datashare.import_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.ixletro.android.taskerm.Action;
import net.ixletro.android.taskerm.AppUtil;
import net.ixletro.android.taskerm.Task;
import net.ixletro.android.taskerm.TaskerDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;

/** Opening a shared task's XML file or data link imports the task into the user's data once they confirm. */
@RunWith(RobolectricTestRunner.class)
public class ImportTaskerDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aTaskFromAnXmlFileIsImportedAfterTheUserConfirms() throws Exception {
        File xml = new File(app.getFilesDir(), "Greeting.tsk.xml");
        // The file holds the task's packed data, the same text getPackedData gives.
        Files.write(xml.toPath(), flashTask("Greeting", "hi").getPackedData().getBytes(StandardCharsets.UTF_8));

        // Two answered alerts mark a full import: the confirming Yes and one later alert answered
        // No.
        assertEquals(2, runImport(new Intent(Intent.ACTION_VIEW, Uri.fromFile(xml)).setClass(app, ActivityImportTaskerDataFromXml.class)));
        Task imported = TaskerDataStore.getActiveData(app).getTaskByName("Greeting");
        assertNotNull(imported);
        // The task's single action keeps its code 548.
        assertEquals(548, imported.getAction(0).getCode());
    }

    @Test
    public void aTaskThatUsesAVariableIsImportedWithoutAskingForThatNameAsAPermission() throws Exception {
        File xml = new File(app.getFilesDir(), "Welcome.tsk.xml");
        Files.write(xml.toPath(), flashTask("Welcome", "Welcome %NAME").getPackedData().getBytes(StandardCharsets.UTF_8));

        // The %NAME in the text must not raise a permission question, so the count stays at 2.
        assertEquals(2, runImport(new Intent(Intent.ACTION_VIEW, Uri.fromFile(xml)).setClass(app, ActivityImportTaskerDataFromXml.class)));
        assertNotNull(TaskerDataStore.getActiveData(app).getTaskByName("Welcome"));
    }

    @Test
    public void aDataLinkThatAnotherAppOpensImportsItsTask() throws Exception {
        // The data link tests first store an account in the sign-in preferences.
        signIn();
        // getAsUrl packs the task into a link. The intent is then resolved so that the activity
        // registered for such links handles it.
        String link = new TaskerDataStore().getAsUrl(app, flashTask("Linked", "hi"), 2);

        assertEquals(2, runImport(resolved(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE))));
        assertEquals(548, TaskerDataStore.getActiveData(app).getTaskByName("Linked").getAction(0).getCode());
    }

    @Test
    public void aBrokenShareLinkTellsTheUserWhy() throws Exception {
        signIn();
        AlertDialog[] shown = new AlertDialog[1];
        // the share id is cut off the link
        Intent open = resolved(new Intent(Intent.ACTION_VIEW, Uri.parse("taskertask://someone/")).addCategory(Intent.CATEGORY_BROWSABLE));

        // Exactly one alert appears, and seen captures it before it is answered.
        assertEquals(1, runImport(open, d -> shown[0] = d));
        // Searches all texts in the dialog's view tree for the reason.
        assertTrue(texts(shown[0].getWindow().getDecorView()).contains("No shareId"));
    }

    @Test
    public void noProgressDialogIsLeftOnScreenAfterAnImportOrALinkWithoutData() throws Exception {
        File xml = new File(app.getFilesDir(), "Hello.tsk.xml");
        Files.write(xml.toPath(), flashTask("Hello", "hi").getPackedData().getBytes(StandardCharsets.UTF_8));
        assertEquals(2, runImport(new Intent(Intent.ACTION_VIEW, Uri.fromFile(xml)).setClass(app, ActivityImportTaskerDataFromXml.class)));
        assertNoProgressShowing();

        // An intent with no data ends the activity without showing any alert, so no answers are
        // counted.
        assertEquals(0, runImport(new Intent(Intent.ACTION_VIEW).setClass(app, ActivityImportTaskerDataFromUri.class)));
        assertNoProgressShowing();
    }

    private static void assertNoProgressShowing() {
        // Runs pending main-thread work, such as dismissals, before checking.
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertFalse(d instanceof ProgressDialog && d.isShowing());
    }

    private static String texts(View v) {
        // Collects the view's own text and then, depth first, its children's texts, each after a
        // space; a view that is not a TextView adds an empty string.
        StringBuilder all = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) all.append(' ').append(texts(((ViewGroup) v).getChildAt(i)));
        return all.toString();
    }

    private static Task flashTask(String name, String text) {
        // Builds a named task holding one action 548 whose argument 0 is the given text.
        Task task = new Task(77);
        task.setName(name);
        Action flash = new Action(548);
        flash.setArg(0, text);
        task.addAction(flash);
        return task;
    }

    private void signIn() {
        app.getSharedPreferences("com.google.android.gms.signin", 0).edit().putString("email", "user@example.com").commit();
    }

    /** The intent, pointed at the activity that Android's package manager finds for it. */
    private Intent resolved(Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, as a started
        // view intent needs. If nothing matches, found is null and the next line throws.
        ResolveInfo found = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return intent.setClassName(found.activityInfo.packageName, found.activityInfo.name);
    }

    private int runImport(Intent open) throws Exception {
        // The same import, with nothing done to the dialogs beyond answering them.
        return runImport(open, d -> { });
    }

    /**
     * Opens the import screen as Android does and answers its dialogs (Yes to "import?", No to
     * the rest) until it ends; how many it answered.
     */
    private int runImport(Intent open, Consumer<AlertDialog> seen) throws Exception {
        // Sets the dscl flag in the app's preferences before the activity starts.
        AppUtil.getDsclPrefs(app).edit().putBoolean("dscl", true).commit();
        // Builds the activity class named by the intent's component and runs it through create,
        // start and resume.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup();
        Dialog answered = null;
        int answers = 0;
        // A wall-clock limit of 30 seconds fails the test instead of letting it hang.
        long end = System.currentTimeMillis() + 30000;
        while (!controller.get().isFinishing()) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            // Progress dialogs are skipped, only a showing alert counts, and a dialog already
            // answered is never clicked again.
            if (d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d != answered && d.isShowing()) {
                // The first alert answered gets the positive button and every later one the
                // negative; answers counts them.
                seen.accept((AlertDialog) d);
                ((AlertDialog) d).getButton(answers++ == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                // Remembered because the same dialog can stay the latest one over several loop
                // turns.
                answered = d;
            }
            // A screen that the import opens (the permission request) is started as the system would.
            Intent started = shadowOf(app).getNextStartedActivity();
            // A launch may be recorded on the application or on the activity, so both are checked.
            if (started == null) started = shadowOf(controller.get()).getNextStartedActivity();
            // Only intents with an explicit component are started; others are dropped.
            if (started != null && started.getComponent() != null)
                Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
            if (System.currentTimeMillis() > end) fail("the import didn't end");
        }
        return answers;
    }
}
