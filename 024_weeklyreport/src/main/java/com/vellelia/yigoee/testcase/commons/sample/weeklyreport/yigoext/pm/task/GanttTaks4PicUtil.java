/*
 * Turns a project's cached task tree into JSON strings for a Gantt chart. Both public methods
 * fetch the project's task map from GanttTaskUtil, take the entry keyed "RootTask" and walk its
 * nested tasks depth first. The walk uses a recursive helper that appends into JSONArrays shared
 * across the recursion. The first method produces an object with "data" (one entry per task) and
 * "links" (one parent-to-child link per task). The second produces a flat array of dependency
 * links.
 */
package com.vellelia.yigoee.testcase.commons.sample.weeklyreport.yigoext.pm.task;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import net.sourceforge.ganttproject.task.Task;
import net.sourceforge.ganttproject.task.dependency.TaskDependency;
import net.sourceforge.ganttproject.task.dependency.TaskDependencySlice;

import org.apache.commons.lang3.time.DateFormatUtils;

public class GanttTaks4PicUtil {
	
	public static String getTaskCollectJsonString(String projctId) {
		String result = "";
		// The map must contain a "RootTask" entry; without one, the call to getTaskID fails with
		// NullPointerException.
		Map<String, Task> curTaskCache = GanttTaskUtil.getTasks4ProjectCache(projctId);
		JSONArray taskInfoList = new JSONArray();
		JSONArray taskLinkList = new JSONArray();
		Task docRootTask = curTaskCache.get("RootTask");
		int docRootTaskID = docRootTask.getTaskID();
		Task[] childTasks = docRootTask.getNestedTasks();
		getChildTasksJSON(taskInfoList, taskLinkList, childTasks, docRootTaskID);
		
		JSONObject resultMap = new JSONObject();
		resultMap.put("data", taskInfoList);
		resultMap.put("links", taskLinkList);
		result = JSONObject.toJSONString(resultMap);
		
		return result;
	}
	
	/**
	 * A task is appended only after the recursive call for its children returns, so descendants
	 * come first. For a parent P with child C, the data array holds C before P.
	 */
	private static void getChildTasksJSON(JSONArray taskInfoList, JSONArray taskLinkList, Task[] childTasks, int docRootTaskID) {
		for (Task childTask : childTasks) {
			
			// The start date is written day first, in dd-MM-yyyy form.
			String startTime = DateFormatUtils.format(childTask.getStart().getTime(), "dd-MM-yyyy");
			// Elapsed calendar days from start to end, rounded to whole days, so a span across a
			// clock change (a day of 23 or 25 hours) still counts its days: 95 hours give 4.
			long duration_Date = java.lang.Math.round((childTask.getEnd().getTimeInMillis() - childTask.getStart().getTimeInMillis())
			        / (24 * 60 * 60 * 1000d));
			// workDays is the length of the task's own duration, kept separate from the
			// calendar-day count above.
			int taskDays = childTask.getDuration().getLength();
			String taskName = childTask.getName();
			int taskID = childTask.getTaskID();
			int parentID = childTask.getSupertask().getTaskID();
			JSONObject taskInfo = new JSONObject();
			taskInfo.put("id", taskID);
			taskInfo.put("taskName", taskName);
			taskInfo.put("start_date", startTime);
			taskInfo.put("workDays", taskDays);
			taskInfo.put("duration", duration_Date);
			// Tasks directly under the root get no "parent" key, so the chart shows them at top
			// level.
			if (docRootTaskID != parentID) {
				taskInfo.put("parent", parentID);
			}
			taskInfo.put("level", childTask.getMyLevel() - 1);
			taskInfo.put("open", true);
			
			// Every task also yields a link from its parent to itself, using the task ID as the
			// link ID. For tasks directly under the root, the source is the root's ID.
			JSONObject taskLink = new JSONObject();
			taskLink.put("id", taskID + "");
			taskLink.put("source", parentID + "");
			taskLink.put("target", taskID + "");
			taskLink.put("type", "1");
			taskLink.put("color", "gray");
			
			taskLinkList.add(taskLink);

			Task[] grandsonTasks = childTask.getNestedTasks();
			// Only tasks with nested tasks get isFolder; leaf entries have no isFolder key at all.
			if (null != grandsonTasks && grandsonTasks.length > 0) {
				taskInfo.put("isFolder", true);
				getChildTasksJSON(taskInfoList, taskLinkList, grandsonTasks, docRootTaskID);
			}
			
			taskInfoList.add(taskInfo);
		}
	}
	
	public static String getTaskDependLinksJsonString(String projctId) {
		String result = "";
		Map<String, Task> curTaskCache = GanttTaskUtil.getTasks4ProjectCache(projctId);
		JSONArray taskDependInfoList = new JSONArray();
		Task docRootTask = curTaskCache.get("RootTask");
		Task[] childTasks = docRootTask.getNestedTasks();
		getChildTasksDependLinkJSON(taskDependInfoList, childTasks);
		// Unlike the collect method, this returns a bare JSON array rather than an object.
		result = JSONObject.toJSONString(taskDependInfoList);
		
		return result;
	}
	
	private static void getChildTasksDependLinkJSON(JSONArray taskDependInfoList, Task[] childTasks) {
		for (Task childTask : childTasks) {
			int taskID = childTask.getTaskID();
			
			// Only dependencies in which this task is the dependant are read. Each one becomes a
			// link from its dependee (source) to this task (target).
			TaskDependencySlice dants = childTask.getDependenciesAsDependant();
			TaskDependency[] dependencies = dants.toArray();
			for (TaskDependency dependency : dependencies) {
				int deeTaskID = dependency.getDependee().getTaskID();
				JSONObject taskDependLink = new JSONObject();
				taskDependLink.put("source", deeTaskID + "");
				taskDependLink.put("target", taskID + "");
				taskDependLink.put("type", "0");
				taskDependInfoList.add(taskDependLink);
			}
			
			// Here a task's links are appended before recursing, so a parent's dependency links
			// come before those of its nested tasks.
			Task[] grandsonTasks = childTask.getNestedTasks();
			if (null != grandsonTasks && grandsonTasks.length > 0) {
				getChildTasksDependLinkJSON(taskDependInfoList, grandsonTasks);
			}
		}
	}
}
