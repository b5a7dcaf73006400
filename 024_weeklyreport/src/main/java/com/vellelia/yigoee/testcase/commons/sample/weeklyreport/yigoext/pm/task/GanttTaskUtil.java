/*
 * Keeps, per project id, a GanttProject TaskManager and a registry of its tasks, and runs static
 * operations on that task tree. projectInit must run first: it applies the holiday list to the
 * project's manager and creates the root task, which buildTask then uses as the parent of every
 * new task. Later calls find tasks in the registry by id and change order, nesting, dependencies
 * and completion. Nesting under a new parent through indentTaskByTaskID or setManualParentTask
 * first checks the dependencies so the move cannot form a loop. When every child of a parent is
 * completed, the parent's dependencies become disabled links, and getRelationTaskIdSet still
 * reports those links. All state sits in two static HashMaps shared by every caller and is dropped
 * only by removeProjectCache.
 */
package com.vellelia.yigoee.testcase.commons.sample.weeklyreport.yigoext.pm.task;

import biz.ganttproject.core.calendar.CalendarEvent;
import biz.ganttproject.core.calendar.GPCalendarCalc;
import biz.ganttproject.core.time.CalendarFactory;
import biz.ganttproject.core.time.GanttCalendar;
import biz.ganttproject.core.time.TimeDurationImpl;
import biz.ganttproject.core.time.TimeUnitStack;
import biz.ganttproject.core.time.impl.GPTimeUnitStack;

import com.vellelia.yigoee.testcase.commons.sample.weeklyreport.yigoext.pm.CustomWorkDayCalendarImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sourceforge.ganttproject.resource.HumanResourceManager;
import net.sourceforge.ganttproject.task.Task;
import net.sourceforge.ganttproject.task.TaskManager;
import net.sourceforge.ganttproject.task.TaskManagerConfig;
import net.sourceforge.ganttproject.task.TaskMutator;
import net.sourceforge.ganttproject.task.dependency.TaskDependency;
import net.sourceforge.ganttproject.task.dependency.TaskDependencySlice;
import net.sourceforge.ganttproject.task.dependency.constraint.FinishStartConstraintImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 针对此文档的所有Task工具类
 */
public class GanttTaskUtil {

	 private static final Logger log = LoggerFactory.getLogger(GanttTaskUtil.class);
	
    public final static String ROOT_TASK_NAME = "RootTask"; //文档根节点,用于初始化Task树
    /**
     * One manager per project id, created on first use with its own CustomWorkDayCalendarImpl and
     * reused by every later call for that id.
     */
    private static Map<String,TaskManager> TASKMANAGER_CACHE=new HashMap<String,TaskManager>();//taskManager缓存<projectID,TaskManager>
    /**
     * Each inner map holds the root under ROOT_TASK_NAME and every built task under "TaskID_" plus
     * its numeric id.
     */
    private static Map<String,Map<String,Task>> TASK_CACHE_COLLECTION = new HashMap<String,Map<String,Task>>();//task缓存<projectID,<TaskID,Task>>

    /**
     * 获取项目对应的TaskManager，不存在则创建
     */
    private  static final TaskManager getTaskManagerInstance(String projectId){
    	// Check-then-put: the manager is created only when the id has no entry, so a manager
    	// survives projectInit and is replaced only after removeProjectCache.
    	if(null==TASKMANAGER_CACHE.get(projectId)){
    		TASKMANAGER_CACHE.put(projectId, newTaskManager(new CustomWorkDayCalendarImpl()));
    	}
        return TASKMANAGER_CACHE.get(projectId);
    }
    /**
     * 获取此项目对应的临时任务缓存(用于创建，编辑任务)
     */
    public  static final Map<String,Task> getTasks4ProjectCache(String projectId){
    	// Never returns null: a missing map is created empty and stored, so even read-only callers
    	// leave an entry behind; the returned map is the live registry.
    	Map<String,Task> curTaskCache=TASK_CACHE_COLLECTION.get(projectId);
    	 if(null==curTaskCache){
    		 curTaskCache=new HashMap<String,Task>();
    		 TASK_CACHE_COLLECTION.put(projectId, curTaskCache);
    	 }
    	return curTaskCache;
    }
    
