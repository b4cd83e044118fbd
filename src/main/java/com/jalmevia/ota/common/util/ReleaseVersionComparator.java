package com.jalmevia.ota.common.util;

/**
 * 发布版本号比较工具。
 *
 * <p>按点号分段逐段以数值比较，缺失的分段视为 0，因此 1.10.0 高于 1.9.0，1.2 等于 1.2.0。
 */
public final class ReleaseVersionComparator {

  private ReleaseVersionComparator() {
  }

  /**
   * 比较两个版本号。
   *
   * @return 负数表示 left 低于 right，0 表示相等，正数表示 left 高于 right
   */
  public static int compare(String left, String right) {
    String[] leftParts = left.trim().split("\\.");
    String[] rightParts = right.trim().split("\\.");
    for (int i = 0; i < Math.max(leftParts.length, rightParts.length); i++) {
      long leftValue = i < leftParts.length ? Long.parseLong(leftParts[i]) : 0L;
      long rightValue = i < rightParts.length ? Long.parseLong(rightParts[i]) : 0L;
      if (leftValue != rightValue) {
        return Long.compare(leftValue, rightValue);
      }
    }
    return 0;
  }
}
