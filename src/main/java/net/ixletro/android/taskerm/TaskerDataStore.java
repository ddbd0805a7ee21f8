/*
 * Keeps the user's tasks, profiles, scenes and projects in insertion-ordered maps and a project
 * list, and manages two static slots of this store, each guarded by its own entry in locks.
 * getSlot loads a slot lazily from its XML file, and getPassiveData clones the active slot when
 * the editors have nothing yet. activate and copyFrom copy one slot into the other by packing and
 * unpacking, then write both. Task ids come from one static counter that every store shares, and
 * addTask keeps it ahead of every id it sees. Within this class, the referenced-task set is
 * rebuilt only by loadFromPacked, importPacked and setup.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import com.fenvolia.taskerservercommon.datashare.DataShareKt;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The user's data: projects, profiles, tasks and scenes. There are two copies ("slots"): the
 * active one that the monitor runs, and the passive one that the editors change until it is
 * saved. Each is stored as XML (one PackedObject of type "TaskerData") in a file of the app's
 * files folder. Tasks are keyed by id, profiles by id, scenes by name; project 0 always exists.
 */
public class TaskerDataStore implements TaskerItem {

    /**
     * The ordinal is the index into locks, slots and FILE_NAMES, so Active is 0 and Passive is 1.
     */
    public enum DataSlot { Active, Passive }

    /**
     * getPassiveData takes the active lock while it holds the passive one.
     */
    public static final Object[] locks = { new Object(), new Object() };
    private static final TaskerDataStore[] slots = new TaskerDataStore[2];
    private static final String[] FILE_NAMES = { "data_active.xml", "data_passive.xml" };
    /** In the files folder, where the backup agent picks it up. */
    public static final String AUTO_BACKUP_FILE = "autobackup.xml";
    /** The codes of the actions that drive the Zoom widgets app. */
    private static final int[] ZOOM_ACTION_CODES = { 721, 740, 741, 742, 760, 761, 762, 793, 794, 795 };
    /**
     * Next task id to hand out. It is static, so every store, including import and share copies,
     * draws from one sequence.
     */
    private static int nextTaskId = 1;

    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private final Map<Integer, TaskerProfile> profiles = new LinkedHashMap<>();
    private final Map<String, Scene> scenes = new LinkedHashMap<>();
    private final List<Project> projects = new ArrayList<>();
    /**
     * Derived from the profiles and tasks by recalcReferencedTasks; the editing methods do not
     * update it.
     */
    private final Set<Integer> referencedTaskIds = new HashSet<>();
    /**
     * Set by the editing methods and by a failed save; cleared by a successful save.
     */
    private boolean dirty = false;

    public TaskerDataStore() {
        projects.add(new Project("Base"));
    }

    public TaskerDataStore(PackedObject po) {
        loadFromPacked(null, po, false);
    }

    /**
     * Reads the packed data into this store. Unless merge, what the store held goes first and a
     * data without projects gets the base project.
     */
    public void loadFromPacked(Context c, PackedObject po, boolean merge) {
        // With merge false the store is emptied first, so reading replaces its contents instead of
        // adding to them.
        if (!merge) {
            tasks.clear();
            profiles.clear();
            scenes.clear();
            projects.clear();
        }
        // The key list is copied before the loop, and each key is sorted into a kind by its
        // prefix. A key with no packed object under it is skipped.
        for (String key : new ArrayList<>(po.getKeys())) {
            PackedObject child = po.getPackedObject(key);
            if (child == null) continue;
            // Tasks go through addTask so that the static id counter moves past every loaded id.
            if (key.startsWith("tsk")) addTask(new Task(child));
            else if (key.startsWith("prof")) {
                TaskerProfile p = new TaskerProfile(child);
                profiles.put(p.getProfileId(), p);
            } else if (key.startsWith("scene")) {
                Scene s = new Scene(child);
                // Scenes are keyed by name, so a later scene with the same name replaces the
                // earlier one.
                scenes.put(s.getName(), s);
            }
        }
        // Projects are read as proj0, proj1, ... and the scan stops at the first missing number.
        // With proj0 and proj2 but no proj1, only proj0 is loaded.
        for (int i = 0; po.contains("proj" + i); i++) projects.add(new Project(po.getPackedObject("proj" + i)));
        // A merge never adds the base project, so data without projects leaves the project list as
        // it was.
        if (projects.isEmpty() && !merge) projects.add(new Project("Base"));
        recalcReferencedTasks();
    }

    public PackedObject toPackedData(int flags) {
        PackedObject po = new PackedObject(getKind(), getVersion());
        // Tasks and profiles are keyed by id, as in tsk12 or prof3, and loading finds them by
        // prefix alone. Scenes get running numbers, because their own key is a name.
        for (Task t : tasks.values()) po.putObject("tsk" + t.getId(), t.toPackedObject(flags));
        for (TaskerProfile p : profiles.values()) po.putObject("prof" + p.getProfileId(), p.toPackedObject(flags));
        int n = 0;
        for (Scene s : scenes.values()) po.putObject("scene" + n++, s.toPackedObject(flags));
        po.putList("proj", projects, flags);
        return po;
    }

    // slots and storage -----------------------------------------------------------------------

    private static File slotFile(Context c, DataSlot slot) { return new File(c.getFilesDir(), FILE_NAMES[slot.ordinal()]); }

    public static boolean hasSlot(DataSlot slot) { return slots[slot.ordinal()] != null; }

    /** The data of the slot, loaded from its file the first time; create makes an empty one. */
    public static TaskerDataStore getSlot(DataSlot slot, Context c, boolean create) {
        // The whole check-and-load runs under the slot's lock, so two threads asking at once read
        // the file only once.
        synchronized (locks[slot.ordinal()]) {
            if (slots[slot.ordinal()] == null) {
                File f = slotFile(c, slot);
                if (f.exists()) {
                    PackedObject po = new PackedObject(f);
                    // An unreadable file leaves the slot empty here, and the empty-store case
                    // below then applies.
                    if (!po.hasError()) slots[slot.ordinal()] = new TaskerDataStore(po);
                }
                // The active slot is always created, so asking for it never gives null. The
                // passive slot is created empty only when create is set.
                if (slots[slot.ordinal()] == null && (create || slot == DataSlot.Active))
                    slots[slot.ordinal()] = new TaskerDataStore();
            }
            return slots[slot.ordinal()];
        }
    }

