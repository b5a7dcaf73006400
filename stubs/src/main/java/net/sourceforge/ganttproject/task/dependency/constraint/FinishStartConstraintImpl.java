package net.sourceforge.ganttproject.task.dependency.constraint;

import java.time.LocalDate;

/**
 * Stand-in for the GanttProject task model: the finish-start rule, under which the dependant task
 * starts once its dependee has finished.
 */
public class FinishStartConstraintImpl {
    /**
     * The earliest start of the dependant: the dependee's end, the day after its last working day.
     */
    public LocalDate getEarliestStart(LocalDate dependeeEnd) {
        return dependeeEnd;
    }
}
