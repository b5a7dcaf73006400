package net.sourceforge.ganttproject.task;

import biz.ganttproject.core.time.GanttCalendar;
import biz.ganttproject.core.time.TimeDurationImpl;

/**
 * Stand-in for the GanttProject task model: a change of a task's start and duration that takes
 * effect on commit.
 */
public class TaskMutator {
    private final Task task;
    private GanttCalendar start;
    private TimeDurationImpl duration;

    TaskMutator(Task task) {
        this.task = task;
    }

    public void setStart(GanttCalendar start) {
        this.start = start;
    }

    public void setDuration(TimeDurationImpl duration) {
        this.duration = duration;
    }

    public void commit() {
        if (start != null) {
            task.setStart(start);
        }
        if (duration != null) {
            task.setDuration(duration);
        }
        task.mutator = null;
    }
}
