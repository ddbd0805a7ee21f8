/*
 * Stores a project's members as ids and names only. They are resolved against a TaskerDataStore
 * when tasks, refs or a description are wanted, and members missing from the store are skipped
 * without notice. Packing and unpacking mirror each other: the PackedObject constructor reads
 * exactly the keys that toPackedObject writes, and copy relies on that round trip. Base fields go
 * through the ProjectContext pair of packInto and unpackFrom.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A project: a named group of profiles, tasks and scenes, with an icon and the settings of the
 * app that can be made from it. Packs as type "Project" with "id", "pids", "tids" (comma-separated
 * ids), "scenes" (scene names, one a line), "icn" and the variable map.
 */
public class Project extends ProjectContext {
    private int projectId = 0;
    private ActionIcon icon = new ActionIcon();
    private final List<Integer> profileIds = new ArrayList<>();
    private final List<Integer> taskIds = new ArrayList<>();
    private final List<String> sceneNames = new ArrayList<>();
    private VariableMap variables = null;

    public Project(String name) {
        setName(name);
    }

    public Project(PackedObject po) {
        unpackFrom(po);
        po.checkType(getKind(), getVersion());
        projectId = po.getInt("id", 0);
        readIds(po.getString("pids"), profileIds);
        readIds(po.getString("tids"), taskIds);
        String scenes = po.getString("scenes");
        // Scene names are stored one per line, so a name must not contain a newline if it is to
        // survive the round trip.
        if (scenes != null && scenes.length() > 0)
            for (String s : scenes.split("\n")) sceneNames.add(s);
        // Without icn, the default empty ActionIcon from the field stays.
        if (po.contains("icn")) icon = new ActionIcon(po.getPackedObject("icn"));
        variables = VariableMap.unpack(po);
    }

    private static void readIds(String joined, List<Integer> into) {
        if (joined == null || joined.length() == 0) return;
        // Each id is trimmed before parsing, so "3, 7" gives [3, 7]; an entry that is not a number
        // throws NumberFormatException.
        for (String s : joined.split(",")) into.add(Integer.parseInt(s.trim()));
    }

    /**
     * Joins without spaces: [3, 7] becomes "3,7".
     */
    private static String joinIds(List<Integer> ids) {
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) {
            if (sb.length() > 0) sb.append(',');
            sb.append(id);
        }
        return sb.toString();
    }

    @Override
    public PackedObject toPackedObject(int flags) {
        PackedObject po = new PackedObject(getKind(), getVersion());
        packInto(po, flags);
        po.putInt("id", projectId);
        // Empty lists are left out rather than written as empty strings, and readIds treats a
        // missing key as no ids.
        if (!profileIds.isEmpty()) po.putString("pids", joinIds(profileIds));
        if (!taskIds.isEmpty()) po.putString("tids", joinIds(taskIds));
        if (!sceneNames.isEmpty()) po.putString("scenes", android.text.TextUtils.join("\n", sceneNames));
        // An empty icon is not packed; on unpack, the field default takes its place.
        if (hasIcon()) po.putObject("icn", icon.toPackedObject(0));
        VariableMap.pack(po, variables, flags);
        return po;
    }

    /**
     * A deep copy made by a full pack and unpack with flags 0; the copy keeps the same id.
     */
    public Project copy() { return new Project(toPackedObject(0)); }

    @Override
    public ItemKind getItemKind() { return ItemKind.Project; }

    public static File getDirectory(SharedPreferences prefs) { return new File(AppUtil.getAppStorageDir(), "projects"); }

    public int getId() { return projectId; }
    public void setId(int id) { projectId = id; }

    public ActionIcon getIcon() { return icon; }
    public void setIcon(ActionIcon i) { icon = i; }
    public boolean hasIcon() { return icon != null && !icon.isEmpty(); }

    public VariableMap getVariableMap() { return variables; }
    public void setVariables(VariableMap v) { variables = v; }

    public List<Integer> getProfileIds() { return profileIds; }
    public List<Integer> getTaskIds() { return taskIds; }
    public List<String> getSceneNames() { return sceneNames; }

    /**
     * The add methods keep each list free of duplicates. The getters return the live lists, so
     * changes made through them skip that check.
     */
    public void addProfile(int id) { if (!profileIds.contains(id)) profileIds.add(id); }
    public void addTask(int id) { if (!taskIds.contains(id)) taskIds.add(id); }
    public void addScene(String name) { if (!sceneNames.contains(name)) sceneNames.add(name); }
    /**
     * Integer.valueOf makes remove take the element, not an index; remove(id) with a plain int
     * would drop the entry at position id.
     */
    public void removeProfile(int id) { profileIds.remove(Integer.valueOf(id)); }
    public void removeTask(int id) { taskIds.remove(Integer.valueOf(id)); }
    public void removeScene(String name) { sceneNames.remove(name); }
    public boolean containsProfile(int id) { return profileIds.contains(id); }
    public boolean containsTask(int id) { return taskIds.contains(id); }
    public boolean containsScene(String name) { return sceneNames.contains(name); }

    /** The project's tasks that the data holds, in project order. */
    public List<Task> getTasks(TaskerDataStore data) {
        List<Task> tasks = new ArrayList<>();
        // Ids with no task in the store are skipped, so the result can be shorter than taskIds.
        for (int id : taskIds) {
            Task t = data.getTask(id);
            if (t != null) tasks.add(t);
        }
        return tasks;
    }

    /** Refs to the project's profiles, tasks and scenes, and what those refer to in turn. */
    public Set<ItemRef> getItemRefs(PackageManager pm, TaskerDataStore data) {
        // Starts from the project's own refs, then adds the refs of each profile and task that
        // exists in the store. Being a set, it merges refs that compare equal.
        Set<ItemRef> refs = collectRefs(pm);
        for (int id : profileIds) {
            TaskerProfile p = data.getProfile(id);
            if (p != null) refs.addAll(p.collectRefs(pm));
        }
        for (Task t : getTasks(data)) refs.addAll(t.collectRefs(pm));
        return refs;
    }

    @Override
    public Set<ItemRef> collectRefs(PackageManager pm) {
        Set<ItemRef> refs = new HashSet<>();
        for (int id : profileIds) refs.add(new ItemRef(ItemKind.Profile, id));
        for (int id : taskIds) refs.add(new ItemRef(ItemKind.Task, id));
        for (String s : sceneNames) refs.add(new ItemRef(ItemRef.RefType.Scene, s));
        // The icon adds its own refs into the same set.
        if (hasIcon()) icon.collectRefs(refs);
        return refs;
    }

    @Override
    public String describe(Context c, TaskerDataStore data) {
        // The text is the name, then each existing profile's description, each task's label or id
        // followed by its description, then each scene name, with a blank line between entries.
        StringBuilder sb = new StringBuilder(hasName() ? getName() : "");
        for (int id : profileIds) {
            TaskerProfile p = data.getProfile(id);
            if (p != null) sb.append("\n\n").append(p.describe(c, data));
        }
        for (Task t : getTasks(data)) sb.append("\n\n").append(t.getLabelOrId()).append(t.describe(c, data));
        for (String s : sceneNames) sb.append("\n\n").append(s);
        return sb.toString();
    }

    public static String getKind() { return "Project"; }
    public static int getVersion() { return 1; }
}
