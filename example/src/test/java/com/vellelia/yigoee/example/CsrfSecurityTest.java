/*
 * With CSRF enabled on its own H2 database, checks the token flow. Every request names its client
 * through the clientID cookie, and token() fetches that client's token with GET /csrf/. The first
 * test walks a fixed sequence, and each step depends on the one before: no token, a token from
 * GET, a wrong token, login, then a second login. The other tests trigger the Quartz sweep of the
 * AutoExpiringCache, and ask for a token without a client cookie.
 */
package com.vellelia.yigoee.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.distro.tech.bootsupport.starter.host.YigoHost;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.AdditionalSchedulerUtil;
import com.vellelia.distro.tech.yigosupport.extension.utils.yigo.CacheFactoryWrapUtil;
import com.vellelia.yigoee.prod.components.security.csrf.cache.AutoExpiringCache;
import com.vellelia.yigoee.prod.components.security.csrf.job.CleanExpiredCacheJob;

import java.time.Duration;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.test.annotation.DirtiesContext;

/**
 * H4 and H5: with CSRF on, calls other than GET need the token of GET /csrf/, which login moves
 * into the session; a controller's error is answered 500 with its message.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:h2:mem:h4;MODE=MySQL;CASE_INSENSITIVE_IDENTIFIERS=TRUE",
        "distro.tech.bootsupport.csrf.enabled=true"})
@DirtiesContext
class CsrfSecurityTest {
    private static final String CLIENT = "h4-client";

    @Autowired
    TestRestTemplate http;

    // The cookie ties requests to CLIENT. The X-CSRF-TOKEN header is added only when a token is
    // given, so a null token sends the cookie alone.
    private static HttpHeaders headers(String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.COOKIE, "clientID=" + CLIENT);
        if (token != null) {
            headers.add("X-CSRF-TOKEN", token);
        }
        return headers;
    }

    private ResponseEntity<String> invoke(HttpHeaders headers) {
        return new Servlet(http).post(headers, "service", "InvokeService", "cmd", "InvokeExtService",
                "extSvrName", "YC_SC_getFormCaptionByFormKey", "args", "[\"BlockedList\"]");
    }

    private String token() {
        return http.exchange("/csrf/", HttpMethod.GET, new HttpEntity<>(headers(null)), String.class).getBody();
    }

    @Test
    void callsNeedTheTokenThatLoginMovesIntoTheSession() {
        // Without the clientID cookie the call is not refused with 403. With the cookie but no
        // token it is.
        assertEquals(204, invoke(new HttpHeaders()).getStatusCodeValue());
        assertEquals(403, invoke(headers(null)).getStatusCodeValue());
        String token = token();
        assertEquals(200, invoke(headers(token)).getStatusCodeValue());
        assertEquals(403, invoke(headers("other")).getStatusCodeValue());

        // Login itself is a POST, so it must carry the token.
        assertEquals(200, new Servlet(http).post(headers(token), "service", "Authenticate", "cmd", "Login", "user", "admin", "password", "admin").getStatusCodeValue());
        // After login the token sits among the session's parameters and is gone from the pre-login
        // cache. GET /csrf/ still answers the same token, and the call with it still passes.
        assertTrue(YigoHost.getSessions().get(CLIENT).getSessionParas().containsValue(token));
        assertNull(AutoExpiringCache.get(CLIENT));
        assertEquals(token, token());
        assertEquals(200, invoke(headers(token)).getStatusCodeValue());

        // logging in again keeps the client going: a call without the token makes one, kept in the session
        assertEquals(200, new Servlet(http).post(headers(token), "service", "Authenticate", "cmd", "Login", "user", "admin", "password", "admin").getStatusCodeValue());
        assertEquals(403, invoke(headers(null)).getStatusCodeValue());
        // A fresh token() is fetched here, because the next call must carry whatever the second
        // login left for the client.
        assertEquals(200, invoke(headers(token())).getStatusCodeValue());
    }

    @Test
    void theSweepJobDropsExpiredTokens() throws Exception {
        // One entry expires after 1 ms and the other uses the default lifetime, so only the first
        // may be swept.
        AutoExpiringCache.put("h4-old", "t", Duration.ofMillis(1));
        AutoExpiringCache.put("h4-new", "t");
        Set<String> keys = CacheFactoryWrapUtil.getCache(AutoExpiringCache.class.getName()).getKeys();
        String name = CleanExpiredCacheJob.class.getName();
        // Fires the sweep job now instead of waiting for its schedule. Its key is built from the
        // job class's name, and the loop then checks keys again after each sleep, up to 50 times
        // 100 ms.
        AdditionalSchedulerUtil.scheduler().triggerJob(JobKey.jobKey("jobName-" + name, "jobGroup-" + name));
        for (int i = 0; i < 50 && keys.contains("h4-old"); i++) {
            Thread.sleep(100);
        }
        assertFalse(keys.contains("h4-old"));
        assertTrue(keys.contains("h4-new"));
    }

    @Test
    void aControllerErrorIsAnswered500WithItsMessage() {
        // No clientID cookie is sent, so the controller has no client id and throws. The error
        // must come back as 500 with the exception's message as the body.
        ResponseEntity<String> answer = http.getForEntity("/csrf/", String.class);
        assertEquals(500, answer.getStatusCodeValue());
        assertEquals("Get csrf token need a clientId, clientId is not found!", answer.getBody());
    }
}