    /**
     * 文档级的gantt项目初始化
     * @throws Throwable
     */
    public static void projectInit(String projectId,List<CalendarEvent> customWorkDays) throws Throwable{
    	// Applying holidays comes first and also creates the manager if the id is new, so the root
    	// task below is created by the right manager.
    	TaskManager manager=setProjectHolidays(projectId,customWorkDays);
    	//创建文档根节点任务
    	getTasks4ProjectCache(projectId).clear();
        Task docRootTask=manager.createTask();
        docRootTask.setName(ROOT_TASK_NAME);
        getTasks4ProjectCache(projectId).put(ROOT_TASK_NAME, docRootTask);
    }
    
    /**
     * 获取文档级projectRootTask
     * @param projectId
     */
    public static Task getProjectRootTask(String projectId){
    	// Null until projectInit has run for this id.
    	return getTasks4ProjectCache(projectId).get(ROOT_TASK_NAME);
    }
    /**
     *  获取任务
     * @param projectId
     * @param taskID
     * @return
     */
    public static Task getProjectTask(String projectId, int taskID){
    	// The key must match the one buildTask writes, e.g. id 7 gives "TaskID_7".
    	return getTasks4ProjectCache(projectId).get("TaskID_" + taskID);
    }
    
    /**
     * 设置项目中的节假日信息 
     * @param projectId
     */
    public static TaskManager setProjectHolidays(String projectId,List<CalendarEvent> customWorkDays){
		TaskManager manager=getTaskManagerInstance(projectId);
    	// Replaces the calendar's holiday list, so this can be called again to update holidays
    	// without re-creating the root.
    	manager.getCalendar().setPublicHolidays(customWorkDays);
    	return manager;
    }
    /**
     * 判断项目是否已经初始化
     * @param projectId
     * @return
     */
    public static boolean isInited(String projectId){
    	// True from projectInit until the registry is cleared or removed; asking also creates an
    	// empty registry for an unknown id.
    	return null!=(getTasks4ProjectCache(projectId).get(ROOT_TASK_NAME));
    }
    
    /**
     * 移除项目的缓存
     * @param projectId
     */
    public static void removeProjectCache(String projectId){
    	// Both maps are dropped together; the next access creates a fresh manager and an empty
    	// registry, so projectInit is needed again.
    	TASKMANAGER_CACHE.remove(projectId);
    	TASK_CACHE_COLLECTION.remove(projectId);
    }
    
    /**
     * 创建项目任务
     * @param projectId 用来定位任务缓存
     * @param taskTitle 任务说明
     * @param taskStartTime 任务开始时间
     * @param taskDays 任务持续时间
     * @param isCompleted 任务是否完成
     * @return
     */
    public static  Task buildTask(String projectId,String taskTitle,Date taskStartTime, int taskDays,boolean isCompleted){
    	// Expects projectInit to have run, since the new task is moved under the registered root.
    	TaskManager manager=getTaskManagerInstance(projectId);
    	Task projectRootTask=getProjectRootTask(projectId);
        Task curTask = manager.createTask();
        curTask.move(projectRootTask);
        curTask.getCost().setCalculated(true);
        curTask.setName(taskTitle);
        // A null start date falls back to the current time.
        GanttCalendar startCalendar=GanttTaskUtil.calucateCalendarbyDate(null==taskStartTime?new Date():taskStartTime);
        curTask.setStart(startCalendar);
        curTask.setDuration(new TimeDurationImpl(GPTimeUnitStack.DAY, taskDays));
        curTask.setCompleted(isCompleted);
        // Registered only after createTask has assigned the id that becomes the key.
        getTasks4ProjectCache(projectId).put("TaskID_" + curTask.getTaskID(),curTask);
        // The same day count is applied again through a mutator, whose commit ends that mutation.
        TaskMutator mutator = curTask.createMutator();
        mutator.setDuration(new TimeDurationImpl(GPTimeUnitStack.DAY, taskDays));
        mutator.commit();
        log.info("build Task:"+curTask.getTaskID()+","+curTask.getName()+" complated");
        return curTask;
    }
	
