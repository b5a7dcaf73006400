/*
 * Checks the JSON output of both logging back ends. The logback encoder must write exactly one
 * JSON object per event, ending in a single newline. The Log4j layout must turn an event into JSON
 * text. In both, level is the level's name, and msg starts with the message, a newline, then the
 * exception's class and message.
 */
package com.vellelia.yigoee.components.monitor.log.loglayout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;

import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.SimpleMessage;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

class JsonLayoutTest {

    @Test
    void logbackEncoderWritesOneJsonObjectPerEvent() {
        LoggerContext ctx = (LoggerContext) LoggerFactory.getILoggerFactory();
        // The trace id comes from the MDC key x-b3-traceid while encoding, so the MDC is cleared
        // only after encode.
        MDC.put("x-b3-traceid", "trace-3");
        LoggingEvent event = new LoggingEvent(Logger.class.getName(), ctx.getLogger("json"), Level.ERROR, "failed",
                new IllegalStateException("boom"), null);
        String out = new String(new LogbackEncoder().encode(event), StandardCharsets.UTF_8);
        MDC.clear();
        // The only newline is the final character. The multi-line stack trace inside msg is
        // therefore escaped inside the JSON string, not written as raw lines.
        assertTrue(out.endsWith("}\n") && out.indexOf('\n') == out.length() - 1, out);
        JSONObject json = new JSONObject(out);
        assertEquals("ERROR", json.getString("level"));
        assertEquals("json", json.getString("loggerName"));
        assertEquals("trace-3", json.getString("traceId"));
        assertTrue(json.getString("msg").startsWith("failed\njava.lang.IllegalStateException: boom"));
    }

    @Test
    void log4jLayoutWritesOneJsonObjectPerEvent() {
        Log4jLogEvent event = Log4jLogEvent.newBuilder().setLoggerName("json4j")
                .setLevel(org.apache.logging.log4j.Level.WARN).setMessage(new SimpleMessage("careful"))
                .setThrown(new IllegalArgumentException("bad")).build();
        // toSerializable returns the JSON text for the event, and it is parsed here to read its
        // fields.
        JSONObject json = new JSONObject(Log4jLayout.createLayout(StandardCharsets.UTF_8).toSerializable(event));
        assertEquals("WARN", json.getString("level"));
        assertTrue(json.getString("msg").startsWith("careful\njava.lang.IllegalArgumentException: bad"));
    }
}
