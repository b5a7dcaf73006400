/*
 * Turns comma-separated recipient and CC strings into lists and passes them, with the title and
 * body, to the matching MailTool send method, returning its boolean result. All four public entry
 * points follow the same path through convertStringToList. The text and HTML pairs differ only in
 * which MailTool method they call. Only the non-thread variants route failures through
 * Misc.convertToYigoException.
 */
package com.vellelia.yigoee.components.yigobasis.mail.yigo.services;

import com.vellelia.distro.tech.yigosupport.extension.base.IStaticMethodByNameExtServiceWrapper;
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

public class MailExtService implements IStaticMethodByNameExtServiceWrapper {

    private static final Logger logger = LoggerFactory.getLogger(MailExtService.class);

    public static boolean sendTextMail(DefaultContext ctx,
                                       String mailTarget,
                                       String mailCC,
                                       String mailTitle,
                                       String mailContent) {
        // Any Throwable from parsing or sending, Errors included, is handed with the logger to
        // Misc.convertToYigoException, and whatever that returns is thrown in its place.
        try {
            List<String> mailTargets = convertStringToList(mailTarget);
            List<String> mailCCs = convertStringToList(mailCC);
            // A new empty ArrayList is passed for the final list parameter on every call.
            return MailTool.sendTextMail(ctx, mailTargets, mailCCs,
                    mailTitle, mailContent, new ArrayList<>());
        } catch (Throwable throwable) {
            throw Misc.convertToYigoException(throwable, logger);
        }
    }

    /**
     * Same conversion as sendTextMail but without the try/catch, so exceptions from parsing or
     * from MailTool.sendTextMailWithThread reach the caller unconverted.
     */
    public static boolean sendTextMailWithThread(DefaultContext ctx,
                                                 String mailTarget,
                                                 String mailCC,
                                                 String mailTitle,
                                                 String mailContent) {
        List<String> mailTargets = convertStringToList(mailTarget);
        List<String> mailCCs = convertStringToList(mailCC);
        return MailTool.sendTextMailWithThread(ctx, mailTargets, mailCCs,
                mailTitle, mailContent, new ArrayList<>());
    }

    public static boolean sendHtmlMail(DefaultContext ctx,
                                       String mailTarget,
                                       String mailCC,
                                       String mailTitle,
                                       String htmlContent) {
        try {
            List<String> mailTargets = convertStringToList(mailTarget);
            List<String> mailCCs = convertStringToList(mailCC);
            // Unlike the text variant, two new empty lists fill the trailing list parameters.
            return MailTool.sendHtmlMail(ctx, mailTargets, mailCCs, mailTitle,
                    htmlContent, new ArrayList<>(), new ArrayList<>());
        } catch (Throwable throwable) {
            throw Misc.convertToYigoException(throwable, logger);
        }
    }

    /**
     * Mirrors sendHtmlMail without the exception conversion, so any failure propagates as thrown.
     */
    public static boolean sendHtmlMailWithThread(DefaultContext ctx,
                                                 String mailTarget,
                                                 String mailCC,
                                                 String mailTitle,
                                                 String htmlContent) {
        List<String> mailTargets = convertStringToList(mailTarget);
        List<String> mailCCs = convertStringToList(mailCC);
        return MailTool.sendHtmlMailWithThread(ctx, mailTargets, mailCCs, mailTitle,
                htmlContent, new ArrayList<>(), new ArrayList<>());
    }

    private static List<String> convertStringToList(String str) {
        if (StringUtil.isBlankOrNull(str)) {
            return new ArrayList<>();
        }
        try {
            String[] split = str.split(",");
            return Arrays.stream(split).collect(Collectors.toList());
        } catch (Exception e) {
            throw new RuntimeException("String转换List类型失败-> {}", e);
        }
    }
}
