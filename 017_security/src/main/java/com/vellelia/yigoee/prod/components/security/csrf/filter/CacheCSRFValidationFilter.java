/*
 * Servlet filter that guards state-changing HTTP requests with a per-client CSRF token sent in a
 * header. The client is identified by a clientID cookie. Its token lives in the session's
 * parameters once a session exists for that ID, or otherwise in AutoExpiringCache with an expiry.
 * CSRFAfterLoginServiceFilter reuses its public helpers to move a cached token into the session
 * after login, and CleanExpiredCacheJob purges the cache.
 */
package com.vellelia.yigoee.prod.components.security.csrf.filter;

import com.vellelia.yigo.mid.session.ISessionInfo;
import com.vellelia.yigo.mid.session.ISessionInfoMap;
import com.vellelia.yigo.mid.session.ISessionInfoProvider;
import com.vellelia.yigo.mid.session.SessionInfoProviderHolder;
import com.vellelia.yigoee.prod.components.security.csrf.cache.AutoExpiringCache;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;

public class CacheCSRFValidationFilter implements Filter {

    /**
     * Methods that skip validation. A method name Spring cannot resolve gives null, which this set
     * does not contain, so such requests are still checked.
     */
    private static final Set<HttpMethod> ALLOWED_METHODS =
            new HashSet<HttpMethod>(Arrays.asList(HttpMethod.GET, HttpMethod.HEAD, HttpMethod.TRACE, HttpMethod.OPTIONS));

    /**
     * The value of this cookie is the clientId used as the cache key and as the session map key.
     */
    public static final String CLIENT_ID_COOKIE_NAME = "clientID";

    /**
     * 默认用于传输CSRF-token的Http Header名称.(固定不变)
     */
    private static final String DEFAULT_CSRF_HEADER_NAME = "X-CSRF-TOKEN";
    /**
     * 存储于Session中的CSRF-token的Key名称前缀(固定不变);
     */
    private static final String DEFAULT_CSRF_TOKEN_ATTR_NAME = CacheCSRFValidationFilter.class.getName().concat(".CSRF_TOKEN");
    /**
     * 过滤器缓存key的有效时长-默认值是【1小时】
     */
    private static final Duration DEFAULT_MAX_INACTIVE_INTERVAL = Duration.ofMinutes(60);

    /**
     * 作为缓存key的前缀
     */
    private final String cacheKeyPrefix = DEFAULT_CSRF_TOKEN_ATTR_NAME;

    /**
     * 存放clientID的Cookie的Key
     */
    private final String clientIdCookieName = CLIENT_ID_COOKIE_NAME;

    private static final Logger LOG = LoggerFactory.getLogger(CacheCSRFValidationFilter.class);