    /**
      * 删除任务,移除任务依赖，同时将任务本身从树中删除
      * @param projectId 用来定位任务缓存
      * @param taskID
      */
     public static void deleteTask(String projectId, int taskID){
    	 TaskManager manager=getTaskManagerInstance(projectId);
         // The id must be registered; the lookup yields null for an unknown id.
         Task curTask=getTasks4ProjectCache(projectId).get("TaskID_" + taskID);
         // Dependencies are cleared before the manager deletes the task.
         curTask.getDependencies().clear();
         manager.deleteTask(curTask);
         log.info("clear Task:"+curTask.getTaskID()+","+curTask.getName()+"'s dependencies");
         // The registry entry goes last, so later lookups of this id return null.
         getTasks4ProjectCache(projectId).remove("TaskID_" + taskID);
     }
	
	/**
	 * 重新计算整个项目的工期
	 * @param projectId
	 */
	public static void recalcuatePorjectDuration(String projectId){
		Map<String,Task> curTaskCache=getTasks4ProjectCache(projectId);
		Task docRootTask=curTaskCache.get(GanttTaskUtil.ROOT_TASK_NAME);
		// Starts from the root's direct children; the root itself is not reset.
		Task[] childTasks=docRootTask.getNestedTasks();
		_recalcuateTasksDuration(childTasks);
	}
	/**
	 * 递归重新计算工期
	 * @param childTasks
	 */
	private static void _recalcuateTasksDuration(Task[] childTasks){
		// Depth-first: only leaf tasks are reset, a task with children is just descended into.
		for(Task childTask:childTasks){
			Task[] grandsonTasks = childTask.getNestedTasks();  
			if (null != grandsonTasks && grandsonTasks.length >0){
				 _recalcuateTasksDuration(grandsonTasks);
			}
			else{
				 //重新还原PlanStart,PlanDuration
				childTask.setStart(childTask.getStart());
				// Start and duration are set back to their own current values, then a mutator
				// commit is made for the leaf.
				childTask.setDuration(childTask.getDuration());
	             childTask.createMutator().commit();
			}
		}
	}
    
    /**
      * 上移任务
      * @param projectId 用来定位任务缓存
      * @param taskID
      */
      public static void moveUpTask(String projectId, int taskID){
    	  // Null for an id not in the registry.
    	  Task curTask=getProjectTaskByID(projectId,taskID);
    	  _movUpTask(curTask);    	  
      }
      private static void _movUpTask(Task curTask){
          // Swaps with the previous sibling; the first child has none and stays where it is.
          Task previousTask=curTask.getPreviousBrotherTask();           	  
    	  if(null!=previousTask){
    		  curTask.moveBefore(previousTask);
    	  }
      }
     /**
      * 下移任务
      * @param projectId 用来定位任务缓存
      * @param taskID
      */
      public static void moveDownTask(String projectId, int taskID){
    	  Task curTask=getProjectTaskByID(projectId,taskID);
    	  _moveDownTask(curTask);
      }
      private static void _moveDownTask(Task curTask){
          // Swaps with the next sibling; the last child stays where it is.
          Task nextTask=curTask.getNextBrotherTask();  
    	  if(null!=nextTask){
    		  curTask.moveAfter(nextTask);
    	  }
      }
      
