/*
 * Static mail functions that take comma-separated address strings, turn them into lists, and
 * delegate to MailTool with empty extra lists. There are text and HTML variants, each in a direct
 * form and a WithThread form. The direct forms wrap any throwable into a Yigo exception. The
 * WithThread forms let exceptions from list conversion or MailTool pass through unchanged.
 */
package com.vellelia.yigoee.components.yigobasis.mail.yigo.eval;

import com.vellelia.distro.tech.yigosupport.extension.exception.Misc;
import com.vellelia.yes.common.util.StringUtil;
import com.vellelia.yigo.mid.base.DefaultContext;
import com.vellelia.yigoee.components.yigobasis.mail.utils.MailTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailSupportFormula {

    private static final Logger logger = LoggerFactory.getLogger(MailSupportFormula.class);

    public static boolean sendTextMail(DefaultContext ctx, String mailTarget, String mailCC, String mailTitle, String mailContent) {
        try {
            List<String> mailTargets = convertStringToList(mailTarget);
            List<String> mailCCs = convertStringToList(mailCC);
            // The trailing empty list is passed as MailTool's last argument, so no extra items are
            // sent with the mail.
            return MailTool.sendTextMail(ctx, mailTargets, mailCCs, mailTitle, mailContent, new ArrayList());
        } catch (Throwable throwable) {
            throw Misc.convertToYigoException(throwable, logger);
        }
    }

    public static boolean sendTextMailWithThread(DefaultContext ctx, String mailTarget, String mailCC, String mailTitle, String mailContent) {
        List<String> mailTargets = convertStringToList(mailTarget);
        List<String> mailCCs = convertStringToList(mailCC);
        return MailTool.sendTextMailWithThread(ctx, mailTargets, mailCCs, mailTitle, mailContent, new ArrayList());
    }

    public static boolean sendHtmlMail(DefaultContext ctx, String mailTarget, String mailCC, String mailTitle, String htmlContent) {
        try {
            List<String> mailTargets = convertStringToList(mailTarget);
            List<String> mailCCs = convertStringToList(mailCC);
            // The HTML variant takes two extra list parameters, and both are passed empty.
            return MailTool.sendHtmlMail(ctx, mailTargets, mailCCs, mailTitle, htmlContent, new ArrayList(), new ArrayList());
        } catch (Throwable throwable) {
            throw Misc.convertToYigoException(throwable, logger);
        }
    }

    public static boolean sendHtmlMailWithThread(DefaultContext ctx, String mailTarget, String mailCC, String mailTitle, String htmlContent) {
        List<String> mailTargets = convertStringToList(mailTarget);
        List<String> mailCCs = convertStringToList(mailCC);
        return MailTool.sendHtmlMailWithThread(ctx, mailTargets, mailCCs, mailTitle, htmlContent, new ArrayList(), new ArrayList());
    }

    /**
     * Null or blank input gives an empty list. Otherwise the string is split on commas without
     * trimming, so "a@x, b@y" yields " b@y" with a leading space. String.split keeps inner empty
     * entries but drops trailing ones: "a,,b" gives three items, while "a,b," gives two.
     */
    private static List<String> convertStringToList(String str) {
        if (StringUtil.isBlankOrNull(str)) {
            return new ArrayList();
        } else {
            try {
                String[] split = str.split(",");
                return Arrays.stream(split).collect(Collectors.toList());
            } catch (Exception e) {
                throw new RuntimeException("String转换List类型失败-> {}", e);
            }
        }
    }
}
