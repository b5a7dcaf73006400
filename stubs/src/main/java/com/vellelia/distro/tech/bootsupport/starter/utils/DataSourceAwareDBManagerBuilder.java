package com.vellelia.distro.tech.bootsupport.starter.utils;

import com.vellelia.distro.tech.bootsupport.starter.host.JdbcDBManager;
import com.vellelia.yigo.mid.connection.IDBManager;

import javax.sql.DataSource;

import org.slf4j.event.Level;

/**
 * Stand-in for the host platform: opens a database manager on a connection from a DataSource of
 * the caller's own, logging its SQL at the given level.
 */
public class DataSourceAwareDBManagerBuilder {
    public static IDBManager getDBManager(int dbType, DataSource dataSource, Level sqlLevel, boolean transactional, boolean readOnly) throws Throwable {
        return new JdbcDBManager(dataSource.getConnection(), sqlLevel, transactional, readOnly);
    }
}
