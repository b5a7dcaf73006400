package biz.ganttproject.core.calendar;

import java.time.LocalDate;
import java.util.Collection;

/**
 * Stand-in for the GanttProject task model: the working-day calendar a task manager schedules by.
 */
public interface GPCalendarCalc {
    /**
     * Replaces the days this calendar marks (working days and holidays) by the given events.
     */
    void setPublicHolidays(Collection<CalendarEvent> holidays);

    /**
     * Whether tasks work on this day.
     */
    boolean isWorkingDay(LocalDate day);
}