    /**
     * 过滤器缓存key的有效时长-默认值是【1小时】
     */
    private Duration maxInactiveInterval = DEFAULT_MAX_INACTIVE_INTERVAL;

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {

        HttpServletRequest httpReq = (HttpServletRequest) servletRequest;
        HttpServletResponse httpResp = (HttpServletResponse) servletResponse;

        //safe methods pass without token validation :
        if (ALLOWED_METHODS.contains(HttpMethod.resolve(httpReq.getMethod()))) {
            chain.doFilter(servletRequest, servletResponse);
            return;
        }

        //try to get the "clientId cookie" :
        Cookie clientIdCookie = null;
        // getCookies can return null when the request has no cookies, hence the guard before
        // streaming.
        if (httpReq.getCookies() != null) {
            clientIdCookie = Arrays.stream(httpReq.getCookies())
                    .filter(c -> c.getName().equals(clientIdCookieName)).findFirst()
                    .orElse(null);
        }

        //no clientId cookie: answer with no content :
        if (clientIdCookie == null || StringUtils.isBlank(clientIdCookie.getValue())) {
            LOG.info("CacheCSRFValidationFilter: clientId cookie absent or value is null/empty so we provide one and return an HTTP NO_CONTENT response !");
            // Ends the request with 204 without calling the chain, so an unsafe request with no
            // usable clientID cookie never reaches the application.
            httpResp.setStatus(HttpServletResponse.SC_NO_CONTENT);
            return;
        }

        String clientId = clientIdCookie.getValue();
        // A blank result means neither the session nor the cache holds a token for this client.
        String tokenFromCacheOrSession = loadToken(clientId);
        if (StringUtils.isBlank(tokenFromCacheOrSession)) {
            //generate a new CSRF token and save it !
            String token = generateToken();
            // The header check below still compares against this freshly made token, so the
            // request passes only if its header carries exactly this value.
            saveToken(clientId, token);
            //for clarification:
            tokenFromCacheOrSession = token;
        }
        //else : a CSRF token is already present: let's check if it equals to the one provided by the client via the related http header (see line below) !

        final String tokenFromHeader = httpReq.getHeader(DEFAULT_CSRF_HEADER_NAME);
        // Both failure cases answer 403 and stop the chain. The reason text goes to the log and to
        // the response.
        if (StringUtils.isBlank(tokenFromHeader)) {
            final String accessDeniedReason = "CSRFValidationFilter: Token provided via HTTP Header is absent/empty so we block the request !";
            LOG.warn(accessDeniedReason);
            httpResp.sendError(HttpServletResponse.SC_FORBIDDEN, accessDeniedReason);
        } else if (!tokenFromHeader.equals(tokenFromCacheOrSession)) {
            final String accessDeniedReason = "CSRFValidationFilter: Token provided via HTTP Header and via Session-cache are not equals so we block the request !";
            LOG.warn(accessDeniedReason);
            httpResp.sendError(HttpServletResponse.SC_FORBIDDEN, accessDeniedReason);
        } else {
            //go to next filter in chain (means: token are equal):
            chain.doFilter(servletRequest, servletResponse);
        }
    }

    /**
     * 生成存放于SessionParas中的Token的Key
     */
    public String generateCacheKey(String clientId) {
        // For clientId "abc" this gives
        // "com.vellelia.yigoee.prod.components.security.csrf.filter.CacheCSRFValidationFilter.CSRF_TOKEN:abc".
        return this.cacheKeyPrefix.concat(":").concat(clientId);
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        LOG.info("CSRFValidationFilter: Filter init.");
    }

    @Override
    public void destroy() {
        LOG.info("CSRFValidationFilter: Filter shutdown");
    }

    public String generateToken() {
        // A random UUID string, which is what the header must later echo back.
        return UUID.randomUUID().toString();
    }

    public void saveToken(String clientId, String token) {
        // Kept where loadToken reads it: in the session once the client has one, else in the cache.
        ISessionInfoMap sessionInfoMap = SessionInfoProviderHolder.getSimpleProvider().getSessionInfoMap();
        // The session takes priority, which mirrors loadToken, so a token is always read back from
        // the place it was written.
        if (sessionInfoMap.contains(clientId)) {
            sessionInfoMap.get(clientId).getSessionParas().put(generateCacheKey(clientId), token);
            return;
        }
        //save in cache:
        AutoExpiringCache.put(clientId, token, maxInactiveInterval);
    }

    /**
     * Clears only the cache entry. A token already copied into session parameters stays there.
     */
    public void removeToken(String clientId) {
        //remove from cache:
        AutoExpiringCache.remove(clientId);
    }

    public String loadToken(String clientId) {
        ISessionInfoProvider provider = SessionInfoProviderHolder.getSimpleProvider();
        ISessionInfoMap sessionInfoMap = provider.getSessionInfoMap();
        // When a session exists, only its parameter is returned, even if null. The cache is not
        // used as a fallback in that case.
        if (sessionInfoMap.contains(clientId)) {
            ISessionInfo iSessionInfo = sessionInfoMap.get(clientId);
            return (String) iSessionInfo.getSessionParas().get(generateCacheKey(clientId));
        } else {
            //不在会话中时从缓存里找
            return loadTokenFromCache(clientId);
        }
    }

    public String loadTokenFromCache(String clientId) {
        // The cast assumes only strings are stored under client IDs, as saveToken does.
        return (String) AutoExpiringCache.get(clientId);
    }

    public Duration getMaxInactiveInterval() {
        return maxInactiveInterval;
    }

    public void setMaxInactiveInterval(Duration maxInactiveInterval) {
        // The new value applies to later saveToken calls.
        this.maxInactiveInterval = maxInactiveInterval;
    }

}
