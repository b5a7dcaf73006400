/*
 * Default send listener that writes one info-level log line per send attempt, listing sender,
 * recipients, copies, title, body, attachment names, content type and result.
 */
package com.vellelia.yigoee.components.yigobasis.mail.impl;

import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigoee.components.yigobasis.mail.service.LogAdapter;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description:
 * 默认监听的日志Adapter实现类
 */
public class DefaultLogAdapterImpl implements LogAdapter {
    private Logger logger = LoggerFactory.getLogger(DefaultLogAdapterImpl.class);
    @Override
    public Map<String, Object> logDispose(DefaultContext ctx, String mailAuth, List<String> mailTargets, List<String> mailCCs, String mailTitle, String content, List<String> names, String type, String status) {
        // A null list becomes an empty string and any other list uses List.toString; for example,
        // two recipients print as [first, second], so a missing CC list never prints null.
        String mailTarget = mailTargets != null ? mailTargets.toString() : "";
        String mailCC = mailCCs != null ? mailCCs.toString() : "";
        String name = names != null ? names.toString() : "";
        logger.info("邮件发送信息 ====> {"
                + "发送人：" + mailAuth
                + ",邮件接收者：" + mailTarget
                + ",邮件抄送者：" + mailCC
                + ",邮件标题" + mailTitle
                + ",邮件内容：" + content
                + ",附件名称：" + name
                + ",类型：" + type
                + ",发送结果：" + status + "}");
        // MailTool ignores the returned map, so returning null has no effect on sending.
        return null;
    }
}
