/*
 * Saves entry rights and form rights through the SetRights service and checks the rows written to
 * YBS_RightDataLog and its detail table YBS_RightDataLogDtl. A test configuration bean supplies an
 * IRightDetailDataProvider whose category keys are the rights newly given (new rights minus old
 * ones), each described with the acting user's name. Each test logs in afresh, and the logs helper
 * returns a target's rows ordered by OID, so earlier saves come first.
 */
package com.vellelia.yigoee.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.yigo.meta.factory.MetaFactory;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigoee.components.yigobasis.right.datalog.api.intf.IRightDataLogContext;
import com.vellelia.yigoee.components.yigobasis.right.datalog.api.intf.IRightDetailDataProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Job D1 through the example host: SetRights calls are logged in YBS_RightDataLog with the rights
 * before and after them; the test's detail provider adds one detail row per right given.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RightDataLogJobsTest {
    @Autowired
    TestRestTemplate http;
    @Autowired
    JdbcTemplate jdbc;
    Servlet servlet;

    @TestConfiguration
    static class Details {
        @Bean
        IRightDetailDataProvider rightsGiven() {
            return new IRightDetailDataProvider() {
                @Override
                public List<String> buildCategoryKeys(IRightDataLogContext context) {
                    // Copies the new rights into a mutable list and removes the old ones; for
                    // example, old Sales/Invoice,Sales/Order and new Stock/Move leave
                    // [Stock/Move].
                    List<String> given = new ArrayList<>(context.getRightDataLogVo().getNewRights());
                    given.removeAll(context.getOldRights());
                    return given;
                }

                @Override
                public String buildCategoryDesc(DefaultContext context, String categoryKey) {
                    return "given by " + context.getEnv().getUserName();
                }
            };
        }
    }

    @BeforeEach
    void login() {
        // A new logged-in servlet before each test, kept in the field that the tests use.
        servlet = new Servlet(http).login();
    }

    private List<Map<String, Object>> logs(long tgtID) {
        return jdbc.queryForList("SELECT * FROM YBS_RightDataLog WHERE TgtID=? ORDER BY OID", tgtID);
    }

    @Test
    void savedRightsAreLoggedWithTheirOldAndNewRights() {
        servlet.call("service", "SetRights", "cmd", "SaveEntryRights", "roleID", "71", "rights", "[\"Sales/Order\",\"Sales/Invoice\"]");
        servlet.call("service", "SetRights", "cmd", "SaveEntryRights", "roleID", "71", "rights", "[\"Stock/Move\"]");
        // Form rights for operator 72 on form YBS_RightDataLog, logged under that target ID.
        servlet.call("service", "SetRights", "cmd", "SaveFormRights", "operatorID", "72", "formKey", "YBS_RightDataLog", "rights", "[\"Open\",\"Print\"]");
        // A call outside SetRights, which the check on the Service column below expects to leave
        // no log row.
        servlet.invoke("D1", "ACCESSLOG_LogOperateService_showError", "[\"Operator\",\"none\"]");

        List<Map<String, Object>> role = logs(71);
        assertEquals(2, role.size());
        // The rights were sent as Order, Invoice but are stored sorted and comma-joined, with
        // empty OldRights on the first save and no FormKey for entry rights.
        assertEquals(Arrays.asList(200, 10, "SetRights/SaveEntryRights/", null, 21L, "", "Sales/Invoice,Sales/Order"), Arrays.asList(role.get(0).get("TgtType"),
                role.get(0).get("RightType"), role.get(0).get("Service"), role.get(0).get("FormKey"), role.get(0).get("OperatorID"), role.get(0).get("OldRights"), role.get(0).get("NewRights")));
        // The second save's old rights are exactly the first save's new rights.
        assertEquals(List.of("Sales/Invoice,Sales/Order", "Stock/Move"), List.of(role.get(1).get("OldRights"), role.get(1).get("NewRights")));
        // Only Stock/Move was newly given, so it gets the single detail row, described with the
        // user Administrator.
        assertEquals(List.of(Map.of("CategoryKey", "Stock/Move", "CategoryDesc", "given by Administrator")),
                jdbc.queryForList("SELECT CategoryKey, CategoryDesc FROM YBS_RightDataLogDtl WHERE SOID=?", role.get(1).get("OID")));
        Map<String, Object> user = logs(72).get(0);
        assertEquals(List.of(100, 20, "YBS_RightDataLog", "", "Open,Print"), List.of(user.get("TgtType"), user.get("RightType"), user.get("FormKey"), user.get("OldRights"), user.get("NewRights")));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM YBS_RightDataLog WHERE Service NOT LIKE 'SetRights/%'", Integer.class));
        // a log opens in the form YBS_RightDataLog, offered in the menu
        assertEquals("YBS_RightDataLog", MetaFactory.getGlobalInstance().getMetaEntryItem("YigoBasisRightDataLog/RightDataLog").getFormKey());
        // Loading the log by its OID through LoadData returns both the head table and the detail
        // table.
        JSONObject opened = servlet.call("service", "LoadData", "cmd", "LoadData", "formKey", "YBS_RightDataLog", "oid", role.get(1).get("OID").toString())
                .getJSONObject("result").getJSONObject("tables");
        assertEquals("Stock/Move", opened.getJSONObject("YBS_RightDataLog").getJSONArray("rows").getJSONObject(0).getString("NewRights"));
        assertEquals("given by Administrator", opened.getJSONObject("YBS_RightDataLogDtl").getJSONArray("rows").getJSONObject(0).getString("CategoryDesc"));
    }

    @Test
    void aFailedSaveIsNotLogged() {
        // SaveFormRights without a formKey returns an error.
        assertTrue(servlet.call("service", "SetRights", "cmd", "SaveFormRights", "operatorID", "73", "rights", "[\"Open\"]").has("error"));
        // A save that failed leaves no log row for its target.
        assertEquals(List.of(), logs(73));
    }
}
