/*
 * Sends plain-text and HTML mail through a jodd SMTP server built from MailConfiguration's static
 * settings. The single-recipient variants wrap the address in a list and delegate to sendTextMail
 * or sendHtmlMail. Those build the message in _mailInit, add the body, send it in _mailSend, then
 * report ERROR or SUCCESS to the configured LogAdapter. The WithThread variants run the same calls
 * on a new thread and return true at once.
 */
package com.vellelia.yigoee.components.yigobasis.mail.utils;

import com.vellelia.distro.tech.yigosupport.extension.exception.Misc;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigoee.components.yigobasis.mail.config.MailConfiguration;
import com.vellelia.yigoee.components.yigobasis.mail.struct.Attachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import jodd.mail.Email;
import jodd.mail.EmailAttachment;
import jodd.mail.MailServer;
import jodd.mail.SendMailSession;
import jodd.mail.SmtpServer;

import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailTool {

    //smtpServer是从配置文件中获取信息
    private static Logger logger = LoggerFactory.getLogger(MailTool.class);
    /**
     * Built on the first send and then reused, so host, port, SSL and credentials are read from
     * MailConfiguration only once.
     */
    private static SmtpServer smtpServer = null;
    /**
     * Status strings passed as the last argument of logDispose.
     */
    private static final String SUCCESS_FLAG = "SUCCESS";
    private static final String ERROR_FLAG = "ERROR";


    private static SmtpServer getSmtpServer() {
        if (null == smtpServer) {
            smtpServer = MailServer.create()
                    .host(MailConfiguration.getSMTP_SERVER_HOST())
                    .port(MailConfiguration.getSMTP_SERVER_PORT())
                    .ssl(MailConfiguration.isSmtpServerSsl())
                    .auth(MailConfiguration.getSMTP_SERVER_USER(), MailConfiguration.getSMTP_SERVER_PASSWORD())
                    .buildSmtpMailServer();
        }
        return smtpServer;
    }

    /**
     * 发送文本消息
     *
     * @param ctx
     * @param mailTarget
     * @param mailTitle
     * @param mailContent
     * @param attachments
     * @return
     */
    public static boolean sendSimpleTextMail(DefaultContext ctx, String mailTarget, String mailTitle, String mailContent, List<Attachment> attachments) {
        // Any failure, including a checked Throwable from sendTextMail, is passed through
        // Misc.convertToYigoException and rethrown, so this method declares no checked exceptions.
        try {
            List<String> mailTargets = new ArrayList<>();
            mailTargets.add(mailTarget);
            // The CC list is null, which _mailInit treats as no copies.
            return MailTool.sendTextMail(ctx, mailTargets, null, mailTitle, mailContent, attachments);
        } catch (Throwable throwable) {
            throw Misc.convertToYigoException(throwable, logger);
        }
    }

    /**
     * 发送html邮件
     *
     * @param ctx
     * @param mailTarget
     * @param mailTitle
     * @param htmlContent
     * @param embeddedAttachments
     * @param attachments
     * @return
     */
    public static boolean sendSimpleHtmlMail(DefaultContext ctx, String mailTarget, String mailTitle, String htmlContent, List<Attachment> embeddedAttachments, List<Attachment> attachments) {
        // A null mailTarget still becomes a one-element list, which passes _mailInit's empty-list
        // check.
        try {
            List<String> mailTargets = new ArrayList<>();
            mailTargets.add(mailTarget);
            return MailTool.sendHtmlMail(ctx, mailTargets, null, mailTitle, htmlContent, embeddedAttachments, attachments);
        } catch (Throwable throwable) {
            throw Misc.convertToYigoException(throwable, logger);
        }
    }

    /**
     * 发送文本消息的mail
     *
     * @param ctx
     * @param mailTargets
     * @param mailCCs
     * @param mailTitle
     * @param mailContent
     * @param attachments
     * @return
     */
    public static boolean sendTextMail(DefaultContext ctx, List<String> mailTargets, List<String> mailCCs, String mailTitle, String mailContent, List<Attachment> attachments) throws Throwable {
        //打包邮件内容
        String mailAuth = MailConfiguration.getSMTP_SERVER_USER();
        // Null names are dropped; for example, names a.pdf, null and b.png give [a.pdf, b.png]. A
        // null attachments list gives null names, which the default listener prints as an empty
        // string.
        List<String> names = attachments != null ? attachments.stream().filter(attachment -> attachment.getName() != null).map(Attachment::getName).collect(Collectors.toList()) : null;
        try {
            // Failures while building or sending are reported as ERROR and rethrown, so the
            // SUCCESS report below runs only when sending returned normally.
            Email email = _mailInit(mailAuth, mailTargets, mailCCs, mailTitle, attachments);
            email.textMessage(mailContent);
            // jodd Mail send operator
            _mailSend(email);
        } catch (Exception e) {
            //通知日志监听器发送失败
            MailConfiguration.getAdapterLog().logDispose(ctx, mailAuth, mailTargets, mailCCs, mailTitle, mailContent, names, "text", ERROR_FLAG);
            throw Misc.convertToYigoException(e, logger);
        }
        //通知日志监听器发送成功
        MailConfiguration.getAdapterLog().logDispose(ctx, mailAuth, mailTargets, mailCCs, mailTitle, mailContent, names, "text", SUCCESS_FLAG);
        return true;
    }

    /**
     * 发送html格式的邮件
     *
     * @param ctx
     * @param mailTargets
     * @param mailCCs
     * @param mailTitle
     * @param htmlContent
     * @param embeddedAttachments
     * @param attachments
     * @return
     */
    public static boolean sendHtmlMail(DefaultContext ctx, List<String> mailTargets, List<String> mailCCs, String mailTitle, String htmlContent, List<Attachment> embeddedAttachments, List<Attachment> attachments) throws Throwable {
        String mailAuth = MailConfiguration.getSMTP_SERVER_USER();         //mailPost sender
        //附件名称及附件内容（为图片，视频，office文件等）
        List<String> names = attachments != null ? attachments.stream().filter(attachment -> attachment.getName() != null).map(Attachment::getName).collect(Collectors.toList()) : null;
        // The escaped copy goes only to the listener, while the message body uses the raw
        // htmlContent; for example, <b> is logged as &lt;b&gt;.
        String content = htmlContent != null ? StringEscapeUtils.escapeHtml4(htmlContent) : null;
        try {
            Email email = _mailInit(mailAuth, mailTargets, mailCCs, mailTitle, attachments);
            // Each embedded attachment uses its name as the content ID, so the HTML refers to it
            // as cid:name, and two attachments with the same name would share one ID.
            if (null != embeddedAttachments) {
                for (Attachment embeddedAttachment : embeddedAttachments) {
                    email.embeddedAttachment(EmailAttachment.with()
                            .name(embeddedAttachment.getName())
                            .content(embeddedAttachment.getContent(), embeddedAttachment.getContentType())
                            .contentId(embeddedAttachment.getName()).inline(true));//inline为true时作为内嵌资源显示在正文中
                }
            }
            email.htmlMessage(htmlContent);
            _mailSend(email);
        } catch (Exception e) {
            // ERROR is reported before the exception is converted and rethrown.
            MailConfiguration.getAdapterLog().logDispose(ctx, mailAuth, mailTargets, mailCCs, mailTitle, content, names, "html", ERROR_FLAG);
            throw Misc.convertToYigoException(e, logger);
        }
        MailConfiguration.getAdapterLog().logDispose(ctx, mailAuth, mailTargets, mailCCs, mailTitle, content, names, "html", SUCCESS_FLAG);
        return true;
    }

    /**
     * 开启线程发送simple mail
     *
     * @param ctx
     * @param mailTarget
     * @param mailTitle
     * @param mailContent
     * @param attachments
     * @return
     */
    public static boolean sendSimpleTextMailWithThread(DefaultContext ctx, String mailTarget, String mailTitle, String mailContent, List<Attachment> attachments) {
        // True is returned as soon as the thread starts, so it says nothing about delivery. A
        // failure surfaces only inside the new thread, where sendSimpleTextMail rethrows it
        // uncaught.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendSimpleTextMail(ctx, mailTarget, mailTitle, mailContent, attachments);
            }
        }).start();
        return true;
    }

    /**
     * 开启线程发送simple html mail
     *
     * @param ctx
     * @param mailTarget
     * @param mailTitle
     * @param htmlContent
     * @param embeddedAttachments
     * @param attachments
     * @return
     */
    public static boolean sendSimpleHtmlMailWithThread(DefaultContext ctx, String mailTarget, String mailTitle, String htmlContent, List<Attachment> embeddedAttachments, List<Attachment> attachments) {
        // As with the text variant, the result only means the thread was started.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendSimpleHtmlMail(ctx, mailTarget, mailTitle, htmlContent, embeddedAttachments, attachments);
            }
        }).start();
        return true;
    }

    /**
     * 开启线程发送文本邮件
     *
     * @param ctx
     * @param mailTargets
     * @param mailCCs
     * @param mailTitle
     * @param mailContent
     * @param attachments
     * @return
     */
    public static boolean sendTextMailWithThread(DefaultContext ctx, List<String> mailTargets, List<String> mailCCs, String mailTitle, String mailContent, List<Attachment> attachments) {
        // The converted exception is created but not rethrown, so after sendTextMail's ERROR
        // report the thread simply ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendTextMail(ctx, mailTargets, mailCCs, mailTitle, mailContent, attachments);
                } catch (Throwable throwable) {
                    Misc.convertToYigoException(throwable, logger);
                }
            }
        }).start();
        return true;
    }

    /**
     * 开启线程发送html邮件
     *
     * @param ctx
     * @param mailTargets
     * @param mailCCs
     * @param mailTitle
     * @param htmlContent
     * @param embeddedAttachments
     * @param attachments
     * @return
     */
    public static boolean sendHtmlMailWithThread(DefaultContext ctx, List<String> mailTargets, List<String> mailCCs, String mailTitle, String htmlContent, List<Attachment> embeddedAttachments, List<Attachment> attachments) {
        // Same handling as sendTextMailWithThread; a failure ends the thread after the ERROR
        // report.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendHtmlMail(ctx, mailTargets, mailCCs, mailTitle, htmlContent, embeddedAttachments, attachments);
                } catch (Throwable throwable) {
                    Misc.convertToYigoException(throwable, logger);
                }
            }
        }).start();
        return true;
    }

    /**
     * 具体的send execute
     * @param email
     * @throws Exception
     */
    private static void _mailSend(Email email) throws Exception {
        // email.to() returns an array, hence Arrays.toString to print the recipients.
        logger.info("发送邮件[" + email.subject() + "] from:" + email.from() + " -> to:" + Arrays.toString(email.to()));
        // A new session is opened and closed for each message, sent or not.
        SendMailSession session = getSmtpServer().createSession();
        // open sits outside the try, so close runs whenever sendMail throws but is not reached if
        // opening the session itself fails.
        session.open();
        try {
            session.sendMail(email);
        } finally {
            session.close();
        }
    }

    /**
     * 构建邮件的基本信息
     *
     * @param mailAuth
     * @param mailTargets
     * @param mailCCs
     * @param mailTitle
     * @param attachments
     * @return
     */
    private static Email _mailInit(String mailAuth, List<String> mailTargets, List<String> mailCCs, String mailTitle, List<Attachment> attachments) {
        // From and subject are set before the recipient check; the check throws before anything is
        // sent.
        Email email = Email.create().from(mailAuth).subject(mailTitle);
        //添加target
        if (null == mailTargets || mailTargets.size() == 0) {
            // Null or empty target lists are rejected. This runs inside the caller's try, so the
            // listener still receives an ERROR report.
            throw Misc.convertToYigoException(new RuntimeException("发送邮件[" + mailTitle + "],必须有明确的发送对象!目前mailtarget为空"), logger);
        }
        for (String mailTarget : mailTargets) {
            email.to(mailTarget);
        }
        //添加mailcc
        if (null != mailCCs) {
            // A null CC list is skipped; otherwise each entry is added in order.
            for (String mailCC : mailCCs) {
                email.cc(mailCC);
            }
        }
        //添加附件
        if (null != attachments) {
            for (Attachment attachment : attachments) {
                // Regular attachments get no content ID and are not marked inline, unlike the
                // embedded ones added in sendHtmlMail.
                email.attachment(EmailAttachment.with().name(attachment.getName()).content(attachment.getContent(), attachment.getContentType()));
            }
        }
        return email;
    }
}
