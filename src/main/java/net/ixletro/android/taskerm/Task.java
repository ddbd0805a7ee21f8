/*
 * Holds one task: an ordered list of actions, the settings that are saved with it, and the state
 * it carries while it runs. The PackedObject constructor and toPackedObject are a matched pair:
 * values left at their defaults are not written, and the constructor falls back to those same
 * defaults. While a task runs, currentIndex moves through the actions, the F_ bits in flags record
 * progress, and pendingIds (guarded by lock) records ids still awaited. Structural helpers pair IF
 * with KE and BL with BL_END to find enclosing blocks, check ELSE placement and close open blocks.
 * Further helpers build shortcut grids, search actions, rename the task and gather Java name hints
 * from actions with code 664.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolia.taskerm.util.TaskerExtensions;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The fields down to backLabel are the persistent settings that are packed and unpacked. The
 * fields after the runtime marker are per-run state that packing never writes.
 */
public class Task extends ProjectContext implements Describable {
	/**
	 * List order is execution order, and it is also the numbering used by currentIndex,
	 * defaultAction and every index-taking method.
	 */
	List<Action> actions = new ArrayList<>();
	private int taskId; // tasks specific
	private int repeatType;
	private int priority;
	/**
	 * Only the value 1 causes timeout, defaultAction and backLabel to be packed and unpacked.
	 */
	private int handleMode; // 0 normal, 1 handle
	/**
	 * defaultAction is an index into actions; buildShortcut selects that entry only when it is in
	 * range, and caps timeout at 600.
	 */
	private int timeout, defaultAction;
	private boolean stayAwake;
	/**
	 * Zero means the task has not been triggered, and elapsedSeconds returns 0 in that case;
	 * neither constructor reads this value from storage.
	 */
	private long lastTriggerTime;
	private ActionIcon icon;
	private String label;
	private TaskTimer timer;
	private String backLabel; // for action grids


	// runtime properties
	private int currentIndex;
	/**
	 * Created lazily, so getNote returns null until something has been appended.
	 */
	private StringBuilder note=null;
	/**
	 * Bitmask made of the F_ constants declared further down.
	 */
	private int flags=0;
	/**
	 * Defaults to -1, and copy() carries it over explicitly.
	 */
	private int callerIndex=-1;
	private long startTime=0;
	private long lastRunTime;
	private VariableMap variables=null;
	private VariableStore state=null;

	/**
	 * Kept null whenever the set is empty, so hasPendingIds can simply test for null.
	 */
	private Set<Integer> pendingIds=null; // ids we're waiting for
	private Object lock = new Object(); // protect pending ids

	/**
	 * Priority 5 and a repeatType of 0 match the defaults that toPackedObject leaves out and the
	 * unpacking constructor assumes.
	 */
	public Task(int id) { // default new tasks
		super();
		taskId = id;
		priority = 5;
		handleMode = 0;
		label = null;
		timer = null;
		stayAwake = false;
		lastTriggerTime = 0;
		icon = new ActionIcon();
		variables = null;
	}

	/**
	 * The superclass fields are unpacked first, then the packed kind and version are checked
	 * against getKind and getVersion before any task key is read.
	 */
	public Task (PackedObject po) {
		super();
		super.unpackFrom(po);

		po.checkType(getKind(), getVersion());
		lastTriggerTime = 0;

		// "id" is the only key read here without a default.
		taskId = po.getInt("id");
		repeatType = po.getInt("rty", 0);
		priority = po.getInt("pri", 5);
		label = po.getString("lbl");
		stayAwake = po.getBoolean("stayawake", false);
		if (po.contains("tmr")) {
			timer = new TaskTimer(po.getPackedObject("tmr"));
		}
		else {
			timer = null;
		}

		if (po.contains("icn")) {
			PackedObject innerpo = po.getPackedObject("icn");
			icon = new ActionIcon(innerpo);
		}
		else {
			icon = new ActionIcon();
		}

		// Missing keys give handle 0, timeout 30 and default -1.
		handleMode = po.getInt("handle", 0);
		// Handle fields are read only in handle mode.
		if (handleMode == 1) {
			timeout = po.getInt("timeout", 30);
			defaultAction = po.getInt("default", -1);
			backLabel = po.getString("back");
		}

		// Actions are read from keys built by appendIndex("act", n), and reading stops at the
		// first missing index. An action that fails to unpack is logged and one that is invalid is
		// dropped; n still advances in both cases, so later actions are still read but their list
		// positions shift down.
		int n = 0;
		String nn;
		while (true) {
			nn = PackedObject.appendIndex("act", n);
			if (! po.contains(nn))
				break;
			PackedObject actionpo = po.getPackedObject(nn);
			try {
				Action a = new Action(actionpo);
				if (!a.isInvalid()) {
					actions.add(a);
				}
			}
			catch (PackedObject.TypeMismatchException te) {
				Logger.warn("Task", getLabelOrId() + ": action " + n + ": code: " + Action.getCode(actionpo) + ": unpack failure: " + te.toString());
			}
			catch (PackedObject.VersionTooNewException ve) {
				Logger.warn("Task", getLabelOrId() + ": action " + n + ": code: " + Action.getCode(actionpo) + ": unpack failure: " + ve.toString());
			}
			n++;
		}
		// Task variables are read from the same packed object.
		variables = VariableMap.unpack(po);
	}

