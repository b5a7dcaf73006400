package net.sourceforge.ganttproject.task.dependency;

import java.util.function.Predicate;

/**
 * Stand-in for the GanttProject task model: the dependencies of a project that pass a filter, such as
 * those of one task.
 */
public class TaskDependencySlice {
    private final TaskDependencyCollection collection;
    private final Predicate<TaskDependency> filter;

    public TaskDependencySlice(TaskDependencyCollection collection, Predicate<TaskDependency> filter) {
        this.collection = collection;
        this.filter = filter;
    }

    public TaskDependency[] toArray() {
        return collection.dependencies.stream().filter(filter).toArray(TaskDependency[]::new);
    }

    /**
     * Removes these dependencies from the project.
     */
    public void clear() {
        collection.dependencies.removeIf(filter);
    }
}
