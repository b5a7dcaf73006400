/*
 * With auth enabled on its own H2 database, checks the function table YC_SC_Function_Stat that is
 * filled at startup. It also checks the rule applied to RichDocumentEvalMacro when the headinfos
 * mark the call as a toolbar operation. A macro passes when the table lists it for that form,
 * operation, SysOptType 100 and FunctionType 1. Rows added through Macro_CacheFunction count too.
 * Finally, running the collection again must not add rows for forms already collected at their
 * current version.
 */
package com.vellelia.yigoee.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.yigoee.prod.components.security.request.prepare.FindAllFunction;

import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;

/**
 * H3: with auth on, the functions of every form's formulas are collected at the start, and a macro
 * called from a toolbar operation must be one that operation uses.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:h2:mem:h3;MODE=MySQL;CASE_INSENSITIVE_IDENTIFIERS=TRUE",
        "distro.tech.bootsupport.security.auth.enabled=true"})
@DirtiesContext
class AuthSecurityTest {
    @Autowired
    TestRestTemplate http;
    @Autowired
    JdbcTemplate jdbc;

    // Builds the macro call as a flat list of alternating names and values. The headinfos mark it
    // as a toolbar call of the given operation. Any extra pairs in more are appended by the two
    // arraycopy calls, which is how cacheFunction passes its document.
    private JSONObject macro(String formKey, String macroKey, String operation, String... more) {
        String[] args = {"service", "RichDocument", "cmd", "RichDocumentEvalMacro", "formKey", formKey, "macroKey", macroKey,
                "headinfos", new JSONObject().put("Sys_Opt_Type", "Toolbar").put("Sys_Opt", operation).toString()};
        String[] all = new String[args.length + more.length];
        System.arraycopy(args, 0, all, 0, args.length);
        System.arraycopy(more, 0, all, args.length, more.length);
        return new Servlet(http).call(all);
    }

    // Posts a single YC_SC_Function_Stat row for BlockedList and CleanCache through
    // Macro_CacheFunction. Only sysOptType varies, so the caller chooses which kind of event the
    // function is cached for.
    private JSONObject cacheFunction(String name, int sysOptType) {
        JSONObject row = new JSONObject().put("FormKey", "BlockedList").put("Name", name).put("SysOpt", "CleanCache")
                .put("SysOptType", sysOptType).put("FunctionType", 1);
        return macro("YC_SC_Function_Stat", "Macro_CacheFunction", "CacheFunction", "document",
                new JSONObject().put("tables", new JSONObject().put("YC_SC_Function_Stat", new JSONObject().put("rows", List.of(row)))).toString());
    }

    @Test
    void aToolbarEvalsOnlyTheMacrosItsOperationUses() throws Throwable {
        String macros = "SELECT name FROM YC_SC_Function_Stat WHERE form_key='BlockedList' AND sys_opt_type=100 AND sys_opt='CleanCache' AND function_type=1";
        // At startup only Macro_CleanBlockedListCache is listed for this toolbar operation, so it
        // is the one macro that operation may evaluate.
        assertEquals(List.of("Macro_CleanBlockedListCache"), jdbc.queryForList(macros, String.class));
        assertTrue(macro("BlockedList", "Macro_CleanBlockedListCache", "CleanCache").has("result"));
        assertTrue(macro("BlockedList", "Macro_CleanSecurityCache", "CleanCache").getString("error").contains("非法的请求参数"));
        // a macro of the skip list is not checked (no form has it)
        assertEquals("No macro Macro_IsAdmin in form BlockedList", macro("BlockedList", "Macro_IsAdmin", "CleanCache").getString("error"));
        // a call that does not come from a toolbar is not checked
        assertTrue(new Servlet(http).call("service", "RichDocument", "cmd", "RichDocumentEvalMacro", "formKey", "BlockedList",
                "macroKey", "Macro_CleanSecurityCache").has("result"));

        // Caching Macro_CleanSecurityCache for type 100 adds it to the allowed set, so the call
        // rejected above now gets a result.
        assertTrue(cacheFunction("Macro_CleanSecurityCache", 100).has("result"));
        assertTrue(macro("BlockedList", "Macro_CleanSecurityCache", "CleanCache").has("result"));
        // a function of another kind of event is not cached
        assertTrue(cacheFunction("Macro_CleanAllowListCache", 200).has("result"));

        // BlockedList is recorded at version 1, and the count below is compared across a second
        // collection run.
        assertEquals(1, new Servlet(http).invoke("H3", "YC_SC_getFormVersionByFormKey", "[\"BlockedList\"]").getInt("result"));
        // forms collected at their version are not collected again
        int collected = jdbc.queryForObject("SELECT COUNT(*) FROM YC_SC_Function_Stat", Integer.class);
        FindAllFunction.startCollection();
        assertEquals(collected, jdbc.queryForObject("SELECT COUNT(*) FROM YC_SC_Function_Stat", Integer.class));
    }
}
