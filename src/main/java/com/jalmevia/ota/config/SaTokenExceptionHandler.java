/*
 * Turns Sa-Token login and role failures raised while handling a request into ApiMessage bodies
 * that carry a code, the exception message and the current time, with HTTP status 401 or 403.
 */
package com.jalmevia.ota.config;

import cn.dev33.satoken.exception.NotLoginException;
import cn.dev33.satoken.exception.NotRoleException;

import com.jalmevia.ota.common.dto.ApiMessage;

import java.time.Instant;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class SaTokenExceptionHandler {

    @ExceptionHandler(NotLoginException.class)
    @ResponseStatus(HttpStatus.UNAUTHORIZED)
    public ApiMessage handleNotLogin(NotLoginException ex) {
        return new ApiMessage("UNAUTHORIZED", ex.getMessage(), Instant.now());
    }

    /**
     * Role failures map to 403 rather than 401, so clients can tell a missing session from
     * insufficient rights.
     */
    @ExceptionHandler(NotRoleException.class)
    @ResponseStatus(HttpStatus.FORBIDDEN)
    public ApiMessage handleNotRole(NotRoleException ex) {
        return new ApiMessage("FORBIDDEN", ex.getMessage(), Instant.now());
    }
}
