/*
 * Wraps every method annotated with Log in around advice that logs one request line before the
 * call and one response or error line after it, each with elapsed milliseconds. The request URI
 * and HTTP method come from the thread-bound request attributes, and arguments are serialized to
 * JSON through the injected ObjectMapper. The operation name is the annotation's value, or the
 * method name when that value is blank.
 */
package com.jalmevia.ota.common.aspect;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalmevia.ota.common.annotation.Log;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;

import lombok.RequiredArgsConstructor;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 请求日志切面，记录输入参数和处理耗时。
 */
@Aspect
@Component
@RequiredArgsConstructor
public class LogAspect {

  private static final Logger log = LoggerFactory.getLogger(LogAspect.class);

  private final ObjectMapper objectMapper;

  /**
   * 拦截被 @Log 标注的方法并输出请求、响应日志。
   */
  @Around("@annotation(logAnnotation)")
  public Object around(ProceedingJoinPoint joinPoint, Log logAnnotation) throws Throwable {
    long start = System.currentTimeMillis();
    MethodSignature signature = (MethodSignature) joinPoint.getSignature();
    RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
    // Outside a servlet request the attributes are absent or of another type, so request stays
    // null and both URI and method are logged as N/A.
    HttpServletRequest request = attributes instanceof ServletRequestAttributes servletRequest
      ? servletRequest.getRequest() : null;
    String uri = request == null ? "N/A" : request.getRequestURI();
    String httpMethod = request == null ? "N/A" : request.getMethod();
    String safeParams = serializeArgs(joinPoint.getArgs());
    String description = logAnnotation.value().isBlank()
      ? signature.getMethod().getName() : logAnnotation.value();

    log.info("[API-REQUEST] operation={}, method={}, uri={}, params={}",
      description, httpMethod, uri, safeParams);

    try {
      Object result = joinPoint.proceed();
      long cost = System.currentTimeMillis() - start;
      log.info("[API-RESPONSE] operation={}, duration={}ms", description, cost);
      return result;
    } catch (Throwable ex) {
      long cost = System.currentTimeMillis() - start;
      log.error("[API-ERROR] operation={}, duration={}ms, message={}", description, cost, ex.getMessage(), ex);
      // Rethrows the original throwable unchanged, so the advice only observes failures and does
      // not alter what callers or exception handlers receive.
      throw ex;
    }
  }

  private String serializeArgs(Object[] args) {
    // HttpServletRequest arguments are removed before serialization; every other argument, nulls
    // included, is kept in its original order.
    Object[] safeArgs = Arrays.stream(args)
      .filter(arg -> !(arg instanceof HttpServletRequest))
      .toArray();
    try {
      return objectMapper.writeValueAsString(safeArgs);
    } catch (JsonProcessingException e) {
      // If Jackson cannot serialize an argument, each argument's toString output is logged
      // instead, so a serialization failure does not abort the call.
      return Arrays.toString(safeArgs);
    }
  }
}
