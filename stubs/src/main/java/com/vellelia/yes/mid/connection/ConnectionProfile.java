package com.vellelia.yes.mid.connection;

/**
 * Stand-in for the host platform: how to reach a database (type code, JDBC driver, URL, user and
 * password).
 */
public class ConnectionProfile {
    private int dbType;
    private String driver;
    private String url;
    private String user;
    private String password;

    public int getDBType() {
        return dbType;
    }

    public void setDBType(int dbType) {
        this.dbType = dbType;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
