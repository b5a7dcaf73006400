/*
 * Tests the YigoAppLog text format from three sources: the logback encoder, LogUtil directly, and
 * a Log4j layout found by its plugin name YigoAppLog4jLayout. Each event is one space-separated
 * line ending in a newline. The level sits at a fixed position, followed by bracketed MDC ids with
 * "-" for a missing one, then the logger name with spaces replaced, then the formatted message.
 * Only ERROR appends a stack trace, with each of its lines marked by ">". LogUtil's static
 * switches change these replacements, so state is reset after each test.
 */
package com.vellelia.yigoee.opsadmin.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.yigoee.opsadmin.log.logback.LogbackEncoder;
import com.vellelia.yigoee.opsadmin.log.struct.LogInfo;
import com.vellelia.yigoee.opsadmin.log.util.LogUtil;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilder;
import org.apache.logging.log4j.core.config.builder.api.ConfigurationBuilderFactory;
import org.apache.logging.log4j.core.config.builder.impl.BuiltConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

class YigoAppLogTest {

    /**
     * LogUtil's switches are static and the MDC is per thread, so both are reset after each test;
     * later tests then start from the defaults.
     */
    @AfterEach
    void clear() {
        MDC.clear();
        LogUtil.restore();
    }

    /**
     * Logger "my log" with pattern "hello {}" and the argument "world": the expected text is
     * "hello world", and the space in the logger name must become "my_log".
     */
    private static String encode(Level level, Throwable thrown) {
        LoggerContext ctx = (LoggerContext) LoggerFactory.getILoggerFactory();
        Logger logger = ctx.getLogger("my log");
        LoggingEvent event = new LoggingEvent(Logger.class.getName(), logger, level, "hello {}", thrown, new Object[] { "world" });
        return new String(new LogbackEncoder().encode(event), StandardCharsets.UTF_8);
    }

    @Test
    void logbackEncoderWritesOneLineWithServiceInstanceHostAndTrace() {
        MDC.put("x-b3-traceid", "trace-1");
        MDC.put("x-b3-spanid", "span-1");
        String line = encode(Level.INFO, null);
        // Splitting on single spaces puts the level at index 3, a bracketed value containing "@"
        // at index 5, and the trace id, span id and "-" at indexes 8 to 10.
        String[] parts = line.split(" ");
        assertEquals("INFO", parts[3]);
        assertTrue(parts[5].startsWith("[") && parts[5].contains("@"), line);
        assertEquals("[trace-1]", parts[8]);
        assertEquals("[span-1]", parts[9]);
        assertEquals("[-]", parts[10]);
        assertTrue(line.endsWith(" my_log hello world\n"), line);

        // A null message is written as the text "null".
        LoggingEvent nullMessage = new LoggingEvent(Logger.class.getName(), (Logger) LoggerFactory.getLogger("my log"), Level.INFO, null, null, null);
        line = new String(new LogbackEncoder().encode(nullMessage), StandardCharsets.UTF_8);
        assertTrue(line.endsWith(" my_log null\n"), line);
    }

    @Test
    void onlyErrorCarriesTheStackTraceWithMarkedContinuationLines() {
        String error = encode(Level.ERROR, new IllegalStateException("boom"));
        assertTrue(error.contains("hello world\n>java.lang.IllegalStateException: boom\n>\tat "), error);
        // At WARN the exception is left out entirely, even though one is attached.
        assertFalse(encode(Level.WARN, new IllegalStateException("boom")).contains("boom"));
    }

    @Test
    void switchesTurnOffTheReplacements() {
        // With all three switches off, the space in "a b" and the line break in "x\ny" come
        // through unchanged. The null first argument is printed as "[null]".
        LogInfo info = LogUtil.buildYigoAppLog(null, "t 1", "INFO", "a b", "x\ny");
        LogUtil.setIsCodeSpaceReplace(false);
        LogUtil.setIsCodeMultiLineReplace(false);
        LogUtil.setIsCodeBlankReplace(false);
        String line = LogUtil.getContent(info);
        assertTrue(line.contains("[null] [t 1] a b x\ny\n"), line);
    }

    /**
     * Builds a Log4j configuration in code with one file appender that uses the layout by plugin
     * name. It logs one INFO line from logger "g1", then shuts the context down before reading the
     * file.
     */
    private static String log4jLine(Path file, String serviceName) throws Exception {
        ConfigurationBuilder<BuiltConfiguration> b = ConfigurationBuilderFactory.newConfigurationBuilder();
        b.add(b.newAppender("file", "File").addAttribute("fileName", file.toString())
                .add(b.newLayout("YigoAppLog4jLayout")));
        b.add(b.newRootLogger(org.apache.logging.log4j.Level.INFO).add(b.newAppenderRef("file")));
        // SERVICE_NAME is set as a configuration property only when given. Without it, the first
        // assertion expects the environment variable, or "-" when that is blank.
        if (serviceName != null) {
            b.addProperty("SERVICE_NAME", serviceName);
        }
        org.apache.logging.log4j.core.LoggerContext ctx = Configurator.initialize(b.build());
        ctx.getLogger("g1").info("from log4j");
        Configurator.shutdown(ctx);
        return Files.readString(file);
    }

    @Test
    void log4j2ConfigurationReachesTheLayoutByPluginName(@TempDir Path dir) throws Exception {
        // without the property, the service name is the environment's
        String line = log4jLine(dir.resolve("env.log"), null);
        assertTrue(line.contains(" INFO [" + StringUtils.defaultIfBlank(System.getenv("SERVICE_NAME"), "-") + "] "), line);
        line = log4jLine(dir.resolve("app.log"), "svc-a");
        // Expected shape: two non-space fields, a number, INFO, [svc-a], anything, then the logger
        // g1 and the message.
        assertTrue(line.matches("\\S+ \\S+ \\d+ INFO \\[svc-a\\] .* g1 from log4j\n"), line);
    }
}
