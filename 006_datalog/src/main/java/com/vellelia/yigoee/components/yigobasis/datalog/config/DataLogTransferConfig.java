package com.vellelia.yigoee.components.yigobasis.datalog.config;

/**
 * 数据转储配置 (storage.transfer.*): whether logs are copied from the database to the log store
 * by a scheduled job, and that job's settings. Off unless enabled.
 */
public class DataLogTransferConfig {

	// 是否启用
	private boolean enabled;

	private JobConfig jobConfig = new JobConfig();

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public JobConfig getJobConfig() {
		return jobConfig;
	}

	public void setJobConfig(JobConfig jobConfig) {
		this.jobConfig = jobConfig;
	}

	/**
	 * 定时任务配置: runs every interval minutes and copies up to count logs per run, read dbRollQuerySize
	 * at a time.
	 */
	public static class JobConfig {

		// 执行间隔(分钟)
		private int interval = 5;

		// 每次转储条数
		private int count = 1000;

		// 每次查询条数
		private int dbRollQuerySize = 200;

		public int getInterval() {
			return interval;
		}

		public void setInterval(int interval) {
			this.interval = interval;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public int getDbRollQuerySize() {
			return dbRollQuerySize;
		}

		public void setDbRollQuerySize(int dbRollQuerySize) {
			this.dbRollQuerySize = dbRollQuerySize;
		}
	}
}
