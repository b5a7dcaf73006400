package com.vellelia.yes.struct.document;

import com.vellelia.yigo.struct.document.Document;

/**
 * Stand-in for the host platform: records on a document how many rows a paged table has in all.
 */
public class TotalRowCountUtil {
    /**
     * @param startRow the first row of the page shown
     * @param rowCount the rows there are from startRow on
     */
    public static void setRowCount(Document document, String tableKey, int startRow, int rowCount) {
        document.setTotalRowCount(tableKey, startRow + rowCount);
    }
}
