package com.vellelia.distro.tech.yigosupport.extension.cache;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yigo.struct.datatable.DataTable;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Stand-in for the host platform: results made from SQL queries, kept by query and parameters until
 * the cache is cleared.
 */
public class SqlQueryCache {
    private final Map<String, Object> results = new ConcurrentHashMap<>();

    /**
     * The kept result of that query, else runs it (in a context of its own), hands its rows to
     * loader and the loader's answer to finisher, and keeps what finisher answers.
     */
    @SuppressWarnings("unchecked")
    public <T> T basicQuery(String sql, Object[] params, Function<DataTable, T> loader, Function<T, T> finisher) {
        return (T) results.computeIfAbsent(sql + Arrays.deepToString(params), key -> finisher.apply(loader.apply(
                SessionUtils.processWithContext(null, ctx -> ctx.getDBManager().execPrepareQuery(sql, params)))));
    }

    public void clear() {
        results.clear();
    }
}
