/*
 * Drives the sample solutions end to end through the running host's /servlet endpoint, with a
 * Servlet session logged in anew before each test. The project-plan tests read plan 3001 from the
 * seeded tables into a form document and send it with each ProjectService_ operation. Through
 * apply, each result's detail rows replace the document's, so every operation in a test works on
 * the rows the previous one produced. The task cache must be filled, by initTasksCache or the
 * project_initTasks formula, before those operations run. The planned-work-days cache is rebuilt
 * before every test, because the seed script runs again and one test edits the weeks.
 */
package com.vellelia.yigoee.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;
import com.vellelia.yigo.common.util.TypeConvertor;
import com.vellelia.yigo.meta.factory.MetaFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.jdbc.Sql;

/**
 * Sample solutions K1-K4 through the example host, on the weeks, project plan 3001 and weekly
 * reports of weekly-report.sql (seeded before each test: saving documents is not part of these
 * jobs). A plan's rows are written "Title/level begin..end <dependee rows" (days of September). The
 * host keeps its DataSource in a static holder, so this class starts a host of its own.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@DirtiesContext(classMode = DirtiesContext.ClassMode.BEFORE_CLASS)
@Sql("/weekly-report.sql")
class SampleSolutionJobsTest {
    /**
     * The five detail rows as refreashProjectDtl returns the seeded plan, in apply's notation; a
     * dependee is named by its 1-based row number, so "<3,4" on Test means Backend and Frontend.
     */
    private static final String PLAN = "Analysis/0 09-10..09-12; Build/0 09-13..09-18; Backend/1 09-13..09-18 <1; "
            + "Frontend/1 09-13..09-14 <1; Test/0 09-20..09-23 <3,4";

    @Autowired
    TestRestTemplate http;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    ConfigerContext configerContext;
    /**
     * Replaced before each test by a freshly logged-in session, so the cookie it sends is always
     * set.
     */
    Servlet servlet;

    @BeforeEach
    void login() {
        servlet = new Servlet(http).login();
        // Needed because @Sql reseeds the weeks before every test, and a cache left from a test
        // that edited Dic_Week would schedule by the wrong days; passing null evaluates the
        // formula with no form document.
        eval("project_refreshPlannedWorkDaysCache()", null);
    }

    /** The plan's document as saved. */
    private JSONObject plan() {
        JSONObject tables = new JSONObject();
        for (String table : List.of("Bill_ProjectPlanDetail", "Bill_ProjectPlanDays")) {
            // Ordered by OID so the rows come in the order they were seeded, which is the row
            // order all the indexes in the tests refer to.
            List<Map<String, Object>> rows = jdbc.queryForList("SELECT * FROM " + table + " WHERE SOID=? ORDER BY OID", 3001);
            // Dates are turned into text so the document carries them the way the service answers
            // them, and apply can cut "MM-dd" from characters 5 to 10.
            rows.forEach(row -> row.replaceAll((key, value) -> value instanceof Date ? TypeConvertor.toString(value) : value));
            tables.put(table, new JSONObject().put("rows", rows));
        }
        // Only the oid and the two tables are sent; the service gets no other header fields of the
        // form.
        return new JSONObject().put("oid", 3001).put("tables", tables);
    }

    /**
     * Gives the first row only, as the live object inside the document, so a put on it changes
     * what the next call sends.
     */
    private JSONObject rows(JSONObject plan, String table) {
        return plan.getJSONObject("tables").getJSONObject(table).getJSONArray("rows").getJSONObject(0);
    }

    /**
     * The operation name gets the ProjectService_ prefix and the arguments go as a JSON array, so
     * apply(plan, "setParent", 4, 2) sends args "[4,2]"; the whole answer is returned, with its
     * result, document or error.
     */
    private JSONObject invoke(JSONObject plan, String method, Object... args) {
        return servlet.call("service", "InvokeService", "cmd", "InvokeExtService", "extSvrName", "ProjectService_" + method,
                "args", new JSONArray(args).toString(), "formKey", "Bill_ProjectPlan", "document", plan.toString());
    }

    /** Runs the operation; its rows become the plan's, as the form shows them. */
    private String apply(JSONObject plan, String method, Object... args) {
        JSONArray rows = invoke(plan, method, args).getJSONObject("result").getJSONArray("rows");
        // Swapping in the returned rows lets the next operation start from this one's outcome
        // rather than from the seeded plan.
        plan.getJSONObject("tables").getJSONObject("Bill_ProjectPlanDetail").put("rows", rows);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // optString yields "" when a row has no RelationTask, so the " <" part is left out.
            String dependees = row.optString("RelationTask");
            // For example, a row titled Backend at level 1, running 2024-09-13 to 2024-09-18 and
            // depending on "1", renders as "Backend/1 09-13..09-18 <1".
            shown.add(row.getString("Title") + "/" + row.get("DtlLevel") + " " + row.getString("BeginDate").substring(5, 10) + ".."
                    + row.getString("EndDate").substring(5, 10) + (dependees.isEmpty() ? "" : " <" + dependees));
        }
        return String.join("; ", shown);
    }

    private String errMsg(JSONObject plan) {
        // Reports why the last operation was refused, or "" when it was not, as the tests show.
        return invoke(plan, "getErrMsg").getString("result");
    }

    private JSONObject eval(String formula, JSONObject plan) {
        JSONObject answer = plan == null ? servlet.call("service", "EvalFormula", "cmd", "EvalFormula", "formula", formula)
                : servlet.call("service", "EvalFormula", "cmd", "EvalFormula", "formula", formula, "formKey", "Bill_ProjectPlan", "document", plan.toString());
        // The whole answer is the failure message, so an error reply shows what the host said.
        assertTrue(answer.has("result"), answer.toString());
        return answer;
    }

    /**
     * Each of the four solutions must be registered, and the table behind its form's data object
     * must exist; the count query fails on a missing table.
     */
    @Test
    void theSampleSolutionsRegisterAndTheirFormsLoad() {
        Map<String, String> forms = Map.of("yigoee-scenarioplan-main-solution", "SP_ScenarioPlan", "solution-sample-boke-basic", "BB_Sample",
                "solution-sample-yigo-common", "YC_Sample", "sln-testcase-weeklyreport", "Bill_ProjectPlan");
        forms.forEach((solution, form) -> {
            assertTrue(configerContext.getSolutions().containsKey(solution), solution);
            String table = MetaFactory.getGlobalInstance().getMetaForm(form).getDataSource().getDataObject().getKey();
            // The table must also hold no row with OID 0.
            assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE OID=0", Integer.class));
        });
        // The menu entry ScenarioPlan/ScenarioPlan must open the scenario-plan form.
        assertEquals("SP_ScenarioPlan", MetaFactory.getGlobalInstance().getMetaEntryItem("ScenarioPlan/ScenarioPlan").getFormKey());
    }

    /**
     * Each reshaping step is followed by its inverse, which must give PLAN again, so every step
     * starts from the same five rows.
     */
    @Test
    void theProjectServiceReshapesAndReschedulesThePlan() {
        JSONObject plan = plan();
        invoke(plan, "initTasksCache");
        assertEquals(PLAN, apply(plan, "refreashProjectDtl"));
        assertEquals(1, rows(plan, "Bill_ProjectPlanDetail").get("Sequence"));
        // The copy is inserted after row 0, so rows after it shift down and Test's dependees go
        // from 3,4 to 4,5, while Backend's "<1" still names Analysis.
        assertEquals("Analysis/0 09-10..09-12; Analysis-副本/0 09-10..09-12; Build/0 09-13..09-18; Backend/1 09-13..09-18 <1; "
                + "Frontend/1 09-13..09-14 <1; Test/0 09-20..09-23 <4,5", apply(plan, "add", 0));
        assertEquals(PLAN, apply(plan, "delete", 1));
        // Analysis moves below Build's whole subtree and becomes row 4, and every dependency
        // number is renumbered to follow the rows.
        assertEquals("Build/0 09-13..09-18; Backend/1 09-13..09-18 <4; Frontend/1 09-13..09-14 <4; Analysis/0 09-10..09-12; "
                + "Test/0 09-20..09-23 <2,3", apply(plan, "moveDown", 0));
        assertEquals(PLAN, apply(plan, "moveUp", 3));
        // Frontend becomes Backend's child, so Backend and Build shrink to Frontend's span and
        // Test, depending on them, starts earlier.
        assertEquals("Analysis/0 09-10..09-12; Build/0 09-13..09-14; Backend/1 09-13..09-14 <1; Frontend/2 09-13..09-14 <1; "
                + "Test/0 09-18..09-20 <3,4", apply(plan, "indent", 3));
        // Unindenting restores Backend's own dates, so the row keeps its own span while it is a
        // parent.
        assertEquals(PLAN, apply(plan, "unindent", 3));
        // Test becomes a level-1 child of Build, and Build's span grows to Test's end on 09-23.
        assertEquals("Analysis/0 09-10..09-12; Build/0 09-13..09-23; Backend/1 09-13..09-18 <1; Frontend/1 09-13..09-14 <1; "
                + "Test/1 09-20..09-23 <3,4", apply(plan, "setParent", 4, 2));
        assertEquals(PLAN, apply(plan, "unindent", 4));
        rows(plan, "Bill_ProjectPlanDetail").put("BeginDate", "2024-09-02");
        // Moving the first task's start reschedules every task that depends on it, following the
        // working days of the seeded weeks.
        assertEquals("Analysis/0 09-02..09-04; Build/0 09-10..09-12; Backend/1 09-10..09-12 <1; Frontend/1 09-10..09-11 <1; "
                + "Test/0 09-13..09-14 <3,4", apply(plan, "recalcuate", 0));

        JSONObject gantt = new JSONObject(invoke(plan, "getTaskCollectJsonString").getString("result"));
        JSONObject build = gantt.getJSONArray("data").getJSONObject(3);
        // Entry 3 of the chart's data is Build, a folder of 3 work days whose start is written
        // day-month-year.
        assertEquals(List.of("Build", true, 3, "10-09-2024"), List.of(build.get("taskName"), build.get("isFolder"), build.get("workDays"), build.get("start_date")));
        assertEquals(5, gantt.getJSONArray("links").length());
        // The dependency links use the same 1-based row numbers as RelationTask, one link for each
        // dependee of each row.
        assertEquals("[{\"source\":\"1\",\"type\":\"0\",\"target\":\"3\"},{\"source\":\"1\",\"type\":\"0\",\"target\":\"4\"},"
                + "{\"source\":\"3\",\"type\":\"0\",\"target\":\"5\"},{\"source\":\"4\",\"type\":\"0\",\"target\":\"5\"}]",
                invoke(plan, "getTaskDependLinksJsonString").getString("result"));

        // a plan never saved is a new document: its tasks are made row by row, and the answer carries the row's task
        JSONObject unsaved = new JSONObject().put("tables", new JSONObject().put("Bill_ProjectPlanDetail", new JSONObject().put("rows",
                new JSONArray().put(new JSONObject().put("Title", "Design").put("BeginDate", "2024-09-13").put("Days", 2).put("DtlLevel", 0)))));
        JSONObject answer = invoke(unsaved, "recalcuate", 0);
        // Two days from Friday 13 September end on the 14th, so that Saturday counts as a working
        // day in the seeded weeks.
        assertEquals("2024-09-14 00:00:00", answer.getJSONObject("result").getJSONArray("rows").getJSONObject(0).get("EndDate"), answer.toString());
        assertEquals(1, rows(answer.getJSONObject("document"), "Bill_ProjectPlanDetail").get("TaskID"));
        // another such plan gets an OID, so a task tree, of its own, and carried on through the answers it is saved as new
        rows(unsaved, "Bill_ProjectPlanDetail").put("Title", "Alpha").put("BeginDate", "2024-09-16").put("Days", 3);
        JSONObject other = invoke(unsaved, "recalcuate", 0).getJSONObject("document");
        other.getJSONObject("tables").getJSONObject("Bill_ProjectPlanDetail").getJSONArray("rows")
                .put(new JSONObject().put("Title", "Beta").put("BeginDate", "2024-09-16").put("Days", 1).put("DtlLevel", 0));
        // Both tasks come out starting on 09-18 although they were given 09-16.
        assertEquals("Alpha/0 09-18..09-20; Beta/0 09-18..09-18", apply(other, "recalcuate", 1));
        apply(other, "add", 0);
        long oid = servlet.call("service", "SaveData", "cmd", "SaveData", "formKey", "Bill_ProjectPlan", "document", other.toString())
                .getJSONObject("result").getLong("oid");
        // The save keeps the OID the recalculations assigned, not a new one.
        assertEquals(other.getLong("oid"), oid);
        JSONArray saved = servlet.call("service", "LoadData", "cmd", "LoadData", "formKey", "Bill_ProjectPlan", "oid", String.valueOf(oid))
                .getJSONObject("result").getJSONObject("tables").getJSONObject("Bill_ProjectPlanDetail").getJSONArray("rows");
        assertEquals(List.of("Alpha", "Alpha-副本", "Beta"), List.of(saved.getJSONObject(0).get("Title"), saved.getJSONObject(1).get("Title"),
                saved.getJSONObject(2).get("Title")));

        // the chart counts the calendar days of a span across a clock change: Friday 29 March to Monday 1 April 2024 in Berlin
        TimeZone zone = TimeZone.getDefault();
        // Only the default zone is set; the host runs in this JVM, so its date arithmetic uses
        // Berlin time too.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            rows(unsaved, "Bill_ProjectPlanDetail").put("Title", "Spring").put("BeginDate", "2024-03-29").put("Days", 2);
            JSONObject spring = invoke(unsaved, "recalcuate", 0).getJSONObject("document");
            // Four is the count of calendar days 29, 30, 31 March and 1 April, even though that
            // span is one hour short of four whole days, because 31 March lasts only 23 hours.
            assertEquals(4, new JSONObject(invoke(spring, "getTaskCollectJsonString").getString("result")).getJSONArray("data").getJSONObject(0).get("duration"));
        } finally {
            // Restored in finally so a failed assertion cannot leave later tests in the Berlin
            // zone.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Each refused move leaves the rows as PLAN and sets an error message, which the next
     * operation clears.
     */
    @Test
    void aMoveTheTreeForbidsLeavesThePlanAndTellsWhy() {
        JSONObject plan = plan();
        invoke(plan, "initTasksCache");
        // Backend is Build's first child and has no earlier sibling to go under, so nothing
        // changes and no message is set.
        assertEquals(PLAN, apply(plan, "indent", 2));
        assertEquals("", errMsg(plan));
        // Test depends on Backend, so putting Test inside Backend would form a loop; the message
        // names the row as Test:1.
        assertEquals(PLAN, apply(plan, "setParent", 4, 3));
        assertEquals("Move into Task[Backend] will cause Looping by Task[Test:1]", errMsg(plan));
        // Build cannot go under Backend, which is in its own subtree.
        assertEquals(PLAN, apply(plan, "setParent", 1, 3));
        assertEquals("目标为此任务的子系任务,不能设为该任务的父系任务", errMsg(plan));
        apply(plan, "moveDown", 4);
        // The message belongs to the last operation only.
        assertEquals("", errMsg(plan));
    }

    /**
     * A completed task keeps its own dates and no longer waits for its dependees; its parent is
     * completed only once all of its children are.
     */
    @Test
    void completedTasksCompleteTheirParentAndNoLongerWait() {
        JSONObject plan = plan();
        invoke(plan, "initTasksCache");
        apply(plan, "refreashProjectDtl");
        plan.getJSONObject("tables").getJSONObject("Bill_ProjectPlanDetail").getJSONArray("rows").getJSONObject(2).put("IsCompleted", 1)
                .put("BeginDate", "2024-09-10");
        // Backend, now completed, starts 09-10 with Analysis, and Build spans 09-10 to Frontend's
        // end on 09-14.
        assertEquals("Analysis/0 09-10..09-12; Build/0 09-10..09-14; Backend/1 09-10..09-12 <1; Frontend/1 09-13..09-14 <1; "
                + "Test/0 09-18..09-20 <3,4", apply(plan, "recalcuate", 2));
        // Build stays uncompleted while Frontend is not completed.
        assertEquals(0, plan.getJSONObject("tables").getJSONObject("Bill_ProjectPlanDetail").getJSONArray("rows").getJSONObject(1).get("IsCompleted"));
        // Build waits for Analysis until its subtasks are all completed
        plan.getJSONObject("tables").getJSONObject("Bill_ProjectPlanDetail").getJSONArray("rows").getJSONObject(1).put("RelationTask", "1");
        apply(plan, "recalcuate", 1);
        plan.getJSONObject("tables").getJSONObject("Bill_ProjectPlanDetail").getJSONArray("rows").getJSONObject(3).put("IsCompleted", 1)
                .put("BeginDate", "2024-09-10");
        // With both children completed, Build keeps "<1" yet starts on 09-10 with them.
        assertEquals("Analysis/0 09-10..09-12; Build/0 09-10..09-12 <1; Backend/1 09-10..09-12 <1; Frontend/1 09-10..09-11 <1; "
                + "Test/0 09-13..09-14 <3,4", apply(plan, "recalcuate", 3));
        assertEquals(1, plan.getJSONObject("tables").getJSONObject("Bill_ProjectPlanDetail").getJSONArray("rows").getJSONObject(1).get("IsCompleted"));
    }

    /**
     * The plan's own day rows take precedence over the working days of the planned weeks.
     */
    @Test
    void thePlanDaysOverrideThePlannedWeeks() {
        JSONObject plan = plan();
        invoke(plan, "initTasksCache");
        rows(plan, "Bill_ProjectPlanDays").put("DateType", "10");
        // Only Test moves, to 09-19..09-20, once the seeded day row has type "10".
        assertEquals("Analysis/0 09-10..09-12; Build/0 09-13..09-18; Backend/1 09-13..09-18 <1; Frontend/1 09-13..09-14 <1; "
                + "Test/0 09-19..09-20 <3,4", apply(plan, "setWorkDaysOrHolidays"));
        rows(plan, "Bill_ProjectPlanDays").put("Date", "2024-09-12").put("DateType", "20");
        // With the day row moved to 09-12 and given type "20", Analysis stretches one day, to
        // 09-13, and every later task shifts with it.
        assertEquals("Analysis/0 09-10..09-13; Build/0 09-14..09-19; Backend/1 09-14..09-19 <1; Frontend/1 09-14..09-18 <1; "
                + "Test/0 09-20..09-23 <3,4", apply(plan, "setWorkDaysOrHolidays"));
    }

    /**
     * The formulas fill the task cache from a document and drop it again, and the cache follows
     * edits to the weeks once the work-days cache is refreshed.
     */
    @Test
    void theProjectFormulasFillAndDropTheTaskCache() {
        JSONObject plan = plan();
        // Taking out every TaskID makes project_initTasks build the tasks from the rows alone; the
        // document it returns carries the cached tasks forward.
        plan.getJSONObject("tables").getJSONObject("Bill_ProjectPlanDetail").getJSONArray("rows").forEach(row -> ((JSONObject) row).remove("TaskID"));
        plan = eval("project_initTasks()", plan).getJSONObject("document");
        assertEquals(PLAN, apply(plan, "refreashProjectDtl"));
        eval("project_removeTasks()", plan);
        // Once the cache has been dropped, the operation answers with an error instead of a
        // result.
        assertTrue(invoke(plan, "refreashProjectDtl").has("error"));
        jdbc.update("UPDATE Dic_Week SET DateBegin=? WHERE OID=?", "2024-09-16", 103);
        eval("project_refreshPlannedWorkDaysCache()", null);
        plan = plan();
        eval("project_initTasks()", plan);
        // After week 103 starts on 09-16, Build runs to 09-16 and Test moves up to 09-17..09-18.
        assertEquals("Analysis/0 09-10..09-12; Build/0 09-13..09-16; Backend/1 09-13..09-16 <1; Frontend/1 09-13..09-14 <1; "
                + "Test/0 09-17..09-18 <3,4", apply(plan, "refreashProjectDtl"));
        // a week of one day, a working Saturday: the Sunday after it stays off
        jdbc.update("UPDATE Dic_Week SET DateBegin=?, DateEnd=? WHERE OID=?", "2024-09-28", "2024-09-28", 104);
        eval("project_refreshPlannedWorkDaysCache()", null);
        plan = plan();
        rows(plan, "Bill_ProjectPlanDetail").put("BeginDate", "2024-09-28");
        eval("project_initTasks()", plan);
        // Analysis starts on Saturday 28 September, skips Sunday the 29th, and ends on 1 October.
        assertEquals("Analysis/0 09-28..10-01", apply(plan, "refreashProjectDtl").split("; ")[0]);
    }

    /**
     * Calls the report service directly; the first argument picks the weeks, given as null, as a
     * list of records or as the JSON text of one.
     */
    @Test
    void theAbnormalReportListsMembersOffByTheRange() {
        String member = "WorkAbnormalReportService_getDataTable";
        // A null first argument gives the same rows as the record with oid 100, as asserted below.
        JSONArray all = servlet.invoke("K4", member, "[null, 20]").getJSONObject("result").getJSONArray("rows");
        assertEquals(List.of(2, 3), List.of(all.getJSONObject(0).get("MemberID"), all.getJSONObject(1).get("MemberID")));
        // The saturation values come back as decimals; intValue drops the fraction before they are
        // compared.
        assertEquals(50, all.getJSONObject(0).getBigDecimal("SATURATION").intValue());
        assertEquals(34, all.getJSONObject(0).getBigDecimal("ACTSATURATION").intValue());
        assertEquals(all.toString(), servlet.invoke("K4", member, "[[{\"oid\": 100}], 20]").getJSONObject("result").getJSONArray("rows").toString());
        // The week list may also come as a string of JSON, here with oid 101, which leaves one
        // member with an actual saturation of 75.
        JSONArray firstWeek = servlet.invoke("K4", member, "[\"[{\\\"oid\\\": 101}]\", 20]").getJSONObject("result").getJSONArray("rows");
        assertEquals(1, firstWeek.length());
        assertEquals(75, firstWeek.getJSONObject(0).getBigDecimal("ACTSATURATION").intValue());
    }
}
