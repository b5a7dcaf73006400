package net.sourceforge.ganttproject.task;

import biz.ganttproject.core.calendar.GPCalendarCalc;

/**
 * Stand-in for the GanttProject task model: what a task manager is made with; it schedules by the
 * calendar.
 */
public interface TaskManagerConfig {
    GPCalendarCalc getCalendar();
}
