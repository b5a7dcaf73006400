/*
 * Strategy contract: an implementation decides what happens to an exception passed in.
 */
package com.vellelia.yigoee.prod.components.security.request.strategy;

public interface ExceptionHandler {

    void handle(Exception e);
}
