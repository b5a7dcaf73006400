/*
 * Default sizes for the data-log save pool: two core threads, up to four, a 10000-entry queue and
 * 60 seconds of keep-alive.
 */
package com.vellelia.yigoee.components.yigobasis.datalog.config;

/**
 * 异步保存线程池配置: the pool DataLogSaveTask saves logs with (keep-alive in seconds).
 */
public class DataLogTaskConfig {

	private int corePoolSize = 2;

	private int maximumPoolSize = 4;

	/**
	 * A plain count of seconds; this class applies no unit itself.
	 */
	private long keepAliveTime = 60;

	private int queueSize = 10000;

	public int getCorePoolSize() {
		return corePoolSize;
	}

	public void setCorePoolSize(int corePoolSize) {
		this.corePoolSize = corePoolSize;
	}

	public int getMaximumPoolSize() {
		return maximumPoolSize;
	}

	public void setMaximumPoolSize(int maximumPoolSize) {
		this.maximumPoolSize = maximumPoolSize;
	}

	public long getKeepAliveTime() {
		return keepAliveTime;
	}

	public void setKeepAliveTime(long keepAliveTime) {
		this.keepAliveTime = keepAliveTime;
	}

	public int getQueueSize() {
		return queueSize;
	}

	public void setQueueSize(int queueSize) {
		this.queueSize = queueSize;
	}
}
