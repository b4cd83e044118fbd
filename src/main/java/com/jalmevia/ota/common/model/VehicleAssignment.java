/*
 * Lombok data holder for one vehicle's upgrade task on a release version, carrying its status,
 * lifecycle timestamps, postpone count and last message, built through a builder or constructors.
 */
package com.jalmevia.ota.common.model;

import com.jalmevia.ota.domain.TaskStatus;

import java.time.Instant;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 车辆升级任务模型，维护生命周期信息。
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class VehicleAssignment {

  private String vehicleId;

  private String releaseVersion;

  private TaskStatus taskStatus;

  private Instant promptedAt;

  private Instant confirmedAt;

  private Instant startedAt;

  private Instant finishedAt;

  private Integer postponeCount;

  private String lastMessage;
}
