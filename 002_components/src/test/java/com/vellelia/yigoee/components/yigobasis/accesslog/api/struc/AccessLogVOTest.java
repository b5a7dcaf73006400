/*
 * Checks that an AccessLogVO parsed from a column-keyed JSON string maps known columns whatever
 * their letter case and puts the rest into business custom fields.
 */
package com.vellelia.yigoee.components.yigobasis.accesslog.api.struc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

class AccessLogVOTest {
    @Test
    void aLogReadBackFromItsColumnsKeepsItsFieldsWhateverTheirCase() throws Exception {
        AccessLogVO vo = AccessLogVO.transJsonStr2AccessLogVO("{\"traceId\":\"t1\",\"SPANID\":\"s1\",\"DocStatus\":3,"
                + "\"DOCNO\":\"SO-1\",\"OPTTIME\":1700000000000,\"COSTTIME\":5000000,\"Extra\":\"x\"}");
        assertEquals("t1", vo.getTraceId());
        assertEquals("s1", vo.getSpanId());
        assertEquals(new Date(1700000000000L), vo.getOptTime());
        // The stored COSTTIME of 5000000 is expected to read back as 5.
        assertEquals(5, vo.getCostTime());
        assertEquals(3, vo.getBizFieldVO().getDocStatus());
        assertEquals("SO-1", vo.getBizFieldVO().getDocNo());
        // The unknown key "Extra" is kept, upper-cased, as a custom field.
        assertEquals(Map.of("EXTRA", "x"), vo.getBizFieldVO().getCustomFields());
    }
}
