/*
 * Stores a time-of-day range with an optional repeat interval and converts it to and from a
 * PackedObject. Unset fields are left out on write and read back as -1. matches turns the current
 * hour and minute into minutes since midnight and tests them against the range, which may wrap
 * past midnight, and then against the repeat interval. One static PendingIntent, kept in a static
 * field, backs the single alarm that scheduleAlarm sets and cancelAlarms cancels. Both are
 * synchronized on the class.
 */
package net.ixletro.android.taskerm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import java.util.Calendar;

/**
 * A time context of a profile (context type 1): active from a start time to an end time of day,
 * optionally repeating every so many minutes or hours in between. -1 means "not set". Packs as
 * type "Time" with "fh", "fm", "th", "tm", "rep" (interval) and "rept" (0 minutes, 1 hours).
 */
public class TimeContext extends ContextItem implements Describable {

    /** When a repeating time context runs its task. */
    public enum RunPolicy { Always, OnlyWhenActive }

    /** The clock-alarms setting: when the monitor sets its alarms as alarm clocks (reliable alarms). */
    public enum AlarmType { Never, WhenOff, Always }

    /** Action sent by the alarms this context sets, handled by the monitor. */
    public static final String ALARM_ACTION = "net.ixletro.android.taskerm.TIME_ALARM";

    /**
     * -1 in an hour means that end of the range is unset; the minute is only read when its hour is
     * set.
     */
    private int fromHour = -1, fromMinute = -1, toHour = -1, toMinute = -1;
    /**
     * repeat 0 means no repeat; repeatType 1 counts the interval in hours, any other value in
     * minutes.
     */
    private int repeat = 0, repeatType = 0;

    public TimeContext() {
        super(1);
    }

    public TimeContext(PackedObject po) {
        super(1);
        // The packed object is checked against the type name "Time" and getTypeId.
        po.checkType(getTypeName(), getTypeId());
        fromHour = po.getInt("fh", -1);
        fromMinute = po.getInt("fm", -1);
        toHour = po.getInt("th", -1);
        toMinute = po.getInt("tm", -1);
        repeat = po.getInt("rep", 0);
        repeatType = po.getInt("rept", 0);
        // Base-class fields are loaded after the context's own fields, mirroring saveFields in
        // toPackedObject.
        loadFields(po);
    }

    @Override
    public PackedObject toPackedObject(int flags) {
        PackedObject po = new PackedObject(getTypeName(), getTypeId());
        // An unset end is left out entirely, so the constructor reads it back as -1.
        if (hasFrom()) { po.putInt("fh", fromHour); po.putInt("fm", fromMinute); }
        if (hasTo()) { po.putInt("th", toHour); po.putInt("tm", toMinute); }
        // With no repeat, neither key is written, and both read back as 0.
        if (repeat != 0) { po.putInt("rep", repeat); po.putInt("rept", repeatType); }
        saveFields(po, flags);
        return po;
    }

    /**
     * Makes a deep copy by packing with flags 0 and unpacking again.
     */
    public TimeContext copy() { return new TimeContext(toPackedObject(0)); }
    public ContextItem toSubtype() { return copy(); }

    @Override
    public int compareTo(Object o) {
        // Any non-TimeContext compares as equal. Time contexts order by start time, with an unset
        // start counting as 00:00.
        if (!(o instanceof TimeContext)) return 0;
        return Integer.compare(startMinutes(), ((TimeContext) o).startMinutes());
    }

    public void setFrom(int hour, int minute) { fromHour = hour; fromMinute = minute; }
    public void setTo(int hour, int minute) { toHour = hour; toMinute = minute; }
    public void setRepeat(int interval, int type) { repeat = interval; repeatType = type; }
    public boolean hasFrom() { return fromHour >= 0; }
    public boolean hasTo() { return toHour >= 0; }
    public boolean isRepeating() { return repeat > 0; }
    /**
     * Example: repeat 2 with type 1 gives 120 minutes; repeat 15 with type 0 gives 15.
     */
    public int getRepeatMinutes() { return repeatType == 1 ? repeat * 60 : repeat; }

    /**
     * An unset start counts as 0 (00:00).
     */
    private int startMinutes() { return hasFrom() ? fromHour * 60 + fromMinute : 0; }
    /**
     * An unset end counts as 1439 (23:59).
     */
    private int endMinutes() { return hasTo() ? toHour * 60 + toMinute : 24 * 60 - 1; }

    /** True if the time of day of c lies in the range; a range may run past midnight. */
    public boolean matches(Calendar c) {
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        int start = startMinutes(), end = endMinutes();
        // When start is after end, the range wraps past midnight. For 22:00 to 06:00, start is
        // 1320 and end is 360, so 23:30 (1410) and 01:00 (60) both match.
        boolean inRange = start <= end ? (now >= start && now <= end) : (now >= start || now <= end);
        if (!inRange) return false;
        if (!isRepeating()) return true;
        // Adding 1440 keeps the result non-negative after midnight: at 01:00 with a 22:00 start,
        // this gives (60 - 1320 + 1440) % 1440 = 180. A 30-minute repeat then matches, since 180 %
        // 30 == 0. getRepeatMinutes is above 0 here, because isRepeating already required repeat >
        // 0.
        int since = (now - start + 24 * 60) % (24 * 60);
        return since % getRepeatMinutes() == 0;
    }

    public boolean hasName() { return hasContextName(); }
    public String getName() { return getContextName(); }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale is.
     */
    private static String hm(int h, int m) { return String.format(java.util.Locale.US, "%02d:%02d", h, m); }

    public String getSummary(Context c) {
        // Example: 08:00 to 17:30 repeating every 2 hours gives "08:00 - 17:30 / 2h". trim removes
        // the trailing space when the end is unset and there is no repeat.
        String s = (hasFrom() ? hm(fromHour, fromMinute) : "") + " - " + (hasTo() ? hm(toHour, toMinute) : "");
        if (isRepeating()) s += " / " + repeat + (repeatType == 1 ? "h" : "m");
        return s.trim();
    }

    @Override
    public String getLabel(Context c) { return getSummary(c); }

    /** Labels of the repeat units, as the time editor's spinner shows them. */
    public static String[] getTimeoutLabels(Resources r) {
        return new String[] { r.getString(R.string.word_minutes), r.getString(R.string.word_hours) };
    }

    /**
     * Shared by all time contexts, so at most one alarm is tracked at a time.
     */
    private static PendingIntent scheduled = null;

    /** Sets the one alarm of the time contexts, for their next start or end, replacing any other. */
    public static synchronized void scheduleAlarm(Context c, AlarmManager am, long atMillis) {
        // The same request code and the same explicit intent with FLAG_UPDATE_CURRENT yield an
        // equal PendingIntent, so AlarmManager.set replaces the earlier alarm instead of adding
        // one.
        scheduled = PendingIntent.getBroadcast(c, 0, new Intent(ALARM_ACTION).setPackage(c.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.set(AlarmManager.RTC_WAKEUP, atMillis, scheduled);
    }

    /** Cancels the alarm that time contexts set. */
    public static synchronized void cancelAlarms(AlarmManager am) {
        // The field is cleared even when am is null or nothing was scheduled.
        if (am != null && scheduled != null) am.cancel(scheduled);
        scheduled = null;
    }

    public static String getTypeName() { return "Time"; }
    public static int getTypeId() { return 1; }
}
