/*
 * A mutable record of one calendar event, plus a sort helper. The constructor sets every field
 * except the start and end times, which callers assign to the public fields afterwards.
 */
package net.ixletro.android.taskerm;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A calendar event: as read from a calendar (the calendar's name carries its source prefix), or
 * as a condition to match current events against, where a null field matches anything.
 */
public class CalendarEvent {

    public String title;
    public String location;
    public String description;
    /** Busy/free availability as the calendar stores it. */
    public int availability;
    /** 1 for an all-day event. */
    public int allDay;
    public String calendar;
    public long startSeconds;
    public long endSeconds;

    public CalendarEvent(String title, String location, String description, int availability, int allDay, String calendar) {
        this.title = title;
        this.location = location;
        this.description = description;
        this.availability = availability;
        this.allDay = allDay;
        this.calendar = calendar;
    }

    /** Latest start first, then latest end first, the order the calendar is queried in. */
    public static void sort(List<CalendarEvent> events) {
        Collections.sort(events, new Comparator<CalendarEvent>() {
            @Override
            public int compare(CalendarEvent a, CalendarEvent b) {
                // Uses explicit comparisons instead of subtracting, so long values far apart can't
                // overflow into the wrong sign. Example: starts of 200 and 100 put the 200 event
                // first. Equal starts with ends of 300 and 250 put the 300 event first. Events
                // equal in both keep their input order, because Collections.sort is stable.
                if (a.startSeconds != b.startSeconds)
                    return (a.startSeconds > b.startSeconds) ? -1 : 1;
                if (a.endSeconds != b.endSeconds)
                    return (a.endSeconds > b.endSeconds) ? -1 : 1;
                return 0;
            }
        });
    }
}
