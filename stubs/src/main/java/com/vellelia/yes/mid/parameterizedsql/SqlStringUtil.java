package com.vellelia.yes.mid.parameterizedsql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Stand-in for the host platform: builds parameterized SQL.
 */
public class SqlStringUtil {
    /**
     * "?,?,?" with one parameter a value of the comma-separated list, e.g. for "IN (...)".
     */
    public static SqlString genMultiParameters(String values) {
        String[] parts = values.split(",");
        return new SqlString(String.join(",", Collections.nCopies(parts.length, "?")), new ArrayList<>(Arrays.asList(parts)));
    }
}
