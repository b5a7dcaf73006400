package net.sourceforge.ganttproject.task;

import biz.ganttproject.core.time.CalendarFactory;
import biz.ganttproject.core.time.GanttCalendar;
import biz.ganttproject.core.time.TimeDurationImpl;
import biz.ganttproject.core.time.impl.GPTimeUnitStack;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.sourceforge.ganttproject.task.dependency.TaskDependencySlice;

/**
 * Stand-in for the GanttProject task model: a task of a project's task tree. Its start, end and
 * duration are read from the schedule its TaskManager works out; setStart and setDuration give its
 * own start and length in working days.
 */
public class Task {
    private final TaskManager manager;
    private final int taskID;
    private String name;
    LocalDate start = LocalDate.now();
    int duration = 1;
    private boolean completed;
    private Task supertask;
    private final List<Task> nestedTasks = new ArrayList<>();
    private final Set<Task> disabledDependants = new LinkedHashSet<>();
    private final Cost cost = new Cost();
    TaskMutator mutator;

    Task(TaskManager manager, int taskID) {
        this.manager = manager;
        this.taskID = taskID;
    }

    /**
     * The cost of a task; it keeps only whether the cost is calculated (from resources, which its
     * callers do not assign).
     */
    public static class Cost {
        private boolean calculated;

        public void setCalculated(boolean calculated) {
            this.calculated = calculated;
        }
    }

    public int getTaskID() {
        return taskID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Cost getCost() {
        return cost;
    }

    public GanttCalendar getStart() {
        return toCalendar(manager.span(this)[0]);
    }

    /**
     * The day after the task's last working day.
     */
    public GanttCalendar getEnd() {
        return toCalendar(manager.span(this)[1]);
    }

    public TimeDurationImpl getDuration() {
        return new TimeDurationImpl(GPTimeUnitStack.DAY, manager.workingDays(manager.span(this)));
    }

    public void setStart(GanttCalendar start) {
        this.start = LocalDate.of(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH));
    }

    public void setDuration(TimeDurationImpl duration) {
        this.duration = duration.getLength();
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * The task's open mutator, the same one until it is committed.
     */
    public TaskMutator createMutator() {
        if (mutator == null) {
            mutator = new TaskMutator(this);
        }
        return mutator;
    }

    /**
     * The dependencies the task is part of, as dependant or as dependee.
     */
    public TaskDependencySlice getDependencies() {
        return new TaskDependencySlice(manager.getDependencyCollection(), d -> d.getDependant() == this || d.getDependee() == this);
    }

    public TaskDependencySlice getDependenciesAsDependant() {
        return new TaskDependencySlice(manager.getDependencyCollection(), d -> d.getDependant() == this);
    }

    /**
     * Tasks recorded as dependees that no longer count; the set itself, which callers may change.
     */
    public Set<Task> getDisabledDependants() {
        return disabledDependants;
    }

    public void setDisabledDependant(Task dependee) {
        disabledDependants.add(dependee);
    }

    public Task getSupertask() {
        return supertask;
    }

    public Task[] getNestedTasks() {
        return nestedTasks.toArray(new Task[0]);
    }

    /**
     * 0 for a task without supertask, one more for each level below.
     */
    public int getMyLevel() {
        int level = 0;
        for (Task t = supertask; t != null; t = t.supertask) {
            level++;
        }
        return level;
    }

    public Task getPreviousBrotherTask() {
        return brother(-1);
    }

    public Task getNextBrotherTask() {
        return brother(1);
    }

    private Task brother(int offset) {
        if (supertask == null) {
            return null;
        }
        int index = supertask.nestedTasks.indexOf(this) + offset;
        return index >= 0 && index < supertask.nestedTasks.size() ? supertask.nestedTasks.get(index) : null;
    }

    /**
     * Makes the task, with its subtasks, the last subtask of the given one.
     */
    public void move(Task newSupertask) {
        detach();
        attach(newSupertask, newSupertask.nestedTasks.size());
    }

    public void moveBefore(Task brother) {
        detach();
        attach(brother.supertask, brother.supertask.nestedTasks.indexOf(brother));
    }

    public void moveAfter(Task brother) {
        insert(brother.supertask, brother);
    }

    /**
     * Makes the task a subtask of newSupertask, right after its subtask brother.
     */
    public void insert(Task newSupertask, Task brother) {
        detach();
        attach(newSupertask, newSupertask.nestedTasks.indexOf(brother) + 1);
    }

    void detach() {
        if (supertask != null) {
            supertask.nestedTasks.remove(this);
            supertask = null;
        }
    }

    private void attach(Task newSupertask, int index) {
        newSupertask.nestedTasks.add(index, this);
        supertask = newSupertask;
    }

    private static GanttCalendar toCalendar(LocalDate day) {
        return CalendarFactory.createGanttCalendar(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }
}
