/*
 * Handler that logs each exception at warn level with its message and stack trace, then returns
 * normally to the caller.
 */
package com.vellelia.yigoee.prod.components.security.request.strategy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogExceptionHandler implements ExceptionHandler {

    private static final Logger logger = LoggerFactory.getLogger(LogExceptionHandler.class);

    @Override
    public void handle(Exception e) {
        logger.warn(e.getMessage(), e);
    }
}