	@Override
	public PackedObject toPackedObject(int flags) {
		// Written in the same shape the unpacking constructor reads. Priority 5, repeatType 0,
		// handleMode 0, a null label or timer, an empty icon and stayAwake false are all omitted.
		PackedObject po = new PackedObject(getKind(), getVersion());
		super.packInto(po, flags);

		po.putInt("id", taskId);
		if (priority != 5) po.putInt("pri", priority);
		if (repeatType != 0) po.putInt("rty", repeatType);
		if (label != null) po.putString("lbl", label);
		if (timer != null)
			po.putObject("tmr", timer.toPackedObject(0));
		if (!icon.isEmpty())
			po.putObject("icn", icon.toPackedObject(0));
		if (stayAwake) po.putBoolean("stayawake", stayAwake);
		if (handleMode != 0) po.putInt("handle", handleMode);
		if (handleMode == 1) {
			po.putInt("timeout", timeout);
			po.putInt("default", defaultAction);
			if (backLabel != null) po.putString("back", backLabel);
		}

		po.putList("act", actions, flags);

		VariableMap.pack(po, variables, flags);

		return po;
	}

	// task specific
	public static int sortMode = 0; // kept across instantations
	/**
	 * t indexes the resource array directly, and no bounds check is made.
	 */
	public static String taskTypeLabel(Resources r, int t) {return ResourceStrings.lookupStringArray(r, R.array.task_type_labels)[t];}
	public static File getTasksDir() {return new File(AppUtil.getAppStorageDir(), "tasks");}

	/**
	 * For example, paramName(2) gives "%par2".
	 */
	public static String paramName(int i) {return "%par" + i;}

	/**
	 * Each constant carries a string resource id, which getLabel resolves through the given
	 * context.
	 */
	public enum TaskRunState {
		RejBad(R.string.dc_task_rejected_bad),
		RejCopy(R.string.dc_task_rejected_copy),
		RejMaxQ(R.string.dc_task_rejected_max_q),
		RejOff(R.string.dc_task_rejected_off),
		Running(R.string.dc_task_running),
		ExitErr(R.string.dc_task_exit_err),
		ExitOK(R.string.dc_task_exit_ok),
		ExitRep(R.string.dc_task_exit_rep),
		ExitKill(R.string.dc_task_exit_kill);

		private int code;
		TaskRunState(int i) {code = i;}
		public int getCode() {return code;}
		public String getLabel(Context context) {return TaskerExtensions.getString(getCode(), context, new Object[0]);}
	}

	/**
	 * Sorts higher priorities first: for priorities 7 and 5, compare returns -1, so the 7 comes
	 * first. The raw compare casts both arguments to Task.
	 */
	public static class PriorityComparator implements Comparator {
		@Override
		public int compare (Object a, Object b) {return compareByPriority((Task)a,(Task)b);}

		public int compareByPriority (Task ta, Task tb) {
			int pa = ta.getPriority();
			int pb = tb.getPriority();
			return (pa>pb)?-1:(pa<pb)?1:0;
		}
	}

	/**
	 * Listed in the same order as the SortOrder constants below.
	 */
	private static final int[] sortLabels = {
		R.string.ml_sort_age_newest_first,
		R.string.ml_sort_age_oldest_first,
		R.string.ml_alpha_sort,
		R.string.ml_user_sort
	};
	public enum SortOrder {
		AgeNewestFirst,
		AgeOldestFirst,
		Alpha,
		User
	}
	public static String[] getSortLabels(Resources r) {
		return ResourceStrings.getStrings(r, sortLabels);
	}

    /**
     * A rejected caller (F_ABORTED set) yields its own %caller variable. Otherwise a prefix "t"
     * and name "Foo" give "t=Foo", and an unnamed caller gives "t=anon".
     */
    static public String callerLabel(Task caller, String prefix) {
        return caller.isRejected() ? caller.getVariableValue("%caller") :
                prefix + "=" + (caller.hasName() ? caller.getName() : "anon");
    }

    /**
     * The id is stored under "lTsk", where -1 means none. Returns null when no id is recorded,
     * data is null, or the id is no longer known.
     */
    static public String getLastTask(Context c, TaskerDataStore data) {
        String name=null;
        SharedPreferences prefs = AppUtil.getPrefs(c);
        int id = prefs.getInt("lTsk", -1);
        if (id == -1) {
            Logger.info("Task", "no last task recorded");
        } else {
            if (data == null) {
                Logger.debug("Task", "getLastTask: data null");
            } else {
                if (data.hasTaskId(id)) {
                    name = data.getTaskName(id);
                } else {
                    Logger.debug("Task", "getLastTask: unknown task: " + id);
                }
            }
        }
        return name;
    }


	// runtime data
	public VariableStore getState() {
		// Created on first request and kept for the rest of the task's lifetime.
		if (state == null) {
			state = new VariableStore();
		}
		return state;
	}

	public int getCallerIndex() {return callerIndex;}
	public void setCallerIndex(int ci) {callerIndex = ci;}

	public boolean isHandle() {return (handleMode == 1);}

	public boolean hasIcon() {
		return !getIcon().isEmpty();
	}

