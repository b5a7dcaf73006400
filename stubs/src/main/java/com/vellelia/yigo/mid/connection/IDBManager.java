package com.vellelia.yigo.mid.connection;

import com.vellelia.yigo.struct.datatable.DataTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

/**
 * Stand-in for the host platform: runs SQL with parameters on one JDBC connection inside one
 * transaction. A query answers a DataTable positioned on its first row.
 */
public interface IDBManager {
    DataTable execPrepareQuery(String sql, List<?> args) throws Throwable;

    DataTable execPrepareQuery(String sql, Object... args) throws Throwable;

    default DataTable execQuery(String sql) throws Throwable {
        return execPrepareQuery(sql, List.of());
    }

    int execPrepareUpdate(String sql, Object... args) throws Throwable;

    int execUpdate(String sql) throws Throwable;

    /**
     * A statement on this manager's connection; the caller closes it.
     */
    PreparedStatement preparedUpdateStatement(String sql) throws Throwable;

    Connection getConnection();

    void commit() throws Throwable;

    void rollback() throws Throwable;

    void close();
}
