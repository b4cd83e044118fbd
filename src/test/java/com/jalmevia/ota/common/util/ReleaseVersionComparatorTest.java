/*
 * Checks that the comparator orders segments as numbers and treats missing segments as zero.
 */
package com.jalmevia.ota.common.util;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class ReleaseVersionComparatorTest {

  @Test
  void comparesSegmentsAsNumbersAndTreatsMissingSegmentsAsZero() {
    assertThat(ReleaseVersionComparator.compare("1.10.0", "1.9.0")).isPositive();
    assertThat(ReleaseVersionComparator.compare("1.9.0", "1.10.0")).isNegative();
    assertThat(ReleaseVersionComparator.compare("1.2", "1.2.0")).isZero();
    assertThat(ReleaseVersionComparator.compare("1.2.0.1", "1.2")).isPositive();
  }
}
