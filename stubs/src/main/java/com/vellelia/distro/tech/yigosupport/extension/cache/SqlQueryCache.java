package com.vellelia.distro.tech.yigosupport.extension.cache;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Stand-in for the host platform: values made from the rows of a query, kept until cleared.
 */
public class SqlQueryCache {
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    /**
     * The value kept for the query with those parameters; without one, the query runs (in a context
     * and transaction of its own), the loader makes a value of its rows, and the wrapper's answer
     * for it is kept.
     */
    @SuppressWarnings("unchecked")
    public <T> T basicQuery(String sql, Object[] args, Function<DataTable, T> loader, Function<T, T> wrapper) {
        String key = sql + Arrays.toString(args);
        Object value = values.get(key);
        if (value == null) {
            value = wrapper.apply(loader.apply(SessionUtils.processWithContext(null, ctx -> ctx.getDBManager().execPrepareQuery(sql, args))));
            values.put(key, value);
        }
        return (T) value;
    }

    public void clear() {
        values.clear();
    }
}
