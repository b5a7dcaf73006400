package biz.ganttproject.core.time;

/**
 * Stand-in for the GanttProject task model: the time units a task manager is configured with.
 */
public interface TimeUnitStack {
}
