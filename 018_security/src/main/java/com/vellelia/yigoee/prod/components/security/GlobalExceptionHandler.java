/*
 * Turns any exception that escapes a controller into a 500 response whose body is the message of
 * the exception GlobalExceptionUtil.handleException returns for it. The advice is registered when
 * the enabled property is absent or equals true.
 */
package com.vellelia.yigoee.prod.components.security;

import com.vellelia.yigoee.prod.components.security.exceptionhandler.util.GlobalExceptionUtil;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

/**
 * 全局异常处理器
 */
@ControllerAdvice
@ConditionalOnProperty(name = "vellelia.yigoee.components.security.global-exception.enabled", havingValue = "true", matchIfMissing = true)
public class GlobalExceptionHandler {

    @ExceptionHandler(Exception.class)
    public ResponseEntity handleException(Exception e) {
        return new ResponseEntity(GlobalExceptionUtil.handleException(e).getMessage(), HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
