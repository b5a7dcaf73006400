package com.vellelia.yigo.mid.base;

import com.vellelia.yigo.mid.session.ISessionInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform: the environment of a session, the user it belongs to, its client
 * id, the user's code and the values kept in the session. A call without a session runs in a guest
 * environment (user -1, the client id of the call if it has one). The stand-in's sessions belong to
 * no cluster (cluster id 0).
 */
public class Env implements ISessionInfo {
    public static final Env GUEST = new Env(-1L, "", "");

    private final long userID;
    private final String userName;
    private final String clientID;
    private final Map<String, Object> sessionParas = new ConcurrentHashMap<>();
    private String userCode = "";

    public Env(long userID, String userName, String clientID) {
        this.userID = userID;
        this.userName = userName;
        this.clientID = clientID;
    }

    public long getUserID() {
        return userID;
    }

    public String getUserName() {
        return userName;
    }

    public String getClientID() {
        return clientID;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public long getClusterid() {
        return 0L;
    }

    /**
     * The client mode; the stand-in knows one (0).
     */
    public int getMode() {
        return 0;
    }

    @Override
    public Map<String, Object> getSessionParas() {
        return sessionParas;
    }
}
