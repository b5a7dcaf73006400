/*
 * Renders each Log4j event as one text line through LogUtil. The formatted message, plus the stack
 * trace of any attached throwable at any level, is combined with thread, level, logger name and a
 * service name into a LogInfo, which LogUtil.getContent turns into the bracketed line. The service
 * name is held in a static field shared by all instances and is looked up from the active logger
 * context's configuration on first use. While it stays blank, the lookup repeats for each event,
 * and LogUtil then falls back to the SERVICE_NAME environment variable.
 */
package com.vellelia.yigoee.opsadmin.log.log4j;

import com.vellelia.yigoee.opsadmin.log.struct.LogInfo;
import com.vellelia.yigoee.opsadmin.log.util.LogUtil;

import java.nio.charset.Charset;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.AbstractStringLayout;

/**
 * log4j的日志输出格式
 *
 */
@Plugin(name = "YigoAppLog4jLayout", category = "Core", elementType = "layout", printObject = true)
public class Log4jLayout extends AbstractStringLayout {

    /**
     * Static, so the first non-blank value found by any instance is reused by every instance for
     * the rest of the process.
     */
    private static String serviceName;

    public Log4jLayout(Charset charset) {
        super(charset);
    }

    /**
     * Called by Log4j when a layout element names this plugin; a missing charset attribute becomes
     * UTF-8.
     */
    @PluginFactory
    public static Log4jLayout createLayout(@PluginAttribute(value = "charset", defaultString = "UTF-8") Charset charset) {
        return new Log4jLayout(charset);
    }

    @Override
    public String toSerializable(final LogEvent event) {
        Level level = event.getLevel();

        StringBuilder msgBuilder = new StringBuilder(event.getMessage().getFormattedMessage());
        // The trace is appended whenever a throwable is attached, whatever the level, unlike the
        // Logback encoder.
        if (event.getThrown() != null) {
            msgBuilder.append("\n").append(LogUtil.getStackTraceAsString(event.getThrown()));
        }

        //服务名为空时，从日志配置中解析SERVICE_NAME
        if (StringUtils.isBlank(serviceName)) {
            LoggerContext context = (LoggerContext) LogManager.getContext(false);

            Configuration config = context.getConfiguration();
            // The value goes through the configuration's property substitution, so SERVICE_NAME
            // can come from a property in the log4j configuration; without one it is blank.
            serviceName = config.getStrSubstitutor().replace("${SERVICE_NAME:-}");
        }

        LogInfo yigoAppLog = LogUtil.buildYigoAppLog(
                serviceName,
                event.getThreadName(),
                level.toString(),
                event.getLoggerName(),
                msgBuilder.toString());

        return LogUtil.getContent(yigoAppLog);
    }


}
