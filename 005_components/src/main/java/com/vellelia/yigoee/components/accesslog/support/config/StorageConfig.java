/*
 * A storage settings wrapper whose only member is an AsyncConfig, created with its defaults unless
 * replaced.
 */
package com.vellelia.yigoee.components.accesslog.support.config;

/**
 * 存储设置
 */
public class StorageConfig {

    /**
     * 异步设置
     */
    private AsyncConfig async = new AsyncConfig();

    public AsyncConfig getAsync() {
        return async;
    }

    public void setAsync(AsyncConfig async) {
        this.async = async;
    }
}