    /**
     * 缩进(升级)任务(把自己这颗子树移到其前一个兄弟任务下)
     * @param projectId,taskID本次操作任务
     */
    public static void indentTaskByTaskID(String projectId, int taskID){
    	Task curTask=getProjectTaskByID(projectId,taskID);
    	// Indenting makes the previous sibling the new parent. The first child has none, so it
    	// stays in place.
    	Task previousTask=curTask.getPreviousBrotherTask();  
    	if(null!=previousTask){
    		// Goes through the same descendant and dependency checks as a manual reparent, so it
    		// can throw.
    		_setManualParentTask(curTask,previousTask);
    	}
    }

    
    /**
     * 取消缩进(降级)任务
     * @param projectId,taskID本次操作任务
     */
    public static void unIndentTaskByTaskID(String projectId, int taskID){
    	Map<String,Task> curTaskCache=getTasks4ProjectCache(projectId);
    	Task docRootTask=curTaskCache.get(GanttTaskUtil.ROOT_TASK_NAME);
    	Task curTask=curTaskCache.get("TaskID_" + taskID);
    	Task parentTask=curTask.getSupertask();    	
    	_unindentTask(docRootTask,curTask,parentTask);
    }
    private static void _unindentTask(Task docRootTask,Task curTask,Task parentTask){
    	// A direct child of the root is already at the top level and is left unchanged.
    	if(curTask.getSupertask().equals(docRootTask)){
    		return;
    	}
    	Task grandfatherTask=parentTask.getSupertask();
    	// The task is inserted under its grandparent, with the former parent passed as the
    	// position argument.
    	curTask.insert(grandfatherTask, parentTask);
    }
    /**
     * 生成任务依赖关系
     * @param projectId 用来定位任务缓存
     * @param selfTaskID 自己ID
     * @param relationTaskId 依赖对象
     */
    public static void buildDependeny(String projectId, int selfTaskID,int relationTaskId){
    	// Both ids are looked up in the registry; an unknown id yields null.
    	Task curTask=getProjectTaskByID(projectId,selfTaskID);
    	Task relationTask=getProjectTaskByID(projectId,relationTaskId);
    	_buildDependeny(projectId,curTask,relationTask);
    }
    /**
     * 生成任务依赖关系
     */
    private static void _buildDependeny(String projectId,Task curTask,Task relationTask){
    	//生成任务依赖
    	getTaskManagerInstance(projectId).getDependencyCollection().createDependency(curTask,relationTask,new FinishStartConstraintImpl());
    	// The dependency uses a finish-start constraint, with the self task as first argument and
    	// the related task as second.
    	log.debug("build dependence Relation,Task:"+curTask.getTaskID()+","+curTask.getName()+",dependence:"+relationTask.getTaskID()+","+relationTask.getName());
    }
    
    /**
     * 生成(失效)依赖关系
     * @param projectId 用来定位任务缓存
     * @param selfTaskID 自己ID
     * @param relationTaskId 依赖对象
     */
    public static void buildDisableDependant(String projectId, int selfTaskID,int relationTaskId){
    	Task curTask=getProjectTaskByID(projectId,selfTaskID);
    	Task relationTask=getProjectTaskByID(projectId,relationTaskId);
		_buildDisableDependant(curTask,relationTask);
    }
	/**
     * 生成(失效)依赖关系
     */
    private static void _buildDisableDependant(Task curTask,Task relationTask){
    	// Recorded on the task itself rather than in the manager's dependency collection;
    	// _getRelationTaskValue reads it back.
    	curTask.setDisabledDependant(relationTask);
    	log.debug("build Disabke dependence-Dependant Relation,Task:"+curTask.getTaskID()+","+curTask.getName()+",dependence:"+relationTask.getTaskID()+","+relationTask.getName());
    }
    /** 递归设置父级任务的是否完成，规则:
     * 所有的兄弟节点都为完成才能将父级任务标记为完成
     * 父级任务完成时，将其依赖关系置为失效
     * @param projectId 用来定位任务缓存
     * @param selfTaskID
     * @param isCompleted
     */
    public static void setParentTaskisCompleted(String projectId, int selfTaskID,boolean isCompleted){
    	// The loop below also sees this task, so the caller must already have set its own
    	// completion for the result to be right.
    	Task curTask=getProjectTaskByID(projectId,selfTaskID);
    	Task parent=curTask.getSupertask();
  	  if(null != parent){        
  		// Stops at the project root, which is never marked.
  		if(GanttTaskUtil.ROOT_TASK_NAME.equals(parent.getName())) return;// 不处理项目根节点
  		  Task[] brotherTasks=parent.getNestedTasks();
  		  // Set first, then withdrawn if a child is open: with children A done and B open, passing
  		  // true leaves the parent false, and that false is passed upward.
  		  parent.setCompleted(isCompleted);
  		  if(isCompleted)//先判断是否可以更新为true，如果有兄弟节点为false则无法更新
  		  {
  			for(Task brotherTask:brotherTasks){
  				if(!brotherTask.isCompleted()){
  					parent.setCompleted(false);
  					break;
  				}
  			}
  		  }
  		//获取被父级任务依赖的所有节点,并把关系置为失效
  		if(parent.isCompleted()){
  			// toArray takes a snapshot, so the clear below does not disturb the loop.
  			TaskDependency[] dependants = 	parent.getDependenciesAsDependant().toArray();
  			for (TaskDependency dependant : dependants) {
  				// Each dependee of the finished parent is kept as a disabled link, so
  				// getRelationTaskIdSet can still report it.
  				buildDisableDependant(projectId, parent.getTaskID(), dependant.getDependee().getTaskID());
			}
  			parent.getDependenciesAsDependant().clear();
  		}
  		 // Climbs one level per call with the parent's final state, until the root or a task with
  		 // no parent is reached.
  		 setParentTaskisCompleted(projectId, parent.getTaskID(), parent.isCompleted());
  	  }
    }

