/*
 * Sends mail through the host's mail services to a GreenMail SMTP server run by the test, and
 * checks delivery, the refusal of a mail without target, the log rows in GEN_MAIL_MESSAGE and the
 * scheduled purge. The server is a static field started in the DynamicPropertySource hook, so its
 * dynamic port is known before the context reads the mail server port, and it is stopped after all
 * tests. Mails are sent both as extension service calls (invoke) and as formula evaluations
 * (eval). Delivery, logging and purging happen asynchronously, so the helpers poll with short
 * sleeps before anything is asserted.
 */
package com.vellelia.yigoee.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * Mail jobs C1-C3 through the example host, sending to an SMTP server of this test's own (MailTool
 * keeps the first SMTP server it built for the whole process, so only this class sends mail); the
 * purge job runs every second.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:h2:mem:mail;MODE=MySQL;CASE_INSENSITIVE_IDENTIFIERS=TRUE",
        "yigoee.comp.mail.timer.cron=* * * * * ?"})
@DirtiesContext
class MailJobsTest {
    // Two recipients in one comma-separated string.
    private static final String TO = "to1@localhost,to2@localhost";
    private static final String CC = "cc@localhost";
    // A dynamic port avoids clashes, and disabled authentication lets the host send without
    // credentials.
    private static final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort())
            .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

    @Autowired
    TestRestTemplate http;
    @Autowired
    JdbcTemplate jdbc;

    @DynamicPropertySource
    static void smtpServer(DynamicPropertyRegistry registry) {
        smtp.start();
        // A supplier, so the port is read from the server that was started just above.
        registry.add("yigoee.comp.mail.server.port", () -> smtp.getSmtp().getPort());
    }

    @AfterAll
    static void stopSmtpServer() {
        smtp.stop();
    }

    private JSONObject invoke(String method, String to, String cc, String title, String content) {
        // The service arguments are a JSON array in the order to, cc, title, content.
        return new Servlet(http).call("service", "InvokeService", "cmd", "InvokeExtService", "extSvrName", "mail_" + method,
                "args", new JSONArray().put(to).put(cc).put(title).put(content).toString());
    }

    private JSONObject eval(String method, String title, String content) {
        // Arguments are placed in the formula text inside single quotes, so the titles and
        // contents used with eval contain no quote.
        return new Servlet(http).call("service", "EvalFormula", "cmd", "EvalFormula",
                "formula", "mail_" + method + "('" + TO + "', '" + CC + "', '" + title + "', '" + content + "')");
    }

    /**
     * "subject content-type: recipients" of each copy received whose subject starts with C1, once
     * that many arrived.
     */
    private static List<String> receivedC1(int copies) throws Exception {
        List<String> result = new ArrayList<>();
        // Rebuilds the list from all received messages on each pass until it reaches the requested
        // count or about 10 s pass.
        for (int i = 0; i < 100 && result.size() < copies; i++) {
            Thread.sleep(100);
            result.clear();
            for (MimeMessage message : smtp.getReceivedMessages()) {
                if (message.getSubject().startsWith("C1")) {
                    // Strips parameters such as "; charset=UTF-8" from the content type, leaving
                    // e.g. "text/plain".
                    result.add(message.getSubject() + " " + message.getContentType().replaceAll(";.*", "") + ": "
                            + message.getHeader("To", ",") + " cc " + message.getHeader("Cc", ","));
                }
            }
        }
        return result;
    }

    private List<Map<String, Object>> logRows(String title) throws InterruptedException {
        List<Map<String, Object>> rows = List.of();
        // Polls for up to about 5 s until at least one log row with that title exists.
        for (int i = 0; i < 50 && rows.isEmpty(); i++) {
            Thread.sleep(100);
            rows = jdbc.queryForList("SELECT * FROM GEN_MAIL_MESSAGE WHERE TITLE=?", title);
        }
        return rows;
    }

    @Test
    void textAndHtmlMailsReachEveryRecipientPlainAndWithThread() throws Exception {
        assertTrue(invoke("sendTextMail", TO, CC, "C1 text", "plain").getBoolean("result"));
        assertTrue(eval("sendHtmlMail", "C1 html", "<b>bold</b>").getBoolean("result"));
        assertTrue(eval("sendTextMailWithThread", "C1 text thread", "threaded").getBoolean("result"));
        assertTrue(invoke("sendHtmlMailWithThread", TO, CC, "C1 html thread", "<i>threaded</i>").getBoolean("result"));
        // Four mails, each addressed to to1, to2 and cc, arrive as one stored copy per recipient:
        // 4 × 3 = 12.
        List<String> copies = receivedC1(12);
        for (String expected : List.of("C1 text text/plain", "C1 html text/html", "C1 text thread text/plain", "C1 html thread text/html")) {
            // Each kind must appear three times, once per recipient, with identical To and Cc
            // headers in every copy.
            assertEquals(3, copies.stream().filter((expected + ": to1@localhost, to2@localhost cc cc@localhost")::equals).count(), copies.toString());
        }
    }

    @Test
    void aMailWithoutTargetIsRefused() {
        // An empty to and cc make the call return an error message that names the title, instead
        // of a result.
        assertEquals("发送邮件[C1 nobody],必须有明确的发送对象!目前mailtarget为空", invoke("sendTextMail", "", "", "C1 nobody", "x").getString("error"));
    }

    @Test
    void everySendIsLoggedInTheMailTable() throws Exception {
        eval("sendHtmlMailWithThread", "C2 html", "<p>logged</p>");
        Map<String, Object> row = logRows("C2 html").get(0);
        assertEquals("to1@localhost, to2@localhost", row.get("TARGET"));
        assertEquals(CC, row.get("TARGET_CC"));
        // The content is stored HTML-escaped.
        assertEquals("&lt;p&gt;logged&lt;/p&gt;", row.get("CONTENT"));
        assertEquals("html yigo@localhost SUCCESS", row.get("TYPE") + " " + row.get("MAIL_AUTH") + " " + row.get("STATUS"));
        // SEND_TIMESTAMP is in seconds and must lie within 10 of the current time.
        assertEquals(System.currentTimeMillis() / 1000, (Long) row.get("SEND_TIMESTAMP"), 10);
    }

    @Test
    void thePurgeRemovesRowsOlderThanTheExpireDate() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        String insert = "INSERT INTO GEN_MAIL_MESSAGE (ID, TITLE, SEND_TIMESTAMP) VALUES (?, ?, ?)";
        // One row an hour old and one 91 days old; the purge, which runs every second, must keep
        // the first and remove the second.
        jdbc.update(insert, "C3-new", "C3 new", now - 3600);
        jdbc.update(insert, "C3-old", "C3 old", now - 91 * 86400);
        // Waits up to about 5 s for the purge to delete the old row.
        for (int i = 0; i < 50 && jdbc.queryForObject("SELECT COUNT(*) FROM GEN_MAIL_MESSAGE WHERE ID='C3-old'", Integer.class) > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(List.of("C3-new"), jdbc.queryForList("SELECT ID FROM GEN_MAIL_MESSAGE WHERE ID LIKE 'C3-%'", String.class));
    }
}
