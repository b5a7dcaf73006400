package com.vellelia.yigo.common.util;

import java.math.BigDecimal;
import java.sql.Clob;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the host platform: converts parameter and column values. Null or blank gives 0 for
 * numbers, "" for strings and null for dates; a date is read from a Date, epoch milliseconds or a
 * "yyyy-MM-dd[ HH:mm:ss[.S[S[S]]]]" text.
 */
public class TypeConvertor {
    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    public static Integer toInteger(Object value) {
        return toDecimal(value).intValue();
    }

    public static Long toLong(Object value) {
        return toDecimal(value).longValue();
    }

    public static BigDecimal toDecimal(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        String text = toString(value).trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    public static String toString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Clob) {
            try {
                Clob clob = (Clob) value;
                return clob.getSubString(1, (int) clob.length());
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        }
        if (value instanceof Date) {
            return new SimpleDateFormat(DATE_PATTERNS[1]).format((Date) value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    public static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = toString(value).trim();
        if (text.isEmpty()) {
            return null;
        }
        // a Timestamp's text drops the trailing zeros of its milliseconds ("…:03.16" is 160 ms)
        text = text.matches(".*:\\d\\d\\.\\d{1,2}") ? (text + "00").substring(0, text.indexOf('.') + 4) : text;
        if (text.matches("\\d{9,}")) {
            return new Date(Long.parseLong(text));
        }
        for (String pattern : DATE_PATTERNS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setLenient(false);
                if (text.length() == pattern.length()) {
                    return format.parse(text);
                }
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        throw new IllegalArgumentException("Not a date: " + text);
    }
}
