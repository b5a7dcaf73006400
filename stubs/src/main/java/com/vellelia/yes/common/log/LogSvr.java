package com.vellelia.yes.common.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the host platform: the host's log, written through SLF4J.
 */
public class LogSvr {
    private static final LogSvr INSTANCE = new LogSvr();
    private static final Logger log = LoggerFactory.getLogger(LogSvr.class);

    public static LogSvr getInstance() {
        return INSTANCE;
    }

    public void error(String message, Throwable error) {
        log.error(message, error);
    }
}