	/**
	 * Turns this task's actions into a single action with code 551 that carries one grid entry per
	 * original action, then replaces all actions with it and sets handleMode back to 0. The
	 * entries hold references to the original Action objects, so they are built before
	 * clearActions runs.
	 */
	public void buildShortcut(TaskerDataStore data) {
		Action a = new Action(551);

		LayoutConfig.LayoutStyle ls = LayoutConfig.LayoutStyle.IconGrid;
		// IconGrid is kept only if every action has an icon argument or a first-argument message;
		// the first action that has neither switches the layout to Standard.
		for (Action newAction : actions) {
			if (!ActionInfoUtil.hasIconArg(newAction, 0) && !ActionInfoUtil.isFirstArgMessage(newAction, 0)) {
				ls = LayoutConfig.LayoutStyle.Standard; break;
			}
		}

		List<ActionEntry> les = new ArrayList<>();
		for (Action srcaction : actions) {
			String al = null;
			ActionIcon ai = null;
			Task surrogateTask;
			// Entry text and icon come from one of three sources: an icon argument gives the icon
			// with no text; a message gives text equal to that message, plus the icon of a task
			// with that name if that icon is non-empty; anything else gives the action's name. An
			// action label always overrides the text.
			if (ActionInfoUtil.hasIconArg(srcaction,0)) {
				ai = srcaction.getImageArg(0);
			}
			else {
				if (ActionInfoUtil.isFirstArgMessage(srcaction, 0)) {
					al = srcaction.getStringArg(0).getValue();
					surrogateTask = data.getTaskByName(al);
					if (surrogateTask != null) {
						ActionIcon tai = surrogateTask.getIcon();
						if (!tai.isEmpty()) ai = tai;
					}
				}
				else {
					al = srcaction.getName();
				}
			}
			if (srcaction.hasLabel()) {
				al = srcaction.getLabel();
			}
			les.add(new ActionEntry(al, ai,srcaction));
		}

		// mark the default entry
		if (defaultAction >= 0 && defaultAction < les.size()) {
			les.get(defaultAction).select();
		}

		// The field itself is capped, so the reduced timeout remains after this call.
		if (timeout > 600) timeout = 600;

		// Argument slots: 0 is the task name or "", 1 is the back label or "", 2 is the grid size
		// for the chosen layout, 3 is the timeout and 4 is true.
		a.setArg(0, hasName() ? getName() : "");
		a.setArg(2, ls == LayoutConfig.LayoutStyle.IconGrid ? GridSizes.forIconGrid() : GridSizes.forStandard());
		a.setArg(3, timeout);
		a.setArg(1, backLabel == null ? "" : backLabel);
		a.setArg(4, true);
		a.setGridEntries(les);

		clearActions();
		addAction(a);

		handleMode = 0;
	}

	/**
	 * Returns the live list rather than a copy, so a caller's edits change this task.
	 */
	public final List<Action> getActions() {
		return actions;
	}

	public boolean hasTimer() {return getTimer()!=null;}
	public TaskTimer getTimer() {return timer;}
	public void setTimer(TaskTimer t) {timer = t;}
	
	public ActionIcon getIcon() {return icon;}
	
	public void setIcon(ActionIcon i) {icon = i;}

	public void setLabel(String newLabel) {label = newLabel;}
	public boolean hasLabel() {return label != null;}
	public String getLabel() {return label;}

	public String getDisplayName() {
		if (label != null) return label;
		return getName();
	}

	public void addAction (Action action) {
		actions.add(action);
	}
	/**
	 * A position outside 0..size is logged, and the list is left unchanged.
	 */
	public void insertAction (Action action, int pos) {
		try {
			actions.add(pos, action);
		}
		catch (Exception e) {
			Logger.debug("Task","Can't insert action",e);
		}
	}


	/**
	 * Returns null for n at or beyond the end; a negative n still reaches get and throws.
	 */
	public Action getAction(int n) {
		if (actions.size() <= n) return null;
		return actions.get(n);
	}

	/**
	 * Replaces an existing slot only; it never appends, and it returns false after logging any
	 * out-of-range index.
	 */
	public boolean setAction(int n, Action a) {
		if (n < 0) {
			Logger.warn("Task", "setting negative action index " + n + " in task, acode: " + a.getCode());
		}
		else {
			if (n < actions.size()) {
				actions.set(n, a);
				return true;
			}
			else {
				Logger.warn("Task", "setting action index " + n + ", only " + actions.size() + " in task, acode: " + a.getCode());
			}
		}

		return false;
	}

	public int actionCount() {return actions.size();}

	// same as getDescription, for now
	@Override
	public String describe(Context c, TaskerDataStore data) {
		return getDescription(c.getResources());
	}

	public String getDescription(Resources r) {
		// A cap of 9999 describes effectively every action.
		return describeActions(r, 9999, false);
	}

	/**
	 * Output starts with a newline. Each action then adds an optional "\t<label>" line and a
	 * "\tA<n>: description" line, with the condition appended and prefixed by IF's name unless the
	 * action is itself IF. With 5 actions and maxActions 2, only A1 and A2 appear, followed by
	 * "\t...". A failing action adds error text without a newline.
	 */
	public String describeActions(Resources r, int maxActions, boolean omitNewlines) {
		String desc = "\n";
		int n;
		n = Math.min(maxActions, actionCount());
		for (int i = 0; i < n; i++) {
			try {
				Action a = getAction(i);

				if (a.hasLabel()) {
					desc += "\t<" + a.getLabel() + ">\n";
				}

				desc += "\tA" + (i + 1) + ": ";
				desc += a.describe(r, omitNewlines) + " ";
				if (a.hasCondition()) {
					if (a.getCode() != IF) desc += ActionInfoUtil.getName(IF) + " ";
					desc += "[ " + a.getConditionList().describe(r) + " ]";
				}
				desc += "\n";
			} catch (Exception e) {
				desc += "error getting description";
				Logger.debug("Task", "getString", e);
			}
		}
		if (n < actionCount()) desc += "\t...";

		return desc;
	}

	public void clearActions() {
		actions.clear();
	}


	public int getId() {return taskId;}

	public void setId(int id) {taskId = id;}

	public Action removeAction (int index) {
		return actions.remove(index);
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int newPriority) {
		priority = newPriority;
	}


	public int getRepeatType() {return repeatType;}
	public void setRepeatType(int newType) {repeatType = newType;}

	/**
	 * Returns -1 when the current action is the last one or past it.
	 */
	public int nextActionCode() {
		int n = -1;
		if (getCurrentIndex() < actions.size() - 1) {
			n = getAction(getCurrentIndex() + 1).getCode();
		}
		return n;
	}

