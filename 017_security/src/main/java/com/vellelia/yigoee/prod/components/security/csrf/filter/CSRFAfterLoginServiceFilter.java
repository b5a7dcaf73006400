/*
 * Runs after each service call, apparently login given its name: reads the token
 * CacheCSRFValidationFilter cached for this client before it had a session, copies it into that
 * client's session parameters under the key the filter reads, then drops the cache entry. From
 * then on the filter's loadToken finds the session, so it reads only the session copy. The other
 * hooks do nothing.
 */
package com.vellelia.yigoee.prod.components.security.csrf.filter;

import com.vellelia.yigo.mid.base.IServiceContext;
import com.vellelia.yigo.mid.service.IServiceFilter;
import com.vellelia.yigo.mid.session.ISessionInfo;
import com.vellelia.yigo.mid.session.ISessionInfoMap;
import com.vellelia.yigo.mid.session.ISessionInfoProvider;
import com.vellelia.yigo.mid.session.SessionInfoProviderHolder;

import java.util.Map;

public class CSRFAfterLoginServiceFilter implements IServiceFilter {

    @Override
    public void preProcess(IServiceContext iServiceContext, Map<String, Object> map) throws Throwable {

    }

    @Override
    public void postProcess(IServiceContext iServiceContext, Map<String, Object> map) throws Throwable {
        // A new instance is enough: the helpers used here depend only on static stores and on
        // fields set from constants, so any instance builds the same keys.
        CacheCSRFValidationFilter cacheCSRFValidationFilter = new CacheCSRFValidationFilter();

        // The clientID from the service environment serves as both cache key and session map key,
        // matching the cookie value the filter reads.
        String clientID = iServiceContext.getVE().getEnv().getClientID();
        String token = cacheCSRFValidationFilter.loadTokenFromCache(clientID);

        ISessionInfoProvider provider = SessionInfoProviderHolder.getProvider(iServiceContext.getVE().getEnv().getMode());
        ISessionInfoMap sessionInfoMap = provider.getSessionInfoMap();
        ISessionInfo iSessionInfo = sessionInfoMap.get(clientID);

        //将Token缓存至【SessionParas】; a second login finds no token in the cache and keeps the session's
        if (token != null) {
            // generateCacheKey keeps this key identical to the one
            // CacheCSRFValidationFilter.loadToken looks up in the session.
            iSessionInfo.getSessionParas().put(cacheCSRFValidationFilter.generateCacheKey(clientID), token);
        }

        //移除缓存
        cacheCSRFValidationFilter.removeToken(clientID);
    }

    @Override
    public void errorProcess(IServiceContext iServiceContext, Map<String, Object> map, Throwable throwable) throws Throwable {

    }

    @Override
    public void finalProcess(IServiceContext iServiceContext, Map<String, Object> map) throws Throwable {

    }

    @Override
    public void checkSecurity(IServiceContext iServiceContext, Map<String, Object> map) throws Throwable {

    }
}
