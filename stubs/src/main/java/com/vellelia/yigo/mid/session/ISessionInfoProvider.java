package com.vellelia.yigo.mid.session;

/**
 * Stand-in for the host platform: where the sessions of a client mode are kept.
 */
public interface ISessionInfoProvider {
    ISessionInfoMap getSessionInfoMap();
}