	/**
	 * Returns -1 at index 0 or below.
	 */
	public int prevActionCode() {
		int n = -1;

		if (getCurrentIndex() > 0) 
			n = getAction(getCurrentIndex() - 1).getCode();
			
		return n;
	}

	public Action getCurrentAction() {
		Action a = null;

		// A negative index is logged, an index past the end yields null silently, and both cases
		// return null.
		if (currentIndex < 0) {
			Logger.warn("Task", "getCurrentAction: negative: " + currentIndex);
		}
		else {
			if (currentIndex < actions.size()) {
				a = actions.get(currentIndex);
			}
		}
		return a;

	}

	/**
	 * An out-of-range step is still stored, but it first marks the task through setPendingRestart.
	 */
	public void setCurrentAction(int step) {
		if (step < 0 || step >= actionCount()) {
			Logger.warn("Task","setCurrentAction: negative current action");
			setPendingRestart(true);
		}
		currentIndex = step;
	}

	public int getCurrentIndex() {return currentIndex;}

	public long elapsedSinceStart() {
		return System.currentTimeMillis()-startTime;
	}

	public boolean isStarted() {return ((getFlags()&F_STARTED)>0);}

	/**
	 * startTime is reset whichever way f goes, so elapsedSinceStart restarts from this call.
	 */
	public void setStarted(boolean f) {
		setFlag(F_STARTED, f);
		startTime = System.currentTimeMillis();
	}

	public boolean isFinished() {return ((getFlags()&F_FINISHED)>0);}

	public void setFinished(boolean f) {
		setFlag(F_FINISHED, f);
	}

	public void clearError() {
		setFlag(F_ERROR, false);
	}

	public void markCancelled() {
		addFlag(F_CANCELLED);
	}

	public void markAborted() {
		addFlag(F_ABORTED);
	}

	public void requestExit() {
		addFlag(F_EXIT_TASK);
	}

	/**
	 * Tests F_ABORTED, which markAborted sets.
	 */
	public boolean isRejected() {return ((getFlags()&F_ABORTED)>0);}

	public boolean isExitRequested() {return ((getFlags()&F_EXIT_TASK)>0);}

	/**
	 * Tests F_ERROR, not F_PENDING_RESTART.
	 */
	public boolean isPendingRestart() {return ((getFlags()&F_ERROR)>0);}

	public void setPendingRestart(boolean f) {
		// F_ERROR is set whatever f is, so isPendingRestart becomes true after any call; f only
		// decides F_PENDING_RESTART. clearError is what resets F_ERROR.
		setFlag(F_ERROR, true);
		setFlag(F_PENDING_RESTART, f);
	}

	/**
	 * Each flag is a distinct power of two, so any combination fits in flags and the "> 0" tests
	 * above work.
	 */
	public static final int F_PENDING_RESTART = 2;
	public static final int F_CANCELLED       = 4;
	public static final int F_ABORTED         = 8;
	public static final int F_EXIT_TASK       = 16;
	public static final int F_STARTED         = 32;
	public static final int F_FINISHED        = 64;
	public static final int F_ERROR           = 128;

	public void setFlag (int mask, boolean f) {
		if (f)
			flags |= mask;
		else
			flags &= ~mask;
	}

	public int getFlags() {return flags;}
	public void clearFlag(int what) {setFlag(what, false);}
	public void addFlag(int what) {setFlag(what, true);}
	/**
	 * True if any bit of the mask is set, not all of them.
	 */
	public boolean hasFlag(int what) {return ((flags&what)>0);}

	/**
	 * Stepping past the last action sets F_ERROR and clears F_PENDING_RESTART. For example, with 3
	 * actions, moving from index 2 to 3 does this.
	 */
	public void advance() {
		currentIndex ++;
		if (currentIndex >= actions.size()) {
			setPendingRestart(false);
		}
	}

	/**
	 * No lower bound is applied, so the index can become -1.
	 */
	public void stepBack() {
		currentIndex --;
	}

	public long getLastTriggerTime() {return lastTriggerTime;}

	public void setLastTriggerTime(long time) {
		lastTriggerTime = time;
	}

	public long getLastRunTime() {return lastRunTime;}

	public void setLastRunTime(long time) {
		lastRunTime = time;
	}

	public int elapsedSeconds() {
		// Whole seconds, truncated: 2500 ms since the trigger gives 2.
		if (lastTriggerTime == 0) return 0;
		else return (int)((System.currentTimeMillis() - lastTriggerTime)/1000);
	}

	public boolean isStayAwake() {return stayAwake;}

	public void setStayAwake(boolean e) {stayAwake = e;}


	/**
	 * The copy is made through pack/unpack, so runtime state such as flags, index, pending ids
	 * and note is not carried over, except for callerIndex.
	 */
	public Task copy() {
		// Runtime values set outside the constructor are also lost: lastTriggerTime and
		// lastRunTime are 0, result is Integer.MIN_VALUE and depth is -1.
		Task t = new Task(toPackedObject(0));
		t.setCallerIndex(getCallerIndex());
		return (t);
	}

	/**
	 * Falls back to the numeric id as text when the task has no name.
	 */
	public String getLabelOrId() {return (hasName()?getName():String.valueOf(getId()));}

	/**
	 * Verbose mode always lists both parts; otherwise only non-default ones appear. For example,
	 * repeatType 0 with stayAwake gives just the stay-awake text. The repeat label indexes the
	 * array by repeatType.
	 */
	public String describeFlags(Resources r, boolean verbose) {
		StringBuilder d = new StringBuilder();
		if (verbose || (getRepeatType() != 0)) {
			if (d.length() > 0) d.append(", ");
			d.append(ResourceStrings.lookupStringArray(r, R.array.macroedit_repeat_type_select)[getRepeatType()]);
		}
		if (verbose || (isStayAwake())) {
			if (d.length() > 0) d.append(", ");
			d.append(r.getString(R.string.task_stay_awake));
		}

		return d.toString();
	}

