package com.vellelia.yigoee.components.yigobasis.accesslog.support.config;

/**
 * Asynchronous saving is off unless storage.async.enabled is true, the same property that creates
 * the async saver; the task config has defaults. setTask stores null as is.
 */
public class AsyncConfig {

    private boolean enabled;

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
