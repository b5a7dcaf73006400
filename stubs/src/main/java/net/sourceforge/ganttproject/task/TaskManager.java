package net.sourceforge.ganttproject.task;

import biz.ganttproject.core.calendar.GPCalendarCalc;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.ganttproject.task.dependency.TaskDependency;
import net.sourceforge.ganttproject.task.dependency.TaskDependencyCollection;

/**
 * Stand-in for the GanttProject task model: makes, deletes and schedules the tasks of one project.
 * <p>
 * The schedule is worked out whenever a task's dates are read, over the whole tree of that task. A
 * task without subtasks starts on its own start, or later where a finish-start dependency of the task
 * or of one of its supertasks asks for it, moved on to the next working day of the calendar; it ends
 * after its duration in working days (its end is the day after its last working day). A supertask
 * spans its subtasks. A dependency that would close a loop (through dependencies or supertasks) is
 * left out of the schedule.
 */
public class TaskManager {
    private final GPCalendarCalc calendar;
    private final TaskDependencyCollection dependencyCollection = new TaskDependencyCollection();
    private int nextTaskID;

    private TaskManager(TaskManagerConfig config) {
        this.calendar = config.getCalendar();
    }

    public static class Access {
        /**
         * The first argument is not used here (its callers pass null).
         */
        public static TaskManager newInstance(Object owner, TaskManagerConfig config) {
            return new TaskManager(config);
        }
    }

    /**
     * A new task without supertask, numbered from 0 up, starting today for one day.
     */
    public Task createTask() {
        return new Task(this, nextTaskID++);
    }

    /**
     * Takes the task and its subtasks out of the tree, with every dependency they are part of.
     */
    public void deleteTask(Task task) {
        for (Task nestedTask : task.getNestedTasks()) {
            deleteTask(nestedTask);
        }
        task.getDependencies().clear();
        task.detach();
    }

    public GPCalendarCalc getCalendar() {
        return calendar;
    }

    public TaskDependencyCollection getDependencyCollection() {
        return dependencyCollection;
    }

    /**
     * The task's first day and its end.
     */
    LocalDate[] span(Task task) {
        Task top = task;
        while (top.getSupertask() != null) {
            top = top.getSupertask();
        }
        Map<Task, LocalDate[]> spans = new HashMap<>();
        span(top, spans);
        return spans.get(task);
    }

    private LocalDate[] span(Task task, Map<Task, LocalDate[]> spans) {
        if (spans.containsKey(task)) {
            // null while the task is being worked out: the way back to it is a loop, left out
            return spans.get(task);
        }
        spans.put(task, null);
        LocalDate[] span = null;
        for (Task nestedTask : task.getNestedTasks()) {
            LocalDate[] nestedSpan = span(nestedTask, spans);
            if (nestedSpan == null) {
                continue;
            }
            if (span == null) {
                span = nestedSpan.clone();
            } else {
                span[0] = nestedSpan[0].isBefore(span[0]) ? nestedSpan[0] : span[0];
                span[1] = nestedSpan[1].isAfter(span[1]) ? nestedSpan[1] : span[1];
            }
        }
        if (span == null) {
            LocalDate start = task.start;
            for (Task t = task; t != null; t = t.getSupertask()) {
                for (TaskDependency dependency : t.getDependenciesAsDependant().toArray()) {
                    LocalDate[] dependeeSpan = span(dependency.getDependee(), spans);
                    if (dependeeSpan != null) {
                        LocalDate earliest = dependency.getConstraint().getEarliestStart(dependeeSpan[1]);
                        start = earliest.isAfter(start) ? earliest : start;
                    }
                }
            }
            while (!calendar.isWorkingDay(start)) {
                start = start.plusDays(1);
            }
            LocalDate end = start;
            for (int days = task.duration; days > 0; end = end.plusDays(1)) {
                if (calendar.isWorkingDay(end)) {
                    days--;
                }
            }
            span = new LocalDate[] {start, end};
        }
        spans.put(task, span);
        return span;
    }

    /**
     * The working days from the first day of the span up to its end.
     */
    int workingDays(LocalDate[] span) {
        int days = 0;
        for (LocalDate day = span[0]; day.isBefore(span[1]); day = day.plusDays(1)) {
            days += calendar.isWorkingDay(day) ? 1 : 0;
        }
        return days;
    }
}