	/**
	 * Moves the range from srcx up to srcy (exclusive) so it lands at dest, keeping the range's
	 * order. With A..F, srcx 1, srcy 3 and dest 4: B and C are removed to give A D E F; targ
	 * becomes 4-(2-1)=3; inserting C and then B at 3 gives A D E B C F.
	 */
	public void moveActions(int srcx, int srcy, int dest) {
		int n;
		List<Action> bits = new ArrayList<>();
		int count = srcy-srcx;
		n = count;
		while (n-- > 0) {
			bits.add(removeAction(srcx));
		}
		int targ = dest;
		if (targ > srcx) targ -= count-1;
		for (n = bits.size()-1; n >=  0; n--) {
			actions.add(targ, bits.get(n));
		}
	}

	/**
	 * Both indices must be valid in the list as it is before removal. Moving 0 to 2 in A B C gives
	 * B C A.
	 */
	public void moveAction(int srcx, int dest) {
		if (srcx > actions.size()-1) {
			Logger.warn("Task","moveAction: x too large ("+srcx+")");
		}
		else {
			if (dest > actions.size()-1) {
				Logger.warn("Task", "moveAction: y too large (" + dest + ")");
			}
			else {
				if (srcx != dest) {
					insertAction(removeAction(srcx), dest);
				}
			}
		}
	}

	public void applyToActions(boolean vars, Set<String> ids, boolean clearids, boolean newids, boolean updateids) {
		for (Action a : getActions())
			a.updateIds(vars, ids, clearids, newids, updateids);
	}


    // checks that every Else is enclosed by an If rather than by a block
    public boolean isValidStructure() {
        // For each ELSE, the enclosing actions are scanned innermost first, and the first IF or BL
        // met decides. An ELSE with neither around it makes the structure invalid.
        for (int i=0; i < actions.size(); i++) {
            if (actions.get(i).getCode() == ELSE) {
                // the innermost enclosing If or block decides
                boolean inIf = false;
                for (Action a : getEnclosingActions(i, true, false, true)) {
					int ecode = a.getCode();
                    if (ecode == IF) {
                        inIf = true;
                        break;
                    }
                    if (ecode == BL) break;
                }
                if (!inIf) return false;
            }
        }
        return true;
    }

	// list of blocks enclosing action x, innermost first
	public List<Action> getEnclosingActions(int x, boolean byTypes, boolean elseNotBlock, boolean incx) {
		List<Action> blocks = new ArrayList<>();

		for (int i = 0; i <= x; i++) {
			Action a = getAction(i);
			int code = a.getCode();
			// The action at x is never pushed, even when it is an opener, so it does not enclose
			// itself.
			if (!(x == i) &&
					((byTypes && (code == BL)) || (code == IF) || (elseNotBlock && (code == ELSE)))) {
				blocks.add(0, a); // add to start
			}
			else {
				if (blocks.size() > 0) {
					boolean elseIsEndForks=elseNotBlock;
					if (code == KE) {
						if (elseIsEndForks) {
							// remove any enclosing ELSE blocks
							while ((blocks.size() > 0) && (blocks.get(0).getCode() == ELSE))
								blocks.remove(0);
						}
						if ((blocks.size() > 0) && // remove matching IF
								(blocks.get(0).getCode() == IF) &&
								(!(x == i) || incx)) {
							blocks.remove(0);
						}
					} else if ((byTypes && (code == BL_END)) &&
							(blocks.get(0).getCode() == BL) &&
							(!(x == i) || incx)) {
						blocks.remove(0); // remove matching block
					}
				}
			}
		}

		return blocks;
	}

	/**
	 * Leaves out actions that closeBlocks appended.
	 */
	public int remainingCount() {return actionCount()-skippedCount;}

	// adds block closing actions for open blocks
	private int skippedCount = 0; // how many were added below
	/**
	 * Keeps a stack of expected closers with the innermost at the front. A closer that does not
	 * match the front returns false and adds nothing. For [IF, BL], the stack is [BL_END, KE], so
	 * BL_END and then KE are appended. ELSE is ignored.
	 */
	public boolean closeBlocks(boolean insert) {
		List<Integer> blocks = new ArrayList<>();
		boolean blocksClosed = true;
		for (Action a : getActions()) {
			int code = a.getCode();
			if (code == BL) {
				blocks.add(0, BL_END);
			} else if (code == IF) {
				blocks.add(0, KE);
			} else if (code == KE || code == BL_END) {
				if ((blocks.size() > 0) &&
						(blocks.get(0) == code)) {
					blocks.remove(0);
				} else {
					blocksClosed = false;
					break;
				}
			}
		}

		if (blocksClosed && insert) {
			for (int i : blocks) {
				addAction(new Action(i));
				skippedCount ++;
			}
		}

		return blocksClosed;
	}

	/**
	 * Searches forward from x inclusive and returns -1 if no match is found.
	 */
	public int indexOfCode(int x, int type) {
		while (x < actions.size())
			if (getAction(x).getCode() == type) return x;
			else x++;
		return -1;
	}
	/**
	 * Searches backward from x inclusive; x must be below actionCount.
	 */
	public int lastIndexOfCode(int x, int type) {
		while (x >= 0)
			if (getAction(x).getCode() == type) return x;
			else x--;
		return -1;
	}

