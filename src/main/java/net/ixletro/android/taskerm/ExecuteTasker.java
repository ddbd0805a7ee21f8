/*
 * Runs the Tasker category's actions, which mostly act on the app's own state rather than on the
 * system. Task and profile lookups go through TaskerDataStore, which keeps the active data that
 * the monitor runs and a passive copy for the editors. A change is saved to its slot and then
 * reaches the monitor through restart or activate. Widget actions report through widget(), and
 * every text argument is trimmed by the overridden text().
 */
package net.ixletro.android.taskerm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

/**
 * The Tasker category's actions as a task runs them (ExecuteService.runAction): the app's monitor
 * switched off, a task opened in the editor, a profile's status, the app shortcuts' tasks, data
 * imported from a variable, the home screen widgets' labels, icons and timers, the app's quick
 * setting tiles, and the run log's and the settings' screens.
 */
final class ExecuteTasker extends ExecuteCategory {

    ExecuteTasker(ExecuteService service, ExecuteService.Execution e, Action action, SpannableStringBuilder err) {
        super(service, e, action, err);
    }

    /**
     * Any code without a branch answers Err rather than throwing.
     */
    Action.ActionResult run() {
        switch (action.getCode()) {
            case 139:
                // Only stops the monitor; the stored data isn't changed.
                MonitorService.setRunning(service, false);
                return Action.ActionResult.OK;
            case 142: {
                // Looked up by trimmed name in the active data, the data that runs.
                Task t = TaskerDataStore.getActiveData(service).getTaskByName(text(0));
                if (t == null) return fail("no task " + text(0));
                Intent edit = new Intent(service, MacroEdit.class).putExtra("tid", t.getId());
                // The action number counts from 1 but the editor's extra from 0, so "3" opens the
                // third action as 2; a number outside 1 to actionCount fails before the editor
                // opens.
                if (!text(1).isEmpty()) {
                    Integer n = AppUtil.parseIntOrNull(text(1));
                    if (n == null || n < 1 || n > t.actionCount()) return fail("no action " + text(1) + " in " + text(0));
                    edit.putExtra("actioncode", n - 1);
                }
                service.launchActivity(edit, true);
                return Action.ActionResult.OK;
            }
            case 159: return profileStatus();
            case 161: return setAppShortcuts();
            case 153: return importData();
            case 140:
                // updateIconPaths gives no result here, so this branch always answers OK.
                TaskerAppWidgetConfigure.updateIconPaths(service, text(0), text(1));
                return Action.ActionResult.OK;
            // Code 152 changes only the icon, passing a null label, and 155 only the label,
            // passing a null icon; updateTaskIcon's boolean says whether a widget took it.
            case 152: return widget(TaskerAppWidgetConfigure.updateTaskIcon(service, text(0), null, action.getIcon(1)));
            case 155: return widget(TaskerAppWidgetConfigure.updateTaskIcon(service, text(0), text(1), null));
            case 544:
                // TaskTimer.actionAt maps argument 1's number to a timer action; the time array is
                // null since only SetTime uses it.
                return widget(TaskerAppWidgetConfigure.controlTimer(service, TaskTimer.actionAt(service.getIntParam(action, 1)), text(0), null));
            case 546: {
                // Arguments are read from 4 down to 1, so the array holds them reversed: arguments
                // 1 to 4 holding a, b, c, d give {d, c, b, a}.
                int[] time = { service.getIntParam(action, 4), service.getIntParam(action, 3), service.getIntParam(action, 2), service.getIntParam(action, 1) };
                return widget(TaskerAppWidgetConfigure.controlTimer(service, TaskTimer.TimerAction.SetTime, text(0), time));
            }
            case 148:
                service.launchActivity(new Intent(service, RunLogActivity.class), true);
                return Action.ActionResult.OK;
            case 147:
                // Argument 0 picks which Settings tab opens.
                service.launchActivity(new Intent(service, Settings.class).putExtra(Settings.EXTRA_TAB, intArg(0)), true);
                return Action.ActionResult.OK;
            case 162: {
                int tile = intArg(0);
                // Checked before the range, so an older system gets the Android 7 message whatever
                // the tile number.
                if (!ProfileChoices.isSupported()) return fail("quick setting tiles need Android 7");
                // The message counts tiles from 1 while the index counts from 0, so index 0 is
                // reported as tile 1.
                if (tile < 0 || tile >= DeviceServices.count()) return fail("no quick setting tile " + (tile + 1));
                DeviceServices.setTile(service, tile, text(1), intArg(2));
                return Action.ActionResult.OK;
            }
            default: return fail("no runner for this action");
        }
    }

