/*
 * Holds an Elasticsearch client's connection, query and bulk settings. Each part starts as a
 * default instance, so the getters return non-null values unless a setter is given null.
 * Subclasses build on these three parts.
 */
package com.vellelia.yigoee.tech.data.es.client.config;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

public abstract class BaseESClientCfg implements Serializable {

    private ESConnectionCfg conn = new ESConnectionCfg();
    private ESQueryOption query = new ESQueryOption();
    private ESBulkCfg bulk = new ESBulkCfg();

    public BaseESClientCfg() {
    }

    /**
     * Round-trips the template through Java serialization, so the copy shares no objects with the
     * template and later changes to either side stay apart. Every nested config must be
     * serializable, and a null template makes the clone null, so the first getter call throws a
     * NullPointerException.
     */
    public BaseESClientCfg(BaseESClientCfg template) {
        BaseESClientCfg clone = SerializationUtils.clone(template);
        this.query = clone.getQuery();
        this.conn = clone.getConn();
        this.bulk = clone.getBulk();
    }

    public ESConnectionCfg getConn() {
        return conn;
    }

    public void setConn(ESConnectionCfg conn) {
        this.conn = conn;
    }

    public ESQueryOption getQuery() {
        return query;
    }

    public void setQuery(ESQueryOption queryOption) {
        this.query = queryOption;
    }

    public ESBulkCfg getBulk() {
        return bulk;
    }

    public void setBulk(ESBulkCfg bulkCfg) {
        this.bulk = bulkCfg;
    }
}