    /**
     * 将任务手工移动到目标任务下
     * @param projectId 用来定位任务缓存
     * @param taskID,parentTargetTaskID
     */
    public static void setManualParentTask(String projectId, int taskID,int parentTargetTaskID){
    	Task curTask=getProjectTaskByID(projectId,taskID);
    	Task parentTargetTask=getProjectTaskByID(projectId,parentTargetTaskID);
    	_setManualParentTask(curTask,parentTargetTask);
    }
    private static void _setManualParentTask(Task curTask,Task parentTargetTask){
        //判断目标任务是否是当前任务的子系任务
        List<Task> curSubTasks= findAllMysubTasks(curTask);
        if(curSubTasks.contains(parentTargetTask)){
        	throw new RuntimeException("目标为此任务的子系任务,不能设为该任务的父系任务");
        }
        // A task that already sits under the target is not moved, but the dependency check below
        // still runs and may throw.
        boolean isAlreadySon=false;
        Task[] parentSubTasks = parentTargetTask.getNestedTasks();
        for(Task psubTask:parentSubTasks){
        	if(psubTask.equals(curTask)){
        		isAlreadySon=true;
        		log.warn("自己(任务/"+curTask.getName()+")已是目标任务("+parentTargetTask.getName()+")的子任务");
        	    break;
        	}
        }
        //判断是否可以移动到目标任务下
    	checkCanMoveInTargetTask(curTask, parentTargetTask);
    	if(!isAlreadySon)
    	     curTask.move(parentTargetTask);
    }
    
    
    
    /**
     * 获取依赖关系字段,没有依赖关系则返回空
     * @param projectId
     * @param taskID
     * @return
     */
    public static Set<Integer> getRelationTaskIdSet(String projectId, int taskID){
    	// Never null; an empty set means no active and no remaining disabled dependencies.
    	Task curTask=getProjectTaskByID(projectId,taskID);
    	return _getRelationTaskValue(projectId,curTask);
    }
    
    /**
     * 根据taskID获取甘特图task
     * @param projectId
     * @param taskID
     * @return
     */
    static Task getProjectTaskByID(String projectId, int taskID){
    	// Package-private; null when the id is not registered.
    	Map<String,Task> curTaskCache = getTasks4ProjectCache(projectId);
    	Task curTask=curTaskCache.get("TaskID_" + taskID);
    	return curTask;
    }
   
