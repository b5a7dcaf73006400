/*
 * Writes one mail send to the GEN_MAIL_MESSAGE table as one or more rows. logDispose uses
 * segmentation to cut the target list and the CC list into text chunks of at most 200 characters.
 * It then inserts one row per chunk index, pairing the i-th target chunk with the i-th CC chunk
 * and leaving a column null where one list has fewer chunks. Content, attachment names, sender,
 * title, type and status repeat on every row, and all rows of one call share a single send time.
 */
package com.vellelia.yigoee.components.yigobasis.mail.Impl;

import com.vellelia.distro.tech.yigosupport.extension.exception.Misc;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigo.mid.connection.IDBManager;
import com.vellelia.yigoee.components.yigobasis.mail.service.LogAdapter;
import com.vellelia.yigoee.components.yigobasis.mail.utils.DateManageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseLogAdapterImpl implements LogAdapter {

    private static Logger logger = LoggerFactory.getLogger(DatabaseLogAdapterImpl.class);
    private static final String MAIL_DB_NAME = "GEN_MAIL_MESSAGE";
    /**
     * Serves both as the chunk length for recipients and as the cap on the attachment-name text.
     */
    private static final Integer maxLength = 200;

    @Override
    public Map<String, Object> logDispose(DefaultContext ctx, String mailAuth, List<String> mailTargets, List<String> mailCCs, String mailTitle, String content, List<String> names, String type, String status) {
        try {
            IDBManager dbManager = ctx.getDBManager();
            List<String> mailTargetList = segmentation(maxLength, mailTargets);
            List<String> mailCcList = segmentation(maxLength, mailCCs);
            // The row count is the larger chunk count. A null list gives zero chunks, but an empty
            // list gives one empty chunk, so a row is written whenever either list is non-null.
            int max = Arrays.stream(new int[]{mailTargetList.size(), mailCcList.size()}).max().getAsInt();
            Date sendTime = new Date();
            String tmp = names != null ? names.toString() : "";
            // names.toString() gives text such as "[a.pdf, b.pdf]". It is cut to 200 characters
            // here, and the brackets are stripped only at insert time.
            String newNames = tmp.length() > maxLength ? tmp.substring(0, maxLength) : tmp;
            String newContent = content.length() > 650 ? content.substring(0, 650) : content;

            for (int i = 0; i < max; i++) {
                String mailcc = null;
                if (i < mailCcList.size()) {
                    mailcc = mailCcList.get(i);
                }

                String mailTarget = null;
                if (i < mailTargetList.size()) {
                    mailTarget = mailTargetList.get(i);
                }

                dbManager.execPrepareUpdate("INSERT INTO GEN_MAIL_MESSAGE (ID, SEND_TIME, TYPE, MAIL_AUTH, TARGET, TITLE, CONTENT, ATTACHMENT,SEND_TIMESTAMP,TARGET_CC,STATUS)VALUES(?,?,?,?,?,?,?,?,?,?,?)", new Object[]{UUID.randomUUID().toString(), sendTime, type, mailAuth, mailTarget, mailTitle, newContent, StringUtils.strip(newNames, "[]"), DateManageUtils.getSecondTimestamp(sendTime), mailcc, status});
            }

            return null;
        } catch (Throwable throwable) {
            throw Misc.convertToYigoException(throwable, logger);
        }
    }

    /**
     * Works on list.toString(). While the text is longer than maxSize, it cuts at the last comma
     * within the first maxSize characters, drops the leading '[' or ',' from the piece, and keeps
     * the remainder starting at that comma. For example, a 250-character "[a, b, ...]" gives a
     * first chunk that ends just before the last comma inside 200 characters. The final piece then
     * loses its leading comma and its trailing ']'.
     */
    private static List<String> segmentation(int maxSize, List<String> mailCCs) {
        try {
            if (null == mailCCs) {
                return new ArrayList();
            } else {
                String target = mailCCs.toString();
                List<String> result = new ArrayList();

                while (target.length() > maxSize) {
                    String tmp = target.substring(0, maxSize);
                    int lastIndexOf = tmp.lastIndexOf(",");
                    String data = target.substring(1, lastIndexOf);
                    result.add(data.trim());
                    target = target.substring(lastIndexOf);
                }

                result.add(target.substring(1, target.length() - 1).trim());
                return result;
            }
        } catch (Exception e) {
            throw Misc.convertToYigoException(e, logger);
        }
    }
}
