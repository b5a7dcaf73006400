/*
 * Converts dates to epoch seconds and computes cutoffs a number of days back.
 */
package com.vellelia.yigoee.components.yigobasis.mail.utils;

import java.util.Date;

/**
 * @Description 邮件日志的时间工具，时间戳均为秒级（epoch seconds），与 SEND_TIMESTAMP 列一致
 */
public class DateManageUtils {

    /**
     * 日期的秒级时间戳
     */
    public static long getSecondTimestamp(Date date) {
        // Integer division drops milliseconds: 1700000000999 ms gives 1700000000.
        return date.getTime() / 1000;
    }

    /**
     * 当前时间往前 day 天的秒级时间戳
     */
    public static long computeBeforeDay(Integer day) {
        // day must not be null, since it is unboxed; day 2 subtracts 172800 seconds.
        return getSecondTimestamp(new Date()) - day * 24L * 60 * 60;
    }
}
