package com.vellelia.distro.tech.bootsupport.starter.host;

import com.vellelia.yigo.common.util.TypeConvertor;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the host platform: the column data types of the metadata (the names the XML uses,
 * the codes a MetaColumn carries, as the components read them: 1004 a date and time, 1010 a long),
 * their SQL types and the conversion of a value to each. Code 0 ("any") keeps a value as it is, as
 * the columns of a query result do.
 */
public final class DataTypes {
    public static final int ANY = 0;
    public static final int INTEGER = 1001;
    public static final int VARCHAR = 1002;
    public static final int DATETIME = 1004;
    public static final int LONG = 1010;
    public static final int TEXT = 1005;
    public static final int NUMERIC = 1006;

    private static final List<String> NAMES = Arrays.asList("Integer", "Varchar", "DateTime", "Long", "Text", "Numeric");
    private static final int[] CODES = {INTEGER, VARCHAR, DATETIME, LONG, TEXT, NUMERIC};

    private DataTypes() {
    }

    public static int parse(String name) {
        int index = NAMES.indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException("Unknown data type '" + name + "', one of " + NAMES);
        }
        return CODES[index];
    }

    public static String sqlType(int dataType, int length) {
        switch (dataType) {
            case INTEGER:
                return "INT";
            case LONG:
                return "BIGINT";
            case DATETIME:
                return "TIMESTAMP";
            case TEXT:
                return "VARCHAR";
            case NUMERIC:
                return "DECIMAL(16, 2)";
            default:
                return "VARCHAR(" + (length > 0 ? length : 255) + ")";
        }
    }

    public static Object convert(int dataType, Object value) {
        if (value == null) {
            return null;
        }
        switch (dataType) {
            case INTEGER:
                return TypeConvertor.toInteger(value);
            case LONG:
                return TypeConvertor.toLong(value);
            case DATETIME:
                return TypeConvertor.toDate(value);
            case NUMERIC:
                return TypeConvertor.toDecimal(value);
            case VARCHAR:
            case TEXT:
                return TypeConvertor.toString(value);
            default:
                return value;
        }
    }
}
