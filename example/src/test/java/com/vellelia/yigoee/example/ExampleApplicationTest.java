/*
 * Smoke test of the example host on its default configuration: instance readiness, registered
 * solutions, and the static web front end. It reads the instance manager and configuration context
 * beans directly, and fetches pages and the package listing over HTTP from the random port.
 * Version suffixes in the index page are recomputed from classpath resources with md5Of, so the
 * test fails if a cache-busting parameter does not track the file content.
 */
package com.vellelia.yigoee.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;
import com.vellelia.distro.tech.bootsupport.starter.runtime.YigoInstanceManager;
import com.vellelia.distro.tech.bootsupport.starter.runtime.model.InstanceStatus;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpStatus;
import org.springframework.util.StreamUtils;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ExampleApplicationTest {
    @Autowired
    TestRestTemplate http;
    @Autowired
    YigoInstanceManager instanceManager;
    @Autowired
    ConfigerContext configerContext;

    /**
     * Reads a classpath resource as UTF-8 text and returns the lowercase hex MD5 of that text, the
     * value the page puts after ?v=.
     */
    private static String md5Of(String classpath) throws Exception {
        return DigestUtils.md5Hex(StreamUtils.copyToString(new ClassPathResource(classpath).getInputStream(), StandardCharsets.UTF_8));
    }

    @Test
    void startsReadyWithEverySolutionRegistered() {
        assertEquals(InstanceStatus.Status.READY, instanceManager.getInstanceStatus().getStatus());
        Map<String, Map<String, Object>> solutions = configerContext.getSolutions();
        // Solutions are keyed by name, and each entry carries its location; two keys
        // (sln-yigo-basis-access-log, sln-yigo-mail-support) differ from their folder names.
        assertEquals("classpath:/yigoee-scenarioplan-main-solution", solutions.get("yigoee-scenarioplan-main-solution").get("location"));
        assertEquals("classpath:/solution-sample-boke-basic", solutions.get("solution-sample-boke-basic").get("location"));
        assertEquals("classpath:/solution-sample-yigo-common", solutions.get("solution-sample-yigo-common").get("location"));
        assertEquals("classpath:/yigo-basis-access-log-solution", solutions.get("sln-yigo-basis-access-log").get("location"));
        assertEquals("classpath:/yigo-mail-support-solution", solutions.get("sln-yigo-mail-support").get("location"));
        assertEquals("classpath:/yigo-data-modify-log-solution", solutions.get("yigo-data-modify-log-solution").get("location"));
    }

    @Test
    void pagesAndScriptsComeWithVersionedReferences() throws Exception {
        String page = http.getForObject("/index.html", String.class);
        // The page is passed as the failure message so that a mismatch shows what was served.
        assertTrue(page.contains("theme-tms-clean-blue.less?v=" + md5Of("webapps/yigo/ux-yigo-tms-clean-blue/theme-tms-clean-blue.less")), page);
        // extend.js carries the hash of scenarioplan.js, the file served at /extend.js.
        assertTrue(page.contains("\"extend.js?v=" + md5Of("webapps/yigo/scenarioplan/extend-js/scenarioplan.js") + "\""), page);
        // Only the presence of a version parameter is checked here, not its value.
        assertTrue(page.contains("./ux-yigo-menutree-minix/index.js?v="), page);
        // The root path must serve the same page as /index.html.
        assertEquals(page, http.getForObject("/", String.class));

        String extend = http.getForObject("/extend.js", String.class);
        assertTrue(extend.contains("extend script of the scenario plan module"), extend);
    }

    @Test
    @SuppressWarnings("unchecked")
    void offersTheNavbarAndThemePackagesWithTheirFiles() {
        Map<String, List<Map<String, Object>>> packages = http.getForObject("/ux/packages", Map.class);
        List<Map<String, Object>> navbars = packages.get("navbars");
        // Sorting the names makes the check independent of the order in which the listing returns
        // the two navbars.
        assertEquals(List.of("yigo-minix", "yigo-top"), navbars.stream().map(n -> n.get("name")).sorted().collect(java.util.stream.Collectors.toList()));
        for (Map<String, Object> navbar : navbars) {
            // Unwraps a CSS url(.…) value; for example, "url(./a/icon.png)" becomes "/a/icon.png",
            // which is then fetched.
            String icon = ((String) navbar.get("iconUrl")).replaceAll("^url\\(\\.(.*)\\)$", "$1");
            assertEquals(HttpStatus.OK, http.getForEntity(icon, byte[].class).getStatusCode());
            // Drops the first character, so a value such as ./x/index.js is fetched as
            // /x/index.js.
            assertEquals(HttpStatus.OK, http.getForEntity(((String) navbar.get("entryScriptUrl")).substring(1), String.class).getStatusCode());
        }
        Map<String, Object> theme = packages.get("themes").get(0);
        assertEquals("tms-clean-blue", theme.get("name"));
        // The theme's variables file must define the less variable @primary-color.
        assertTrue(http.getForObject(((String) theme.get("variablesCssUrl")).substring(1), String.class).contains("@primary-color"));
    }
}
