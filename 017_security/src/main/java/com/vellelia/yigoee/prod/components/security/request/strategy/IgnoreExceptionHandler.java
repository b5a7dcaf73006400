/*
 * Handler that does nothing with any exception it is given.
 */
package com.vellelia.yigoee.prod.components.security.request.strategy;

public class IgnoreExceptionHandler implements ExceptionHandler {

    @Override
    public void handle(Exception e) {

    }
}
