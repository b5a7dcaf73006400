/*
 * Exercises the data-change log on the sample order form through SaveData, LoadData, DeleteData,
 * InvokeService and EvalFormula calls, then checks YBS_DataLogHead and YBS_DataLogDetail with SQL.
 * Before each test it logs in and writes the EX_Order log configuration if the shared database has
 * none yet. It then clears the component's cache with DATALOG_clear, so each test starts from the
 * configuration stored in the database. The helpers build the service payloads,
 * {tables:{key:{rows:[...]}}}. newOrder and changeOrder make the saves whose logs are checked.
 * logs(order) gives an order's log heads by OID, which the assertions treat as save order.
 */
package com.vellelia.yigoee.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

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
 * Data change log jobs B1-B3 and B5 through the example host, on its sample form EX_Order
 * configured in YBS_DataLogConfig (head fields OrderDate and CustomerID, a dictionary EX_Customer;
 * detail fields Material and Quantity; Remark is not logged). The host keeps its DataSource in a
 * static holder, so this class starts a host of its own.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@DirtiesContext(classMode = DirtiesContext.ClassMode.BEFORE_CLASS)
class DataLogJobsTest {
    @Autowired
    TestRestTemplate http;
    @Autowired
    JdbcTemplate jdbc;
    Servlet servlet;

    @BeforeEach
    void loginAndConfigure() {
        servlet = new Servlet(http).login();
        // The configuration is written only once per database; later tests reuse the stored rows.
        if (jdbc.queryForObject("SELECT COUNT(*) FROM YBS_DataLogConfig WHERE FormKey='EX_Order'", Integer.class) == 0) {
            List<JSONObject> fields = new ArrayList<>();
            for (String field : new String[]{"EX_Order.OrderDate", "EX_Order.CustomerID", "EX_OrderDtl.Material", "EX_OrderDtl.Quantity"}) {
                // Each name is split at the dot: "EX_OrderDtl.Quantity" gives TableKey EX_OrderDtl
                // and FieldKey Quantity, and FieldName keeps the full string. Every field logs
                // both added and deleted detail rows.
                fields.add(new JSONObject().put("TableKey", field.split("\\.")[0]).put("FieldKey", field.split("\\.")[1])
                        .put("FieldName", field).put("AddDetail", 1).put("DeleteDetail", 1));
            }
            save("YBS_DataLogConfig", document("YBS_DataLogConfig", List.of(new JSONObject().put("FormKey", "EX_Order").put("Enable", 1)),
                    "YBS_DataLogConfigDetail", fields));
        }
        // Clearing before every test matters because one test changes Enable directly in SQL,
        // behind the cache's back.
        invoke("DATALOG_clear", "[]");
    }

    private static JSONObject document(String tableKey, List<JSONObject> rows, String detailKey, List<JSONObject> details) {
        JSONObject tables = new JSONObject().put(tableKey, new JSONObject().put("rows", new JSONArray(rows)));
        // With a null detailKey only the head table is sent, which is how the single-table
        // customer form is saved.
        return new JSONObject().put("tables", detailKey == null ? tables : tables.put(detailKey, new JSONObject().put("rows", new JSONArray(details))));
    }

    /**
     * Returns only the result object, whose oid the callers read. Extra name and value pairs in
     * more, such as headinfos, go after the fixed ones.
     */
    private JSONObject save(String formKey, JSONObject document, String... more) {
        List<String> args = new ArrayList<>(List.of("service", "SaveData", "cmd", "SaveData", "formKey", formKey, "document", document.toString()));
        args.addAll(List.of(more));
        return servlet.call(args.toArray(new String[0])).getJSONObject("result");
    }

    /**
     * The result is returned untyped because services answer different JSON types: an object with
     * rows, a string, or a JSON text.
     */
    private Object invoke(String extSvrName, String args) {
        return servlet.call("service", "InvokeService", "cmd", "InvokeExtService", "extSvrName", extSvrName, "args", args).get("result");
    }

