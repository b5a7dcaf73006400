/*
 * Encodes each Logback event as the same plain text line LogUtil builds for Log4j, in place of the
 * JSON output of the Logstash encoder it extends. The constructor reads SERVICE_NAME from the
 * logger context properties into a static field, which each later instance overwrites. build then
 * joins the formatted message, the stack trace of ERROR events, thread, level and logger name into
 * a LogInfo.
 */
package com.vellelia.yigoee.opsadmin.log.logback;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.ThrowableProxy;

import com.vellelia.yigoee.opsadmin.log.struct.LogInfo;
import com.vellelia.yigoee.opsadmin.log.util.LogUtil;

import java.nio.charset.Charset;

import net.logstash.logback.encoder.LogstashEncoder;

import org.slf4j.LoggerFactory;

/**
 * logback的日志输出格式
 *
 */
public class LogbackEncoder extends LogstashEncoder {

    private static String serviceName;

    public LogbackEncoder() {
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();

        serviceName = context.getProperty(LogUtil.SERVICE_NAME);
    }

    @Override
    public byte[] encode(ILoggingEvent event) {
        // This replaces the Logstash JSON output with the plain text line from LogUtil, in the
        // encoder's charset (UTF-8 unless configured).
        return LogUtil.getContent(build(event)).getBytes(Charset.forName(getEncoding()));
    }

    private LogInfo build(ILoggingEvent event) {
        Level level = event.getLevel();

        // String.valueOf turns a null formatted message into the text "null".
        StringBuilder msgBuilder = new StringBuilder(String.valueOf(event.getFormattedMessage()));
        // Only ERROR events get their stack trace appended; a throwable on a WARN or lower event
        // is left out of the line.
        if (level.toString().equalsIgnoreCase("ERROR")) {
            //异常的时候处理异常栈
            ThrowableProxy throwableProxy = (ThrowableProxy) event.getThrowableProxy();
            if (throwableProxy != null) {
                Throwable throwable = throwableProxy.getThrowable();
                if (throwable != null) {
                    String stackTrace = LogUtil.getStackTraceAsString(throwable);
                    msgBuilder.append("\n").append(stackTrace);
                }
            }
        }

        return LogUtil.buildYigoAppLog(
                serviceName,
                event.getThreadName(),
                level.toString(),
                event.getLoggerName(),
                msgBuilder.toString()
        );
    }
}
