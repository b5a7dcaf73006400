/*
 * Checks that, with the database rule configuration excluded, the security filter blocks requests
 * by rules given as Spring properties. Form posts to /servlet have their parameters checked
 * against blocked list SQL with allow list SQL_OK. JSON posts to any path have their body checked
 * against SQL alone. The allow list condition names the parameter remark with keyword drop*, so a
 * value passes under remark and is rejected under note.
 */
package com.vellelia.yigoee.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.annotation.DirtiesContext;

/**
 * H1: without the database rule provider (YigoSecurityConfiguration excluded) SecurityFilter checks
 * by the property rules: the parameters of form posts to /servlet and the body of JSON posts.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.datasource.url=jdbc:h2:mem:h1;MODE=MySQL;CASE_INSENSITIVE_IDENTIFIERS=TRUE",
        "spring.autoconfigure.exclude=com.vellelia.yigoee.prod.components.security.YigoSecurityConfiguration",
        PropertyRulesSecurityTest.P + "url-rules-config[0].content-type=application/x-www-form-urlencoded",
        PropertyRulesSecurityTest.P + "url-rules-config[0].url=/servlet",
        PropertyRulesSecurityTest.P + "url-rules-config[0].checker=" + PropertyRulesSecurityTest.CHECKERS + "BlockWordsRuleParamChecker",
        PropertyRulesSecurityTest.P + "url-rules-config[0].blocked-list=SQL",
        PropertyRulesSecurityTest.P + "url-rules-config[0].allow-list=SQL_OK",
        PropertyRulesSecurityTest.P + "url-rules-config[1].content-type=application/json",
        PropertyRulesSecurityTest.P + "url-rules-config[1].url=/*",
        PropertyRulesSecurityTest.P + "url-rules-config[1].checker=" + PropertyRulesSecurityTest.CHECKERS + "BlockWordsRuleBodyChecker",
        PropertyRulesSecurityTest.P + "url-rules-config[1].blocked-list=SQL",
        PropertyRulesSecurityTest.P + "blocked-list-config[0].code=SQL",
        PropertyRulesSecurityTest.P + "blocked-list-config[0].keywords[0].keyword=Drop Table",
        PropertyRulesSecurityTest.P + "blocked-list-config[0].keywords[0].item-name=SQL injection",
        PropertyRulesSecurityTest.P + "allow-list-config[0].code=SQL_OK",
        PropertyRulesSecurityTest.P + "allow-list-config[0].conditions[0]={\"param\":\"remark\",\"keyword\":\"drop*\"}"})
@DirtiesContext
class PropertyRulesSecurityTest {
    // Property prefix of the security settings; the class annotation joins it with each key.
    static final String P = "vellelia.yigoee.components.security.";
    static final String CHECKERS = "com.vellelia.yigoee.prod.components.security.filter.checker.impl.";

    @Autowired
    TestRestTemplate http;

    private int post(String name, String value) {
        // Form post to the fixed access log service with one extra parameter name=value; returns
        // only the status.
        return new Servlet(http).post(new HttpHeaders(), "service", "InvokeService", "cmd", "InvokeExtService",
                "extSvrName", "ACCESSLOG_LogOperateService_showError", "args", "[\"Operator\",\"none\"]", name, value).getStatusCodeValue();
    }

    private int postJSON(String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The args value is passed as a URI variable so that its brackets and quotes are encoded
        // on expansion.
        return http.postForEntity("/servlet?service=InvokeService&cmd=InvokeExtService&extSvrName=ACCESSLOG_LogOperateService_showError&args={args}",
                new HttpEntity<>(body, headers), String.class, "[\"Operator\",\"none\"]").getStatusCodeValue();
    }

    @Test
    void blocksParametersAndBodiesHoldingABlockedWordUnlessAllowed() {
        // 'DROP TABLE' is matched by the list word 'Drop Table', so matching ignores case.
        assertEquals(403, post("note", "x; DROP TABLE t"));
        // The same value passes under remark because of the allow list condition.
        assertEquals(200, post("remark", "x; DROP TABLE t"));
        assertEquals(200, post("note", "x"));
        // The JSON rule has no allow list, so the body is blocked for its blocked word.
        assertEquals(403, postJSON("{\"note\":\"x; drop table t\"}"));
        assertEquals(200, postJSON("{\"note\":\"x\"}"));
    }
}
