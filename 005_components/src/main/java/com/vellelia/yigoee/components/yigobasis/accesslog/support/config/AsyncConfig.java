package com.vellelia.yigoee.components.yigobasis.accesslog.support.config;

/**
 * Asynchronous saving is on by default with a default task config. setTask stores null as is.
 */
public class AsyncConfig {

    private boolean enabled = true;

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