    public static TaskerDataStore getActiveData(Context c) { return getSlot(DataSlot.Active, c, true); }

    /** The editors' copy; made from the active data when there is none yet. */
    public static TaskerDataStore getPassiveData(Context c) {
        synchronized (locks[DataSlot.Passive.ordinal()]) {
            // A copy is made only when the passive data is neither loaded nor on disk; otherwise
            // getSlot loads it from its file.
            if (!hasSlot(DataSlot.Passive) && !slotFile(c, DataSlot.Passive).exists())
                slots[DataSlot.Passive.ordinal()] = new TaskerDataStore(getActiveData(c).toPackedData(0));
            return getSlot(DataSlot.Passive, c, true);
        }
    }

    public static TaskerDataStore get(Context c) { return getPassiveData(c); }

    /** Writes the slot's data to its file; the passive data, once saved, becomes active too. */
    public static boolean save(Context c, DataSlot slot) {
        // With nothing loaded for the slot there is nothing to write, and false is returned.
        TaskerDataStore data = slots[slot.ordinal()];
        if (data == null) return false;
        synchronized (locks[slot.ordinal()]) {
            boolean ok = writeFile(slotFile(c, slot), data.toXml(c, false));
            // A failed write leaves the data marked dirty, so a save is still due.
            data.dirty = !ok;
            // The backup agent is told only after a successful write.
            if (ok) MyBackupAgent.notifyDataChanged(c);
            return ok;
        }
    }

    /** Makes the passive data the active data and stores both. */
    public static boolean activate(Context c) {
        TaskerDataStore passive = getPassiveData(c);
        synchronized (locks[DataSlot.Active.ordinal()]) {
            // The active slot becomes a fresh copy of the passive data, so later edits to the
            // passive objects do not reach it.
            slots[DataSlot.Active.ordinal()] = new TaskerDataStore(passive.toPackedData(0));
        }
        // The passive file is written first; if that write fails, the active file is not written
        // and false is returned.
        return save(c, DataSlot.Passive) && save(c, DataSlot.Active);
    }

    /** The data as XML; with withVariables also the user's global variables (names and values). */
    public String toXml(Context c, boolean withVariables) {
        PackedObject po = toPackedData(0);
        if (withVariables) {
            // Names and values are built as two parallel lists, so value i belongs to name i.
            ArrayList<String> names = new ArrayList<>(TaskerVariables.listNonBuiltInNames(c)), values = new ArrayList<>();
            for (String name : names) values.add(TaskerVariables.getStored(c, name));
            po.putStringArrayList("vnames", names);
            po.putStringArrayList("vvals", values);
        }
        return po.toXmlString(0);
    }
    public String getXml(Context c, int flags) { return toPackedData(flags).toXmlString(flags); }
    public String getXml(Context c) { return getXml(c, 2); }

    /** Writes the data to the named file in the folder (the backup action), with the user's variables when asked. */
    public boolean writeSDFile(Context c, File dir, String fileName, boolean withVariables) {
        return writeFile(new File(dir, fileName), toXml(c, withVariables));
    }

    private static boolean writeFile(File file, String text) {
        // The text is written as UTF-8, and try-with-resources closes the writer even when the
        // write fails.
        try (java.io.Writer w = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write(text);
            return true;
        } catch (java.io.IOException e) {
            Logger.logException("TaskerDataStore", "write " + file, e);
            return false;
        }
    }

    public void markDirty() { dirty = true; }
    public boolean isDirty() { return dirty; }

    /** A store with one empty project, for importing into before touching the real data. */
    public static TaskerDataStore getNewWithEmptyProject(Context c) { return new TaskerDataStore(); }

    /** Unpacks the task, profile or project that a bundle holds (as sent between screens). */
    public static TaskerItem fromBundle(Context c, Bundle b) {
        // The bundle's type name decides the class to build; any other type gives null.
        PackedObject po = new PackedObject(b);
        String type = po.getTypeName();
        if (Task.getKind().equals(type)) return new Task(po);
        if (TaskerProfile.getKind().equals(type)) return new TaskerProfile(po);
        if (Project.getKind().equals(type)) return new Project(po);
        return null;
    }

    // ids --------------------------------------------------------------------------------------

    public static boolean isValidTaskId(int id) { return id > 0; }

    /** A task with a fresh id, not yet in any store. */
    public static synchronized Task newTask() { return new Task(nextTaskId++); }
    /**
     * Same as newTask: the id is taken from the counter at once, even if the task is never added.
     */
    public static Task createTask() { return newTask(); }

    /** Adds the ids of the tasks that the task's actions run by name-less id reference. */
    public static void collectTaskIds(Task task, Set<Integer> ids) {
        // Goes only one level deep: the task itself and the tasks it names by id. Tasks reached
        // through those, or named by name, are not added.
        ids.add(task.getId());
        for (ItemRef ref : task.collectRefs(null))
            if (ref.getType() == ItemRef.RefType.Task && ref.isIdBased()) ids.add(ref.getId());
    }

    // tasks ------------------------------------------------------------------------------------

    /** Puts the task in; one without a valid id (-1) gets a fresh one first. */
    public void addTask(Task t) {
        // The counter is guarded by the class lock, which newTask also holds as a static
        // synchronized method.
        synchronized (TaskerDataStore.class) {
            // Example: with the counter at 5, a task with id 9 moves it to 10. A task with id -1
            // then gets 10 and moves the counter to 11.
            if (!isValidTaskId(t.getId())) t.setId(nextTaskId++);
            else if (t.getId() >= nextTaskId) nextTaskId = t.getId() + 1;
        }
        // A task whose id is already present replaces the old task.
        tasks.put(t.getId(), t);
    }

