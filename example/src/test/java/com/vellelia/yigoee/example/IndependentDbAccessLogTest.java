/*
 * Checks that, with the access log's independent database enabled, log rows land in a separate
 * in-memory H2 database and none land in the host's. LOG_DB feeds the property and is also opened
 * by the test with DriverManager. Both use the same named in-memory URL, so while the host keeps
 * that database open the test's connection sees the rows the host wrote.
 */
package com.vellelia.yigoee.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;

/**
 * A8: with independent-db enabled the log tables are maintained and the logs written on that
 * database, not on the host's.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:h2:mem:main;MODE=MySQL;CASE_INSENSITIVE_IDENTIFIERS=TRUE",
        "yigoee.comp.yigo-basis-access-log.independent-db.enabled=true",
        "yigoee.comp.yigo-basis-access-log.independent-db.properties.url=" + IndependentDbAccessLogTest.LOG_DB})
@DirtiesContext
class IndependentDbAccessLogTest {
    // Referenced from the class annotation, so it must remain a compile-time constant.
    static final String LOG_DB = "jdbc:h2:mem:log;MODE=MySQL;CASE_INSENSITIVE_IDENTIFIERS=TRUE";

    @Autowired
    TestRestTemplate http;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void logsAreWrittenOnTheIndependentDatabase() throws Exception {
        new Servlet(http).login().invoke("A8", "ACCESSLOG_LogOperateService_showError", "[\"Operator\",\"none\"]");
        try (Connection log = DriverManager.getConnection(LOG_DB);
             ResultSet rs = log.createStatement().executeQuery("SELECT COUNT(*) FROM YBS_AccessLog WHERE OptDesc='A8'")) {
            rs.next();
            // One call is expected to produce two access log rows.
            assertEquals(2, rs.getInt(1));
        }
        // The host's database has the table, since the query succeeds, yet it holds no rows.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM YBS_AccessLog", Integer.class));
    }
}
