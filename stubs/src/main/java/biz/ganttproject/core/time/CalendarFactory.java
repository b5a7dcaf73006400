package biz.ganttproject.core.time;

import java.util.Calendar;
import java.util.Date;

/**
 * Stand-in for the GanttProject task model: makes the day calendars of task schedules.
 */
public class CalendarFactory {
    /**
     * The day of the given time, at midnight: tasks are scheduled by whole days.
     */
    public static GanttCalendar createGanttCalendar(Date time) {
        GanttCalendar calendar = new GanttCalendar();
        calendar.setTime(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
