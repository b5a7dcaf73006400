package net.sourceforge.ganttproject.resource;

/**
 * Stand-in for the GanttProject task model: the people of a project. Its callers assign none.
 */
public class HumanResourceManager {
}
