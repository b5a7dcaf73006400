package biz.ganttproject.core.time;

import java.util.GregorianCalendar;

/**
 * Stand-in for the GanttProject task model: a day of a task's schedule (made by CalendarFactory).
 */
public class GanttCalendar extends GregorianCalendar {
    @Override
    public GanttCalendar clone() {
        return (GanttCalendar) super.clone();
    }
}
