/*
 * Connection settings that BKESClient.build turns into a REST client. Every host becomes one node,
 * both timeouts are applied to each request, and a user name that is not empty switches on basic
 * authentication with the password.
 */
package com.vellelia.yigoee.tech.data.es.client.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ESConnectionCfg implements Serializable {
    /** 节点地址, 如 http://host:9200 */
    private List<String> hosts = new ArrayList<>();
    /**
     * When this is null or empty, no credentials are set and the password is ignored.
     */
    private String username;
    private String password;
    /** 连接超时, 单位: 毫秒 */
    private int connectTimeoutMillis = 5000;
    /** 读取超时, 单位: 毫秒 */
    private int socketTimeoutMillis = 60000;

    public List<String> getHosts() {
        return hosts;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The value goes to the HTTP client's request config, so 5000 waits up to five seconds for a
     * connection.
     */
    public int getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    public void setConnectTimeoutMillis(int connectTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
    }

    /**
     * This also bounds how long a search or bulk call waits for data; 60000 is one minute.
     */
    public int getSocketTimeoutMillis() {
        return socketTimeoutMillis;
    }

    public void setSocketTimeoutMillis(int socketTimeoutMillis) {
        this.socketTimeoutMillis = socketTimeoutMillis;
    }
}
