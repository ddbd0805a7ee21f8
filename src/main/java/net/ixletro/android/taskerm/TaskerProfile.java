/*
 * Holds a profile's contexts, its enter and exit task ids and its switches, and converts it to and
 * from a PackedObject. The packed-object constructor and toPackedObject mirror each other. Default
 * values are left out on write and restored on read. Contexts are stored under consecutive keys
 * ctx0, ctx1 and so on, and unpackContext picks each one's class from its packed type name. The
 * profile is available when it is enabled and not on the clipboard, and active when it is also
 * available and all its contexts are active. describe and collectRefs follow the task ids in its
 * two slots.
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
 * A profile: contexts (app, time, day, location, states, event) that together make it active,
 * and the tasks it runs on entering (slot 0) and leaving (slot 1) that state. Packs as type
 * "Profile" with "id", "mid0" and "mid1" (task ids), "on", "pri", "limit", "cldn", "clip" and
 * the contexts ctx0, ctx1, ... each under its own type.
 */
public class TaskerProfile extends ProjectContext {

    public enum SortOrder { AgeNewestFirst, AgeOldestFirst, Alpha, User }
    /**
     * Disabled covers both a switched-off profile and a clipboard copy; getState picks it before
     * looking at any context.
     */
    public enum ProfileState { Inactive, Active, Disabled }

    /**
     * Indexes into taskSlots; the slot methods throw ArrayIndexOutOfBoundsException for any other
     * slot number.
     */
    public static final int ENTER_SLOT = 0, EXIT_SLOT = 1;

    private int profileId;
    private final List<ContextItem> contexts = new ArrayList<>();
    /**
     * Task ids to run on entry and exit; -1 marks an empty slot and is never packed.
     */
    private final int[] taskSlots = { -1, -1 };
    private boolean enabled = true;
    private boolean clipboard = false;
    private int priority = 5;
    private boolean limitRepeats = false;
    private int cooldownSeconds = 0;
    /**
     * Counted in memory only and never packed, so a copy or an unpacked profile starts again at 0.
     */
    private int inactiveCount = 0;
    private String label = null;

    public TaskerProfile(int id) {
        profileId = id;
    }

    public TaskerProfile(PackedObject po) {
        // Base-class fields are read first, then the packed object is checked against the kind
        // Profile and version 2.
        unpackFrom(po);
        po.checkType(getKind(), getVersion());
        profileId = po.getInt("id");
        // Absent keys fall back to the same defaults the fields start with, because toPackedObject
        // leaves default values out.
        taskSlots[ENTER_SLOT] = po.getInt("mid0", -1);
        taskSlots[EXIT_SLOT] = po.getInt("mid1", -1);
        enabled = po.getBoolean("on", true);
        clipboard = po.getBoolean("clip", false);
        priority = po.getInt("pri", 5);
        limitRepeats = po.getBoolean("limit", false);
        cooldownSeconds = po.getInt("cldn", 0);
        label = po.getString("lbl");
        // Reads ctx0, ctx1 and so on until the first missing index, so contexts must be stored
        // without gaps. A context of unknown type comes back null and is skipped: an unknown ctx0
        // followed by a TimeContext in ctx1 gives a profile with one context.
        for (int i = 0; po.contains("ctx" + i); i++) {
            ContextItem ci = unpackContext(po.getPackedObject("ctx" + i));
            if (ci != null) contexts.add(ci);
        }
    }

    /** The context class is chosen by the type name it was packed under. */
    public static ContextItem unpackContext(PackedObject cpo) {
        String type = cpo.getTypeName();
        if (EventContext.getTypeName().equals(type)) return new EventContext(cpo);
        if (StateContext.getTypeName().equals(type)) return new StateContext(cpo);
        if (TimeContext.getTypeName().equals(type)) return new TimeContext(cpo);
        if (DateNames.getTypeName().equals(type)) return new DateNames(cpo);
        if (LocationContext.getTypeName().equals(type)) return new LocationContext(cpo);
        if (AppSelectState.getAppName().equals(type)) return new AppSelectState(cpo);
        // A null result here is dropped by the constructor, so an unrecognised context is lost
        // from the profile rather than failing the whole unpack.
        Logger.logWarning("TaskerProfile", "unknown context type " + type);
        return null;
    }

