package com.vellelia.distro.tech.commons.basis.jdbc;

import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Stand-in for the host platform: the database type and the JDBC driver of a JDBC URL.
 */
public class DBTypeUtils {
    /**
     * The sub-protocol: "h2" for "jdbc:h2:mem:x".
     */
    public static String getDBType(String url) {
        return url.split(":")[1];
    }

    /**
     * The class of the registered driver that accepts the URL.
     */
    public static String getDBDriver(String url) {
        try {
            return DriverManager.getDriver(url).getClass().getName();
        } catch (SQLException e) {
            throw new IllegalArgumentException("No JDBC driver for " + url, e);
        }
    }
}