	public int findActionIndex(Context c, String name, Bundle extras) {
		for (int x=0; x<actions.size(); x++) {
			Action a = getAction(x);
			// Only labelled actions are checked, and the expanded label must equal name exactly,
			// with case counting.
			if (a.hasLabel() && a.getExpandedLabel(c, extras).equals(name)) {
				return x;
			}
		}
		return -1;
	}

	/**
	 * Labels appear once each, in order of first occurrence.
	 */
	public ArrayList<String> getActionLabels() {
		ArrayList<String> labels = new ArrayList<>();
		for (Action a : actions) {
			if (a.hasLabel()) {
				String label = a.getLabel();
				if (!labels.contains(label)) labels.add(label);
			}
		}
		return labels;
	}

	/**
	 * Every pendingIds access here holds lock, including the creation of the set.
	 */
	public void addPendingId (int id) {
		synchronized (lock) {
			if (pendingIds == null) pendingIds = new HashSet<>();
			pendingIds.add(id);
		}
	}

	/**
	 * Returns the live set, not a copy, and the lock is released before the caller uses it; the
	 * result is null when no ids are pending.
	 */
	public Set<Integer> getPendingIds() {
		synchronized (lock) {
			return pendingIds;
		}
	}

	public void removePendingId (int id) {
		synchronized (lock) {
			if (pendingIds != null) {
				pendingIds.remove(id);
				if (pendingIds.isEmpty()) pendingIds = null;
			}
		}
	}

	public boolean hasPendingIds() {
		synchronized (lock) {
			return (pendingIds != null);
		}
	}

	public boolean isPendingId(int id) {
		synchronized (lock) {
			// hasPendingIds takes the same lock again; Java monitors are reentrant, so this does
			// not deadlock.
			return (hasPendingIds() && pendingIds.contains(id));
		}
	}

	/**
	 * Does nothing if the other task has no pending ids.
	 */
	public void mergePendingIds(Task task) {
		// The other task's set is fetched under its own lock and then merged under this task's
		// lock, so only one of the two locks is held at any time.
		Set<Integer> other = task.getPendingIds();
		if (other == null) return;
		synchronized (lock) {
			if (pendingIds == null) pendingIds = new HashSet<>();
			pendingIds.addAll(other);
		}
	}


	/**
	 * Starts at Integer.MIN_VALUE until setResult is called.
	 */
	private int result = Integer.MIN_VALUE;

	public int getResult() {
		return result;
	}

	public void setResult(int r) {
		result = r;
	}

	private int depth=-1;

	public int getDepth() { return depth; }
	public void setDepth(int d) { depth = d; }

	private String sourceLabel=null;
	public boolean hasSourceLabel() {return sourceLabel!=null;}
	public String getSourceLabel() {return sourceLabel;}
	public void setSourceLabel(String sl) {sourceLabel = sl;}

	public int indexOfAction(Action a) {
		// Compares by identity, so an equal but distinct Action is not found.
		for (int i=0; i<actions.size(); i++)
			if (actions.get(i) == a) return i;
		return -1;
	}

	@Override
	public ItemKind getItemKind() {
		return ItemKind.Task;
	}

	@Override
	public Set<ItemRef> collectRefs(PackageManager pm) {
		// Gathers references from the icon, when it is non-empty, and from every action into one
		// set.
		Set<ItemRef> refs = new HashSet<>();

		if (hasIcon()) icon.collectRefs(refs);

		for (Action a : actions)
			a.collectRefs(pm,refs);

		return refs;
	}


	/**
	 * Action codes used by the structure methods; closeBlocks pairs IF with KE and BL with BL_END.
	 */
	private static final int IF = 37;
	private static final int KE = 38;
	private static final int BL = 39;
	private static final int BL_END = 40;
	private static final int ELSE = 43;


	// true if the check of any action passes
	public boolean checkActions(Context c) {
		for (Action a : actions) {
			// Stops at the first action whose check passes.
			if (a.check(c)) return true;
		}
		return false;
	}


	public void resolveActions(PackageManager pm, TaskerDataStore runner) {
		// Each action is resolved with this task passed as its owner.
		for (Action action : actions)
			action.resolve(pm, runner, null, this);
	}

	public VariableMap getVariables() { return variables; }
	public void setVariables(VariableMap variables) { this.variables = variables; }

	private void ensureNote() {
		if (note == null)
			note = new StringBuilder();
	}

	public void appendNote(String s) {
		ensureNote();
		note.append(s);
	}

	public StringBuilder getNoteBuilder() {
		ensureNote();
		return note;
	}

	public String getNote() {
		// Returns null, rather than an empty string, when nothing has been appended.
		if (note == null) return null; else return note.toString();
	}

	/**
	 * Creates a node for the task if its name matches the filter or the filter wants the UserTask
	 * type; otherwise a node appears only once some action yields a match. Returns null if nothing
	 * matches.
	 */
	public ContextMatch buildTree(Resources r, FilterContext filter) {
		boolean wantSystem = filter.matchesWith(r, ContextMatch.MatchType.UserTask);

		// does task label match?
		boolean labelMatch = (hasName() && filter.matchesText(getName()));
		ContextMatch selfNode = null;

		if (labelMatch || wantSystem) {
			String desc = hasName() ? getName() : ResourceStrings.lookupString(r, R.string.word_anon_short);
			selfNode = new ContextMatch(ContextMatch.MatchType.UserTask, desc, getIcon(), labelMatch, this);
		}


		for (int i =0; i < actionCount(); i++) {
			Action a = actions.get(i);
			ContextMatch an = a.buildTree(r, filter);
			if (an != null) {
				if (selfNode == null)
					selfNode = new ContextMatch(ContextMatch.MatchType.UserTask, getLabelOrId(), getIcon(), false, this);
				selfNode.addChild(an);
			}
		}

		// selfNode is non-null here, because wantSystem alone creates it above.
		if (wantSystem)
			selfNode.typeMatch = true;

		return selfNode;
	}

