package com.vellelia.yigoee.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.distro.tech.bootsupport.starter.host.es.LocalElasticsearchNode;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * A9: with storage.es.enabled the logs go to the daily indices of a local Elasticsearch node under
 * the index template put at start (example's settings), and the view and the summary read them.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:h2:mem:es;MODE=MySQL;CASE_INSENSITIVE_IDENTIFIERS=TRUE",
        "yigoee.comp.yigo-basis-access-log.storage.es.enabled=true",
        "yigoee.comp.yigo-basis-access-log.storage.es.bulk.flush-interval-seconds=1"})
@DirtiesContext
class ElasticsearchAccessLogTest {
    static LocalElasticsearchNode node;

    @Autowired
    TestRestTemplate http;

    @DynamicPropertySource
    static void startNode(DynamicPropertyRegistry registry) throws Exception {
        node = LocalElasticsearchNode.start(0, null);
        registry.add("yigoee.tech.data.es.conn.hosts", node::getHttpUrl);
    }

    @AfterAll
    static void stopNode() throws IOException {
        node.close();
    }

    private JSONObject loadTable(Servlet servlet, String formKey, String tableKey, JSONObject paras) {
        return servlet.call("service", "LoadData", "cmd", "LoadData", "formKey", formKey, "paras",
                paras.put("tableKey", tableKey).put("startRow", 0).toString()).getJSONObject("result").getJSONObject("tables").getJSONObject(tableKey);
    }

    @Test
    void logsGoToTheDailyIndexAndTheViewAndSummaryReadThem() throws InterruptedException {
        Servlet servlet = new Servlet(http).login();
        for (String name : new String[]{"A9 one", "A9 two"}) {
            servlet.call("service", "InvokeService", "cmd", "InvokeExtService", "extSvrName", "ACCESSLOG_LogOperateService_showError",
                    "args", "[\"Operator\",\"none\"]", "headinfos", new JSONObject().put("Sys_Opt", "Query").put("Sys_Opt_Caption", name)
                            .put("Sys_Opt_FormKey", "V_YBS_AccessLog_View").put("Sys_Opt_Desc", name).toString());
        }
        JSONObject view = new JSONObject().put("maxRows", 1).put("OptDesc", "A9").put("Service", "InvokeService");
        JSONObject page = loadTable(servlet, "V_YBS_AccessLog_View", "YBS_AccessLog", view);
        for (int i = 0; i < 100 && page.getInt("totalRowCount") < 2; i++) {
            Thread.sleep(100);
            page = loadTable(servlet, "V_YBS_AccessLog_View", "YBS_AccessLog", view);
        }
        assertEquals(2, page.getInt("totalRowCount"));
        JSONObject newest = page.getJSONArray("rows").getJSONObject(0);
        assertEquals("A9 two", newest.getString("OptDesc"));

        String index = "/yigo-accesslog-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONObject count = new JSONObject(http.getForObject(node.getHttpUrl() + index + "/_count?q=OPTDESC:A9", String.class));
        assertEquals(4, count.getInt("count"));
        JSONObject template = new JSONObject(http.getForObject(node.getHttpUrl() + "/_template/yigo-accesslog_template", String.class));
        assertEquals("yigo-accesslog-*", template.getJSONObject("yigo-accesslog_template").getJSONArray("index_patterns").get(0));

        JSONObject summary = loadTable(servlet, "V_YBS_AccessLog_Summary_View", "YBS_AccessLog_Summary",
                new JSONObject().put("maxRows", 10).put("TraceID", newest.getString("TraceId")));
        assertEquals(1, summary.getJSONArray("rows").length());
        assertEquals("A9 two", summary.getJSONArray("rows").getJSONObject(0).getString("OptName"));
    }
}
