package com.jalmevia.ota.common.model;

import com.jalmevia.ota.domain.UpgradeMode;

import java.time.Instant;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 发行清单模型，用于统一描述发行包元数据。
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ReleaseManifest {

  /**
   * 发行版本号。
   */
  private String releaseVersion;

  /**
   * 发行说明摘要。
   */
  private String releaseNotes;

  /**
   * 升级模式。
   */
  private UpgradeMode upgradeMode;

  /**
   * 发行时间。
   */
  private Instant publishedAt;

  /**
   * 是否需要驻车状态下执行升级。
   */
  private Boolean parkingRequired;

  /**
   * 组件映射。
   */
  private Map<String, String> components;
}
