package com.vellelia.distro.tech.yigosupport.extension.exception;

import org.slf4j.Logger;

/**
 * Stand-in for the host platform: turns errors into the host's unchecked error.
 */
public class Misc {
    /**
     * An unchecked error with the message given, caused by the error.
     */
    public static RuntimeException convertToYigoException(Throwable error, String message) {
        return new RuntimeException(message, error);
    }

    /**
     * Logs the error to the logger given and answers it as an unchecked error (itself when it is
     * one, else one with its message, caused by it).
     */
    public static RuntimeException convertToYigoException(Throwable error, Logger logger) {
        logger.error(error.getMessage(), error);
        return error instanceof RuntimeException ? (RuntimeException) error : new RuntimeException(error.getMessage(), error);
    }
}
