package com.jalmevia.ota.common.dto;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 通用接口消息响应。
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ApiMessage {

  /** 结果编码。 */
  private String code;

  /** 提示信息。 */
  private String message;

  /** 响应时间。 */
  private Instant timestamp;
}
