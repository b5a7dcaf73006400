package com.vellelia.distro.tech.yigosupport.extension.exception;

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
}
