/*
 * Checks that the right-data-log auto-configuration, once its enabled property is true, registers
 * a YigoRawConfiger. That configer's solution "sln-yigo-basis-right-data-log" ignores nothing by
 * default. It ignores the Entry.xml menu once features.full-mode is false.
 */
package com.vellelia.yigoee.components.yigobasis.right.datalog.stater;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.distro.tech.bootsupport.starter.api.YigoRawConfiger;
import com.vellelia.distro.tech.bootsupport.starter.api.ctx.ConfigerContext;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.context.ConfigurationPropertiesAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

class RightDataLogAutoConfigurationTest {
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(ConfigurationPropertiesAutoConfiguration.class, RightDataLogAutoConfiguration.class))
            .withPropertyValues("yigoee.comp.yigo-basis-right-data-log.enabled=true");

    /**
     * Runs the configer's prepare on a fresh ConfigerContext, then reads the "ignores" entry of
     * this component's solution.
     */
    private static Object ignores(YigoRawConfiger configer) {
        ConfigerContext ctx = new ConfigerContext();
        configer.prepare(ctx);
        return ctx.getSolutions().get("sln-yigo-basis-right-data-log").get("ignores");
    }

    @Test
    void theMenuIsDeployedInFullModeOnly() {
        // With no full-mode property set, the ignore list is expected to be empty, so the menu is
        // deployed.
        runner.run(ctx -> assertEquals(List.of(), ignores(ctx.getBean(YigoRawConfiger.class))));
        runner.withPropertyValues("yigoee.comp.yigo-basis-right-data-log.features.full-mode=false")
                .run(ctx -> assertEquals(List.of("/yigo-basis-right-data-log/Entry.xml"), ignores(ctx.getBean(YigoRawConfiger.class))));
    }
}