    /**
     * 获取任务所依赖的任务ID集合，无有效依赖时取失效依赖
     * @param curTask
     * @return
     */
    private static Set<Integer> _getRelationTaskValue(String projectId, Task curTask){
    	Set<Integer> result=new HashSet<Integer>();
    	TaskDependencySlice dants = curTask.getDependenciesAsDependant();
		// Active dependencies take precedence; disabled ones are read only when none are active.
		if(null!=dants&&dants.toArray().length > 0 ){
			TaskDependency[] dependencies = dants.toArray();  
			for(TaskDependency dependency:dependencies){
				int deeTaskID=dependency.getDependee().getTaskID();
				result.add(deeTaskID);
			}
		}
		else/*没有任务依赖，也可能是任务依赖被置为失效，此时返回失效依赖*/
		{
			// This set belongs to the task and is changed in place below.
			Set<Task> disabledDependants = curTask.getDisabledDependants();
			Set<Task> noExistTasks=new HashSet<Task>();
			for (Task disabledDependantTask : disabledDependants) {
				int deeTaskID=disabledDependantTask.getTaskID();
				if(null!=getProjectTaskByID(projectId,deeTaskID))
				    result.add(deeTaskID);
				else/*任务缓存中已不存在的任务，需要从失效依赖中移除*/
				 noExistTasks.add(disabledDependantTask);
			}
			// Disabled links to tasks gone from the registry, such as ones removed by deleteTask,
			// are pruned so they are not reported again.
			if(noExistTasks.size()>0)
				 disabledDependants.removeAll(noExistTasks);
		}	
		return result;
    }
    /**
     * 移动之前的检查，不能移动时抛出异常
     * 移动后避免出现依赖环现象
     * 规则:sourceTask及其子系任务所依赖的对象中不能包含targetTask
     * */
    private static void checkCanMoveInTargetTask(Task sourceTask,Task targetTask){
    	//判断sourceTask以及其子系任务是否引用targetTask
    	Set<Task> forbiddenTasks=new HashSet<Task>();
    	// Dependees of the source come first; for example, if S depends on T, moving S under T
    	// throws.
    	TaskDependencySlice dants = sourceTask.getDependenciesAsDependant();
    	TaskDependency[] dependencies = dants.toArray();
		for(TaskDependency dependency:dependencies){
			Task deeTask=dependency.getDependee();
			forbiddenTasks.add(deeTask);
		}
		if(forbiddenTasks.contains(targetTask))
			throw new RuntimeException("Move into Task["+targetTask.getName()+"] will cause Looping by Task["+sourceTask.getName()+":"+sourceTask.getMyLevel()+"]");
		//子系任务
		List<Task> subTasks=findAllMysubTasks(sourceTask);
		// The forbidden set grows across all descendants, so after each subtask the check covers
		// every dependee gathered so far.
		for(Task subTask:subTasks){
			TaskDependencySlice subDants = subTask.getDependenciesAsDependant();
			TaskDependency[] subDependencies = subDants.toArray();
			for(TaskDependency subDependency:subDependencies){
				Task subDeeTask=subDependency.getDependee();
				forbiddenTasks.add(subDeeTask);
			}
			if(forbiddenTasks.contains(targetTask))
				throw new RuntimeException("Move into Task["+targetTask.getName()+"] will cause Looping by Task["+subTask.getName()+":"+subTask.getMyLevel()+"]");
		}
    }

    private static Set<Task> findAllMyPaternalTask(Task myself){
    	Set<Task> paternalTasks=new HashSet<Task>();
    	Task paternalTask=myself.getSupertask();
		if(null!=paternalTask&&!paternalTask.getName().startsWith("DOC")){
			paternalTasks.add(paternalTask);
			paternalTasks.addAll(findAllMyPaternalTask(paternalTask));
		}
		return paternalTasks;
    }
    
    
    /**
     * Pre-order: each child is followed by all of its descendants; the task itself is not
     * included.
     */
    private static List<Task> findAllMysubTasks(Task myself){
    	List<Task> subTasks=new ArrayList<Task>();
	    Task[] childTasks = myself.getNestedTasks();
	    for(Task child:childTasks){
	    	subTasks.add(child);
	    	subTasks.addAll(findAllMysubTasks(child));
	    }
    	return subTasks;
    }

    /**
     * 根据日期计算甘特组件使用的日历对象
     * @param time
     * @return
     */
    public static GanttCalendar calucateCalendarbyDate(Date time) {
        // Wraps the given date in the calendar object the task setters take.
        return CalendarFactory.createGanttCalendar(time);
    }
    /**
     * 创建TaskManager
     * @param gpCalendar
     * @return
     */
    private static TaskManager newTaskManager(final GPCalendarCalc gpCalendar) {
    	// The manager gets the given working-day calendar, no resource manager and null as its
    	// first argument.
    	return TaskManager.Access.newInstance(null, new TaskManagerConfig() {
    		
    	        public GPCalendarCalc getCalendar() {
    	        	return gpCalendar;
    	        }
    	      
    	        public TimeUnitStack getTimeUnitStack() {
    	          // A new time unit stack is built on every call.
    	          return new GPTimeUnitStack();
    	        }
    	      
    	        public HumanResourceManager getResourceManager() {
    	          return null;
    	        }
    	      }
    	    );
    }
}
