/*
 * Drives the access-log component end to end over HTTP as a logged-in user, then checks what it
 * stored in YBS_AccessLog with plain SQL. Each test labels its calls with its own job description
 * (A1, A3 to A7), so one test's rows can be picked out from a database shared by the whole class.
 * Stored columns are read with JDBC. What users would see is read through LoadData on the
 * V_YBS_AccessLog_* view forms, paged with maxRows and startRow. The redo test runs
 * RedoLogSchedule.job itself rather than waiting for its schedule.
 */
package com.vellelia.yigoee.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.yigoee.components.yigobasis.accesslog.starter.schedule.RedoLogSchedule;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;

/**
 * Access-log jobs A1 and A3-A7 through the example host (the access log keeps its settings in
 * static holders, so this class starts a host of its own); test config/application.properties maps
 * the custom field ReqDesc.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@DirtiesContext(classMode = DirtiesContext.ClassMode.BEFORE_CLASS)
class AccessLogJobsTest {
    /**
     * SHOW_ERROR is the ext service used as the ordinary call in every test. Given NO_FILE, whose
     * second element names no error file, it answers a fixed text instead of a file's contents.
     */
    private static final String SHOW_ERROR = "ACCESSLOG_LogOperateService_showError";
    private static final String NO_FILE = "[\"Operator\",\"none\"]";

    @Autowired
    TestRestTemplate http;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    RedoLogSchedule redoLogSchedule;
    /**
     * Rebuilt before every test, so each test starts with a fresh login.
     */
    Servlet servlet;

    @BeforeEach
    void login() {
        servlet = new Servlet(http).login();
    }

    /**
     * The tableKey is put into the caller's own paras object. That lets a test keep one paras and
     * change only startRow between pages. Only that table's JSON, holding rows and totalRowCount,
     * is returned.
     */
    private JSONObject loadTable(String formKey, String tableKey, JSONObject paras) {
        JSONObject answer = servlet.call("service", "LoadData", "cmd", "LoadData", "formKey", formKey,
                "paras", paras.put("tableKey", tableKey).toString());
        return answer.getJSONObject("result").getJSONObject("tables").getJSONObject(tableKey);
    }

    /**
     * Ordering by Status returns a call's rows as 0 then 1, so whole lists can be compared
     * directly.
     */
    private List<Map<String, Object>> logRows(String desc) {
        return jdbc.queryForList("SELECT * FROM YBS_AccessLog WHERE OptDesc=? ORDER BY Status", desc);
    }

    @Test
    void everyCallIsLoggedAfterItRunsAndOnceMoreAtTheEnd() {
        // One call is expected to leave exactly two rows, with Status 0 and Status 1. Both must
        // carry the same operator, result flag, service name and arguments.
        assertEquals("读取不到错误文件信息", servlet.invoke("A1", SHOW_ERROR, NO_FILE).getString("result"));
        List<Map<String, Object>> rows = logRows("A1");
        assertEquals(List.of(0, 1), rows.stream().map(r -> r.get("Status")).collect(Collectors.toList()));
        for (Map<String, Object> row : rows) {
            assertEquals(21L, row.get("OperatorID"));
            assertEquals(1, row.get("ServiceResult"));
            assertEquals("InvokeService", row.get("Service"));
            assertTrue(((String) row.get("ServiceArgs")).contains(SHOW_ERROR), (String) row.get("ServiceArgs"));
        }
    }

    @Test
    void aFailingCallIsLoggedWithItsErrorText() {
        // An ext service that does not exist makes the call fail with this error text.
        assertEquals("No ext service ACCESSLOG_NoSuchService taking 0 arguments", servlet.invoke("A3", "ACCESSLOG_NoSuchService", "[]").getString("error"));
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM YBS_AccessLog WHERE OptDesc='A3'");
        // A failed call is stored as one row with Status 2 and ServiceResult 0. Its ErrorFile
        // column names a file that SHOW_ERROR can then read back, and that text starts with the
        // exception.
        assertEquals(2, row.get("Status"));
        assertEquals(0, row.get("ServiceResult"));
        String text = servlet.invoke("A3 read", SHOW_ERROR, new JSONArray().put("Operator").put(row.get("ErrorFile")).toString()).getString("result");
        assertTrue(text.startsWith("java.lang.IllegalArgumentException: No ext service ACCESSLOG_NoSuchService"), text);
    }

    @Test
    void theViewAnswersOnePageOfTheMatchingLogs() {
        // Three calls store six rows, but the view must count only 3. It lists one row per call,
        // the Status 1 row, as the check on the second page's row shows.
        for (int i = 0; i < 3; i++) {
            servlet.invoke("A4", SHOW_ERROR, NO_FILE);
        }
        JSONObject paras = new JSONObject().put("maxRows", 2).put("OptDesc", "A4").put("Service", "InvokeService");
        // Page size 2 over 3 matches gives 2 rows at startRow 0 and the remaining 1 at startRow 2.
        JSONObject first = loadTable("V_YBS_AccessLog_View", "YBS_AccessLog", paras.put("startRow", 0));
        assertEquals(2, first.getJSONArray("rows").length());
        assertEquals(3, first.getInt("totalRowCount"));
        JSONObject second = loadTable("V_YBS_AccessLog_View", "YBS_AccessLog", paras.put("startRow", 2));
        assertEquals(1, second.getJSONArray("rows").length());
        JSONObject row = second.getJSONArray("rows").getJSONObject(0);
        assertEquals(List.of("A4", 1, "InvokeExtService", "Administrator"), List.of(row.get("OptDesc"), row.get("Status"), row.get("ServiceCmd"), row.get("OperatorName")));
    }

    @Test
    void theSummaryRefreshFillsTheSummaryView() {
        for (int i = 0; i < 3; i++) {
            servlet.call("service", "InvokeService", "cmd", "InvokeExtService", "extSvrName", SHOW_ERROR, "args", NO_FILE, "headinfos",
                    new JSONObject().put("Sys_Opt", "Query").put("Sys_Opt_Caption", "A5 query").put("Sys_Opt_FormKey", "V_YBS_AccessLog_View").toString());
        }
        // This row has no TraceId and no service. The refresh must still mark it summarised by
        // setting SummaryFlag to 1.
        jdbc.update("INSERT INTO YBS_AccessLog (OID, SOID, Status, OptDesc) VALUES (-5, -5, 1, 'A5 no trace')");
        assertTrue(servlet.invoke("A5 refresh", "ACCESSLOG_refreshAccessLogSummery", "[false,true,1000]").getBoolean("result"));
        assertEquals(1, jdbc.queryForObject("SELECT SummaryFlag FROM YBS_AccessLog WHERE OID=-5", Integer.class));
        JSONObject paras = new JSONObject().put("maxRows", 2).put("OptName", "A5");
        // The three A5 calls become three summary rows, found by OptName through the caption given
        // in headinfos. They page as 2 then 1, and carry the form key and operator from the calls.
        JSONArray rows = loadTable("V_YBS_AccessLog_Summary_View", "YBS_AccessLog_Summary", paras.put("startRow", 0)).getJSONArray("rows");
        assertEquals(2, rows.length());
        assertEquals(1, loadTable("V_YBS_AccessLog_Summary_View", "YBS_AccessLog_Summary", paras.put("startRow", 2)).getJSONArray("rows").length());
        assertEquals("V_YBS_AccessLog_View", rows.getJSONObject(0).get("OptFormKey"));
        assertEquals(21, rows.getJSONObject(0).get("OperatorID"));
    }

    @Test
    void aLogThatCouldNotBeSavedIsRedoneFromTheRedoLog() {
        // With the table renamed, the log cannot be written, so the call's entries must end up in
        // the redo log instead.
        jdbc.execute("ALTER TABLE \"YBS_AccessLog\" RENAME TO \"YBS_AccessLog_Off\"");
        try {
            servlet.invoke("A6", SHOW_ERROR, NO_FILE);
        } finally {
            // The rename back sits in finally: if it were skipped, every later test of this class
            // would lose its log table.
            jdbc.execute("ALTER TABLE \"YBS_AccessLog_Off\" RENAME TO \"YBS_AccessLog\"");
        }
        assertEquals(List.of(), logRows("A6"));
        // The next line reads the redo view immediately, so the test relies on this direct job run
        // having finished.
        redoLogSchedule.job();
        JSONObject document = servlet.call("service", "LoadData", "cmd", "LoadData", "formKey", "V_YBS_AccessLog_RedoLog_View").getJSONObject("result");
        JSONArray rows = document.getJSONObject("tables").getJSONObject("YBS_AccessLog_RedoLog").getJSONArray("rows");
        List<String> traces = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            boolean selected = "A6".equals(rows.getJSONObject(i).get("OptDesc"));
            // Only the A6 rows are selected. Their TraceIds are collected, at least two because a
            // call logs twice, so they can be matched after the retry.
            rows.getJSONObject(i).put("SelectField", selected ? 1 : 0);
            if (selected) {
                traces.add(rows.getJSONObject(i).getString("TraceId"));
            }
        }
        assertTrue(traces.size() >= 2, rows.toString());
        servlet.call("service", "InvokeService", "cmd", "InvokeExtService", "extSvrName", "ACCESSLOG_retry", "args", "[]",
                "formKey", "V_YBS_AccessLog_RedoLog_View", "document", document.toString());
        List<Map<String, Object>> saved = logRows("A6");
        assertEquals(Set.copyOf(traces), saved.stream().map(r -> r.get("TraceId")).collect(Collectors.toSet()));
        // The rows come back sorted by Status, so distinct keeps that order and must give exactly
        // 0 and 1.
        assertEquals(List.of(0, 1), saved.stream().map(r -> r.get("Status")).distinct().collect(Collectors.toList()));
        String left = servlet.call("service", "LoadData", "cmd", "LoadData", "formKey", "V_YBS_AccessLog_RedoLog_View").toString();
        // The whole redo view response is searched as text, so no retried TraceId may remain
        // anywhere in it.
        assertTrue(traces.stream().noneMatch(left::contains), left);
    }

    @Test
    void aCustomFieldGetsItsColumnAndStoresItsValue() {
        // ReqDesc is the custom field mapped in the test configuration. Its value must appear both
        // in the Biz view and in the stored column of the Status 1 row.
        servlet.invoke("A7", SHOW_ERROR, NO_FILE);
        JSONObject row = loadTable("V_YBS_AccessLog_Biz_View", "YBS_AccessLog",
                new JSONObject().put("maxRows", 1).put("startRow", 0).put("OptDesc", "A7")).getJSONArray("rows").getJSONObject(0);
        assertEquals("调用扩展服务", row.get("ReqDesc"));
        assertEquals("调用扩展服务", jdbc.queryForObject("SELECT ReqDesc FROM YBS_AccessLog WHERE OptDesc='A7' AND Status=1", String.class));
    }
}