	// adds the first argument of each action with code 69
	public ArrayList<String> collectTargets(ArrayList<String> targets) {
		for (Action action : actions) {
			if (action.getCode()==69) {
				// The list is created only when a code-69 action exists, so a null input with no
				// such action returns null.
				if (targets == null) targets = new ArrayList<>();
				targets.add(action.getStringArg(0).getValue());
			}
		}
		return targets;
	}


	/**
	 * Handles enabled actions with code 664 up to x, or all actions when x is negative. Argument 2
	 * holds the code and argument 1 the object name; the signature's return class is hinted for
	 * the variable in argument 0, and each parameter class for arguments 3 onward, so two
	 * parameters map to arguments 3 and 4.
	 */
	public void collectJavaRefs(Context c, int x, boolean wantLocal, HashMap<String,String> nameHints) {
		if (x < 0) x = actionCount()-1;
		for (int i=0; i<=x; i++) {
			Action a = getAction(i);
			if (a.isEnabled() && (a.getCode() == 664)) {
				String code = TaskerVariables.getValue(c, a.getStringArg(2).getValue());
				String[] parts = ExtrasFormatter.splitFirstWord(code);

				if (parts != null) {
					ExtrasFormatter.initShortcuts(c);

					String objectName;
					objectName = TaskerVariables.getValue(c, a.getStringArg(1).getValue());
					// A name that still contains % after expansion is left unanalysed.
					if (!objectName.contains("%")) {
						ExtrasFormatter.ResolveResult rr = (ExtrasFormatter.analyse(c, objectName, ExtrasFormatter.ResolveKind.Obj, null, null, null, nameHints, "getJavaObjectRefs"));
						if (rr.className != null && !rr.error)
							addNameHint(nameHints, wantLocal, rr.partWithoutMods, rr.className);
					}

					String className = ExtrasFormatter.funcSigReturn(parts[1], true);
					if (ExtrasFormatter.hasRealClass(className))
						addNameHint(nameHints, wantLocal, TaskerVariables.getValue(c, a.getStringArg(0).getValue()), className);

					String[] initValues = ExtrasFormatter.funcSigParams(parts[1], true);
					if (initValues != null) {
						int pn = 3; // values start at argument 3
						for (String init : initValues) {
							addNameHint(nameHints, wantLocal, TaskerVariables.getValue(c, a.getStringArg(pn).getValue()), init);
							pn ++;
						}
					}
				}
			}
		}
	}


    /**
     * The search begins at index 1, so a dot in position 0 is not counted; "java.lang.String"
     * gives 2.
     */
    private int countDots(String s) {
        int n=0;
        int i=0;
        while (true) {
            i = s.indexOf('.', i+1);
            if (i == -1) break;
            n++;
        }
        return n;
    }

	/**
	 * Rejects names that are empty, contain %, are reserved, or resolve as a class. Local names
	 * are stored only when wantLocal is true. An existing hint is replaced when it is null or
	 * Void, when it is Object and the new term is not, or when the new term has more dots;
	 * "String" gives way to "java.lang.String". Returns true only when the map changes.
	 */
	private boolean addNameHint(HashMap<String, String> nameHints, boolean wantLocal, String varName, String classTerm) {

		Logger.debug("Task","addNameHint: " + varName + " / " + classTerm + " want local: " + wantLocal);

		if (TextUtils.isEmpty(varName) || varName.contains("%") ||
				ExtrasFormatter.isReservedName(varName))
			return false;

		if (ExtrasFormatter.resolveClass(varName)!=null) return false;

		ExtrasFormatter.ResolveResult rn =
				ExtrasFormatter.analyse(null, varName, ExtrasFormatter.ResolveKind.Both, null, null, null, nameHints, "getJavaObjectRefs");

		if (rn.error || rn.excluded) return false;

		// When analysis resolves the name, its class and the name without modifiers replace the
		// ones given.
		if (rn!=null && rn.resolved) {
			classTerm = rn.className;
			varName = rn.partWithoutMods;
		}

		if (wantLocal || !TaskerVariables.isLocalName(varName)) {
			if (!nameHints.containsKey(varName)) {
				nameHints.put(varName, classTerm);
				return true;
			} else {
                String oldClassTerm = nameHints.get(varName);
                if ((oldClassTerm == null) ||
                        Void.class.getName().equals(oldClassTerm) ||
                        (Object.class.getName().equals(oldClassTerm) &&
                                !Object.class.getName().equals(classTerm)) ||
                        (countDots(classTerm) > countDots(oldClassTerm))) {
                    nameHints.put(varName, classTerm);
                    return true;
                }
			}
		}

		return false;
	}


	public void setErrorCode(int resultCode) {
		// A code of 0 removes %err from the local variables; any other code is stored as text, so
		// 3 becomes "3".
		if (resultCode == 0) {getLocalVars().remove("%err");}
		else setVariableValue("%err", String.valueOf(resultCode));
	}

	public void clearActionStatus() {
		if (actions != null) {
			for (Action action : actions) {
				action.setResult((Action.ActionResult)null);
			}
		}
	}

	public void resetActions() {
		if (actions != null) {
			for (Action action : actions) {
				action.reset();
			}
		}
	}



	public void setActionStatus(int index, Action.ActionResult actionResult) {
		// An out-of-range index is logged and no action changes.
		if (index >= 0 && index < actionCount()) {
			getAction(index).setResult(actionResult);
		} else {
			Logger.warn("Task","setActionStatus: bad action index: "+index);
		}
	}

	public void setActionStatusRange (int index, int end, Action.ActionResult actionResult) {
		// Negative indices are skipped. Like end, the range bound is exclusive.
		for (int i = index; i >= 0 && i < actionCount() && i < end; i++) {
			getAction(i).setResult(actionResult);
		}
	}

