package com.vellelia.yigo.mid.session;

import java.util.Map;

/**
 * Stand-in for the host platform: an open session, with the values kept in it.
 */
public interface ISessionInfo {
    Map<String, Object> getSessionParas();
}