    @Override
    String text(int i) {
        // Every text argument of this category is trimmed, so names of tasks, profiles and widgets
        // match without stray spaces.
        return ExecuteService.getArgument(service, i, action, e.vars).trim();
    }


    /** A widget action's answer: false when no widget (or no widget manager) took it. */
    private Action.ActionResult widget(boolean found) {
        // Uses text(0) in the message because every widget action names its widget there.
        return found ? Action.ActionResult.OK : fail("no widget " + text(0));
    }

    /**
     * Import Data: the task (type 0) or the whole data (type 1) that the variable (the only
     * source) holds as XML, added to the editors' data, which then becomes the data that runs.
     */
    private Action.ActionResult importData() {
        // Only source 0, a variable, is handled; any other value fails.
        if (service.getIntParam(action, 1) != 0) return fail("unknown source");
        String var = service.getVariableNameArg(action, 2, e.vars);
        String xml = (var == null) ? null : TaskerVariables.getValueWithBundle(service, var, e.vars);
        // Reading an unset variable gives back its own name, so a value equal to the name counts
        // as nothing to import.
        if (TextUtils.isEmpty(xml) || xml.equals(var)) return fail("nothing to import in " + var);
        PackedObject po = new PackedObject(xml);
        String kind = (service.getIntParam(action, 0) == 0) ? Task.getKind() : TaskerDataStore.getKind();
        // The packed object's type must match the chosen kind, so a task's XML given with type 1
        // fails here rather than being imported as the whole data.
        if (po.hasError() || !kind.equals(po.getTypeName())) return fail("no " + kind + " in " + var);
        // The import goes into the passive data and activate then makes it the running data, so a
        // failed import leaves the running data as it was.
        if (TaskerDataStore.getPassiveData(service).importPacked(po, 0) == null) return fail("can't import " + var);
        TaskerDataStore.activate(service);
        return Action.ActionResult.OK;
    }

    /**
     * Profile Status: the named profile off, on or toggled (R.array.choices_bool_value), in the
     * data that the monitor runs and in the editors' copy, then the monitor restarted with it.
     */
    private Action.ActionResult profileStatus() {
        String name = text(0);
        TaskerProfile active = TaskerDataStore.getActiveData(service).getProfileByName(name);
        if (active == null) return fail("no profile " + name);
        int set = service.getIntParam(action, 1);
        // Choice 2 toggles from the active profile's state, 1 sets on and any other value off; the
        // editors' copy gets this same value rather than its own toggle, so both agree.
        boolean on = (set == 2) ? !active.isEnabled() : set == 1;
        active.setEnabled(on);
        TaskerDataStore.save(service, TaskerDataStore.DataSlot.Active);
        // The passive copy is touched only when that slot exists and holds a profile of the name.
        if (TaskerDataStore.hasSlot(TaskerDataStore.DataSlot.Passive)) {
            TaskerProfile passive = TaskerDataStore.getPassiveData(service).getProfileByName(name);
            if (passive != null) {
                passive.setEnabled(on);
                TaskerDataStore.save(service, TaskerDataStore.DataSlot.Passive);
            }
        }
        // The monitor restarts so that it runs with the changed profile.
        MonitorService.restart(service, false);
        return Action.ActionResult.OK;
    }

    /** Set App Shortcuts: the tasks that the app's shortcuts run (Settings.getShortcutTaskName), empty for the default. */
    private Action.ActionResult setAppShortcuts() {
        SharedPreferences.Editor ed = AppUtil.getPrefs(service).edit();
        // Shortcut i reads text argument i; an empty one removes its preference key so that
        // shortcut goes back to its default.
        for (int i = 0; i < Settings.APP_SHORTCUT_COUNT; i++) {
            String task = text(i);
            if (TextUtils.isEmpty(task)) ed.remove("appShortcutTask" + i);
            else ed.putString("appShortcutTask" + i, task);
        }
        // commit is synchronous, so the values are stored before updateShortcuts runs.
        ed.commit();
        ShortcutUtils.updateShortcuts(service);
        return Action.ActionResult.OK;
    }
}
