/*
 * Holds per-query settings: a search wait time that defaults to 60 seconds and a cap on response
 * body size that defaults to 100 MB. The setters store any value without checks.
 */
package com.vellelia.yigoee.tech.data.es.client.config;

import java.io.Serializable;

public class ESQueryOption implements Serializable {
    /**
     * 100 * 1048576 = 104,857,600 bytes, well within the int range.
     */
    private final int DEFAULT_RESPONSE_BODY_LIMIT = 100 * 1048576;//100MB
    /**查询的等待时间,单位:秒,默认为一分钟**/
    private long searchTimeoutSeconds;
    /**
     * Response size cap in bytes; being an int, it cannot go above about 2 GB.
     */
    private int responseBodyLimit;

    public ESQueryOption() {
        this.searchTimeoutSeconds = 60L;
        this.responseBodyLimit = DEFAULT_RESPONSE_BODY_LIMIT;
    }

    public long getSearchTimeoutSeconds() {
        return searchTimeoutSeconds;
    }

    public void setSearchTimeoutSeconds(long searchTimeoutSeconds) {
        this.searchTimeoutSeconds = searchTimeoutSeconds;
    }

    public int getResponseBodyLimit() {
        return responseBodyLimit;
    }

    public void setResponseBodyLimit(int responseBodyLimit) {
        this.responseBodyLimit = responseBodyLimit;
    }
}
