/*
 * Runs the System category's actions for one step of a task. run() picks a branch by the action
 * code. Each branch turns the action's arguments into one of three things: an intent, a calendar
 * insert, or a command. It reads those arguments through the ExecuteCategory helpers text and
 * intArg, or through the service's getIntParam. Activities start through service.launchActivity,
 * while broadcasts and services go straight through the service. Every branch answers OK, or Err
 * through fail with its message. No state is kept between calls, so an instance serves a single
 * action run.
 */
package net.ixletro.android.taskerm;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.text.SpannableStringBuilder;

import com.fenvolia.taskerm.util.ContextUtils;

import cyanogenmod.app.CMStatusBarManager;
import cyanogenmod.app.CustomTile;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * The System category's actions as a task runs them (ExecuteService.runAction): search, the
 * clipboard, the clock app's alarms and timers, intents sent as the task describes them, calendar
 * events, CyanogenMod's quick setting tiles, and the root shell's Reboot, Set Timezone and Setcpu.
 */
final class ExecuteSystem extends ExecuteCategory {

    /**
     * Only hands the service, the running execution, the action and the error buffer to
     * ExecuteCategory, whose helpers read them.
     */
    ExecuteSystem(ExecuteService service, ExecuteService.Execution e, Action action, SpannableStringBuilder err) {
        super(service, e, action, err);
    }

    /**
     * Dispatches on the action code; a code without a branch answers Err with a message instead of
     * throwing.
     */
    Action.ActionResult run() {
        switch (action.getCode()) {
            case 100:
                // Argument 1 chooses a web search over the global search; the query is argument 0
                // either way.
                service.launchActivity(new Intent(action.getBoolArg(1).isTrue() ? Intent.ACTION_WEB_SEARCH
                        : SearchManager.INTENT_ACTION_GLOBAL_SEARCH).putExtra(SearchManager.QUERY, text(0)), true);
                return Action.ActionResult.OK;
            case 105: return setClipboard();
            case 166:
                service.launchActivity(new Intent(AlarmClock.ACTION_SHOW_ALARMS), true);
                return Action.ActionResult.OK;
            case 543: return startTimer();
            case 566:
                // Arguments 0, 1 and 4 are read as numbers, 2 and 3 as text and 5 as a flag, and
                // createSetAlarmIntent builds the clock app's intent from them.
                service.launchActivity(ActionInfoUtil.createSetAlarmIntent(service, service.getIntParam(action, 0),
                        service.getIntParam(action, 1), text(2), text(3), service.getIntParam(action, 4),
                        action.getBoolArg(5).isTrue()), true);
                return Action.ActionResult.OK;
            case 877: return sendIntent();
            case 165: return cancelAlarm();
            case 567: return calendarInsert();
            // The reboot type is clamped into the table, so a stored index of 7 runs the last
            // entry and -1 runs the first, rather than throwing.
            case 59: return root(REBOOT_COMMANDS[Math.max(0, Math.min(REBOOT_COMMANDS.length - 1, intArg(0)))]);
            case 440: return setTimezone();
            case 157: case 158: return cmQuickSetting();
            case 915:
                // applyCpuSettings answering false becomes an Err that names root as the likely
                // need.
                return CpuFreqUtil.applyCpuSettings(intArg(0), text(1), intArg(2), intArg(3)) ? Action.ActionResult.OK
                        : fail("couldn't set the CPU (root needed)");
            default: return fail("no runner for this action");
        }
    }



