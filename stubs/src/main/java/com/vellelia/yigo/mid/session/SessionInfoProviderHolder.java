package com.vellelia.yigo.mid.session;

import com.vellelia.distro.tech.bootsupport.starter.host.YigoHost;

/**
 * Stand-in for the host platform: the session provider. The stand-in keeps every session in one
 * place (YigoHost's sessions of POST /servlet), whatever the client mode.
 */
public class SessionInfoProviderHolder {
    private static final ISessionInfoMap SESSIONS = new ISessionInfoMap() {
        @Override
        public boolean contains(String clientID) {
            return YigoHost.getSessions().containsKey(clientID);
        }

        @Override
        public ISessionInfo get(String clientID) {
            return YigoHost.getSessions().get(clientID);
        }
    };
    private static final ISessionInfoProvider PROVIDER = () -> SESSIONS;

    public static ISessionInfoProvider getProvider(int mode) {
        return PROVIDER;
    }

    public static ISessionInfoProvider getSimpleProvider() {
        return PROVIDER;
    }
}
