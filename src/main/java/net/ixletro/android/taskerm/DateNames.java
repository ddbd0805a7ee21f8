/*
 * Models a date condition as three integer sets: months as Calendar.MONTH values (0 to 11),
 * weekdays as Calendar.DAY_OF_WEEK values (Sunday is 1) and days of the month (1 to 31, plus 32).
 * An empty set places no restriction. matches updates the inherited marked flag for a calendar,
 * and getLabel renders the sets as text. toPackedObject and the PackedObject constructor
 * round-trip the sets under the keys mnth, wday and mday, which copy relies on. compareRules
 * orders these items against one another.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class DateNames extends ContextItem implements Describable {

    /**
     * Indexed directly by the zero-based Calendar.MONTH value through monthName.
     */
    public static final int[] MONTH_NAMES = new int[]{
            R.string.short_month_name_jan,
            R.string.short_month_name_feb,
            R.string.short_month_name_mar,
            R.string.short_month_name_apr,
            R.string.short_month_name_may,
            R.string.short_month_name_jun,
            R.string.short_month_name_jul,
            R.string.short_month_name_aug,
            R.string.short_month_name_sep,
            R.string.short_month_name_oct,
            R.string.short_month_name_nov,
            R.string.short_month_name_dec
    };
    /**
     * Indexed by DAY_OF_WEEK minus 1, because Calendar.SUNDAY is 1.
     */
    public static final int[] WEEKDAY_NAMES = new int[]{
            R.string.short_weekday_name_sun,
            R.string.short_weekday_name_mon,
            R.string.short_weekday_name_tue,
            R.string.short_weekday_name_wed,
            R.string.short_weekday_name_thu,
            R.string.short_weekday_name_fri,
            R.string.short_weekday_name_sat

    };

    /**
     * 32 entries. Index 0 to 30 covers days 1 to 31, and index 31 covers day value 32, because
     * callers pass day - 1.
     */
    private static final int[] ORDINAL_NAMES = new int[]{
            R.string.ordinal_1,
            R.string.ordinal_2,
            R.string.ordinal_3,
            R.string.ordinal_4,
            R.string.ordinal_5,
            R.string.ordinal_6,
            R.string.ordinal_7,
            R.string.ordinal_8,
            R.string.ordinal_9,
            R.string.ordinal_10,
            R.string.ordinal_11,
            R.string.ordinal_12,
            R.string.ordinal_13,
            R.string.ordinal_14,
            R.string.ordinal_15,
            R.string.ordinal_16,
            R.string.ordinal_17,
            R.string.ordinal_18,
            R.string.ordinal_19,
            R.string.ordinal_20,
            R.string.ordinal_21,
            R.string.ordinal_22,
            R.string.ordinal_23,
            R.string.ordinal_24,
            R.string.ordinal_25,
            R.string.ordinal_26,
            R.string.ordinal_27,
            R.string.ordinal_28,
            R.string.ordinal_29,
            R.string.ordinal_30,
            R.string.ordinal_31,
            R.string.word_last
    };

    private Set<Integer> weekdays;
    private Set<Integer> monthDays;
    private Set<Integer> months;

    /**
     * Casts to ContextItem, so a non-ContextItem argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareRules((ContextItem) o);
    }

    @Override
    public ContextItem resolveSubtype() {
        return copy();
    }

    DateNames() {
        super(2);
        weekdays = new HashSet<Integer>();
        monthDays = new HashSet<Integer>();
        months = new HashSet<Integer>();
    }

    /**
     * Note the parameter order: months, then weekdays, then month days. Null arguments become
     * empty sets, and non-null sets are stored by reference, so later changes by the caller show
     * through.
     */
    public void setSets(Set<Integer> months, Set<Integer> days, Set<Integer> monthDays) {
        this.months = months == null ? new HashSet<Integer>() : months;
        this.weekdays = days == null ? new HashSet<Integer>() : days;
        this.monthDays = monthDays == null ? new HashSet<Integer>() : monthDays;
    }

    public DateNames(PackedObject po) {
        super(2);
        // The type check runs before any field is read, and loadFields reads the inherited fields
        // after the three sets.
        po.checkType(getTypeName(), getTypeId());
        months = po.getIntSet("mnth");
        weekdays = po.getIntSet("wday");
        monthDays = po.getIntSet("mday");
        super.loadFields(po);
    }

    public boolean hasMonths() {
        return months.size() > 0;
    }

    public boolean hasWeekdays() {
        return weekdays.size() > 0;
    }

    public boolean hasMonthDays() {
        return monthDays.size() > 0;
    }

    public Set<Integer> getWeekdays() {
        return weekdays;
    }

    public Set<Integer> getMonthDays() {
        return monthDays;
    }

    public Set<Integer> getMonths() {
        return months;
    }

    public int countMonths() {
        return months.size();
    }

    public int countWeekdays() {
        return weekdays.size();
    }

    public int countMonthDays() {
        return monthDays.size();
    }

    public boolean matchesNow() {
        return matches(DateFormatter.now());
    }


    // returns whether the marked state changed
    public boolean matches(Calendar c) {
        boolean changed = false;
        boolean oldMarked = marked;
        marked = true;

        if (months.size() > 0) {
            int month = c.get(Calendar.MONTH);
            if (!months.contains(month)) {
                marked = false;
                if (marked != oldMarked) changed = true;
                return changed;
            }
        }

        if (weekdays.size() > 0) {
            int weekday = c.get(Calendar.DAY_OF_WEEK);
            if (!weekdays.contains(weekday)) {
                marked = false;
                if (marked != oldMarked) changed = true;
                return changed;
            }
        }

        if (monthDays.size() > 0) {
            int day = c.get(Calendar.DAY_OF_MONTH);
            if (!monthDays.contains(day)) {
                // 32 stands for the last day of the month
                if (!monthDays.contains(32) || day != c.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    marked = false;
                    if (marked != oldMarked) changed = true;
                    return changed;
                }
            }
        }

        if (marked != oldMarked) changed = true;
        return changed;
    }

    @Override
    public String getLabel(Context c) {
        Resources r = c.getResources();

        StringBuilder sb = new StringBuilder();
        // A zero-length array only gives toArray the element type, so it allocates a correctly
        // sized array.
        Integer[] daysInts = new Integer[0];

        // weekdays
        if (true) {
            for (int i = 0; i < weekdays.size(); i++) {
                Integer[] sorted = weekdays.toArray(daysInts);
                Arrays.sort(sorted);

                int day = sorted[i];
                if (i > 0) {
                    if (i == sorted.length - 1) sb.append(wordWithSpaces(r, R.string.word_or));
                    else sb.append(", ");
                }

                // Day values are 1-based DAY_OF_WEEK values, hence the - 1 into WEEKDAY_NAMES.
                sb.append(r.getString(WEEKDAY_NAMES[day - 1]));
            }
        }

        // month days
        if (true) {
            if (monthDays.size() > 0) {
                // After weekdays the word is lowercased and padded as a joiner; at the start of
                // the label it is used as written, followed by a space.
                sb.append((weekdays.size() > 0) ? wordWithSpaces(r, R.string.word_the) : ResourceStrings.lookupString(r, R.string.word_the) + " ");
            }

            Integer[] sorted = monthDays.toArray(daysInts);
            Arrays.sort(sorted);
            for (int i = 0; i < sorted.length; i++) {
                int day = sorted[i];
                if (i > 0) {
                    if (i == sorted.length - 1) sb.append(wordWithSpaces(r, R.string.word_or));
                    else sb.append(", ");
                }

                // The value 32 maps to index 31, the word_last entry.
                sb.append(ordinalName(r, day - 1));
            }
        }

        // months
        if (true) {

            // A joining word is added only when something precedes the months, so a months-only
            // label starts with the first month name.
            if (sb.length() > 0) {
                if (months.size() > 0) {
                    if (monthDays.size() > 0) sb.append(wordWithSpaces(r, R.string.word_of));
                    else sb.append(wordWithSpaces(r, R.string.word_in));
                }
            }

            Integer[] sorted = months.toArray(daysInts);
            Arrays.sort(sorted);
            for (int i = 0; i < sorted.length; i++) {
                int month = sorted[i];
                if (i > 0) {
                    // code duplicated from above !
                    if (i == sorted.length - 1) sb.append(wordWithSpaces(r, R.string.word_or));
                    else sb.append(", ");
                }
                sb.append(monthName(r, month));
            }
        }

        return sb.toString();
    }

    public static String monthName(Resources r, int i) {
        return ResourceStrings.lookupString(r, MONTH_NAMES[i]);
    }

    public static String ordinalName(Resources r, int i) {
        return ResourceStrings.lookupString(r, ORDINAL_NAMES[i]);
    }

    /**
     * Takes the same zero-based index as ordinalName, not a day value.
     */
    public static String dayName(Resources r, int i) { return ordinalName(r, i); }

    /**
     * Lowercases the looked-up word and pads it with one space on each side, so it can sit between
     * list items.
     */
    private String wordWithSpaces(Resources r, int id) {
        return (" " + ResourceStrings.lookupString(r, id).toLowerCase() + " ");
    }

    @Override
    public PackedObject toPackedObject(int version) {
        PackedObject po = new PackedObject(getTypeName(), 1);
        po.putIntSet("mnth", months);
        po.putIntSet("wday", weekdays);
        po.putIntSet("mday", monthDays);
        super.saveFields(po, version);
        return po;
    }

    /**
     * Returns 0 when ci is not exactly a DateNames. Named items rank above unnamed ones, and two
     * named items compare ci's name to this one's, ignoring case. For unnamed items: when this has
     * weekdays it compares weekday counts, or returns 1 if the other has none. When this has month
     * days it compares month-day counts if the other has them, otherwise -1 if the other has
     * weekdays and 1 if not. When this has only months it returns -1 against weekdays or month
     * days, compares counts against months, and returns 1 otherwise. An empty item is -1 against
     * any non-empty item and 0 against another empty one. Example: weekdays {1,7} against {2}
     * compares 2 with 1, which is positive.
     */
    public int compareRules(ContextItem ci) {
        if (ci.getClass() != DateNames.class) return 0;

        if (ci.hasContextName()) {
            if (hasContextName()) return ci.getContextName().compareToIgnoreCase(getContextName());
            else return -1;
        }
        if (hasContextName()) return 1;

        DateNames other = (DateNames) ci;

        // any weekdays last
        if (hasWeekdays()) {
            if (other.hasWeekdays()) {
                return (new Integer(countWeekdays())).compareTo(other.countWeekdays());
            } else {
                return 1;
            }
        }

        if (hasMonthDays()) {
            if (other.hasMonthDays())
                return (other.hasMonthDays()) ?
                        new Integer(countMonthDays()).compareTo(other.countMonthDays()) :
                        1;
            else return other.hasWeekdays() ? -1 : 1;
        }

        if (hasMonths()) {
            if (other.hasWeekdays()) return -1;
            else if (other.hasMonthDays()) return -1;
            else if (other.hasMonths()) {
                return (new Integer(countMonths())).compareTo(other.countMonths());
            } else return 1;
        }


        return (other.hasWeekdays() || other.hasMonthDays() || other.hasMonths()) ? -1 : 0;
    }

    public DateNames copy() {
        // Serializes and re-parses with version 0, so the copy never shares its sets with the
        // original.
        return new DateNames(toPackedObject(0));
    }

    /**
     * The name and id are the values checkType verifies when an item is loaded from a
     * PackedObject.
     */
    public static String getTypeName() {
        return "Day";
    }

    public static int getTypeId() {
        return 1;
    }

}
