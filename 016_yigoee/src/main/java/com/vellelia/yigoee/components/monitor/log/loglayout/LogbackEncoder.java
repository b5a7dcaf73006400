/*
 * Logback counterpart of the Log4j2 layout. It subclasses LogstashEncoder but replaces its encode
 * output with the same one-line JSON built through LogUtil.
 */
package com.vellelia.yigoee.components.monitor.log.loglayout;

import com.vellelia.yigoee.opsadmin.log.struct.LogInfo;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.ThrowableProxy;

import java.nio.charset.Charset;

import net.logstash.logback.encoder.LogstashEncoder;

import org.json.JSONObject;

public class LogbackEncoder extends LogstashEncoder {

	@Override
	public byte[] encode(ILoggingEvent event) {
		// The superclass's own JSON is not used at all; the newline separates records.
		String content = new JSONObject(build(event)).toString() + "\n";
		// Encoded in the encoder's charset (UTF-8 unless configured), whatever the platform's.
		return content.getBytes(Charset.forName(getEncoding()));
	}

	private LogInfo build(ILoggingEvent event) {
		Level level = event.getLevel();
		// String.valueOf turns a null message into the text "null" instead of throwing.
		StringBuilder msgBuilder = new StringBuilder(String.valueOf(event.getFormattedMessage()));
		// A WARN or lower event that carries an exception keeps only its message, because the
		// trace is added for ERROR alone.
		if (level.toString().equalsIgnoreCase("ERROR")) {
			// The cast needs the event's proxy to be a ThrowableProxy, which holds the original
			// Throwable.
			ThrowableProxy throwableProxy = (ThrowableProxy) event.getThrowableProxy();

			if (throwableProxy != null) {
				Throwable throwable = throwableProxy.getThrowable();
				if (throwable != null) {
					String stackTrace = LogUtil.getStackTraceAsString(throwable);
					msgBuilder.append("\n").append(stackTrace);
				}
			}
		}

		return LogUtil.buildYigoAppLog(event.getThreadName(), level.toString(), event.getLoggerName(),
				msgBuilder.toString());
	}
}