    public Task getTask(int id) { return tasks.get(id); }
    public boolean hasTaskId(int id) { return tasks.containsKey(id); }
    public int getTaskCount() { return tasks.size(); }

    public String getTaskName(int id) {
        Task t = tasks.get(id);
        return t == null ? null : t.getName();
    }

    public Task getTaskByName(String name) {
        if (name == null) return null;
        // The first task with the name, in insertion order, is returned; a null name finds
        // nothing.
        for (Task t : tasks.values())
            if (name.equals(t.getName())) return t;
        return null;
    }

    public Task findTask(String name) { return getTaskByName(name); }
    public boolean taskNameExists(String name) { return getTaskByName(name) != null; }
    public boolean hasTaskName(String name) { return taskNameExists(name); }
    public boolean hasTaskNamed(String name) { return taskNameExists(name); }

    /** Puts the task in, replacing one with the same id. */
    public void mergeTask(Task t) {
        addTask(t);
        markDirty();
    }

    public void deleteTask(int id) {
        // Removing the id from every project and clearing the profile slots that ran the task
        // leaves no project or profile pointing at it. Action arguments that name the task stay as
        // they are.
        tasks.remove(id);
        for (Project p : projects) p.removeTask(id);
        for (TaskerProfile p : profiles.values())
            for (int slot = 0; slot < 2; slot++)
                if (p.getTaskSlot(slot) == id) p.clearTaskSlot(slot);
        markDirty();
    }

    /** Index of the project that holds the profile with the given id, or -1. */
    public int indexOfParent(Integer profileId) {
        // A null id returns -1 instead of being compared.
        if (profileId == null) return -1;
        for (int i = 0; i < projects.size(); i++)
            if (projects.get(i).containsProfile(profileId)) return i;
        return -1;
    }

    /**
     * Names the task and points the actions that named the old name at the new one. The task is
     * added to project projectIndex when that is not -1. Returns how many actions changed.
     */
    public int renameTask(Task task, String newName, int projectIndex) {
        String oldName = task.getName();
        task.setName(newName);
        // A task not yet in the store is added first, which also gives it an id when it has none.
        if (!tasks.containsKey(task.getId())) addTask(task);
        if (projectIndex >= 0) addTaskToProject(task.getId(), projectIndex);
        int changed = 0;
        // Only string arguments that Action marks as task names and that equal the old name
        // exactly are changed. A task that had no name changes nothing.
        if (oldName != null)
            for (Task t : tasks.values())
                for (Action a : t.getActions())
                    for (int i = 0; i < a.getArgCount(); i++)
                        if (a.getArgType(i) == 1 && Action.isTaskNameArg(a.getCode(), i) && oldName.equals(a.getStringArg(i).getText())) {
                            a.setArg(i, newName);
                            changed++;
                        }
        markDirty();
        return changed;
    }

    public List<Task> getTasksInProject(int projectIndex) {
        // A negative index means all tasks, in insertion order.
        return projectIndex < 0 ? new ArrayList<>(tasks.values()) : getProject(projectIndex).getTasks(this);
    }

    public ArrayList<Task> getSortedTasks(int projectIndex, Task.SortOrder order) {
        ArrayList<Task> list = new ArrayList<>(getTasksInProject(projectIndex));
        // -2: the named tasks that pickers offer by name, so that a row's icon and id are its name's
        if (projectIndex == -2) list.removeIf(t -> !t.hasName());
        // Any order other than Alpha or the two age orders keeps the order that getTasksInProject
        // gave.
        if (order == Task.SortOrder.Alpha) {
            Collections.sort(list, new Comparator<Task>() {
                @Override
                public int compare(Task a, Task b) { return a.getLabelOrId().compareToIgnoreCase(b.getLabelOrId()); }
            });
        } else if (order == Task.SortOrder.AgeNewestFirst || order == Task.SortOrder.AgeOldestFirst) {
            // sign flips the comparison, so -1 puts the newest creation date first.
            final int sign = order == Task.SortOrder.AgeNewestFirst ? -1 : 1;
            Collections.sort(list, new Comparator<Task>() {
                @Override
                public int compare(Task a, Task b) { return sign * Long.compare(a.getCreationDate(), b.getCreationDate()); }
            });
        }
        return list;
    }

    public ArrayList<String> getTaskNames(ArrayList<Task> list) {
        ArrayList<String> names = new ArrayList<>();
        for (Task t : list)
            if (t.hasName()) names.add(t.getName());
        return names;
    }

