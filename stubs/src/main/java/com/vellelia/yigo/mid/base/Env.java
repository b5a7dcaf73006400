package com.vellelia.yigo.mid.base;

/**
 * Stand-in for the host platform: the environment of a session, the user it belongs to and its
 * client id, and the user's code. A call without a session runs in the guest environment (user -1,
 * no client id). The stand-in's sessions belong to no cluster (cluster id 0).
 */
public class Env {
    public static final Env GUEST = new Env(-1L, "", "");

    private final long userID;
    private final String userName;
    private final String clientID;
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
}
