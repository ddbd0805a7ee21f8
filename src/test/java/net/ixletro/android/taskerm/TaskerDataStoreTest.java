package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;

import com.fenvolia.taskerm.util.TaskerApp;
import com.fenvolia.taskerservercommon.datashare.DataShareKt;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user's data as TaskerDataStore keeps it: the two slots, their files, backups, links and imports. */
@RunWith(RobolectricTestRunner.class)
public class TaskerDataStoreTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        newProcess();
    }

    /** As after a restart of the app: no slot is loaded until someone asks for it. */
    private static void newProcess() throws Exception {
        Field slots = TaskerDataStore.class.getDeclaredField("slots");
        slots.setAccessible(true);
        Arrays.fill((Object[]) slots.get(null), null);
    }

    private static Task greetTask(String name) {
        Task t = TaskerDataStore.newTask();
        t.setName(name);
        Action set = new Action(547);
        set.setArg(0, "%Greeting");
        set.setArg(1, "hello");
        t.addAction(set);
        return t;
    }

    private static TaskerProfile morningProfile(int id, int taskId) {
        TaskerProfile p = new TaskerProfile(id);
        p.setName("Morning");
        TimeContext time = new TimeContext();
        time.setFrom(8, 0);
        time.setTo(9, 30);
        p.addContext(time);
        p.setTaskSlot(TaskerProfile.ENTER_SLOT, taskId);
        return p;
    }

    @Test
    public void editsReachTheMonitorOnActivationAndAreLoadedAfterARestart() throws Exception {
        TaskerDataStore edited = TaskerDataStore.getPassiveData(app);
        Task task = greetTask("Greet");
        edited.addTask(task);
        edited.addTaskToProject(task.getId(), 0);
        edited.addProfile(morningProfile(7, task.getId()), 0);
        assertNull(TaskerDataStore.getActiveData(app).getTaskByName("Greet"));

        assertTrue(TaskerDataStore.activate(app));
        newProcess();

        TaskerDataStore active = TaskerDataStore.getActiveData(app);
        Task loaded = active.getTaskByName("Greet");
        assertEquals("hello", loaded.getAction(0).getStringArg(1).getText());
        assertEquals(task.getId(), active.getProfile(7).getTaskSlot(TaskerProfile.ENTER_SLOT));
        assertEquals("08:00 - 09:30", active.getProfile(7).getContext(0).getLabel(app));
        assertTrue(active.getProject(0).containsTask(task.getId()));
        assertTrue(active.getProject(0).containsProfile(7));
        assertNotNull(TaskerDataStore.getPassiveData(app).getTaskByName("Greet"));
    }

    @Test
    public void backupActionWritesTheDataWithTheUserVariablesWhenAsked() throws Exception {
        TaskerVariables.storeValue(app, "%Colour", "green", "test");
        TaskerDataStore active = TaskerDataStore.getActiveData(app);
        active.addTask(greetTask("Greet"));
        File dir = new File(app.getFilesDir(), "backups");
        dir.mkdirs();

        // as DataBackupWorker calls it: the folder, the file's name, with the user's variables
        assertTrue(active.writeSDFile(app, dir, "withVars.xml", true));
        assertTrue(active.writeSDFile(app, dir, "plain.xml", false));

        File withVars = new File(dir, "withVars.xml");
        String xml = new String(Files.readAllBytes(withVars.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("%Colour") && xml.contains("green"));
        assertNotNull(new TaskerDataStore(new PackedObject(withVars)).getTaskByName("Greet"));
        String plain = new String(Files.readAllBytes(new File(dir, "plain.xml").toPath()), StandardCharsets.UTF_8);
        assertFalse(plain.contains("%Colour"));
    }

    @Test
    public void autoBackupOnlyAfterAnEditAndTheTaskPickerReadsIt() throws Exception {
        TaskerDataStore active = TaskerDataStore.getActiveData(app);
        Task task = greetTask("Greet");
        active.addTask(task);
        long later = task.getEditDate() + 1000;

        assertFalse(active.autoBackup(app, AppUtil.getPrefs(app), app.getResources(), later, false, true));
        assertFalse(AppUtil.deviceFileExists(app, TaskerDataStore.AUTO_BACKUP_FILE));
        assertTrue(active.autoBackup(app, AppUtil.getPrefs(app), app.getResources(), task.getEditDate() - 1, false, true));

        TaskerDataStore picked = new TaskerDataStore();
        assertTrue(picked.readDevice(app, TaskerDataStore.AUTO_BACKUP_FILE));
        assertEquals("Greet", picked.getTaskNames(picked.getSortedTasks(-2, Task.SortOrder.Alpha)).get(0));
    }

    @Test
    public void sharedProfileLinkImportsWithItsTaskUnderFreshIds() {
        TaskerDataStore source = new TaskerDataStore();
        Task task = greetTask("Greet");
        source.addTask(task);
        TaskerProfile profile = morningProfile(1, task.getId());
        source.addProfile(profile, 0);
        String url = source.getAsUrl(app, profile, 2);
        assertTrue(TaskerDataStore.isProfileUrl(url));
        assertFalse(TaskerDataStore.isTaskUrl(url));

        TaskerDataStore target = new TaskerDataStore();
        Task other = new Task(task.getId());
        other.setName("Other");
        target.addTask(other);
        target.addProfile(new TaskerProfile(1), 0);

        ResourceText result = target.importFromUrl(app, url, 0);
        assertFalse(result.hasResId());
        TaskerProfile imported = (TaskerProfile) result.action;
        assertNotEquals(1, imported.getProfileId());
        assertEquals("Morning", target.getProfile(imported.getProfileId()).getName());
        Task importedTask = target.getTask(imported.getTaskSlot(TaskerProfile.ENTER_SLOT));
        assertEquals("Greet", importedTask.getName());
        assertNotEquals(task.getId(), importedTask.getId());
        assertEquals("Other", target.getTask(task.getId()).getName());
        assertTrue(target.getProject(0).containsProfile(imported.getProfileId()));
        assertTrue(target.getProject(0).containsTask(importedTask.getId()));
    }

    @Test
    public void sharedProjectLinkImportsAsANewProjectWithItsItems() {
        TaskerDataStore source = new TaskerDataStore();
        Project project = new Project("Home");
        source.addProject(project);
        Task task = greetTask("Greet");
        source.addTask(task);
        source.addTaskToProject(task.getId(), 1);
        source.addProfile(morningProfile(3, task.getId()), 1);
        String url = source.getAsUrl(app, project, 2);
        assertTrue(TaskerDataStore.isProjectUrl(url));

        TaskerDataStore target = new TaskerDataStore();
        target.addProfile(new TaskerProfile(3), 0);
        target.addTask(new Task(task.getId()));

        Project imported = (Project) target.importFromUrl(app, url, 0).action;
        assertEquals("Home", imported.getName());
        assertEquals(2, target.getProjectCount());
        int profileId = imported.getProfileIds().get(0);
        assertNotEquals(3, profileId);
        int taskId = imported.getTaskIds().get(0);
        assertEquals("Greet", target.getTask(taskId).getName());
        assertEquals(taskId, target.getProfile(profileId).getTaskSlot(TaskerProfile.ENTER_SLOT));
        assertFalse(target.getProject(0).containsProfile(profileId));
    }

    @Test
    public void sharedTaskFileImportsIntoTheChosenProject() {
        Task task = greetTask("Greet");
        TaskerDataStore target = new TaskerDataStore();
        target.addProject(new Project("Home"));
        target.addTask(new Task(task.getId()));
        Uri uri = Uri.parse("content://shared/Greet.tsk.xml");
        shadowOf(app.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(task.getPackedData().getBytes(StandardCharsets.UTF_8)));

        Task imported = (Task) target.importFromContentUri(app, uri, 1).action;
        assertNotEquals(task.getId(), imported.getId());
        assertEquals("hello", target.getTask(imported.getId()).getAction(0).getStringArg(1).getText());
        assertTrue(target.getProject(1).containsTask(imported.getId()));
    }

    @Test
    public void aLinkWithoutDataIsAnError() {
        TaskerDataStore target = new TaskerDataStore();
        ResourceText result = target.importFromUrl(app, DataShareKt.getEXPORT_URL_SCHEMA_TASK() + "bm90IGRhdGE", 0);
        assertTrue(result.hasResId());
        assertEquals(0, target.getTaskCount());
    }
}