    @Override
    public PackedObject toPackedObject(int flags) {
        // Mirrors the constructor: base fields go in through packInto, then only the values that
        // differ from their defaults. The id is the exception and is always written.
        PackedObject po = new PackedObject(getKind(), getVersion());
        packInto(po, flags);
        po.putInt("id", profileId);
        if (taskSlots[ENTER_SLOT] != -1) po.putInt("mid0", taskSlots[ENTER_SLOT]);
        if (taskSlots[EXIT_SLOT] != -1) po.putInt("mid1", taskSlots[EXIT_SLOT]);
        if (!enabled) po.putBoolean("on", false);
        if (clipboard) po.putBoolean("clip", true);
        if (priority != 5) po.putInt("pri", priority);
        if (limitRepeats) po.putBoolean("limit", true);
        if (cooldownSeconds != 0) po.putInt("cldn", cooldownSeconds);
        if (label != null) po.putString("lbl", label);
        // Every context must implement Describable, or this cast throws ClassCastException.
        // Indices run from 0 without gaps, so the constructor's loop reads all of them back.
        for (int i = 0; i < contexts.size(); i++)
            po.putObject("ctx" + i, ((Describable) contexts.get(i)).toPackedObject(flags));
        return po;
    }

    /**
     * Makes a deep copy by packing with flags 0 and unpacking again; inactiveCount is not carried
     * over.
     */
    public TaskerProfile copy() { return new TaskerProfile(toPackedObject(0)); }

    @Override
    public ItemKind getItemKind() { return ItemKind.Profile; }

    /**
     * The profiles folder under the app storage directory; prefs is not read.
     */
    public static File getDirectory(SharedPreferences prefs) { return new File(AppUtil.getAppStorageDir(), "profiles"); }

    public int getProfileId() { return profileId; }
    public int getId() { return profileId; }
    public void setId(int id) { profileId = id; }

