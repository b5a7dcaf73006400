/*
 * Starts a local Elasticsearch node before the Spring context and checks both backends that write
 * to it: access logs and data logs moved there by the transfer job. Bulk flushes and the job run
 * asynchronously, so each test writes through the servlet and then polls up to 100 times at 100
 * ms. It polls either Elasticsearch directly or the LoadData service, and asserts only once the
 * expected documents appear. The static node is shared by both tests and closed after all of them.
 */
package com.vellelia.yigoee.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.distro.tech.bootsupport.starter.host.es.LocalElasticsearchNode;
import com.vellelia.yigoee.components.yigobasis.datalog.transfer.DataLogTransfer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.impl.SchedulerRepository;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The ES backends on a local Elasticsearch node, with the example's settings. A9: with
 * storage.es.enabled the access logs go to daily indices under the index template put at start,
 * and the view and the summary read them. B4: with the data log's storage.es and storage.transfer
 * on, the transfer job copies the logs of the database to daily indices, the bulk listener deletes
 * the copied rows, and the log queries read Elasticsearch.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:h2:mem:es;MODE=MySQL;CASE_INSENSITIVE_IDENTIFIERS=TRUE",
        "yigoee.comp.yigo-basis-access-log.storage.es.enabled=true",
        "yigoee.comp.yigo-basis-data-log.storage.es.enabled=true",
        "yigoee.comp.yigo-basis-data-log.storage.transfer.enabled=true",
        "yigoee.tech.data.es.bulk.flush-interval-seconds=1"})
@DirtiesContext
class ElasticsearchJobsTest {
    static LocalElasticsearchNode node;

    @Autowired
    TestRestTemplate http;
    @Autowired
    JdbcTemplate jdbc;

    @DynamicPropertySource
    static void startNode(DynamicPropertyRegistry registry) throws Exception {
        // Started in the DynamicPropertySource hook rather than a BeforeAll, because this hook
        // runs before the context is built and the context needs the node's URL.
        node = LocalElasticsearchNode.start(0, null);
        // A method reference, so the hosts property reads the URL of the node that has just
        // started.
        registry.add("yigoee.tech.data.es.conn.hosts", node::getHttpUrl);
    }

    @AfterAll
    static void stopNode() throws IOException {
        node.close();
    }

    private JSONObject load(Servlet servlet, String formKey, String tableKey, JSONObject paras) {
        // Puts tableKey into the caller's paras (the same object is changed and kept) and calls
        // LoadData. It returns that table's JSON from result.tables, holding totalRowCount and
        // rows.
        return servlet.call("service", "LoadData", "cmd", "LoadData", "formKey", formKey, "paras", paras.put("tableKey", tableKey).toString())
                .getJSONObject("result").getJSONObject("tables").getJSONObject(tableKey);
    }

    @Test
    void accessLogsGoToTheDailyIndexAndTheViewAndSummaryReadThem() throws InterruptedException {
        Servlet servlet = new Servlet(http).login();
        // Two calls that differ only in caption and description, so the view can be asked for the
        // newer one.
        for (String name : new String[]{"A9 one", "A9 two"}) {
            servlet.call("service", "InvokeService", "cmd", "InvokeExtService", "extSvrName", "ACCESSLOG_LogOperateService_showError",
                    "args", "[\"Operator\",\"none\"]", "headinfos", new JSONObject().put("Sys_Opt", "Query").put("Sys_Opt_Caption", name)
                            .put("Sys_Opt_FormKey", "V_YBS_AccessLog_View").put("Sys_Opt_Desc", name).toString());
        }
        // Today's daily index is named yigo-accesslog-yyyy-MM-dd, formatted with the default time
        // zone; the query counts documents whose OPTDESC matches A9.
        String count = node.getHttpUrl() + "/yigo-accesslog-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/_count?q=OPTDESC:A9";
        int docs = 0;
        // Two calls must yield four documents, two per call, which is the same count the
        // independent-database test sees for one call.
        for (int i = 0; i < 100 && docs < 4; i++) {
            Thread.sleep(100);
            docs = new JSONObject(http.getForObject(count, String.class)).optInt("count");
        }
        assertEquals(4, docs);
        // Reads the index template put at start through the _template endpoint and checks that it
        // covers every daily index.
        JSONObject template = new JSONObject(http.getForObject(node.getHttpUrl() + "/_template/yigo-accesslog_template", String.class));
        assertEquals("yigo-accesslog-*", template.getJSONObject("yigo-accesslog_template").getJSONArray("index_patterns").get(0));

        // maxRows 1 yet totalRowCount 2: the total counts all matches while the page holds one
        // row, and that row is expected to be the newest, "A9 two".
        JSONObject page = load(servlet, "V_YBS_AccessLog_View", "YBS_AccessLog", new JSONObject().put("maxRows", 1).put("OptDesc", "A9").put("Service", "InvokeService"));
        assertEquals(2, page.getInt("totalRowCount"));
        JSONObject newest = page.getJSONArray("rows").getJSONObject(0);
        assertEquals("A9 two", newest.getString("OptDesc"));
        // The HandleInfo filter "A9; two" narrows the two A9 entries to one.
        assertEquals(1, load(servlet, "V_YBS_AccessLog_View", "YBS_AccessLog", new JSONObject().put("maxRows", 1).put("HandleInfo", "A9; two")).getInt("totalRowCount"));
        JSONObject biz = load(servlet, "V_YBS_AccessLog_Biz_View", "YBS_AccessLog", new JSONObject().put("maxRows", 1).put("OptDesc", "A9"));
        assertEquals("调用扩展服务", biz.getJSONArray("rows").getJSONObject(0).get("ReqDesc"));
        // Filtering the summary by the TraceId of the newest row gives exactly one summary row,
        // named after that call.
        JSONObject summary = load(servlet, "V_YBS_AccessLog_Summary_View", "YBS_AccessLog_Summary",
                new JSONObject().put("maxRows", 10).put("TraceID", newest.getString("TraceId")));
        assertEquals(1, summary.getJSONArray("rows").length());
        assertEquals("A9 two", summary.getJSONArray("rows").getJSONObject(0).getString("OptName"));
    }

