/*
 * Starts a separate host on its own in-memory H2 database with asynchronous log storage turned on.
 * It checks that the saver bean and the util flag both report async, then makes one call and polls
 * the table for the two rows that call should leave.
 */
package com.vellelia.yigoee.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.yigoee.components.yigobasis.accesslog.api.intf.IAsyncSaveAccessLog;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.log.DefaultAsyncSaveAccessLog;
import com.vellelia.yigoee.components.yigobasis.accesslog.support.util.AccessLogServiceUtil;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;

/**
 * A2: with storage.async.enabled the logs are saved by the async saver's pool.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:h2:mem:async;MODE=MySQL;CASE_INSENSITIVE_IDENTIFIERS=TRUE",
        "yigoee.comp.yigo-basis-access-log.storage.async.enabled=true"})
@DirtiesContext
class AsyncAccessLogTest {
    @Autowired
    TestRestTemplate http;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    IAsyncSaveAccessLog asyncSaveAccessLog;

    @Test
    void logsAreSavedByTheAsyncSaver() throws InterruptedException {
        // The injected saver and the static flag must agree that async saving is in use.
        assertTrue(asyncSaveAccessLog instanceof DefaultAsyncSaveAccessLog);
        assertTrue(AccessLogServiceUtil.isAsyncSaveAccessLog());
        new Servlet(http).login().invoke("A2", "ACCESSLOG_LogOperateService_showError", "[\"Operator\",\"none\"]");
        List<Integer> statuses = List.of();
        // Polls at most 50 times, 100 ms apart, for about 5 seconds. It stops as soon as both rows
        // are present, because the saves are not awaited by the HTTP call.
        for (int i = 0; i < 50 && statuses.size() < 2; i++) {
            Thread.sleep(100);
            statuses = jdbc.queryForList("SELECT Status FROM YBS_AccessLog WHERE OptDesc='A2' ORDER BY Status", Integer.class);
        }
        assertEquals(List.of(0, 1), statuses);
    }
}
