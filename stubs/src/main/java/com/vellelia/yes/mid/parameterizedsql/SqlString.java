package com.vellelia.yes.mid.parameterizedsql;

import java.util.List;

/**
 * Stand-in for the host platform: a piece of SQL with "?" placeholders and their parameters, in
 * order.
 */
public class SqlString {
    private final String sql;
    private final List<Object> parameterList;

    public SqlString(String sql, List<Object> parameterList) {
        this.sql = sql;
        this.parameterList = parameterList;
    }

    public String getSql() {
        return sql;
    }

    public List<Object> getParameterList() {
        return parameterList;
    }

    public Object[] getParameters() {
        return parameterList.toArray();
    }
}
