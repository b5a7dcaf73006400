package com.vellelia.yigo.mid.base;

import com.vellelia.distro.tech.bootsupport.starter.host.YigoHost;
import com.vellelia.yigo.meta.dataobject.MetaDataObject;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigo.struct.document.Document;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Stand-in for the host platform: the context a service, an initiator or a background task runs
 * in. It carries the session environment, the parameters of the call (case-insensitive keys), the
 * form, document and data object the call works on, and one database transaction: the database manager
 * is opened on the host's DataSource when first asked for, and whoever made the context commits or
 * rolls back and closes it (see {@link #close(boolean)}).
 */
public class DefaultContext implements IServiceContext {
    private final VE ve;
    private final Map<String, Object> paras = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private Document document;
    private MetaDataObject dataObject;
    private String formKey;
    private IDBManager dbManager;
    /** Every manager this context used, closed together at the end. */
    private final List<IDBManager> managers = new ArrayList<>();
    /** The thread that made the context; its transaction is that thread's alone. */
    private final Thread owner = Thread.currentThread();

    public DefaultContext() {
        this(Env.GUEST);
    }

    public DefaultContext(Env env) {
        this.ve = new VE(env);
    }

    /**
     * A context in the session and the database transaction of the parent, which commits or rolls
     * back; its parameters, form and document are its own.
     */
    public DefaultContext(DefaultContext parent) {
        this.ve = parent.ve;
        this.dbManager = parent.getDBManager();
    }

    @Override
    public VE getVE() {
        return ve;
    }

    public Env getEnv() {
        return ve.getEnv();
    }

    public Object getPara(String key) {
        return paras.get(key);
    }

    public void setPara(String key, Object value) {
        paras.put(key, value);
    }

    public Map<String, Object> getParas() {
        return paras;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    /**
     * The OID of the document the call works on, -1 without one.
     */
    public long getOID() {
        return document == null ? -1L : document.getOID();
    }

    public MetaDataObject getDataObject() {
        return dataObject;
    }

    public void setDataObject(MetaDataObject dataObject) {
        this.dataObject = dataObject;
    }

    public IDBManager getDBManager() {
        if (Thread.currentThread() != owner) {
            return YigoHost.openStatementDBManager();
        }
        if (dbManager == null) {
            try {
                setDBManager(YigoHost.openDBManager());
            } catch (Throwable e) {
                return ExceptionUtils.rethrow(e);
            }
        }
        return dbManager;
    }

    public void setDBManager(IDBManager dbManager) {
        this.dbManager = dbManager;
        if (!managers.contains(dbManager)) {
            managers.add(dbManager);
        }
    }

    public long applyNewOID() {
        return YigoHost.applyNewOID();
    }

    /**
     * Commits (or rolls back) and closes every database manager this context used.
     */
    public void close(boolean commit) throws Throwable {
        Throwable failure = null;
        for (IDBManager manager : managers) {
            try {
                if (commit) {
                    manager.commit();
                } else {
                    manager.rollback();
                }
            } catch (Throwable e) {
                failure = failure == null ? e : failure;
            } finally {
                manager.close();
            }
        }
        managers.clear();
        dbManager = null;
        if (failure != null) {
            throw failure;
        }
    }
}
