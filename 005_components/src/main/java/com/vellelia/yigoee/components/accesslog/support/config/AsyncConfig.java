/*
 * Async storage settings. Asynchronous saving is on by default and a SaveTaskConfig is created up
 * front, so getTask is non-null unless setTask is given null.
 */
package com.vellelia.yigoee.components.accesslog.support.config;

/**
 * 异步设置
 */
public class AsyncConfig {
    /**
     * 是否开启异步
     */
    private boolean enabled = true;

    /**
     * 异步任务设置
     */
    private SaveTaskConfig task = new SaveTaskConfig();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SaveTaskConfig getTask() {
        return task;
    }

    public void setTask(SaveTaskConfig task) {
        this.task = task;
    }
}
