/*
 * Three exception-handling modes: log the exception, throw it, or do nothing.
 */
package com.vellelia.yigoee.prod.components.security.request.strategy;

public enum ExceptionHandleType {

    LOG,
    THROW,
    NONE
}
