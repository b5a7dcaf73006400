package com.vellelia.distro.tech.commons.basis;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Stand-in for the host platform: small helpers.
 */
public class MiscUtil {
    /**
     * The full detail of an error: its stack trace with every cause.
     */
    public static String $detail(Throwable error) {
        return ExceptionUtils.getStackTrace(error);
    }

    /**
     * The error itself when it is unchecked, else an unchecked error caused by it.
     */
    public static RuntimeException toRuntimeException(Throwable error) {
        return error instanceof RuntimeException ? (RuntimeException) error : new RuntimeException(error);
    }
}
