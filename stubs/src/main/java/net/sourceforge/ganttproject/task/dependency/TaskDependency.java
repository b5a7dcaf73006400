package net.sourceforge.ganttproject.task.dependency;

import net.sourceforge.ganttproject.task.Task;
import net.sourceforge.ganttproject.task.dependency.constraint.FinishStartConstraintImpl;

/**
 * Stand-in for the GanttProject task model: the dependant task depends on the dependee under a
 * constraint.
 */
public class TaskDependency {
    private final Task dependant;
    private final Task dependee;
    private final FinishStartConstraintImpl constraint;

    TaskDependency(Task dependant, Task dependee, FinishStartConstraintImpl constraint) {
        this.dependant = dependant;
        this.dependee = dependee;
        this.constraint = constraint;
    }

    public Task getDependant() {
        return dependant;
    }

    public Task getDependee() {
        return dependee;
    }

    /**
     * Only a finish-start constraint is held here, while GanttProject's getConstraint returns any
     * TaskDependencyConstraint, such as start-start.
     */
    public FinishStartConstraintImpl getConstraint() {
        return constraint;
    }
}
