/*
 * Exercises TaskerDataStore. Edits go into the passive slot, while the active slot holds what
 * activate made live, and newProcess clears the loaded slots so both are read back from their
 * files. Other tests cover backups with and without user variables, the auto-backup the task
 * picker reads, renames and project deletes with their effect on references, profile sorting,
 * variable names, search, and imports of shared profile, project and task links. The helpers build
 * a task "Greet" whose one action sets %Greeting to hello, and a "Morning" profile with a 08:00 to
 * 09:30 time context that runs a given task on enter.
 */
package net.ixletro.android.taskerm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.fenvolia.taskerm.util.TaskerApp;
import com.fenvolia.taskerservercommon.datashare.DataShareKt;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The user's data as TaskerDataStore keeps it: the two slots, their files, backups, links and imports. */
@RunWith(RobolectricTestRunner.class)
public class TaskerDataStoreTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ((TaskerApp) app).getInitCompletable().blockingAwait();
        // No data loaded by an earlier test carries over; each test starts with every slot empty.
        newProcess();
    }

    /** As after a restart of the app: no slot is loaded until someone asks for it. */
    private static void newProcess() throws Exception {
        // slots is private and static, so it is reached by reflection and cleared for all stores
        // at once.
        Field slots = TaskerDataStore.class.getDeclaredField("slots");
        slots.setAccessible(true);
        Arrays.fill((Object[]) slots.get(null), null);
    }

    private static Task greetTask(String name) {
        Task t = TaskerDataStore.newTask();
        t.setName(name);
        Action set = new Action(547);
        // Arg 0 of action 547 is the variable name and arg 1 its value, the same pair the widget
        // test shows being stored when the task runs.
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
        // The sort test passes -1 as taskId for a profile with no task. The caller picks the
        // project in addProfile.
        p.setTaskSlot(TaskerProfile.ENTER_SLOT, taskId);
        return p;
    }

    @Test
    public void editsReachTheMonitorOnActivationAndAreLoadedAfterARestart() throws Exception {
        TaskerDataStore edited = TaskerDataStore.getPassiveData(app);
        Task task = greetTask("Greet");
        edited.addTask(task);
        edited.addTaskToProject(task.getId(), 0);
        TaskerProfile morning = morningProfile(7, task.getId());
        morning.setPriority(8);
        morning.limitAndResetRepeats();
        morning.setCooldownSeconds(90);
        edited.addProfile(morning, 0);
        VariableMap appSettings = new VariableMap("com.example.greeter");
        appSettings.addExtraPermission("android.permission.VIBRATE");
        edited.getProject(0).setVariables(appSettings);
        // The passive data holds the edits; the active data doesn't see the task until activate.
        assertNull(TaskerDataStore.getActiveData(app).getTaskByName("Greet"));

        // After activate returns true, newProcess forces both slots to be read back from their
        // files, so the checks below test what was saved.
        assertTrue(TaskerDataStore.activate(app));
        newProcess();

        TaskerDataStore active = TaskerDataStore.getActiveData(app);
        Task loaded = active.getTaskByName("Greet");
        assertEquals("hello", loaded.getAction(0).getStringArg(1).getText());
        assertEquals(task.getId(), active.getProfile(7).getTaskSlot(TaskerProfile.ENTER_SLOT));
        // The time context's label is built from its from and to times.
        assertEquals("08:00 - 09:30", active.getProfile(7).getContext(0).getLabel(app));
        assertEquals(8, active.getProfile(7).getPriority());
        // limitAndResetRepeats shows up after reload as repeat type 1.
        assertEquals(1, active.getProfile(7).getRepeatType());
        assertEquals(90, active.getProfile(7).getCooldownSeconds());
        assertEquals("com.example.greeter", active.getProject(0).getVariableMap().getPackageName());
        Set<String> permissions = new HashSet<>();
        // collectShareVariables adds the project variable map's extra permissions to the given
        // set; only VIBRATE was added here.
        active.collectShareVariables(app, permissions);
        assertEquals(Collections.singleton("android.permission.VIBRATE"), permissions);
        assertTrue(active.getProject(0).containsTask(task.getId()));
        assertTrue(active.getProject(0).containsProfile(7));
        // The passive slot was saved too, and still holds the task after the restart.
        assertNotNull(TaskerDataStore.getPassiveData(app).getTaskByName("Greet"));
    }

    @Test
    public void backupActionWritesTheDataWithTheUserVariablesWhenAsked() throws Exception {
        // A user variable stored first, which only the backup written with true must contain.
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
        // The file that includes variables still loads as data through PackedObject.
        assertNotNull(new TaskerDataStore(new PackedObject(withVars)).getTaskByName("Greet"));
        String plain = new String(Files.readAllBytes(new File(dir, "plain.xml").toPath()), StandardCharsets.UTF_8);
        assertFalse(plain.contains("%Colour"));
    }

    @Test
    public void autoBackupOnlyAfterAnEditAndTheTaskPickerReadsIt() throws Exception {
        TaskerDataStore active = TaskerDataStore.getActiveData(app);
        Task task = greetTask("Greet");
        active.addTask(task);
        // A cutoff one second after the task's edit date. The task is older than that, so nothing
        // should be written.
        long later = task.getEditDate() + 1000;

        // Returns false and writes no file when nothing was edited after the cutoff. A cutoff 1 ms
        // before the edit date then makes it write.
        assertFalse(active.autoBackup(app, AppUtil.getPrefs(app), app.getResources(), later, false, true));
        assertFalse(AppUtil.deviceFileExists(app, TaskerDataStore.AUTO_BACKUP_FILE));
        assertTrue(active.autoBackup(app, AppUtil.getPrefs(app), app.getResources(), task.getEditDate() - 1, false, true));

        TaskerDataStore picked = new TaskerDataStore();
        // A fresh store loads the device file by name, just as the task picker reads it.
        assertTrue(picked.readDevice(app, TaskerDataStore.AUTO_BACKUP_FILE));
        assertEquals("Greet", picked.getTaskNames(picked.getSortedTasks(-2, Task.SortOrder.Alpha)).get(0));
    }

    @Test
    public void renamingATaskPointsTheRunTaskActionsThatNameItAtTheNewName() {
        TaskerDataStore data = new TaskerDataStore();
        Task old = greetTask("Old");
        data.addTask(old);
        Task caller = greetTask("Caller");
        // Action 130 names a task in arg 0, and renaming that task rewrites it. The "Old" placed
        // in arg 1 of the set action is left alone.
        Action run = new Action(130);
        run.setArg(0, "Old");
        caller.addAction(run);
        caller.getAction(0).setArg(1, "Old");
        data.addTask(caller);

        // The toast's count of changed referring actions is 1 here; null means no profile is
        // given.
        assertTrue(old.rename(app, data, null, "New"));
        assertEquals("New", caller.getAction(1).getStringArg(0).getText());
        assertEquals("Old", caller.getAction(0).getStringArg(1).getText());
        assertEquals(old, data.getTaskByName("New"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.f_changed_referring_task_actions, 1)));

        // A rename is refused when the name is taken, starts with %, or is empty; the task keeps
        // its old name.
        assertFalse(caller.rename(app, data, null, "New"));
        assertFalse(caller.rename(app, data, null, "%Caller"));
        assertFalse(caller.rename(app, data, null, ""));
        assertEquals("Caller", caller.getName());

        // a task without a name, made for a profile, goes into the profile's project
        data.addProject(new Project("Home"));
        // Profile 4 goes into project 1, Home, which was added after the default project 0.
        data.addProfile(new TaskerProfile(4), 1);
        Task anonymous = TaskerDataStore.newTask();
        data.addTask(anonymous);
        // Passing profile id 4 puts the task being named into that profile's project.
        assertTrue(anonymous.rename(app, data, 4, "Named"));
        assertTrue(data.getProject(1).containsTask(anonymous.getId()));
    }

    @Test
    public void deletingAProjectWithItsContentsClearsTheSlotsOfProfilesThatRanItsTasks() {
        TaskerDataStore data = new TaskerDataStore();
        data.addProject(new Project("Home"));
        data.addProject(new Project("Work"));
        Task task = greetTask("Greet");
        data.addTask(task);
        data.addTaskToProject(task.getId(), 1);
        data.addProfile(morningProfile(7, task.getId()), 1);
        TaskerProfile other = morningProfile(8, task.getId());
        other.setTaskSlot(TaskerProfile.EXIT_SLOT, task.getId());
        data.addProfile(other, 0);
        Task kept = greetTask("Kept");
        data.addTask(kept);
        data.addTaskToProject(kept.getId(), 2);

        // Deleting "Base" with contents leaves all three projects: the default, Home and Work.
        data.deleteProject(app.getPackageManager(), "Base", true);
        assertEquals(3, data.getProjectCount());
        // Work goes without its contents, so its task Kept stays in the data.
        data.deleteProject(app.getPackageManager(), "Work", false);
        assertNotNull(data.getTask(kept.getId()));
        // Home goes with its contents: profile 7 and the task Greet. Profile 8 in project 0 stays
        // but loses both slots that pointed at Greet.
        data.deleteProject(app.getPackageManager(), "Home", true);

        assertEquals(1, data.getProjectCount());
        assertNull(data.getProfile(7));
        assertNull(data.getTask(task.getId()));
        assertFalse(data.getProfile(8).hasTaskSlot(TaskerProfile.ENTER_SLOT));
        assertFalse(data.getProfile(8).hasTaskSlot(TaskerProfile.EXIT_SLOT));
        assertTrue(data.getProject(0).containsProfile(8));
    }

    @Test
    public void profileListInAlphabeticalOrUserOrder() {
        TaskerDataStore data = new TaskerDataStore();
        data.addProject(new Project("Home"));
        // Profile 5 is named "Morning" and has no task, 6 has only the label "alarm", and 9 is in
        // project 0.
        TaskerProfile named = morningProfile(5, -1), labelled = new TaskerProfile(6), elsewhere = new TaskerProfile(9);
        labelled.setLabel("alarm");
        data.addProfile(named, 1);
        data.addProfile(labelled, 1);
        data.addProfile(elsewhere, 0);

        // Alpha orders by the shown name, so "alarm" comes before "Morning". User keeps the order
        // of adding. Project -1 takes profiles from every project, so all 3.
        assertEquals(Arrays.asList(labelled, named), data.sortProfiles(app, TaskerProfile.SortOrder.Alpha, 1));
        assertEquals(Arrays.asList(named, labelled), data.sortProfiles(app, TaskerProfile.SortOrder.User, 1));
        assertEquals(3, data.sortProfiles(app, TaskerProfile.SortOrder.Alpha, -1).size());
    }

    @Test
    public void variablePickersOfferTheVariablesTheProjectsTasksUse() {
        TaskerDataStore data = new TaskerDataStore();
        data.addProject(new Project("Home"));
        Task greet = greetTask("Greet");
        data.addTask(greet);
        data.addTaskToProject(greet.getId(), 1);
        Task other = TaskerDataStore.newTask();
        Action set = new Action(547);
        set.setArg(0, "%Mood");
        set.setArg(1, "%Greeting there");
        other.addAction(set);
        data.addTask(other);
        data.addTaskToProject(other.getId(), 0);

        // For project 1, only names used by its own tasks count: %Greeting is in and %Mood from
        // project 0 is out. The -2 call returns names from both projects.
        assertTrue(data.getVarNames(app.getPackageManager(), 1, false).contains("%Greeting"));
        assertFalse(data.getVarNames(app.getPackageManager(), 1, false).contains("%Mood"));
        assertTrue(TaskerVariables.collectVarNamesForIntent(app, data, -2, null, null).containsAll(Arrays.asList("%Greeting", "%Mood")));
    }

    @Test
    public void taskListFlagsATaskThatRunsAMissingAppOrTask() {
        TaskerDataStore active = TaskerDataStore.getActiveData(app);
        Task open = greetTask("Open");
        // Action 20 gets an app arg of package, class and label. The run action names "Later",
        // which isn't in the data yet.
        Action launch = new Action(20);
        launch.setAppArg(0, "com.example.mail", "com.example.mail.Inbox", "Mail");
        open.addAction(launch);
        Action run = new Action(130);
        run.setArg(0, "Later");
        open.addAction(run);
        active.addTask(open);

        // usesPermission stays true while the app is missing or the named task is missing. It
        // turns false only once both exist.
        assertTrue(open.usesPermission(app));
        PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        shadowOf(app.getPackageManager()).installPackage(mail);
        assertTrue(open.usesPermission(app));
        active.addTask(greetTask("Later"));
        assertFalse(open.usesPermission(app));
        run.setArg(0, "%Next");
        // A task name given as a variable is not flagged by hasProblem.
        assertFalse(run.hasProblem(app));
    }

    private static List<ContextMatch> search(TaskerDataStore data, Context c, String text) {
        List<ContextMatch> results = new ArrayList<>();
        // buildLayout fills results with one match per project that holds hits. Each has the
        // matching profiles or tasks as children, with their contexts or actions below them.
        data.buildLayout(c, new FilterContext(FilterContext.MatchType.Contains, text), results);
        return results;
    }

    @Test
    public void searchFindsProfilesByNameOrContextAndTasksByTheirActionsUnderTheirProject() {
        TaskerDataStore data = new TaskerDataStore();
        data.addProject(new Project("Home"));
        Task task = greetTask("Greet");
        data.addTask(task);
        data.addTaskToProject(task.getId(), 1);
        data.addProfile(morningProfile(7, task.getId()), 1);

        // Matching ignores case: "HELLO" finds the action's value hello. The tree runs project
        // Home, then the task, then the action.
        List<ContextMatch> byAction = search(data, app, "HELLO");
        assertEquals(1, byAction.size());
        assertEquals("Home", byAction.get(0).name);
        ContextMatch taskMatch = byAction.get(0).children.get(0);
        assertEquals(task, taskMatch.object);
        assertEquals(task.getAction(0), taskMatch.children.get(0).object);

        ContextMatch byTime = search(data, app, "09:30").get(0).children.get(0);
        assertEquals(data.getProfile(7), byTime.object);
        // The profile here only contains the hit: match is false because the time is found in its
        // context, while "morn" matches its name and sets it.
        assertFalse(byTime.match);
        assertEquals(data.getProfile(7).getContext(0), byTime.children.get(0).object);
        assertTrue(search(data, app, "morn").get(0).children.get(0).match);
        assertTrue(search(data, app, "nowhere").isEmpty());
    }

    @Test
    public void sharedProfileLinkImportsWithItsTaskUnderFreshIds() {
        TaskerDataStore source = new TaskerDataStore();
        Task task = greetTask("Greet");
        source.addTask(task);
        TaskerProfile profile = morningProfile(1, task.getId());
        source.addProfile(profile, 0);
        // The link holds the profile together with its task, and the is*Url checks tell its kind
        // from the link alone.
        String url = source.getAsUrl(app, profile, 2);
        assertTrue(TaskerDataStore.isProfileUrl(url));
        assertFalse(TaskerDataStore.isTaskUrl(url));

        TaskerDataStore target = new TaskerDataStore();
        // The target already uses the task's id and profile id 1, so the import must give its
        // items new ids instead of overwriting.
        Task other = new Task(task.getId());
        other.setName("Other");
        target.addTask(other);
        target.addProfile(new TaskerProfile(1), 0);

        ResourceText result = target.importFromUrl(app, url, 0);
        // No resource id means no error message was returned.
        assertFalse(result.hasResId());
        TaskerProfile imported = (TaskerProfile) result.action;
        assertNotEquals(1, imported.getProfileId());
        assertEquals("Morning", target.getProfile(imported.getProfileId()).getName());
        Task importedTask = target.getTask(imported.getTaskSlot(TaskerProfile.ENTER_SLOT));
        assertEquals("Greet", importedTask.getName());
        assertNotEquals(task.getId(), importedTask.getId());
        // The target's own task under the old id is untouched.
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
        // Profile id 3 and the task's id are already taken in the target, so the imported
        // project's items get new ids.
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
        // The imported profile belongs to the new project only, not to project 0, which the call
        // was given.
        assertFalse(target.getProject(0).containsProfile(profileId));
    }

    @Test
    public void anImportedSceneDoesNotReplaceTheUsersSceneOfTheSameName() {
        TaskerDataStore source = new TaskerDataStore();
        Project project = new Project("Home");
        source.addProject(project);
        source.addScene(new Scene("Panel", 300, 200), 1);
        String url = source.getAsUrl(app, project, 2);

        TaskerDataStore target = new TaskerDataStore();
        // The user's own scene of the same name, 720 wide, exists before the import.
        target.addScene(new Scene("Panel", 720, 1280), 0);
        target.importFromUrl(app, url, 0);
        assertEquals(720, target.getScene("Panel").getWidth());
    }

    @Test
    public void sharedTaskFileImportsIntoTheChosenProject() {
        Task task = greetTask("Greet");
        TaskerDataStore target = new TaskerDataStore();
        target.addProject(new Project("Home"));
        target.addTask(new Task(task.getId()));
        // The content resolver shadow serves the task's packed XML at this URI as the shared file.
        Uri uri = Uri.parse("content://shared/Greet.tsk.xml");
        shadowOf(app.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(task.getPackedData().getBytes(StandardCharsets.UTF_8)));

        // Project 1 is the chosen target, and the clash with the existing task's id forces a new
        // id.
        Task imported = (Task) target.importFromContentUri(app, uri, 1).action;
        assertNotEquals(task.getId(), imported.getId());
        assertEquals("hello", target.getTask(imported.getId()).getAction(0).getStringArg(1).getText());
        assertTrue(target.getProject(1).containsTask(imported.getId()));
    }

    @Test
    public void aLinkWithoutDataIsAnError() {
        TaskerDataStore target = new TaskerDataStore();
        // A link with the task prefix but no usable data returns an error resource and adds no
        // task.
        ResourceText result = target.importFromUrl(app, DataShareKt.getEXPORT_URL_SCHEMA_TASK() + "bm90IGRhdGE", 0);
        assertTrue(result.hasResId());
        assertEquals(0, target.getTaskCount());
    }
}
