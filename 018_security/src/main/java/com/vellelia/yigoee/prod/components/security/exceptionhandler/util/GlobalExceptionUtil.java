package com.vellelia.yigoee.prod.components.security.exceptionhandler.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 全局异常处理工具
 */
public class GlobalExceptionUtil {

    private static final Logger logger = LoggerFactory.getLogger(GlobalExceptionUtil.class);

    /**
     * Logs the exception and unwraps it: the answer is its innermost cause, whose message tells what
     * went wrong.
     */
    public static Throwable handleException(Throwable e) {
        logger.error(e.getMessage(), e);
        Throwable cause = e;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }
}