    private JSONObject load(String formKey, String tableKey, JSONObject paras) {
        return servlet.call("service", "LoadData", "cmd", "LoadData", "formKey", formKey, "paras", paras.put("tableKey", tableKey).toString())
                .getJSONObject("result").getJSONObject("tables").getJSONObject(tableKey);
    }

    private long customer(String name) {
        // Code and Name are both set to the given name, so that name is what log entries display
        // for this customer.
        return save("EX_Customer", document("EX_Customer", List.of(new JSONObject().put("Code", name).put("Name", name)), null, null)).getLong("oid");
    }

    private long newOrder(String no, long customer, String... more) {
        // Creation logs six details: OrderDate and CustomerID from the head, plus Material and
        // Quantity for each of these two rows. Remark is not configured, so it adds none.
        List<JSONObject> details = List.of(new JSONObject().put("Sequence", 1).put("Material", "Bolt").put("Quantity", 10),
                new JSONObject().put("Sequence", 2).put("Material", "Nut").put("Quantity", 20));
        return save("EX_Order", document("EX_Order", List.of(new JSONObject().put("No", no).put("OrderDate", "2026-01-02 09:00:00")
                .put("CustomerID", customer).put("Remark", "new")), "EX_OrderDtl", details), more).getLong("oid");
    }

    /**
     * Loads the order, changes its head row and its detail rows and saves it.
     */
    private void changeOrder(long order, BiConsumer<JSONObject, JSONArray> change) {
        // The saved document is the loaded one with only the lambda's in-place edits, so every
        // untouched row goes back as it was.
        JSONObject loaded = servlet.call("service", "LoadData", "cmd", "LoadData", "formKey", "EX_Order", "oid", String.valueOf(order)).getJSONObject("result");
        JSONObject tables = loaded.getJSONObject("tables");
        change.accept(tables.getJSONObject("EX_Order").getJSONArray("rows").getJSONObject(0), tables.getJSONObject("EX_OrderDtl").getJSONArray("rows"));
        save("EX_Order", loaded);
    }

    /**
     * Changes only the second detail row, Nut, from 20 to 25. The unused head parameter lets it
     * fit BiConsumer.
     */
    private static void setSecondQuantity(JSONObject head, JSONArray details) {
        details.getJSONObject(1).put("Quantity", 25);
    }

    private List<Long> logs(long order) {
        return jdbc.queryForList("SELECT OID FROM YBS_DataLogHead WHERE DocID=? ORDER BY OID", Long.class, order);
    }

    @Test
    void savesAndDeletesOfAConfiguredFormAreLoggedFieldByField() {
        long east = customer("East"), south = customer("South");
        long order = newOrder("B1-001", east);
        changeOrder(order, (head, details) -> {
            head.put("OrderDate", "2026-01-02 10:30:00").put("CustomerID", south).put("Remark", "changed");
            setSecondQuantity(head, details);
        });
        // The Bolt row is replaced by a new Washer row, which the log records as two deleted
        // fields and two added ones.
        changeOrder(order, (head, details) -> details.put(0, new JSONObject().put("Sequence", 3).put("Material", "Washer").put("Quantity", 5)));
        servlet.call("service", "DeleteData", "cmd", "DeleteData", "formKey", "EX_Order", "oid", String.valueOf(order));

        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM EX_OrderDtl WHERE SOID=?", Integer.class, order));
        // Marks follow the four saves: 1 for the creation, 2 for each of the two changes, 3 for
        // the deletion.
        assertEquals(List.of(1, 2, 2, 3), jdbc.queryForList("SELECT ModifiedMark FROM YBS_DataLogHead WHERE DocID=? ORDER BY OID", Integer.class, order));
        // Detail counts per head: 6 at creation. 3 for the first change: CustomerID, OrderDate and
        // Quantity, with Remark left out. 4 for the row replacement. 6 at deletion: two head
        // fields plus the two fields of each of the two rows still there.
        assertEquals(List.of(6L, 3L, 4L, 6L), jdbc.queryForList("SELECT COUNT(*) FROM YBS_DataLogDetail d JOIN YBS_DataLogHead h ON h.OID=d.SOID"
                + " WHERE h.DocID=? GROUP BY h.OID ORDER BY h.OID", Long.class, order));
        // The customer change shows names, East to South, rather than oids, as the display columns
        // hold them.
        assertEquals(List.of("修改 CustomerID East>South", "修改 OrderDate 2026-01-02 09:00:00>2026-01-02 10:30:00", "修改 Quantity 20>25"),
                jdbc.queryForList("SELECT CONCAT(OptType, ' ', ColumnKey, ' ', OldValueDisplay, '>', NewValueDisplay) FROM YBS_DataLogDetail"
                        + " WHERE SOID=? ORDER BY ColumnKey", String.class, logs(order).get(1)));
        // The customer saves and the configuration save must leave no log heads, as those forms
        // are not logged.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM YBS_DataLogHead WHERE FormKey IN ('EX_Customer', 'YBS_DataLogConfig')", Integer.class));
    }

