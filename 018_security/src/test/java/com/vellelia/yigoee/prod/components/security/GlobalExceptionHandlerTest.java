/*
 * Checks that the exception handler turns a wrapped failure into an HTTP 500 answer whose body is
 * the message of the wrapped cause, here "no rule" inside a RuntimeException.
 */
package com.vellelia.yigoee.prod.components.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

class GlobalExceptionHandlerTest {

    @Test
    void answers500WithTheMessageOfTheInnermostCause() {
        ResponseEntity<?> answer = new GlobalExceptionHandler().handleException(new RuntimeException(new IllegalStateException("no rule")));
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, answer.getStatusCode());
        assertEquals("no rule", answer.getBody());
    }
}
