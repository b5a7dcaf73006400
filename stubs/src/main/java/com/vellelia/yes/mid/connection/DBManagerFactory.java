package com.vellelia.yes.mid.connection;

import com.vellelia.distro.tech.bootsupport.starter.host.JdbcDBManager;
import com.vellelia.yigo.mid.connection.IDBManager;

import java.sql.DriverManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.event.Level;

/**
 * Stand-in for the host platform: opens a database manager on a connection of its own to the
 * database a profile names, each statement committed as it runs.
 */
public class DBManagerFactory {
    public IDBManager getDBManager(ConnectionProfile profile) throws Throwable {
        if (StringUtils.isNotBlank(profile.getDriver())) {
            Class.forName(profile.getDriver());
        }
        return new JdbcDBManager(DriverManager.getConnection(profile.getURL(), profile.getUser(), profile.getPassword()), Level.DEBUG, false, false);
    }
}
