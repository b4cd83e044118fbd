/*
 * Turns three kinds of exception thrown from controllers into HTTP 400 responses whose body is an
 * ApiMessage holding a code, a readable message and the current timestamp. Validation failures
 * report only the first field error. Database integrity failures are matched by constraint name in
 * the cause message to pick a user-facing message.
 */
package com.jalmevia.ota.api;

import com.jalmevia.ota.common.dto.ApiMessage;

import java.time.Instant;

import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 统一异常处理入口，确保异常响应具备稳定格式。
 */
@RestControllerAdvice
public class GlobalExceptionHandler {

  /**
   * 处理业务参数不合法异常。
   */
  @ExceptionHandler(IllegalArgumentException.class)
  @ResponseStatus(HttpStatus.BAD_REQUEST)
  public ApiMessage handleIllegalArgument(IllegalArgumentException ex) {
    return new ApiMessage("BAD_REQUEST", ex.getMessage(), Instant.now());
  }

  /**
   * 处理 DTO 校验失败异常，并返回首个错误字段。
   */
  @ExceptionHandler(MethodArgumentNotValidException.class)
  @ResponseStatus(HttpStatus.BAD_REQUEST)
  public ApiMessage handleValidation(MethodArgumentNotValidException ex) {
    // Only the first field error is used, formatted as the field name, a space and the default
    // message; when there are no field errors the fixed fallback text is returned.
    var fieldError = ex.getBindingResult().getFieldErrors().stream()
      .findFirst()
      .map(error -> error.getField() + " " + error.getDefaultMessage())
      .orElse("Validation failed");
    return new ApiMessage("VALIDATION_ERROR", fieldError, Instant.now());
  }

  /**
   * 处理数据完整性约束异常，并转换为业务提示。
   */
  @ExceptionHandler(DataIntegrityViolationException.class)
  @ResponseStatus(HttpStatus.BAD_REQUEST)
  public ApiMessage handleDataIntegrityViolation(DataIntegrityViolationException ex) {
    // Prefers the most specific cause's message and falls back to the exception's own message when
    // no cause is available.
    String detail = ex.getMostSpecificCause() == null ? ex.getMessage() : ex.getMostSpecificCause().getMessage();
    String message;
    // 按外键约束名区分被引用的数据类型
    if (detail != null && detail.contains("fk_assignment_release_version")) {
      message = "该版本已被任务引用，无法删除或修改版本号";
    } else if (detail != null && detail.contains("fk_assignment_vehicle_id")) {
      message = "该车辆存在任务记录，无法删除或修改车辆 ID";
    } else {
      message = "数据被关联引用，当前操作无法完成";
    }
    return new ApiMessage("BAD_REQUEST", message, Instant.now());
  }
}
