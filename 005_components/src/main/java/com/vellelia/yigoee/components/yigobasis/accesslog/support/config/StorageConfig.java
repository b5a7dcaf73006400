package com.vellelia.yigoee.components.yigobasis.accesslog.support.config;

/**
 * Each instance starts with its own AsyncConfig unless setAsync replaces it.
 */
public class StorageConfig {
    private AsyncConfig async = new AsyncConfig();


    public AsyncConfig getAsync() {
        return async;
    }

    public void setAsync(AsyncConfig async) {
        this.async = async;
    }
}