    public List<String> getAlphaTaskNames() {
        List<String> names = getTaskNames(new ArrayList<>(tasks.values()));
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    public boolean hasProfileUsingTask(int taskId) {
        for (TaskerProfile p : profiles.values())
            if (p.usesTask(taskId)) return true;
        return false;
    }

    /** Ids of the tasks that profiles run or that actions name. */
    public Set<Integer> getReferencedTaskIds() { return referencedTaskIds; }

    public void recalcReferencedTasks() {
        // Rebuilt from scratch: first each profile's two task slots, then every task reference in
        // the tasks' actions.
        referencedTaskIds.clear();
        for (TaskerProfile p : profiles.values())
            for (int slot = 0; slot < 2; slot++)
                if (p.hasTaskSlot(slot)) referencedTaskIds.add(p.getTaskSlot(slot));
        for (Task t : tasks.values())
            for (ItemRef ref : t.collectRefs(null))
                if (ref.getType() == ItemRef.RefType.Task) {
                    if (ref.isIdBased()) referencedTaskIds.add(ref.getId());
                    else {
                        // A reference by name counts only when a task with that name exists, and
                        // it resolves to the first such task.
                        Task named = getTaskByName(ref.getValue());
                        if (named != null) referencedTaskIds.add(named.getId());
                    }
                }
    }

    /** The actions with the given code, in all tasks (or only named ones). */
    public List<Action> findActionsById(int code, boolean namedTasksOnly) {
        List<Action> found = new ArrayList<>();
        for (Task t : tasks.values()) {
            if (namedTasksOnly && !t.hasName()) continue;
            for (Action a : t.getActions())
                if (a.getCode() == code) found.add(a);
        }
        return found;
    }

    /**
     * True as soon as any task, named or not, has an action with this code.
     */
    public boolean isReferenced(int actionCode) { return !findActionsById(actionCode, false).isEmpty(); }

    // profiles ---------------------------------------------------------------------------------

    public TaskerProfile getProfile(int id) { return profiles.get(id); }
    public List<Integer> getProfileIds() { return new ArrayList<>(profiles.keySet()); }
    public int profileCount() { return profiles.size(); }

    public TaskerProfile getProfileByName(String name) {
        if (name == null) return null;
        for (TaskerProfile p : profiles.values())
            if (name.equals(p.getName())) return p;
        return null;
    }

    public void addProfile(TaskerProfile p, int projectIndex) {
        // A profile with an existing id replaces the old one; a negative project index adds it to
        // no project.
        profiles.put(p.getProfileId(), p);
        if (projectIndex >= 0) getProject(projectIndex).addProfile(p.getProfileId());
        markDirty();
    }

    public void deleteProfile(int id) {
        profiles.remove(id);
        for (Project p : projects) p.removeProfile(id);
        markDirty();
    }

    public List<TaskerProfile> getProfilesInProject(int projectIndex) {
        List<TaskerProfile> list = new ArrayList<>();
        for (TaskerProfile p : profiles.values())
            if (projectIndex < 0 || getProject(projectIndex).containsProfile(p.getProfileId())) list.add(p);
        return list;
    }

    public List<String> getEnabledProfileNames() {
        List<String> names = new ArrayList<>();
        for (TaskerProfile p : profiles.values())
            if (p.isEnabled() && p.hasName()) names.add(p.getName());
        return names;
    }

    public boolean hasContextOfType(int type) {
        for (TaskerProfile p : profiles.values())
            if (p.hasContextOfType(type)) return true;
        return false;
    }

    private boolean hasContextWithCode(int type, int code) {
        for (TaskerProfile p : profiles.values())
            for (int i = 0; i < p.getContextCount(); i++) {
                ContextItem ci = p.getContext(i);
                // Type 7 is matched only against event contexts and type 4 only against state
                // contexts; any other type never matches.
                if (ci instanceof EventContext && type == 7 && ((EventContext) ci).getEventCode() == code) return true;
                if (ci instanceof StateContext && type == 4 && ((StateContext) ci).getCode() == code) return true;
            }
        return false;
    }

    public boolean isEventReferenced(int code) { return hasContextWithCode(7, code); }
    public boolean isStateReferenced(int code) { return hasContextWithCode(4, code); }

    // scenes -----------------------------------------------------------------------------------

    public boolean hasScene(String name) { return scenes.containsKey(name); }
    public Scene getScene(String name) { return scenes.get(name); }
    public int sceneCount() { return scenes.size(); }

    public void addScene(Scene s, int projectIndex) {
        scenes.put(s.getName(), s);
        if (projectIndex >= 0) getProject(projectIndex).addScene(s.getName());
        markDirty();
    }

    public boolean hasElement(String sceneName, String elementName, boolean anyCase) {
        Scene s = getScene(sceneName);
        return s != null && s.hasElement(elementName);
    }

    public List<Scene> getScenesInProject(int projectIndex, boolean withBuiltIn) {
        List<Scene> list = new ArrayList<>();
        for (Scene s : scenes.values())
            if (projectIndex < 0 || getProject(projectIndex).containsScene(s.getName())) list.add(s);
        return list;
    }

    /** Names of the scenes of project projectIndex (all when negative), alphabetical or in the user's order. */
    public List<String> getSceneNames(int projectIndex, Scene.SortOrder order, boolean withBuiltIn) {
        List<String> names = new ArrayList<>();
        // User order follows the project's own scene list and skips names that have no scene. It
        // needs a project, so a negative index falls back to map order.
        if (order == Scene.SortOrder.User && projectIndex >= 0) { for (String n : getProject(projectIndex).getSceneNames()) if (hasScene(n)) names.add(n); }
        else for (Scene s : getScenesInProject(projectIndex, withBuiltIn)) names.add(s.getName());
        if (order == Scene.SortOrder.Alpha) Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    // projects ---------------------------------------------------------------------------------

    public List<Project> getProjects() { return projects; }
    public Project getProject(int index) { return projects.get(index); }
    public int getProjectCount() { return projects.size(); }

    public Project getProjectByName(String name) {
        for (Project p : projects)
            if (name != null && name.equals(p.getName())) return p;
        return null;
    }

    public void addProject(Project p) {
        projects.add(p);
        markDirty();
    }

    /** Removes the project; with withContents also its profiles, tasks and scenes. */
    public void deleteProject(PackageManager pm, String name, boolean withContents) {
        Project p = getProjectByName(name);
        // An unknown name, or the first project, is never removed, so project 0 always stays in
        // place.
        if (p == null || projects.indexOf(p) == 0) return;
        projects.remove(p);
        if (withContents) {
            // Deleting through deleteProfile and deleteTask also takes the items out of every
            // other project and clears the profile slots that ran the deleted tasks.
            for (int id : new ArrayList<>(p.getProfileIds())) deleteProfile(id);
            for (int id : new ArrayList<>(p.getTaskIds())) deleteTask(id);
            for (String s : p.getSceneNames()) scenes.remove(s);
        }
        markDirty();
    }

    public void addTaskToProject(int taskId, int projectIndex) {
        // An index outside the list is ignored.
        if (projectIndex >= 0 && projectIndex < projects.size()) getProject(projectIndex).addTask(taskId);
    }

    /** Adds a task, profile or scene to the data and to project projectIndex. */
    public void addEntity(ProjectContext item, int projectIndex) {
        if (item instanceof Task) {
            addTask((Task) item);
            addTaskToProject(((Task) item).getId(), projectIndex);
        } else if (item instanceof TaskerProfile) addProfile((TaskerProfile) item, projectIndex);
        else if (item instanceof Scene) addScene((Scene) item, projectIndex);
        markDirty();
    }

    public ProjectContext getItem(ItemRef ref) {
        switch (ref.getType()) {
            // A task can be referenced by id or by name, a profile only by id, and a scene only by
            // name.
            case Task: return ref.isIdBased() ? getTask(ref.getId()) : getTaskByName(ref.getValue());
            case Profile: return getProfile(ref.getId());
            case Scene: return getScene(ref.getValue());
            default: return null;
        }
    }

    public boolean exists(ItemRef ref) { return getItem(ref) != null; }

    public boolean isItemInProject(ItemRef ref, int projectIndex) {
        Project p = getProject(projectIndex);
        switch (ref.getType()) {
            case Task:
                ProjectContext t = getItem(ref);
                // The task reference is resolved first, because a project holds task ids while the
                // reference may carry a name.
                return t != null && p.containsTask(((Task) t).getId());
            case Profile: return p.containsProfile(ref.getId());
            case Scene: return p.containsScene(ref.getValue());
            default: return false;
        }
    }

    /**
     * Checks against project 0.
     */
    public boolean isItemInProject(ItemRef ref) { return isItemInProject(ref, 0); }

    // search -----------------------------------------------------------------------------------

    /**
     * Adds a match for each project whose name, profiles (by name or context) or tasks match the
     * filter, with those profiles and tasks as its children.
     */
    public void buildLayout(Context c, FilterContext fc, List<ContextMatch> results) {
        Resources r = c.getResources();
        for (int i = 0; i < projects.size(); i++) {
            Project project = projects.get(i);
            // An unnamed project never matches by name, but it is still listed when its profiles
            // or tasks match.
            boolean nameMatch = project.hasName() && fc.matchesText(project.getName());
            ContextMatch pm = new ContextMatch(ContextMatch.MatchType.UserProject, project.hasName() ? project.getName() : "", nameMatch, project);
            boolean any = nameMatch;
            for (TaskerProfile p : getProfilesInProject(i)) {
                boolean profileMatch = p.hasName() && fc.matchesText(p.getName());
                List<ContextMatch> contextMatches = new ArrayList<>();
                for (int k = 0; k < p.getContextCount(); k++) {
                    ContextMatch cm = p.getContext(k).findMatch(c, fc);
                    if (cm != null) contextMatches.add(cm);
                }
                // A profile is listed when its name matched or at least one context matched, with
                // the matching contexts as its children.
                if (profileMatch || !contextMatches.isEmpty()) {
                    ContextMatch prm = new ContextMatch(ContextMatch.MatchType.UserProfile, profileTitle(p), profileMatch, p);
                    prm.addChildren(contextMatches);
                    pm.addChild(prm);
                    any = true;
                }
            }
            for (Task t : getTasksInProject(i)) {
                // buildTree gives null when nothing in the task matches.
                ContextMatch tm = t.buildTree(r, fc);
                if (tm != null) {
                    pm.addChild(tm);
                    any = true;
                }
            }
            // Projects with no match at all are left out of results.
            if (any) results.add(pm);
        }
    }

    // variables --------------------------------------------------------------------------------

    /** The Android permissions that the data's actions (and, withContexts, its contexts) need, with their users. */
    public HashMap<String, List<String>> collectVariableValues(Context c, HashSet<Object> seen, boolean withContexts) {
        HashMap<String, List<String>> map = new HashMap<>();
        for (Task t : tasks.values()) t.collectVariableNames(c, map);
        if (withContexts)
            for (TaskerProfile p : profiles.values())
                for (int i = 0; i < p.getContextCount(); i++) map = p.getContext(i).withDefaults(c, map);
        return map;
    }

    // sharing ----------------------------------------------------------------------------------

    public static boolean isTaskUrl(String url) { return url != null && url.startsWith(DataShareKt.getEXPORT_URL_SCHEMA_TASK()); }
    public static boolean isProfileUrl(String url) { return url != null && url.startsWith(DataShareKt.getEXPORT_URL_SCHEMA_PROFILE()); }
    public static boolean isProjectUrl(String url) { return url != null && url.startsWith(DataShareKt.getEXPORT_URL_SCHEMA_PROJECT()); }
    /** A server share's link names its user and share (scheme://user/share); a data link (getAsUrl) holds only its data. */
    public static boolean isDataShareUrl(String url) { return (isTaskUrl(url) || isProfileUrl(url) || isProjectUrl(url)) && url.indexOf('/', url.indexOf("://") + 3) >= 0; }

    // TaskerItem: the whole data can be shared as one item --------------------------------------

    @Override
    public String getTypeName() { return getKind(); }
    /**
     * The whole data's name, description and share data are those of project 0, which always
     * exists.
     */
    @Override
    public String getName() { return getProject(0).getName(); }
    @Override
    public String describe(Context c, TaskerDataStore data) { return getProject(0).describe(c, this); }
    @Override
    public com.fenvolia.taskerm.datashare.export.ShareData getShareData() { return getProject(0).getShareData(); }
    @Override
    public void setShareData(com.fenvolia.taskerm.datashare.export.ShareData sd) { getProject(0).setShareData(sd); }
    /**
     * The whole data, without the user's variables.
     */
    @Override
    public String getPackedData() { return toXml(null, false); }

    // the same members under the names other callers use --------------------------------------

    public boolean hasId(int id) { return hasTaskId(id); }
    public Task getTaskById(int id) { return getTask(id); }
    public boolean hasTask(String name) { return taskNameExists(name); }
    public Task getTask(String name) { return getTaskByName(name); }
    public boolean hasResource(String taskName) { return taskNameExists(taskName); }
    public ActionIcon getIcon(String taskName) { return getTaskIcon(taskName); }
    public Set<Integer> getTaskIds() { return new HashSet<>(tasks.keySet()); }
    public List<Task> getTasks(int projectIndex, Task.SortOrder order) { return getSortedTasks(projectIndex, order); }

    public ActionIcon getTaskIcon(String taskName) {
        Task t = getTaskByName(taskName);
        return t == null ? null : t.getIcon();
    }

    public String getProfileName(int id) {
        TaskerProfile p = getProfile(id);
        return p == null ? null : p.getName();
    }

    public String getProjectName(int index) {
        // An index outside the list gives null instead of throwing.
        return index < 0 || index >= projects.size() ? null : getProject(index).getName();
    }

    /** Index of the project that holds the task, or -1. */
    public int findProjectForTask(int taskId) {
        for (int i = 0; i < projects.size(); i++)
            if (projects.get(i).containsTask(taskId)) return i;
        return -1;
    }

    /** The profiles of project groupIndex (all when negative) in the given order. */
    public List<TaskerProfile> sortProfiles(Context c, TaskerProfile.SortOrder order, int groupIndex) {
        List<TaskerProfile> list = getProfilesInProject(groupIndex);
        // A null comparator keeps the profiles in map order.
        Comparator<TaskerProfile> comparator = null;
        if (order == TaskerProfile.SortOrder.Alpha)
            comparator = new Comparator<TaskerProfile>() {
                @Override
                public int compare(TaskerProfile a, TaskerProfile b) { return profileTitle(a).compareToIgnoreCase(profileTitle(b)); }
            };
        else if (order == TaskerProfile.SortOrder.AgeNewestFirst || order == TaskerProfile.SortOrder.AgeOldestFirst) {
            final int sign = order == TaskerProfile.SortOrder.AgeNewestFirst ? -1 : 1;
            comparator = new Comparator<TaskerProfile>() {
                @Override
                public int compare(TaskerProfile a, TaskerProfile b) { return sign * Long.compare(a.getCreationDate(), b.getCreationDate()); }
            };
        } else if (groupIndex >= 0 && groupIndex < projects.size()) {
            // User order is each profile's position in the project's own profile id list; it
            // applies only with a valid project index.
            final List<Integer> userOrder = getProject(groupIndex).getProfileIds();
            comparator = new Comparator<TaskerProfile>() {
                @Override
                public int compare(TaskerProfile a, TaskerProfile b) { return Integer.compare(userOrder.indexOf(a.getProfileId()), userOrder.indexOf(b.getProfileId())); }
            };
        }
        if (comparator != null) Collections.sort(list, comparator);
        return list;
    }

    private static String profileTitle(TaskerProfile p) {
        // Name first, then label, then the id as text: a profile with neither a name nor a label
        // is titled "7" when its id is 7.
        return p.hasName() ? p.getName() : p.hasLabel() ? p.getLabel() : String.valueOf(p.getProfileId());
    }

    // contexts, scenes and features ------------------------------------------------------------

    /** The contexts of the given type (0 app ... 7 event) in all profiles. */
    public List<ContextItem> findVariables(int type) {
        List<ContextItem> found = new ArrayList<>();
        for (TaskerProfile p : profiles.values())
            for (int i = 0; i < p.getContextCount(); i++)
                if (p.getContext(i).getType() == type) found.add(p.getContext(i));
        return found;
    }

    public boolean hasFeatureFlagG(int contextType) { return hasContextOfType(contextType); }

    /** True if a scene of project projectIndex (all when negative) has an element of the type. */
    public boolean hasElementOfType(int projectIndex, SceneElement.ElementType type) {
        for (Scene scene : getScenesInProject(projectIndex, false))
            for (int e = 0; e < scene.getElementCount(); e++)
                if (scene.getElement(e).isType(type)) return true;
        return false;
    }

    /** True if an action with the code has the value as its text argument argIndex. */
    public boolean hasElementId(int actionCode, int argIndex, String value) {
        for (Action a : findActionsById(actionCode, false))
            if (a.getArgCount() > argIndex && a.getArgType(argIndex) == 1 && a.getStringArg(argIndex).getText().equals(value)) return true;
        return false;
    }

    /** NFC tags are written (action 330) or read (event 2076). */
    public boolean hasPremiumFeature() { return isReferenced(330) || isEventReferenced(2076); }
    /** The keyboard action (328) needs the app's input method. */
    public boolean hasFeatureFlagA() { return isReferenced(328); }
    /** HTTP authentication (351) needs the browser sign-in screen. */
    public boolean hasFeatureFlagB() { return isReferenced(351); }
    /** Picking a location (368) needs the location picker and location access. */
    public boolean hasFeatureFlagC() { return isReferenced(368); }
    /** Getting (366) or picking (368) a location goes through the network. */
    public boolean hasMapFeature() { return isReferenced(366) || isReferenced(368); }
    /** Location actions and map elements use Google Play services. */
    public boolean hasLocationFeature() { return hasMapFeature() || hasElementOfType(-1, SceneElement.ElementType.MAP); }
    /** The authentication dialog (314) can ask for a fingerprint. */
    public boolean usesBiometric() { return isReferenced(314); }

    /** True if an action drives the Zoom app or a profile reacts to its clicks (event 3071). */
    public boolean isMarkedForZoom() {
        for (int code : ZOOM_ACTION_CODES)
            if (isReferenced(code)) return true;
        return isEventReferenced(3071);
    }

    // variables --------------------------------------------------------------------------------

    /** Names of the variables that the tasks of project projectIndex (all when negative) use. */
    public Set<String> getVarNames(PackageManager pm, int projectIndex, boolean builtIns) {
        Set<String> names = new HashSet<>();
        for (Task t : getTasksInProject(projectIndex)) t.collectVarNames(false, names, builtIns, false, true);
        return names;
    }

    public Set<String> scanVariables(PackageManager pm, int projectIndex, boolean builtIns) { return getVarNames(pm, projectIndex, builtIns); }

    /** Adds the names of the variables that scope (a running task's local variables) holds. */
    public void addVarNames(Context c, Bundle scope, int projectIndex, Set<String> names) {
        if (scope == null) return;
        // Only keys starting with % count as variable names; projectIndex plays no part.
        for (String key : scope.keySet())
            if (key.startsWith("%")) names.add(key);
    }

    /** Adds the extra permissions that the projects' app settings ask for. */
    public void collectShareVariables(Context c, Set<String> permissions) {
        for (Project p : projects)
            if (p.getVariableMap() != null) permissions.addAll(p.getVariableMap().getExtraPermissions());
    }

    /** True if the monitor watches built-in variable 20 already or the tasks use it. */
    public boolean checkEnabled(Context c, boolean enabled) {
        // When enabled is already true, the tasks are not scanned.
        return enabled || getVarNames(c.getPackageManager(), -1, true).contains(TaskerVariables.nameForIndex(20));
    }

    /** Adds the Java object names (and their classes) that the other tasks set globally. */
    public void updateVariableMap(Context c, int taskId, HashMap<String, String> nameHints) {
        for (Task t : tasks.values())
            if (t.getId() != taskId) t.collectJavaRefs(c, -1, false, nameHints);
    }

    /** Drops what earlier runs left in the actions: results, annotations, cached scripts. */
    public void cleanAllTaskCabs(Context c) {
        for (Task t : tasks.values()) {
            t.clearActionStatus();
            t.resetActions();
        }
    }

    // copies and backups -----------------------------------------------------------------------

    /** An editable copy of the editors' data, which is left alone. */
    public static TaskerDataStore create(Context c) { return new TaskerDataStore(getPassiveData(c).toPackedData(0)); }

    /** Brings the copy up to date with what is installed; source and id name it in the log. */
    public void setup(Context c, String source, int id, boolean resolve) {
        Logger.logInfo("TaskerDataStore", "setup " + source + " " + id + ": " + tasks.size() + " tasks");
        // Resolving actions against the package manager happens only when resolve is set; the
        // referenced-task set is always rebuilt.
        if (resolve)
            for (Task t : tasks.values()) t.resolveActions(c.getPackageManager(), this);
        recalcReferencedTasks();
    }

    /** Makes this (edited active) data the editors' data too, and stores both. */
    public TaskerDataStore copyFrom(Context c) {
        synchronized (locks[DataSlot.Passive.ordinal()]) {
            // The editors get a packed copy, so later changes to this store do not reach the
            // passive slot.
            slots[DataSlot.Passive.ordinal()] = new TaskerDataStore(toPackedData(0));
        }
        // Both saves run whatever the other's result is, and neither result is returned.
        save(c, DataSlot.Active);
        save(c, DataSlot.Passive);
        return this;
    }

    private boolean editedSince(long since) {
        // Example: with since set to the last backup time, any task, profile or project edited
        // after it causes a write; scenes are not checked.
        if (since < 0) return true;
        for (Task t : tasks.values()) if (t.getEditDate() > since) return true;
        for (TaskerProfile p : profiles.values()) if (p.getEditDate() > since) return true;
        for (Project p : projects) if (p.getEditDate() > since) return true;
        return false;
    }

    /**
     * Writes the data to the backup file when forced or when something was edited after since (a
     * negative since counts everything as edited). Returns whether it was written.
     */
    public boolean autoBackup(Context c, SharedPreferences prefs, Resources res, long since, boolean force, boolean logFailure) {
        if (!force && !editedSince(since)) return false;
        // The backup goes into the files folder, without the user's variables.
        boolean ok = writeSDFile(c, c.getFilesDir(), AUTO_BACKUP_FILE, false);
        if (!ok && logFailure) Logger.logWarning("TaskerDataStore", "autoBackup: failed to write " + AUTO_BACKUP_FILE);
        return ok;
    }

    /** Reads the named file of the files folder into this store. */
    public boolean readDevice(Context c, String fileName) {
        PackedObject po = new PackedObject(new File(c.getFilesDir(), fileName));
        // A file that fails to parse or holds another type is refused, and the store is left
        // untouched.
        if (po.hasError() || !getKind().equals(po.getTypeName())) return false;
        // Reading replaces the store's contents.
        loadFromPacked(c, po, false);
        return true;
    }

    // sharing as a link and importing ----------------------------------------------------------

    private static String urlSchema(TaskerItem item) {
        if (item instanceof TaskerProfile) return DataShareKt.getEXPORT_URL_SCHEMA_PROFILE();
        if (item instanceof Project) return DataShareKt.getEXPORT_URL_SCHEMA_PROJECT();
        // Anything that is not a profile or a project, including a task, gets the task scheme.
        return DataShareKt.getEXPORT_URL_SCHEMA_TASK();
    }

    /** The item with what it needs (a profile's tasks; a project's profiles, tasks, scenes). */
    private TaskerDataStore extract(TaskerItem item) {
        // The new store's base project is removed, so it carries only a shared project, if there
        // is one.
        TaskerDataStore out = new TaskerDataStore();
        out.projects.clear();
        if (item instanceof Task) out.tasks.put(((Task) item).getId(), (Task) item);
        else if (item instanceof TaskerProfile) {
            TaskerProfile p = (TaskerProfile) item;
            out.profiles.put(p.getProfileId(), p);
            for (int slot = 0; slot < 2; slot++) {
                // Only slots that are set, and whose task exists in this store, are carried.
                Task t = p.hasTaskSlot(slot) ? getTask(p.getTaskSlot(slot)) : null;
                if (t != null) out.tasks.put(t.getId(), t);
            }
        } else if (item instanceof Project) {
            Project project = (Project) item;
            out.projects.add(project);
            // Profile ids and scene names that the project lists but this store lacks are skipped.
            for (int id : project.getProfileIds()) if (getProfile(id) != null) out.profiles.put(id, getProfile(id));
            for (Task t : project.getTasks(this)) out.tasks.put(t.getId(), t);
            for (String name : project.getSceneNames()) if (hasScene(name)) out.scenes.put(name, getScene(name));
        }
        return out;
    }

    /** The item and what it needs, packed and Base64-encoded after the scheme of its kind. */
    public String getAsUrl(Context c, TaskerItem item, int flags) {
        String xml = extract(item).toPackedData(flags).toXmlString(0);
        // The URL-safe alphabet uses - and _ instead of + and /, so the encoded part contains no
        // slash. isDataShareUrl uses a slash after the scheme to tell server links apart. NO_WRAP
        // keeps the result on one line.
        return urlSchema(item) + Base64.encodeToString(xml.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public ResourceText importFromUrl(Context c, String url, int projectIndex) {
        ResourceText result = new ResourceText();
        try {
            // Everything after the first :// is decoded as Base64. A malformed string throws and
            // is logged, which leaves action null.
            byte[] bytes = Base64.decode(url.substring(url.indexOf("://") + 3), Base64.URL_SAFE);
            result.action = importPacked(new PackedObject(new String(bytes, StandardCharsets.UTF_8)), projectIndex);
        } catch (Exception e) {
            Logger.logException("TaskerDataStore", "importFromUrl", e);
        }
        // A null action, whether from an exception or from an import with no main item, is
        // reported as the error string.
        if (result.action == null) result.resId = R.string.word_error;
        return result;
    }

    public ResourceText importFromContentUri(Context c, Uri uri, int projectIndex) {
        ResourceText result = new ResourceText();
        try {
            // Any exception while opening or reading the stream is logged and reported like a null
            // result.
            InputStream is = c.getContentResolver().openInputStream(uri);
            result.action = importPacked(new PackedObject(is), projectIndex);
        } catch (Exception e) {
            Logger.logException("TaskerDataStore", "importFromContentUri", e);
        }
        if (result.action == null) result.resId = R.string.word_error;
        return result;
    }

    /**
     * Adds a packed task, profile, project or whole data into this store (tasks and profiles whose
     * ids are taken get new ones) and returns the main item: the project, else the profile, else
     * the task. Items other than a project go into project projectIndex.
     */
    TaskerItem importPacked(PackedObject po, int projectIndex) {
        if (po.hasError()) return null;
        // src collects what is imported. Its base project is removed first, so its project list
        // holds only what the import itself carries.
        TaskerDataStore src = new TaskerDataStore();
        src.projects.clear();
        // Whole data is merged into the empty store, which adds no base project; a single item is
        // unpacked and placed by extractInto.
        if (getKind().equals(po.getTypeName())) src.loadFromPacked(null, po, true);
        else {
            TaskerItem one = fromBundle(null, po.getBundle());
            if (one == null) return null;
            src.extractInto(one);
        }
        Map<Integer, Integer> taskIdMap = new HashMap<>();
        for (Task t : src.tasks.values()) {
            int oldId = t.getId();
            // Only an id already taken here is changed, and the new id comes from the shared
            // counter. Every old id is mapped, changed or not, for the remapping below.
            if (tasks.containsKey(oldId)) t.setId(newTask().getId());
            taskIdMap.put(oldId, t.getId());
            addTask(t);
        }
        Map<Integer, Integer> profileIdMap = new HashMap<>();
        for (TaskerProfile p : src.profiles.values()) {
            int oldId = p.getProfileId();
            // Example: with profiles 3 and 5 present, an imported profile 5 becomes 6.
            if (profiles.containsKey(oldId)) p.setId(Collections.max(profiles.keySet()) + 1);
            profileIdMap.put(oldId, p.getProfileId());
            // Task slots follow their tasks' new ids; a slot naming a task outside the import
            // stays as it is.
            for (int slot = 0; slot < 2; slot++)
                if (p.hasTaskSlot(slot) && taskIdMap.containsKey(p.getTaskSlot(slot))) p.setTaskSlot(slot, taskIdMap.get(p.getTaskSlot(slot)));
            profiles.put(p.getProfileId(), p);
        }
        // When a scene name already exists, the existing scene stays and the imported one is
        // dropped.
        for (Map.Entry<String, Scene> e : src.scenes.entrySet()) if (!scenes.containsKey(e.getKey())) scenes.put(e.getKey(), e.getValue());
        TaskerItem main;
        if (!src.projects.isEmpty()) {
            // Only the first imported project is added, with its task and profile ids rewritten
            // through the two maps.
            Project project = src.projects.get(0);
            replaceIds(project.getTaskIds(), taskIdMap);
            replaceIds(project.getProfileIds(), profileIdMap);
            projects.add(project);
            main = project;
        } else {
            // Without a project in the import, the items join project projectIndex when that index
            // is in range, and no project otherwise.
            Project target = projectIndex >= 0 && projectIndex < projects.size() ? getProject(projectIndex) : null;
            if (target != null) {
                for (int id : taskIdMap.values()) target.addTask(id);
                for (int id : profileIdMap.values()) target.addProfile(id);
                for (String name : src.scenes.keySet()) target.addScene(name);
            }
            // The first profile takes precedence over the first task; an import with neither
            // returns null.
            main = !src.profiles.isEmpty() ? src.profiles.values().iterator().next() :
                    src.tasks.isEmpty() ? null : src.tasks.values().iterator().next();
        }
        recalcReferencedTasks();
        markDirty();
        return main;
    }

    private void extractInto(TaskerItem item) {
        // Only the item itself is stored: a profile's tasks and a project's members are not looked
        // up here.
        if (item instanceof Task) tasks.put(((Task) item).getId(), (Task) item);
        else if (item instanceof TaskerProfile) profiles.put(((TaskerProfile) item).getProfileId(), (TaskerProfile) item);
        else if (item instanceof Project) projects.add((Project) item);
    }

    private static void replaceIds(List<Integer> ids, Map<Integer, Integer> idMap) {
        // Ids with no mapping stay as they are; the list is changed in place.
        for (int i = 0; i < ids.size(); i++)
            if (idMap.containsKey(ids.get(i))) ids.set(i, idMap.get(ids.get(i)));
    }

    /**
     * The type name that readDevice and importPacked check to recognise a whole data store.
     */
    public static String getKind() { return "TaskerData"; }
    public static int getVersion() { return 2; }
}
