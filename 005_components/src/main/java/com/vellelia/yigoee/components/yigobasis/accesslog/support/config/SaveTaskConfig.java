/*
 * Sizes for the access-log save pool, read by DefaultAsyncSaveAccessLog when it builds its
 * ThreadPoolExecutor.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.support.config;

/**
 * The thread pool that saves access logs asynchronously (storage.async.task.*).
 */
public class SaveTaskConfig {

    private int corePoolSize = 2;

    /**
     * Threads above the core size start only when the queue is full, because the pool uses a
     * bounded LinkedBlockingQueue.
     */
    private int maxPoolSize = 4;

    private int queueCapacity = 10000;

    public int getCorePoolSize() {
        return corePoolSize;
    }

    public void setCorePoolSize(int corePoolSize) {
        this.corePoolSize = corePoolSize;
    }

    public int getMaxPoolSize() {
        return maxPoolSize;
    }

    public void setMaxPoolSize(int maxPoolSize) {
        this.maxPoolSize = maxPoolSize;
    }

    public int getQueueCapacity() {
        return queueCapacity;
    }

    public void setQueueCapacity(int queueCapacity) {
        this.queueCapacity = queueCapacity;
    }
}
