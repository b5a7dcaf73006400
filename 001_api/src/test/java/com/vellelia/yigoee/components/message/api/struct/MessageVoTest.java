/*
 * Checks the fluent MessageVo builder. Operator ids given to create(...) become the first send
 * target, and chained calls add targets, bind a form and an action, add attachments by bytes or by
 * file id, and set priority, type and feedback. The first test also round-trips the message
 * through Java serialization. The second covers the one-id and keyed factories and rebuilding a
 * nulled target list.
 */
package com.vellelia.yigoee.components.message.api.struct;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.vellelia.yigoee.components.message.api.enums.MsgType;
import com.vellelia.yigoee.components.message.api.enums.PriorityEnum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

class MessageVoTest {

    @Test
    void buildsMessageWithTargetsFormActionsAndAttachments() throws Exception {
        MessageVo msg = MessageVo.create("title", "content", 1L, 2L)
                .addTarget("Role", 7L)
                .assignForm("SO", 42L, "SO-001")
                .assignAction("open", "Open('SO')")
                .addAttachment("a.txt", new byte[] { 1 })
                .addAttachment("file-1")
                .priority(PriorityEnum.PRIORITY_30.getCode())
                .messageType(MsgType.NOTICE.getCode())
                .requiredFeedBack(true);

        assertEquals(2, msg.getSendTargets().size());
        // The ids passed to create become the first target, keyed "Operator"; addTarget appends
        // after it, hence a size of 2.
        assertEquals("Operator", msg.getSendTargets().get(0).getTargetItemKey());
        assertEquals(List.of(1L, 2L), msg.getSendTargets().get(0).getTargetOids());
        assertEquals(List.of(7L), msg.getSendTargets().get(1).getTargetOids());
        assertEquals("SO-001", msg.getAssociatedFormNo());
        assertEquals(42L, msg.getAssociatedFormOid());
        assertEquals("Open('SO')", msg.getActions().get(0).getFormula());
        assertArrayEquals(new byte[] { 1 }, msg.getAttachments().get(0).getBytes());
        // Attachments keep their add order: index 0 is the bytes one, with a null file id, and
        // index 1 is the file-id one.
        assertNull(msg.getAttachments().get(0).getFileId());
        assertEquals("file-1", msg.getAttachments().get(1).getFileId());
        assertEquals(30, msg.getPriorityCode());
        // PRIORITY_30 and NOTICE are expected to carry codes 30 and 20.
        assertEquals(20, msg.getMessageType());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(msg);
        }
        // Reading the bytes back builds a new object, so the asserts below show that targets,
        // actions and attachment bytes were written out, not shared.
        MessageVo back = (MessageVo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(List.of(7L), back.getSendTargets().get(1).getTargetOids());
        assertEquals("Open('SO')", back.getActions().get(0).getFormula());
        assertArrayEquals(new byte[] { 1 }, back.getAttachments().get(0).getBytes());
    }

    @Test
    void singleIdAndKeyedFactoriesAndNullListsAreRecreated() {
        MessageVo msg = MessageVo.create("t", "c", 5L);
        assertEquals(List.of(5L), msg.getSendTargets().get(0).getTargetOids());
        // Without messageType(...) the type defaults to COMMON's code.
        assertEquals(MsgType.COMMON.getCode(), msg.getMessageType());

        MessageVo keyed = MessageVo.create("t", "c", "Dept");
        assertEquals("Dept", keyed.getSendTargets().get(0).getTargetItemKey());
        // The key-only factory makes a target with that key and an empty id list.
        assertEquals(List.of(), keyed.getSendTargets().get(0).getTargetOids());

        // Even after the list is set to null, addTarget makes a new one instead of failing.
        keyed.setSendTargets(null);
        keyed.addTarget("Operator", 3L);
        assertEquals(1, keyed.getSendTargets().size());
    }
}