    @Test
    void theLogsAreListedOpenedAndShownAsADocumentsHistory() {
        long order = newOrder("B2-001", customer("B2"));
        changeOrder(order, DataLogJobsTest::setSecondQuantity);
        long change = logs(order).get(1);
        // This hand-made detail row has ShowType 20 and sits under the change's head. The checks
        // below show which lists leave it out.
        jdbc.update("INSERT INTO YBS_DataLogDetail (OID, SOID, ColumnKey, ShowType) VALUES (?, ?, 'CustomerCode', 20)", change + 1000000, change);

        JSONObject paras = new JSONObject().put("FormKey", "EX_Order").put("DocNo", "B2-").put("OperCode", "admin").put("maxRows", 1);
        // DocNo "B2-" and OperCode narrow the list to this order's two heads. The first row of
        // page 1 is the change, so the newest head comes first.
        JSONObject first = load("YBS_DataLog_View", "YBS_DataLogHead", paras.put("startRow", 0));
        assertEquals(2, first.getInt("totalRowCount"));
        assertEquals(change, first.getJSONArray("rows").getJSONObject(0).getLong("OID"));
        JSONArray second = load("YBS_DataLog_View", "YBS_DataLogHead", paras.put("startRow", 1)).getJSONArray("rows");
        assertEquals(List.of(1, 1), List.of(second.length(), second.getJSONObject(0).getInt("ModifiedMark")));

        JSONObject oid = new JSONObject().put("DATALOG_OID", change);
        assertEquals("B2-001", load("YBS_DataLog_Head", "YBS_DataLogHead", oid).getJSONArray("rows").getJSONObject(0).get("DocNo"));
        // Both the detail view and the YBS_DataLog form return only the Quantity row, not the
        // inserted ShowType 20 row.
        JSONArray details = load("YBS_DataLog_Detail", "YBS_DataLogDetail", oid).getJSONArray("rows");
        assertEquals(List.of(1, "Quantity", "25"), List.of(details.length(), details.getJSONObject(0).get("ColumnKey"), details.getJSONObject(0).get("NewValue")));
        JSONObject log = servlet.call("service", "LoadData", "cmd", "LoadData", "formKey", "YBS_DataLog", "oid", String.valueOf(change)).getJSONObject("result");
        assertEquals(1, log.getJSONObject("tables").getJSONObject("YBS_DataLogDetail").getJSONArray("rows").length());

        JSONArray history = load("YBS_DataLog_Dialog", "YBS_DataLog_Dialog", new JSONObject().put("DocID", order).put("FormKey", "EX_Order").put("ShowType", 10))
                .getJSONArray("rows");
        // With ShowType 10 the history holds seven rows: the six creation details plus the one
        // change. The inserted row is not among them.
        assertEquals(List.of("修改", "新增", "新增", "新增", "新增", "新增", "新增"),
                IntStream.range(0, history.length()).mapToObj(i -> history.getJSONObject(i).getString("OptType")).sorted().collect(Collectors.toList()));
    }

