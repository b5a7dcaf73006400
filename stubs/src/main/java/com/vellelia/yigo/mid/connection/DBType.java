package com.vellelia.yigo.mid.connection;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the host platform: database type codes, parsed from the JDBC sub-protocol name
 * (DBTypeUtils.getDBType); an unknown name gives -1.
 */
public class DBType {
    public static final int MYSQL = 0;
    public static final int H2 = 1;
    public static final int ORACLE = 2;
    public static final int SQLSERVER = 3;
    public static final int POSTGRESQL = 4;

    private static final List<String> NAMES = Arrays.asList("mysql", "h2", "oracle", "sqlserver", "postgresql");

    public static int parse(String name) {
        return name == null ? -1 : NAMES.indexOf(name.toLowerCase());
    }
}
