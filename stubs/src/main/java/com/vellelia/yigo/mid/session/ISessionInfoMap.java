package com.vellelia.yigo.mid.session;

/**
 * Stand-in for the host platform: the open sessions by client id.
 */
public interface ISessionInfoMap {
    boolean contains(String clientID);

    ISessionInfo get(String clientID);
}