	public Action.ActionResult[] getActionStatuses(int count) {
		// The array has count slots; any slots beyond actionCount stay null.
		Action.ActionResult[] results = new  Action.ActionResult[count];
		for (int i = 0; i < count && i < actionCount(); i++) {
			results[i] = getAction(i).getResult();
		}
		return results;
	}


    public HashMap<String, List<String>> collectVariableNames (Context c, HashMap<String, List<String>> varNames) {
        // Creates the map if none is given and returns the same map, filled in by every action.
        if (varNames == null) varNames = new HashMap<>();
        for (Action a : getActions())
            a.collectVariableNames(c, varNames);

        return varNames;
    }


	// returns index of first matching action after startIndex, or -1
	public int searchActions(Resources r, String match, int startIndex, int endIndex) {

		int result = -1;
		if (startIndex==-1) startIndex=0;
		if (endIndex==-1) endIndex = actionCount()-1;

		if (!TextUtils.isEmpty(match) && TextUtils.isDigitsOnly(match)) {
			int actionNumber = Integer.valueOf(match);
			int actionCount = actionCount();
			result=actionNumber-1;
		}

		// start from current index and loop round
		if (result==-1) {
			// The first pass compares labels only; the later passes compare names, then
			// descriptions.
			for (int x = startIndex; ; ) {
				x = (x + 1) % actionCount();
				Action action = getAction(x);
				if (action.hasLabel()) {
					if (action.getLabel().toLowerCase().contains(match)) {
						result = x;
						break;
					}
				}
				if (x == endIndex) break; // finished search
			}
		}

		if (result==-1) {
			for (int x = startIndex; ; ) {
				x = (x + 1) % actionCount();
				Action action = getAction(x);
				if (action.getName().toLowerCase().contains(match)) {
					result = x;
					break;
				}
				if (x == endIndex) break; // finished search
			}
		}

		if (result==-1) {
			for (int x = startIndex; ; ) {
				x = (x + 1) % actionCount();
				Action action = getAction(x);
				if (action.describe(r).toLowerCase().contains(match)) {
					result = x;
					break;
				}
				if (x == endIndex) break; // finished search
			}
		}

		return result;
	}

	public Drawable getIconDrawable(Context c, int parentPriority) {
		// Returns null when the task has no icon; otherwise the drawable is tinted using
		// parentPriority.
		Drawable d = null;
		if (hasIcon()) {
			ActionIcon i = getIcon();

			d = i.loadDrawable(c);

			ThemeColours.tintForTask(c, i, d, parentPriority);
		}
		return d;
	}

	public void execute(Context c) {
		ExecuteService.runTask(c, this);
	}

	/**
	 * Returns false if validateName rejects the name, which has already shown a message. Only an
	 * unnamed task looks up a parent index; a named task first renames its references in Settings.
	 * renameTask's count of changed referring actions is shown when it is above zero.
	 */
	public boolean rename (Context c, TaskerDataStore data, Integer parentID, String newName) {
		// check name not blank and not used
		if (validateName(c, newName, data.taskNameExists(newName), ItemKind.Task)) {

			int parentIndex = -1;
			boolean hasParent = hasName();
			if (!hasParent && parentID != null) {
				parentIndex = data.indexOfParent(parentID);
			}

			if (hasParent) {
				Settings.renameTaskReferences(c, getName(), newName);
			}

			int nr = data.renameTask(this, newName, parentIndex);

			if (nr>0) AppUtil.showShortMessageRes(c, R.string.f_changed_referring_task_actions, nr);

			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Rejects a null or empty name, a name already in use, or a name containing %, each with its
	 * own message.
	 */
	private boolean validateName (Context c, String name, boolean exists, ItemKind kind) {
		if (name == null || name.length() == 0) {
			AppUtil.showShortMessageRes(c, R.string.f_need_name);
		} else {
			if (exists) {
				AppUtil.showErrorRes(c, R.string.f_name_already_exists, name);
			} else {
				if (!name.contains("%")) return true;
				AppUtil.showErrorRes(c, R.string.dont_use_percentage_task_names, name);
			}
		}
		return false;
	}

	// the same members under the names other callers use
	public int getActionCount() { return actionCount(); }
	public Action getActionAt(int n) { return getAction(n); }
	public ArrayList<String> getLabels() { return getActionLabels(); }
	public boolean hasValidElses() { return isValidStructure(); }
	public void resetActionStates() { resetActions(); }
	public static File getDirectory() { return getTasksDir(); }
	/**
	 * collectTargets' return value is discarded, so a null names list receives nothing.
	 */
	public void getDatasetNames(ArrayList<String> names) { collectTargets(names); }
	public void addVariableReplacements(Context c, int x, boolean wantLocal, HashMap<String,String> nameHints) { collectJavaRefs(c, x, wantLocal, nameHints); }
	public void collectVarNames(boolean vars, Set<String> ids, boolean clearids, boolean newids, boolean updateids) { applyToActions(vars, ids, clearids, newids, updateids); }

	// a named task is stored in the data and run by name; an anonymous one travels whole
	public boolean isWidgetTask() { return hasName(); }

	public String getDisplayName(Resources r) {
		// The label is preferred, then the name; the short anonymous word is used only when both
		// are missing.
		return hasLabel() || hasName() ? getDisplayName() : ResourceStrings.lookupString(r, R.string.word_anon_short);
	}

	/**
	 * Used both when packing and when checking the type during unpacking, so changing it alters
	 * which stored tasks are accepted.
	 */
	public static String getKind() { return "Task"; }
	public static int getVersion() { return 1; }
}
