/*
 * Writes run log lines and maps entry kinds to letters and colours. add appends to the file that
 * RunLogActivity shows, and colorForType picks each kind's text colour for the current theme.
 */
package net.ixletro.android.taskerm;

import android.content.Context;

import java.io.File;
import java.util.Calendar;

/**
 * The run log's kinds of entry and how the log view (FileView) tells them apart. A line of the
 * log reads: time, id, the kind's one-letter code, status, extra, then free text.
 */
public final class RunLog {
    /** Where an entry comes from; ExeStatus and MonitorStatus are the services' own lines. */
    public enum LogSource { ExeStatus, Action, Task, MonitorStatus, Profile }

    /** The status of a service's line. */
    public enum ServiceState { Start, StartFail, Stop }

    /** The one-letter code of each LogSource, by its ordinal. */
    public static final char[] TYPE_CODES = { 'E', 'A', 'T', 'M', 'P' };

    private RunLog() {
    }

    /** The log's file, in the app's files; its first line is a header that the view leaves out. */
    public static File getFile(Context context) {
        return new File(context.getFilesDir(), "runlog.txt");
    }

    /**
     * Adds a line while Settings' logging ("lEnable") is on: date, time, the kind's code, status,
     * "ID" and the task's or profile's id (the view drops the first two characters), its name.
     */
    public static synchronized void add(Context context, LogSource type, Enum<?> status, int id, String name) {
        // Synchronized, so two lines never interleave. While logging is off nothing is written,
        // not even the header.
        if (!AppUtil.getPrefs(context).getBoolean("lEnable", false)) return;
        File file = getFile(context);
        Calendar now = Calendar.getInstance();
        // The header goes in only when the file does not exist yet. A Task entry with id 12 and
        // status Start reads as date, time, "T", "Start", "ID12" and then the name.
        AppUtil.writeStringToFile((file.exists() ? "" : "Run Log\n") + DateFormatter.formatDateCompact(now) + " "
                + DateFormatter.formatTimeOfDayWithOptions(now, true) + " " + TYPE_CODES[type.ordinal()] + " "
                + status + " ID" + id + " " + name + "\n", file, true);
    }

    public static int colorForType(Context context, LogSource type) {
        boolean light = ThemeUtils.isLightTheme(context);
        // Task is blue and Profile green, each in a light or dark shade to suit the theme. Action
        // uses the normal text colour, and the two service kinds fall through to orange.
        switch (type) {
            case Task:
                return Mirror.ResourcesApi.getColorCompat(context.getResources(),
                        light ? R.color.colour_blue_light : R.color.colour_blue_dark, null);
            case Profile:
                return Mirror.ResourcesApi.getColorCompat(context.getResources(),
                        light ? R.color.colour_green_light : R.color.colour_green_dark, null);
            case Action:
                return ThemeUtils.getPrimaryTextColour(context);
            default:
                return ThemeUtils.getOrangeColour(context);
        }
    }
}