    @Test
    void theTransferJobMovesTheDataLogsToElasticsearchWhereTheQueriesReadThem() throws Exception {
        Servlet servlet = new Servlet(http).login();
        // Enables the data log for EX_Order and records the field Material of detail table
        // EX_OrderDtl.
        JSONObject tables = new JSONObject()
                .put("YBS_DataLogConfig", new JSONObject().put("rows", new JSONArray().put(new JSONObject().put("FormKey", "EX_Order").put("Enable", 1))))
                .put("YBS_DataLogConfigDetail", new JSONObject().put("rows", new JSONArray().put(new JSONObject().put("TableKey", "EX_OrderDtl")
                        .put("FieldKey", "Material").put("FieldName", "Material").put("AddDetail", 1))));
        servlet.call("service", "SaveData", "cmd", "SaveData", "formKey", "YBS_DataLogConfig", "document", new JSONObject().put("tables", tables).toString());
        // Runs DATALOG_clear after the configuration is saved and before the order is saved.
        servlet.call("service", "InvokeService", "cmd", "InvokeExtService", "extSvrName", "DATALOG_clear", "args", "[]");
        JSONArray rows = new JSONArray();
        // Twelve detail rows, Bolt 1 to Bolt 12, each expected to yield one log detail.
        for (int i = 1; i <= 12; i++) {
            rows.put(new JSONObject().put("Sequence", i).put("Material", "Bolt " + i));
        }
        JSONObject order = new JSONObject().put("EX_Order", new JSONObject().put("rows", new JSONArray().put(new JSONObject().put("No", "B4-001"))))
                .put("EX_OrderDtl", new JSONObject().put("rows", rows));
        long document = servlet.call("service", "SaveData", "cmd", "SaveData", "formKey", "EX_Order", "document", new JSONObject().put("tables", order).toString())
                .getJSONObject("result").getLong("oid");
        // The log head as written to the database; its OID is compared with the document read back
        // from Elasticsearch.
        long log = jdbc.queryForObject("SELECT OID FROM YBS_DataLogHead WHERE DocID=?", Long.class, document);

        // Triggers the transfer job at once through the Quartz scheduler named yigo-host; the
        // job's group is the job class name.
        SchedulerRepository.getInstance().lookup("yigo-host").triggerJob(new JobKey("DATA_LOG_Transfer_JOB", DataLogTransfer.DataTransferJob.class.getName()));
        // Waits until the head table is empty, which is when the bulk listener has deleted the
        // copied rows.
        for (int i = 0; i < 100 && jdbc.queryForObject("SELECT COUNT(*) FROM YBS_DataLogHead", Integer.class) > 0; i++) {
            Thread.sleep(100);
        }
        JSONObject paras = new JSONObject().put("FormKey", "EX_Order").put("DocID", document).put("startRow", 0).put("maxRows", 10);
        JSONObject heads = load(servlet, "YBS_DataLog_View", "YBS_DataLogHead", paras);
        // The rows leave the database before the index can be searched, so the view is polled
        // again until it finds the head.
        for (int i = 0; i < 100 && heads.getInt("totalRowCount") == 0; i++) {
            Thread.sleep(100);
            heads = load(servlet, "YBS_DataLog_View", "YBS_DataLogHead", paras);
        }
        assertEquals(List.of(0, 0), jdbc.queryForList("SELECT COUNT(*) FROM YBS_DataLogHead UNION ALL SELECT COUNT(*) FROM YBS_DataLogDetail", Integer.class));
        assertEquals(1, heads.getInt("totalRowCount"));
        // The copied head keeps the OID it had in the database.
        assertEquals(log, heads.getJSONArray("rows").getJSONObject(0).getLong("OID"));
        JSONObject byLog = new JSONObject().put("DATALOG_OID", log);
        JSONArray details = load(servlet, "YBS_DataLog_Detail", "YBS_DataLogDetail", byLog).getJSONArray("rows");
        for (int i = 0; i < 100 && details.length() < 12; i++) {
            Thread.sleep(100);
            details = load(servlet, "YBS_DataLog_Detail", "YBS_DataLogDetail", byLog).getJSONArray("rows");
        }
        // Compares only the word before the space, so it does not matter which of the twelve
        // details comes first.
        assertEquals(List.of(12, "Material", "Bolt"), List.of(details.length(), details.getJSONObject(0).get("ColumnKey"),
                details.getJSONObject(0).getString("NewValue").split(" ")[0]));
    }
}
