/*
 * Static entry point for exceptions. A RequestIllegalArgumentException is rethrown, and every
 * other exception goes to the handler fixed at class load, which logs it.
 */
package com.vellelia.yigoee.prod.components.security.request.strategy;

import com.vellelia.yigoee.prod.components.security.request.exception.RequestIllegalArgumentException;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ExceptionHandlerFacade {

    private static final ExceptionHandler handler;

    static {
        handler = new LogExceptionHandler();
    }

    public static void handle(Exception e) {
        // 非法参数直接抛出
        if (e instanceof RequestIllegalArgumentException) {
            // ExceptionUtils.rethrow throws the exception unchanged, even a checked one, so the
            // handler is not called for it.
            ExceptionUtils.rethrow(e);
        }
        handler.handle(e);
    }
}
