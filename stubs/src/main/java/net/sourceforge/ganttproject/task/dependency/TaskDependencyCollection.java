package net.sourceforge.ganttproject.task.dependency;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.ganttproject.task.Task;
import net.sourceforge.ganttproject.task.dependency.constraint.FinishStartConstraintImpl;

/**
 * Stand-in for the GanttProject task model: the dependencies between the tasks of one project.
 */
public class TaskDependencyCollection {
    final List<TaskDependency> dependencies = new ArrayList<>();

    /**
     * Makes dependant depend on dependee; throws no checked exception. A loop is not refused here:
     * the schedule leaves it out.
     */
    public TaskDependency createDependency(Task dependant, Task dependee, FinishStartConstraintImpl constraint) {
        TaskDependency dependency = new TaskDependency(dependant, dependee, constraint);
        dependencies.add(dependency);
        return dependency;
    }
}
