package com.vellelia.distro.tech.bootsupport.starter.host;

import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.ColumnInfo;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigo.struct.datatable.DataTableMetaData;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Stand-in for the host platform: the IDBManager on one JDBC connection, logging each statement at
 * the level it is given. A query answers a DataTable whose columns are the result's labels.
 */
public class JdbcDBManager implements IDBManager {
    private static final Logger log = LoggerFactory.getLogger(JdbcDBManager.class);

    private final Connection connection;
    private final Level sqlLevel;

    public JdbcDBManager(Connection connection, Level sqlLevel, boolean transactional, boolean readOnly) throws SQLException {
        this.connection = connection;
        this.sqlLevel = sqlLevel;
        connection.setAutoCommit(!transactional);
        connection.setReadOnly(readOnly);
    }

    private PreparedStatement prepare(String sql, List<?> args) throws SQLException {
        switch (sqlLevel) {
            case TRACE:
                log.trace("{} {}", sql, args);
                break;
            case DEBUG:
                log.debug("{} {}", sql, args);
                break;
            default:
                log.info("{} {}", sql, args);
        }
        PreparedStatement ps = connection.prepareStatement(sql);
        for (int i = 0; i < args.size(); i++) {
            Object arg = args.get(i);
            if (arg instanceof Date && !(arg instanceof java.sql.Date)) {
                ps.setTimestamp(i + 1, new Timestamp(((Date) arg).getTime()));
            } else {
                ps.setObject(i + 1, arg);
            }
        }
        return ps;
    }

    @Override
    public DataTable execPrepareQuery(String sql, List<?> args) throws Throwable {
        try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData rsMeta = rs.getMetaData();
            DataTableMetaData meta = new DataTableMetaData();
            for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
                meta.addColumn(new ColumnInfo(rsMeta.getColumnLabel(i), DataTypes.ANY));
            }
            DataTable table = new DataTable(meta);
            while (rs.next()) {
                table.append();
                for (int i = 1; i <= rsMeta.getColumnCount(); i++) {
                    table.setObject(i - 1, rs.getObject(i));
                }
                table.setState(table.size() - 1, DataTable.NORMAL);
            }
            table.first();
            return table;
        }
    }

    @Override
    public DataTable execPrepareQuery(String sql, Object... args) throws Throwable {
        return execPrepareQuery(sql, Arrays.asList(args));
    }

    @Override
    public int execPrepareUpdate(String sql, Object... args) throws Throwable {
        try (PreparedStatement ps = prepare(sql, Arrays.asList(args))) {
            return ps.executeUpdate();
        }
    }

    @Override
    public int execUpdate(String sql) throws Throwable {
        return execPrepareUpdate(sql);
    }

    @Override
    public PreparedStatement preparedUpdateStatement(String sql) throws Throwable {
        return prepare(sql, List.of());
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public void commit() throws Throwable {
        if (!connection.getAutoCommit()) {
            connection.commit();
        }
    }

    @Override
    public void rollback() throws Throwable {
        if (!connection.getAutoCommit()) {
            connection.rollback();
        }
    }

    @Override
    public void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            log.warn("Closing a connection failed", e);
        }
    }
}
