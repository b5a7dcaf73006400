/*
 * Keeps function definitions from table YC_SC_Function_Stat in a shared cache, grouped into sets
 * under a key made of form key, operation type code and operation key. loadAndCacheData fills the
 * cache from the whole table once, under a named lock. acquireFunction serves one group and, on a
 * miss, loads it with a filtered query and stores it. registerFunction adds one definition to its
 * group at runtime. All three build keys through buildCacheKey, so a group written by one of them
 * is found by the others.
 */
package com.vellelia.yigoee.prod.components.security.request.prepare;

import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.SessionUtils;
import com.vellelia.yes.tools.lock.ILock;
import com.vellelia.yes.tools.lock.LockFactory;
import com.vellelia.yigo.cache.CacheFactory;
import com.vellelia.yigo.cache.ICache;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.datatable.DataTable;
import com.vellelia.yigoee.prod.components.security.def.FunctionDef;
import com.vellelia.yigoee.prod.components.security.def.FunctionType;
import com.vellelia.yigoee.prod.components.security.def.OptType;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

public class FunctionCache {

    /**
     * One cache, named after this class, for all callers; each value is the set of definitions for
     * one buildCacheKey key.
     */
    private static final ICache<Set<FunctionDef>> cache = CacheFactory.getInstance().createCache(FunctionCache.class.getName());

    private static final ILock lock = LockFactory.getInstance();


    /**
     * 加载数据
     */
    public static void loadAndCacheData() {
        // The bulk load runs only while the cache is empty. Any earlier put from acquireFunction
        // or registerFunction therefore stops the full table from being loaded.
        if (cache.isEmpty()) {
            boolean acquireLock = lock.lock(FunctionCache.class.getName());
            try {
                // A second check after locking, because another caller may have filled the cache
                // between the first check and the lock.
                if (acquireLock && cache.isEmpty() /*再次确认*/) {
                    SessionUtils.processWithContext(null, ctx -> {
                        IDBManager dbManager = ctx.getDBManager();
                        String sql = "SELECT form_name, name, function_type, params, form_key, sys_opt_type, sys_opt FROM YC_SC_Function_Stat";

                        DataTable dataTable = dbManager.execQuery(sql);
                        for (int i = 0; i < dataTable.size(); i++) {
                            String formName = dataTable.getString(i, "form_name");
                            String functionName = dataTable.getString(i, "name");
                            String params = dataTable.getString(i, "params");
                            Integer functionTypeCode = dataTable.getInt(i, "function_type");
                            String formKey = dataTable.getString(i, "form_key");
                            Integer optType = dataTable.getInt(i, "sys_opt_type");
                            String sysOpt = dataTable.getString(i, "sys_opt");
                            FunctionType functionType = FunctionType.getByCode(functionTypeCode);
                            FunctionDef functionDef = new FunctionDef(formKey, formName, functionName, params, functionType);
                            // The key uses the raw sys_opt_type integer, which is the same code
                            // acquireFunction takes from OptType.getCode. For example, form key
                            // "F1", type 3 and operation "Save" give "F1-3-Save".
                            String cacheKey = buildCacheKey(formKey, optType, sysOpt);
                            // Rows that share a key go into one set. A HashSet drops a row whose
                            // FunctionDef is equal to one already added.
                            Set<FunctionDef> functionDefs = computeIfAbsent(cache, cacheKey, k -> new HashSet<>());
                            functionDefs.add(functionDef);
                        }
                        return null;
                    });
                }
            } finally {
                lock.unlock(FunctionCache.class.getName());
            }
        }
    }


    /**
     * Loads the rows for a single key. Every row matches formKey, so the argument is used as the
     * form key and the column is not read. No matching rows gives an empty set.
     */
    private static Set<FunctionDef> loadFromDb(String formKey,
                                               OptType type,
                                               String sysOpt) {
        return SessionUtils.processWithContext(null, ctx -> {
            IDBManager dbManager = ctx.getDBManager();
            String sql = "SELECT form_name, name, function_type, params, form_key, sys_opt_type, sys_opt FROM YC_SC_Function_Stat " +
                    "where form_key = ? and sys_opt_type = ? and sys_opt = ?";

            DataTable dataTable = dbManager.execPrepareQuery(sql, formKey, type.getCode(), sysOpt);
            HashSet<FunctionDef> result = new HashSet<>();
            for (int i = 0; i < dataTable.size(); i++) {
                String formName = dataTable.getString(i, "form_name");
                String functionName = dataTable.getString(i, "name");
                String params = dataTable.getString(i, "params");
                Integer functionTypeCode = dataTable.getInt(i, "function_type");
                FunctionType functionType = FunctionType.getByCode(functionTypeCode);
                FunctionDef functionDef = new FunctionDef(formKey, formName, functionName, params, functionType);
                result.add(functionDef);
            }
            return result;
        });
    }

    /**
     * Joins the three parts with "-". By string concatenation a null part becomes "null", so
     * (null, 2, "x") gives "null-2-x".
     */
    private static String buildCacheKey(String formKey, Integer optType, String sysOpt) {
        return formKey + "-" + optType + "-" + sysOpt;
    }

    /**
     * An empty set from loadFromDb is stored too, because it is not null. A later call with the
     * same key then hits the cache and does not query again.
     */
    public static Set<FunctionDef> acquireFunction(String formKey,
                                                   OptType type,
                                                   String sysOpt) {
        String cacheKey = buildCacheKey(formKey, type.getCode(), sysOpt);
        //2.输入值计算一个键, 判断这个键是否存在
        if (cache.get(cacheKey) == null) {
            //3.未命中, 執行原方法, 拿到結果值
             Set<FunctionDef> functionDefs = loadFromDb(formKey, type, sysOpt);
            //4.將鍵值對存起來
            cache.put(cacheKey, functionDefs);
        }
        //5.命中, 直接返回結果值
        return cache.get(cacheKey);
    }

    /**
     * 注册新的函数
     *
     * @param function 函数定义
     */
    public static void registerFunction(FunctionDef function) {
        String formKey = function.getFormKey();
        // The definition must carry an event with a type and a source; without an event this line
        // throws a NullPointerException.
        Integer optTypeCode = function.getEvent().getType().getCode();
        String sysOpt = function.getEvent().getSource().getKey();
        String key = buildCacheKey(formKey, optTypeCode, sysOpt);
        Set<FunctionDef> functionDefs = computeIfAbsent(cache, key, k -> new HashSet<>());
        functionDefs.add(function);
    }


    /**
     * Works like Map.computeIfAbsent for an ICache. It returns the cached value if there is one,
     * otherwise the new value after storing it. If the mapping function returns null, nothing is
     * stored and null is returned.
     */
    private static <V> V computeIfAbsent(ICache<V> cache, String key,
                                         Function<String, ? extends V> mappingFunction) {
        // Fails on a null mapping function even when the key is already cached.
        Objects.requireNonNull(mappingFunction);
        V v, newValue;
        if ((v = cache.get(key)) == null) {
            if ((newValue = mappingFunction.apply(key)) != null) {
                cache.put(key, newValue);
                return newValue;
            }
        }

        return v;
    }

}
