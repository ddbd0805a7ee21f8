package com.fenvolia.taskerm.datashare.import_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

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

/** Opening a shared task's XML file imports the task into the user's data once they confirm. */
@RunWith(RobolectricTestRunner.class)
public class ImportTaskerDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aTaskFromAnXmlFileIsImportedAfterTheUserConfirms() throws Exception {
        AppUtil.getDsclPrefs(app).edit().putBoolean("dscl", true).commit();
        Task task = new Task(77);
        task.setName("Greeting");
        Action flash = new Action(548);
        flash.setArg(0, "hi");
        task.addAction(flash);
        File xml = new File(app.getFilesDir(), "Greeting.tsk.xml");
        Files.write(xml.toPath(), task.getPackedData().getBytes(StandardCharsets.UTF_8));

        ActivityController<ActivityImportTaskerDataFromXml> controller = Robolectric.buildActivity(ActivityImportTaskerDataFromXml.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(xml)).setClass(app, ActivityImportTaskerDataFromXml.class)).setup();
        Dialog answered = null;
        int answers = 0;
        long end = System.currentTimeMillis() + 30000;
        while (!controller.get().isFinishing()) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog) && d != answered && d.isShowing()) {
                // Yes to "import?", then No to running it right away.
                ((AlertDialog) d).getButton(answers++ == 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                answered = d;
            }
            // A screen that the import opens (the permission request) is started as the system would.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started == null) started = shadowOf(controller.get()).getNextStartedActivity();
            if (started != null && started.getComponent() != null)
                Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
            if (System.currentTimeMillis() > end) fail("the import didn't end");
        }
        Task imported = TaskerDataStore.getActiveData(app).getTaskByName("Greeting");
        assertNotNull(imported);
        assertEquals(548, imported.getAction(0).getCode());
        assertEquals(2, answers);
    }
}
