/*
 * Checks that request blocking follows security rule rows written straight into the tables of its
 * own in-memory H2 database. The test inserts rows with JdbcTemplate, then clears the security
 * caches by running a macro through the servlet, and then judges form or JSON posts to an
 * extension service by their HTTP status: 200 means the request passed and 403 means it was
 * blocked. Inserted rows take effect only after a clear, so each step inserts, clears and then
 * posts. The AfterEach hook deletes the rules and clears again.
 */
package com.vellelia.yigoee.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;
import com.vellelia.yigo.meta.factory.MetaFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpEntity;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;

/**
 * H2 and H6: the security solution registers, and SecurityFilter checks by the rules and lists of
 * its tables, read again once the cache-clear formulas ran.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties =
        "spring.datasource.url=jdbc:h2:mem:h2;MODE=MySQL;CASE_INSENSITIVE_IDENTIFIERS=TRUE")
@DirtiesContext
class DatabaseRulesSecurityTest {
    /**
     * Package prefix joined with a checker's simple name to build the fully qualified class name
     * stored in a rule's checker column.
     */
    private static final String CHECKERS = "com.vellelia.yigoee.prod.components.security.filter.checker.impl.";

    @Autowired
    TestRestTemplate http;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    ConfigerContext configerContext;

    /**
     * Sends a form post to the fixed extension service call plus one extra parameter name=value,
     * and returns only the status so that callers can compare 200 with 403.
     */
    private int post(String name, String value) {
        return new Servlet(http).post(new HttpHeaders(), "service", "InvokeService", "cmd", "InvokeExtService",
                "extSvrName", "YC_SC_getFormCaptionByFormKey", "args", "[\"BlockedList\"]", name, value).getStatusCodeValue();
    }

    private void cleanCaches() {
        // Evaluates Macro_CleanSecurityCache of form SecurityCheckRule. Rows inserted before this
        // call are ignored until it runs, as the 200 on the post before the first clear and the
        // 403 on the same post after it show.
        new Servlet(http).call("service", "RichDocument", "cmd", "RichDocumentEvalMacro", "formKey", "SecurityCheckRule", "macroKey", "Macro_CleanSecurityCache");
    }

    private void rule(long oid, String contentType, String checker, String blockedList) {
        jdbc.update("INSERT INTO SecurityCheckRule (OID, contentType, url, checker, paramKey1, paramValue1, paramKey2, paramValue2, Enable) VALUES (?,?,'/**',?,'BlockedList',?,'AllowList','SQL_OK',1)",
                oid, contentType, CHECKERS + checker, blockedList);
    }

    @Test
    void theSecuritySolutionRegistersWithItsMenu() {
        assertEquals("classpath:/security-solution", configerContext.getSolutions().get("security-solution").get("location"));
        assertEquals("BlockedList", MetaFactory.getGlobalInstance().getMetaEntryItem("Security/BlockedList").getFormKey());
    }

    @Test
    void blocksByTheRulesOfTheTablesOnceTheCachesAreCleared() {
        // Posts a plain value before any rule exists; its status is not checked.
        post("note", "x");
        rule(1, "application/x-www-form-urlencoded", "BlockWordsRuleParamChecker", "SQL");
        jdbc.update("INSERT INTO BlockedList (OID, code, Enable) VALUES (10, 'SQL', 1)");
        // SOID 10 ties the keyword to list header 10, whose code 'SQL' the rule names.
        jdbc.update("INSERT INTO BlockedList_D (OID, SOID, keyWord, itemName) VALUES (11, 10, 'Drop Table', 'SQL injection')");
        jdbc.update("INSERT INTO AllowList (OID, code, Enable) VALUES (20, 'SQL_OK', 1)");
        // The condition limits the allow list to the parameter named remark.
        jdbc.update("INSERT INTO AllowList_D (OID, SOID, condition) VALUES (21, 20, '{\"param\":\"remark\"}')");
        // The rows are in the tables but the caches are not yet cleared, so the post still passes.
        assertEquals(200, post("note", "x; drop table t"));

        cleanCaches();
        // 'drop table' in the value is blocked by the list word 'Drop Table', so matching ignores
        // case here.
        assertEquals(403, post("note", "x; drop table t"));
        assertEquals(200, post("remark", "x; drop table t"));
        assertEquals(200, post("note", "x"));

        // an allow list without conditions (its header alone) allows nothing, and the other lists still apply
        jdbc.update("INSERT INTO AllowList (OID, code, Enable) VALUES (22, 'EMPTY', 1)");
        cleanCaches();
        assertEquals(403, post("note", "x; drop table t"));
        assertEquals(200, post("remark", "x; drop table t"));

        // a list without words (its header alone) blocks nothing
        rule(2, "application/json", "BlockWordsRuleBodyChecker", "NONE");
        jdbc.update("INSERT INTO BlockedList (OID, code, Enable) VALUES (30, 'NONE', 1)");
        cleanCaches();
        HttpHeaders json = new HttpHeaders();
        json.setContentType(MediaType.APPLICATION_JSON);
        // The args value is passed as a URI variable so that its brackets and quotes are encoded
        // when the template is expanded.
        assertEquals(200, http.postForEntity("/servlet?service=InvokeService&cmd=InvokeExtService&extSvrName=YC_SC_getFormCaptionByFormKey&args={args}",
                new HttpEntity<>("{\"note\":\"x\"}", json), String.class, "[\"BlockedList\"]").getStatusCodeValue());
    }

    /**
     * The rule caches outlive this host: they are left empty, read from its database.
     */
    @AfterEach
    void forgetTheRules() {
        // Removes every rule after each test and clears the caches, so later tests start without
        // rules.
        jdbc.update("DELETE FROM SecurityCheckRule");
        cleanCaches();
        // Posts once more after the clear; its status is not checked.
        post("note", "x");
    }
}
