/*
 * Links a Yigo plan document to an in-memory Gantt project that GanttTaskUtil keeps under the key
 * "PROJECT_" plus the document OID. initProject rebuilds that project from the
 * Bill_ProjectPlanDetail rows: it builds one task per row and writes each task ID back to its row,
 * then adds parents from dtlLEVEL and dependencies from the 1-based row numbers in RelationTask.
 * Each editing action (move, indent, delete, set parent, recalculate, copy) changes the Gantt
 * project, records any exception message per project instead of throwing, and returns a detail
 * table rebuilt depth-first from the task tree. Working days come from a statically cached
 * Dic_Week query, and a date-to-position map lets each document's own day overrides replace
 * entries in place.
 */
package com.vellelia.yigoee.testcase.commons.sample.weeklyreport.yigoext.pm.task;

import biz.ganttproject.core.calendar.CalendarEvent;
import biz.ganttproject.core.time.GanttCalendar;
import biz.ganttproject.core.time.TimeDurationImpl;
import biz.ganttproject.core.time.impl.GPTimeUnitStack;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.datatable.DataTableMetaData;
import com.vellelia.yigo.struct.document.Document;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.ganttproject.task.Task;
import net.sourceforge.ganttproject.task.TaskMutator;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GanttTask4YigoUtil {

	private static final Logger log = LoggerFactory.getLogger(GanttTask4YigoUtil.class);

	/**
	 * Keyed by project ID; holds the message of the last failed action. Each action removes its
	 * entry first, so findDocErrMsg reports only the latest action.
	 */
	private static Map<String, String> ERR_MSG_CACHE = new HashMap<String, String>();

	/**
	 * Shared by every document and built lazily by getHolidaysByWorkPlan; it stays null until the
	 * first call.
	 */
	private static LinkedHashSet<CalendarEvent> PLANNEDWOKRDAYS = null;

	/**
	 * Maps a "yyyy-MM-dd" day to the position of its event in PLANNEDWOKRDAYS insertion order, so
	 * _getHolidaysByCustomPlan can replace that day by index in its list copy.
	 */
	private static Map<String, Integer> PLANNEDWOKRDAYSSEQUENCE = new HashMap<>();

	/**
	 * For example, docID 1001 gives "PROJECT_1001"; every GanttTaskUtil call here uses this key.
	 */
	public static String getProjectId(long docID) {
		return "PROJECT_" + docID;
	}

	public static void removeProjectCache(long docID) {
		GanttTaskUtil.removeProjectCache(getProjectId(docID));
	}

	public static void initProject(DefaultContext ctx) throws Throwable {
		Document doc = ctx.getDocument();
		// Gantt任务ID 统一以[PROJECT_单据ID]
		long docID = doc.getOID();

		// 编辑状态重新打开时，需要加载自定义的工作日规则；再有计划的工作日规则重新计算
		DataTable daysDt = doc.get("Bill_ProjectPlanDays");

		// Drops any cached project first so that reopening rebuilds the tasks from scratch instead
		// of adding to old ones.
		GanttTaskUtil.removeProjectCache(getProjectId(docID));
		GanttTaskUtil.projectInit(getProjectId(docID), _getHolidaysByCustomPlan(ctx, daysDt));

		DataTable dt = doc.get("Bill_ProjectPlanDetail");

		// 预加载所有任务，并将taskID写入单据
		dt.beforeFirst();
		// All tasks are built before any links, because a parent or a RelationTask entry may point
		// at a later row whose TaskID is not yet set.
		while (dt.next()) {
			String taskTitle = dt.getString("Title");
			Date taskStartTime = dt.getDateTime("BeginDate");
			int taskDays = dt.getInt("Days");
			boolean isCompleted = dt.getInt("IsCompleted") > 0 ;

			dt.setInt("TaskID",GanttTaskUtil.buildTask(getProjectId(docID), taskTitle, taskStartTime, taskDays,isCompleted).getTaskID());
		}

		// 初始化任务依赖关系和嵌套关系
		int rowIdx = 0;
		dt.beforeFirst();
		while (dt.next()) {
			int curLevel = dt.getInt("dtlLEVEL");
			int curTaskID = dt.getInt("TaskID");
			int isCompleted = dt.getInt("IsCompleted");
			// 往上找到一个合适的父节点
			if (curLevel > 0) {
				// Leaves the cursor on the nearest earlier row one level up, or throws if there is
				// none; the parent TaskID is read there and the cursor is then restored.
				tool4Move2ParentRow(dt, rowIdx, curLevel);
				int parentTaskID = dt.getInt("TaskID");
				GanttTaskUtil.setManualParentTask(getProjectId(docID), curTaskID, parentTaskID);
				dt.setPos(rowIdx);
			}

			String relationTaskStr = dt.getString("RelationTask");
			if (StringUtils.isNotBlank(relationTaskStr)) {
				String[] relationTasks = relationTaskStr.split(",");
				for (String relationTaskRowIdxStr : relationTasks) {
					// RelationTask holds 1-based row numbers, so "1,3" links to the tasks of
					// positions 0 and 2; the lookup moves the cursor, hence the setPos below.
					int relationTaskID = _getRelationTaskIDByRowIndex(dt, relationTaskRowIdxStr);
					// 未完成时建立依赖，已完成时建立不生效的依赖
					if(isCompleted == 0) {
						GanttTaskUtil.buildDependeny(getProjectId(docID), curTaskID, relationTaskID);
					} else {
						GanttTaskUtil.buildDisableDependant(getProjectId(docID), curTaskID, relationTaskID);
					}
				}
			}

			// 重新定位到当前行
			dt.setPos(rowIdx);
			// Counts the 0-based position by hand, since parent and relation lookups move the
			// cursor elsewhere.
			rowIdx++;
		}
		dt.batchUpdate();
		log.debug("TaskCache inited");
	}

	/**
	 * Returns "" when the last action recorded no error.
	 */
	public static String findDocErrMsg(long docID) {
		String errMsg = ERR_MSG_CACHE.get(getProjectId(docID));
		if (null == errMsg) {
			errMsg = "";
		}
		return errMsg;
	}

	// 刷新计划明细
	public static DataTable refreashProjectDtl(Document doc, DataTable dt, long docID) {

		// 加载Gantt任务记录
		DataTable result = dt.cloneEmpty();
		// Rows are regenerated from the task tree, with the root's nested tasks as top-level rows,
		// so the row order always follows the Gantt hierarchy.
		Task docRootTask = GanttTaskUtil.getProjectRootTask(getProjectId(docID));
		Task[] childTasks = docRootTask.getNestedTasks();
		_showChildTasks(dt, result, childTasks);

		// 重新计算依赖关系的行号
		result.beforeFirst();
		// Runs only after every row is appended, because dependency row numbers depend on the
		// final positions in the new order.
		while (result.next()) {
			int taskID = result.getInt("TaskID");
			int rowPos = result.getPos();
			result.setString("RelationTask",
					StringUtils.join(_getRelationTaskValue(getProjectId(docID),result, taskID, rowPos), ","));
		}

		dt.batchUpdate();
		return result;
	}

	/**
	 * Depth-first: each task's row is appended and its children are recursed into right away, so
	 * children directly follow their parent.
	 */
	private static void _showChildTasks(DataTable sourceDt, DataTable targetDt, Task[] childTasks) {
		for (Task childTask : childTasks) {
			int childTaskID = childTask.getTaskID();
			// The lookup returns a 1-based row number, hence the -1 on the next line; a task ID
			// that is not found yields size()+1.
			int childRowId = _getRelationRowIndexByTaskID(sourceDt, childTaskID);

			// Copies every column of the task's old row first, so fields not recomputed below
			// carry over unchanged.
			Map<String, Object> childLineData = _copyLineData2MapCache(sourceDt, childRowId - 1, null);
			targetDt.append();
			_copyMapCache2LineData(targetDt, childLineData);

			// 开始时间
			GanttCalendar startCalendar = childTask.getStart();
			Date startTime = startCalendar.getTime();
			targetDt.setDateTime("BeginDate", startTime);

			// 任务天数
			int taskDays = childTask.getDuration().getLength();
			targetDt.setInt("Days", taskDays);

			// 结束时间为Gantt任务结束日的前一天
			GanttCalendar endCalendar = childTask.getEnd().clone();
			endCalendar.add(Calendar.DATE, -1);

			Date endTime = endCalendar.getTime();
			targetDt.setDateTime("EndDate", endTime);

			// 任务名称
			targetDt.setString("title", childTask.getName());
			// Sequence is the row's number, from 1, in depth-first order.
			targetDt.setInt("Sequence", targetDt.getPos() + 1);

			// 任务从最上级是0，界面从第一级是0
			targetDt.setInt("dtlLevel", childTask.getMyLevel() - 1);

			Task[] grandsonTasks = childTask.getNestedTasks();
			int childCount = 0;
			// A null or empty nested-task array both give a child count of 0.
			if (null != grandsonTasks && grandsonTasks.length > 0) {
				childCount = grandsonTasks.length;
			}
			targetDt.setInt("ChildCount", childCount);
			targetDt.setInt("IsCompleted", childTask.isCompleted()?1:0);

			if (null != grandsonTasks && grandsonTasks.length > 0) {
				_showChildTasks(sourceDt, targetDt, grandsonTasks);
			}
		}
	}

	// 上移
	public static DataTable moveUp(DefaultContext ctx, int curRow) {
		return _taskMove(ctx, curRow, TaskMoveMethod.MOVEUP);
	}

	// 下移
	public static DataTable moveDown(DefaultContext ctx, int curRow) {
		return _taskMove(ctx, curRow, TaskMoveMethod.MOVEDOWN);
	}

	// 缩进
	public static DataTable indent(DefaultContext ctx, int curRow) {
		return _taskMove(ctx, curRow, TaskMoveMethod.INDENTTASK);
	}

	// 取消缩进
	public static DataTable unindent(DefaultContext ctx, int curRow) {
		return _taskMove(ctx, curRow, TaskMoveMethod.UNINDENTTASK);
	}

	// 删除任务
	public static DataTable deleteTask(DefaultContext ctx, int curRow) throws Throwable {
		return _taskMove(ctx, curRow, TaskMoveMethod.DELETETASK);
	}

	/**
	 * Every variant shares this flow: clear the error, run the tree operation, then rebuild the
	 * table even if the operation failed.
	 */
	private static DataTable _taskMove(DefaultContext ctx, int curRow, TaskMoveMethod method) {
		Document doc = ctx.getDocument();
		DataTable dt = doc.get("Bill_ProjectPlanDetail");
		long docID = doc.getOID();

		ERR_MSG_CACHE.remove(getProjectId(docID));
		// curRow is a 0-based position in the detail table.
		dt.setPos(curRow);
		int taskID = dt.getInt("TaskID");

		try {
			if (TaskMoveMethod.MOVEUP == method) {
				GanttTaskUtil.moveUpTask(getProjectId(docID), taskID);
			} else if (TaskMoveMethod.MOVEDOWN == method) {
				GanttTaskUtil.moveDownTask(getProjectId(docID), taskID);
			} else if (TaskMoveMethod.INDENTTASK == method) {
				GanttTaskUtil.indentTaskByTaskID(getProjectId(docID), taskID);
			} else if (TaskMoveMethod.UNINDENTTASK == method) {
				GanttTaskUtil.unIndentTaskByTaskID(getProjectId(docID), taskID);
			} else if (TaskMoveMethod.DELETETASK == method) {
				GanttTaskUtil.deleteTask(getProjectId(docID), taskID);
			} 
		} catch (Exception e) {
			// The message is stored for findDocErrMsg and the table is still rebuilt, so the
			// screen shows whatever state the project is in.
			ERR_MSG_CACHE.put(getProjectId(docID), e.getMessage());
			log.error(e.getMessage(), e);
			// 异常情况下不中断
		}

		return refreashProjectDtl(doc, dt, docID);
	}

	public static DataTable setParent(DefaultContext ctx, int curRow, BigDecimal parentRow) {
		Document doc = ctx.getDocument();
		DataTable dt = doc.get("Bill_ProjectPlanDetail");
		long docID = doc.getOID();

		ERR_MSG_CACHE.remove(getProjectId(docID));
		dt.setPos(curRow);
		int taskID = dt.getInt("TaskID");

		// parentRow is a 1-based row number, so 3 selects position 2.
		dt.setPos(parentRow.intValue() - 1);
		int parentTargetTaskID = dt.getInt("TaskID");

		try {
			GanttTaskUtil.setManualParentTask(getProjectId(docID), taskID, parentTargetTaskID);
		} catch (Exception e) {
			ERR_MSG_CACHE.put(getProjectId(docID), e.getMessage());
			log.error(e.getMessage(), e);
			// 异常情况下不中断
		}

		return refreashProjectDtl(doc, dt, docID);
	}

	public static DataTable recalcuate(DefaultContext ctx, int curRow) throws Throwable {
		Document doc = ctx.getDocument();
		long docID = doc.getOID();

		ERR_MSG_CACHE.remove(getProjectId(docID));
		// A new document whose project key is not yet set up gets a project with the work-day
		// calendar before the row is applied.
		if (doc.isNew() && !GanttTaskUtil.isInited(getProjectId(docID))) {
			DataTable dt = doc.get("Bill_ProjectPlanDays");
			GanttTaskUtil.projectInit(getProjectId(docID), _getHolidaysByCustomPlan(ctx, dt));
		}

		DataTable dt = doc.get("Bill_ProjectPlanDetail");
		try {
			recalcuateByManualRow(dt, docID, curRow);
		} catch (Exception e) {
			ERR_MSG_CACHE.put(getProjectId(docID), e.getMessage());
			log.error(e.getMessage(), e);
			// 异常情况下不中断
		}

		return refreashProjectDtl(doc, dt, docID);
	}

	public static DataTable copyTask(DefaultContext ctx, int curRow) throws Throwable {
		Document doc = ctx.getDocument();
		DataTable dt = doc.get("Bill_ProjectPlanDetail");
		long docID = doc.getOID();

		ERR_MSG_CACHE.remove(getProjectId(docID));
		try {
			dt.setPos(curRow);

			// 复制粘贴行
			List<String> notIncludes = new ArrayList<>();
			notIncludes.add("OID");
			notIncludes.add("SOID");
			notIncludes.add("POID");
			notIncludes.add("TASKID");

			// The copy is appended at the end of the table; the later refresh moves it to where
			// its Gantt task sits in the tree.
			int newRowPos = _copyData2TargetLine(dt, curRow, notIncludes);
			_addGanttTaskByManualRow(dt, docID, curRow, newRowPos);
		} catch (Exception e) {
			ERR_MSG_CACHE.put(getProjectId(docID), e.getMessage());
			log.error(e.getMessage(), e);
			// 异常情况下不中断
		}

		return refreashProjectDtl(doc, dt, docID);
	}

	/**
	 * Column keys are uppercased, so notIncludes entries must be uppercase; the cursor is left on
	 * manualRow.
	 */
	private static Map<String, Object> _copyLineData2MapCache(DataTable dt, int manualRow, List<String> notIncludes) {
		DataTableMetaData md = dt.getMetaData();

		int colCount = md.getColumnCount();

		List<String> colNames = new ArrayList<String>();
		for (int i = 0; i < colCount; i++) {
			String fieldKey = md.getColumnInfo(i).getColumnKey().toUpperCase();

			if (null != notIncludes && notIncludes.contains(fieldKey))
				continue;
			colNames.add(fieldKey);
		}

		dt.setPos(manualRow);
		Map<String, Object> line = new HashMap<String, Object>();
		for (String col : colNames) {

			Object val = dt.getObject(col);
			line.put(col, val);
		}
		return line;
	}

	private static void _copyMapCache2LineData(DataTable dt, Map<String, Object> data) {
		for (String col : data.keySet()) {
			dt.setObject(col, data.get(col));
		}
	}

	private static int _copyData2TargetLine(DataTable dt, int sourceRow, List<String> notIncludes) {
		Map<String, Object> sourceDate = _copyLineData2MapCache(dt, sourceRow, notIncludes);
		// Inserting at size() appends a row and leaves the cursor on it, so the position returned
		// below is the new row.
		dt.insert(dt.size());
		_copyMapCache2LineData(dt, sourceDate);
		return dt.getPos();
	}

	private static void _addGanttTaskByManualRow(DataTable dt, long docID, int curRow, int newRowPos) {
		dt.setPos(curRow);
		// The copy's title is the original's title with "-副本" appended.
		String taskTitle = dt.getString("Title") + "-副本";
		Date taskStartTime = dt.getDateTime("BeginDate");
		int taskDays = dt.getInt("Days");
		int orgTaskID = dt.getInt("TaskID");
		boolean isCompleted = dt.getInt("IsCompleted") > 0 ;
		// 原任务
		Task orgTask = GanttTaskUtil.getProjectTask(getProjectId(docID),orgTaskID);
		
		Task newTask = GanttTaskUtil.buildTask(getProjectId(docID), taskTitle , taskStartTime, taskDays,isCompleted);
		// 新任务ID
		int newTaskID = newTask.getTaskID();
		// The copy is attached under the original's supertask, placed relative to the original
		// task.
		newTask.insert(orgTask.getSupertask(), orgTask);
		
		dt.setPos(newRowPos);
		dt.setInt("TaskID", newTaskID);
		log.info("Finsh Task Handle");
	}

	// 重新计算
	public static DataTable setWorkDaysOrHolidays(DefaultContext ctx, Document doc) throws Throwable {
		long docID = doc.getOID();

		DataTable planDaysDt = doc.get("Bill_ProjectPlanDays");
		List<CalendarEvent> customWorkDays = _getHolidaysByCustomPlan(ctx, planDaysDt);
		GanttTaskUtil.setProjectHolidays(getProjectId(docID), customWorkDays);

		GanttTaskUtil.recalcuatePorjectDuration(getProjectId(docID));
		DataTable dt = doc.get("Bill_ProjectPlanDetail");
		return refreashProjectDtl(doc, dt, docID);
	}

	public static LinkedHashSet<CalendarEvent> getHolidaysByWorkPlan(DefaultContext ctx) throws Throwable {
		return getHolidaysByWorkPlan(ctx,false);
	}

	/**
	 * Synchronized because the cached set and its sequence map are static and shared; with refresh
	 * false the cached set is returned untouched after the first build.
	 */
	public static synchronized LinkedHashSet<CalendarEvent> getHolidaysByWorkPlan(DefaultContext ctx,boolean refresh) throws Throwable {

		if (null == PLANNEDWOKRDAYS || refresh) {
			// The sequence map is cleared together with the set so that positions stay aligned
			// with the new set.
			PLANNEDWOKRDAYSSEQUENCE.clear();
			PLANNEDWOKRDAYS = new LinkedHashSet<CalendarEvent>();
			// Only weeks with working hours are read, ordered by begin date, so each gap is
			// measured against the previous week's end.
			String weeklySql = "SELECT DateBegin,DateEnd FROM Dic_Week WHERE NodeType =0 AND WorkHours >0 AND status IN (0,1) ORDER BY DateBegin";
			DataTable dt = ctx.getDBManager().execQuery(weeklySql);

			Date preEndDate = null;
			Calendar calendar = Calendar.getInstance();
			dt.beforeFirst();

			// Counts events in the order they are added, which is the index each day gets in the
			// list copies.
			int seqIdx = 0;
			while (dt.next()) {
				Date beginDate = dt.getDateTime("DateBegin");
				Date endDate = dt.getDateTime("DateEnd");

				calendar.setTime(beginDate);
				// The days before the end. For example, begin Mon and end Fri add Mon to Thu here and
				// stop with the calendar on Fri, which the next statement adds; a one-day week adds
				// only that day there.
				while (calendar.getTime().before(endDate)) {
					CalendarEvent cevent = CalendarEvent.newEvent(calendar.getTime(), false, CalendarEvent.Type.WORKING_DAY,
						DateFormatUtils.format(calendar.getTime(), "yyyy-MM-dd"), Color.BLACK);
					PLANNEDWOKRDAYS.add(cevent);
					PLANNEDWOKRDAYSSEQUENCE.put(DateFormatUtils.format(calendar.getTime(), "yyyy-MM-dd"), seqIdx);
					seqIdx = addOneDay(calendar, seqIdx);
				}
				CalendarEvent endcevent = CalendarEvent.newEvent(calendar.getTime(), false, CalendarEvent.Type.WORKING_DAY,
						DateFormatUtils.format(calendar.getTime(), "yyyy-MM-dd"), Color.BLACK);
				PLANNEDWOKRDAYS.add(endcevent);
				PLANNEDWOKRDAYSSEQUENCE.put(DateFormatUtils.format(calendar.getTime(), "yyyy-MM-dd"), seqIdx);
				seqIdx = addOneDay(calendar, seqIdx);
				
				// 处理上下两个区间间隔的自动节假日设置

				if (null != preEndDate) {
					calendar.setTime(preEndDate);
					calendar.add(Calendar.DATE, 1);
					// 自动节假日设置
					while (calendar.getTime().before(beginDate)) {
						CalendarEvent cevent = CalendarEvent.newEvent(calendar.getTime(), false, CalendarEvent.Type.HOLIDAY,
								DateFormatUtils.format(calendar.getTime(), "yyyy-MM-dd"), Color.BLACK);
						PLANNEDWOKRDAYS.add(cevent);
						PLANNEDWOKRDAYSSEQUENCE.put(DateFormatUtils.format(calendar.getTime(), "yyyy-MM-dd"), seqIdx);
						seqIdx = addOneDay(calendar, seqIdx);
					}
				}
				preEndDate = endDate;
			}

		}
		return PLANNEDWOKRDAYS;
	}

	/**
	 * Advances the calendar and the position counter together so the two stay in step.
	 */
	private static int addOneDay(Calendar calendar, int seqIdx) {
		calendar.add(Calendar.DATE, 1);
		seqIdx++;
		return seqIdx;
	}

	/**
	 * The shared set is copied into a list so that per-document replacements never change the
	 * cache.
	 */
	private static synchronized List<CalendarEvent> _getHolidaysByCustomPlan(DefaultContext ctx, DataTable dt) throws Throwable {
		List<CalendarEvent> customWorkDays = new ArrayList<CalendarEvent>(getHolidaysByWorkPlan(ctx));

		dt.beforeFirst();
		while (dt.next()) {
			Date manualTime = dt.getDateTime("Date");
			String manualType = dt.getString("DateType");

			// Rows with no date or a blank type are skipped.
			if (null != manualTime && StringUtils.isNoneBlank(manualType)) {
				String timeStr = DateFormatUtils.format(manualTime, "yyyy-MM-dd");
				CalendarEvent.Type type = CalendarEvent.Type.WORKING_DAY;
				// 调休
				if (!"10".equals(manualType)) {
					type = CalendarEvent.Type.HOLIDAY;
				}
				CalendarEvent cevent = CalendarEvent.newEvent(manualTime, false, type, timeStr, Color.BLACK);
				// A day already in the plan is replaced at its position; a day outside it is
				// appended.
				Integer seqIdx = PLANNEDWOKRDAYSSEQUENCE.get(timeStr);
				if(null != seqIdx) {
					customWorkDays.set(seqIdx, cevent);
				} else {
					customWorkDays.add(cevent);
				}
			}
		}
		return customWorkDays;
	}

	// 刷新一条任务
	private static void recalcuateByManualRow(DataTable dt, long docID, int curRow) {
		dt.setPos(curRow);
		String taskTitle = dt.getString("Title");
		int taskID = dt.getInt("TaskID");
		String relationTaskStr = dt.getString("RelationTask");
		Date taskStartTime = dt.getDateTime("BeginDate");
		int taskDays = dt.getInt("Days");
		boolean isCompleted = dt.getInt("IsCompleted") > 0 ;

		Task curTask = GanttTaskUtil.getProjectTask(getProjectId(docID), taskID);
		// A row whose TaskID matches no task gets a new task with its ID written back; this branch
		// sets no dependencies.
		if (null == curTask) {
			curTask = GanttTaskUtil.buildTask(getProjectId(docID), taskTitle, taskStartTime, taskDays,isCompleted);
			dt.setInt("TaskID", curTask.getTaskID());
			log.info("create Task:"+curTask.getTaskID() +"," + curTask.getName());
		} else {
			curTask.setCompleted(isCompleted);
			// Existing dependencies are cleared so that RelationTask fully replaces them.
			curTask.getDependenciesAsDependant().clear();
			if (StringUtils.isNotBlank(relationTaskStr)) {
				String[] relationTasks = relationTaskStr.split(",");
				for (String relationTaskRowIdxStr : relationTasks) {
					int relationTaskID = _getRelationTaskIDByRowIndex(dt, relationTaskRowIdxStr);
					if(isCompleted) {
						GanttTaskUtil.buildDisableDependant(getProjectId(docID), taskID, relationTaskID);
					} else {
						GanttTaskUtil.buildDependeny(getProjectId(docID), taskID, relationTaskID);
					}
				}
			}
			GanttTaskUtil.setParentTaskisCompleted(getProjectId(docID), taskID,isCompleted);
			curTask.setName(taskTitle);
			log.info("rebuild Task:"+curTask.getTaskID() +"," + curTask.getName());
		}

		// Both branches then set start and duration through one mutator; a null BeginDate keeps
		// the current start.
		TaskMutator mutator = curTask.createMutator();
		if (null != taskStartTime) {
			GanttCalendar startCalendar = GanttTaskUtil.calucateCalendarbyDate(taskStartTime);
			mutator.setStart(startCalendar);
		}
		// Days is applied in day units through GPTimeUnitStack.DAY.
		mutator.setDuration(new TimeDurationImpl(GPTimeUnitStack.DAY, taskDays));
		mutator.commit();
	}

	/**
	 * Row numbers are collected in a HashSet, so the joined string has no fixed order and a row
	 * listed twice appears once.
	 */
	private static Set<String> _getRelationTaskValue(String projectId, DataTable dt, int taskID, int dtlRow) {
		Set<String> result = new HashSet<String>();
		Set<Integer> dependencies = GanttTaskUtil.getRelationTaskIdSet(projectId,taskID);
		for (Integer deeTaskID : dependencies) {
			int relationTasksRowIdx = _getRelationRowIndexByTaskID(dt, deeTaskID);
			result.add("" + relationTasksRowIdx);
		}
		// The lookups scan the table, so the cursor is put back on the caller's row.
		dt.setPos(dtlRow);

		return result;
	}

	private static int _getRelationTaskIDByRowIndex(DataTable dt, String relationTaskRowIdxStr) {
		// "3" becomes position 2; text that is not a number throws NumberFormatException.
		int relationTaskRowIdx = Integer.parseInt(relationTaskRowIdxStr) - 1;
		dt.setPos(relationTaskRowIdx);
		int taskID = dt.getInt("TaskID");
		return taskID;
	}

	/**
	 * Returns a 1-based row number; if no row matches, the scan runs to the end and returns
	 * size()+1.
	 */
	private static int _getRelationRowIndexByTaskID(DataTable dt, int taskID) {
		dt.beforeFirst();
		int rowIdx = 1;
		while (dt.next()) {
			int dtlTaskID = dt.getInt("TaskId");
			if (dtlTaskID == taskID) {
				break;
			}
			rowIdx++;
		}
		return rowIdx;
	}

	/**
	 * Scans backward only, stopping at the first row whose level is one less, so level 2 finds the
	 * nearest earlier level-1 row; the error message gives the 1-based row.
	 */
	private static void tool4Move2ParentRow(DataTable dt, int curRow, int level) {
		dt.setPos(curRow);
		while (dt.previous()) {
			int dtlLevel = dt.getInt("DtlLevel");
			if (dtlLevel == level - 1) {
				return;
			}
		}
		throw new RuntimeException("找不到对应的行[" + (curRow + 1) + "]的父亲层！");
	}

	/**
	 * Selects the branch taken in _taskMove.
	 */
	enum TaskMoveMethod {
		MOVEUP, MOVEDOWN, INDENTTASK, UNINDENTTASK,DELETETASK,MANUALPARENT
	}

}
