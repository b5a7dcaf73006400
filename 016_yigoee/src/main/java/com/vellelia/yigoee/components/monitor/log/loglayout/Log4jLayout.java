/*
 * Turns each Log4j2 event into one JSON text line for the log pipeline. The formatted message,
 * plus the stack trace when the event carries a throwable, is passed to LogUtil, which adds
 * service, trace and host fields and returns a LogInfo bean that is serialized here.
 */
package com.vellelia.yigoee.components.monitor.log.loglayout;

import com.vellelia.yigoee.opsadmin.log.struct.LogInfo;

import java.nio.charset.Charset;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.AbstractStringLayout;
import org.json.JSONObject;

/**
 * A Log4j2 configuration refers to this layout by the plugin name, and Log4j builds it through the
 * factory method below rather than the private constructor.
 */
@Plugin(name = "YigoAppLog4jLayout", category = "Core", elementType = "layout", printObject = true)
public class Log4jLayout extends AbstractStringLayout {

	private Log4jLayout(Charset charset) {
		super(charset);
	}

	@PluginFactory
	public static Log4jLayout createLayout(
			@PluginAttribute(value = "charset", defaultString = "UTF-8") Charset charset) {

		// When the configuration gives no charset attribute, UTF-8 is used; the superclass uses
		// this charset to turn the returned string into bytes.
		return new Log4jLayout(charset);
	}

	@Override
	public String toSerializable(LogEvent event) {
		Level level = event.getLevel();
		StringBuilder msgBuilder = new StringBuilder(event.getMessage().getFormattedMessage());
		// The trace is attached at any level here, whereas the Logback encoder attaches it only
		// for ERROR events.
		if (event.getThrown() != null) {
			msgBuilder.append("\n").append(LogUtil.getStackTraceAsString(event.getThrown()));
		}

		LogInfo yigoAppLog = LogUtil.buildYigoAppLog(event.getThreadName(), level.toString(), event.getLoggerName(),
				msgBuilder.toString());
		// JSONObject reads the bean's getters, and the trailing newline keeps exactly one record
		// per line.
		return new JSONObject(yigoAppLog).toString() + "\n";
	}

}
