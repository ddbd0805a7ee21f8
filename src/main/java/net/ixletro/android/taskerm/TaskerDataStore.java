package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fenvolia.taskerm.util.FileUtils;
import com.fenvolia.taskerservercommon.datashare.DataShareKt;

import java.io.File;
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

    public enum DataSlot { Active, Passive }

    public static final Object[] locks = { new Object(), new Object() };
    private static final TaskerDataStore[] slots = new TaskerDataStore[2];
    private static final String[] FILE_NAMES = { "data_active.xml", "data_passive.xml" };
    private static int nextTaskId = 1;

    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private final Map<Integer, TaskerProfile> profiles = new LinkedHashMap<>();
    private final Map<String, Scene> scenes = new LinkedHashMap<>();
    private final List<Project> projects = new ArrayList<>();
    private final Set<Integer> referencedTaskIds = new HashSet<>();
    private boolean dirty = false;

    public TaskerDataStore() {
        projects.add(new Project("Base"));
    }

    public TaskerDataStore(PackedObject po) {
        for (String key : new ArrayList<>(po.getKeys())) {
            PackedObject child = po.getPackedObject(key);
            if (child == null) continue;
            if (key.startsWith("tsk")) addTask(new Task(child));
            else if (key.startsWith("prof")) {
                TaskerProfile p = new TaskerProfile(child);
                profiles.put(p.getProfileId(), p);
            } else if (key.startsWith("scene")) {
                Scene s = new Scene(child);
                scenes.put(s.getName(), s);
            }
        }
        for (int i = 0; po.contains("proj" + i); i++) projects.add(new Project(po.getPackedObject("proj" + i)));
        if (projects.isEmpty()) projects.add(new Project("Base"));
        recalcReferencedTasks();
    }

    public PackedObject toPackedData(int flags) {
        PackedObject po = new PackedObject(getKind(), getVersion());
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
        synchronized (locks[slot.ordinal()]) {
            if (slots[slot.ordinal()] == null) {
                File f = slotFile(c, slot);
                if (f.exists()) {
                    PackedObject po = new PackedObject(f);
                    if (!po.hasError()) slots[slot.ordinal()] = new TaskerDataStore(po);
                }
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
            if (!hasSlot(DataSlot.Passive) && !slotFile(c, DataSlot.Passive).exists())
                slots[DataSlot.Passive.ordinal()] = new TaskerDataStore(getActiveData(c).toPackedData(0));
            return getSlot(DataSlot.Passive, c, true);
        }
    }

    public static TaskerDataStore get(Context c) { return getPassiveData(c); }

    /** Writes the slot's data to its file; the passive data, once saved, becomes active too. */
    public static boolean save(Context c, DataSlot slot) {
        TaskerDataStore data = slots[slot.ordinal()];
        if (data == null) return false;
        synchronized (locks[slot.ordinal()]) {
            boolean ok = FileUtils.writeText(slotFile(c, slot), data.toXml(c, false));
            data.dirty = !ok;
            return ok;
        }
    }

    /** Makes the passive data the active data and stores both. */
    public static boolean activate(Context c) {
        TaskerDataStore passive = getPassiveData(c);
        synchronized (locks[DataSlot.Active.ordinal()]) {
            slots[DataSlot.Active.ordinal()] = new TaskerDataStore(passive.toPackedData(0));
        }
        return save(c, DataSlot.Passive) && save(c, DataSlot.Active);
    }

    public String toXml(Context c, boolean pretty) { return toPackedData(0).toXmlString(pretty ? 2 : 0); }
    public String getXml(Context c, int flags) { return toPackedData(flags).toXmlString(flags); }
    public String getXml(Context c) { return getXml(c, 2); }

    public boolean writeSDFile(Context c, File file, String header, boolean pretty) {
        String xml = toXml(c, pretty);
        return FileUtils.writeText(file, header == null ? xml : header + xml);
    }

    public void markDirty() { dirty = true; }
    public boolean isDirty() { return dirty; }

    /** A store with one empty project, for importing into before touching the real data. */
    public static TaskerDataStore getNewWithEmptyProject(Context c) { return new TaskerDataStore(); }

    /** Unpacks the task, profile or project that a bundle holds (as sent between screens). */
    public static TaskerItem fromBundle(Context c, Bundle b) {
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
    public static Task createTask() { return newTask(); }

    /** Adds the ids of the tasks that the task's actions run by name-less id reference. */
    public static void collectTaskIds(Task task, Set<Integer> ids) {
        ids.add(task.getId());
        for (ItemRef ref : task.collectRefs(null))
            if (ref.getType() == ItemRef.RefType.Task && ref.isIdBased()) ids.add(ref.getId());
    }

    // tasks ------------------------------------------------------------------------------------

    private void addTask(Task t) {
        tasks.put(t.getId(), t);
        synchronized (TaskerDataStore.class) {
            if (t.getId() >= nextTaskId) nextTaskId = t.getId() + 1;
        }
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
        tasks.remove(id);
        for (Project p : projects) p.removeTask(id);
        for (TaskerProfile p : profiles.values())
            for (int slot = 0; slot < 2; slot++)
                if (p.getTaskSlot(slot) == id) p.clearTaskSlot(slot);
        markDirty();
    }

    /** Index of the project that holds the profile with the given id, or -1. */
    public int indexOfParent(Integer profileId) {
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
        if (!tasks.containsKey(task.getId())) addTask(task);
        if (projectIndex >= 0) addTaskToProject(task.getId(), projectIndex);
        int changed = 0;
        if (oldName != null)
            for (Task t : tasks.values())
                for (Action a : t.getActions())
                    for (int i = 0; i < a.getArgCount(); i++)
                        if (a.getArgType(i) == 1 && ActionInfoUtil.hasTaskArg(a, i) && oldName.equals(a.getStringArg(i).getText())) {
                            a.setArg(i, newName);
                            changed++;
                        }
        markDirty();
        return changed;
    }

    public List<Task> getTasksInProject(int projectIndex) {
        return projectIndex < 0 ? new ArrayList<>(tasks.values()) : getProject(projectIndex).getTasks(this);
    }

    public List<Task> getSortedTasks(int projectIndex, Task.SortOrder order) {
        List<Task> list = new ArrayList<>(getTasksInProject(projectIndex));
        if (order == Task.SortOrder.Alpha) {
            Collections.sort(list, new Comparator<Task>() {
                @Override
                public int compare(Task a, Task b) { return a.getLabelOrId().compareToIgnoreCase(b.getLabelOrId()); }
            });
        } else if (order == Task.SortOrder.AgeNewestFirst || order == Task.SortOrder.AgeOldestFirst) {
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
        referencedTaskIds.clear();
        for (TaskerProfile p : profiles.values())
            for (int slot = 0; slot < 2; slot++)
                if (p.hasTaskSlot(slot)) referencedTaskIds.add(p.getTaskSlot(slot));
        for (Task t : tasks.values())
            for (ItemRef ref : t.collectRefs(null))
                if (ref.getType() == ItemRef.RefType.Task) {
                    if (ref.isIdBased()) referencedTaskIds.add(ref.getId());
                    else {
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
        if (p == null || projects.indexOf(p) == 0) return;
        projects.remove(p);
        if (withContents) {
            for (int id : new ArrayList<>(p.getProfileIds())) deleteProfile(id);
            for (int id : new ArrayList<>(p.getTaskIds())) deleteTask(id);
            for (String s : p.getSceneNames()) scenes.remove(s);
        }
        markDirty();
    }

    public void addTaskToProject(int taskId, int projectIndex) {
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
                return t != null && p.containsTask(((Task) t).getId());
            case Profile: return p.containsProfile(ref.getId());
            case Scene: return p.containsScene(ref.getValue());
            default: return false;
        }
    }

    public boolean isItemInProject(ItemRef ref) { return isItemInProject(ref, 0); }

    // variables --------------------------------------------------------------------------------

    /** Names of the variables the data uses, with their users, for the permission checks. */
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
    public static boolean isDataShareUrl(String url) { return isTaskUrl(url) || isProfileUrl(url) || isProjectUrl(url); }

    // TaskerItem: the whole data can be shared as one item --------------------------------------

    @Override
    public String getTypeName() { return getKind(); }
    @Override
    public String getName() { return getProject(0).getName(); }
    @Override
    public String describe(Context c, TaskerDataStore data) { return getProject(0).describe(c, this); }
    @Override
    public com.fenvolia.taskerm.datashare.export.ShareData getShareData() { return getProject(0).getShareData(); }
    @Override
    public void setShareData(com.fenvolia.taskerm.datashare.export.ShareData sd) { getProject(0).setShareData(sd); }
    @Override
    public String getPackedData() { return toXml(null, false); }

    public static String getKind() { return "TaskerData"; }
    public static int getVersion() { return 2; }
}