    /**
     * Quick Setting Add and Remove: a tile in CyanogenMod's quick settings (its platform SDK), under
     * the label; a click sends Quick Setting Clicked with the label, as the app's own tiles do.
     */
    private Action.ActionResult cmQuickSetting() {
        // Checked first so that other devices get a message before any CyanogenMod SDK call is
        // made.
        if (!CyanogenModCheck.isCyanogenMod()) return fail("quick setting tiles of this kind need CyanogenMod");
        String label = text(0);
        // The label is the tag a tile is published and removed under, always with id 0, so an
        // empty label is refused and Remove must be given the label that Add used.
        if (label.isEmpty()) return fail("no label");
        CMStatusBarManager bar = CMStatusBarManager.getInstance(service);
        if (action.getCode() == 158) {
            bar.removeTile(label, 0);
            return Action.ActionResult.OK;
        }
        // The click goes to the app's own ReceiverStaticInternal with the label as an extra, so
        // the receiver can tell which tile was pressed.
        Intent click = new Intent(service, ReceiverStaticInternal.class).setAction("net.ixletro.android.tasker.QSORUM").putExtra("label", label);
        ActionIcon icon = action.getImageArg(1);
        // Only a resource icon is used; any other kind, or an id that isn't positive, falls back
        // to the default status bar icon.
        int iconId = icon.isResourceIcon() ? icon.getResourceId(service) : 0;
        // The label's hash is the request code, so different labels normally get separate pending
        // intents, and FLAG_UPDATE_CURRENT refreshes an existing one's extras; argument 2 decides
        // whether a click closes the panel.
        bar.publishTile(label, 0, new CustomTile.Builder(service).setLabel(label)
                .setIcon(iconId > 0 ? iconId : ContextUtils.getDefaultStatusBarIcon(service))
                .setOnClickIntent(PendingIntent.getBroadcast(service, label.hashCode(), click, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .shouldCollapsePanel(action.getBoolArg(2).isTrue()).build());
        return Action.ActionResult.OK;
    }

    /** Reboot's types (reboot_choices): Normal, Recovery, Bootloader, Shutdown. */
    private static final String[] REBOOT_COMMANDS = { "reboot", "reboot recovery", "reboot bootloader", "reboot -p" };

    /** A command run through the root shell, as the app's other root actions go. */
    private Action.ActionResult root(String command) {
        // Runs with root, as the first argument true asks; only a result of 0 counts as success,
        // any other becomes Err naming the command.
        return Shell.runCommand(true, 10000, command) == 0 ? Action.ActionResult.OK : fail("couldn't run " + command + " (root needed)");
    }

    /** Set Timezone: through AlarmManager where the app holds the permission, else the root shell's system property. */
    private Action.ActionResult setTimezone() {
        String zone = text(0).trim();
        // Only an id the runtime knows goes further: "Europe/Berlin" passes, "Berlin" fails here.
        if (!Arrays.asList(TimeZone.getAvailableIDs()).contains(zone)) return fail("unknown timezone " + zone);
        // Without SET_TIME_ZONE, the persisted system property is set through the root shell
        // instead.
        if (service.checkSelfPermission(Manifest.permission.SET_TIME_ZONE) == PackageManager.PERMISSION_GRANTED) {
            ((AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).setTimeZone(zone);
            return Action.ActionResult.OK;
        }
        return root("setprop persist.sys.timezone " + zone);
    }

    /**
     * Cancel Alarm: the clock app snoozes the ringing alarm, or dismisses the current one, the one
     * with the label, the one at the hours and minutes, or any (ActionInfoUtil.getLogLevels).
     */
    private Action.ActionResult cancelAlarm() {
        // Mode 0 snoozes the ringing alarm; 1 dismisses the next alarm, 2 the one labelled by
        // argument 3, 3 the one at hours and minutes from arguments 1 and 2, any other value all
        // of them.
        int mode = intArg(0);
        if (mode == 0) {
            service.launchActivity(new Intent(AlarmClock.ACTION_SNOOZE_ALARM), true);
            return Action.ActionResult.OK;
        }
        Intent i = new Intent(AlarmClock.ACTION_DISMISS_ALARM);
        switch (mode) {
            case 1: i.putExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE, AlarmClock.ALARM_SEARCH_MODE_NEXT); break;
            case 2: i.putExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE, AlarmClock.ALARM_SEARCH_MODE_LABEL).putExtra(AlarmClock.EXTRA_MESSAGE, text(3)); break;
            case 3:
                i.putExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE, AlarmClock.ALARM_SEARCH_MODE_TIME)
                        .putExtra(AlarmClock.EXTRA_HOUR, intArg(1)).putExtra(AlarmClock.EXTRA_MINUTES, intArg(2));
                break;
            default: i.putExtra(AlarmClock.EXTRA_ALARM_SEARCH_MODE, AlarmClock.ALARM_SEARCH_MODE_ALL);
        }
        service.launchActivity(i, true);
        return Action.ActionResult.OK;
    }

