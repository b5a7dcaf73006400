/*
 * Handler that wraps each exception in an unchecked RuntimeException and throws it.
 */
package com.vellelia.yigoee.prod.components.security.request.strategy;

public class ThrowExceptionHandler implements ExceptionHandler {

    @Override
    public void handle(Exception e) {
        throw new RuntimeException(e);
    }
}
