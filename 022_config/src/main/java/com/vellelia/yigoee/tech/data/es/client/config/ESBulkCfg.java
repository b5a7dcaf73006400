/*
 * Batching limits for bulk writes, passed by BKESClient.build to the BulkProcessor. By default a
 * batch goes out at 1000 requests, 5 MB or 5 seconds, whichever is reached first, with one batch
 * in flight at a time.
 */
package com.vellelia.yigoee.tech.data.es.client.config;

import java.io.Serializable;

public class ESBulkCfg implements Serializable {
    /** 每批最多的请求数 */
    private int bulkActions = 1000;
    /** 每批最大的数据量, 单位: MB */
    private long bulkSizeMb = 5;
    /** 定时提交的间隔, 单位: 秒 */
    private long flushIntervalSeconds = 5;
    /** 并发提交的批数 */
    private int concurrentRequests = 1;

    public int getBulkActions() {
        return bulkActions;
    }

    public void setBulkActions(int bulkActions) {
        this.bulkActions = bulkActions;
    }

    public long getBulkSizeMb() {
        return bulkSizeMb;
    }

    /**
     * The value is converted with ByteSizeUnit.MB, so 5 means 5 × 1024 × 1024 bytes.
     */
    public void setBulkSizeMb(long bulkSizeMb) {
        this.bulkSizeMb = bulkSizeMb;
    }

    public long getFlushIntervalSeconds() {
        return flushIntervalSeconds;
    }

    public void setFlushIntervalSeconds(long flushIntervalSeconds) {
        this.flushIntervalSeconds = flushIntervalSeconds;
    }

    public int getConcurrentRequests() {
        return concurrentRequests;
    }

    public void setConcurrentRequests(int concurrentRequests) {
        this.concurrentRequests = concurrentRequests;
    }
}
