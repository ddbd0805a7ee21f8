/*
 * Implements a countdown timer stored as days, hours, minutes and seconds, with a separate initial
 * value, a run state and the wall-clock time of the last update. start records the time. tick
 * subtracts the whole seconds elapsed since then and either re-splits the remainder or calls
 * finish, which restarts from the initial value when repeating or zeroes and stops otherwise.
 * getDelayMillis suggests how long to wait before the next tick from the remaining time and screen
 * state. The full state round-trips through PackedObject, and broadcastChange sends an app-scoped
 * intent for timer events.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.PowerManager;

import java.util.regex.Pattern;

public class TaskTimer implements Describable {
    private static final int STOP = 0;
    private static final int RUN = 1;

    /**
     * Current fields count down; initial fields are kept unchanged for resetToInitial and
     * isChangedFromInitial.
     */
    private int initialSeconds, days, hours, minutes, seconds, initialDays, initialHours, initialMinutes;
    private int runState;
    private boolean repeat = false;
    /**
     * Milliseconds of the last accounted second; set by start and advanced by tick, and only read
     * while running.
     */
    private long lastUpdate;

    public static enum TimerEvent {
        Started, Paused, Restarted, Reset, Stopped, Any
    }

    /**
     * Order matches TimerEvent from Started to Any, whose ordinal broadcastChange sends.
     */
    private static final int[]
            stateLabels = new int[]{
                    R.string.ml_started, R.string.ml_paused, R.string.ml_restarted, R.string.ml_reset,
                    R.string.ml_stopped, R.string.word_any
            };

    public static String[] getStateLabels(final Resources res) {
        return ResourceStrings.getStrings(res, stateLabels);
    }


    public static enum TimerAction {End, Pause, Resume, Reset, Update, SetTime}

    /**
     * Label index i corresponds to TimerAction.values()[i] through actionAt.
     */
    private static int[]
            actionLabels = new int[]{
            R.string.word_end, R.string.word_pause, R.string.word_resume, R.string.word_reset, R.string.word_update
    }; // no label for SetTime

    /**
     * An index outside the enum's six values throws ArrayIndexOutOfBoundsException.
     */
    public static TimerAction actionAt(final int i) {
        return TimerAction.values()[i];
    }

    public static String[] getActionLabels(final Resources res) {
        return ResourceStrings.getStrings(res, actionLabels);
    }

    public static String[] getChoiceLabels(final Resources res) { return getActionLabels(res); }


    public TaskTimer() {
        setInitialTime(0, 0, 0, 0);
        repeat = false;
        runState = STOP;
        resetToInitial();
    }

    /**
     * Splits a second count into units: 90061 gives 1 day (86400), leaving 3661, so 1 hour,
     * leaving 61, so 1 minute and 1 second. repeat stays false.
     */
    public TaskTimer(int initialSeconds) {
        this.initialDays = initialSeconds / (60 * 60 * 24);
        initialSeconds -= (initialDays * 60 * 60 * 24);
        this.initialHours = initialSeconds / (60 * 60);
        initialSeconds -= (initialHours * 60 * 60);
        this.initialMinutes = initialSeconds / 60;
        initialSeconds -= (this.initialMinutes * 60);
        this.initialSeconds = initialSeconds;
        runState = STOP;
        resetToInitial();
    }

    public TaskTimer(int initialDays, int initialHours, int initialMinutes, int initialSeconds, boolean repeat) {
        setInitialTime(initialDays, initialHours, initialMinutes, initialSeconds);
        this.repeat = repeat;
        runState = STOP;
        resetToInitial();
    }

    /**
     * Expects the " : "-separated form toString produces, such as "00 : 01 : 02 : 03"; fewer than
     * four parts throws ArrayIndexOutOfBoundsException. repeat stays false.
     */
    public TaskTimer(final String s) {
        final String sa[] = s.split(Pattern.quote(" : "));
        setInitialTime(
                AppUtil.parseIntOrNull(sa[0]),
                AppUtil.parseIntOrNull(sa[1]),
                AppUtil.parseIntOrNull(sa[2]),
                AppUtil.parseIntOrNull(sa[3])
        );
        runState = STOP;
        resetToInitial();
    }

    /**
     * Restores the run state and lastUpdate as saved, so a timer saved while running subtracts all
     * the time passed since then on its next tick.
     */
    public TaskTimer(final PackedObject po) {
        super();
        setInitialTime(po.getInt("id"), po.getInt("ih"), po.getInt("im"), po.getInt("is"));
        setTime(po.getInt("d"), po.getInt("h"), po.getInt("m"), po.getInt("s"));
        repeat = po.getBoolean("rp");
        lastUpdate = po.getLong("lu");
        runState = po.getInt("st");
    }

    public void setInitialTime(final int days, final int hours, final int minutes, final int seconds) {
        this.initialDays = days;
        this.initialHours = hours;
        this.initialMinutes = minutes;
        this.initialSeconds = seconds;
    }

    /**
     * Values are not normalized; setTime(0, 0, 0, 90) totals 90 seconds, and the next running tick
     * re-splits it as 1 minute 30 seconds.
     */
    public void setTime(final int days, final int hours, final int minutes, final int seconds) {
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    public int getTotalSeconds() {
        return (days * 24 * 3600) + (hours * 3600) + (minutes * 60) + seconds;
    }

    public boolean tick() {
        boolean finished = false;
        if (runState == RUN) {
            final long now = System.currentTimeMillis();
            // Elapsed time is counted in whole seconds, and lastUpdate advances by only those
            // seconds, so the fraction carries into the next tick. For example, 1.9 s between
            // ticks subtracts 1 s and keeps 0.9 s for the next tick.
            final long totalLeft = getTotalSeconds() - ((now - lastUpdate) / 1000);
            lastUpdate = now - ((now - lastUpdate) % 1000);
            if (totalLeft <= 0) {
                finished = true;
                finish();
            } else {
                // Re-splits the remainder. For example 3725 gives 0 days, 1 hour, 2 minutes and 5
                // seconds; 24L keeps that product in long arithmetic.
                days = (int) (totalLeft / (24 * 3600));
                long left = totalLeft - days * 24L * 3600;
                hours = (int) (left / 3600);
                left -= hours * 3600;
                minutes = (int) (left / 60);
                left -= minutes * 60;
                seconds = (int) left;
            }
        }

        return finished;
    }

    /**
     * For a repeating timer, resetToInitial sets STOP, so RUN is restored after it; lastUpdate is
     * left as tick set it, and any overshoot past zero is dropped.
     */
    public void finish() {
        if (repeat) {
            resetToInitial();
            runState = RUN;
        } else {
            setTime(0, 0, 0, 0);
            runState = STOP;
        }
    }

    public int getInitialDays() {
        return initialDays;
    }

    public int getInitialHours() {
        return initialHours;
    }

    public int getInitialMinutes() {
        return initialMinutes;
    }

    public int getInitialSeconds() {
        return initialSeconds;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void start() {
        runState = RUN;
        lastUpdate = System.currentTimeMillis();
    }

    public void stop() {
        runState = STOP;
    }

    /**
     * Only a stopped timer whose current time differs from its initial time counts as adjustable.
     */
    public boolean isAdjustable() {
        return !isRunning() && isChangedFromInitial();
    }

    public boolean isChangedFromInitial() {
        return (seconds != initialSeconds || hours != initialHours || minutes != initialMinutes || days != initialDays);
    }

    public boolean isRunning() {
        return (runState == RUN);
    }

    public void resetToInitial() {
        setTime(initialDays, initialHours, initialMinutes, initialSeconds);
        runState = STOP;
    }

    public String getDaysString() {
        return AppUtil.padTwoDigits(days);
    }

    public String getHoursString() {
        return AppUtil.padTwoDigits(hours);
    }

    public String getMinutesString() {
        return AppUtil.padTwoDigits(minutes);
    }

    public String getSecondsString() {
        return AppUtil.padTwoDigits(seconds);
    }

    @Override
    public String toString() {
        return format(" : ");
    }

    public String formatColon() {
        return format(":");
    }

    public String format(final String sep) {
        return (getDaysString() + sep + getHoursString() + sep + getMinutesString() + sep + getSecondsString());
    }

    /**
     * Returns milliseconds. Below 2 seconds left it waits 1 second. With the screen on it waits 10
     * seconds only above 60 seconds on a multiple of 10, so 70 gives 10 and 65 gives 1. With the
     * screen off it waits total minus 1, so 300 gives 299.
     */
    public long getDelayMillis(Context context) {
        final long total = getTotalSeconds();
        long delay;
        if (total < 2) // min delay is 1 sec
            delay = 1;
        else {
            final PowerManager pm = (PowerManager) BluetoothCompat.getSystemServiceSafely(context, Context.POWER_SERVICE, "TaskTimer", "pick");
            final boolean displayOn = pm.isScreenOn();

            if (displayOn) {
                // over a minute and on a 10 second boundary: next update in 10 seconds
                final long adjustedSeconds = total % 10;
                delay = (total > 60 && adjustedSeconds == 0) ? 10 : 1;
            } else {
                // screen off: wait until just before the end
                delay = total - 1;
            }
        }

        return (delay * 1000);
    }

    @Override
    public PackedObject toPackedObject(int version) {
        // Keys match those the PackedObject constructor reads, with the stored format version
        // fixed at 1.
        PackedObject po = new PackedObject(getTypeName(), 1);
        po.putInt("d", days);
        po.putInt("h", hours);
        po.putInt("m", minutes);
        po.putInt("s", seconds);
        po.putInt("id", initialDays);
        po.putInt("ih", initialHours);
        po.putInt("im", initialMinutes);
        po.putInt("is", initialSeconds);
        po.putInt("st", runState);
        po.putBoolean("rp", repeat);
        po.putLong("lu", lastUpdate);
        return po;
    }

    public static void broadcastChange(final Context context, final Task t, final TimerEvent state) {

        String taskName = t.hasName() ? t.getName() : null;

        Logger.debug("TaskTimer", "change: " + state + " task: " + taskName);

        // setPackage limits delivery to this app's own receivers; "name" is null for an unnamed
        // task, and "amt" carries the TimerEvent ordinal.
        Intent intent = new Intent("net.ixletro.android.tasker.TIMERY");

        intent.setPackage(context.getPackageName());

        intent.putExtra("name", taskName);
        intent.putExtra("amt", state.ordinal());
        context.sendBroadcast(intent);
    }

    public static String getTypeName() {
        return "TaskTimer";
    }

    public static int getTypeId() {
        return 1;
    }
}
