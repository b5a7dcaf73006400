/*
 * Moves data-change logs on a schedule and removes logs already moved. registerTransferJob
 * schedules the nested Quartz job from the static configuration, which setTransferConfig must
 * supply first. Each run pages through the source logs and saves them one at a time through
 * DataLogDBIOProxy, using DataLogTransferCache's last-run timestamp to skip runs that fell too far
 * behind. clearTransferDataLogs deletes the given detail rows and then any head rows left with no
 * details.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.transfer;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.AdditionalSchedulerUtil;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yes.mid.parameterizedsql.SqlString;
import com.vellelia.yes.mid.parameterizedsql.SqlStringUtil;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigoee.components.yigobasis.datalog.api.proxy.DataLogDBIOProxy;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.BasicDataLog;
import com.vellelia.yigoee.components.yigobasis.datalog.api.stuct.DataLogQueryCondition;
import com.vellelia.yigoee.components.yigobasis.datalog.config.DataLogTransferConfig;
import com.vellelia.yigoee.components.yigobasis.datalog.util.DataLogUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志转换工具
 *
 */
public class DataLogTransfer {
	
	/**
	 * 日志记录器
	 */
	private static final Logger logger = LoggerFactory.getLogger(DataLogTransfer.class);
	
	
	/**
	 * 转换配置
	 */
	private static DataLogTransferConfig transferConfig;
	
	/**
	 * 注册日志转移定时任务
	 * 
	 */
	public static void registerTransferJob() {
		try {
			// A disabled config returns early and leaves any job registered earlier in place.
			if(!transferConfig.isEnabled()) {
				return;
			}
			DataLogTransferConfig.JobConfig jobConfig = transferConfig.getJobConfig();
			String jobName = "DATA_LOG_Transfer_JOB";
			String groupName = DataTransferJob.class.getName();
			String cron = String.format("0 */%s * * * ?", jobConfig.getInterval());
		    // Deleting first lets a repeated registration replace the old schedule with the
		    // current interval.
		    AdditionalSchedulerUtil.deleteJob(jobName, groupName);
			AdditionalSchedulerUtil.registerJob(jobName, groupName, DataTransferJob.class, cron);
		}catch (Exception e) {
			ExceptionUtils.rethrow(e);
		}
	}
	
	
	/**
	 * 清理已转换的日志数据
	 * 
	 */
	public static synchronized void clearTransferDataLogs(List<String> ids) {
		// synchronized, so calls within this JVM run one at a time; any failure, including a
		// malformed id, is logged and not thrown.
		if(ids == null || ids.isEmpty()) {
			return;
		}
		try {
			Set<Long> dataLogIds = new HashSet<Long>(); 
			Set<Long> dataLogDetailIds = new HashSet<Long>(); 
			for (String id : ids) {
				// Each id has the form headId_detailId; the sets merge head ids shared by several
				// details.
				String[] arr = id.split("_");
				dataLogIds.add(Long.parseLong(arr[0]));
				dataLogDetailIds.add(Long.parseLong(arr[1]));
			}
			SessionUtils.processWithContext(null, ctx -> {
				SqlString paras;
				paras = SqlStringUtil.genMultiParameters(StringUtils.join(dataLogDetailIds, ","));
				ctx.getDBManager().execPrepareUpdate("DELETE FROM ybs_datalogdetail WHERE OID IN(" + paras.getSql() + ")", paras.getParameters());
				paras = SqlStringUtil.genMultiParameters(StringUtils.join(dataLogIds, ","));
				// Example: ids 1_10, 1_11 and 2_20 delete details 10, 11 and 20; if head 1 still
				// has detail 12, the query returns SOID 1, which is dropped from doneLogIds, so
				// only head 2 is deleted.
				DataTable countDT = ctx.getDBManager().execPrepareQuery("SELECT COUNT(1) logCount,SOID  FROM ybs_datalogdetail WHERE SOID IN (" + paras.getSql() + ") GROUP BY SOID having COUNT(1)>0",paras.getParameters());
				Set<Long> doneLogIds = new HashSet<Long>(dataLogIds);
				if(countDT != null && countDT.size() > 0) {
					countDT.beforeFirst();
					while (countDT.next()) {
						long logID = countDT.getLong("SOID");
						doneLogIds.remove(logID);
					}
				}
				if(doneLogIds.size()>0) {
					paras = SqlStringUtil.genMultiParameters(StringUtils.join(doneLogIds, ","));
					ctx.getDBManager().execPrepareUpdate("DELETE FROM ybs_dataloghead WHERE OID IN(" + paras.getSql() + ")", paras.getParameters());
				}
				return null;
			});
		}catch (Throwable e) {
			logger.error(e.getMessage(),e);
		}
    	
    }
	
	
	
	/**
	 * 定时任务执行类
	 * 
	 *
	 */
	@DisallowConcurrentExecution
	public static class DataTransferJob implements Job {

		@Override
		public void execute(JobExecutionContext jobExecutionContext) {
			if(!transferConfig.isEnabled()) {
				return;
			}
			
			DataLogTransferConfig.JobConfig jobConfig = transferConfig.getJobConfig();
			
			if(!checkAlive(jobConfig.getInterval())) {
				return;
			}
			
			DataLogQueryCondition queryCondition = new DataLogQueryCondition();
			int count = jobConfig.getCount();
			int dbRollQuerySize = jobConfig.getDbRollQuerySize();
			// Integer division caps a run at batch times dbRollQuerySize logs: a count of 1000
			// with size 300 gives 3 pages, up to 900 logs, and a count below the page size gives
			// none.
			int batch = count/dbRollQuerySize;
			for (int i = 0; i < batch; i++) {
				queryCondition.setStartRow(i*dbRollQuerySize);
				queryCondition.setPageSize(dbRollQuerySize);
				List<BasicDataLog> dataLogs = DataLogUtil.queryLogsSourceDB(queryCondition);
				// An empty page ends the run and stamps the last-run time that checkAlive compares
				// against.
				if(dataLogs == null || dataLogs.isEmpty()) {
					DataLogTransferCache.refreshLastTime();
					break;
				}
				transfer(dataLogs);
			}
			
		}

		
		/**
		 * 检查任务健康度
		 */
		private boolean checkAlive(int interval) {
			Long lastTime = DataLogTransferCache.getLastTime();
			if(lastTime == null) {
				return true;
			}
			
			long currentTimestamp = System.currentTimeMillis();
			// Example: interval 5 gives 300000 ms; a gap above 310000 ms since the stamp counts as
			// stalled, so the stamp is reset to now and this run is skipped.
			int intervalMs = interval*60*1000;
			int diff = TypeConvertor.toInteger(currentTimestamp - lastTime);
			if(diff > intervalMs+10000) {
				logger.warn("数据修改日志转换存储定时任务失去响应,时长:{}s,等待下次调度",diff/1000);
				DataLogTransferCache.refreshLastTime();
				return false;
			}
			return true;
		}
		
		
		/**
		 * 日志数据转换
		 */
		private void transfer(List<BasicDataLog> dataLogs) {
			for (BasicDataLog dataLog : dataLogs) {
				try {
					// Each log is saved on its own, so one failure is logged and the rest of the
					// page still goes through.
					DataLogDBIOProxy.getInstance().saveLog(dataLog);
				}catch (Throwable e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		
	}


	/**
	 * 设置转换配置
	 */
	public static void setTransferConfig(DataLogTransferConfig transferConfig) {
		// Must be called before registerTransferJob or any job run, since both read this field
		// directly.
		DataLogTransfer.transferConfig = transferConfig;
	}
	
}