    @Test
    void theConfigServicesListFieldsAndTheCacheIsClearedByServiceAndFormula() {
        String chosen = new JSONArray().put(new JSONObject().put("TableKey", "EX_OrderDtl").put("FieldKey", "Material").put("FieldName", "物料")).toString();
        // With Material already chosen, the remaining EX_OrderDtl fields listed are Sequence and
        // Quantity.
        JSONArray fields = ((JSONObject) invoke("DATALOG_getFieldComDataByFormAndTableKey",
                new JSONArray().put("EX_Order").put("EX_OrderDtl").put(chosen).put(0).toString())).getJSONArray("rows");
        assertEquals(List.of("Sequence", "Quantity"), IntStream.range(0, fields.length()).mapToObj(i -> fields.getJSONObject(i).get("FieldKey")).collect(Collectors.toList()));
        JSONArray right = load("YBS_DataLogConfigDtlRight", "YBS_DataLogConfigDetail", new JSONObject().put("GridData", chosen)).getJSONArray("rows");
        // The right-hand grid is built from GridData alone: one row, Material, with SelectField 0.
        assertEquals(List.of(1, "Material", 0), List.of(right.length(), right.getJSONObject(0).get("FieldKey"), right.getJSONObject(0).get("SelectField")));
        // the entity forms offered for configuration leave the ignored ones out
        String forms = invoke("DATALOG_getFormComDataByFormType", "[\"0\"]").toString();
        assertTrue(forms.contains("\"EX_Order\"") && !forms.contains("\"YBS_DataLogConfig\""), forms);
        // DATALOG_Object2Json must give back its argument as JSON text, unchanged.
        assertEquals("[1,\"x\",{\"k\":2}]", invoke("DATALOG_Object2Json", "[[1,\"x\",{\"k\":2}]]"));

        long customer = customer("B3"); // this save reads the configuration into the cache
        // The cache still holds the enabled configuration, so B3-001 is logged even though the
        // database now says it is disabled.
        jdbc.update("UPDATE YBS_DataLogConfig SET Enable=0 WHERE FormKey='EX_Order'");
        try {
            assertEquals(1, logs(newOrder("B3-001", customer)).size());
            // The formula clears the cache, so the next save reads Enable 0 and B3-002 gets no
            // log.
            servlet.call("service", "EvalFormula", "cmd", "EvalFormula", "formula", "DATALOGMID_clear()");
            assertEquals(0, logs(newOrder("B3-002", customer)).size());
        } finally {
            // Restored in finally so a failure cannot leave the form disabled. The cache is
            // cleared afterwards so B3-003 sees Enable 1 again.
            jdbc.update("UPDATE YBS_DataLogConfig SET Enable=1 WHERE FormKey='EX_Order'");
        }
        invoke("DATALOG_clear", "[]");
        assertEquals(1, logs(newOrder("B3-003", customer)).size());
    }

    @Test
    void theOperationAndTraceOfTheCallGoIntoTheLogHead() {
        long order = newOrder("B5-001", customer("B5"), "headinfos",
                new JSONObject().put("Sys_Opt", "Save").put("Sys_Opt_Caption", "保存").put("Sys_Opt_Type", "save").put("Sys_Opt_Desc", "B5").toString());
        // queryForMap expects exactly one head, the creation log of the new order.
        var head = jdbc.queryForMap("SELECT * FROM YBS_DataLogHead WHERE DocID=?", order);
        // The headinfos values become OptKey, OptName and ModifyType, and a top-level call gets
        // ParentSpanId "0".
        assertEquals(List.of("Save", "保存", "save", "0"), List.of(head.get("OptKey"), head.get("OptName"), head.get("ModifyType"), head.get("ParentSpanId")));
        assertNotNull(head.get("SpanId"));
        // Sys_Opt_Desc becomes the access log's OptDesc. DISTINCT has to leave a single TraceId,
        // so both rows of that call share it, and the log head must carry the same one.
        assertEquals(jdbc.queryForObject("SELECT DISTINCT TraceId FROM YBS_AccessLog WHERE OptDesc='B5'", String.class), head.get("TraceId"));
    }
}