    /**
     * Calendar Insert: an event from now for the minutes given (or all of today), in the calendar
     * that the picker names (DateFormatter.getCalendarNameMap), with title, description, location
     * and availability.
     */
    private Action.ActionResult calendarInsert() {
        // The calendar argument is a display name; the map from getCalendarNameMap turns it into
        // an id, and a name missing from it fails.
        String calendarId = DateFormatter.getCalendarNameMap(service.getContentResolver(), -1, true, true).get(text(1));
        if (calendarId == null) return fail("no calendar " + text(1));
        boolean allDay = action.getBoolArg(6).isTrue();
        Integer minutes = AppUtil.parseIntOrNull(text(0).trim());
        // Minutes matter only for a timed event; an all-day event ignores them, so an unparsable
        // value is accepted there.
        if (!allDay && (minutes == null || minutes <= 0)) return fail("no minutes");
        long start = System.currentTimeMillis();
        // Rounds down to midnight UTC of the current day, which is why an all-day event's time
        // zone is UTC below: 90000000 ms (one day and one hour) becomes 86400000.
        if (allDay) start = start - start % 86400000L;
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.TITLE, text(2));
        values.put(CalendarContract.Events.DESCRIPTION, text(3));
        values.put(CalendarContract.Events.EVENT_LOCATION, text(4));
        values.put(CalendarContract.Events.AVAILABILITY, action.getBoolArg(5).isTrue()
                ? CalendarContract.Events.AVAILABILITY_FREE : CalendarContract.Events.AVAILABILITY_BUSY);
        values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);
        values.put(CalendarContract.Events.DTSTART, start);
        // A timed event ends the minutes later, 30 giving start + 1800000 ms; minutes is non-null
        // here because the check above returned otherwise.
        values.put(CalendarContract.Events.DTEND, allDay ? start + 86400000L : start + minutes * 60000L);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, allDay ? "UTC" : TimeZone.getDefault().getID());
        // A null from insert, meaning the provider stored nothing, is reported as Err.
        return service.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values) == null
                ? fail("the calendar refused the event") : Action.ActionResult.OK;
    }

    /** Set Clipboard: the text, or with Add the text after what the clipboard holds. */
    private Action.ActionResult setClipboard() {
        String value = text(0);
        // Argument 1 is Add: the new text goes after the first clip item's text, while a missing
        // manager or an empty clipboard leaves the value as given.
        if (action.getBoolArg(1).isTrue()) {
            ClipboardManager cm = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = (cm == null) ? null : cm.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                // coerceToText gives a text form even for an item holding a URI or an intent, so
                // such a clip can still be prefixed.
                CharSequence old = clip.getItemAt(0).coerceToText(service);
                if (old != null) value = old + value;
            }
        }
        ContextUtils.copyToClipboard(service, value);
        return Action.ActionResult.OK;
    }

    /** Start Timer: the clock app's timer for the seconds, with the message, its screen shown if asked. */
    private Action.ActionResult startTimer() {
        // EXTRA_LENGTH is in seconds, and EXTRA_SKIP_UI is the inverse of argument 2, so the
        // timer's screen shows only when asked.
        Intent i = new Intent(AlarmClock.ACTION_SET_TIMER)
                .putExtra(AlarmClock.EXTRA_LENGTH, service.getIntParam(action, 0))
                .putExtra(AlarmClock.EXTRA_SKIP_UI, !action.getBoolArg(2).isTrue());
        String message = text(1);
        // An empty message is left out rather than sent as an empty label.
        if (!message.isEmpty()) i.putExtra(AlarmClock.EXTRA_MESSAGE, message);
        service.launchActivity(i, true);
        return Action.ActionResult.OK;
    }

    /**
     * Send Intent: action, category (ActionInfoUtil's category names, 0 none), mime type, data,
     * three extras as name:value, package and class, sent to a broadcast receiver, an activity or
     * a service (ActionInfoUtil.INTENT_TARGET_NAMES).
     */
    private Action.ActionResult sendIntent() {
        Intent i = new Intent();
        String act = text(0);
        if (!act.isEmpty()) i.setAction(act);
        int cat = service.getIntParam(action, 1);
        // Category 0 means none; other values become names through ActionInfoUtil.getChoiceName.
        if (cat > 0) i.addCategory(ActionInfoUtil.getChoiceName(cat));
        String mime = text(2), data = text(3);
        // setData and setType each clear the other on an Intent, so when both are given they have
        // to be set together through setDataAndType.
        if (!data.isEmpty() && !mime.isEmpty()) i.setDataAndType(Uri.parse(data), mime);
        else if (!data.isEmpty()) i.setData(Uri.parse(data));
        else if (!mime.isEmpty()) i.setType(mime);
        // Arguments 4 to 6 are extras split at the first colon, so "key:a:b" puts the String "a:b"
        // under "key"; an empty one is skipped, and one with nothing before the colon fails the
        // action before anything is sent.
        for (int x = 4; x <= 6; x++) {
            String extra = text(x);
            if (extra.isEmpty()) continue;
            int colon = extra.indexOf(':');
            if (colon <= 0) return fail("extra without name:value: " + extra);
            i.putExtra(extra.substring(0, colon).trim(), extra.substring(colon + 1));
        }
        String pkg = text(7), cls = text(8);
        // A class without a package means a class of this app; a package alone only limits which
        // app may receive the intent.
        if (!cls.isEmpty()) i.setClassName(pkg.isEmpty() ? service.getPackageName() : pkg, cls);
        else if (!pkg.isEmpty()) i.setPackage(pkg);
        // Argument 9 is the target: 0 a broadcast, 1 an activity, 2 a service, where startService
        // answers null when no service matched.
        switch (service.getIntParam(action, 9)) {
            case 0: service.sendBroadcast(i); break;
            case 1: service.launchActivity(i, true); break;
            case 2:
                if (service.startService(i) == null) return fail("no service for " + i);
                break;
            default: return fail("unknown target");
        }
        return Action.ActionResult.OK;
    }
}
