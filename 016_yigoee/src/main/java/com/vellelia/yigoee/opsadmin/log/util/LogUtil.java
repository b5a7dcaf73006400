/*
 * Builds and formats the log records shared by the Log4j layout and the Logback encoder.
 * buildYigoAppLog fills a LogInfo from the caller's values plus process-wide data: the instance
 * id, host name and IP, trace ids from the MDC, and the current time. getContent then writes it as
 * one space-separated line with a trailing newline. Three static switches, changed by the setters
 * and reset by restore, control how blank fields, spaces in the logger name and continuation lines
 * are written, for every caller in the JVM at once.
 */
package com.vellelia.yigoee.opsadmin.log.util;

import com.vellelia.yigoee.components.monitor.log.loglayout.NetworkUtil;
import com.vellelia.base.bokebase.instance.ProcessInstanceUtil;
import com.vellelia.yigoee.opsadmin.log.struct.LogInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.MDC;

public class LogUtil {

    /**
     * 链路跟踪的MDC键
     */
    private static final String X_B3_PARENTSPANID = "x-b3-parentspanid";
    private static final String X_B3_TRACEID = "x-b3-traceid";
    private static final String X_B3_SPANID = "x-b3-spanid";

    /**
     * DateTimeFormatter is immutable, so this one instance can be shared by all logging threads.
     */
    private static final DateTimeFormatter SDF = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    /**
     * Environment snapshot taken once when the class loads; used only as the fallback for the
     * service name.
     */
    private static final Map<String, String> ENV = System.getenv();

    public static final String SERVICE_NAME = "SERVICE_NAME";

    //代码格式化相关
    private static boolean isCodeBlankReplace = true;
    private static boolean isCodeSpaceReplace = true;
    private static boolean isCodeMultiLineReplace = true;

    /**
     * 获取异常的堆栈信息
     *
     * @param throwable 异常
     * @return 堆栈信息
     */
    public static String getStackTraceAsString(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace also writes the cause chain, and each line it writes ends with a line
        // separator, so the returned text ends in one.
        throwable.printStackTrace(pw);
        return sw.toString();
    }

    /**
     * 构建日志对象
     *
     * @param serviceName  服务名
     * @param thread       线程名
     * @param level        日志级别
     * @param loggerName   日志名
     * @param msg          日志内容
     * @return 日志对象
     */
    public static LogInfo buildYigoAppLog(
            String serviceName,
            String thread,
            String level,
            String loggerName,
            String msg) {
        LogInfo appLog = new LogInfo();

        if (StringUtils.isNotBlank(serviceName)) {
            appLog.setServiceName(serviceName);
        } else {
            appLog.setServiceName(ENV.get(LogUtil.SERVICE_NAME));
        }

        appLog.setInstanceName(ProcessInstanceUtil.getInstanceId());

        // MDC values are per thread, so these are the trace ids of the thread calling this method,
        // and null when none are set.
        appLog.setTraceId(MDC.get(X_B3_TRACEID));
        appLog.setSpanId(MDC.get(X_B3_SPANID));
        appLog.setParentSpanId(MDC.get(X_B3_PARENTSPANID));

        appLog.setMsg(msg);
        appLog.setLevel(level);
        appLog.setLoggerName(loggerName);
        appLog.setThread(thread);

        // The time of building the record, not the event's own timestamp; nanoTime has an
        // arbitrary origin and only orders records within this JVM.
        appLog.setTime(SDF.format(LocalDateTime.now()));
        appLog.setNanoTime(System.nanoTime());

        appLog.setHostName(NetworkUtil.getHost());
        appLog.setIpAddress(NetworkUtil.getIp());

        return appLog;
    }

    /**
     * 获取日志内容
     *
     * @param yigoAppLog 日志对象
     * @return 日志内容
     */
    public static String getContent(LogInfo yigoAppLog) {
        // Fixed order: time, nano time, level, then service, instance, IP, host, trace, span,
        // parent span and thread in brackets, then logger name and message.
        StringBuilder builder = new StringBuilder();

        //时间
        builder.append(yigoAppLog.getTime()).append(" ");
        //纳秒时间戳
        builder.append(yigoAppLog.getNanoTime()).append(" ");
        //日志级别
        builder.append(yigoAppLog.getLevel()).append(" ");
        //服务名
        builder.append("[").append(replaceBlank(yigoAppLog.getServiceName())).append("]").append(" ");
        //实例名
        builder.append("[").append(replaceBlank(yigoAppLog.getInstanceName())).append("]").append(" ");
        //IP地址
        builder.append("[").append(replaceBlank(yigoAppLog.getIpAddress())).append("]").append(" ");
        //主机名
        builder.append("[").append(replaceBlank(yigoAppLog.getHostName())).append("]").append(" ");

        //链路跟踪
        builder.append("[").append(replaceBlank(yigoAppLog.getTraceId())).append("]").append(" ");
        builder.append("[").append(replaceBlank(yigoAppLog.getSpanId())).append("]").append(" ");
        builder.append("[").append(replaceBlank(yigoAppLog.getParentSpanId())).append("]").append(" ");

        //线程名称
        builder.append("[").append(replaceBlank(yigoAppLog.getThread())).append("]").append(" ");

        //日志名称
        builder.append(dealNormalField(yigoAppLog.getLoggerName())).append(" ");

        //日志内容
        if (isCodeMultiLineReplace) {
            // Each continuation line starts with >, so a message "a\nb" is written as "a\n>b"
            // followed by the closing newline.
            builder.append(yigoAppLog.getMsg().replace("\n", "\n>")).append("\n");
        } else {
            builder.append(yigoAppLog.getMsg()).append("\n");
        }

        return builder.toString();
    }

    /**
     * Blank names go through replaceBlank; otherwise, with the switch on, "my logger" is written
     * as my_logger, keeping the name one space-separated token.
     */
    private static String dealNormalField(String value) {
        if (StringUtils.isBlank(value)) {
            return replaceBlank(value);
        } else {
            if (isCodeSpaceReplace) {
                return value.replace(" ", "_");
            } else {
                return value;
            }
        }
    }

    /**
     * With the switch off the value is returned unchanged, so a null field is appended by
     * StringBuilder as the text "null".
     */
    public static String replaceBlank(String value) {
        if (isCodeBlankReplace) {
            if (StringUtils.isBlank(value)) {
                //空的话，替换为-
                return "-";
            } else {
                return value;
            }
        } else {
            return value;
        }
    }

    /**
     * 设置是否将空值替换为-,默认true
     *
     * @param isCodeBlankReplace 是否开启
     */
    public static void setIsCodeBlankReplace(boolean isCodeBlankReplace) {
        LogUtil.isCodeBlankReplace = isCodeBlankReplace;
    }

    /**
     * 设置是否将日志名称的空格替换为_,默认true
     *
     * @param isCodeSpaceReplace 是否开启
     */
    public static void setIsCodeSpaceReplace(boolean isCodeSpaceReplace) {
        LogUtil.isCodeSpaceReplace = isCodeSpaceReplace;
    }

    /**
     * 设置是否在日志内容的换行后加上>,默认true
     *
     * @param isCodeMultiLineReplace 是否开启
     */
    public static void setIsCodeMultiLineReplace(boolean isCodeMultiLineReplace) {
        LogUtil.isCodeMultiLineReplace = isCodeMultiLineReplace;
    }

    /**
     * 恢复开关
     */
    public static void restore() {
        isCodeBlankReplace = true;
        isCodeSpaceReplace = true;
        isCodeMultiLineReplace = true;
    }

}