    public boolean hasLabel() { return label != null; }
    public String getLabel() { return label; }
    public void setLabel(String l) { label = l; }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean e) { enabled = e; }
    /** A profile on the clipboard is a copy kept for pasting and is never run. */
    public boolean isClipboard() { return clipboard; }
    public void setClipboard(boolean c) { clipboard = c; }
    /**
     * Only an available profile can be active; isActive and getState both start from this check.
     */
    public boolean isAvailable() { return enabled && !clipboard; }

    public int getPriority() { return priority; }
    public void setPriority(int p) { priority = p; }

    // repeats ---------------------------------------------------------------------------------

    /** 1 when the profile may fire only once while active, else 0. */
    public int getRepeatType() { return limitRepeats ? 1 : 0; }
    /**
     * A zero or negative cooldown counts as no cooldown.
     */
    public boolean hasCooldown() { return cooldownSeconds > 0; }
    public int getCooldownSeconds() { return cooldownSeconds; }
    public void setCooldownSeconds(int s) { cooldownSeconds = s; }
    /**
     * Turns off both the once-while-active limit and the cooldown.
     */
    public void clearLimit() { limitRepeats = false; cooldownSeconds = 0; }
    /**
     * Starts a fresh count of inactive periods along with the limit.
     */
    public void limitAndResetRepeats() { limitRepeats = true; inactiveCount = 0; }

    public int getInactiveCount() { return inactiveCount; }
    public void incrementInactiveCount() { inactiveCount++; }

    // tasks -----------------------------------------------------------------------------------

    public boolean hasTaskSlot(int slot) { return taskSlots[slot] != -1; }
    public int getTaskSlot(int slot) { return taskSlots[slot]; }
    public void setTaskSlot(int slot, int taskId) { taskSlots[slot] = taskId; }
    public void clearTaskSlot(int slot) { taskSlots[slot] = -1; }
    /**
     * Checks both slots directly. Passing -1 gives true whenever either slot is empty.
     */
    public boolean usesTask(int taskId) { return taskSlots[0] == taskId || taskSlots[1] == taskId; }

    // contexts --------------------------------------------------------------------------------

    public int getChildCount() { return contexts.size(); }
    /**
     * getChildCount and getContextCount are the same call under two names, and so are getChild and
     * getContext.
     */
    public int getContextCount() { return contexts.size(); }
    public ContextItem getChild(int i) { return contexts.get(i); }
    public ContextItem getContext(int i) { return contexts.get(i); }
    public int getContextType(int i) { return contexts.get(i).getType(); }
    public void addContext(ContextItem ci) { contexts.add(ci); }
    public void removeContext(int i) { contexts.remove(i); }
    /**
     * Index rules are those of List: an index out of range throws IndexOutOfBoundsException.
     */
    public void setContext(int i, ContextItem ci) { contexts.set(i, ci); }

    /**
     * Linear search that returns the first context of the given type, or null when none matches.
     */
    public ContextItem getChildOfType(int type) {
        for (ContextItem ci : contexts)
            if (ci.getType() == type) return ci;
        return null;
    }

    public boolean hasContextOfType(int type) { return getChildOfType(type) != null; }
    /**
     * Casts the first context of the type passed here; the result is null when the profile has no
     * such context.
     */
    public EventContext getEventContext() { return (EventContext) getChildOfType(7); }

    /** The profile's state contexts with the given state code. */
    public List<StateContext> getStatesWithCode(int code) {
        List<StateContext> states = new ArrayList<>();
        for (ContextItem ci : contexts)
            if (ci instanceof StateContext && ((StateContext) ci).getCode() == code) states.add((StateContext) ci);
        return states;
    }

    /**
     * A profile with no contexts is never active. The loop passes when the list is empty, so the
     * final emptiness check decides that case.
     */
    public boolean allActive() {
        for (ContextItem ci : contexts)
            if (!ci.isActive()) return false;
        return !contexts.isEmpty();
    }

    public boolean isActive() { return isAvailable() && allActive(); }

    /**
     * Returns true as soon as one context reports ready; an empty profile gives false, and c is
     * not consulted.
     */
    public boolean isAnyChildReady(Context c) {
        for (ContextItem ci : contexts)
            if (ci.isReady()) return true;
        return false;
    }

    /**
     * Example: an enabled profile, not on the clipboard, whose two contexts include one inactive,
     * gives Inactive. The same profile on the clipboard gives Disabled whatever its contexts say.
     */
    public ProfileState getState() {
        if (!isAvailable()) return ProfileState.Disabled;
        return allActive() ? ProfileState.Active : ProfileState.Inactive;
    }

    /** The profile's name (or label) followed by its contexts, one a line. */
    public String buildDescription(Context c, boolean withName, boolean withContexts, boolean verbose) {
        StringBuilder sb = new StringBuilder();
        // The name falls back to the label, then to the numeric id, so an unnamed, unlabelled
        // profile with id 12 starts with "12".
        if (withName) sb.append(hasName() ? getName() : (hasLabel() ? getLabel() : String.valueOf(profileId)));
        if (withContexts)
            for (ContextItem ci : contexts) {
                // A newline goes in only when something comes before, so with withName false the
                // text starts directly with the first context.
                if (sb.length() > 0) sb.append('\n');
                // In verbose mode a context that has its own name is shown as that name, a colon,
                // then its label.
                if (verbose && ci.hasContextName()) sb.append(ci.getContextName()).append(": ");
                sb.append(ci.getLabel(c));
            }
        return sb.toString();
    }

    @Override
    public String describe(Context c, TaskerDataStore data) {
        StringBuilder sb = new StringBuilder(buildDescription(c, true, true, true));
        // Each set slot whose task the store finds adds a line: the task's label or id followed by
        // that task's description. A null data store skips the tasks entirely.
        for (int slot = 0; slot < taskSlots.length; slot++) {
            Task t = hasTaskSlot(slot) && data != null ? data.getTask(taskSlots[slot]) : null;
            if (t != null) sb.append('\n').append(t.getLabelOrId()).append(t.describe(c, data));
        }
        return sb.toString();
    }

    @Override
    public Set<ItemRef> collectRefs(PackageManager pm) {
        // Gathers a Task ref for each set slot, plus one App ref for every package of every
        // AppSelectState context.
        Set<ItemRef> refs = new HashSet<>();
        for (int slot = 0; slot < taskSlots.length; slot++)
            if (hasTaskSlot(slot)) refs.add(new ItemRef(ItemKind.Task, taskSlots[slot]));
        for (ContextItem ci : contexts)
            if (ci instanceof AppSelectState) {
                AppSelectState app = (AppSelectState) ci;
                for (int i = 0; i < app.size(); i++)
                    refs.add(new ItemRef(ItemRef.RefType.App, app.getPackageName(i)));
            }
        return refs;
    }

    public static String getKind() { return "Profile"; }
    public static int getVersion() { return 2; }
}
