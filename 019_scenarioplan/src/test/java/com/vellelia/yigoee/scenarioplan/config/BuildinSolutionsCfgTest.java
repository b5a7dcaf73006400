/*
 * Starts a Spring context holding only BuildinSolutionsCfg, with the full-mode property set each
 * way. It lets the context's YigoRawConfiger prepare a ConfigerContext and then checks the main
 * solution's location and ignores list.
 */
package com.vellelia.yigoee.scenarioplan.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoRawConfiger;
import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class BuildinSolutionsCfgTest {

    private static Object ignoresOf(String fullMode) {
        ConfigerContext configerContext = new ConfigerContext();
        // The context lives only inside run, so prepare must be called there. The filled
        // ConfigerContext outlives the context and is read afterwards.
        new ApplicationContextRunner().withUserConfiguration(BuildinSolutionsCfg.class)
                .withPropertyValues("yigoee.comp.scenarioplan.full-mode=" + fullMode)
                .run(ctx -> ctx.getBean(YigoRawConfiger.class).prepare(configerContext));
        Map<String, Object> paras = configerContext.getSolutions().get("yigoee-scenarioplan-main-solution");
        assertEquals("classpath:/yigoee-scenarioplan-main-solution", paras.get("location"));
        return paras.get("ignores");
    }

    @Test
    void leavesTheEntryOutOnlyWhenNotInFullMode() {
        // In full mode nothing is ignored. Otherwise the entry file of the main project is
        // expected to be left out.
        assertEquals(List.of(), ignoresOf("true"));
        assertEquals(List.of("/yigoee-scenarioplan-main-project/Entry.xml"), ignoresOf("false"));
    }
}
