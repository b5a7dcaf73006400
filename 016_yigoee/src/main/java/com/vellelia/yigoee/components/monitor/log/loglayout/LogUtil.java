/*
 * Helpers shared by the Log4j2 layout and the Logback encoder. They render a throwable as text and
 * build a LogInfo record from the event fields, environment variables, B3 trace keys in the SLF4J
 * MDC, the clock, and the host name and IP address that NetworkUtil caches.
 */
package com.vellelia.yigoee.components.monitor.log.loglayout;

import com.vellelia.yigoee.opsadmin.log.struct.LogInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.slf4j.MDC;

public class LogUtil {
	/**
	 * These MDC keys are read from the logging thread's MDC; if nothing has put them there, the
	 * trace fields stay null.
	 */
	private static final String X_B3_PARENTSPANID = "x-b3-parentspanid";

	private static final String X_B3_TRACEID = "x-b3-traceid";

	private static final String X_B3_SPANID = "x-b3-spanid";

	/**
	 * DateTimeFormatter is immutable, so one shared instance can serve concurrent log calls.
	 */
	private static final DateTimeFormatter SDF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

	/**
	 * The environment is captured once, when the class loads; a variable that is not set gives a
	 * null field.
	 */
	private static final Map<String, String> ENV = System.getenv();

	public static String getStackTraceAsString(Throwable throwable) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The text matches printStackTrace output, causes included; a null throwable would throw,
		// so both callers check for null first.
		throwable.printStackTrace(pw);
		return sw.toString();
	}

	public static LogInfo buildYigoAppLog(String thread, String level, String loggerName, String msg) {
		LogInfo appLog = new LogInfo();
		appLog.setServiceName(ENV.get("SERVICE_NAME"));
		appLog.setInstanceName(ENV.get("INSTANCE_NAME"));
		appLog.setTraceId(MDC.get(X_B3_TRACEID));
		appLog.setSpanId(MDC.get(X_B3_SPANID));
		appLog.setParentSpanId(MDC.get(X_B3_PARENTSPANID));
		appLog.setMsg(msg);
		appLog.setLevel(level);
		appLog.setLoggerName(loggerName);
		appLog.setThread(thread);
		// The time is the wall clock in the default zone at millisecond precision, while nanoTime
		// only orders events within the same JVM.
		appLog.setTime(SDF.format(LocalDateTime.now()));
		appLog.setNanoTime(System.nanoTime());

		// NetworkUtil caches these values, so after the first lookup each event costs only an
		// expiry check.
		appLog.setHostName(NetworkUtil.getHost());
		appLog.setIpAddress(NetworkUtil.getIp());
		return appLog;
	}

}
