package com.vellelia.distro.tech.bootsupport.starter.host;

import com.vellelia.yigo.mid.base.Env;
import com.vellelia.yigo.mid.connection.IDBManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.sql.DataSource;

import org.slf4j.event.Level;

/**
 * Stand-in for the host platform: what the host keeps for the whole process, set by the start
 * (YigoHostAutoConfiguration): the Spring DataSource, the data folder for stored files and
 * attachments, the sessions by client id, and the OID counter (seeded from the clock, so OIDs stay
 * unique across restarts).
 */
public final class YigoHost {
    private static volatile DataSource dataSource;
    private static volatile File dataFolder = new File("yigo-data");
    private static final Map<String, Env> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicLong OIDS = new AtomicLong(System.currentTimeMillis() * 1000L);

    private YigoHost() {
    }

    static void start(DataSource hostDataSource, File hostDataFolder) {
        dataSource = hostDataSource;
        dataFolder = hostDataFolder;
    }

    static boolean hasDataSource() {
        return dataSource != null;
    }

    /**
     * A new database manager (one connection, one transaction) on the host's DataSource.
     */
    public static IDBManager openDBManager() throws Throwable {
        if (dataSource == null) {
            throw new IllegalStateException("The host has no DataSource: set spring.datasource.url");
        }
        return new JdbcDBManager(dataSource.getConnection(), Level.DEBUG, true, false);
    }

    /**
     * A database manager for the work a context hands to another thread: each call runs on a
     * connection of its own, committed at once.
     */
    public static IDBManager openStatementDBManager() {
        return (IDBManager) Proxy.newProxyInstance(IDBManager.class.getClassLoader(), new Class<?>[]{IDBManager.class}, (proxy, method, args) -> {
            try (Connection connection = dataSource.getConnection()) {
                return method.invoke(new JdbcDBManager(connection, Level.DEBUG, false, false), args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    public static long applyNewOID() {
        return OIDS.incrementAndGet();
    }

    public static File getDataFolder() {
        return dataFolder;
    }

    /**
     * The environment of the session with that client id, a guest environment (with that client
     * id) for none.
     */
    public static Env getSession(String clientID) {
        return clientID == null ? Env.GUEST : SESSIONS.getOrDefault(clientID, new Env(-1L, "", clientID));
    }

    /**
     * The open sessions by client id.
     */
    public static Map<String, Env> getSessions() {
        return Collections.unmodifiableMap(SESSIONS);
    }

    static void addSession(Env env) {
        SESSIONS.put(env.getClientID(), env);
    }
}
