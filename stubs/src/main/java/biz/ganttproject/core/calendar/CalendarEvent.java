package biz.ganttproject.core.calendar;

import java.awt.Color;
import java.util.Date;

/**
 * Stand-in for the GanttProject task model: a day of a project calendar, marked as a working day or
 * a holiday. The calendars here read only the day and its type; the recurrence flag, title and colour
 * that callers pass are not kept (every caller passes a single day).
 */
public class CalendarEvent {
    public enum Type {
        WORKING_DAY, HOLIDAY
    }

    private final Date date;
    private final Type type;

    private CalendarEvent(Date date, Type type) {
        this.date = date;
        this.type = type;
    }

    public static CalendarEvent newEvent(Date date, boolean recurring, Type type, String title, Color color) {
        return new CalendarEvent(date, type);
    }

    public Date getDate() {
        return date;
    }

    public Type getType() {
        return type;
    }
}
