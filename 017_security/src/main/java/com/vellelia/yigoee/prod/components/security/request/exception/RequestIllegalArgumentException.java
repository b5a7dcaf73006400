/*
 * Unchecked IllegalArgumentException subtype, so callers need not declare it when thrown.
 */
package com.vellelia.yigoee.prod.components.security.request.exception;

public class RequestIllegalArgumentException extends IllegalArgumentException {

    public RequestIllegalArgumentException(String s) {
        super(s);
    }
}
